import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and animates the per-stage background sprites. spriteX, spriteY and spriteState are
 * parallel arrays whose lengths and meaning depend on the stage, and loadStage sets them up.
 */
class GameCanvas extends CanvasPlus implements Runnable {

    int cameraX;
    int originX;
    int originY;
    private int phase;
    Graphics backBuffer;
    public int stage_type;
    public int stage;
    /**
     * The three methods use the literal 10, not this field, so changing this value alone does not
     * change the cycle.
     */
    static int stagesPerCycle = 10;
    Image[] overlayImages;
    Image[] sprites2;
    public int[] spriteX;
    public int[] spriteY;
    public int[] spriteState;
    public int frameCounter;
    int[] introCounters;
    public int option_index;

    public void drawStage(Graphics graphics) {
        // Stages repeat every 10: stage 10, 20 or 30 gives 0 here and maps to case 10, while stage
        // 13 maps to case 3. updateStage and loadStage use the same mapping, and each case reads
        // array slots that only the matching loadStage case allocates.
        int i = stage % 10;
        if (i == 0) {
            i = 10;
        }
        switch (i) {
            default:
                break;

            case 1: // '\001'
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so positions are top-left corners.
                // Screen x is world x plus originX minus cameraX.
                drawTiledH(graphics, sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, spriteState[0], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[1] + originX - cameraX, spriteY[1] + originY, spriteState[1], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[2] + originX - cameraX, spriteY[2] + originY, spriteState[2], 3, 20);
                break;

            case 2: // '\002'
                drawTiledH(graphics, sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, spriteState[0], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[1] + originX - cameraX, spriteY[1] + originY, spriteState[1], 3, 20);
                // Sprite 2 shows only while spriteState[1] is 3. updateStage reaches that once per
                // 1..3 cycle, advancing one step every third frame.
                if (spriteState[1] == 3) {
                    graphics.drawImage(sprites2[1], spriteX[2] + originX - cameraX, spriteY[2] + originY, 20);
                }
                break;

            case 3: // '\003'
            case 6: // '\006'
                graphics.drawImage(sprites2[1], spriteX[1] + originX - cameraX, spriteY[1] + originY, 20);
                graphics.drawImage(sprites2[2], spriteX[2] + originX - cameraX, spriteY[2] + originY, 20);
                graphics.drawImage(sprites2[3], spriteX[3] + originX - cameraX, spriteY[3] + originY, 20);
                graphics.drawImage(sprites2[4], spriteX[4] + originX - cameraX, spriteY[4] + originY, 20);
                // Index 0 is drawn after 1 to 4, so it sits on top of them.
                graphics.drawImage(sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, 20);
                break;

            case 4: // '\004'
                drawTiledH(graphics, sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, spriteState[0], 4, 20);
                drawTiledH(graphics, sprites2[0], spriteX[1] + originX - cameraX, spriteY[1] + originY, spriteState[1], 4, 20);
                break;

            case 5: // '\005'
                graphics.drawImage(sprites2[1], spriteX[1] + originX - cameraX, spriteY[1] + originY, 20);
                graphics.drawImage(sprites2[2], spriteX[2] + originX - cameraX, spriteY[2] + originY, 20);
                graphics.drawImage(sprites2[3], spriteX[3] + originX - cameraX, spriteY[3] + originY, 20);
                graphics.drawImage(sprites2[4], spriteX[4] + originX - cameraX, spriteY[4] + originY, 20);
                graphics.drawImage(sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, 20);
                drawTiledH(graphics, sprites2[5], spriteX[5] + originX - cameraX, spriteY[5] + originY, spriteState[0], 4, 20);
                drawTiledH(graphics, sprites2[5], spriteX[6] + originX - cameraX, spriteY[6] + originY, spriteState[1], 4, 20);
                break;
            case 10:
                // From here on, spriteX is one slot ahead of spriteY: spriteX[8..11] pair with
                // spriteY[7..10], and spriteX[12] and [13] pair with spriteY[11] and [12].
                // loadStage sizes the arrays 14 and 13 to match.
                graphics.drawImage(sprites2[7], spriteX[8] + originX - cameraX, spriteY[7] + originY, 20);
                graphics.drawImage(sprites2[8], spriteX[9] + originX - cameraX, spriteY[8] + originY, 20);
                graphics.drawImage(sprites2[9], spriteX[10] + originX - cameraX, spriteY[9] + originY, 20);
                graphics.drawImage(sprites2[10], spriteX[11] + originX - cameraX, spriteY[10] + originY, 20);
                graphics.drawImage(sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, 20);
                graphics.drawImage(sprites2[1], spriteX[1] + originX - cameraX, spriteY[1] + originY, 20);
                graphics.drawImage(sprites2[2], spriteX[2] + originX - cameraX, spriteY[2] + originY, 20);
                drawTiledH(graphics, sprites2[3], spriteX[3] + originX - cameraX, spriteY[3] + originY, spriteState[0], 3, 20);
                drawTiledH(graphics, sprites2[4], spriteX[4] + originX - cameraX, spriteY[4] + originY, spriteState[1], 2, 20);
                drawTiledH(graphics, sprites2[4], spriteX[5] + originX - cameraX, spriteY[5] + originY, spriteState[2], 2, 20);
                for (int j = 0; j < 5; j++) {
                    // Each pass draws a 28-pixel strip as two 14-pixel halves with different
                    // states. Five passes cover 140 pixels from spriteX[6] and again from
                    // spriteX[7], both at height spriteY[6].
                    drawTiledH(graphics, sprites2[6], spriteX[6] + originX - cameraX + j * 28, spriteY[6] + originY, spriteState[3], 2, 20);
                    drawTiledH(graphics, sprites2[5], spriteX[6] + originX - cameraX + 14 + j * 28, spriteY[6] + originY, spriteState[4], 2, 20);
                    drawTiledH(graphics, sprites2[6], spriteX[7] + originX - cameraX + j * 28, spriteY[6] + originY, spriteState[3], 2, 20);
                    drawTiledH(graphics, sprites2[5], spriteX[7] + originX - cameraX + 14 + j * 28, spriteY[6] + originY, spriteState[4], 2, 20);
                }
                drawTiledH(graphics, sprites2[11], spriteX[12] + originX - cameraX, spriteY[11] + originY, spriteState[5], 2, 20);
                drawTiledH(graphics, sprites2[11], spriteX[13] + originX - cameraX, spriteY[12] + originY, spriteState[6], 2, 20);
                break;
            case 7: // '\007'
                graphics.drawImage(sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, 20);
                graphics.drawImage(sprites2[1], spriteX[1] + originX - cameraX, spriteY[1] + originY, 20);
                graphics.drawImage(sprites2[2], spriteX[2] + originX - cameraX, spriteY[2] + originY, 20);
                graphics.drawImage(sprites2[3], spriteX[3] + originX - cameraX, spriteY[3] + originY, 20);
                break;
            case 8: // '\b'
                for (int k = 0; k < 5; k++) {
                    drawTiledH(graphics, sprites2[0], (spriteX[0] + originX - cameraX) + 28 * k, spriteY[0] + originY, spriteState[0], 2, 20);
                    drawTiledH(graphics, sprites2[1], (spriteX[0] + originX - cameraX + 14) + 28 * k, spriteY[0] + originY, spriteState[1], 2, 20);
                    drawTiledH(graphics, sprites2[0], (spriteX[1] + originX - cameraX) + 28 * k, spriteY[0] + originY, spriteState[0], 2, 20);
                    drawTiledH(graphics, sprites2[1], (spriteX[1] + originX - cameraX + 14) + 28 * k, spriteY[0] + originY, spriteState[1], 2, 20);
                }
                // The clip is widened to the whole 320x320 area and stays that way after this
                // method returns.
                graphics.setClip(0, 0, 320, 320);
                graphics.drawImage(sprites2[2], spriteX[2] + originX - cameraX, spriteY[1] + originY, 20);
                break;

            case 9: // '\t'
                drawTiledH(graphics, sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, spriteState[0], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[1] + originX - cameraX, spriteY[1] + originY, spriteState[1], 3, 20);
                break;
        }
    }

    public void updateStage() {
        // frameCounter counts every call. The odd-counter tests below move sprites every second
        // call, and the "% 3 == 1" tests every third call. loadStage resets the counter to 0, so
        // the first call (counter 1) always moves.
        frameCounter++;
        int i = stage % 10;
        if (i == 0) {
            i = 10;
        }
        switch (i) {
            case 1: // '\001'
                if (frameCounter % 2 == 1) {
                    for (int j = 0; j < 3; j++) {
                        // Sprite j moves left 10 + j per step. Its height changes by -(5 + j) when
                        // entering state 2 and by +(5 - j) when entering state 3. Each pair of
                        // steps therefore lifts it 2j pixels: 0 for sprite 0, 2 for sprite 1, 4
                        // for sprite 2. Height is never reset on wrap.
                        spriteX[j] -= 10 + j;
                        if (spriteState[j] == 2) {
                            spriteState[j] = 3;
                            spriteY[j] += 5 - j;
                        } else {
                            spriteState[j] = 2;
                            spriteY[j] -= 5 + j;
                        }
                    }

                    // Each sprite has its own left limit. For example, sprite 1 starting at 400
                    // passes -160 after 51 steps (400 - 51*11 = -161) and restarts at 420.
                    if (spriteX[0] < -200) {
                        spriteX[0] = 420;
                    }
                    if (spriteX[1] < -160) {
                        spriteX[1] = 420;
                    }
                    if (spriteX[2] < -300) {
                        spriteX[2] = 420;
                    }
                }
                break;

            case 2: // '\002'
                if (frameCounter % 3 == 1) {
                    for (int k = 0; k < 2; k++) {
                        spriteState[k]++;
                        if (spriteState[k] > 3) {
                            spriteState[k] = 1;
                        }
                    }

                }
                break;

            case 3: // '\003'
            case 6: // '\006'
                if (frameCounter % 2 == 1) {
                    // Slot 0 never moves; only slots 1 to 4 drift right and restart at -96 once
                    // past 320.
                    for (int l = 1; l < 5; l++) {
                        spriteX[l]++;
                        if (spriteX[l] > 320) {
                            spriteX[l] = -96;
                        }
                    }

                }
                break;

            case 4: // '\004'
                if (frameCounter % 2 == 1) {
                    for (int i1 = 0; i1 < 2; i1++) {
                        // Inside the window 100 < x < 120 (bounds excluded), the sprite steps
                        // through states 1 to 4 with offsets (+5,-5), (0,-5), (-5,+5), (+5,+5). A
                        // full cycle moves it 5 right with no net height change. Outside the
                        // window it moves 10 right and 1 down per step. Starting from -30, it
                        // reaches 110 and enters the window after 14 steps.
                        if (spriteX[i1] > 100 && spriteX[i1] < 120) {
                            switch (spriteState[i1]) {
                                default:
                                    break;

                                case 1: // '\001'
                                    spriteState[i1] = 2;
                                    spriteX[i1] += 5;
                                    spriteY[i1] -= 5;
                                    break;

                                case 2: // '\002'
                                    spriteState[i1] = 3;
                                    spriteY[i1] -= 5;
                                    break;

                                case 3: // '\003'
                                    spriteState[i1] = 4;
                                    spriteX[i1] -= 5;
                                    spriteY[i1] += 5;
                                    break;

                                case 4: // '\004'
                                    spriteState[i1] = 1;
                                    spriteX[i1] += 5;
                                    spriteY[i1] += 5;
                                    break;
                            }
                        } else if (spriteX[i1] > 320) {
                            spriteX[i1] = -300;
                            spriteY[i1] = randomInt(80, 110);
                        } else {
                            spriteState[i1] = 1;
                            spriteX[i1] += 10;
                            spriteY[i1]++;
                        }
                    }

                }
                break;

            case 5: // '\005'
                if (frameCounter % 2 == 1) {
                    for (int j1 = 1; j1 < 5; j1++) {
                        spriteX[j1]++;
                        // These slots wrap from beyond 600 back to 100, not to a left edge.
                        if (spriteX[j1] > 600) {
                            spriteX[j1] = 100;
                        }
                    }

                    for (int k1 = 5; k1 < 7; k1++) {
                        if (spriteX[k1] > 100 && spriteX[k1] < 120) {
                            // Sprites 5 and 6 keep their states in spriteState[0] and [1], hence
                            // k1 - 5. drawStage reads the same slots for them.
                            switch (spriteState[k1 - 5]) {
                                default:
                                    break;

                                case 1: // '\001'
                                    spriteState[k1 - 5] = 2;
                                    spriteX[k1] += 5;
                                    spriteY[k1] -= 5;
                                    break;

                                case 2: // '\002'
                                    spriteState[k1 - 5] = 3;
                                    spriteY[k1] -= 5;
                                    break;

                                case 3: // '\003'
                                    spriteState[k1 - 5] = 4;
                                    spriteX[k1] -= 5;
                                    spriteY[k1] += 5;
                                    break;

                                case 4: // '\004'
                                    spriteState[k1 - 5] = 1;
                                    spriteX[k1] += 5;
                                    spriteY[k1] += 5;
                                    break;
                            }
                        } else if (spriteX[k1] > 320) {
                            spriteX[k1] = -300;
                            spriteY[k1] = randomInt(80, 110);
                        } else {
                            spriteState[k1 - 5] = 1;
                            spriteX[k1] += 10;
                            spriteY[k1]++;
                        }
                    }

                }
                break;

            case 7: // '\007'
                if (frameCounter % 2 == 1) {
                    for (int l1 = 0; l1 < 4; l1++) {
                        spriteX[l1]++;
                        if (spriteX[l1] > 320) {
                            spriteX[l1] = -96;
                        }
                    }

                }
                break;

            case 8: // '\b'
                if (frameCounter % 3 == 1) {
                    for (int i2 = 0; i2 < 2; i2++) {
                        // Both states are re-rolled every third frame, so the two strip halves in
                        // drawStage switch images at random.
                        spriteState[i2] = randomInt(1, 2);
                    }

                }
                break;

            case 9: // '\t'
                if (frameCounter % 3 == 1) {
                    for (int j2 = 0; j2 < 2; j2++) {
                        spriteState[j2]++;
                        if (spriteState[j2] > 3) {
                            spriteState[j2] = 1;
                        }
                    }

                }
                break;
            case 10:
                if (frameCounter % 3 == 1) {
                    // State 0 cycles through 1, 2 and 3, and states 1 to 4 are re-rolled each
                    // time.
                    spriteState[0]++;
                    if (spriteState[0] > 3) {
                        spriteState[0] = 1;
                    }
                    for (int j2 = 1; j2 < 5; j2++) {
                        spriteState[j2] = randomInt(1, 2);
                    }
                    for (int j2 = 8; j2 < 12; j2++) {
                        spriteX[j2]++;
                        if (spriteX[j2] > 320) {
                            spriteX[j2] = -96;
                        }
                    }
                    // States 5 and 6 flip between 1 and 2 together. Because loadStage starts them
                    // at 1 and 2, they always stay opposite.
                    if (spriteState[5] == 1) {
                        spriteState[5] = 2;
                    } else {
                        spriteState[5] = 1;
                    }
                    if (spriteState[6] == 1) {
                        spriteState[6] = 2;
                    } else {
                        spriteState[6] = 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void loadStage() {
        // The old arrays and images are dropped and a collection requested before the new stage
        // loads, so both image sets need not be held at once.
        spriteX = null;
        spriteY = null;
        spriteState = null;
        sprites2 = null;
        System.gc();
        frameCounter = 0;
        int i = stage % 10;
        if (i == 0) {
            i = 10;
        }
        // Any exception is discarded. Fields keep whatever was assigned before it, and arrays not
        // yet created remain null.
        try {
            switch (i) {
                default:
                    break;

                case 1: // '\001'
                    sprites2 = new Image[1];
                    loadImages(sprites2, "bgsub", 0, 0, 0);
                    spriteX = new int[3];
                    spriteY = new int[3];
                    spriteState = new int[3];
                    spriteX[0] = 320;
                    spriteY[0] = 20;
                    spriteState[0] = 2;
                    spriteX[1] = 400;
                    spriteY[1] = 50;
                    spriteState[1] = 1;
                    spriteX[2] = 370;
                    spriteY[2] = 60;
                    spriteState[2] = 2;
                    break;

                case 2: // '\002'
                    sprites2 = new Image[2];
                    loadImages(sprites2, "bgsub", 0, 1, 1);
                    spriteX = new int[3];
                    spriteY = new int[3];
                    // Sprite 2 has a position but no state slot; its visibility follows
                    // spriteState[1].
                    spriteState = new int[2];
                    spriteX[0] = 45;
                    spriteY[0] = 70;
                    spriteState[0] = 2;
                    spriteX[1] = 167;
                    spriteY[1] = 70;
                    spriteState[1] = 1;
                    spriteX[2] = 195;
                    spriteY[2] = 55;
                    break;

                // No spriteState is allocated for stages 3, 6 and 7, so it stays null. Their draw
                // and update cases never read it.
                case 3: // '\003'
                    sprites2 = new Image[5];
                    loadImages(sprites2, "bgsub", 0, 4, 3);
                    spriteX = new int[5];
                    spriteY = new int[5];
                    spriteX[0] = 0;
                    spriteY[0] = 0;
                    spriteX[1] = 300;
                    spriteY[1] = 3;
                    spriteX[2] = 210;
                    spriteY[2] = 6;
                    spriteX[3] = 70;
                    spriteY[3] = 4;
                    spriteX[4] = -30;
                    spriteY[4] = 1;
                    break;

                case 4: // '\004'
                    sprites2 = new Image[1];
                    spriteX = new int[2];
                    spriteY = new int[2];
                    spriteState = new int[2];
                    loadImages(sprites2, "bgsub", 0, 0, 8);
                    spriteX[0] = -30;
                    spriteY[0] = 80;
                    spriteState[0] = 1;
                    spriteX[1] = -80;
                    spriteY[1] = 100;
                    spriteState[1] = 1;
                    break;

                case 5: // '\005'
                    sprites2 = new Image[6];
                    loadImages(sprites2, "bgsub", 0, 0, 9);
                    loadImages(sprites2, "bgsub", 1, 4, 4);
                    loadImages(sprites2, "bgsub", 5, 5, 8);
                    spriteX = new int[7];
                    spriteY = new int[7];
                    spriteState = new int[2];
                    spriteX[0] = 94;
                    spriteY[0] = 0;
                    spriteX[1] = 400;
                    spriteY[1] = 3;
                    spriteX[2] = 320;
                    spriteY[2] = 6;
                    spriteX[3] = 200;
                    spriteY[3] = 4;
                    spriteX[4] = 100;
                    spriteY[4] = 1;
                    spriteX[5] = -30;
                    spriteY[5] = 80;
                    spriteState[0] = 1;
                    spriteX[6] = -50;
                    spriteY[6] = 110;
                    spriteState[1] = 1;
                    break;

                case 6: // '\006'
                    sprites2 = new Image[5];
                    loadImages(sprites2, "bgsub", 0, 4, 10);
                    spriteX = new int[5];
                    spriteY = new int[5];
                    spriteX[0] = 113;
                    spriteY[0] = 3;
                    spriteX[1] = 300;
                    spriteY[1] = 3;
                    spriteX[2] = 210;
                    spriteY[2] = 6;
                    spriteX[3] = 100;
                    spriteY[3] = 4;
                    spriteX[4] = -30;
                    spriteY[4] = 1;
                    break;

                case 7: // '\007'
                    sprites2 = new Image[4];
                    loadImages(sprites2, "bgsub", 0, 3, 11);
                    spriteX = new int[4];
                    spriteY = new int[4];
                    spriteX[0] = -30;
                    spriteY[0] = 3;
                    spriteX[1] = 70;
                    spriteY[1] = 6;
                    spriteX[2] = 160;
                    spriteY[2] = 4;
                    spriteX[3] = 300;
                    spriteY[3] = 1;
                    break;

                case 8: // '\b'
                    sprites2 = new Image[3];
                    loadImages(sprites2, "bgsub", 0, 2, 15);
                    spriteX = new int[3];
                    // spriteY has only two slots here: spriteY[0] is shared by both strip rows,
                    // and spriteY[1] belongs to sprite 2.
                    spriteY = new int[2];
                    spriteState = new int[2];
                    spriteX[0] = 17;
                    spriteY[0] = 40;
                    spriteState[0] = 2;
                    spriteX[1] = 208;
                    spriteState[1] = 1;
                    spriteX[2] = 265;
                    spriteY[1] = 165;
                    break;

                case 9: // '\t'
                    sprites2 = new Image[1];
                    loadImages(sprites2, "bgsub", 0, 0, 18);
                    spriteX = new int[2];
                    spriteY = new int[2];
                    spriteState = new int[2];
                    spriteX[0] = 79;
                    spriteY[0] = 59;
                    spriteState[0] = 2;
                    spriteX[1] = 227;
                    spriteY[1] = 59;
                    spriteState[1] = 1;
                    break;

                case 10: // '\n'
                    sprites2 = new Image[12];
                    loadImages(sprites2, "bgsub", 0, 4, 19);
                    loadImages(sprites2, "bgsub", 5, 6, 15);
                    loadImages(sprites2, "bgsub", 7, 10, 11);
                    spriteX = new int[14];
                    spriteY = new int[13];
                    // States 0 to 4 belong to sprites 3 to 7, and states 5 and 6 belong to sprites
                    // 12 and 13.
                    spriteState = new int[7];
                    spriteX[0] = 0;
                    spriteY[0] = 0;
                    spriteX[1] = 90;
                    spriteY[1] = 18;
                    spriteX[2] = 235;
                    spriteY[2] = 19;

                    spriteX[3] = 9;
                    spriteY[3] = 72;
                    spriteState[0] = 1;
                    spriteX[4] = 65;
                    spriteY[4] = 50;
                    spriteState[1] = 2;
                    spriteX[5] = 120;
                    spriteY[5] = 57;
                    spriteState[2] = 1;
                    spriteX[6] = 17;
                    spriteY[6] = 30;
                    spriteState[3] = 2;
                    spriteX[7] = 208;
                    spriteState[4] = 1;
                    spriteX[8] = -30;
                    spriteY[7] = 0;
                    spriteX[9] = 70;
                    spriteY[8] = -2;
                    spriteX[10] = 160;
                    spriteY[9] = 2;
                    spriteX[11] = 300;
                    spriteY[10] = -10;
                    spriteX[12] = 95;
                    spriteY[11] = 200;
                    spriteState[5] = 1;
                    spriteX[13] = 198;
                    spriteY[12] = 152;
                    spriteState[6] = 2;

                    loadImages(sprites2, "bgsub", 11, 11, 24);
                    break;
            }

        } catch (Exception exception) {
        }

    }

    /**
     * Once introCounters[2] exceeds 20, the back buffer is filled white and overlayImages[2] is
     * drawn centred there (anchor 3 is HCENTER | VCENTER). The centre point is originX + 120,
     * originY + 160, the middle of the 240x320 area at the origin.
     */
    public void drawFlash(Graphics graphics) {
        if (introCounters[2] > 20) {
            backBuffer.setColor(255, 255, 255);
            backBuffer.fillRect(0, 0, 320, 320);
            backBuffer.drawImage(overlayImages[2], originX + 120, originY + 160, 3);
        }
        // The clip on graphics is set to that 240x320 area whether or not the flash was drawn.
        graphics.setClip(originX, originY, 240, 320);
    }
}
