import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
游戏画布，根据当前状态绘制各个画面
 */
class GameCanvas extends CanvasPlus implements Runnable 
{
	/**
	 * drawScreen switches on this value; a code with no case there leaves only what drawBackBuffer
	 * painted.
	 */
	int state;
	
	static final int SCREEN_MENU = 20;
	
	static final int SCENE_MENU = 30;
	
	static final int SCREEN_RESULT = 300;
	
	int gameMode;
	
	static final int SCENE_START = 0;
	
	static final int STATE_INVALID = -1;
	
	//绘图起点的偏移
	int originX;
	int originY;
	
	private int pendingAction;
	
	private int phase;
	
	private int transitionStep;
	private int transitionHeight;
	private int transitionWidth;
	
	EventScheduler mapData;
	
	ImageLoader gameFlags;
	
	//主角
	Player2 board;
	
	Enemy4[] spriteList;
	
	EnemyManager2 effects;
	
	EnemySprite[] actors;
	
	EnemyManager panelC;
	
	Enemy3  dialogBox;
	
	Image[] dialogImages2;
	
	Enemy panel;
	
	Image[] itemImagesB;
	
	Hero2 guardInfo;
	
	Image[] itemImagesC;
	
	Fighter panelR;
	
	Image[] itemImagesD;
	
	MageEnemy bossInfo;
	
	Image[] itemImagesE;
	
	Enemy2 panelI;
	
	Image[] itemImagesF;
	
	Pet armorInfo;
	
	Image[] itemImagesG;
	
	PlayerController hud;
	
	Image[] itemImagesH;
	
	TrapManager cutscene;
	
	public int optionIndex;
	
	int clearTimer;
	
	int delayTimer;
	
	Image[] overlayImages;
	
	Image[] cutsceneImages;
	
	Image[] dialogImages;
	
	Image background;
	
	Image[] badgeImages;
	
	static Image[] sharedImages = null;
	
	Image[] digitImages;
	
	Image[] bgImages;
	
	Image[] spriteImages;
	
	Image[] buttonImages;
	
	Image[] optionImages;
	
	Image[] mainMenuImages;
	
	Image[] levelImages;
	
	int[] dialogOffsets;
	
	int[] bonusFlags;
	
	private int[] frameIndexes;
	
	private int currentLine;
	
	private int charIndex;
	
	public int entryCount;
	
	int selectedIndex;
	
	int menuSelection;
	
	//本帧是否已绘制主角
	boolean hudDrawn;
	
	public int energy;
	
	public boolean pausedFlag;
	
	int[][] hitBoxes;
	
	public int score;
	public String[] strings;
	
	private void drawScreen(Graphics graphics) {
		int count = 0;
		drawBackBuffer(graphics);
		switch (state) {
			case 10:
				graphics.drawImage(overlayImages[1], originX + 120,
						originY + 160, 3);
				return;

			case 15:
				drawFlash(graphics);
				return;

			case 20:
				drawBackdrop(graphics);
				return;

			case 30:
				drawScreen2(graphics);
				return;

			case 40: {
				graphics.drawImage(cutsceneImages[2], originX + 240,
						originY + 183, 24);
				// The strip holds three 46-pixel frames side by side. Shifting the image left by
				// (charIndex % 3) * 46 inside a 46-wide clip shows one frame; charIndex 5 gives
				// offset -92, the third frame.
				drawClippedImage(graphics, originX + 52, originY + 53, 46, 37,
						cutsceneImages[3], originX + 52 - (charIndex % 3)
								* 46, originY + 53, 20);
				drawClippedImage(graphics, originX + 136, originY + 83, 16, 10,
						cutsceneImages[4], originX + 136 - (charIndex % 3)
								* 16, originY + 83, 20);
				drawClippedImage(graphics, originX + 167, originY + 37, 65, 64,
						cutsceneImages[5], originX + 167 - (charIndex % 3)
								* 65, originY + 37, 20);
				int j = 1;
				// l alternates between 1 and 2 every four values of charIndex.
				int l = charIndex % 8 >= 4 ? 2 : 1;
				drawRepeatGrid(graphics, cutsceneImages[6], originX + 28,
						originY + 39, 1, l, 5, 2, 20);
				drawRepeatGrid(graphics, cutsceneImages[6], originX + 40,
						originY + 35, 2, l, 5, 2, 20);
				drawRepeatGrid(graphics, cutsceneImages[6], originX + 70,
						originY + 26, 3, l, 5, 2, 20);
				drawRepeatGrid(graphics, cutsceneImages[6], originX + 163,
						originY + 10, 4, l, 5, 2, 20);
				drawRepeatGrid(graphics, cutsceneImages[6], originX + 225,
						originY + 10, 5, l, 5, 2, 20);
				drawTiledH(graphics, cutsceneImages[7], originX + 5, originY
						+ 60, l, 2, 20);
				drawTiledH(graphics, cutsceneImages[8], originX + 154, originY
						+ 117, l, 2, 20);
				drawScrollingText(originX + 10, originY + 320 - 95, 220, 88, 1,
						50, graphics);
				return;
			}

			case 50:
				drawStage(graphics);
				drawStoryHint(graphics);
				graphics.drawImage(dialogImages[3], originX + 120, originY
						+ 320, 33);
				// The scrolling text box appears only when dialogOffsets[0] is 2.
				if (dialogOffsets[0] == 2) {
					drawScrollingText(originX + 120 - 40, originY + 160 - 40,
							140, 103, 1, 60, graphics);
				}
				return;

			case 60:
				drawStage(graphics);
				if (background != null && gameFlags.interfaceLoaded) {
					cutscene.paint(graphics);
				}
				hudDrawn = false;
				int i2 = 0;
				// Walks the event table slot by slot; a row whose column 1 is -1 is an empty slot.
				// Occupied rows are counted so the loop stops once mapData.activeCount of them
				// have been seen, and slots past that point are never read.
				for (int k = 0; k < EventScheduler.capacity; k++) {
					if (EventScheduler.eventTable[k][1] != -1) {
						i2++;
						//按深度在合适的位置插入主角的绘制
						if (EventScheduler.eventTable[k][3] > Player2.playerY
								&& !hudDrawn) {
							board.draw(graphics);
							hudDrawn = true;
						}
						switch (EventScheduler.eventTable[k][0]) {
							case 0:
								// Each entity type draws only when its image set is non-null and
								// its loaded flag is set; otherwise it is skipped for this frame.
								if (spriteList[EventScheduler.eventTable[k][2]].active
										&& digitImages != null
										&& gameFlags.swordmanLoaded) {
									spriteList[EventScheduler.eventTable[k][2]]
											.render(graphics);
								}
								break;

							case 1:
								if (bgImages != null && gameFlags.lanserLoaded) {
									effects.render(graphics,
											EventScheduler.eventTable[k][2]);
								}
								break;

							case 2:
								if (actors[EventScheduler.eventTable[k][2]] != null
										&& actors[EventScheduler.eventTable[k][2]]
												.visible
										&& sharedImages != null
										&& gameFlags.bowmanLoaded) {
									actors[EventScheduler.eventTable[k][2]]
											.draw(graphics);
								}
								break;

							case 3:
								if (spriteImages != null
										&& gameFlags.banditLoaded) {
									panelC.paintEnemy(graphics,
											EventScheduler.eventTable[k][2]);
								}
								break;

							case 10:
								if (dialogImages2 != null
										&& gameFlags.boss3Loaded) {
									dialogBox.renderShots(graphics);
								}
								break;

							case 11:
								if (itemImagesB != null
										&& gameFlags.boss4Loaded) {
									panel.draw(graphics);
								}
								break;

							case 12:
								if (itemImagesC != null
										&& gameFlags.boss5Loaded) {
									guardInfo.render(graphics);
								}
								break;

							case 13:
								if (itemImagesD != null
										&& gameFlags.boss6Loaded) {
									panelR.paint(graphics);
								}
								break;

							case 14:
								if (itemImagesE != null
										&& gameFlags.boss7Loaded) {
									bossInfo.paint(graphics);
								}
								break;

							case 15:
								if (itemImagesF != null
										&& gameFlags.boss8Loaded) {
									panelI.draw(graphics);
								}
								break;

							case 16:
								if (itemImagesG != null
										&& gameFlags.boss9Loaded) {
									armorInfo.draw(graphics);
								}
								break;

							case 17:
								if (itemImagesH != null
										&& gameFlags.boss10Loaded) {
									hud.render(graphics);
								}
								break;
						}
						// The item bar is drawn for every active entry, whether or not the entity
						// itself was drawn above.
						drawItemBar(graphics, EventScheduler.eventTable[k][0]);
					}
					if (i2 >= mapData.activeCount) {
						break;
					}
				}

				// When no active entry lies deeper than the player, or none is active, the player
				// is drawn here, on top of everything else.
				if (!hudDrawn) {
					board.draw(graphics);
					hudDrawn = true;
				}
				if (pausedFlag) {
					paintFrames(graphics);
				}
				drawScore(graphics);
				drawStatus(graphics);
				// Mode 10 shows the running score at the top right. Other modes show the centre
				// images only while clearTimer is positive.
				if (gameMode == 10) {
					graphics.setClip(originX, originY, 240, 320);
					graphics.drawImage(levelImages[1], originX + 240 - 2,
							originY + 8, 24);
					drawNumber(
							graphics,
							levelImages[0],
							originX + 240 - 32,
							originY + 9,
							score,
							12,
							11,
							13);
				} else {
					if (clearTimer > 0) {
						drawCenterImages(graphics);
					}
				}
				if (bonusFlags[0] != 0) {
					drawUpgradePanel(graphics);
				}
				return;
			case 65:
				drawStage(graphics);
				graphics.drawImage(badgeImages[19],
						(240 - badgeImages[19].getWidth()) / 2,
						(320 - badgeImages[19].getHeight()) / 2,
						0);
				return;

			case 70:
				graphics.setClip(originX, originY, 240, 320);
				if (gameMode != 10) {
					graphics.drawImage(optionImages[0], originX + 120, originY
							+ 160 - 25, 3);
				} else {
					graphics.drawImage(optionImages[2],
							originX + 120 - 40,
							originY + 160 - 106,
							3);
					graphics.drawImage(optionImages[5],
							originX + 120 - 65,
							originY + 160 - 96,
							20);
					// Eight 13-pixel segments span 104 pixels from x = 68 past the origin, so the
					// end piece goes at 68 + 104.
					for (int l = 0; l < 8; l++) {
						graphics.drawImage(optionImages[6],
								originX + 120 - 52
										+ 13
										* l,
								originY + 160 - 96,
								20);
					}
					graphics.drawImage(optionImages[7],
							originX + 120 - 52 + 104,
							originY + 160 - 96,
							20);
					graphics.drawImage(optionImages[4],
							originX + 120 + 36,
							originY + 160 - 83,
							20);
					drawNumber(
							graphics,
							optionImages[8],
							originX + 120 + 23,
							originY + 160 - 83,
							selectedIndex,
							12,
							11,
							16);
					graphics.setClip(originX, originY, 240, 320);
					graphics.drawImage(optionImages[3],
							originX + 120 - 40,
							originY + 160 - 26,
							3);
					graphics.drawImage(optionImages[5],
							originX + 120 - 65,
							originY + 160 - 16,
							20);
					for (int i1 = 0; i1 < 8; i1++) {
						graphics.drawImage(optionImages[6],
								originX + 120 - 52
										+ 13
										* i1,
								originY + 160 - 16,
								20);
					}
					graphics.drawImage(optionImages[7],
							originX + 120 - 52 + 104,
							originY + 160 - 16,
							20);
					graphics.drawImage(optionImages[4],
							originX + 120 + 36,
							originY + 160 - 3,
							20);
					drawNumber(
							graphics,
							optionImages[8],
							originX + 120 + 23,
							originY + 160 - 3,
							score,
							12,
							11,
							16);
					graphics.setClip(originX, originY, 240, 320);
				}
				// 22 columns of 11 pixels cover 242 pixels, enough for the 240-pixel width. Each
				// column takes the middle 11-pixel cell of the strip, at offset -11.
				for (int j1 = 0; j1 < 22; j1++) {
					drawClippedImage(graphics, originX + j1
							* 11, originY + 320 - 105, 11, 105,
							optionImages[1], originX + j1 * 11 - 11, originY
									+ 320 - 105, 20);
				}
				// The end caps are drawn after the middle columns so they overwrite the first and
				// last column. The left cap is cell 0 and the right cap is cell 2, at offset -22.
				drawClippedImage(graphics, originX, originY + 320 - 105, 11,
						105, optionImages[1], originX, originY + 320 - 105, 20);
				drawClippedImage(graphics, originX + 240 - 11, originY + 320
						- 105, 11, 105, optionImages[1], originX + 240 - 11
						- 22, originY + 320 - 105, 20);
				graphics.setColor(255, 255, 255);
				graphics.drawString(strings[84], originX + 120, originY
						+ 320 - 90, 17);
				graphics.drawString(strings[85], originX + 120, originY
						+ 320 - 70, 17);
				// The selected option is white and the other grey; menuSelection 0 selects
				// strings[76], any other value strings[77].
				if (menuSelection == 0) {
					graphics.setColor(255, 255, 255);
					graphics.drawString(strings[76],
							originX + 120 - 60, originY + 320 - 40, 20);
					graphics.setColor(150, 150, 150);
					graphics.drawString(strings[77], originX + 120, originY
							+ 320 - 40, 20);
				} else {
					graphics.setColor(150, 150, 150);
					graphics.drawString(strings[76],
							originX + 120 - 60, originY + 320 - 40, 20);
					graphics.setColor(255, 255, 255);
					graphics.drawString(strings[77], originX + 120, originY
							+ 320 - 40, 20);
				}
				return;

			case 80:
				graphics.setColor(0);
				graphics.fillRect(originX, originY, 240, 320);
				graphics.drawImage(mainMenuImages[0], originX, originY,
						20);
				// The three menu buttons come from one strip with cells 32, 86 and 52 pixels wide,
				// at source offsets 0, 32 and 118 (32 + 86). Each hitBoxes row supplies x, y and
				// an extra x shift.
				drawClippedImage(graphics, originX
						+ hitBoxes[0][0] + hitBoxes[0][2], originY
						+ hitBoxes[0][1], 32, 21, mainMenuImages[2],
						originX + hitBoxes[0][0] + hitBoxes[0][2],
						originY + hitBoxes[0][1], 20);
				drawClippedImage(graphics, originX
						+ hitBoxes[1][0] + hitBoxes[1][2], originY
						+ hitBoxes[1][1], 86, 21, mainMenuImages[2], originX
						+ hitBoxes[1][0] + hitBoxes[1][2] - 32,
						originY + hitBoxes[1][1], 20);
				drawClippedImage(graphics, originX
						+ hitBoxes[2][0] + hitBoxes[2][2], originY
						+ hitBoxes[2][1], 52, 21, mainMenuImages[2], originX
						+ hitBoxes[2][0] + hitBoxes[2][2] - 118, originY
						+ hitBoxes[2][1], 20);
				for (int k1 = 0; k1 < 22; k1++) {
					drawClippedImage(graphics, originX + k1
							* 11, originY + 320 - 105, 11, 105,
							mainMenuImages[1], originX + k1 * 11 - 11,
							originY + 320 - 105, 20);
				}
				drawClippedImage(graphics, originX, originY + 320 - 105, 11,
						105, mainMenuImages[1], originX, originY + 320 - 105,
						20);
				drawClippedImage(graphics, originX + 240 - 11, originY + 320
						- 105, 11, 105, mainMenuImages[1], originX + 240 - 11
						- 22, originY + 320 - 105, 20);
				drawScrollingText(originX + 10, originY + 320 - 95, 220, 88, 1,
						30, graphics);
				return;

			case 90:
				drawMenu(graphics);
				return;

			case 100:
			case 120:
				drawStage(graphics);
				graphics.setClip(originX, originY, 240, 320);
				graphics.drawImage(buttonImages[11], originX, originY + 320, 36);
				graphics.drawImage(buttonImages[12], originX + 240 - 3, originY
						+ 320, 40);
				graphics.drawImage(
						buttonImages[13],
						originX + 240 - 25,
						originY + 320 - 17 + (charIndex % 3 != 0 ? 0 : -1),
						20);
				// A non-positive frame index anchors the portrait to the right edge (RIGHT |
				// BOTTOM); any other index anchors it to the left edge (LEFT | BOTTOM).
				graphics.drawImage(
						buttonImages[frameIndexes[currentLine]],
						originX + (frameIndexes[currentLine] <= 0 ? 240 : 0),
						originY + 320 - 65,
						(frameIndexes[currentLine] <= 0 ? 8 : 4) | 0x20);
				drawTypewriterText(originX + 12,
						originY + 320 - 55, 0xffffff, graphics);

				return;

			case 200:
				// Steps below 20 and above 21 draw the scene under a black rectangle centred at
				// (120,160), sized twice transitionWidth by twice transitionHeight. For example,
				// width 60 and height 80 cover (60,80) to (180,240). Steps 20 and 21 paint a white
				// screen instead and call board.resetState() on each of those frames.
				if (transitionStep < 20) {
					drawStage(graphics);
					drawScore(graphics);
					board.draw(graphics);
					graphics.setColor(0, 0, 0);
					graphics.fillRect(originX + 120 - transitionWidth,
							originY + 160 - transitionHeight,
							transitionWidth * 2, transitionHeight * 2);
				} else if (transitionStep >= 19 && transitionStep <= 21) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(originX, originY, 240, 320);
					board.resetState();
				} else {
					drawStage(graphics);
					drawScore(graphics);
					board.draw(graphics);
					graphics.setColor(0, 0, 0);
					graphics.fillRect(originX + 120 - transitionWidth,
							originY + 160 - transitionHeight,
							transitionWidth * 2, transitionHeight * 2);
				}
				return;

			// Result screen: player, score, an item bar per active entry and status, with no stage
			// or entities. It uses the same early stop on mapData.activeCount as state 60.
			case 300:
				board.draw(graphics);
				drawScore(graphics);
				int j2 = 0;
				for (int l1 = 0; l1 < EventScheduler.capacity; l1++) {
					if (EventScheduler.eventTable[l1][1] != -1) {
						j2++;
						drawItemBar(graphics, EventScheduler.eventTable[l1][0]);
					}
					if (j2 >= mapData.activeCount) {
						break;
					}
				}

				drawStatus(graphics);
				return;
		}
	}
	
	/**
	 * Draws the same entities as state 60, in table order. It does not insert the player by depth,
	 * and draws no item bars, score or status.
	 */
	public void drawEntities(Graphics graphics)
    {
        drawStage(graphics);
        if (background != null && gameFlags.interfaceLoaded)
            cutscene.paint(graphics);
        hudDrawn = false;
        for (int i1 = 0, j1 = 0; j1 < EventScheduler.capacity; j1++)
        {
            if (EventScheduler.eventTable[j1][1] != -1)
            {
            i1++;
            switch (EventScheduler.eventTable[j1][0])
            {
            case 0:
                if(spriteList[EventScheduler.eventTable[j1][2]].active && digitImages != null && gameFlags.swordmanLoaded){
                	spriteList[EventScheduler.eventTable[j1][2]].render(graphics);
                }
                break;

            case 1:
                if (bgImages != null && gameFlags.lanserLoaded)
                    effects.render(graphics, EventScheduler.eventTable[j1][2]);
                break;

            case 2:
                if (actors[EventScheduler.eventTable[j1][2]] != null && actors[EventScheduler.eventTable[j1][2]].visible && sharedImages != null && gameFlags.bowmanLoaded)
                    actors[EventScheduler.eventTable[j1][2]].draw(graphics);
                break;

            case 3:
                if (spriteImages != null && gameFlags.banditLoaded)
                    panelC.paintEnemy(graphics, EventScheduler.eventTable[j1][2]);
                break;

            case 10:
                if (dialogImages2 != null && gameFlags.boss3Loaded)
                    dialogBox.renderShots(graphics);
                break;

            case 11:
                if (itemImagesB != null && gameFlags.boss4Loaded)
                    panel.draw(graphics);
                break;

            case 12:
                if (itemImagesC != null && gameFlags.boss5Loaded)
                    guardInfo.render(graphics);
                break;

            case 13:
                if (itemImagesD != null && gameFlags.boss6Loaded)
                    panelR.paint(graphics);
                break;

            case 14:
                if (itemImagesE != null && gameFlags.boss7Loaded)
                    bossInfo.paint(graphics);
                break;

            case 15:
                if (itemImagesF != null && gameFlags.boss8Loaded)
                    panelI.draw(graphics);
                break;

            case 16:
                if (itemImagesG != null && gameFlags.boss9Loaded)
                    armorInfo.draw(graphics);
                break;

            case 17:
                if (itemImagesH != null && gameFlags.boss10Loaded)
                    hud.render(graphics);
                break;
            }
            }
            if (i1 >= mapData.activeCount) break;
        }

    }
}
