import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws onto a 240x320 box whose top-left corner is originX, originY. Every position is an offset
 * from that corner, with 120 and 160 marking its centre.
 */
class GameCanvas extends CanvasPlus implements Runnable {

    static final int MAX_STATE = 15;
    int gameMode;
    int originX, originY;
    private int animStep;
    private int animTick;
    GameLogic gameLogic;
    public int coinCount;
    public int optionIndex;

    Image bubbleSprites[];
    Image levelSprites[];

    int loadingCounters[];
    int battleCounters[];
    private int bonusIndex;
    public int entryCount;
    int cursor;
    int fillLevel;

    int selectedIndex;
    int killStat;
    int hitStat;
    int missStat;
    int comboStat;
    int scoreStat;
    int bonusStat;
    int menuSelection;
    int soundToggle;
    public String strings[];

    public void drawBackdrop(Graphics g) {
        // Anchor 20, used throughout, is TOP|LEFT; 17 is TOP|HCENTER and 24 is TOP|RIGHT.
        g.setClip(originX, originY, 240, 320);
        // Steps 19 and 29 blank the screen white. Any value with no case here draws nothing.
        switch (loadingCounters[1]) {
            case 1:
                // Steps 1 to 14 show the frames of the packed strip bubbleSprites[5], two steps
                // per frame. The image is shifted left by the frame's start column, which is the
                // sum of the widths before it: 0, 90, 90+78=168, 168+81=249, 249+120=369,
                // 369+137=506 and 506+157=663, then 705 and 805 below. Changing one width means
                // moving every later offset.
                drawClippedImage(g, originX + 52, originY + 250, 90, 221, bubbleSprites[5], originX + 52, originY + 250, 20);
                break;
            case 2:
                drawClippedImage(g, originX + 18, originY + 193, 90, 221, bubbleSprites[5], originX + 18, originY + 193, 20);
                break;
            case 3:
                drawClippedImage(g, originX + 9, originY + 130, 78, 221, bubbleSprites[5], originX - 90 + 9, originY + 130, 20);
                break;
            case 4:
                drawClippedImage(g, originX + 10, originY + 107, 78, 221, bubbleSprites[5], originX - 90 + 10, originY + 107, 20);
                break;
            case 5:
                drawClippedImage(g, originX + 9, originY + 60, 81, 221, bubbleSprites[5], originX - 168 + 9, originY + 60, 20);
                break;
            case 6:
                drawClippedImage(g, originX + 27, originY + 39, 81, 221, bubbleSprites[5], originX - 168 + 27, originY + 39, 20);
                break;
            case 7:
                drawClippedImage(g, originX + 12, originY + 23, 120, 221, bubbleSprites[5], originX - 249 + 12, originY + 23, 20);
                break;
            case 8:
                drawClippedImage(g, originX + 24, originY + 15, 120, 221, bubbleSprites[5], originX - 249 + 24, originY + 15, 20);
                break;
            case 9:
                drawClippedImage(g, originX + 50, originY - 12, 137, 221, bubbleSprites[5], originX - 369 + 50, originY - 12, 20);
                break;
            case 10:
                drawClippedImage(g, originX + 55, originY - 8, 137, 221, bubbleSprites[5], originX - 369 + 55, originY - 8, 20);
                break;
            case 11:
                drawClippedImage(g, originX + 60, originY + 20, 157, 221, bubbleSprites[5], originX - 506 + 60, originY + 20, 20);
                break;
            case 12:
                drawClippedImage(g, originX + 63, originY + 30, 157, 221, bubbleSprites[5], originX - 506 + 63, originY + 30, 20);
                break;
            case 13:
                drawClippedImage(g, originX + 182, originY + 13, 42, 221, bubbleSprites[5], originX - 663 + 182, originY + 13, 20);
                break;
            case 14:
                drawClippedImage(g, originX + 182, originY + 20, 42, 221, bubbleSprites[5], originX - 663 + 182, originY + 20, 20);
                break;

            case 15:
                // bubbleSprites[3] holds three 123x123 frames side by side at offsets 0, 123 and
                // 246. The terms 120-61 and 160-61 centre the 123 box on the 240x320 screen.
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX - 246 + 120 - 61, originY + 160 - 61, 20);
                drawClippedImage(g, originX + 116, originY + 100, 100, 221, bubbleSprites[5], originX - 705 + 116, originY + 100, 20);
                break;

            case 16:
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX - 246 + 120 - 61, originY + 160 - 61, 20);
                drawClippedImage(g, originX + 110, originY + 103, 100, 221, bubbleSprites[5], originX - 705 + 110, originY + 103, 20);
                break;

            case 17:
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX - 123 + 120 - 61, originY + 160 - 61, 20);
                drawClippedImage(g, originX + 91, originY + 144, 164, 221, bubbleSprites[5], originX - 805 + 91, originY + 144, 20);
                break;

            case 18:
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX - 123 + 120 - 61, originY + 160 - 61, 20);
                drawClippedImage(g, originX + 94, originY + 148, 164, 221, bubbleSprites[5], originX - 805 + 94, originY + 148, 20);
                break;

            case 19:
                g.setColor(255,255,255);
                g.fillRect(originX, originY, 240, 320);
                break;

            case 21:
            case 20:
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX + 120 - 61, originY + 160 - 61, 20);
                break;
            case 22:
            case 23:
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX - 123 + 120 - 61, originY + 160 - 61, 20);
                break;
            case 25:
            case 24:
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX - 246 + 120 - 61, originY + 160 - 61, 20);
                // bubbleSprites[0] holds two 129x107 frames at offsets 0 and 129, centred the same
                // way with 120-64 and 160-53.
                drawClippedImage(g, originX + 120 - 64, originY + 160 - 53, 129, 107, bubbleSprites[0], originX - 129 + 120 - 64, originY + 160 - 53, 20);
                break;
            case 26:

                drawClippedImage(g, originX + 120 - 64, originY + 160 - 53, 129, 107, bubbleSprites[0], originX + 120 - 64, originY + 160 - 53, 20);
                break;
            case 27:
            case 28:
                drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123, bubbleSprites[3], originX - 246 + 120 - 61, originY + 160 - 61, 20);
                drawClippedImage(g, originX + 120 - 64, originY + 160 - 53, 129, 107, bubbleSprites[0], originX - 129 + 120 - 64, originY + 160 - 53, 20);
                break;

            case 29:

                g.setColor(255,255,255);
                g.fillRect(originX, originY, 240, 320);break;
        }
        // Back to the full 240x320 box, so the overlay below is not cut by whatever clip the calls
        // above left.
        g.setClip(originX, originY, 240, 320);
        // The overlay appears only during step 26 while loadingCounters[2] is below 4. Anchor 17
        // is TOP|HCENTER, so the image is centred and its top sits 45 pixels above the bottom
        // edge.
        if (loadingCounters[1] == 26 && loadingCounters[2]<4)
            g.drawImage(bubbleSprites[2], originX + 120, originY + 320 - 45, 17);

    }

    public void drawScreen2(Graphics g) {

        // Values of battleCounters[6] from 0 to 6 play a transition. Above 6 the screen for
        // gameMode is drawn, and a gameMode with no case draws nothing.
        if (battleCounters[6] > 6) {
            g.setClip(originX, originY, 240, 320);
            g.setColor(0, 0, 0);
            switch (gameMode) {
                case -1:

                    g.drawImage(levelSprites[1], originX + 5, originY + 140, 20);
                    // Shows frame battleCounters[1]-1 of the 24-wide levelSprites[3] strip, so a
                    // value of 1 uses offset 0 and 4 uses 72. The box follows column
                    // battleCounters[18] at 21 pixels per column.
                    drawClippedImage(g, originX + 56 + battleCounters[18] * 21, originY + 174, 24, 112, levelSprites[3], originX + 56 + battleCounters[18] * 21 - (battleCounters[1] - 1) * 24, originY + 174, 20);
                    // Column 0 sits at x 59 (53 for its frame). Columns 1 to 7 below use 80+21i,
                    // which is 59+21(i+1), so all eight share a 21-pixel pitch. Each column is
                    // nudged by its own entry: battleCounters[7] for column 0, and 8 to 14 for the
                    // rest.
                    g.drawImage(levelSprites[2], originX + 53 + battleCounters[7], originY + 174, 20);
                    drawClippedImage(g, originX + 59 + battleCounters[7], originY + 180, 16, 48, levelSprites[4], originX + 59 + battleCounters[7], originY + 180, 20);
                    switch (battleCounters[0]) {
                        case 0:
                            // The menu appears only once battleCounters[1] reaches 4 and
                            // battleCounters[16] is 1. battleCounters[17] is the highlighted row,
                            // 15 pixels per row on screen.
                            if (battleCounters[1] >= 4 && battleCounters[16] == 1) {
                                g.drawImage(levelSprites[8], originX + 80, originY + 173 + battleCounters[17] * 15, 20);
                                for (int i = 0; i < 3; i++) {
                                    // Rows of levelSprites[5] are 14 pixels apart in the sheet,
                                    // but only 10 of each are shown. The image moves up by i*14
                                    // while the box moves down by i*15. This menu uses sheet rows
                                    // 0 to 2.
                                    drawClippedImage(g, originX + 80, originY + 180 + i * 15, 58, 10, levelSprites[5], originX + 80, originY + 180 + i * 15 - i * 14, 20);
                                }
                                // levelSprites[7] is laid out like levelSprites[5] and is drawn
                                // over the selected row only.
                                drawClippedImage(g, originX + 80, originY + 180 + battleCounters[17] * 15, 58, 10, levelSprites[7], originX + 80, originY + 180 + battleCounters[17] * 15 - battleCounters[17] * 14, 20);
                            }
                            break;

                        case 1:
                            if (battleCounters[1] >= 4 && battleCounters[16] == 1) {
                                g.drawImage(levelSprites[8], originX + 101, originY + 173 + battleCounters[17] * 15, 20);
                                for (int i = 0; i < 4; i++) {
                                    // This menu uses sheet rows 3 to 6, so its offsets start at
                                    // 3*14 = 42.
                                    drawClippedImage(g, originX + 100, originY + 180 + i * 15, 58, 10, levelSprites[5], originX + 100, originY + 180 + i * 15 - (3 + i) * 14, 20);
                                }
                                drawClippedImage(g, originX + 100, originY + 180 + battleCounters[17] * 15, 58, 10, levelSprites[7], originX + 100, originY + 180 + battleCounters[17] * 15 - (battleCounters[17] + 3) * 14, 20);
                            }
                            break;

                    }
                    for(int i=0; i<=6;i++) {
                        g.drawImage(levelSprites[2], originX + 74+ i*21 + battleCounters[8+i], originY + 174, 20);
                        // Column i+1 shows frame i+1 of the 16-wide levelSprites[4] strip, so the
                        // image is shifted left by (i+1)*16; for column 3 that is 48.
                        drawClippedImage(g, originX + 80+ i*21 + battleCounters[8+i], originY + 180, 16, 48, levelSprites[4], originX + 80 + i*21 - (i+1)*16 + battleCounters[8+i], originY + 180, 20);
                    }
                    // The highlight for column n uses frame n of levelSprites[6] at offset 16n. It
                    // does not add the per-column nudges from battleCounters[7..14].
                    if(battleCounters[1]>=4)
                        drawClippedImage(g, originX + 59+ 21*battleCounters[18], originY + 180, 16, 48, levelSprites[6], originX + 59 + 21*battleCounters[18] - 16*battleCounters[18], originY + 180, 20);

                    drawLeftIcon(g);
                    break;

                case 1:
                    drawLevelNumber(g, 0);
                    if (cursor == 0) {
                        for (int i = 0; i < 6; i++) {
                            // Page 0 shows strings[0..5], page 1 strings[6..10] and page 2
                            // strings[66..70], at 17 pixels per line.
                            g.drawString(strings[cursor * 6 + i], originX + 120 - 60, originY + 160 - 44 + 17 * i, 20);
                        }
                    }
                    if (cursor == 1) {
                        for (int i = 0; i < 5; i++) {
                            g.drawString(strings[cursor * 6 + i], originX + 120 - 60, originY + 160 - 44 + 17 * i, 20);
                        }
                    }
                    if (cursor == 2) {
                        for (int i = 0; i < 5; i++) {
                            g.drawString(strings[66 + i], originX + 120 - 60, originY + 160 - 44 + 17 * i, 20);
                        }
                    }

                    g.setColor(150, 150, 150);
                    // Only page 0 shows ">", right-aligned by anchor 24. Every other page shows
                    // "<" only.
                    if (cursor == 0) {
                        g.drawString(">", originX + 120 + 70, originY + 160 + 50, 24);
                    } else {
                        g.drawString("<", originX + 120 - 70, originY + 160 + 50, 20);
                    }

                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                case 2:
                    drawLevelNumber(g, 4);
                    // levelSprites[18] marks row battleCounters[5]; rows are 40 pixels apart.
                    g.drawImage(levelSprites[18], originX + 120 - 65, originY + 160 - 41 + 40 * battleCounters[5], 20);
                    for (int i = 0; i < 3; i++) {
                        // Only rows 0 and 2 get a label here, from levelSprites[26] and [28].
                        if (i != 1) {
                            g.drawImage(levelSprites[26 + i], originX + 120 - 58, originY + 160 - 39 + 40 * i, 20);
                        }
                    }
                    for (int i = 0; i < coinCount; i++) {
                        // Each coin sits 14 pixels right of and 1 pixel above the previous one, so
                        // coin 3 is at 120+34, 160-38.
                        g.drawImage(levelSprites[21], originX + 120 - 8 + i * 14, originY + 160 - 35 - i, 20);
                    }
                    g.drawImage(levelSprites[20], originX + 120 - 10, originY + 160 - 32, 20);

                    for (int i = 0; i < 3; i++) {
                        g.drawImage(levelSprites[32 + i], originX + 120 - 10 + i * 30, originY + 160 + 45, 20);
                    }
                    // optionIndex picks one of the three icons at a 30-pixel pitch, and
                    // levelSprites[35+optionIndex] is drawn over it. It must stay 0 to 2 to land
                    // on one of the slots drawn above.
                    g.drawImage(levelSprites[19], originX + 120 - 14 + optionIndex * 30, originY + 160 + 41, 20);
                    g.drawImage(levelSprites[35 + optionIndex], originX + 120 - 10 + optionIndex * 30, originY + 160 + 45, 20);

                    // This writes back: a selection of 1 is stored as 2 in battleCounters[5] and
                    // stays 2 after the frame. As a result, the label from levelSprites[29 + row]
                    // is never drawn on row 1.
                    if (battleCounters[5] == 1) {
                        battleCounters[5] = 2;
                    }
                    g.drawImage(levelSprites[29 + battleCounters[5]], originX + 120 - 58, originY + 160 - 39 + 40 * (battleCounters[5]), 20);
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                case 3:

                    drawLevelNumber(g, 10);
                    g.drawImage(levelSprites[48], originX + 120, originY + 160- 64, 17);
                    g.setColor(0, 0, 0);
                    int stats[] = {selectedIndex, killStat, hitStat, missStat, comboStat, scoreStat, bonusStat};
                    // Five rows, 20 pixels apart. Each label from levelSprites[50+i] is centred at
                    // 120-40, and each value is right-aligned at 120+30.
                    for (int i = 0; i < 5; i++) {
                        g.drawImage(levelSprites[50 + i], originX + 120 - 40, originY + 160-40 + 20 * i, 17);
                        // 20 * i+1 parses as 20*i plus 1, so this image sits one pixel below its
                        // row.
                        g.drawImage(levelSprites[49], originX + 120 + 40, originY + 160-40 + 20 * i+1, 17);
                        g.drawString("" + stats[i], originX + 120 + 30, originY + 160-40 + 20 * i, 24);
                    }
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                case 4:

                    drawLevelNumber(g, 6);
                    for (int i = 0; i < 6; i++) {
                        g.drawString(strings[57 + i], originX + 120 - 55, originY + 160 - 44 + 18 * i, 20);
                    }
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                case 7:

                    drawLevelNumber(g, 9);
                    g.setColor(0, 0, 0);
                    g.drawString(strings[71], originX + 120 - 40, originY + 160 - 40, 20);
                    g.drawString(strings[72], originX + 120 - 40, originY+ 160 - 40 + 18, 20);

                    // The chosen option is drawn black and the other grey. soundToggle 0 selects
                    // strings[73]; any other value selects strings[74].
                    if(soundToggle==0) {
                        g.setColor(0, 0, 0);
                        g.drawString(strings[73], originX + 120 - 65, originY + 160 + 36, 20);
                        g.setColor(150, 150, 150);
                        g.drawString(strings[74], originX + 120 + 25, originY + 160 + 36, 20);
                    } else {
                        g.setColor(150, 150, 150);
                        g.drawString(strings[73], originX + 120 - 65, originY + 160 + 36, 20);
                        g.setColor(0, 0, 0);
                        g.drawString(strings[74], originX + 120 + 25, originY + 160 + 36, 20);
                    }
                    drawSelector(g);
                    drawLeftIcon(g);
                    drawRightIcon(g);

                    break;
                case 8:

                    drawLevelNumber(g, 10);
                    for (int i = 0; i < 3; i++) {
                        g.drawString(strings[78 + i], originX + 120 - 50, originY + 160 - 44 + 18 * i, 20);
                    }
                    // The chosen option is drawn black and the other grey. menuSelection 0 selects
                    // strings[76]; any other value selects strings[77].
                    if(menuSelection==0) {
                        g.setColor(0, 0, 0);
                        g.drawString(strings[76], originX + 120 - 60, originY + 160 + 36, 20);
                        g.setColor(150, 150, 150);
                        g.drawString(strings[77], originX + 120 + 20, originY + 160 + 36, 20);
                    } else {
                        g.setColor(150, 150, 150);
                        g.drawString(strings[76], originX + 120 - 60, originY + 160 + 36, 20);
                        g.setColor(0, 0, 0);
                        g.drawString(strings[77], originX + 120 + 20, originY + 160 + 36, 20);
                    }
                    // The clip is reset to the full screen before the sprite that slides
                    // vertically with battleCounters[3].
                    g.setClip(originX, originY, 240, 320);
                    g.drawImage(levelSprites[13], originX + 120, originY + 160 - 77+battleCounters[3], 17);
                    drawLeftIcon(g);
                    drawRightIcon(g);
                    break;

                case 11:

                    drawLevelNumber(g, 1);
                    for (int i = 0; i < 6; i++) {
                        g.drawString(strings[11 + i], originX + 120 - 60, originY + 160 - 44 + 18 * i, 20);
                    }
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                case 12:
                    drawLevelNumber(g, 2);

                    for (int i = 0; i < 5; i++) {
                        // Six pages of five lines: page p shows strings[17+5p] to strings[21+5p].
                        // The last page, 5, ends at strings[46], just before the texts at 47 used
                        // by gameMode 13.
                        g.drawString(strings[cursor * 5 + 17 + i], originX + 120 - 65, originY + 160 - 40 + 16 * i, 20);
                    }
                    g.setColor(150, 150, 150);
                    // "<" is hidden on page 0 and ">" on page 5.
                    if(cursor!=0)
                        g.drawString("<", originX + 120 - 70, originY + 160 + 50, 20);
                    if(cursor !=5)
                        g.drawString(">", originX + 120 + 70, originY + 160 + 50, 24);
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                    case 13:

                    drawLevelNumber(g, 3);
                    switch(cursor) {
                        case 0:
                            for (int i = 0; i < 5; i++) {
                                // Line 1 starts 15 pixels further right than the others.
                                g.drawString(strings[47 + i], originX + 120 - (i==1?27:42), originY + 160 - 44 + 20 * i, 20);
                            }
                            g.setColor(150, 150, 150);
                            g.drawString(">", originX + 120 + 70, originY + 160 + 50, 24);
                            // With battleCounters[2] at 1, each line gets a marker cut from
                            // levelSprites[15]. One marker switches its source to the sheet row 21
                            // pixels lower, chosen by fillLevel: 1-5 for line 0, 6-10 for line 1,
                            // 11-15 for line 2, 16-20 for line 3 and 21-25 for line 4. For
                            // example, fillLevel 7 switches only the 29-wide marker at offset 92.
                            // Zero or values above 25 switch none.
                            if(battleCounters[2]==1) {
                                drawClippedImage(g, originX + 120 - 65, originY + 160 - 50, 12, 21, levelSprites[15], originX + 120 - 65, originY + 160 -(fillLevel>0&&fillLevel<=5?21:0) - 50, 20);
                                drawClippedImage(g, originX + 120 - 65, originY + 160 - 30, 29, 21, levelSprites[15], originX + 120 - 65 -92, originY + 160 - 30-(fillLevel>5&&fillLevel<=10?21:0), 20);
                                drawClippedImage(g, originX + 120 - 65, originY + 160 - 10, 15, 21, levelSprites[15], originX + 120 - 65 -61, originY + 160 - 10-(fillLevel>10&&fillLevel<=15?21:0), 20);
                                drawClippedImage(g, originX + 120 - 65, originY + 160 + 10, 15, 21, levelSprites[15], originX + 120 - 65 -77, originY + 160 + 10-(fillLevel>15&&fillLevel<=20?21:0), 20);
                                drawClippedImage(g, originX + 120 - 65, originY + 160 + 30, 12, 21, levelSprites[15], originX + 120 - 65 -12, originY + 160 + 30-(fillLevel>20&&fillLevel<=25?21:0), 20);

                            }

                            break;
                        case 1:
                            for (int i = 0; i < 5; i++) {
                                g.drawString(strings[52 + i], originX + 120 - 45, originY + 160 - 44 + 20 * i, 20);
                            }
                            g.setColor(150, 150, 150);
                            g.drawString("<", originX + 120 - 70, originY + 160 + 50, 20);
                            if(battleCounters[2]==1) {
                                // This page has three markers, at offsets 24, 36 and 49, on lines
                                // 0, 1 and 3. A fillLevel above 15 switches none of them.
                                drawClippedImage(g, originX + 120 - 65, originY + 160 - 50, 12, 21, levelSprites[15], originX + 120 - 65 - 24, originY + 160 - 50 -(fillLevel>0&&fillLevel<=5?21:0), 20);
                                drawClippedImage(g, originX + 120 - 65, originY + 160 - 30, 13, 21, levelSprites[15], originX + 120 - 65 -36, originY + 160 - 30-(fillLevel>5&&fillLevel<=10?21:0), 20);
                                drawClippedImage(g, originX + 120 - 65, originY + 160 + 10, 12, 21, levelSprites[15], originX + 120 - 65 -49, originY + 160 + 10-(fillLevel>10&&fillLevel<=15?21:0), 20);
                            }
                            break;
                    }
                    drawSelector(g);
                    drawRightIcon(g);
                    break;


            }



        } else {
            // levelSprites[10] holds three 123x123 frames at offsets 0, 123 and 246, shown for two
            // steps each. Steps 5 and 6 skip the white fill, so they draw over what was already
            // there. Negative values draw nothing.
            switch (battleCounters[6]) {
                case 0:
                    g.setColor(255,255,255);
                    g.fillRect(originX, originY, 240, 320);
                    break;

                case 1:
                case 2:
                    g.setColor(255,255,255);
                    g.fillRect(originX, originY, 240, 320);
                    drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123,levelSprites[10],originX + 120 - 61, originY + 160 - 61, 20);
                    break;

                case 3:
                case 4:
                    g.setColor(255,255,255);
                    g.fillRect(originX, originY, 240, 320);
                    drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123,levelSprites[10],originX + 120 - 61-123, originY + 160 - 61, 20);
                    break;

                case 5:
                case 6:
                    drawClippedImage(g, originX + 120 - 61, originY + 160 - 61, 123, 123,levelSprites[10],originX + 120 - 61-246, originY + 160 - 61, 20);
                    break;
            }
        }


    }



}
