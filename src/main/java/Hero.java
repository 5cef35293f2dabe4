/*
 * Drives one computer-controlled fighter that chases and attacks the point at
 * game.board.playerX/playerY. update(unitIndex) runs once per tick: it moves the fighter's
 * projectiles and handles death or hit-stun; otherwise it walks the moveSequence pattern of melee,
 * jump-and-throw, close-in, line-up and wait steps. It then dodges board projectiles, finishes the
 * rising entry, advances the animation for the current state and writes y back into the event
 * table. draw then picks a sprite by the same state value (0 idle to 6 dead) and overlays the
 * projectiles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class Hero
{
	GameCanvas game;
	public static boolean active;
	public int x;
	public int y;
	private int facing;
	public int energy;
	public int maxEnergy;
	public int pose;
	public int jumpPower;
	public int jumpHeight;
	private int state;
	private int stepIndex;
	private int[] moveSequence;
	private int frameCount;
	private int floorY;
	private int attackFrame;
	private int walkFrame;
	private int slideFrame;
	private int slideTimer;
	private int actionType;
	private int comboIndex;
	private int animFrame;
	private int jumpTimer;
	/**
	 * Up to three projectiles; each row holds {active flag, x, y, direction}, and direction 0
	 * moves right.
	 */
	private int[][] hazards = new int[3][4];
	public int hitIndex;
	private int missCount;
	private int hurtTimer;
	private int blinkTimer;
	private int dodgeCount;
	private int lastDamage;
	private int attackTimer;
	private int fallTimer;
	private int deathFrames;
	private int deathFacing;
        public boolean visible;
	private int bounceTimer;

	public Hero(GameCanvas g)
	{
		game = g;
	}

	/**
	 * Stats grow with game.ticks. For example, in mode 10 with ticks 8, ticks/4 = 2, so energy is
	 * 1500 + 1500*2/2 = 3000, jumpPower is 80 + 160/5 = 112 and jumpHeight is 15 + 30/5 = 21. In
	 * other modes with ticks 20, the factor is 2 and the results are 3000, 120 and 22.
	 */
	public void reset()
	{
          
		active = true;
		x = 320 - 10;
		y = 320 + 50;
                // Starts the rise that update performs from y = 370 until y drops below 280, which
                // takes 23 ticks at 4 px each.
                bounceTimer = 1;
                visible = true;
		maxEnergy = 1500;
		energy = maxEnergy;
		facing = 1;
		state = 1;
		attackFrame = 0;
		walkFrame = 0;
		slideFrame = 0;
		slideTimer = 0;
		actionType = 0;
		comboIndex = 0;
		animFrame = 0;
		jumpTimer = 0;
		jumpPower = 80;
		jumpHeight = 15;
		if (game.gameMode == 10)
		{
			energy += (energy * (game.ticks / 4)) / 2;
			jumpPower += (jumpPower * (game.ticks / 4)) / 5;
			jumpHeight += (jumpHeight * (game.ticks / 4)) / 5;
			
			maxEnergy = energy;
		}
		else
		{
			energy += (energy * (game.ticks / 10)) / 2;
			jumpPower += (jumpPower * (game.ticks / 10)) / 4;
			jumpHeight += (jumpHeight * (game.ticks / 10)) / 4;
			maxEnergy = energy;
		}

		// Step codes handled in update: 0 is melee, 1 is jump, 2 is decideRetreat, 3 is decideMove
		// and 4 is decideWait.
		moveSequence = new int[] { 2, 3, 0, 4, 1, 2 };
		game.mapData.registerEvent(11, 0, y);
	}

	public void draw(Graphics g)
	{
		switch(state)
		{
		case 0:			
			drawIdle(g);
			break;

		case 1:			
			drawRun(g);
			break;

		case 2:
			drawAttack(g);
			break;

		case 3:
			drawJump(g);
			break;

		case 4:
			drawSlide(g);
			break;

		case 5:
			drawHurt(g);
			break;

		case 6:
			drawDeath(g);
		}

		drawHazards(g);
	}

	public void drawIdle(Graphics g)
	{
		// The frame is 53x42 px, centred on x with its bottom at y. The sheet column is
		// attackFrame, and the row is chosen by facing.
		drawSprite(g, game.originX - game.cameraX + x - 26, game.originY + y - 42, 53, 42, game.itemImagesB[0], (game.originX - game.cameraX + x - 26) - attackFrame * 53, (game.originY + y - 42) - facing * 42, facing, 20);
	}

	public void drawRun(Graphics g)
	{
		drawSprite(g, game.originX - game.cameraX + x - 26, game.originY + y - 42, 53, 42, game.itemImagesB[0], (game.originX - game.cameraX + x - 26) - slideFrame * 53, (game.originY + y - 42) - facing * 42, facing, 20);
	}

	public void drawAttack(Graphics g)
	{
		drawSprite(g, game.originX - game.cameraX + x - 26, game.originY + y - 42 + ((actionType == 3) ? 6 : 0), 53, 42, game.itemImagesB[0], (game.originX - game.cameraX + x - 26) - actionType * 53, ((game.originY + y - 42 + ((actionType == 3) ? 6 : 0)) - facing * 42), facing, 20);

		switch(comboIndex)
		{
		case 0:
			break;

		case 1:
		case 2:
			// Combo steps 1 and 2 overlay an 85 px wide effect, and step 2 takes the second
			// column.
			drawSprite(g, game.originX - game.cameraX + x - 26 + ((facing == 0) ? -16 : -38), game.originY + y - 42, 85, 42, game.itemImagesB[3], (game.originX - game.cameraX + x - 26 + ((facing == 0) ? -16 : -204)) - ((comboIndex == 2) ? 85 : 0), game.originY + y - 42, 0, 20);
			break;

		case 3:
		case 4:
			drawSprite(g, game.originX - game.cameraX + x - 26 - 18 - ((facing == 0) ? 0 : 23), game.originY + y - 42 - 2, 99, 53, game.itemImagesB[4], ((game.originX - game.cameraX + x - 26 - 18 - ((facing == 0) ? 0 : 221)) - (((comboIndex - 3) * 99))), game.originY + y - 42 - 2, 0, 20);
		}

		if (actionType == 5)
			drawSprite(g, (game.originX - game.cameraX + x - 43) + facing * 59, game.originY + y - 8, 17, 11, game.itemImagesB[1], (game.originX - game.cameraX + x - 43) + facing * 42, game.originY + y - 8, 0, 20);
	}

	public void drawJump(Graphics g)
	{
		drawSprite(g, game.originX - game.cameraX + x - 26, game.originY + y - 42 + ((animFrame == 3) ? 6 : 0), 53, 42, game.itemImagesB[0], (game.originX - game.cameraX + x - 26) - animFrame * 53, ((game.originY + y - 42 + ((animFrame == 3) ? 6 : 0)) - facing * 42), facing, 20);
	}

	public void drawSlide(Graphics g)
	{
		// Sheet column 6 (318 = 6*53); drawHurt and drawDeath use columns 7 and 8.
		drawSprite(g, game.originX - game.cameraX + x - 26, game.originY + y - 42, 53, 42, game.itemImagesB[0], (game.originX - game.cameraX + x - 26) - 318, (game.originY + y - 42) - facing * 42, facing, 20);

		// The second column of the scene badge is shown except on the second tick of hit-stun.
		int column = (hurtTimer == 2) ? 0 : 1;

		if (game.board.sceneId >= 20 && game.board.sceneId <= 21)
		{
			drawSprite(g, game.originX - game.cameraX + x - 32, game.originY + y - 45, 65, 51, game.badgeImages[game.board.sceneId], (game.originX - game.cameraX + x - 65 * column - 32), game.originY + y - 45, 0, 20);
		}
		else
			if (game.board.sceneId == 22)
			{
				drawSprite(g, game.originX - game.cameraX + x - 44, game.originY + y - 39, 88, 38, game.badgeImages[game.board.sceneId], (game.originX - game.cameraX + x - 88 * column - 44), game.originY + y - 39, 0, 20);
			}
	}

	public void drawHurt(Graphics g)
	{
		drawSprite(g, game.originX - game.cameraX + x - 26, game.originY + y - 42, 53, 42, game.itemImagesB[0], (game.originX - game.cameraX + x - 26) - 371, (game.originY + y - 42) - facing * 42, facing, 20);
	}

	public void drawDeath(Graphics g)
	{
		drawSprite(g, game.originX - game.cameraX + x - 26, game.originY + y - 42, 53, 42, game.itemImagesB[0], (game.originX - game.cameraX + x - 26) - 424, (game.originY + y - 42) - facing * 42, facing, 20);
	}

	public void drawHazards(Graphics g)
	{
		for (int i = 0; i < hazards.length; i++)
		{
			if (hazards[i][0] > 0)
			{
				drawSprite(g, game.originX - game.cameraX + hazards[i][1] - 6, game.originY + hazards[i][2], 12, 3, game.itemImagesB[2], (game.originX - game.cameraX + hazards[i][1] - 6) - hazards[i][3] * 12, game.originY + hazards[i][2], 0, 20);
			}
			else

				if (hazards[i][0] > 7)
				{
					drawSprite(g, game.originX - game.cameraX + hazards[i][1] - 6, game.originY + hazards[i][2], 12, 3, game.itemImagesB[2], (game.originX - game.cameraX + hazards[i][1] - 6) - hazards[i][3] * 12, game.originY + hazards[i][2], 0, 20);
				}
		}
	}

	/**
	 * Clips to the destination box so only one frame of the sheet shows. Mode 0 draws the whole
	 * sheet shifted by (sx, sy). Other modes mirror a dw x dh region taken from sheet column dx -
	 * sx on the top row. The clip is then restored to the 240x320 play area.
	 */
	public void drawSprite(Graphics g, int dx, int dy, int dw, int dh, Image image, int sx, int sy, int mode, int anchor)
	{
		g.setClip(dx, dy, dw - 1, dh - 1);

		if (mode == 0)
			g.drawImage(image, sx, sy, anchor);
		else
		{
			g.drawRegion(image, dx - sx, 0, dw, dh, Sprite.TRANS_MIRROR, dx, dy, anchor);
		}

		g.setClip(game.originX, game.originY, 240, 320);
	}

	private void decideMove()
	{
		// Lines up vertically first, stepping down while more than 15 px above the target and up
		// while below it. Once aligned, a target within melee range jumps the pattern to index 2
		// (melee); otherwise the pattern advances, but not while stunned.
		if (y < game.board.playerY - 15)
			moveBy(1);
		else
			if (y > game.board.playerY)
				moveBy(0);
			else

				if (isTargetInRange(0))
					stepIndex = 2;
				else
					if (hurtTimer == 0)
						stepIndex++;
	}

	private void decideRetreat()
	{
		// Closes the horizontal gap to at most 60 px by 6 px steps.
		if (x < game.board.playerX - 60)
			moveBy(3);
		else
			if (x > game.board.playerX + 60)
				moveBy(2);
			else

				if (!isTargetInRange(0) && isTargetInRange(1))
					state = 3;
				else
				{
					state = 1;
					stepIndex++;
				}
	}

	private void decideWait()
	{
		// For up to 30 ticks, leaves as soon as the target is out of melee range. Otherwise it
		// backs away horizontally by one step per call. On the 30th call it resets and advances
		// but still moves once.
		if (fallTimer < 30)
		{
			fallTimer++;

			if (!isTargetInRange(0))
			{
				stepIndex++;
				return;
			}
		}
		else
		{
			fallTimer = 0;
			stepIndex++;
		}

		if (x <= game.board.playerX)
			moveBy(2);
		else
			moveBy(3);
	}

	private void decideApproach()
	{
		if (y < game.board.playerY - 10)
			moveBy(0);
		else
			moveBy(1);

		if (!isTargetInRange(1))
			stepIndex++;
	}

	private boolean avoidHazard()
	{
		if (game.board.projectilesActive)
		{
			// Shifts 2 px toward the vertical middle (160) when an active board projectile is
			// within y-20..y+5 and its direction field differs from facing.
			for (int i = 0; i < game.board.projectiles.length; i++)
				if (game.board.projectiles[i][0] > 0 && game.board.projectiles[i][2] > y - 20 && game.board.projectiles[i][2] < y + 5 && game.board.projectiles[i][3] != facing)
				{
					if (y < 320 >> 1)
						y += 2;
					else
						y -= 2;

					return true;
				}
		}

		return false;
	}

	private void moveBy(int mode)
	{
		// Steps only when slideTimer is a multiple of 3 and slideFrame is 0. Because 9 % 6 = 3,
		// half of each 24-tick run cycle allows no movement.
		if ((slideTimer % 3) != 0 || (slideFrame % 6) != 0)
			return;

		switch(mode)
		{
		case 0:
			y -= 3;
			break;

		case 1:
			y += 3;
			break;

		case 2:
			x -= 6;
			break;

		case 3:
			x += 6;
		}
	}

	private boolean isTargetInRange(int mode)
	{
		if (mode == 0)
		{
			// Mode 0 needs the target's y within [y-20, y+10] and x within 80 px. Mode 1 checks
			// only y within [y-20, y+15].
			if (y + 10 >= game.board.playerY && y - 20 <= game.board.playerY && x + 80 > game.board.playerX && x - 80 < game.board.playerX)
				return true;
		}
		else
			if (y - 20 <= game.board.playerY && y + 15 >= game.board.playerY)
				return true;

		return false;
	}

	public void takeHit(int damage, int direction)
	{
		state = 4;

		// A third hit while already stunned breaks the stun into an immediate attack from the
		// start of the pattern.
		if (hurtTimer > 0)
		{
			dodgeCount++;

			if (dodgeCount > 2)
			{
				hurtTimer = 0;
				state = 2;
				stepIndex = 0;
				return;
			}
		}

		hurtTimer = 1;
		energy -= damage;
		lastDamage = damage;
		attackTimer = 1;
		// A positive direction turns the fighter to face 0 and knocks it 4 px left; any other
		// value knocks it 4 px right.
		facing = (direction > 0) ? 0 : 1;

		if (facing == 0)
			x -= 4;
		else
			x += 4;

		if (energy < 0)
			energy = 0;
	}

	private void attack()
	{
		state = 2;
		tryAttack();
	}

	private void updateAction()
	{
		updateHazards();
	}

	private void die()
	{
		deathFrames++;

		// The facing at the first death tick is kept for the whole death sequence.
		if (deathFrames == 1)
			deathFacing = facing;

		facing = deathFacing;

		// Ticks 1 to 9 slide it 5 px per tick in the hurt pose, and tick 10 switches to the dead
		// pose. From tick 11 on, the event is unregistered on every call.
		if (deathFrames < 10)
		{
			if (deathFacing == 0)
				x -= 5;
			else
				x += 5;

			state = 5;
		}
		else
		{
			state = 6;

			if (deathFrames > 10)
			{
				game.mapData.unregisterEvent(11, 0);
			}
		}

		advanceCombo();
	}

	public void update(int unitIndex)
	{
		frameCount++;
                // frameCount still advances while hidden, but nothing else does.
                if (visible == false) return;
		if (energy <= 0)
		{
			die();

			return;
		}

		// Once dodgeCount passes 1, it keeps counting each tick and returns to 0 after passing 10.
		if (dodgeCount > 1 && ++dodgeCount > 10)
			dodgeCount = 0;

		updateAction();

		if (hurtTimer != 0 && dodgeCount <= 2)
		{
			// The stun lasts 20 ticks, then the pattern resumes at index 3 (wait).
			if (++hurtTimer > 20)
			{
				hurtTimer = 0;
				state = 1;
				stepIndex = 3;
			}
		}
		else
		{
			if (state != 2)
				facing = (x < game.board.playerX) ? 0 : 1;

			if (stepIndex >= moveSequence.length)
				stepIndex = 0;

			switch(moveSequence[stepIndex])
			{
			case 0:
				// Attacks every tick while the target is in range. missCount starts the sound from
				// the second try and gives up after six. tryAttack resets the count and advances
				// the pattern on a hit.
				if (isTargetInRange(0))
				{
					missCount++;
					state = 2;

					if (missCount > 1)
						game.playSound(19);

					attack();

					if (missCount > 5)
					{
						missCount = 0;
						stepIndex++;
					}
				}
				else
					stepIndex++;

				break;

			case 1:
				if (isTargetInRange(1))
				{
					state = 3;
				}
				else
					stepIndex++;

				break;

			case 2:
				decideRetreat();
				state = 1;
				break;

			case 3:
				decideMove();
				state = 1;
				break;

			case 4:
				decideWait();
				state = 1;
				break;
			}
		}

		if (avoidHazard())
			state = 1;
                    if (bounceTimer > 0)
               {
                if (y < 320 - 40)
                    {
                        bounceTimer = 0;                        
                    }
                    else
                    {
                        y -= 4;
                        state = 1;
                    }
               }

		advanceCombo();
		game.mapData.eventTable[unitIndex][3] = y;
	}

	private void advanceCombo()
	{
		switch(state)
		{
		case 0:
			walkFrame++;

			if (walkFrame > 4)
			{
				walkFrame = 0;
				attackFrame++;

				if (attackFrame > 1)
					attackFrame = 0;
			}

			break;

		case 1:
			slideTimer++;

			// Alternates slideFrame between 0 and 9 every 6 ticks over a 24-tick cycle.
			switch(slideTimer)
			{
			case 6:       
				slideFrame = 9;
				break;

			case 12:
				slideFrame = 0;
				break;

			case 18:
				slideFrame = 9;
				break;

			case 24:
				slideFrame = 0;
				slideTimer = 0;


			}

			break;

		case 2:
			comboIndex++;

			// Combo steps 1 to 4 lunge 20, 3, 35 and 3 px toward the facing side. Step 5 ends the
			// combo and advances the pattern.
			switch(comboIndex)
			{
			case 1:
				x += (facing > 0) ? -20 : 20;
				actionType = 4;
				break;

			case 2:
				x += (facing > 0) ? -3 : 3;
				actionType = 4;
				break;

			case 3:
				x += (facing > 0) ? -35 : 35;
				actionType = 5;
				break;

			case 4:
				x += (facing > 0) ? -3 : 3;
				actionType = 5;
				break;

			case 5:
				comboIndex = 0;
				stepIndex++;
			}

			break;

		case 3:
			jumpTimer++;

			switch(jumpTimer)
			{
			case 1:
			case 2:
				animFrame = 2;
				break;

			case 3:
			case 4:
				animFrame = 3;
				break;

			case 5:
				animFrame = 3;
				break;

			// Throws the projectiles on the sixth jump tick, then advances the pattern.
			case 6:
				spawnHazards();
				jumpTimer = 0;
				stepIndex++;
			}

			break;
		}
	}

	public void tryAttack()
	{
		hitIndex = -1;
                
		// A hit needs the target's y within (y-15, y+10) and its x within 60 px; jumpPower is
		// passed as the hit value.
		if ((y + 10 > game.board.playerY && y - 15 < game.board.playerY && x - 60 < game.board.playerX && x + 60 > game.board.playerX))
		{
			hitIndex = 0;
			missCount = 0;
			stepIndex++;
			game.board.applyHit(jumpPower, facing);
		}
	}

	private void spawnHazards()
	{
		game.playSound(9);

		for (int i = 0; i < hazards.length; i++)
		{
			// Only empty slots are refilled, so projectiles already in flight keep going.
			if (hazards[i][0] <= 0)
			{
				hazards[i][0] = 1;
				hazards[i][1] = x + i * 10;
				hazards[i][2] = y - 20 + i * 5;
				hazards[i][3] = facing;
			}
		}
	}

	private void updateHazards()
	{
		for (int i = 0; i < hazards.length; i++)
		{
			if (hazards[i][0] > 0)
			{
				hazards[i][1] += (hazards[i][3] == 0) ? 15 : -15;

				// A projectile hits when it is within 15 px of the target's x and strictly between
				// 30 and 10 px above the target's y. It then deals jumpHeight.
				if (hazards[i][1] >= game.board.playerX - 15 && hazards[i][1] <= game.board.playerX + 15 && game.board.playerY - 30 < hazards[i][2] && game.board.playerY - 10 > hazards[i][2])
				{
					missCount = 0;
					game.board.applyHit(jumpHeight, hazards[i][3]);
					clearHazard(i);
					// The early return means at most one projectile is cleared per tick.
					return;
				}

				if (hazards[i][1] < 0 || hazards[i][1] > 320)
				{
					missCount = 0;
					clearHazard(i);
					return;
				}
			}
		}
	}

	void clearHazard(int unitIndex)
	{
		// Clearing any projectile also drops the fighter into the idle pose.
		state = 0;

		for (int i = 0; i < 4; i++)
			hazards[unitIndex][i] = 0;
	}
}
