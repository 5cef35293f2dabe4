/*
 * Runs one enemy as a per-tick state machine: update(slot) advances a step counter inside the
 * current state, moving the enemy, setting sprite frame fields and calling tryShoot to hurt the
 * player through canvas.board.applyHit. When a state sets finished, nextState picks the next state
 * from one of two ten-entry patterns, chosen by remaining health, and enterState resets the
 * counters. draw reads the same state, step and frame fields to choose which sprite helpers to
 * call, so update and draw must agree on each state's step ranges. takeHit forces the hit-reaction
 * state 5, which subtracts health and may enter death state 7, which ends in deactivate; spawn and
 * deactivate register and unregister map event 15, whose vertical value update keeps current.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Enemy2 {
	/**
	 * Shared game object that supplies images, camera offsets, the player's position, sounds and
	 * the map event table.
	 */
	GameCanvas canvas;

	public boolean active;

	public int posX;
	public int posY;

	/**
	 * 1 means facing left (moves subtract from posX) and 0 means right; faceTarget and
	 * steerTowardPlayer set it, and draw code passes facing+1 as a sprite column, so the columns
	 * used are 1 and 2.
	 */
	private int facing;
	/**
	 * 0 waits, 1 steers toward the player, 2 to 4 and 6 are attacks, 5 reacts to a hit, 7 is
	 * death; draw and update both switch on it.
	 */
	private int state;
	/**
	 * Position in whichever pattern array is active; the index is shared, so switching patterns
	 * mid-cycle continues at the same position.
	 */
	private int patternIndex;

	// state sequence used while health is at least a third of the maximum
	private int[] normalPattern = {
		1,2,0,1,3,0,1,4,0,3
	};
	// state sequence used once health drops below a third of the maximum
	private int[] alertPattern = {
		1,4,0,1,6,0,1,2,1,0
	};

	public int health;
	public int maxHealth;

	/**
	 * Ticks spent in the current state; enterState and takeHit reset it to 0 and update increments
	 * it before acting, so the first acted step is 1.
	 */
	private int step;
	private int frame;
	/**
	 * Frame values for the effect images 1, 2 and 3 in itemImagesF, set by update and read by the
	 * draw helpers.
	 */
	private int frameOffset;
	private int attackFrame;
	private int burstFrame;
	/**
	 * Frame value for itemImagesF[6] in the special attack, cycled 1 to 3 by state 6.
	 */
	private int shotKind;

	/**
	 * Set when the current state's sequence is done; update checks it last and then calls
	 * nextState.
	 */
	private boolean finished;

	/**
	 * Offset to the player captured at step 3 of state 6; a quarter is added on each of steps 6 to
	 * 9, so with targetDx = 90 each step moves 22 px and the total is 88 because integer division
	 * drops the remainder.
	 */
	private int targetDx;
	private int targetDy;

	/**
	 * Position saved at step 1 of state 6 so steps 1 to 3 still draw the body there after posY is
	 * moved up at step 3.
	 */
	private int savedX;
	private int savedY;

	/**
	 * Stored by takeHit and applied only at step 2 of state 5.
	 */
	private int damage;
	private int pushSpeed;

	/**
	 * Base damage passed to applyHit; tryShoot multiplies it by 2, 3 or 4 depending on the attack.
	 */
	public int shotPower;

	public Enemy2(GameCanvas canvas) {
		this.canvas = canvas;
		reset();
	}

	/**
	 * nextState runs before health and maxHealth are set, so the pattern choice uses their
	 * previous values, and patternIndex is not reset, so the sequence continues where it was.
	 */
	public void reset() {
		active = false;
		posX = 320-120;
		// Integer division makes this 53*4 = 212.
		posY = 320/6*4;
		facing = 1;
		nextState();
		maxHealth = 2800;
		health = 2800;
		shotPower = 10;
		
		// health*(ticks/4) is computed before the division; with ticks = 8 health becomes 2800 +
		// 2800*2/2 = 5600 and shotPower 10 + 10*2/5 = 14.
		if(canvas.gameMode == 10) {
			health += health * (canvas.ticks/4)/2;
			shotPower += shotPower * (canvas.ticks/4)/5;
			maxHealth = health;
		}
		else {
			// With stage = 20 health becomes 5600 and shotPower 10 + 10*2/4 = 15; any stage below
			// 10 leaves the base values.
			health += health * (canvas.stage/10)/2;
			shotPower += shotPower * (canvas.stage/10)/4;
			maxHealth = health;
		}
	}

	/**
	 * The event row uses posY+44; update rewrites that value every tick and deactivate removes the
	 * event.
	 */
	public void spawn(int x, int y) {
		active = true;
		posX = x;
		posY = y;
		canvas.mapData.registerEvent(15, 0, posY+44);
	}

	/**
	 * Screen position is posX - cameraX + originX and posY + originY - offsetY for every sprite
	 * below.
	 */
	public void draw(Graphics g) {
		if(active) {
			switch(state) {
			case 0:
				drawIdle(g);
				break;
			case 1:
				drawAttack(g);
				break;
			case 2:
				drawAlert(g);
				break;
			case 3:
				drawFlash(g);
				break;
			case 4:
				drawBurst(g);
				break;
			case 5:
				drawEffect(g);
				break;
			case 6:
				drawSpecial(g);
				break;
			case 7:
				drawDeath(g);
				break;
			}
			// Restores the full 240x320 clip because drawEffect narrows it through drawClipped.
			g.setClip(canvas.originX,canvas.originY,240,320);
		}
	}

	/**
	 * Entering state 7 through enterState resets step and finished, so the death sequence starts
	 * at step 1 on the next update.
	 */
	public void die() {
		if(health <= 0) {
			state = 7;
			enterState();
		}
	}
	
	/**
	 * Called at step 12 of state 7; after that update stops advancing because active is false.
	 */
	public void deactivate() {
		if(health <= 0) {
			active = false;
			canvas.mapData.unregisterEvent(15, 0);
		}
	}

	private void drawDeath(Graphics g) {
		canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
	}

	private void drawIdle(Graphics g) {
		canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,1,facing+1,9,2,20);
	}

	/**
	 * Trail images are drawn before the body so the body covers them; the offset grows from 10 to
	 * 40 px over steps 0 to 9 and shrinks back, with each pair of steps sharing one offset, and
	 * facing 1 puts the trail to the right, behind leftward movement.
	 */
	private void drawAttack(Graphics g) {
		switch(step) {
		case 0:
		case 1:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-10+facing*20,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			break;
		case 2:
		case 3:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-20+facing*40,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-8+facing*16,posY+canvas.originY-canvas.offsetY+4,1,facing+1,2,2,20);
			break;
		case 4:
		case 5:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-30+facing*60,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-16+facing*32,posY+canvas.originY-canvas.offsetY+4,1,facing+1,2,2,20);
			break;
		case 6:
		case 7:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-40+facing*80,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-24+facing*48,posY+canvas.originY-canvas.offsetY+4,1,facing+1,2,2,20);
			break;
		case 8:
		case 9:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-40+facing*80,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-24+facing*48,posY+canvas.originY-canvas.offsetY+4,1,facing+1,2,2,20);
			break;
		case 10:
		case 11:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-30+facing*60,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-16+facing*32,posY+canvas.originY-canvas.offsetY+4,1,facing+1,2,2,20);
			break;
		case 12:
		case 13:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-20+facing*40,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-8+facing*16,posY+canvas.originY-canvas.offsetY+4,1,facing+1,2,2,20);
			break;
		case 14:
		case 15:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[4],posX-canvas.cameraX+canvas.originX-10+facing*20,posY+canvas.originY-canvas.offsetY+4,2,facing+1,2,2,20);
			break;
		}
		canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
	}

	/**
	 * The effect appears from step 3, the step at which update lunges 42 px.
	 */
	private void drawAlert(Graphics g) {
		canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
		if(step > 2) {
			canvas.drawTiledH(g,canvas.itemImagesF[1],posX-canvas.cameraX+canvas.originX-18-(facing-1)*20,posY+canvas.originY-canvas.offsetY+4,frameOffset+facing*2,4,20);
		}
	}

	/**
	 * Shown on steps 5 and 6, when update sets attackFrame and fires.
	 */
	private void drawFlash(Graphics g) {
		if(step > 4 && step < 7) {
			canvas.drawTiledH(g,canvas.itemImagesF[2],posX-canvas.cameraX+canvas.originX-(facing-1)*5,posY+canvas.originY-canvas.offsetY-5,attackFrame,2,20);
		}
		canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
	}

	/**
	 * The three effect phases follow state 4 in update: image 1 on steps 3 to 5, image 2 on steps
	 * 6 and 7, image 3 from step 8.
	 */
	private void drawBurst(Graphics g) {
		canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
		if(step > 2 && step < 6) {
			canvas.drawTiledH(g,canvas.itemImagesF[1],posX-canvas.cameraX+canvas.originX-18-(facing-1)*20,posY+canvas.originY-canvas.offsetY+4,frameOffset+facing*2,4,20);
		}
		if(step > 5 && step < 8) {
			canvas.drawTiledH(g,canvas.itemImagesF[2],posX-canvas.cameraX+canvas.originX+17+(facing-1)*19,posY+canvas.originY-canvas.offsetY-5,attackFrame,2,20);
		}
		if(step > 7) {
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-70-(facing-1)*92,posY+canvas.originY-canvas.offsetY-5,burstFrame,4,20);
		}
	}

	/**
	 * No body is drawn on steps 4 to 10 while the enemy jumps and dives; steps 10 to 12 use column
	 * -(facing-2), which gives 1 for facing 1 and 2 for facing 0, the mirror of facing+1.
	 */
	private void drawSpecial(Graphics g) {
		switch(step) {
		case 0:
		case 13:
		case 14:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
			break;
		case 1:
		case 2:
		case 3:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[0],savedX-canvas.cameraX+canvas.originX,savedY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],savedX-canvas.cameraX+canvas.originX-30+facing*60,savedY+15+canvas.originY-canvas.offsetY,shotKind,facing+1,3,2,20);
			break;
		case 4:
		case 5:
			canvas.drawTiledH(g,canvas.itemImagesF[2],posX-canvas.cameraX+canvas.originX-7-(facing-1)*29,posY+canvas.originY-canvas.offsetY-35,attackFrame,2,20);
			canvas.drawTiledH(g,canvas.itemImagesF[2],posX-canvas.cameraX+canvas.originX-27-(facing-1)*49,posY+canvas.originY-canvas.offsetY+15,attackFrame,2,20);
			canvas.drawTiledH(g,canvas.itemImagesF[2],posX-canvas.cameraX+canvas.originX+17+(facing-1)*19,posY+canvas.originY-canvas.offsetY-5,attackFrame,2,20);
			canvas.drawTiledH(g,canvas.itemImagesF[2],posX-canvas.cameraX+canvas.originX+30-(facing-1)*29,posY+canvas.originY-canvas.offsetY-30,attackFrame,2,20);
			canvas.drawTiledH(g,canvas.itemImagesF[2],posX-canvas.cameraX+canvas.originX+40-(facing-1)*49,posY+canvas.originY-canvas.offsetY+10,attackFrame,2,20);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-50-(facing-1)*52,posY+canvas.originY-canvas.offsetY-35,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-30-(facing-1)*32,posY+canvas.originY-canvas.offsetY+15,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-70-(facing-1)*92,posY+canvas.originY-canvas.offsetY-5,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-20+(facing-1)*12,posY+canvas.originY-canvas.offsetY-30,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX+(facing-1)*32,posY+canvas.originY-canvas.offsetY-10,burstFrame,4,20);
			break;
		case 10:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-65-(facing-1)*160,posY+canvas.originY-canvas.offsetY+50,shotKind,-(facing-2),3,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-80-(facing-1)*160,posY+canvas.originY-canvas.offsetY+10,shotKind,-(facing-2),3,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-85-(facing-1)*160,posY+canvas.originY-canvas.offsetY+30,shotKind,-(facing-2),3,2,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-50-(facing-1)*52,posY+canvas.originY-canvas.offsetY-35,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-30-(facing-1)*32,posY+canvas.originY-canvas.offsetY+15,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-70-(facing-1)*92,posY+canvas.originY-canvas.offsetY-5,burstFrame,4,20);
			break;
		case 11:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-65-(facing-1)*160,posY+canvas.originY-canvas.offsetY+50,shotKind,-(facing-2),3,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-80-(facing-1)*160,posY+canvas.originY-canvas.offsetY+10,shotKind,-(facing-2),3,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-85-(facing-1)*160,posY+canvas.originY-canvas.offsetY+30,shotKind,-(facing-2),3,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-50-(facing-1)*52,posY+canvas.originY-canvas.offsetY-35,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-30-(facing-1)*32,posY+canvas.originY-canvas.offsetY+15,burstFrame,4,20);
			canvas.drawTiledH(g,canvas.itemImagesF[3],posX-canvas.cameraX+canvas.originX-70-(facing-1)*92,posY+canvas.originY-canvas.offsetY-5,burstFrame,4,20);
			break;
		case 12:
			canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-65-(facing-1)*160,posY+canvas.originY-canvas.offsetY+50,shotKind,-(facing-2),3,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-80-(facing-1)*160,posY+canvas.originY-canvas.offsetY+10,shotKind,-(facing-2),3,2,20);
			canvas.drawRepeatGrid(g,canvas.itemImagesF[6],posX-canvas.cameraX+canvas.originX-85-(facing-1)*160,posY+canvas.originY-canvas.offsetY+30,shotKind,-(facing-2),3,2,20);
			break;
		}
	}

	/**
	 * frameColumn picks one cell of the badge image by shifting the image left by a cell width
	 * inside a clip of one cell: 65x51 for sceneId 20 and 21, 88x38 for 22, and nothing for other
	 * scenes.
	 */
	private void drawEffect(Graphics g) {
		canvas.drawRepeatGrid(g,canvas.itemImagesF[0],posX-canvas.cameraX+canvas.originX,posY+canvas.originY-canvas.offsetY,frame,facing+1,9,2,20);
		int frameColumn;
		if(step >= 2 && step <= 4) {
			frameColumn = 0;
		}
		else {
			frameColumn = 1;
		}
		if(!(canvas.board.sceneId < 20 || canvas.board.sceneId > 21)) {
			drawClipped(g,canvas.originX-canvas.cameraX+posX+3-facing*15,canvas.originY+posY-5,65,51,canvas.badgeImages[canvas.board.sceneId],canvas.originX-canvas.cameraX+posX-frameColumn*65+3-facing*15,canvas.originY+posY-5,20);
		}
		else if(canvas.board.sceneId == 22) {
			drawClipped(g,canvas.originX-canvas.cameraX+posX-10-facing*14,canvas.originY+posY,88,38,canvas.badgeImages[canvas.board.sceneId],canvas.originX-canvas.cameraX+posX-frameColumn*88-10-facing*14,canvas.originY+posY,20);
		}
	}

	/**
	 * The clip is one pixel smaller than w and h, and is reset afterwards to the full view.
	 */
	public void drawClipped(Graphics g, int x, int y, int w, int h, Image img, int tx, int ty, int anchor) {
		g.setClip(x, y, w-1, h-1);
		g.drawImage(img, tx, ty, anchor);
		g.setClip(canvas.originX,canvas.originY,240,320);
	}

	/**
	 * slot is this enemy's row in canvas.mapData.eventTable.
	 */
	public void update(int slot) {
		if(active) {
			switch(state) {
			case 0:
				step++;
				// Finishes on the eleventh tick, and nextState runs in the same call.
				if(step > 10) {
					finished = true;
				}
				break;
			case 1:
				step++;
				// Ends after 16 ticks unless steerTowardPlayer sets finished earlier when the
				// player is in range.
				if(step > 15) {
					finished = true;
				}
				if(step % 2 == 1) {
					frame = 3;
				}
				else {
					frame = 2;
				}
				steerTowardPlayer();
				break;
			case 2:
				step++;
				// Fires on steps 3 to 6 and finishes at step 7, which matches no case.
				if(step > 6) {
					finished = true;
				}
				switch(step) {
				case 1:
				case 2:
					frame = 1;
					break;
				case 3:
					tryShoot();
					frame = 4;
					frameOffset = 1;
					if(facing == 1) {
						posX -= 42;
					}
					else {
						posX += 42;
					}
					canvas.playSound(33);
					break;
				case 4:
					tryShoot();
					frame = 4;
					frameOffset = 1;
					break;
				case 5:
				case 6:
					tryShoot();
					frame = 4;
					frameOffset = 2;
					break;
				}
				break;
			case 3:
				step++;
				// Two 22 px moves at steps 3 and 5; fires on steps 5 to 8 and finishes at step 9.
				if(step > 8) {
					finished = true;
				}
				switch(step) {
				case 1:
				case 2:
					frame = 1;
					break;
				case 3:
					frame = 5;
					if(facing == 1) {
						posX -= 22;
					}
					else {
						posX += 22;
					}
					break;
				case 4:
					frame = 5;
					break;
				case 5:
					tryShoot();
					frame = 4;
					attackFrame = facing+1;
					if(facing == 1) {
						posX -= 22;
					}
					else {
						posX += 22;
					}
					canvas.playSound(34);
					break;
				case 6:
					tryShoot();
					frame = 4;
					attackFrame = facing+1;
					break;
				case 7:
				case 8:
					tryShoot();
					frame = 6;
					break;
				}
				break;
			case 4:
				step++;
				// Combines the lunge of state 2 with the moves of state 3 and the burst frames,
				// firing on steps 3 to 11 and finishing at step 12.
				if(step > 11) {
					finished = true;
				}
				switch(step) {
				case 1:
				case 2:
					frame = 1;
					break;
				case 3:
					tryShoot();
					frame = 4;
					frameOffset = 1;
					if(facing == 1) {
						posX -= 42;
					}
					else {
						posX += 42;
					}
					break;
				case 4:
					tryShoot();
					frame = 4;
					frameOffset = 1;
					break;
				case 5:
					tryShoot();
					frame = 4;
					frameOffset = 2;
					break;
				case 6:
					tryShoot();
					frame = 5;
					attackFrame = facing+1;
					if(facing == 1) {
						posX -= 22;
					}
					else {
						posX += 22;
					}
					break;
				case 7:
					tryShoot();
					frame = 5;
					attackFrame = facing+1;
					break;
				case 8:
				case 9:
					tryShoot();
					frame = 6;
					burstFrame = 1+facing*2;
					break;
				case 10:
					tryShoot();
					frame = 6;
					burstFrame = 2+facing*2;
					break;
				case 11:
					tryShoot();
					frame = 1;
					burstFrame = 2+facing*2;
					break;
				}
				break;
			case 5:
				step++;
				// Push and damage are applied on step 2 only; if die switches to state 7 there,
				// finished stays false, so state 7 is not replaced by nextState.
				if(step > 3) {
					finished = true;
				}
				if(step == 2) {
					frame = 7;
					posX += pushSpeed;
					health -= damage;
					die();
				}
				break;
			case 6:
				step++;
				// Steps 1 to 3 wind up, step 3 rises 60 px and aims, step 4 rises 30 more, steps 6
				// to 9 dive by quarters of the aim, steps 10 to 13 fire; finishes at step 14.
				if(step > 13) {
					finished = true;
				}
				switch(step) {
				case 1:
					frame = 1;
					shotKind = 1;
					savedX = posX;
					savedY = posY;
					break;
				case 2:
					frame = 3;
					burstFrame = 2+facing*2;
					shotKind = 2;
					break;
				case 3:
					frame = 2;
					shotKind = 3;
					posY -= 60;
					targetDx = canvas.board.playerX-30-posX;
					targetDy = canvas.board.playerY-5-posY;
					break;
				case 4:
					posY -= 30;
					attackFrame = facing+1;
					break;
				case 5:
					attackFrame = facing+1;
					break;
				case 6:
					burstFrame = 1+facing*2;
					posX += targetDx/4;
					posY += targetDy/4;
					break;
				case 7:
					burstFrame = 1+facing*2;
					posX += targetDx/4;
					posY += targetDy/4;
					break;
				case 8:
					burstFrame = 1+facing*2;
					posX += targetDx/4;
					posY += targetDy/4;
					break;
				case 9:
					burstFrame = 1+facing*2;
					posX += targetDx/4;
					posY += targetDy/4;
					break;
				case 10:
					tryShoot();
					burstFrame = 2+facing*2;
					shotKind = 1;
					break;
				case 11:
					tryShoot();
					burstFrame = 2+facing*2;
					frame = 6;
					shotKind = 2;
					break;
				case 12:
					tryShoot();
					frame = 6;
					shotKind = 3;
					break;
				case 13:
					tryShoot();
					frame = 1;
					break;
				}
				break;
			case 7:
				step++;
				// State 7 never sets finished; it knocks the enemy back opposite its facing,
				// starts an animation at step 5, pauses on steps 8 to 11 and deactivates at step
				// 12.
				switch(step) {
				case 1:
					if(facing == 0) {
						posX -= 3;
					}
					else {
						posX += 3;
					}
					posY -= 3;
					frame = 8;
					break;
				case 2:
					if(facing == 0) {
						posX -= 7;
					}
					else {
						posX += 7;
					}
					posY -= 18;
					frame = 9;
					break;
				case 3:
				case 4:
					if(facing == 0) {
						posX -= 8;
					}
					else {
						posX += 8;
					}
					posY += 7;
					break;
				case 5:
					if(facing == 0) {
						posX -= 8;
					}
					else {
						posX += 8;
					}
					posY += 7;
					canvas.startAnimation(posX-6, posY+30, posX+49);
					break;
				case 6:
					posY -= 3;
					break;
				case 7:
					posY += 3;
					break;
				case 12:
					deactivate();
					break;
				}
				break;
			}
			if(finished) {
				nextState();
			}
		}
		// keep this enemy's event row in step with its vertical position
		canvas.mapData.eventTable[slot][3] = posY+44;
	}

	/**
	 * Example: with maxHealth 3000 the threshold is 1000, so health 1000 keeps the normal pattern
	 * and 999 switches to the alert one.
	 */
	public void nextState() {
		if(health < maxHealth/3) {
			state = alertPattern[patternIndex];
		}
		else {
			state = normalPattern[patternIndex];
		}
		enterState();
		patternIndex++;
		// Wraps after the tenth entry; both arrays have ten entries.
		if(patternIndex > 9) {
			patternIndex = 0;
		}
	}

	/**
	 * Attack states turn toward the player once at their start; step and finished are always reset
	 * so the new state counts from zero.
	 */
	public void enterState() {
		switch(state) {
		case 0:
			frame = 1;
			break;
		case 1:
			frame = 2;
			faceTarget();
			break;
		case 2:
			frame = 1;
			frameOffset = 1;
			faceTarget();
			break;
		case 3:
			frame = 1;
			attackFrame = 1;
			faceTarget();
			break;
		case 4:
			frame = 1;
			frameOffset = 1;
			attackFrame = 1;
			burstFrame = 1;
			faceTarget();
			break;
		case 5:
			frame = 1;
			break;
		case 6:
			frame = 1;
			frameOffset = 1;
			attackFrame = 1;
			burstFrame = 1;
			faceTarget();
			break;
		case 7:
			frame = 7;
			break;
		}
		step = 0;
		finished = false;
	}

	/**
	 * The 30 px offset measures against a point right of posX, so the player counts as on the left
	 * up to 29 px past posX.
	 */
	public void faceTarget() {
		if(canvas.board.playerX < posX+30) {
			facing = 1;
		}
		else {
			facing = 0;
		}
	}

	/**
	 * Horizontally it stops inside the band playerX-50 to playerX-10; vertically it always moves 3
	 * px toward playerY-35, so it can oscillate around that line.
	 */
	public void steerTowardPlayer() {
		if(canvas.board.playerX-10 < posX) {
			facing = 1;
			posX -= 4;
		}
		else if(canvas.board.playerX-50 > posX) {
			facing = 0;
			posX += 4;
		}
		if(canvas.board.playerY-35 < posY) {
			posY -= 3;
		}
		else {
			posY += 3;
		}
		// Ends state 1 when posY is strictly between playerY-45 and playerY-25 and posX strictly
		// between playerX-60 and playerX.
		if(canvas.board.playerY-25 > posY && canvas.board.playerY-45 < posY) {
			if(canvas.board.playerX > posX && canvas.board.playerX-60 < posX) {
				finished = true;
			}
		}
	}

	/**
	 * Only states 2, 3, 4 and 6 can hit; the player must be within a vertical window below posY
	 * and a horizontal window on the faced side, and the facing is passed on to applyHit.
	 */
	public void tryShoot() {
		switch(state) {
		case 2:
			if(canvas.board.playerY > posY+10 & canvas.board.playerY < posY+40) {
				// Facing left hits when posX is in (playerX-35, playerX+25); facing right when
				// posX is in (playerX-75, playerX-25].
				if(canvas.board.playerX+25 > posX && canvas.board.playerX-35 < posX && facing==1) {
					canvas.board.applyHit(shotPower*2,1);
				}
				else if(canvas.board.playerX-25 >= posX && canvas.board.playerX-75 < posX && facing==0) {
					canvas.board.applyHit(shotPower*2,0);
				}
			}
			break;
		case 3:
			if(canvas.board.playerY > posY+10 & canvas.board.playerY < posY+40) {
				if(canvas.board.playerX+25 > posX && canvas.board.playerX-35 < posX && facing==1) {
					canvas.board.applyHit(shotPower*2,1);
				}
				else if(canvas.board.playerX-25 >= posX && canvas.board.playerX-75 < posX && facing==0) {
					canvas.board.applyHit(shotPower*2,0);
				}
			}
			break;
		case 4:
			if(canvas.board.playerY > posY+10 & canvas.board.playerY < posY+40) {
				if(canvas.board.playerX+25 > posX && canvas.board.playerX-35 < posX && facing==1) {
					canvas.board.applyHit(shotPower*3,1);
				}
				else if(canvas.board.playerX-25 >= posX && canvas.board.playerX-75 < posX && facing==0) {
					canvas.board.applyHit(shotPower*3,0);
				}
			}
			break;
		case 6:
			// The special attack uses a taller window and wider horizontal ranges, with four times
			// shotPower.
			if(canvas.board.playerY > posY & canvas.board.playerY < posY+50) {
				if(canvas.board.playerX+55 > posX && canvas.board.playerX-35 < posX && facing==1) {
					canvas.board.applyHit(shotPower*4,1);
				}
				else if(canvas.board.playerX-25 >= posX && canvas.board.playerX-105 < posX && facing==0) {
					canvas.board.applyHit(shotPower*4,0);
				}
			}
			break;
		}
	}

	/**
	 * States 4 and 6 ignore hits unless board.state is 10; dir 1 pushes the enemy 10 px left and
	 * anything else 10 px right.
	 */
	public void takeHit(int dmg, int dir) {
		if(state != 4 && state != 6) {
			state = 5;
			step = 0;
			finished = false;
			damage = dmg;
			if(dir == 1) {
				pushSpeed = -10;
			}
			else {
				pushSpeed = 10;
			}
		}
		if(canvas.board.state == 10) {
			state = 5;
			step = 0;
			finished = false;
			damage = dmg;
			if(dir == 1) {
				pushSpeed = -10;
			}
			else {
				pushSpeed = 10;
			}
		}
	}
}
