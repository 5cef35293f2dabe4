/*
 * Drives one computer-controlled fighter. reset sets scaled stats and picks a first state,
 * update(event) moves the current state's substep forward once per call, and render draws the
 * cells that update chose. Each state is a fixed timeline of substeps that sets frameIndex and
 * subFrameIndex and moves x and y. At set substeps it calls attackIfInRange, which tests boxes
 * around the static Player2.playerX/playerY and calls gameCanvas.board.applyHit. When a timeline
 * sets finished, nextState takes the next entry from sequence A, or from B once health is below a
 * third of startHealth. takeHit interrupts into STATE_EFFECT, where damage lands and startDying
 * may switch to STATE_DYING, which ends in deactivate.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class PlayerController
{
	/**
	 * State ids read by update, render and attackIfInRange. applyState, takeHit and both sequences
	 * use the bare numbers 0 to 7, so these values have to stay in step with them.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_RUN = 1;
	private static final int STATE_ATTACK = 2;
	private static final int STATE_SPECIAL = 3;
	private static final int STATE_THROW = 4;
	private static final int STATE_EFFECT = 5;
	private static final int STATE_BODY = 6;
	private static final int STATE_DYING = 7;
	
	GameCanvas gameCanvas;
	
	public boolean active; // 启用
	public int x; // 位置
	public int y; // 位置
	/**
	 * Set to 0 or 1 by updateFacing or steerToTarget. Drawing passes -(facing - 2), which is 1 for
	 * facing 1 and 2 for facing 0, and the overlay x offsets scale with (facing - 1).
	 */
	private int facing; // 朝向: 0=右
	
	private int state; // 状态
	/**
	 * Index into whichever sequence nextState reads. reset does not clear it, so a reset continues
	 * the cycle from where it was.
	 */
	private int sequenceIndex; // 动作序列下标
	/**
	 * With the index wrapping, A runs run, attack, run, special, run, throw, idle, run, attack,
	 * idle.
	 */
	private int[] stateSequenceA = {1, 2, 1, 3, 1, 4, 0, 1, 2, 0}; // 动作序列A
	/**
	 * B runs run, special, run, body, idle, run, throw, run, special, idle: it has no plain attack
	 * and adds the body state.
	 */
	private int[] stateSequenceB = {1, 3, 1, 6, 0, 1, 4, 1, 3, 0}; // 动作序列B
	public int health;
	public int startHealth; // 初始生命, 用于判断血量 < 1/3 (B 动作序列)
	public int hitRange; // 近战伤害
	public int longHitRange;//远程
	private int substep; // 子步骤
	/**
	 * frameIndex picks the body cell from itemImagesH[0], subFrameIndex the overlay cell from
	 * itemImagesH[1], and variant the itemImagesH[2] cell drawn by drawBlock.
	 */
	private int frameIndex; // 帧序列
	private int subFrameIndex; // 子帧序列
	private int variant; // 分支
	/**
	 * Set by a timeline or by steerToTarget. update checks it after its switch and then calls
	 * nextState; applyState and takeHit clear it.
	 */
	private boolean finished; // 结束
	
	/**
	 * Damage stored by takeHit and subtracted at STATE_EFFECT substep 4. A later hit before that
	 * point replaces it and restarts the count.
	 */
	private int knockback; // 受到的伤害
	private int pushOffset; // 偏移
	/**
	 * Position captured at STATE_THROW substep 18 and on each STATE_BODY lunge step. drawThrow
	 * anchors its substep 20 to 23 overlays here instead of at x, y.
	 */
	private int savedX; // 坐标
	private int savedY; // 坐标

	public PlayerController(GameCanvas gameCanvas)
	{
		this.gameCanvas = gameCanvas;
		// reset reads the mode, ticks and stage through gameCanvas, so the field is assigned
		// first.
		reset();
	}

	public void reset()
	{
		// Stays inactive until setPosition; while inactive, render draws nothing and update skips
		// all state work.
		active = false;
		x = 320 - 60;
		// Integer division makes 320 / 6 equal 53, so y starts at 212 and x at 260.
		y = 320 / 6 * 4;
		facing = 1;
		// nextState runs before health and startHealth are set below, so it compares the previous
		// values. On the first reset both are 0, and 0 < 0 is false, so A gives state 1 and moves
		// sequenceIndex to 1.
		nextState();		
		startHealth = 4000;
		health = 4000;
		hitRange = 30;
		longHitRange = 40;
		// In mode 10 the stats grow per 4 ticks; otherwise they grow per 10 stages. Health gains
		// half its base per step and both hit values a fifth. For ticks 8 the step is 2: health is
		// 4000 + 4000 * 2 / 2 = 8000, hitRange 30 + 12 = 42 and longHitRange 40 + 16 = 56.
		if (gameCanvas.gameMode == 10)
		{
			health = health + (health * (gameCanvas.ticks / 4) / 2);
			hitRange = hitRange + (hitRange * (gameCanvas.ticks / 4) / 5);
			longHitRange = longHitRange + (longHitRange * (gameCanvas.ticks / 4) / 5);
			// startHealth follows the scaled health, so the one-third threshold in nextState
			// scales with it.
			startHealth = health;
		}
		else
		{
			// A stage below 10 gives step 0 and keeps the base values. Stage 25 gives step 2, with
			// the same results as the tick example.
			health = health + (health * (gameCanvas.stage / 10) / 2);
			hitRange = hitRange + (hitRange * (gameCanvas.stage / 10) / 5);
			longHitRange = longHitRange + (longHitRange * (gameCanvas.stage / 10) / 5);
			startHealth = health;
		}
	}
	

	public void setPosition(int x, int y)
	{
		active = true;
		this.x = x;
		this.y = y;
		// Registers event 17 at y + 49. update rewrites the same y + 49 into the row it is given,
		// and deactivate unregisters event 17.
		gameCanvas.mapData.registerEvent(17, 0, this.y + 49);
	}
	
	public void render(Graphics g)
	{
		if (!active)
			return;
		// STATE_BODY is drawn by drawBlock and STATE_DYING by drawBody.
		switch (state)
		{
		case STATE_IDLE:
			drawIdle(g);
			break;
		case STATE_RUN:
			drawRun(g);
			break;
		case STATE_ATTACK:
			drawAttack(g);
			break;
		case STATE_SPECIAL:
			drawSpecial(g);
			break;
		case STATE_THROW:
			drawThrow(g);
			break;
		case STATE_EFFECT:
			drawEffect(g);
			break;
		case STATE_BODY:
			drawBlock(g);
			break;
		case STATE_DYING:
			drawBody(g);
			break;
		default:
			break;
		}
		
	}
	// 站立
	private void drawIdle(Graphics g)
	{
		// Idle passes the fixed cell 1 instead of frameIndex.
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
					x - gameCanvas.cameraX + gameCanvas.originX,
					y + gameCanvas.originY - gameCanvas.offsetY,
					1,
					-(facing - 2),
					12, 2,
					Graphics.TOP | Graphics.LEFT);
	}
	// 跑步
	private void drawRun(Graphics g)
	{
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
			x - gameCanvas.cameraX + gameCanvas.originX,
			y + gameCanvas.originY - gameCanvas.offsetY,
			frameIndex,
			-(facing - 2),
			12, 2,
			Graphics.TOP | Graphics.LEFT);
	}
	// 攻击
	private void drawAttack(Graphics g)
	{
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
			x - gameCanvas.cameraX + gameCanvas.originX,
			y + gameCanvas.originY - gameCanvas.offsetY,
			frameIndex,
			-(facing - 2),
			12, 2,
			Graphics.TOP | Graphics.LEFT);
		// For substeps 2 to 5 the offset 58 + 126 * (facing - 1) gives 58 for facing 1 and -68 for
		// facing 0. For 6 to 9 the offset is 4 or -12, and the overlay sits 15 pixels above the
		// body.
		switch (substep)
		{
		case 2:
		case 3:
		case 4:
		case 5:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX + 58 + 126 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 28,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX + 4 + 16 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY - 15,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		}
	}
	// 特殊攻击?
	private void drawSpecial(Graphics g)
	{
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
			x - gameCanvas.cameraX + gameCanvas.originX,
			y + gameCanvas.originY - gameCanvas.offsetY,
			frameIndex,
			-(facing - 2),
			12, 2,
			Graphics.TOP | Graphics.LEFT);
		switch (substep)
		{
		case 2:
		case 3:
		case 4:
		case 5:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX + 58 + 126 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 28,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			// The offset -69 - 127 * (facing - 1) gives -69 for facing 1 and 58 for facing 0.
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX - 69 - 127 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 6,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		}
	}
	// 扔道具??
	private void drawThrow(Graphics g)
	{
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
			x - gameCanvas.cameraX + gameCanvas.originX,
			y + gameCanvas.originY - gameCanvas.offsetY,
			frameIndex,
			-(facing - 2),
			12, 2,
			Graphics.TOP | Graphics.LEFT);
		// During the jump the overlay offsets are -5/1 for substeps 6 to 11, -17/17 for 12 to 15
		// and -28/28 for 16 to 19, the first value being for facing 1.
		switch (substep)
		{
		case 2:
		case 3:
		case 4:
		case 5:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX + 58 + 126 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 28,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX - 5 - 6 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 10,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX - 17 - 34 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 13,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 16:
		case 17:
		case 18:
		case 19:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX - 28 - 56 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 14,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 20:
		case 21:
		case 22:
		case 23:
			// Substeps 20 to 23 draw two cell-7 overlays 20 pixels apart at the saved landing
			// point with fixed flips 1 and 2. They stay in place while update moves x back.
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				savedX - gameCanvas.cameraX + gameCanvas.originX - 10,
				savedY + 16 + gameCanvas.originY - gameCanvas.offsetY,
				7,
				1,
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				savedX - gameCanvas.cameraX + gameCanvas.originX + 10,
				savedY + 16 + gameCanvas.originY - gameCanvas.offsetY,
				7,
				2,
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		}
	}
	// 防御
	private void drawBlock(Graphics g)
	{
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
			x - gameCanvas.cameraX + gameCanvas.originX,
			y + gameCanvas.originY - gameCanvas.offsetY,
			frameIndex,
			-(facing - 2),
			12, 2,
			Graphics.TOP | Graphics.LEFT);
		// Substeps 2 to 7 add two itemImagesH[2] cells chosen by variant at x - 20 and x + 71.
		// Substeps 8 to 15 draw three overlays at y + 6, y - 16 and y + 26.
		switch (substep)
		{
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX + 58 + 126 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 28,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
							
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[2],
				x - gameCanvas.cameraX + gameCanvas.originX - 20,
				y + gameCanvas.originY - gameCanvas.offsetY + 28,
				variant,
				1,
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[2],
				x - gameCanvas.cameraX + gameCanvas.originX + 71,
				y + gameCanvas.originY - gameCanvas.offsetY + 28,
				variant,
				2,
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX - 69 - 127 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 6,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX - 39 - 67 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY - 16,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[1],
				x - gameCanvas.cameraX + gameCanvas.originX - 39 - 67 * (facing - 1),
				y + gameCanvas.originY - gameCanvas.offsetY + 26,
				subFrameIndex,
				-(facing - 2),
				7, 2,
				Graphics.TOP | Graphics.LEFT);
			break;
		}
	}
	
	// 动画?
	private void drawEffect(Graphics g)
	{
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
			x - gameCanvas.cameraX + gameCanvas.originX,
			y + gameCanvas.originY - gameCanvas.offsetY,
			frameIndex,
			-(facing - 2),
			12, 2,
			Graphics.TOP | Graphics.LEFT);
		// facingDiv1 is 0 for substeps 2 to 4 and 1 otherwise; it chooses which slice of the badge
		// image shows through the clip window.
		int facingDiv1 = 1;
		if (!(substep >= 2 && substep <= 4))
			facingDiv1 = 1;
		else
			facingDiv1 = 0;
		 // Only scenes 20 to 22 get this overlay. For 20 and 21 the 65 by 51 window at x - 12
		 // shows image columns 0 to 64 when facingDiv1 is 0, and columns 65 to 129 when it is 1,
		 // because the image is shifted left by 65.
		 if(gameCanvas.board.sceneId >= 20 && gameCanvas.board.sceneId <= 21 ){
			 drawClipped(g, gameCanvas.originX - gameCanvas.cameraX + x - 12,
					gameCanvas.originY - gameCanvas.offsetY + y - 15, 65, 51,
					gameCanvas.badgeImages[gameCanvas.board.sceneId], gameCanvas.originX  - gameCanvas.cameraX + x
							- facingDiv1 * 65 - 12, gameCanvas.originY - gameCanvas.offsetY
							+ y - 15, Sprite.TRANS_NONE, Graphics.TOP
							| Graphics.LEFT);
		 } else if(gameCanvas.board.sceneId == 22){
			 // For scene 22 the image starts 20 pixels left of the 88-wide window, so it shows
			 // columns 20 to 107, or columns 108 to 195 when shifted by 88.
			 drawClipped(g, gameCanvas.originX - gameCanvas.cameraX + x - 4,
						gameCanvas.originY - gameCanvas.offsetY + y - 9, 88, 38,
						gameCanvas.badgeImages[gameCanvas.board.sceneId], gameCanvas.originX
								- gameCanvas.cameraX + x - facingDiv1 * 88 - 24,
						gameCanvas.originY - gameCanvas.offsetY + y - 9, Sprite.TRANS_NONE,
						Graphics.TOP | Graphics.LEFT);
		 }
	}

	public void drawClipped(Graphics g, int clipX, int clipY, int clipWidth,
			int clipHeight, Image image, int drawX, int drawY, int flip,
			int anchor) {
		// The clip is one pixel smaller than requested in each dimension.
		g.setClip(clipX, clipY, clipWidth - 1, clipHeight - 1);
		// Both callers pass Sprite.TRANS_NONE, which is 0, and so take drawImage. Other values
		// copy a mirrored region whose source x is clipX - drawX.
		if (flip == 0) {
			g.drawImage(image, drawX, drawY, anchor);
		} else {
			g.drawRegion(image, clipX - drawX, 0, clipWidth, clipHeight, Sprite.TRANS_MIRROR,
					clipX, clipY, anchor);
		}
		// Resets to a fixed 240 by 320 clip at the canvas origin, so any clip set before the call
		// is lost.
		g.setClip(gameCanvas.originX, gameCanvas.originY, 240, 320);
	}
	
	private void drawBody(Graphics g)
	{
		gameCanvas.drawRepeatGrid(g, gameCanvas.itemImagesH[0],
				gameCanvas.originX + x - gameCanvas.cameraX,
				gameCanvas.originY + y - gameCanvas.offsetY,
				frameIndex,
				-(facing - 2),
				12, 2,
				Graphics.TOP | Graphics.LEFT);
	}
		
	/**
	 * Acts only once health is 0 or below. applyState then sets frameIndex 10 and restarts substep
	 * without turning toward the target.
	 */
	public void startDying()
	{
		if (health <= 0)
		{
			state = 7;
			applyState();
		}
	}
	/**
	 * Reached at STATE_DYING substep 12. Clearing active stops update from advancing and render
	 * from drawing.
	 */
	public void deactivate()
	{
		if (health <= 0)
		{
			active = false;
			gameCanvas.mapData.unregisterEvent(17, 0);
		}
	}
	/**
	 * event selects a row of gameCanvas.mapData.eventTable, whose column 3 is written even while
	 * inactive.
	 */
	public void update(int event)
	{
		if (active)
		{
			switch (state)
			{
				case STATE_EFFECT:
					// Substep 4 applies the stored damage and push once. If that kills, startDying
					// replaces the state and clears finished; otherwise the effect finishes after
					// substep 8.
					substep++;

					if (substep == 4)
					{
						frameIndex = 10;
						health -= knockback;
						x += pushOffset;
						startDying();
					}
					else if (substep > 8)
						finished = true;
					
					break;
				 	
				case STATE_IDLE:
					// Idle only counts and finishes on its 8th call.
					substep++;
					if (substep > 7)
						finished = true;
					break;
				
				case STATE_RUN:
					substep++;
						
					// Run lasts at most 16 calls, but steerToTarget can finish it sooner.
					if (substep > 15)
						finished = true;

					// substep % 8 is 0 to 7, giving cells 2, 2, 3, 3, 4, 4, 3, 3. Substep 1 shows
					// 2, substeps 2 and 3 show 3, 4 and 5 show 4, 6 and 7 show 3, and 8 wraps to
					// 2.
					switch (substep % 8)
					{
						case 0:
						case 1:
						case 8:
						case 9:
							frameIndex = 2;
							break;
						
						case 2:
						case 3:
						case 10:
						case 11:
							frameIndex = 3;
							break;
						
						case 4:
						case 5:
						case 12:
						case 13:
							frameIndex = 4;
							break;
						
						case 6:
						case 7:
						case 14:
						case 15:
							frameIndex = 3;
							break;
					}
					
					steerToTarget();
					break;
				
				case STATE_ATTACK:
					// substep is raised before the switch, so the first call after applyState
					// lands on 1.
					substep++;
					
					// finished is set at substep 10, which has no case, so the last cells stay
					// until nextState.
					if (substep > 9)
						finished = true;

					switch (substep)
	                {
						case 0:
						case 1:
							frameIndex = 2;
							break;
						
						case 2:
						case 3:
						case 4:
						case 5:
							frameIndex = 6;
							subFrameIndex = 6;
							break;
						
						// attackIfInRange runs on each of substeps 6 to 9, so a target that stays
						// in the box is hit up to four times. The sound plays only on 6.
						case 6:
							frameIndex = 5;
							subFrameIndex = 1;
							attackIfInRange();
							gameCanvas.playSound(3);
							break;
						
						case 7:
						case 8:
						case 9:
							frameIndex = 5;
							subFrameIndex = 1;
							attackIfInRange();
							break;
					}
					break;
				
				case STATE_SPECIAL:
					substep++;

					if (substep > 9)
						finished = true;
						
					switch (substep)
					{
						case 0:
						case 1:
							frameIndex = 2;
							break;
						
						case 2:
						case 3:
						case 4:
						case 5:
							frameIndex = 6;
							subFrameIndex = 6;
							break;
						
						case 6:
						case 7:
						case 8:
						case 9:
							frameIndex = 7;
							subFrameIndex = 2;
							attackIfInRange();
							break;
					}
					break;
				
				case STATE_THROW:
					substep++;
						
					if (substep > 23)
						finished = true;
					
					switch (substep)
					{
						case 0:
						case 1:
							frameIndex = 2;
							break;
						
						case 2:
						case 3:
						case 4:
						case 5:
							frameIndex = 6;
							subFrameIndex = 6;
							break;
						
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
							// Six rising steps of 12 (72 pixels) and then six falling steps bring
							// y back by substep 17. Meanwhile x moves 5 per step the way facing
							// points (left for facing 1), 60 in all.
							y -= 12;
							if (facing == 1)
								x -= 5;
							else
								x += 5;			
							frameIndex = 8;
							subFrameIndex = 3;
							break;
						
						case 12:
						case 13:
						case 14:
						case 15:
							y += 12;
							if (facing == 1)
								x -= 5;
							else
								x += 5;
							
							frameIndex = 9;
							subFrameIndex = 4;
							break;
						
						case 16:
						case 17:
							y += 12;
							if (facing == 1)
								x -= 5;
							else
								x += 5;
							
							frameIndex = 9;
							subFrameIndex = 5;
							break;
						
						case 18:
							frameIndex = 9;
							subFrameIndex = 5;
							// The landing point is saved here for drawThrow. Hits are checked on
							// every call from 18 to 23.
							savedX = x;
							savedY = y;
							attackIfInRange();
							gameCanvas.playSound(37);
							break;
						
						case 19:
							attackIfInRange();
							break;
						
						case 20:
						case 21:
							// Substeps 20 to 23 hop back 40 pixels, up 30 and then down 30. The
							// whole throw nets 20 pixels forward and no vertical change.
							if (facing == 1)
								x += 10;
							else
								x -= 10;
							
							y -= 15;				
							frameIndex = 6;
							subFrameIndex = 7;
							attackIfInRange();
							break;
						
						case 22:
						case 23:
							if (facing == 1)
								x += 10;
							else
								x -= 10;
							
							y += 15;				
							frameIndex = 1;
							subFrameIndex = 7;
							attackIfInRange();
							break;
					}
					break;
				
				case STATE_BODY:
					substep++;
				
					if (substep > 17)
						finished = true;
					
					switch (substep)
					{
						case 0:
						case 1:
							frameIndex = 2;
							break;
						
						case 2:
						case 3:
							frameIndex = 6;
							subFrameIndex = 6;
							variant = 1;
							// Substeps 2 to 7 shift x by 3 times GameCanvas.randomInt(-1, 1) on
							// each call, while variant steps 1, 2, 3 for drawBlock.
							x -= 3 * GameCanvas.randomInt(-1, 1);
							break;
						
						case 4:
						case 5:
							frameIndex = 6;
							subFrameIndex = 6;
							variant = 2;
							x -= 3 * GameCanvas.randomInt(-1, 1);
							break;
						
						case 6:
						case 7:
							frameIndex = 6;
							subFrameIndex = 6;
							variant = 3;
							x -= 3 * GameCanvas.randomInt(-1, 1);
							break;
						
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						case 14:
							frameIndex = 7;
							subFrameIndex = 2;
							// The lunge on substeps 8 to 15 moves 15 per call the way facing
							// points, 120 pixels in all, saving the position and checking a hit
							// each time.
							if (facing == 1)
								x -= 15;
							else
								x += 15;
							savedX = x;
							savedY = y;
							attackIfInRange();
							break;
						
						case 15:
							frameIndex = 7;
							subFrameIndex = 2;
							if (facing == 1)
								x -= 15;
							else
								x += 15;
							savedX = x;
							savedY = y;
							attackIfInRange();
							// Sound 5 plays only on the last lunge step.
							gameCanvas.playSound(5);
							break;					
						
						case 16:
						case 17:
							frameIndex = 1;
							break;
					}
					break;
				
				case STATE_DYING:
					substep++;
				
					// x moves away from the faced side by 3, 7, 8, 8, 8 (34 in all), and y by -3,
					// -18, +7, +7, +7, -3, +3, ending at its starting height. This state never
					// sets finished, so it ends only through deactivate at substep 12.
					switch (substep)
					{
						case 1:
							if (facing == 0)
								x -= 3;
							else
								x += 3;
							
							y -= 3;
							frameIndex = 11;
							break;
						
						case 2:
							if (facing == 0)
								x -= 7;
							else
								x += 7;
							
							y -= 18;
							frameIndex = 12;
							break;
						
						case 3:
						case 4:
							if (facing == 0)
								x -= 8;
							else
								x += 8;
							
							y += 7;
							break;
						
						case 5:
							if (facing == 0)
								x -= 8;
							else
								x += 8;
							
							y += 7;
							
							// startAnimation receives x - 6, y + 30 and x + 49, taken after the
							// fifth step's move.
							gameCanvas.startAnimation(x - 6, y + 30, x + 49);
							break;
						
						case 6:
							y -= 3;
							break;
						
						case 7:
							y += 3;
							break;
						
						case 12:
							deactivate();
							break;
					}				
					break;
			}
			
			if (finished)
				nextState();
		}
		
		// Keeps the event row at y + 49, matching what setPosition registered, as y changes.
		gameCanvas.mapData.eventTable[event][3] = y + 49;
	}
	
	public void nextState()
	{
		// The threshold uses integer division: startHealth 4000 gives 1333, so health 1332
		// switches to sequence B.
		if (health < startHealth / 3)
			state = stateSequenceB[sequenceIndex];
			
		else
			state = stateSequenceA[sequenceIndex];
			
		applyState();
			
		// Both sequences hold 10 entries and the index wraps from 9 back to 0. They contain only
		// states 0 to 4 and 6; states 5 and 7 are entered only through takeHit and
		// startDying.
		sequenceIndex++;
		if (sequenceIndex > 9)
			sequenceIndex = 0;
	}

	public void applyState()
	{
		// Each case sets the opening cells and faces the target. States 3 and 4 share the same
		// cells, and 7 leaves facing unchanged.
		switch (state)
		{
		case 0:
			updateFacing();
			break;
		case 1:
			frameIndex = 1;
			updateFacing();
			break;
		case 2:
			frameIndex = 2;
			subFrameIndex = 6;
			updateFacing();
			break;
		case 3:
			frameIndex = 2;
			subFrameIndex = 7;
			updateFacing();
			break;
		case 4:
			frameIndex = 2;
			subFrameIndex = 7;
			updateFacing();
			break;
		case 5:
			updateFacing();
			break;

		case 6:
			frameIndex = 2;
			subFrameIndex = 7;
			variant = 0;
			updateFacing();
			break;

		case 7:
			frameIndex = 10;
			break;
		}
		// substep and finished are cleared for every state, so each timeline starts at substep 0.
		substep = 0;
		finished = false;
	}

	public void updateFacing()
	{
		// Uses x + 30 as the pivot: a target left of it gives 1, anything else gives 0.
		if (Player2.playerX < x + 30)
			facing = 1;
		else
			facing = 0;
	}

	// 向目标移动
	public void steerToTarget()
	{
		// Moves 4 toward the target unless x lies from playerX - 50 to playerX - 10. The vertical
		// move is always 2, aiming at playerY - 35.
		if (Player2.playerX - 10 < x)
		{
			facing = 1;
			x -= 4;
		}
		else if (Player2.playerX - 50 > x)
		{
			facing = 0;
			x += 4;
		}

		if (Player2.playerY - 35 < y)
			y -= 2;
		else
			y += 2;

		// in range?
		if (Player2.playerY - 25 > y && Player2.playerY - 45 < y)
		{
			if (Player2.playerX > x && Player2.playerX - 60 < x)
				finished = true;
		}
	}

	public void takeHit(int damage, int facing)
	{
		// States 4 and 6 ignore hits unless board.state is 10, which forces the interrupt in any
		// state. applyState is not called, so cells and facing carry over. The facing argument
		// only sets the push: 1 gives -10, anything else 10.
		if (state != 4 && state != 6)
		{
			state = 5;
			substep = 0;
			finished = false;
			knockback = damage;
			if (facing == 1)
				pushOffset = -10;
			else
				pushOffset = 10;
		}
		if (gameCanvas.board.state == 10) {
			state = 5;
			substep = 0;
			finished = false;
			knockback = damage;
			if (facing == 1)
				pushOffset = -10;
			else
				pushOffset = 10;
		}
	}

	// 攻击
	public void attackIfInRange()
	{
		// Each state tests a vertical band and a horizontal window toward the faced side, with
		// exclusive bounds except the >= on the facing-0 side. Window widths for facing 1/facing 0
		// are 50/40 for attack, 70/60 for special, 80/70 for throw and 100/90 for body, and only
		// throw uses longHitRange.
		switch (state)
		{
			case STATE_ATTACK:
				// Example: with x 200, y 200, facing 1 and the target at 230, 220, 210 < 220 < 240
				// and 185 < 230 < 235 hold, so applyHit(hitRange, 1) runs.
				if ((Player2.playerY > y + 10) & (Player2.playerY < y + 40))
				{
					if (Player2.playerX + 15 > x && Player2.playerX - 35 < x
							&& facing == 1)
						gameCanvas.board.applyHit(hitRange, 1);
	                else if (Player2.playerX - 25 >= x && Player2.playerX - 65 < x && facing == 0)
						gameCanvas.board.applyHit(hitRange, 0);
				}
				break;
			
			case STATE_SPECIAL:
				if ((Player2.playerY > y + 10) & (Player2.playerY < y + 40))
				{

					if (Player2.playerX + 35 > x && Player2.playerX - 35 < x
							&& facing == 1)
						gameCanvas.board.applyHit(hitRange, 1);
					else if (Player2.playerX - 25 >= x
							&& Player2.playerX - 85 < x && facing == 0)
						gameCanvas.board.applyHit(hitRange, 0);
				}
				break;
			
			case STATE_THROW:
				if ((Player2.playerY > y + 10) & (Player2.playerY < y + 40))
				{
					if (Player2.playerX + 45 > x && Player2.playerX - 35 < x
							&& facing == 1)
						gameCanvas.board.applyHit(longHitRange, 1);
					else if (Player2.playerX - 25 >= x
							&& Player2.playerX - 95 < x && facing == 0)
						gameCanvas.board
								.applyHit(longHitRange, 0);
				}
				break;
			
			case STATE_BODY:
				// The body state uses a taller band, from y to y + 50, instead of y + 10 to y +
				// 40.
				if ((Player2.playerY > y) & (Player2.playerY < y + 50))
				{
					if (Player2.playerX + 65 > x && Player2.playerX - 35 < x
							&& facing == 1)
						gameCanvas.board
								.applyHit(hitRange, 1);
					else if (Player2.playerX - 25 >= x
							&& Player2.playerX - 115 < x && facing == 0)
						gameCanvas.board
								.applyHit(hitRange, 0);
				}
				break;
		}
	}

}
