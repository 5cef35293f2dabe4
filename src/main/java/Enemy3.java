/*
 * Drives one opponent. Each update call picks a state from health, hit and player-position checks,
 * then runs that state's walking, firing, jump or flee logic, moves the shots and writes posY into
 * the map's event table. render and renderShots draw the current frame, effect overlays and shots
 * through the clipped drawSprite. reset must run before update or render, because it creates the
 * shots array, sets stats and position, and registers the map event. State, chosen frame sequence
 * and timers are shared across methods: takeHit and updateShots change them from outside the
 * per-state code. A frame forced by applyPhase or the hurt stages lasts until the next render.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class Enemy3 {

	GameCanvas game;

	int state;
	/**
	 * Each state value is also the row of frameTable that holds that state's frame sequences.
	 */
	final int stateIdle = 0;
	final int stateWalk = 1;
	final int stateAlert = 2;
	final int stateAttack = 3;
	final int stateHurt = 4;
	final int stateFlee = 5;

	public int cycles;

	/* damage dealt by each shot */
	public int damage;

	/* remaining vital that this opponent is active */
	public int health;

	/* starting health */
	public int maxHealth;

	boolean active = true;

	/* show status of this character */
	boolean visible;

	/* current position */
	int posX, posY;

	/* speed of movement */
	private int speed;

	/* facing direction (0 or 1) */
	int facing;

	/* route index of movement, side to approach the player from */
	int nextDir, turnDir;

	/* rooted direction of movement for each coordinate point */
	int[][] moveTable;

	/* forced frame to draw, -1 to use the state's own frame */
	private int animOverride;

	/* picking index of frames */
	private int frameIndex;

	/* size of frame */
	public int width;
	public int height;

	/* for local timing of mechanics */
	private int waitTimer, spare;
	/**
	 * A nonzero idleTimer makes isIdling true. The walk code sets it to 1 and the idle case counts
	 * it past idleLimit back to 0, so a rest lasts ten ticks.
	 */
	private int idleTimer, idleLimit;
	/**
	 * moveTimer's parity gates tryMove and selects the walk-cycle frame, and passing moveLimit
	 * ends one walk cycle. moveCount counts those cycles toward moveCountMax.
	 */
	private int moveTimer, moveLimit;
	private int moveCount, moveCountMax;
	/**
	 * Ticks spent on the current alert frame. It only counts while no volley is in flight.
	 */
	private int attackTimer;
	/**
	 * Set to 1 while the next frame is a firing frame and attackTimer has passed 2, then raised
	 * each tick the firing frame shows. render uses it to pick the muzzle effect.
	 */
	private int hitState;
	private int attackLimit;
	/**
	 * A nonzero alertTimer makes isAlerted true, so chooseState holds stateAttack until the timer
	 * returns to 0.
	 */
	private int alertTimer, alertLimit;
	/**
	 * phase picks which stateAttack step runs applyPhase and walks stateHurt through its stages.
	 * phaseTimer counts ticks within a stage.
	 */
	private int phase, phaseTimer;

	/**
	 * Set when a volley starts and cleared by updateShots. While set, no new volley starts and
	 * attackTimer stops.
	 */
	private boolean firing;

	/**
	 * Five shot slots, each {live flag, direction where 0 moves right, x, y}.
	 */
	public int[][] shots;
	/**
	 * Indexed [state][sequence][step]. Frame 5 fires in alert sequences, frames 7 and above make
	 * takeHit ignore hits, and -1 ends the flee sequence.
	 */
	public int[][][] frameTable;

	/* chosen frame sequence and step within it */
	private int frameSet, frameStep;

	/* field bounds */
	final int screenWidth = 320;
	/**
	 * keepInBounds pushes the enemy down whenever posY is above this line.
	 */
	final int horizonY = 118;
	final int borderPad = 10;


	public Enemy3(GameCanvas g) {
		game = g;

		// Each row is a route group from routeIndex, holding three direction codes that head
		// toward the target. For example, group 0 (above-left of the target) offers 4, 6, 7:
		// right, down, down-right. Codes 8 to 10 match no case in moveByRoute, so at the target
		// the enemy stands still.
		moveTable = new int[][]{
			{4, 6, 7}, {5, 6, 7}, {3, 5, 6},{2, 4, 7}, {0, 3, 5},{1, 2, 4},{0, 1, 2}, {0, 1, 3}, {8, 9, 10}
		};
		// One entry per state value. Alert has nine sequences that end on firing frame 5; attack
		// has two that end on frame 7.
		frameTable = new int[][][]{
			{ {0}}, {{0}},
			{{0, 0, 4, 4, 5}, {0, 4, 4, 5}, {4, 4, 5}, {4, 4, 5},
			{4, 5}, {4, 5}, {4, 5}, {4, 5}, {4, 5}},
			{{6, 6, 8, 8, 8, 7}, {6, 6, 6, 8, 8, 8, 8, 8, 7}}, {{0}},
			{{8, 8, 8, 8, 8, -1}},};

	}

	


	public void reset() {
		cycles = 0;

		visible = true;
		width = 36;
		height = 41;

		speed = 5;

		maxHealth = health = 1000;
		damage = 30;

		idleLimit = 10;
		attackLimit = 3;
		alertLimit = 5;

		// One random draw sets both limits, so walk-cycle length and the number of cycles before
		// resting are equal.
		moveLimit = moveCountMax = GameCanvas.randomInt(6, 9);

		shots = new int[5][4];

		posX = -100;
		posY = horizonY + borderPad;

		moveTimer = attackTimer = hitState = alertTimer = 0;
		// -1 means no forced frame and no route, so moveByRoute stays still until chooseRoute
		// runs.
		animOverride = nextDir = -1;

		turnDir = GameCanvas.randomInt(0, 1);

		/* fix the enemy ability from present stage */
		if (game.gameMode == 10) {
			// Integer division steps the bonus. With ticks 8: 8/4 = 2, so health is 1000 +
			// 1000*2/2 = 2000 and damage is 30 + 30*2/5 = 42. Ticks below 4 add nothing.
			health += health * (game.ticks / 4) / 2;
			damage += damage * (game.ticks / 4) / 5;
			maxHealth = health;
		} else {
			// Same scheme by stage in tens: stage 25 gives 2, so health is 2000 and damage is 30 +
			// 30*2/4 = 45.
			health += health * (game.stage / 10) / 2;
			damage += damage * (game.stage / 10) / 4;
			maxHealth = health;
		}

		game.mapData.registerEvent(10, 0, posY);

		chooseState();
	}


	public boolean isReady() {
		return true;
	}

	/**
	 * Turns only when more than borderPad pixels from the player horizontally, keeping the old
	 * facing inside that band. Hurt and flee keep their own facing.
	 */
	private void updateFacing() {
		if (state != stateHurt && state != stateFlee) {
			/* accept position of player */
			if (posX < Player2.playerX - borderPad) {
				facing = 0;
			} else if (posX > Player2.playerX + borderPad) {
				facing = 1;
			}
		}
	}

	/**
	 * Checked in priority order every tick: death, a pending alertTimer, being level with the
	 * player or mid-alert, a pending rest, otherwise walking.
	 */
	private void chooseState() {
		if (isDead()) {
			setState(stateFlee);
		} else if (isAlerted()) {
			setState(stateAttack);
		} else if (shouldAttack()) {
			setState(stateAlert);
		} else if (isIdling()) {
			setState(stateIdle);
		} else {
			setState(stateWalk);
		}
	}

	public void update(int stageTick) {
		updateFacing();

		chooseState();

		switch (state) {
			case stateIdle:
				idleTimer++;
				/* idle period over */
				if (idleTimer > idleLimit) {
					idleTimer = 0;
				}
				break;
			case stateWalk:
				moveTimer++;

				/* walking around stage */
				moveByRoute();

				/* end of a walking cycle: pick a new route or rest */
				if (moveTimer > moveLimit) {
					moveTimer = 0;
					moveCount++;
					// After moveCountMax cycles the enemy starts a rest and may switch its
					// approach side, instead of drawing a route.
					if (moveCount > moveCountMax) {
						moveCount = 0;
						idleTimer = 1;
						updateDirection();
						break;
					}
					chooseRoute();
				}
				break;
			case stateAlert:
				/* count up while not firing */
				if (!firing) {
					attackTimer++;
				}

				// frameAt returns -1 past the sequence end, so on the last step this lookahead
				// never matches.
				if (frameAt(frameStep + 1) == 5) /* next frame fires */ {
					if (attackTimer > 2) {
						/* display fire */
						hitState = 1;
					}
				} else if (frameAt(frameStep) == 5) /* firing frame */ {
					if (hitState > 0) {
						hitState++;
					}
				} else {
					hitState = 0;
				}

				// With attackLimit 3, each alert frame shows for four counted ticks. Wrapping past
				// the last step re-enters the state, which clears attackTimer and hitState and
				// draws a new sequence.
				if (attackTimer > attackLimit) {
					attackTimer = 0;

					/* advance animation */
					nextFrame();

					/* discharge fire */
					if (frameAt(frameStep) == 5 && !firing) {
						/* number of shots */
						int numShots = GameCanvas.randomInt(1, 5);

						/* shot sound */
						game.playSound(8);

						// Every shot starts at the enemy's x, each with its own height, so a
						// volley spreads between 1 and 41 pixels above posY.
						for (int i = 0; i < numShots; ++i) {
							firing = true;

							shots[i][0] = 1;
							shots[i][1] = facing;
							shots[i][2] = posX;

							switch (i) {
								case 0:
									shots[i][3] = posY - 21;
									break;
								case 1:
									shots[i][3] = posY - 31;
									break;
								case 2:
									shots[i][3] = posY - 11;
									break;
								case 3:
									shots[i][3] = posY - 41;
									break;
								case 4:
									shots[i][3] = posY - 1;
									break;
							}
						}
					}
				}
				break;

			case stateAttack:
				++alertTimer;

				/* move along with the jump frames of the chosen sequence */
				if ((phase == 0 && frameStep == 3) || phase == 1 && frameStep == 4) {
					applyPhase(alertTimer);
				}

				/* playing frame */
				if (frameAt(frameStep) != 7 && alertTimer > 3) {
					alertTimer = 1;
					nextFrame();
				}

				/* back to alert when this sequence is over */
				if (alertTimer > alertLimit) {
					alertTimer = 0;
					// Returns before updateShots and the event-table write for this tick. With
					// alertTimer 0, chooseState can pick another state next tick.
					setState(stateAlert);
					return;
				}
				break;
			case stateHurt:
				// Stages 0 to 5 each last eleven ticks on frame 0 and flip facing at every change.
				// Stage 6 shows frame 7 for 26 ticks, and stage 7 repeats frame 8.
				switch (phase) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						phaseTimer++;
						animOverride = 0;
						if (phaseTimer > 10) {
							phaseTimer = 0;
							phase++;
							facing = phase % 2 == 0 ? 0 : 1;
						}
						break;
					case 6:
						animOverride = 7;

						phaseTimer++;
						if (phaseTimer > 25) {
							phaseTimer = 0;
							phase++;
						}
						break;
					case 7:
						phaseTimer++;
						if (phaseTimer > 9) {
							phaseTimer = 0;
						}

						animOverride = 8;
						break;
					default:
						break;
				}

				updateShots();
				game.mapData.eventTable[stageTick][3] = posY;
				return;

			case stateFlee:
				waitTimer++;

				// The jump-back plays during the first flee step, with waitTimer 1 to 5 as the
				// applyPhase step. Later frames advance each time waitTimer passes 5.
				if (frameStep == 0) {
					applyPhase(waitTimer);
				}

				if (waitTimer > 5) {
					waitTimer = 1;
					nextFrame();
				}

				/* animation finished: hide and unregister */
				if (frameAt(frameStep) == -1) {
					visible = false;
					game.mapData.unregisterEvent(10, 0);
				}
				break;
		}
		updateShots();
		game.mapData.eventTable[stageTick][3] = posY;
	}

	/**
	 * Repeating the same state is ignored, so its timers and chosen sequence survive chooseState
	 * running every tick.
	 */
	private void setState(int newState) {
		if (state == newState) {
			return;
		}

		state = newState;
		enterState(newState);
	}

	/**
	 * Rewinds the sequence, clears the timer that state runs on, and picks a random sequence when
	 * the state has several.
	 */
	private void enterState(int newState) {
		/* restart the animation and pick one of the state's sequences */
		frameStep = 0;

		switch (newState) {
			case stateWalk:
				/* reset step cnt of movement */
				moveTimer = 0;
				break;
			case stateAlert:
				/* rewind timer of attack mechanics */
				attackTimer = hitState = 0;
				break;
			case stateAttack:
				alertTimer = 0;
				break;
		}

		if (frameTable[state].length == 1) {
			frameSet = 0;
		} else {
			frameSet = GameCanvas.randomInt(0, frameTable[state].length - 1);
		}
	}

	/**
	 * Past the last step the state is re-entered, which loops the animation and also rewinds that
	 * state's timer and sequence choice.
	 */
	private void nextFrame() {
		frameStep++;
		if (frameStep > lastFrameIndex()) {
			enterState(state);
		}
	}

	private int frameAt(int step) {
		if (step > lastFrameIndex()) {
			return -1;
		}
		return frameTable[state][frameSet][step];
	}

	private int lastFrameIndex() {
		return frameTable[state][frameSet].length - 1;
	}

	private boolean isDead() {
		if (health <= 0) {
			return true;
		}
		return false;
	}

	private boolean isAlerted() {
		if (alertTimer > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Once alert reaches half its sequence it holds. For {0, 0, 4, 4, 5}, 4 >> 1 = 2, so steps 2
	 * to 4 stay alert even if the player moves off.
	 */
	private boolean shouldAttack() {
		if (isNearPlayer()) {
			return true;
		}

		if ((state == stateAlert) && (lastFrameIndex() >> 1) <= frameStep) {
			return true;
		}
		return false;
	}

	private boolean isIdling() {
		if (idleTimer > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Level with the player when posY is from 4 above to 10 below playerY.
	 */
	private boolean isNearPlayer() {
		if (posY <= Player2.playerY + 10
			&& posY >= Player2.playerY - 4) {
			return true;
		}
		return false;
	}

	/**
	 * True in a box around the player (x within 70, y from 40 above to 20 below) that excludes the
	 * level band. Inside it, tryMove skips vertical steps.
	 */
	private boolean isInRange() {
		if (!isNearPlayer()
			&& posY < Player2.playerY + 20
			&& posY > Player2.playerY - 40
			&& posX < Player2.playerX + 70
			&& posX > Player2.playerX - 70) {
			return true;
		}
		return false;
	}

	/**
	 * When randomInt(0, 3) returns 0, the side toggles between 0 and 1; from -1 it becomes 1. Near
	 * either edge of bufferWidth, the side with room is forced.
	 */
	private void updateDirection() {
		/* occasionally switch the side to approach from */
		if (GameCanvas.randomInt(0, 3) == 0) {
			turnDir--;
			if (turnDir < 0) {
				turnDir = 1;
			}
		}

		if (Player2.playerX < 70) {
			turnDir = 1;
		} else if (Player2.playerX > game.bufferWidth - 70) {
			turnDir = 0;
		}
	}

	/* calculate side of movement */
	private void chooseRoute() {
		int group = routeIndex();
		int route = GameCanvas.randomInt(0, 2);
		nextDir = moveTable[group][route];
	}

	/* determine side of movement */
	private int routeIndex() {
		// The target is 85 pixels beside the player on the turnDir side and 10 below, and the
		// offset from it is sorted with a 15-pixel tolerance. Groups 0 to 2 are above, 5 to 7
		// below, and 3, 4 and 8 in the band, with 8 at the target.
		int targetX, targetY;

		/* target point beside the player on the turn side */
		targetX = ((turnDir == 0) ? Player2.playerX - 85 : Player2.playerX + 85);
		targetY = Player2.playerY + 10;

		if (posY < targetY - 15) {
			if (posX < targetX - 15) {
				return 0;
			} else if (posX > targetX + 15) {
				return 2;
			} else {
				return 1;
			}

		} else if (posY > targetY) {
			if (posX < targetX - 15) {
				return 5;
			} else if (posX > targetX + 15) {
				return 7;
			} else {
				return 6;
			}

		} else {
			if (posX < targetX - 15) {
				return 3;
			} else if (posX > targetX + 15) {
				return 4;
			} else {
				return 8;
			}

		}

	}

	/* walking around the field */
	private void moveByRoute() {
		// Codes 0 to 7 step in eight directions with y growing downward; any other code leaves the
		// enemy in place.
		switch (nextDir) {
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

	/* keep inside the field, otherwise pick a new route */
	private void keepInBounds() {
		// Only one axis is corrected per call. Inside the field, a new route is drawn on every
		// call, so walking re-rolls its direction each tick.
		if (posX < width) {
			tryMove(speed, 0);
		} else if (posX > screenWidth - width) {
			tryMove(-speed, 0);
		} else if (posY < horizonY) {
			tryMove(0, speed);
		} else if (posY > game.screenHeight + 5) {
			tryMove(0, -speed);
		} else {
			chooseRoute();
		}
	}

	/* positioning */
	private void tryMove(int offsetX, int offsetY) {
		/* move every other tick */
		if (moveTimer % 2 == 0) {
			posX += offsetX;

			// Inside isInRange the vertical step becomes half a step sideways. With speed 5 that
			// is 5 >> 1 = 2 rightward but -5 >> 1 = -3 leftward, because the shift rounds down.
			if (!isInRange()) {
				/* vertical move only when not close to the player */
				posY += offsetY;
			} else {
				/* otherwise extra horizontal move */
				posX += offsetX >> 1;

			}
		}
	}

	/**
	 * Moves each live shot 15 pixels per tick and ends the whole volley once a slot lies 26 pixels
	 * beyond the 320-wide field. A shot hits when it is within 16 pixels of playerX and up to 25
	 * above playerY, unless board.state is 6 or 7.
	 */
	public void updateShots() {
		int activeAmmo = 0;

		if (firing) {
			for (int i = 0; i < 5; ++i) {
				/* at most 5 shots */
				if (shots[i][0] > 0) {
					/* raise number started ammo */
					activeAmmo++;

					if (shots[i][1] == 0) {
						shots[i][2] += 15;
					} else {
						shots[i][2] -= 15;
					}
				}

				/* still on screen? */
				if (shots[i][2] < -13 * 2 || shots[i][2] > screenWidth + 13 * 2) {
					/* advance the animation when level with the player */
					if (isNearPlayer()) {
						nextFrame();
					}

					/* clear this ammunition */
					for (int ammo = 0; ammo < 5; ++ammo) {
						shots[ammo][0] = shots[ammo][1] = shots[ammo][2] = shots[ammo][3] = 0;

					}
					firing = false;
					return;
				}

				if (shots[i][3] < Player2.playerY
					&& shots[i][3] > Player2.playerY - 25
					&& shots[i][2] > Player2.playerX - 16
					&& shots[i][2] < Player2.playerX + 16
					&& game.board.state != 6
					&& game.board.state != 7) {
					game.board.applyHit(damage, facing);

					/* reset */
					shots[i][0] = 0;
					shots[i][1] = 0;
					shots[i][2] = 0;
					shots[i][3] = 0;
				}
			}

			// A tick with no live slot lets the next volley start.
			if (activeAmmo == 0) {
				/* not fire now */
				firing = false;
			}
		}
	}

	/**
	 * Scripted jump by step 1 to 5. Facing 0 moves x by -3, -11, -15 (total -29) and y by -13, +6,
	 * +9 (net +2). Facing 1 mirrors x, and its steps 1, 4 and 5 force no frame.
	 */
	private void applyPhase(int extension) {
		if (facing == 0) {
			switch (extension) {
				case 1:
					animOverride = 6;
					break;
				case 2:
					animOverride = 6;
					posX -= 3;
					break;
				case 3:
					animOverride = 7;
					posX -= 11;
					posY -= 13;
					break;
				case 4:
					animOverride = 8;
					posX -= 15;
					posY += 6;
					break;
				case 5:
					animOverride = 8;
					posY += 9;
					break;
			}
		} else {
			switch (extension) {
				case 2:
					animOverride = 6;
					posX += 3;
					break;
				case 3:
					animOverride = 7;
					posX += 11;
					posY -= 13;
					break;
				case 4:
					posX += 15;
					posY += 6;
					break;
				case 5:
					posY += 9;
					break;
			}
		}
	}

	/**
	 * Frames 7 and up ignore hits. Otherwise alertTimer 1 sends chooseState to stateAttack next
	 * tick, health drops, and the enemy turns and is pushed borderPad pixels against its new
	 * facing.
	 */
	public void takeHit(int hitDamage, int direction) {
		if (frameAt(frameStep) >= 7) {
			/* immune during these frames */
			return;
		}

		alertTimer = 1;
		nextFrame();

		// In routeIndex, -1 counts as the +85 side until updateDirection changes it.
		turnDir = -1;

		health -= hitDamage;

		facing = (direction > 0) ? 0 : 1;
		if (facing == 0) {
			posX -= borderPad;
		} else {
			posX += borderPad;

		}
	}

	/**
	 * A forced frame wins. Walking returns 1 and sets the walk column, e.g. moveTimer 5 gives (5 %
	 * 8) >> 1 = 2, cycling 0 to 3.
	 */
	private int currentFrame() {
		if (animOverride < 0) {
			if (state == 1) /* walking */ {
				/* walk cycle frame */
				frameIndex = (moveTimer % 8) >> 1;
				return 1;
			} else {
				return frameTable[state][frameSet][frameStep];
			}
		} else {
			return animOverride;
		}
	}

	/* draw this character and its shots */
	public void renderShots(Graphics g) {
		// The body is drawn first so shots appear over it. Each shot is a 24x7 cell of
		// boss3Images[1] whose row follows its direction.
		render(g);

		for (int i = 0; i < 5; ++i) {
			if (shots[i][0] > 0) {
				drawSprite(g, game.originX - game.cameraX + shots[i][2] - 12, game.originY + shots[i][3], 24, 7,
					game.boss3Images[1], game.originX - game.cameraX + shots[i][2],
					game.originY + shots[i][3] - 7 * shots[i][1], 0, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	public void render(Graphics g) {
		if (visible) {
			// Frames are width-wide columns of boss3Images[0]. When mirrored, drawSprite reads
			// from x = posX - imageX, e.g. frame 4 with width 36 gives 144.
			switch (currentFrame()) {
				/* walking */
				case 1:
					drawSprite(g, game.originX - game.cameraX + posX - (width >> 1),
						game.originY + posY - height, width, height,
						game.boss3Images[0],
						game.originX - game.cameraX + posX - (width >> 1) - width * frameIndex,
						game.originY + posY - height - facing * height, facing, Graphics.LEFT | Graphics.TOP);
					break;

				// Frame 8 is a 41x41 cell read from x 288 rather than its column.
				case 8:
					drawSprite(g, game.originX - game.cameraX + posX - 20,
						game.originY + posY - height, 41, 41,
						game.boss3Images[0],
						game.originX - game.cameraX + posX - 308,
						game.originY + posY - height - facing * height, facing, Graphics.LEFT | Graphics.TOP);
					break;
				default:
					drawSprite(g, game.originX - game.cameraX + posX - (width >> 1), game.originY + posY - height, width, height,
						game.boss3Images[0],
						game.originX - game.cameraX + posX - (width >> 1) - width * currentFrame(), game.originY + posY - height - facing * height, facing, Graphics.LEFT | Graphics.TOP);

					/* overlay effect depending on the board's scene */
					if (currentFrame() == 6 && alertTimer > 1 && alertTimer <= 3) {
						// vec picks the first cell on step 1 and the second otherwise. The overlay
						// shows only while alertTimer is 2 or 3 on frame 6.
						int vec = (frameStep == 1) ? 0 : 1;
						if (game.board.sceneId >= 20 && game.board.sceneId <= 21) {
							drawSprite(g, game.originX - game.cameraX + posX - 32, game.originY + posY - 45, 65, 51,
								game.badgeImages[game.board.sceneId],
								game.originX - game.cameraX + posX - vec * 65 - 32, game.originY + posY - 45, 0, Graphics.LEFT | Graphics.TOP);
						} else if (game.board.sceneId == 22) {
							drawSprite(g, game.originX - game.cameraX + posX - 44, game.originY + posY - 39, 88, 38,
								game.badgeImages[game.board.sceneId],
								game.originX - game.cameraX + posX - vec * 88 - 44, game.originY + posY - 39, 0, Graphics.LEFT | Graphics.TOP);
						}
					}

					/* fire effect frames */
					if (hitState > 0) {
						// Each hitState value draws one or two muzzle pieces from boss3Images[2].
						// The facing terms move them to the left side when facing is 1.
						switch (hitState) {
							case 1:
							case 2:
								drawSprite(g, game.originX - game.cameraX + posX - 10 + facing * 4, game.originY + posY - 34, 16, 35,
									game.boss3Images[2], game.originX - game.cameraX + posX - 10 + facing * 4, game.originY + posY - 34 - facing * 35, facing, Graphics.LEFT | Graphics.TOP);
								break;
							case 3:
								drawSprite(g, game.originX - game.cameraX + posX + 10 - facing * 29, game.originY + posY - 34, 9, 35,
									game.boss3Images[2], game.originX - game.cameraX + posX - 30 - facing * 29, game.originY + posY - 34, 0, Graphics.LEFT | Graphics.TOP);

								drawSprite(g, game.originX - game.cameraX + posX + 14 - facing * 39, game.originY + posY - 34, 11, 35,
									game.boss3Images[2], game.originX - game.cameraX + posX - 35 - facing * 39, game.originY + posY - 34, 0, Graphics.LEFT | Graphics.TOP);
								break;
							case 4:
							case 5:
								drawSprite(g, game.originX - game.cameraX + posX + 21 - facing * 53, game.originY + posY - 34, 11, 35,
									game.boss3Images[2], game.originX - game.cameraX + posX - 28 - facing * 53, game.originY + posY - 34, 0, Graphics.LEFT | Graphics.TOP);

								drawSprite(g, game.originX - game.cameraX + posX + 25 - facing * 74, game.originY + posY - 32, 24, 35,
									game.boss3Images[2], game.originX - game.cameraX + posX + 9 - facing * 74, game.originY + posY - 32 - facing * 35, facing, Graphics.LEFT | Graphics.TOP);
								break;
							case 6:
								drawSprite(g, game.originX - game.cameraX + posX + 23 - facing * 59, game.originY + posY - 34, 13, 35,
									game.boss3Images[2], game.originX - game.cameraX + posX - 37 - facing * 59, game.originY + posY - 34, 0, Graphics.LEFT | Graphics.TOP);
								break;
						}
					}
					break;
			}

			/* a forced frame lasts one draw */
			if (animOverride > -1) {
				animOverride = -1;
			}
		}
	}

	/**
	 * Clips to a clipWidth-1 by clipHeight-1 window at (posX, posY). Unmirrored, it draws the
	 * whole image at (imageX, imageY) so only one cell shows. Mirrored, drawRegion copies the cell
	 * at source x posX - imageX, y 0, flipped. The clip is then reset to the game screen.
	 */
	public void drawSprite(Graphics g, int posX, int posY, int clipWidth, int clipHeight, Image image, int imageX, int imageY, int trsform, int anchor) {
		g.setClip(posX, posY, clipWidth - 1, clipHeight - 1);

		if (trsform == 0) {
			g.drawImage(image, imageX, imageY, anchor);
		} else {
			g.drawRegion(image,
				posX - imageX, 0, clipWidth, clipHeight,
				Sprite.TRANS_MIRROR, posX, posY, anchor);
		}

		g.setClip(game.originX, game.originY, game.screenWidth, game.screenHeight);
	}

}
