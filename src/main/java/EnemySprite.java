/*
 * Runs one enemy on the playfield as a per-tick state machine and draws it. A spawn call (init at
 * one of nine edge points, or initAt at a given point) sets stats from the variant and scales them
 * by stage or tick count. Each update then re-checks facing and state through chooseState and runs
 * the branch for the current state. The stateTable frame sequences, stepped by advanceStep, pace
 * the chase shots, the stunned pose and the death fade. Shots live in hitX/hitY and are moved and
 * tested against Player2's static position by checkHit, which lands them through
 * game.board.applyHit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class EnemySprite {
	/**
	 * chooseState decides which code applies. A positive stunTimer selects STATE_ATTACK, the
	 * firing-band or mid-sequence test selects STATE_CHASE, and the boss-wait test selects
	 * STATE_HURT.
	 */
	final int STATE_IDLE = 0, STATE_WALK = 1, STATE_CHASE = 2, STATE_ATTACK = 3, STATE_HURT = 4, STATE_DEAD = 5;
	GameCanvas game;
	int state;
	private int frameIndex;
	boolean visible;
	int variant;
	public int slot;
	int health;
	int maxHealth;
	private int speed;
	/**
	 * Bottom-centre anchor in playfield pixels; draw places the frame box from posX - width/2 and
	 * posY - height.
	 */
	int posX, posY;
	/**
	 * 0 when the player is to the right, 1 when to the left. It picks the mirrored image and the
	 * shot direction.
	 */
	int facing;
	/**
	 * moveDir indexes the eight step directions in moveStep; -1 and 8–10 mean no step. heading 0
	 * targets a point left of the player, and any other value a point to the right.
	 */
	int moveDir, heading;
	// candidate move directions for each zone around the target point
	int[][] moveTable;
	/**
	 * One-tick frame override, where -1 means use the state table; draw resets it to -1 after each
	 * use.
	 */
	private int spriteFrameOverride;
	public int width, height;
	private int unusedCounter;
	private int animTimer;
	private int unusedBuffer;
	/**
	 * Positive while pausing between walk bursts; it counts up to attackTimer and then wraps to 0.
	 */
	private int chargeTimer;
	/**
	 * Set per variant in init. moveTimer/moveLimit time one walk leg, moveCount/moveLimitMax count
	 * legs before a pause, chaseTimer/attackCooldown pace chase steps, and hitRange is the damage
	 * passed to applyHit.
	 */
	private int attackTimer, moveTimer, moveLimit, moveCount, moveLimitMax, chaseTimer, attackCooldown, hitRange;
	private int stunTimer;
	/**
	 * attackLimit ends the stun. recoverTimer forces frame 8 for about 20 ticks after a knockback.
	 * attackStep and flashTimer drive the STATE_HURT routine.
	 */
	private int attackLimit, recoverTimer, attackStep, flashTimer;
	/**
	 * True while a shot is in flight; a sprite carries at most one at a time.
	 */
	private boolean isCarryingHit;
	private int hitX, hitY, hitDirection;
	// frame sequences per state; -1 ends the death sequence
	public int[][][] stateTable;
	/**
	 * stepIndex picks the sequence within stateTable[state], and stepCount the position within it.
	 */
	private int stepIndex, stepCount;
	/**
	 * Pickup kind spawned on death; 0 spawns nothing.
	 */
	public int dropType;
	/**
	 * SCREEN_WIDTH also serves as the vertical extent for spawn points and the bottom bound.
	 * HORIZON_Y is the top of the walkable band, and STEP_SIZE + 5 is the shot speed per tick.
	 */
	final int SCREEN_WIDTH = 320, HORIZON_Y = 118, STEP_SIZE = 10;

	public EnemySprite(GameCanvas g) {
		game = g;
		moveTable = new int[][] { { 4, 6, 7 }, { 5, 6, 7 }, { 3, 5, 6 }, { 2, 4, 7 }, { 0, 3, 5 },
				{ 1, 2, 4 }, { 0, 1, 2 }, { 0, 1, 3 }, { 8, 9, 10 } };
		stateTable = new int[][][] { { { 0 } }, { { 0 } },
				{ { 0, 0, 0, 4, 4, 5 }, { 0, 0, 4, 4, 5 }, { 0, 0, 4, 5 }, { 0, 0, 4, 5 }, { 0, 0, 4, 5 },
						{ 0, 4, 5 }, { 0, 4, 5 }, { 0, 4, 5 } },
				{ { 6, 6, 6, 6, 6, 6, 6 }, { 6, 6, 6, 6, 6 } }, { { 0 } }, { { 8, 8, 8, 8, 8, 8, -1 } } };
	}

	public void onUpdate() {
	}

	/**
	 * Side 1–3 spawns just off the left edge, 4–6 below the bottom and 7–9 at the right edge.
	 * Stats come from variant 1–6; any other variant or side leaves those fields as the previous
	 * spawn set them.
	 */
	public void init(int v, int side, int idx) {
		dropType = 0;
		visible = true;
		slot = idx;
		width = 36;
		height = 41;
		variant = v;
		// Pixels per moved tick, so variant 3 steps 4 px.
		speed = variant + 1;
		switch (variant) {
		case 1:
			maxHealth = health = 110;
			hitRange = 20;
			attackTimer = 15;
			attackCooldown = 12;
			attackLimit = 20;
			moveLimit = moveLimitMax = GameCanvas.randomInt(2, 5);
			break;
		case 2:
			maxHealth = health = 140;
			hitRange = 25;
			attackTimer = 10;
			attackCooldown = 9;
			attackLimit = 15;
			moveLimit = moveLimitMax = GameCanvas.randomInt(4, 7);
			break;
		case 3:
			maxHealth = health = 170;
			hitRange = 30;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		case 4:
			maxHealth = health = 180;
			hitRange = 25;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		case 5:
			maxHealth = health = 250;
			hitRange = 30;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		case 6:
			maxHealth = health = 300;
			hitRange = 35;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		}
		// Mode 10 gains a level every 4 of game.ticks, other modes every 10 stages. Example: stage
		// 25 with variant 2 gives level 2, health 140 + 140*2/2 = 280 and hitRange 25 + 50/4 = 37.
		if (game.gameMode == 10) {
			health += health * (game.ticks / 4) / 2;
			hitRange += hitRange * (game.ticks / 4) / 5;
			maxHealth = health;
		} else {
			health += health * (game.stage / 10) / 2;
			hitRange += hitRange * (game.stage / 10) / 4;
			maxHealth = health;
		}
		// Example: side 2 gives posX -36 and posY 160 + 80 = 240.
		switch (side) {
		case 1:
			posX = -width;
			posY = SCREEN_WIDTH >> 1;
			break;
		case 2:
			posX = -width;
			posY = (SCREEN_WIDTH >> 1) + (SCREEN_WIDTH >> 2);
			break;
		case 3:
			posX = -width;
			posY = SCREEN_WIDTH - 20;
			break;
		case 4:
			posX = (SCREEN_WIDTH >> 1) - (SCREEN_WIDTH >> 2);
			posY = SCREEN_WIDTH + 40;
			break;
		case 5:
			posX = SCREEN_WIDTH >> 1;
			posY = SCREEN_WIDTH + 40;
			break;
		case 6:
			posX = (SCREEN_WIDTH >> 1) + (SCREEN_WIDTH >> 2);
			posY = SCREEN_WIDTH + 40;
			break;
		case 7:
			posX = SCREEN_WIDTH;
			posY = SCREEN_WIDTH - 20;
			break;
		case 8:
			posX = SCREEN_WIDTH;
			posY = (SCREEN_WIDTH >> 1) + (SCREEN_WIDTH >> 2);
			break;
		case 9:
			posX = SCREEN_WIDTH;
			posY = SCREEN_WIDTH >> 1;
			break;
		}
		moveTimer = 0;
		chaseTimer = 0;
		stunTimer = 0;
		spriteFrameOverride = -1;
		// With moveDir -1 moveStep does nothing, so a sprite spawned off-screen first walks in
		// through the keepInBounds pushes.
		moveDir = -1;
		heading = GameCanvas.randomInt(0, 1);
		chooseState();
	}

	/**
	 * Same stat setup and scaling as init, but places the sprite at (ax, ay) instead of at an edge
	 * spawn point.
	 */
	public void initAt(int v, int ax, int ay, int idx) {
		dropType = 0;
		visible = true;
		slot = idx;
		width = 36;
		height = 41;
		variant = v;
		speed = variant + 1;
		switch (variant) {
		case 1:
			maxHealth = health = 110;
			hitRange = 20;
			attackTimer = 15;
			attackCooldown = 12;
			attackLimit = 20;
			moveLimit = moveLimitMax = GameCanvas.randomInt(2, 5);
			break;
		case 2:
			maxHealth = health = 140;
			hitRange = 25;
			attackTimer = 10;
			attackCooldown = 9;
			attackLimit = 15;
			moveLimit = moveLimitMax = GameCanvas.randomInt(4, 7);
			break;
		case 3:
			maxHealth = health = 170;
			hitRange = 30;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		case 4:
			maxHealth = health = 180;
			hitRange = 25;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		case 5:
			maxHealth = health = 250;
			hitRange = 30;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		case 6:
			maxHealth = health = 300;
			hitRange = 35;
			attackTimer = 15;
			attackCooldown = 5;
			attackLimit = 10;
			moveLimit = moveLimitMax = GameCanvas.randomInt(6, 9);
			break;
		}
		if (game.gameMode == 10) {
			health += health * (game.ticks / 4) / 2;
			hitRange += hitRange * (game.ticks / 4) / 5;
			maxHealth = health;
		} else {
			health += health * (game.stage / 10) / 2;
			hitRange += hitRange * (game.stage / 10) / 4;
			maxHealth = health;
		}
		posX = ax;
		posY = ay;
		moveTimer = 0;
		chaseTimer = 0;
		stunTimer = 0;
		spriteFrameOverride = -1;
		moveDir = -1;
		heading = GameCanvas.randomInt(0, 1);
		chooseState();
	}

	/**
	 * The ±10 px dead zone leaves facing unchanged while the player is nearly in line, so it does
	 * not flip every tick. States 3–5 keep the facing they set themselves.
	 */
	private void updateFacing() {
		if (state == STATE_HURT || state == STATE_DEAD || state == STATE_ATTACK) {
			return;
		}
		if (posX < Player2.playerX - 10) {
			facing = 0;
		} else if (posX > Player2.playerX + 10) {
			facing = 1;
		}
	}

	/**
	 * Order matters: death beats everything, and a positive stunTimer holds STATE_ATTACK until
	 * update clears it. Next comes the firing-band/mid-sequence chase, then the boss-wait test,
	 * then a pending chargeTimer pause, and otherwise walk.
	 */
	private void chooseState() {
		if (isDead()) {
			setState(STATE_DEAD);
		} else if (isStunned()) {
			setState(STATE_ATTACK);
		} else if (shouldFlee()) {
			setState(STATE_CHASE);
		} else if (canAttackPlayer()) {
			setState(STATE_HURT);
		} else if (isCharging()) {
			setState(STATE_IDLE);
		} else {
			setState(STATE_WALK);
		}
	}

	/**
	 * Called once per tick with this sprite's row in EventScheduler.eventTable. Branches that
	 * return early skip the checkHit call and the posY write at the end, so a shot in flight does
	 * not move on those ticks.
	 */
	public void update(int idx) {
		updateFacing();
		chooseState();
		// Started by knockback; once positive it runs past 20 and drops back to 0, holding frame 8
		// through getFrame meanwhile.
		if (recoverTimer > 0) {
			++recoverTimer;
			if (recoverTimer > 20) {
				recoverTimer = 0;
			}
		}
		switch (state) {
		case STATE_IDLE:
			// Once chargeTimer wraps to 0, isCharging fails on the next tick and the sprite walks
			// again. Starting from 1 with attackTimer 15, the pause lasts 15 ticks.
			++chargeTimer;
			if (chargeTimer > attackTimer) {
				chargeTimer = 0;
			}
			break;
		case STATE_WALK:
			++moveTimer;
			moveStep();
			// A leg lasts moveLimit + 1 ticks. After moveLimitMax + 1 legs, chargeTimer = 1 starts
			// a pause and heading may change.
			if (moveTimer > moveLimit) {
				moveTimer = 0;
				++moveCount;
				if (moveCount > moveLimitMax) {
					moveCount = 0;
					chargeTimer = 1;
					updateHeading();
					return;
				}
				pickNextDir();
			}
			break;
		case STATE_CHASE:
			// chaseTimer is frozen while a shot is in flight, so the sequence waits for the last
			// shot to leave or hit. Reaching a step whose frame is 5 fires a new shot from 21 px
			// above the feet in the current facing.
			if (!isCarryingHit) {
				++chaseTimer;
			}
			if (chaseTimer > attackCooldown) {
				chaseTimer = 0;
				advanceStep();
				if (currentStep() == 5 && !isCarryingHit) {
					isCarryingHit = true;
					hitDirection = facing;
					hitX = posX;
					hitY = posY - 21;
				}
			}
			break;
		case STATE_ATTACK:
			++stunTimer;
			// The lunge in doAttack plays only in these board states; knockback forces this state
			// under the same test.
			if ((Player2.phase == 5 && game.board.state == 5) || game.board.state == 14) {
				doAttack(stunTimer);
			}
			if (currentStep() >= 7 && stunTimer > 5) {
				stunTimer = 1;
				advanceStep();
			}
			// Clearing stunTimer ends the stun, so chooseState stops selecting STATE_ATTACK on the
			// next tick.
			if (stunTimer > attackLimit) {
				stunTimer = 0;
				return;
			}
			break;
		case STATE_HURT:
			// attackStep 0–5 last 11 ticks each and flip facing, step 6 holds frame 7 for 26
			// ticks, and step 7 holds frame 8 while flashTimer cycles 0–9 for the letters in draw.
			// Every case returns, because the inner switch has no break after it and would
			// otherwise fall through into the STATE_DEAD case.
			switch (attackStep) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				++flashTimer;
				spriteFrameOverride = 0;
				if (flashTimer > 10) {
					flashTimer = 0;
					++attackStep;
					facing = attackStep % 2 == 0 ? 0 : 1;
				}
				checkHit();
				EventScheduler.eventTable[idx][3] = posY;
				return;
			case 6:
				spriteFrameOverride = 7;
				++flashTimer;
				if (flashTimer > 25) {
					flashTimer = 0;
					++attackStep;
				}
				checkHit();
				EventScheduler.eventTable[idx][3] = posY;
				return;
			case 7:
				++flashTimer;
				if (flashTimer > 9) {
					flashTimer = 0;
				}
				spriteFrameOverride = 8;
				checkHit();
				EventScheduler.eventTable[idx][3] = posY;
				return;
			default:
				checkHit();
				EventScheduler.eventTable[idx][3] = posY;
				return;
			}
		case STATE_DEAD:
			// animTimer cycles up to 6 and back to 1. While stepCount is 0, doAttack plays the
			// lunge, after which each step lasts five ticks. The -1 terminator hides the sprite,
			// spawns any drop and unregisters the slot.
			++animTimer;
			if (stepCount == 0) {
				doAttack(animTimer);
			}
			if (animTimer > 5) {
				animTimer = 1;
				advanceStep();
			}
			if (currentStep() == -1) {
				if (dropType > 0) {
					game.pickups.spawn(dropType, posX, posY);
				}
				visible = false;
				game.mapData.unregisterEvent(2, slot);
			}
			break;
		}
		checkHit();
		EventScheduler.eventTable[idx][3] = posY;
	}

	/**
	 * Re-entering the current state does nothing, so the sequence position survives the per-tick
	 * chooseState calls; only a real change restarts it.
	 */
	private void setState(int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		resetState(newState);
	}

	/**
	 * Picks one sequence at random. In stateTable[2] the eight sequences end in frame 5 at
	 * stepCount 2 to 5, which sets how many chase steps come before a shot.
	 */
	private void resetState(int s) {
		stepCount = 0;
		switch (s) {
		case STATE_WALK:
			moveTimer = 0;
			break;
		case STATE_CHASE:
			chaseTimer = 0;
			break;
		case STATE_ATTACK:
			stunTimer = 0;
			break;
		}
		if (stateTable[state].length == 1) {
			stepIndex = 0;
		} else {
			stepIndex = GameCanvas.randomInt(0, stateTable[state].length - 1);
		}
	}

	private void advanceStep() {
		++stepCount;
		// Running past the last entry restarts the state, which zeroes its timer and may pick
		// another sequence.
		if (stepCount > lastStep()) {
			resetState(state);
		}
	}

	private int currentStep() {
		return stateTable[state][stepIndex][stepCount];
	}

	private int lastStep() {
		return stateTable[state][stepIndex].length - 1;
	}

	private boolean isDead() {
		if (health <= 0) {
			return true;
		}
		return false;
	}

	private boolean isStunned() {
		if (stunTimer > 0) {
			return true;
		}
		return false;
	}

	private boolean shouldFlee() {
		if (isNearPlayer()) {
			return true;
		}
		// Holds chase once the sequence is half done. For a length-6 sequence lastStep is 5 and 5
		// >> 1 = 2, so stepCount 2 or more keeps the state even after the player moves away; the
		// shift binds tighter than <=.
		if (state == STATE_CHASE && lastStep() >> 1 <= stepCount) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the player is far away and the stage's boss (stage 3 or 8) exists and is
	 * inactive. boss8 is checked only when boss3 is null.
	 */
	private boolean canAttackPlayer() {
		if (isFarFromPlayer()) {
			if (game.boss3 != null) {
				if (game.stage == 3 && !game.boss3.active) {
					return true;
				}
			} else if (game.boss8 != null) {
				if (game.stage == 8 && !game.boss8.active) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isCharging() {
		if (chargeTimer > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The firing band: from 4 px above to 10 px below the player, and 70–100 px to either side.
	 */
	private boolean isNearPlayer() {
		if (posY <= Player2.playerY + 10 && posY >= Player2.playerY - 4) {
			if ((posX <= Player2.playerX - 70 && posX >= Player2.playerX - 100)
					|| (posX <= Player2.playerX + 100 && posX >= Player2.playerX + 70)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Box around the player in which tryMove swaps vertical steps for extra sideways ones.
	 */
	private boolean isInRange() {
		if (posY <= Player2.playerY + 20 && posY >= Player2.playerY - 40 && posX <= Player2.playerX + 70
				&& posX >= Player2.playerX - 70) {
			return true;
		}
		return false;
	}

	private boolean isFarFromPlayer() {
		int dx = Math.abs(Player2.playerX - posX);
		int dy = Math.abs(Player2.playerY - posY);
		if (dx <= 100 && dy <= 50) {
			// This restarts the STATE_HURT routine from step 0 whenever the player comes within
			// 100 × 50 px.
			flashTimer = 0;
			attackStep = 0;
			return false;
		}
		return true;
	}

	/**
	 * One chance in four to toggle heading (1 → 0, 0 → -1 → 1). The player's x then overrides it:
	 * left of 70 forces the right-hand target and right of 170 the left-hand one.
	 */
	private void updateHeading() {
		if (GameCanvas.randomInt(0, 3) == 0) {
			--heading;
			if (heading < 0) {
				heading = 1;
			}
		}
		if (Player2.playerX < 70) {
			heading = 1;
		} else if (Player2.playerX > 240 - 70) {
			heading = 0;
		}
	}

	private void pickNextDir() {
		int zone = getDirZone();
		// Zone 8 offers only 8–10, which moveStep ignores, so a sprite at its target point stands
		// still.
		moveDir = moveTable[zone][GameCanvas.randomInt(0, 2)];
	}

	/**
	 * The target is 85 px left (heading 0) or right of the player and 10 px below, with ±15 px
	 * slack. Example: player (150, 200), heading 0, sprite (30, 150) gives target (65, 210); 150 <
	 * 195 and 30 < 50 make zone 0, whose choices 4, 6 and 7 step right or down toward it.
	 */
	private int getDirZone() {
		int zoneX = heading == 0 ? Player2.playerX - 85 : Player2.playerX + 85;
		int zoneY = Player2.playerY + 10;
		if (posY < zoneY - 15) {
			if (posX < zoneX - 15) {
				return 0;
			}
			if (posX > zoneX + 15) {
				return 2;
			}
			return 1;
		} else if (posY > zoneY) {
			if (posX < zoneX - 15) {
				return 5;
			}
			if (posX > zoneX + 15) {
				return 7;
			}
			return 6;
		} else if (posX < zoneX - 15) {
			return 3;
		} else if (posX > zoneX + 15) {
			return 4;
		} else {
			return 8;
		}
	}

	private void moveStep() {
		// 0–7 are the eight neighbours in reading order, with y growing downward.
		switch (moveDir) {
		case 0:
			tryMove(-speed, -speed);
			break;
		case 1:
			tryMove(0, -speed);
			break;
		case 2:
			tryMove(speed, -speed);
			break;
		case 3:
			tryMove(-speed, 0);
			break;
		case 4:
			tryMove(speed, 0);
			break;
		case 5:
			tryMove(-speed, speed);
			break;
		case 6:
			tryMove(0, speed);
			break;
		case 7:
			tryMove(speed, speed);
			break;
		}
		keepInBounds();
	}

	/**
	 * Corrects one axis per tick in the order left, right, top, bottom, toward x 36–284 and y
	 * 118–325. Only when inside does it redraw moveDir, so in bounds the direction is re-rolled
	 * every walk tick.
	 */
	private void keepInBounds() {
		if (posX < width) {
			tryMove(speed, 0);
		} else if (posX > SCREEN_WIDTH - width) {
			tryMove(-speed, 0);
		} else if (posY < HORIZON_Y) {
			tryMove(0, speed);
		} else if (posY > SCREEN_WIDTH + 5) {
			tryMove(0, -speed);
		} else {
			pickNextDir();
		}
	}

	private void tryMove(int dx, int dy) {
		// Moves only on even moveTimer ticks, halving the speed. Near the player, speed 3 gives 3
		// + 1 = 4 px right or -3 + (-2) = -5 px left, since >> rounds toward negative infinity.
		if (moveTimer % 2 == 0) {
			posX += dx;
			if (!isInRange()) {
				posY += dy;
			} else {
				posX += (dx >> 1);
			}
		}
	}

	/**
	 * Moves any shot 15 px per call, toward larger x for hitDirection 0. A shot is dropped past
	 * -26 or 346, or after landing in the 32 × 25 px box above the player's feet, where applyHit
	 * takes hitRange. If the sprite is still in the firing band, the chase sequence steps on.
	 */
	public void checkHit() {
		if (isCarryingHit) {
			if (hitDirection == 0) {
				hitX += STEP_SIZE + 5;
			} else {
				hitX -= STEP_SIZE + 5;
			}
		}
		if (hitX < -26 || hitX > SCREEN_WIDTH + 26) {
			if (isCarryingHit) {
				if (isNearPlayer()) {
					advanceStep();
				}
				isCarryingHit = false;
				hitX = hitY = 0;
			}
			return;
		}
		if (hitY < Player2.playerY && hitY > Player2.playerY - 25 && hitX > Player2.playerX - 16
				&& hitX < Player2.playerX + 16) {
			game.board.applyHit(hitRange, hitDirection);
			if (isCarryingHit) {
				if (isNearPlayer()) {
					advanceStep();
				}
				isCarryingHit = false;
				hitX = hitY = 0;
			}
		}
	}

	/**
	 * s is the tick count. Frames 6, 7, 8 play while the sprite shifts 3, 11 and 15 px toward
	 * smaller x for facing 0 (larger for 1), rises 13 px, then drops 6 and 9. At s = 5
	 * game.startAnimation runs, and later ticks hold frame 8.
	 */
	private void doAttack(int s) {
		if (facing == 0) {
			switch (s) {
			case 1:
				spriteFrameOverride = 6;
				break;
			case 2:
				spriteFrameOverride = 6;
				posX -= 3;
				break;
			case 3:
				spriteFrameOverride = 7;
				posX -= 11;
				posY -= 13;
				break;
			case 4:
				spriteFrameOverride = 8;
				posX -= 15;
				posY += 6;
				break;
			case 5:
				spriteFrameOverride = 8;
				posY += 9;
				game.startAnimation(posX - 40, posY - 12, posX + 20);
				break;
			default:
				spriteFrameOverride = 8;
				break;
			}
		} else {
			switch (s) {
			case 1:
				spriteFrameOverride = 6;
				break;
			case 2:
				spriteFrameOverride = 6;
				posX += 3;
				break;
			case 3:
				spriteFrameOverride = 7;
				posX += 11;
				posY -= 13;
				break;
			case 4:
				spriteFrameOverride = 8;
				posX += 15;
				posY += 6;
				break;
			case 5:
				spriteFrameOverride = 8;
				posY += 9;
				game.startAnimation(posX - 40, posY - 12, posX + 20);
				break;
			default:
				spriteFrameOverride = 8;
				break;
			}
		}
	}

	/**
	 * In the special board states it sets sequence 1, step 3 directly, so the next chooseState
	 * finds STATE_ATTACK already set and keeps that position. stunTimer = 1 holds the stun, and
	 * heading -1 acts as the right-hand target. direction > 0 gives facing 0 and a 10 px shift
	 * toward smaller x.
	 */
	public void knockback(int damage, int direction) {
		if (state == STATE_DEAD) {
			return;
		}
		if (currentStep() >= 7) {
			return;
		}
		if ((Player2.phase == 5 && game.board.state == 5) || game.board.state == 14) {
			++recoverTimer;
			state = STATE_ATTACK;
			stepIndex = 1;
			stepCount = 3;
		}
		stunTimer = 1;
		advanceStep();
		heading = -1;
		health = health - damage;
		facing = direction > 0 ? 0 : 1;
		if (facing == 0) {
			posX -= 10;
		} else {
			posX += 10;
		}
	}

	/**
	 * recoverTimer wins, then the override, then walking, where frameIndex comes from moveTimer (5
	 * % 8 >> 1 = 2) and 1 marks the walk strip; otherwise the table entry is used.
	 */
	private int getFrame() {
		if (recoverTimer > 0) {
			return 8;
		}
		if (spriteFrameOverride < 0) {
			if (state == STATE_WALK) {
				frameIndex = moveTimer % 8 >> 1;
				return 1;
			}
			return stateTable[state][stepIndex][stepCount];
		}
		return spriteFrameOverride;
	}

	/**
	 * Example: health 70 of 140 gives a red part 25*70/140 = 12 px wide over the 25 px white
	 * background.
	 */
	private void drawHealthBar(Graphics g) {
		if (health > 0) {
			g.setClip(game.originX, game.originY, 320, 320);
			g.setColor(255, 255, 255);
			g.fillRect(game.originX - game.cameraX + posX - (width >> 1) + facing * 7,
					game.originY + posY - height - 3, 25, 2);
			g.setColor(255, 0, 0);
			g.fillRect(game.originX - game.cameraX + posX - (width >> 1) + facing * 7,
					game.originY + posY - height - 3, 25 * health / maxHealth, 2);
		}
	}

	/**
	 * Variants 2 and 3 get an extra piece from bowmanImages[2] or [3]. For facing 1 the image sits
	 * 19 px further left, which brings the cell 19 px to its right into the clip.
	 */
	private void drawEffect(Graphics g) {
		switch (variant) {
		case 2:
			switch (getFrame()) {
			case 1:
				drawSprite(g,
						game.originX - game.cameraX + posX - (width >> 1) + 6 + facing * 10,
						game.originY + posY - height + 9, 14, 14,
						GameCanvas.bowmanImages[2],
						game.originX - game.cameraX + posX - (width >> 1) + 6 - facing * 19 + facing * 10,
						game.originY + posY - height + 9, 0, 20);
				break;
			case 8:
				drawSprite(g,
						game.originX - game.cameraX + posX - 11 + facing * 18,
						game.originY + posY - height + 25, 5, 14,
						GameCanvas.bowmanImages[2],
						game.originX - game.cameraX + posX - 11 - 14 - facing * 19 + facing * 18,
						game.originY + posY - height + 25, 0, 20);
				break;
			default:
				if (getFrame() < 6) {
					drawSprite(g,
							game.originX - game.cameraX + posX - (width >> 1) + 6 + facing * 10,
							game.originY + posY - height + 9, 14, 14,
							GameCanvas.bowmanImages[2],
							game.originX - game.cameraX + posX - (width >> 1) + 6 - facing * 19
									+ facing * 10,
							game.originY + posY - height + 9, 0, 20);
				} else if (getFrame() == 6) {
					drawSprite(g,
							game.originX - game.cameraX + posX - (width >> 1) + 5 + facing * 12,
							game.originY + posY - height + 9, 14, 14,
							GameCanvas.bowmanImages[2],
							game.originX - game.cameraX + posX - (width >> 1) + 5 - facing * 19
									+ facing * 12,
							game.originY + posY - height + 9, 0, 20);
				} else if (getFrame() == 7) {
					drawSprite(g,
							game.originX - game.cameraX + posX - (width >> 1) + 5 + facing * 12,
							game.originY + posY - height + 14, 14, 14,
							GameCanvas.bowmanImages[2],
							game.originX - game.cameraX + posX - (width >> 1) + 5 - facing * 19
									+ facing * 12,
							game.originY + posY - height + 14, 0, 20);
				}
				break;
			}
			break;
		case 3:
			switch (getFrame()) {
			case 1:
				drawSprite(g,
						game.originX - game.cameraX + posX - (width >> 1) + 6 + facing * 10,
						game.originY + posY - height + 9, 14, 14,
						GameCanvas.bowmanImages[3],
						game.originX - game.cameraX + posX - (width >> 1) + 6 - facing * 19 + facing * 10,
						game.originY + posY - height + 9, 0, 20);
				break;
			case 8:
				drawSprite(g,
						game.originX - game.cameraX + posX - 11 + facing * 18,
						game.originY + posY - height + 25, 5, 14,
						GameCanvas.bowmanImages[3],
						game.originX - game.cameraX + posX - 11 - 14 - facing * 19 + facing * 18,
						game.originY + posY - height + 25, 0, 20);
				break;
			default:
				if (getFrame() < 6) {
					drawSprite(g,
							game.originX - game.cameraX + posX - (width >> 1) + 6 + facing * 10,
							game.originY + posY - height + 9, 14, 14,
							GameCanvas.bowmanImages[3],
							game.originX - game.cameraX + posX - (width >> 1) + 6 - facing * 19
									+ facing * 10,
							game.originY + posY - height + 9, 0, 20);
				} else if (getFrame() == 6) {
					drawSprite(g,
							game.originX - game.cameraX + posX - (width >> 1) + 5 + facing * 12,
							game.originY + posY - height + 9, 14, 14,
							GameCanvas.bowmanImages[3],
							game.originX - game.cameraX + posX - (width >> 1) + 5 - facing * 19
									+ facing * 12,
							game.originY + posY - height + 9, 0, 20);
				} else if (getFrame() == 7) {
					drawSprite(g,
							game.originX - game.cameraX + posX - (width >> 1) + 5 + facing * 12,
							game.originY + posY - height + 14, 14, 14,
							GameCanvas.bowmanImages[3],
							game.originX - game.cameraX + posX - (width >> 1) + 5 - facing * 19
									+ facing * 12,
							game.originY + posY - height + 14, 0, 20);
				}
				break;
			}
			break;
		}
	}

	public void draw(Graphics g) {
		if (visible) {
			// Each cell is shown by clipping to the sprite box and offsetting the whole strip,
			// using anchor 20 (TOP | LEFT).
			switch (getFrame()) {
			case 1:
				drawSprite(g,
						game.originX - game.cameraX + posX - (width >> 1),
						game.originY + posY - height, width, height,
						GameCanvas.bowmanImages[0],
						game.originX - game.cameraX + posX - (width >> 1) - width * frameIndex,
						game.originY + posY - height - facing * height, facing, 20);
				break;
			// Frame 8 is 41 px wide and starts at x 288 = 8 × 36 in the strip, hence 308 = 288 +
			// 20 against a box that starts 20 px left of posX.
			case 8:
				if (state == STATE_DEAD && stepCount > 3) {
					// blink while dying
					if (animTimer % 3 < 1) {
						drawSprite(g,
								game.originX - game.cameraX + posX - 20,
								game.originY + posY - height, 41, 41,
								GameCanvas.bowmanImages[0],
								game.originX - game.cameraX + posX - 308,
								game.originY + posY - height - facing * height, facing, 20);
					}
				} else {
					drawSprite(g,
							game.originX - game.cameraX + posX - 20,
							game.originY + posY - height, 41, 41,
							GameCanvas.bowmanImages[0],
							game.originX - game.cameraX + posX - 308,
							game.originY + posY - height - facing * height, facing, 20);
				}
				break;
			default:
				drawSprite(g,
						game.originX - game.cameraX + posX - (width >> 1),
						game.originY + posY - height, width, height,
						GameCanvas.bowmanImages[0],
						game.originX - game.cameraX + posX - (width >> 1) - width * getFrame(),
						game.originY + posY - height - facing * height, facing, 20);
				// Shown for stunTimer 2–3 on frame 6, and only for scenes 20–22; stepCount picks
				// the first or second badge cell.
				if (getFrame() == 6 && stunTimer > 1 && stunTimer <= 3) {
					int offX = stepCount == 1 ? 0 : 1;
					if (game.board.sceneId >= 20 && game.board.sceneId <= 21) {
						drawSprite(g,
								game.originX - game.cameraX + posX - 32,
								game.originY + posY - 45, 65, 51,
								game.badgeImages[game.board.sceneId],
								game.originX - game.cameraX + posX - offX * 65 - 32,
								game.originY + posY - 45, 0, 20);
					} else if (game.board.sceneId == 22) {
						drawSprite(g,
								game.originX - game.cameraX + posX - 44,
								game.originY + posY - 39, 88, 38,
								game.badgeImages[game.board.sceneId],
								game.originX - game.cameraX + posX - offX * 88 - 44,
								game.originY + posY - 39, 0, 20);
					}
				}
				break;
			}
			if (state != STATE_DEAD) {
				drawEffect(g);
			}
			g.setClip(game.originX, game.originY, 240, 320);
			// The override is consumed here. The letters appear only at attackStep 7, moving every
			// two flashTimer ticks.
			if (spriteFrameOverride > -1) {
				spriteFrameOverride = -1;
				if (attackStep == 7) {
					g.setColor(0, 0, 0);
					switch (flashTimer) {
					case 0:
					case 1:
						g.drawString("z", game.originX - game.cameraX + posX - 21, game.originY + posY - 23, 20);
						break;
					case 2:
					case 3:
						g.drawString("z", game.originX - game.cameraX + posX - 19, game.originY + posY - 25, 20);
						break;
					case 4:
					case 5:
						g.drawString("z", game.originX - game.cameraX + posX - 25, game.originY + posY - 27, 20);
						break;
					case 6:
					case 7:
						g.drawString("Z", game.originX - game.cameraX + posX - 23, game.originY + posY - 30, 20);
						break;
					case 8:
					case 9:
						g.drawString("Z", game.originX - game.cameraX + posX - 31, game.originY + posY - 35, 20);
						break;
					}
				}
			}
			drawHealthBar(g);
		}
		// Drawn even after the sprite hides. Anchor 17 (TOP | HCENTER) centres it on hitX, and
		// hitDirection picks the 7 px row.
		if (isCarryingHit) {
			drawSprite(g,
					game.originX - game.cameraX + hitX - 12,
					game.originY + hitY, 24, 7,
					GameCanvas.bowmanImages[1],
					game.originX - game.cameraX + hitX,
					game.originY + hitY - 7 * hitDirection, 0, 17);
		}
	}

	/**
	 * Unflipped, it draws the whole image at (srcX, srcY) under a clip one pixel smaller than the
	 * box. Flipped, it recovers the cell offset as clipX - srcX and draws that region from row 0
	 * with transform 2 (Sprite.TRANS_MIRROR). Either way the clip is then reset to 240 × 320.
	 */
	public void drawSprite(Graphics g, int clipX, int clipY, int clipW, int clipH, Image img, int srcX, int srcY, int flip, int anchor) {
		g.setClip(clipX, clipY, clipW - 1, clipH - 1);
		if (flip == 0) {
			g.drawImage(img, srcX, srcY, anchor);
		} else {
			g.drawRegion(img, clipX - srcX, 0, clipW, clipH, 2, clipX, clipY, anchor);
		}
		g.setClip(game.originX, game.originY, 240, 320);
	}
}
