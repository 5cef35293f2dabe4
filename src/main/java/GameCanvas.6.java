import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the menu pages, stage titles and HUD into a 240x320 area whose top-left is originX,
 * originY, with the centre at SCREEN_HALF, 160 from it. Several helpers leave a narrowed clip
 * behind, so the code draws in a fixed order and resets the clip to the full area between steps.
 */
class GameCanvas extends CanvasPlus implements Runnable {

	// 菜单页面的初始状态
	static final int STATE_INVALID = -1;

	private int phase;

	static final int MAX_STATE = 15;

	int originX, originY;

	int gameMode;
	private int itemRemaining;
	public int bonusIndex;

	ImageLoader gameFlags;
	static final int SCREEN_HALF = 120;

	Player2 board;

	Enemy3 dialogBox;
	Image[] dialogImages2;
	Hero panel;
	Image[] itemImagesB;
	Hero2 guardInfo;
	Image[] itemImagesC;
	Fighter panelR;
	Image[] itemImagesD;
	Enemy bossInfo;
	Image[] itemImagesE;
	Enemy2 panelI;
	Image[] itemImagesF;
	Pet armorInfo;
	Image[] itemImagesG;
	PlayerController hud;
	Image[] itemImagesH;

	int menuIndex;
	public int entryCount, optionIndex, stage;

	Image[] cornerIcons;
	Image[] levelSprites;
	Image[] dialogImages;
	Image[] barImages;
	Image[] digitImages;
	Image[] enemySprites;
	int[] battleCounters;
	int[] dialogOffsets;
	int[] coords;

	int cursor, fillLevel, soundToggle;

	public int energy;

	public String[] strings;

	private void drawLevelNumber( Graphics g, int level )
	{
		int x = originX + SCREEN_HALF;
		int y = originY + 160 - 88;
		// The labelled block lets levels 10 and above skip the digit sprites. Levels 0 to 9 use
		// levelSprites[38] to [47].
		l: {
			g.drawImage( levelSprites[11], x, y, Graphics.HCENTER | Graphics.TOP );

			y = originY + 160 - 76;
			// This clip is still set on return, so the next drawing must reset it. Its height
			// battleCounters[3] also places the selector in drawSelector.
			g.setClip( originX, y, 240, battleCounters[3] );
			g.drawImage( levelSprites[12], x, y, Graphics.HCENTER | Graphics.TOP );
			if( level >= 10 ) {
				break l;
			}

			x = originX + SCREEN_HALF;
			y = originY + 160 - 64;
			g.drawImage( levelSprites[17], x, y, Graphics.HCENTER | Graphics.TOP );

			x = originX + SCREEN_HALF;
			y = originY + 160 - 62;
			g.drawImage( levelSprites[38 + level], x, y, Graphics.HCENTER | Graphics.TOP );
		}
	}

	private void drawSelector( Graphics g )
	{
		// 描画当前选关
		g.setClip( originX, originY, 240, 320 );
		int x = originX + SCREEN_HALF;
		// Sits battleCounters[3] below the top of the clipped strip in drawLevelNumber, so it
		// follows that strip's lower edge.
		int y = originY + 160 - 77 + battleCounters[3];
		g.drawImage( levelSprites[13], x, y, Graphics.HCENTER | Graphics.TOP );
	}

	private void drawRightIcon( Graphics g )
	{
		g.setClip( originX, originY, 240, 320 );
		g.drawImage( cornerIcons[1], 240 - 2, 320 - 2,
				Graphics.RIGHT | Graphics.BOTTOM );
	}

	private void drawLeftIcon( Graphics g )
	{
		g.setClip( originX, originY, 240, 320 );
		g.drawImage( cornerIcons[0], 2, 320 - 2, Graphics.LEFT
				| Graphics.BOTTOM );
	}

	private void drawStoryHint( Graphics g )
	{
		// Nothing is drawn unless dialogOffsets[2] is 0.
		if( dialogOffsets[2] == 0 ) {

			int x = originX + SCREEN_HALF;
			int y = originY + 160 - 89;
			g.drawImage( dialogImages[0], x, y, Graphics.HCENTER | Graphics.TOP );

			x = originX + SCREEN_HALF;
			y = originY + 160 - 77;
			if( dialogOffsets[0] != 2 ) {
				// When dialogOffsets[0] is 2 no clip is set here, and the body and title use
				// whatever clip the caller left.
				g.setClip( originX, y, 240, dialogOffsets[1] - 1 );
			}
			g.drawImage( dialogImages[1], x, y, Graphics.HCENTER | Graphics.TOP );

			String[] zones = { "寻找弓箭", "逃出洞穴监狱", "解慕漱之死", "英浦的计谋", "高山国的盐山", "余美乙的阴谋", "痛苦的多勿郡",
					"离开扶余", "命运的玩笑", "向胜利前进" };
			// Gives a 1-based title index: stage 1 gives zones[0], stages 10 and 20 give zones[9],
			// stage 13 gives zones[2]. A negative stage gives an index below zero.
			int stg = stage % 10;
			if( stg == 0 ) {
				stg = 10;
			}
			x = originX + SCREEN_HALF;
			y = originY + 160 - 65;
			g.drawString( zones[stg - 1], x, y, Graphics.HCENTER | Graphics.TOP );

			// Reset so the bottom edge, placed dialogOffsets[1] below the body top, is not cut
			// off.
			g.setClip( originX, originY, 240, 320 );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 78 + dialogOffsets[1];
			g.drawImage( dialogImages[2], x, y, Graphics.HCENTER | Graphics.TOP );
		}
	}

	private void drawItemBar( Graphics g, int itemType )
	{
		Image image = null;
		int duration = 0, maxDuration = 0;
		boolean hasItem = false;
		// Item types 10 to 17 each read one owner object. Any other type, or an inactive effect,
		// leaves hasItem false, and then only the clip is reset.
		switch( itemType ) {
		case 10: {
			if( dialogBox.activeFreeze ) {
				hasItem = true;
				duration = dialogBox.timeRemaining;
				maxDuration = dialogBox.maxTime;
				image = gameFlags.showEnemy3Icon ? ( dialogImages2[3] ) : null;
			}
			break;
		}
		case 11: {
			if( panel.guardActive ) {
				hasItem = true;
				duration = panel.guardEnergy;
				maxDuration = panel.maxGuardEnergy;
				image = gameFlags.showHeroIcon ? ( itemImagesB[5] ) : null;
			}
			break;
		}
		case 12: {
			if( guardInfo.laserActive ) {
				hasItem = true;
				duration = guardInfo.guardEnergy;
				maxDuration = guardInfo.maxGuardEnergy;
				image = gameFlags.showHero2Icon ? ( itemImagesC[5] ) : null;
			}
			break;
		}
		case 13: {
			if( panelR.specialWeapon ) {
				hasItem = true;
				duration = panelR.bombActive;
				maxDuration = panelR.maxBombTime;
				image = gameFlags.showFighterIcon ? ( itemImagesD[3] ) : null;
			}
			break;
		}
		case 14: {
			if( bossInfo.effectActive ) {
				hasItem = true;
				duration = bossInfo.effectTime;
				maxDuration = bossInfo.maxEffectTime;
				image = gameFlags.showEnemyIcon ? ( itemImagesE[3] ) : null;
			}
			break;
		}
		case 15: {
			if( panelI.effectActive ) {
				hasItem = true;
				duration = panelI.effectTime;
				maxDuration = panelI.maxEffectTime;
				image = gameFlags.showEnemy2Icon ? ( itemImagesF[5] ) : null;
			}
			break;
		}
		case 16: {
			if( armorInfo.effectActive ) {
				hasItem = true;
				duration = armorInfo.effectTime;
				maxDuration = armorInfo.maxEffectTime;
				image = gameFlags.showPetIcon ? ( itemImagesG[5] ) : null;
			}
			break;
		}
		case 17: {
			if( hud.effectActive ) {
				hasItem = true;
				duration = hud.effectTime;
				maxDuration = hud.maxEffectTime;
				image = gameFlags.showControllerIcon ? ( itemImagesH[3] ) : null;
			}
			break;
		}
		}

		g.setClip( originX, originY, 240, 320 );
		if( hasItem == true ) { // 显示道具时
			final int robotImgW = 41;
			final int robotImgH = 37;
			final int barImgW = 54;
			final int barImgH = 9;

			int x = 0, y = 0;
			int w = 0, h = 0;

			// 画道具的描画区域（右上角）
			if( gameMode != 10 && image != null ) {
				x = originX + 240 - robotImgW;
				y = originY;
				a( g, x, y, robotImgW, robotImgH, image, x, y,
						Graphics.LEFT | Graphics.TOP );
			}

			//
			// 画道具的耐久性边框
			//
			// 道具耐久性 BOX 的左边像素 = ScreenW - 90
			//
			x = originX + 240 - 90;
			y = originY + 26;
			// 耐久性进度条的最大长度
			int endurance = 40;
			a( g, x, y, barImgW, barImgH, barImages[2], x, y, Graphics.LEFT | Graphics.TOP );
			//
			// 画道具的耐久性进度条
			//
			x = originX + 154;
			y = originY + 29;
			g.setClip( originX, originY, 240, 320 );
			w = 3;
			// Length is 40 * duration / maxDuration, multiplied first so integer division keeps
			// precision: 30 of 60 gives 20 pixels. A maxDuration of 0 throws ArithmeticException,
			// so every active item needs a non-zero maximum.
			h = endurance * duration / maxDuration;
			// The computed length h goes in the width argument and the 3-pixel thickness w in the
			// height argument.
			a( g, x, y, h, w, barImages[3], x, y, Graphics.LEFT
					| Graphics.TOP );
		}

		g.setClip( originX, originY, 240, 320 );
	}

	// 画分数部份的显示
	public void drawScore( Graphics g )
	{
		int x, y;
		int w, h;

		int value;
		int digitCount;
		int div1, div2, div3, div4, div5, div6, div7, div8, div9, div10;

		g.setClip( originX, originY, 240, 320 );

		//
		// 画分数边框，残余血计算条边框的描画区域
		//
		x = originX;
		y = originY;
		g.drawImage( barImages[0], x, y, Graphics.LEFT | Graphics.TOP );

		//
		// 画残余血
		//
		div1 = board.health / 1000;
		div2 = board.health % 1000 / 100;
		div3 = board.health % 100 / 10;
		div4 = board.health % 10;
		if( div1 > 0 ) {
			digitCount = 4;
		} else if( div2 > 0 ) {
			digitCount = 3;
		} else if( div3 > 0 ) {
			digitCount = 2;
		} else {
			digitCount = 1;
		}
		// The cases fall through, so entering at the highest digit draws it and every lower one.
		// Each place has a fixed column (thousands 45, hundreds 51, tens 57, ones 63 from
		// originX), so 250 leaves the thousands column empty. Values above 9999 make div1 10 or
		// more, past the ten digit cells.
		switch( digitCount ) {
		case 4:
			value = div1; // 着眼千的位
			x = originX + 48 - 3;
			y = originY + 2;
			drawDigit( g, value, x, y );

		case 3:
			value = div2; // 着眼百的位
			x = originX + 48 + 6 - 3;
			y = originY + 2;
			drawDigit( g, value, x, y );

		case 2:
			value = div3; // 着眼十的位
			x = originX + 48 + 6 * 2 - 3;
			y = originY + 2;
			drawDigit( g, value, x, y );

		case 1:
			value = div4; // 着眼个的位
			x = originX + 48 + 6 * 3 - 3;
			y = originY + 2;
			drawDigit( g, value, x, y );
		}
		//
		// 画最大值分割符
		//
		x = originX + 69;
		y = originY + 2;
		w = 5; h = 7;
		// 分割符在数字条图中位于第 10 格
		int xp = x - 50;
		int yp = originY + 2;
		a( g, x, y, w, h, barImages[1], xp, yp, Graphics.LEFT
				| Graphics.TOP );

		//
		// 画最大血值
		//
		div1 = board.maxHealth / 1000;
		div2 = board.maxHealth % 1000 / 100;
		div3 = board.maxHealth % 100 / 10;
		div4 = board.maxHealth % 10;
		if( div1 > 0 ) {
			digitCount = 4;
		} else if( div2 > 0 ) {
			digitCount = 3;
		} else if( div3 > 0 ) {
			digitCount = 2;
		} else {
			digitCount = 1;
		}
		switch( digitCount ) {
		case 4:
			value = div1;
			x = originX + 75;
			y = originY + 2;
			drawDigit( g, value, x, y );
			value = div2;
			x = originX + 75 + 6;
			y = originY + 2;
			drawDigit( g, value, x, y );
			value = div3;
			x = originX + 75 + 6 * 2;
			y = originY + 2;
			drawDigit( g, value, x, y );
			value = div4;
			x = originX + 75 + 6 * 3;
			y = originY + 2;
			drawDigit( g, value, x, y );
			break;

		case 3:
			value = div2;
			x = originX + 75;
			y = originY + 2;
			drawDigit( g, value, x, y );
			value = div3;
			x = originX + 75 + 6;
			y = originY + 2;
			drawDigit( g, value, x, y );
			value = div4;
			x = originX + 75 + 6 * 2;
			y = originY + 2;
			drawDigit( g, value, x, y );
			break;

		default:
			break;
		}

		//
		// 画血量计算进度条边框
		//
		x = originX + 48 + 6 - 3;
		y = originY + 9;
		int endurance = 54;
		int textHeight = 9;
		a( g, x, y, endurance, textHeight, barImages[2], x, y,
				Graphics.LEFT | Graphics.TOP );

		//
		// 画血量计算进度条
		//
		x = originX + 48 + 6 - 3 + 4;
		y = originY + 12;
		w = 3;
		// Percent and bar width are written back into board on every draw. maxHealth must be
		// non-zero.
		board.healthPercent = board.health * 100 / board.maxHealth;
		// percent * 10 / 25 scales 100% to 40 pixels: 75 of 150 health gives 50% and a 20-pixel
		// bar.
		board.healthBarWidth = board.healthPercent * 10 / 25;
		h = board.healthBarWidth;
		a( g, x, y, h, w, barImages[3], x, y, Graphics.LEFT
				| Graphics.TOP );

		//
		// 画残量
		//
		div1 = board.power / 1000;
		div2 = board.power % 1000 / 100;
		div3 = board.power % 100 / 10;
		div4 = board.power % 10;
		if( div1 > 0 ) {
			digitCount = 4;
		} else if( div2 > 0 ) {
			digitCount = 3;
		} else if( div3 > 0 ) {
			digitCount = 2;
		} else {
			digitCount = 1;
		}
		// Same fall-through layout as the health row, 17 pixels lower.
		switch( digitCount ) {
		case 4:
			value = div1; // 着眼千的位
			x = originX + 48 - 3;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );

		case 3:
			value = div2; // 着眼百的位
			x = originX + 48 + 6 - 3;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );

		case 2:
			value = div3; // 着眼十的位
			x = originX + 48 + 6 * 2 - 3;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );

		case 1:
			value = div4; // 着眼个的位
			x = originX + 48 + 6 * 3 - 3;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
		}
		//
		// 画最大值分割符
		//
		x = originX + 69;
		y = originY + 9 + 10;
		w = 5; h = 7;
		xp = x - 50;
		yp = originY + 9 + 10;
		a( g, x, y, w, h, barImages[1], xp, yp, Graphics.LEFT
				| Graphics.TOP );

		//
		// 画最大残量值
		//
		div1 = board.maxPower / 1000;
		div2 = board.maxPower % 1000 / 100;
		div3 = board.maxPower % 100 / 10;
		div4 = board.maxPower % 10;
		if( div1 > 0 ) {
			digitCount = 4;
		} else if( div2 > 0 ) {
			digitCount = 3;
		} else if( div3 > 0 ) {
			digitCount = 2;
		} else {
			digitCount = 1;
		}
		switch( digitCount ) {
		case 4:
			value = div1;
			x = originX + 75;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			value = div2;
			x = originX + 75 + 6;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			value = div3;
			x = originX + 75 + 6 * 2;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			value = div4;
			x = originX + 75 + 6 * 3;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			break;

		case 3:
			value = div2;
			x = originX + 75;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			value = div3;
			x = originX + 75 + 6;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			value = div4;
			x = originX + 75 + 6 * 2;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			break;

		case 2:
			value = div3;
			x = originX + 75;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			value = div4;
			x = originX + 75 + 6;
			y = originY + 9 + 10;
			drawDigit( g, value, x, y );
			break;

		default:
			break;
		}

		//
		// 画残量边框
		//
		x = originX + 48 + 6 - 3;
		y = originY + 9 + 10 + 7;
		endurance = 54;
		textHeight = 9;
		a( g, x, y, endurance, textHeight, barImages[2], x,
				y - textHeight, Graphics.LEFT | Graphics.TOP );

		//
		// 画残量进度条
		//
		x = originX + 48 + 6 - 3 + 4;
		y = originY + 9 + 10 + 7 + 3;
		w = 3;
		// maxPower must be non-zero. The same 40-pixel scale as health applies.
		board.powerPercent = board.power * 100 / board.maxPower;
		board.powerBarWidth = board.powerPercent * 10 / 25;
		h = board.powerBarWidth;
		a( g, x, y, h, w, barImages[3], x, y - w,
				Graphics.LEFT | Graphics.TOP );

		g.setClip( originX, originY, 240,
				320 );
	}

	// 从数字条图中截取 5x7 的单个数字
	private void drawDigit( Graphics g, int value, int x, int y )
	{
		// The strip is shifted left 5 pixels per digit so the wanted cell starts at x: value 7
		// places it at x - 35.
		a( g, x, y, 5, 7, barImages[1], x - 5 * value, y,
				Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * menuIndex picks the page. Values other than STATE_INVALID, 1, 2 and 4 draw nothing.
	 */
	public void drawMenu( Graphics g )
	{
		int x, y;

		int itemCount;

		g.setClip( originX, originY, 240, 320 );
		g.setColor( 0x00, 0x00, 0x00 );

		switch( menuIndex ) {
		case STATE_INVALID: {
			drawFrame( g );
			// Entries go from sprite 4 down to 0, still under the clip drawFrame left, so they
			// show only within its coords[3]-high strip.
			for( int i = 0; i < 5; i ++ ) {
				x = originX + SCREEN_HALF;
				y = originY + 160 + 25 * i;
				g.drawImage( enemySprites[4 - i], x, y,
						Graphics.HCENTER | Graphics.VCENTER );
			}
			x = originX + SCREEN_HALF;
			y = originY + 160 + 25 * coords[0];
			g.drawImage( enemySprites[13], x, y, Graphics.HCENTER
					| Graphics.VCENTER );

			x = originX + SCREEN_HALF;
			y = originY + 160 + coords[0] * 25;
			// coords[0] runs 0 to 4, and row n gets highlight enemySprites[9 - n], drawn over
			// backing sprite 13.
			g.drawImage( enemySprites[9 - coords[0]], x, y,
					Graphics.HCENTER | Graphics.VCENTER );
			// Reset so sprite 12, at the strip's lower edge, is not clipped.
			g.setClip( originX, originY, 240, 320 );

			x = originX + SCREEN_HALF;
			y = originY + 160 - 27 + coords[3];
			g.drawImage( enemySprites[12], x, y, Graphics.HCENTER
					| Graphics.TOP );

			drawLeftIcon( g );

			break;
		}

		case 1: {
			drawFrame( g );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 14;
			g.drawImage( enemySprites[13], x, y, Graphics.HCENTER | Graphics.TOP );

			// 绘制剧情标题
			x = originX + SCREEN_HALF;
			y = originY + 160 - 12;
			// Title sprite by cursor: 0 to 2 use 36, 3 uses 37, 4 to 8 use 38, and 9 and 10 use
			// 39.
			if( cursor <= 2 ) {
				g.drawImage( enemySprites[36], x, y, Graphics.HCENTER | Graphics.TOP );
			} else if( cursor <= 3 ) {
				g.drawImage( enemySprites[37], x, y, Graphics.HCENTER | Graphics.TOP );
			} else if( cursor < 9 ) {
				g.drawImage( enemySprites[38], x, y, Graphics.HCENTER | Graphics.TOP );
			} else {
				g.drawImage( enemySprites[39], x, y, Graphics.HCENTER | Graphics.TOP );
			}

			//
			// 显示本关的故事脚本和关卡选择提示
			//
			switch( cursor ) {
			// Each cursor reads its own block of strings: 0 reads 0-5, 1 reads 6-10, 2 reads
			// 66-70, 3 reads 11-16, 9 reads 47-51 and 10 reads 52-56. The options page uses 71-74,
			// so strings needs at least 75 entries.
			case 0: {
				itemCount = 6;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - 60;
					y = originY + 160 + 6 + 17 * i;
					g.drawString( strings[i], x, y,
							Graphics.LEFT | Graphics.TOP );
				}

				break;
			}

			case 1: {
				itemCount = 5;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - 60;
					y = originY + 160 + 6 + 17 * i;
					g.drawString( strings[6 + i], x, y,
							Graphics.LEFT | Graphics.TOP );
				}

				break;
			}

			case 2: {
				itemCount = 5;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - 60;
					y = originY + 160 + 6 + 17 * i;
					g.drawString( strings[66 + i], x, y,
							Graphics.LEFT | Graphics.TOP );
				}

				break;
			}

			case 3: {
				itemCount = 6;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - 60;
					y = originY + 160 + 6 + 17 * i;
					g.drawString( strings[11 + i], x, y,
							Graphics.LEFT | Graphics.TOP );
				}

				break;
			}

			case 9: {
				itemCount = 5;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - ( i == 1 ? 27 : 42 );
					y = originY + 160 + 6 + 20 * i;
					g.drawString( strings[47 + i], x, y,
							Graphics.LEFT | Graphics.TOP );
				}
				// Progress rows are drawn only when coords[2] is 2.
				if( coords[2] == 2 ) {
					int H = 21, H_REM_PIECE = 0;

					// A row is shifted by H only while fillLevel is in that row's band of five.
					// fillLevel 7 affects only the second row, and 0 or anything above 25 affects
					// none.
					if( fillLevel > 0 && fillLevel <= 5 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 0;
					a( g, x, y, 12, H, enemySprites[42], x, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 5 && fillLevel <= 10 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 20;
					a( g, x, y, 29, H, enemySprites[42], x - 92, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 10 && fillLevel <= 15 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 40;
					a( g, x, y, 15, H, enemySprites[42], x - 61, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 15 && fillLevel <= 20 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 60;
					a( g, x, y, 15, H, enemySprites[42], x - 77, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 20 && fillLevel <= 25 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 80;
					a( g, x, y, 12, H, enemySprites[42], x - 12, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );
				}

				break;
			}

			case 10: {
				itemCount = 5;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - 48;
					y = originY + 160 + 6 + 20 * i;
					g.drawString( strings[52 + i], x, y,
							Graphics.LEFT | Graphics.TOP );
				}
				if( coords[2] == 2 ) {
					int H = 21, H_REM_PIECE = 0;

					if( fillLevel > 0 && fillLevel <= 5 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 0;
					a( g, x, y, 12, H, enemySprites[42],
							x - 24, y - H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 5 && fillLevel <= 10 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 20;
					a( g, x, y, 13, H, enemySprites[42],
							x - 36, y - H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 10 && fillLevel <= 15 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 60;
					a( g, x, y, 12, H, enemySprites[42],
							x - 49, y - H_REM_PIECE, Graphics.LEFT | Graphics.TOP );
				}

				break;
			}
			default: {
				itemCount = 5;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 6 + 16 * i;
					// Cursors 4 to 8 read five lines starting at (cursor - 3) * 5 + 17: cursor 4
					// reads strings[22] to [26], and cursor 8 reads [42] to [46].
					g.drawString( strings[(cursor - 3) * 5 + 17 + i], x, y,
							Graphics.LEFT | Graphics.TOP );
				}
				break;
			}
			}

			//
			// 绘制选关提示文字
			//
			g.setColor( 0x96, 0x96, 0x96 );
			// cursor runs 0 to 10, so each arrow hides at its end of the range.
			if( cursor != 0 ) {
				x = originX + SCREEN_HALF - 70;
				y = originY + 160 + 100;
				g.drawString( "<", x, y, Graphics.LEFT | Graphics.TOP );
			}
			if( cursor != 10 ) {
				x = originX + SCREEN_HALF + 70;
				y = originY + 160 + 100;
				g.drawString( ">", x, y, Graphics.RIGHT | Graphics.TOP );
			}

			drawMarker( g );
			drawRightIcon( g );

			break;
		}
		case 2: {
			drawFrame( g );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 14;
			g.drawImage( enemySprites[13], x, y, Graphics.HCENTER | Graphics.TOP );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 12;
			g.drawImage( enemySprites[43], x, y, Graphics.HCENTER | Graphics.TOP );

			x = originX + SCREEN_HALF - 65;
			y = originY + 160 + 9 + coords[5] * 40;
			g.drawImage( enemySprites[14], x, y, Graphics.LEFT | Graphics.TOP );

			// Skipping i == 1 leaves sprites 22 and 24 at rows 0 and 2. Rows are 40 pixels apart,
			// matching the coords[5] marker.
			for( int i = 0; i < 3; i ++ ) {
				if( i == 1 ) {
					continue;
				}

				x = originX + SCREEN_HALF - 58;
				y = originY + 160 + 11 + i * 40;
				g.drawImage( enemySprites[22 + i], x, y, Graphics.LEFT | Graphics.TOP );
			}

			for( int i = 0; i < entryCount; i ++ ) {
				// Each entry icon steps 14 pixels right and 1 up from the previous one.
				x = originX + SCREEN_HALF - 8 + i * 14;
				y = originY + 160 + 23 - 8 - i;
				g.drawImage( enemySprites[17], x, y, Graphics.LEFT | Graphics.TOP );
			}

			x = originX + SCREEN_HALF - 10;
			y = originY + 160 + 23 - 5;
			g.drawImage( enemySprites[16], x, y, Graphics.LEFT | Graphics.TOP );

			for( int i = 0; i < 3; i ++ ) {
				x = originX + SCREEN_HALF - 10 + i * 30;
				y = originY + 160 + 84 + 11;
				g.drawImage( enemySprites[28 + i], x, y, Graphics.LEFT | Graphics.TOP );
			}
			// optionIndex runs 0 to 2 with 30 pixels between options. The chosen one is redrawn
			// with sprite 31 + optionIndex.
			x = originX + SCREEN_HALF - 14 + optionIndex * 30;
			y = originY + 160 + 84 + 7;
			g.drawImage( enemySprites[15], x, y, Graphics.LEFT | Graphics.TOP );

			x = originX + SCREEN_HALF - 10 + optionIndex * 30;
			y = originY + 160 + 84 + 11;
			g.drawImage( enemySprites[31 + optionIndex], x, y, Graphics.LEFT | Graphics.TOP );

			x = originX + SCREEN_HALF - 58;
			y = originY + 160 + 11 + coords[5] * 40;
			g.drawImage( enemySprites[25 + coords[5]], x, y, Graphics.LEFT | Graphics.TOP );

			g.setClip( originX, originY, 240, 320 );

			x = originX + SCREEN_HALF;
			y = originY + 160 - 27 + coords[3];
			g.drawImage( enemySprites[12], x, y, Graphics.HCENTER | Graphics.TOP );

			drawRightIcon( g );
			break;
		}
		case 4: {
			drawFrame( g );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 14;
			g.drawImage( enemySprites[13], x, y, Graphics.HCENTER | Graphics.TOP );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 12;
			g.drawImage( enemySprites[45], x, y, Graphics.HCENTER | Graphics.TOP );

			g.setColor( 0x00, 0x00, 0x00 );

			g.drawString( strings[71], originX + SCREEN_HALF - 40, originY + 160 + 10,
					Graphics.LEFT | Graphics.TOP );
			g.drawString( strings[72], originX + SCREEN_HALF - 40, originY + 160 + 28,
					Graphics.LEFT | Graphics.TOP );

			// soundToggle 0 shows strings[73] black and [74] grey. Any other value swaps the
			// colours.
			if( soundToggle == 0 ) {
				g.setColor( 0x00, 0x00, 0x00 );
				g.drawString( strings[73], originX + SCREEN_HALF - 65, originY + 160 + 86,
						Graphics.LEFT | Graphics.TOP );

				g.setColor( 0x96, 0x96, 0x96 );
				g.drawString( strings[74], originX + SCREEN_HALF + 25, originY + 160 + 86,
						Graphics.LEFT | Graphics.TOP );
			} else {
				g.setColor( 0x96, 0x96, 0x96 );
				g.drawString( strings[73], originX + SCREEN_HALF - 65, originY + 160 + 86,
						Graphics.LEFT | Graphics.TOP );

				g.setColor( 0x00, 0x00, 0x00 );
				g.drawString( strings[74], originX + SCREEN_HALF + 25, originY + 160 + 86,
						Graphics.LEFT | Graphics.TOP );
			}

			g.setClip( originX, originY, 240, 320 );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 27 + coords[3];
			g.drawImage( enemySprites[12], x, y, Graphics.HCENTER | Graphics.TOP );

			drawRightIcon( g );
			drawLeftIcon( g );

			break;
		}

		default:
			break;
		}
	}
	
	/**
	 * Draws the top bar, then clips to a strip coords[3] pixels high starting 26 above centre and
	 * leaves that clip set. Callers reset it before drawing sprite 12 at the strip's lower edge.
	 */
	private void drawFrame( Graphics g ) {
		int x, y;

		x = originX + SCREEN_HALF;
		y = originY + 160 - 38;
		g.drawImage( enemySprites[10], x, y, Graphics.HCENTER | Graphics.TOP );

		g.setClip( originX, originY + 160 - 26, 240,
				coords[3] );
		g.drawImage( enemySprites[11], x, y + 12, Graphics.HCENTER | Graphics.TOP );
	}
}
