import com.alcatelonetouchx.CanvasPlus;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class GameCanvas extends CanvasPlus implements Runnable {
    static final int softKeyLeft = -4;
    JuMong midlet;
    int state;
    static final int LINE_LIMIT = 100;
    static final int SCREEN_HALF = 120;
    static final int SCREEN_RESULT = 300;
    int gameMode;
    int menuIndex;
    int cameraX;
    int baseX;
    Thread gameThread;
    boolean running;
    boolean busy;
    MusicPlayer music;
    private int phase;

    /**
     * 弹窗的过渡（动画）步数。
     */
    private int transitionStep;

    /**
     * 弹窗的高度。
     */
    private int transitionHeight;

    /**
     * 弹窗的宽度。
     */
    private int transitionWidth;

    EventScheduler mapData;
    Player2 board;
    TrapManager cutscene;
    public int coinCount;
    public int optionIndex;
    public int stage;
    public int lives;
    int keyCode;
    int auxCounter;
    int delayTimer;
    int[] introCounters;
    int[] loadingCounters;
    int[] battleCounters;
    int[] dialogOffsets;
    int[] menuState;
    int[] bonusFlags;
    private String[] labels;
    private int currentLine;
    private int charIndex;
    public int itemCount;
    int cursor;
    int fillLevel;
    int gameOverTick;
    final String title;
    int soundToggle;
    int dropTimer;
    public int stateCode;
    public int entryCount;
    public int energy;
    public boolean pausedFlag;
    int[][] hitBoxes;
    public int ticks;
    int frames;

    public void handleKey(int key) {
        // While a bonus pause is running (either bonusFlags slot nonzero), every key is dropped,
        // including pause and menu, so nothing can interrupt the 31-tick wait counted in run(). A
        // null bonusFlags lets keys through.
        if (bonusFlags != null && (bonusFlags[0] != 0 || bonusFlags[1] != 0)) {
            return;
        }
        // These three are set for every key that passes the guard, even keys the switch below
        // ignores.
        auxCounter = 1;
        keyCode = key;
        delayTimer = 1;
        switch (keyCode) {
            case -7:
                state = 65;
                break;
            case -6:
                // The menu cannot open while action 10 or 15 (the '*' and '#' moves) is playing.
                // busy stays true while resources are rebuilt so run() neither updates nor
                // repaints a half-built menu.
                if (board.action != 10 && board.action != 15) {
                    busy = true;
                    state = 90;
                    clearResources();
                    initState();
                    drawScene();
                    // The game's scroll position is kept in baseX and restored when the menu
                    // resumes play (menuIndex 0 in updateMenu), because the menu draws with
                    // cameraX at 0.
                    baseX = cameraX;
                    cameraX = 0;
                    busy = false;
                }
                break;
            case -5:
            case '5':
                if (board.grounded) {
                    board.action = 5;
                    board.startAction();
                }
                break;
            case -4:
            case '6': //move right
                if (board.grounded) {
                    board.action = 4;
                    board.startAction();
                }
                break;
            case -3:
            case '4': //move left
                if (board.grounded) {
                    board.action = 3;
                    board.startAction();
                }
                break;
            case -2:
            case '8': //move down
                if (board.grounded) {
                    board.action = 2;
                    board.startAction();
                }
                break;
            case -1:
            case '2': //move up
                if (board.grounded) {
                    board.action = 1;
                    board.startAction();
                }
                break;
            // Ammo gates on the ground are 30 for '#', 40 for '*', 3 for '0' and 20 for '7'. Below
            // the gate the key does nothing.
            case '#':
                if (board.grounded && board.ammo >= 30) {
                    board.action = 15;
                    board.startAction();
                }
                break;
            case '*':
                if (board.grounded && board.ammo >= 40) {
                    board.action = 10;
                    board.startAction();
                }
                break;
            case '0':
                if (board.grounded && board.ammo >= 3) {
                    board.action = 8;
                    board.startAction();
                }
                break;
            case '1':
                if (board.grounded) {
                    board.action = 6;
                    board.startAction();
                }
                break;
            case '3':
                if (board.grounded) {
                    board.action = 7;
                    board.startAction();
                }
                break;
            case '7':
                if (board.grounded && board.ammo >= 20) {
                    Player2.phase = 1;
                    board.action = 14;
                    board.startAction();
                }
                break;
            case '9':
                if (!board.grounded) {
                    // In the air, '9' chains only out of a running move that has reached frame 5:
                    // action 14 leads to 13, and action 5 leads to 11 only when Player2.phase is
                    // 5. Both need ammo of at least 10. After the first branch the action is 13,
                    // so the second cannot fire in the same press.
                    if (board.action == 14 && board.frame >= 5 && board.ammo >= 10) {
                        board.action = 13;
                        board.startAction();
                    }
                    if (board.action == 5) {
                        if (Player2.phase == 5 && board.frame >= 5 && board.ammo >= 10) {
                            board.action = 11;
                            board.startAction();
                        }
                    }
                    break;
                }
                // On the ground, '9' starts action 12 for 15 ammo and resets Player2.phase to 1,
                // as '7' does.
                if (board.ammo >= 15) {
                    Player2.phase = 1;
                    board.action = 12;
                    board.startAction();
                }
                break;
            default:
                break;
        }
    }

    private void handleMenuKey(int key) {
        // Menu keys count only while the panel is fully open (menuState[2] == 2). Presses during
        // the slide in or out are ignored.
        if (menuState[2] == 2) {
            switch (menuIndex) {
                case -1:
                    switch (key) {
                        case -6:
                        case -5:
                        case 53:
                            menuState[2] = 1;
                            // Confirming does not switch screens here. menuState[4] stores the
                            // target and menuState[2] = 1 starts the close slide. updateMenu
                            // copies the target into menuIndex once the slide reaches 0.
                            menuState[4] = menuState[0];
                            playSound(25);
                            break;
                        case -2:
                        case 56:
                            menuState[0]++;
                            if (menuState[0] > 4) {
                                menuState[0] = 0;
                            }
                            // Setting this to -1 restarts the highlight animation, which
                            // updateMenu counts up to 3.
                            menuState[1] = -1;
                            playSound(9);
                            break;
                        case -1:
                        case 50:
                            menuState[0]--;
                            if (menuState[0] < 0) {
                                menuState[0] = 4;
                            }
                            menuState[1] = -1;
                            playSound(9);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (key) {
                        case -7:
                            playSound(25);
                            menuState[2] = 1;
                            // Submenus close back to the list (target -1), with menuState[0] set
                            // to their own entry so the selection lands where it was.
                            menuState[4] = -1;
                            menuState[0] = 1;
                            cursor = 0;
                            break;
                        case -4:
                        case 54:
                            cursor++;
                            // cursor is clamped to 0..10, not wrapped.
                            if (cursor > 10) {
                                cursor = 10;
                            }
                            break;
                        case -3:
                        case 52:
                            cursor--;
                            if (cursor < 0) {
                                cursor = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (key) {
                        case -7:
                            saveSettings();
                            playSound(25);
                            menuState[2] = 1;
                            menuState[4] = -1;
                            menuState[0] = 2;
                            break;
                        case -4:
                        case 54:
                            switch (menuState[5]) {
                                case 0:
                                    coinCount++;
                                    if (coinCount > 5) {
                                        coinCount = 0;
                                    }
                                    // The volume is applied at once so the click that follows
                                    // plays at the new level. Values wrap 5 to 0 and 0 to 5.
                                    music.applyVolume();
                                    playSound(9);
                                    break;
                                case 2:
                                    optionIndex++;
                                    // optionIndex wraps over 0..2 and sets the frame delay in
                                    // state 60: 70, 110 or 150 ms.
                                    if (optionIndex > 2) {
                                        optionIndex = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -3:
                        case 52:
                            switch (menuState[5]) {
                                case 0:
                                    coinCount--;
                                    if (coinCount < 0) {
                                        coinCount = 5;
                                    }
                                    music.applyVolume();
                                    playSound(9);
                                    break;
                                case 2:
                                    optionIndex--;
                                    if (optionIndex < 0) {
                                        optionIndex = 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            // Rows step by 2, so menuState[5] only takes 0 or 2. From 2, +2 gives
                            // 4, which wraps to 0.
                            menuState[5] += 2;
                            if (menuState[5] > 2) {
                                menuState[5] = 0;
                            }
                            break;
                        case -1:
                        case 50:
                            menuState[5] -= 2;
                            if (menuState[5] < 0) {
                                menuState[5] = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (key) {
                        case -7:
                            menuState[2] = 1;
                            menuState[4] = -1;
                            menuState[0] = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (key) {
                        case -7:
                        case 49:
                            playSound(25);
                            menuState[2] = 1;
                            menuState[4] = -1;
                            menuState[0] = 4;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            // With soundToggle at 0, confirm only returns to the list. Any other
                            // value saves and ends the MIDlet. Left or right flips the toggle, and
                            // updateMenu resets it to 0 each time this screen is entered.
                            if (soundToggle == 0) {
                                playSound(25);
                                menuState[2] = 1;
                                menuState[4] = -1;
                                menuState[0] = 4;
                                break;
                            }
                            saveSettings();
                            midlet.destroyApp(true);
                            break;
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            soundToggle = soundToggle == 0 ? 1 : 0;
                            break;
                        // Key 50 ('2') saves and exits without checking soundToggle.
                        case 50:
                            saveSettings();
                            midlet.destroyApp(true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads images from /img/<resPath>.mpng. The first skipCount entries are passed over, then
     * entries fill images[startIdx..endIdx], both ends inclusive. Any exception, including a
     * missing resource where getResourceAsStream yields null, ends loading silently and leaves the
     * remaining slots unchanged.
     */
    public void loadImages(Image[] images, String resPath, int startIdx, int endIdx, int skipCount) {
        try {
            InputStream in = getClass().getResourceAsStream("/img/" + resPath + ".mpng");
            // each entry is a little-endian 16-bit length followed by the image bytes
            for (int i = 0; i < skipCount; i++) {
                // Low byte first. For example, bytes 0x10 then 0x02 give 0x0210 = 528 bytes, and
                // no entry can exceed 65535.
                int length = in.read() | in.read() << 8;
                in.read(new byte[length], 0, length);
            }
            for (int i = startIdx; i <= endIdx; i++) {
                int length = in.read() | in.read() << 8;
                byte[] data = new byte[length];
                in.read(data, 0, length);
                images[i] = Image.createImage(data, 0, length);
                data = null;
                // frames counts every image loaded, across all calls.
                frames++;
            }
            in.close();
            in = null;
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the track that belongs to the current screen when the canvas is shown again,
     * because hideNotify stopped it.
     */
    protected void showNotify() {
        if (state == 20) {
            playSound(38);
        }
        if (state == 40 || state == 50 || state == 80) {
            playSound(36);
        }
        if (state == 70) {
            playSound(15);
        }
    }

    /**
     * When hidden, music stops and live play (state 60) drops into the pause screen, so play does
     * not resume by itself on return.
     */
    protected void hideNotify() {
        music.stop();
        if (state == 60) {
            state = 65; // pause
        }
        repaint();
    }

    public void run() {
        while (running) {
            // While busy, the frame skips both update and repaint but still sleeps.
            if (!busy) {
                switch (state) {
                    case 10:
                        introCounters[0]++;
                        // The splash holds for 31 ticks before the intro starts.
                        if (introCounters[0] > 30) {
                            busy = true;
                            state = 15;
                            initState();
                            drawScene();
                            busy = false;
                        }
                        break;
                    case 15:
                        updateIntro();
                        break;
                    case 20:
                        updateLoading();
                        break;
                    case 30:
                        // The scroll screen waits 7 ticks before its animation starts.
                        if (battleCounters[6] < 7) {
                            battleCounters[6]++;
                            break;
                        }
                        updateScroll();
                        break;
                    case 40:
                        charIndex++;
                        break;
                    case 50:
                        try {
                            updateFade();
                        } catch (Exception ex) {
                        }
                        break;
                    case 60:
                        updateStage();
                        if (pausedFlag) {
                            tickAnimation();
                        }
                        if (gameMode == 10) {
                            if (bonusFlags[0] == 0) {
                                update();
                                // boosted is cleared after the overlay is shown, so one boost
                                // shows the overlay only once.
                                if (board.impactLevel > 3 && board.boosted) {
                                    board.loadImpactImage();
                                    board.overlayImage = 1;
                                    board.overlayTick = 0;
                                    board.boosted = false;
                                    board.showingOverlay = true;
                                }
                            } else {
                                // During a bonus pause, update() is skipped for 31 ticks, then the
                                // overlay is shown and both flags are cleared.
                                bonusFlags[1]++;
                                if (bonusFlags[1] > 30) {
                                    bonusFlags[0] = 0;
                                    bonusFlags[1] = 0;
                                    board.loadImpactImage();
                                    board.overlayImage = 1;
                                    board.overlayTick = 0;
                                    board.showingOverlay = true;
                                }
                            }
                        } else if (bonusFlags[0] == 0) {
                            update();
                            if (board.impactLevel > 3 && board.boosted) {
                                board.loadImpactImage();
                                board.overlayImage = 1;
                                board.overlayTick = 0;
                                board.boosted = false;
                                board.showingOverlay = true;
                            }
                        } else {
                            bonusFlags[1]++;
                            if (bonusFlags[1] > 30) {
                                bonusFlags[0] = 0;
                                bonusFlags[1] = 0;
                                board.loadImpactImage();
                                board.overlayImage = 1;
                                board.overlayTick = 0;
                                board.showingOverlay = true;
                            }
                        }
                        // Events fire first, then counters refresh, then the list is re-sorted, so
                        // events added this tick are ordered before the next one.
                        if (gameMode == 10) {
                            mapData.triggerEventsByTurn();
                        } else {
                            mapData.triggerEventsByStep();
                        }
                        // Cutscene updates are held back while the board is transitioning.
                        if (!board.transitioning) {
                            cutscene.update();
                        }
                        mapData.refreshCounters();
                        EventScheduler.sortEventsByTime();
                        if (board.gameOver) {
                            busy = true;
                            gameOverTick = 0;
                            state = 70;
                            clearResources();
                            initState();
                            drawScene();
                            busy = false;
                        }
                        // This check runs after the game-over check. If both hold in one tick,
                        // state ends as 200 or 100, not 70.
                        if (dropTimer > 20) { // finished
                            if (gameMode == 10) {
                                state = 200;
                                transitionHeight = 1;
                                transitionWidth = 1;
                                transitionStep = 0;
                            } else {
                                state = 100;
                                clearResources();
                                initState();
                            }
                        }
                        break;
                    case 80:
                        // Each of the three boxes moves left by its own speed in slot 2 and
                        // re-enters at x 240 once past its own left limit.
                        for (int i = 0; i < 3; i++) {
                            hitBoxes[i][0] -= hitBoxes[i][2];
                        }
                        if (hitBoxes[0][0] < -32) {
                            hitBoxes[0][0] = 240;
                        }
                        if (hitBoxes[1][0] < -86) {
                            hitBoxes[1][0] = 240;
                        }
                        if (hitBoxes[2][0] < -52) {
                            hitBoxes[2][0] = 240;
                        }
                        break;
                    case 90:
                        updateMenu();
                        break;
                    case 100:
                    case 120:
                        charIndex++;
                        // The extra step means charIndex never rests on a multiple of 3 after this
                        // tick: 1, 2, 4, 5, 7 and so on, averaging 1.5 per tick.
                        if (charIndex % 3 == 0) {
                            charIndex++;
                        }
                        break;
                    case 200:
                        transitionStep++;
                        // Steps 1 to 19 grow the popup. From 1×1 it reaches height 134 and width
                        // 115. Step 20 swaps in a new stage while the popup covers the screen.
                        // Steps 21 to 39 shrink it back to 1×1, and step 40 resumes play.
                        if (transitionStep < 20) {
                            transitionHeight += 7;
                            transitionWidth += 6;
                        } else if (transitionStep == 20) {
                            ticks++;
                            stage = randomInt(3, 10);
                            lives = 1;
                            clearResources();
                            initState();
                        } else if (transitionStep < 40) {
                            transitionHeight -= 7;
                            transitionWidth -= 6;
                        } else if (transitionStep >= 40) {
                            state = 60;
                        }
                        break;
                    case 300:
                        board.step();
                        handleKeyInput();
                        break;
                    default:
                        break;
                }
                // The repaint area reaches 16 pixels below getHeight().
                repaint(0, 0, getWidth(), getHeight() + 16);
            }
            try {
                if (state == 60) {
                    // Only live play uses the option-based delay. Every other state runs at 100 ms
                    // per frame.
                    Thread.sleep(70 + optionIndex * 40);
                    continue;
                }
                Thread.sleep(100L);
            } catch (Exception ex) {
            }
        }
    }

    private void updateIntro() {
        introCounters[0]++;
        introCounters[2]++;
        // Every 4 ticks, introCounters[1] moves by introCounters[3] and reverses at 0 and 3, so it
        // bounces 0, 1, 2, 3, 2, 1, 0.
        if (introCounters[0] % 4 == 0) {
            introCounters[1] += introCounters[3];
            if (introCounters[1] == 0) {
                introCounters[3] = 1;
            } else if (introCounters[1] == 3) {
                introCounters[3] = -1;
            }
        }
        if (introCounters[0] > 30) {
            busy = true;
            state = 20;
            clearResources();
            initState();
            drawScene();
            busy = false;
        }
    }

    private void updateLoading() {
        // Each tick counter 0 reaches 1 and is reset at once, so loadingCounters[1] advances one
        // per tick. At 26 this method stops advancing it and cycles loadingCounters[2] over 0..7
        // instead. Leaving at 30 needs loadingCounters[1] past 26.
        if (loadingCounters[1] != 26) {
            loadingCounters[0]++;
        } else {
            loadingCounters[2]++;
            if (loadingCounters[2] > 7) {
                loadingCounters[2] = 0;
            }
        }
        if (loadingCounters[0] > 0) {
            loadingCounters[0] = 0;
            loadingCounters[1]++;
        }
        if (loadingCounters[1] > 29) {
            music.stop();
            busy = true;
            state = 30;
            clearResources();
            initState();
            drawScene();
            busy = false;
        }
    }

    private void updateScroll() {
        if (gameMode == -1) {
            if (battleCounters[1] < 4 && battleCounters[16] <= 1) {
                battleCounters[1]++;
            }
            // battleCounters[16] is the phase: 0 opens, 1 is open, 2 closes. battleCounters[15] is
            // the shared offset and slots 8..14 are per-row offsets.
            scroll: switch (battleCounters[16]) {
                case 0:
                    switch (battleCounters[0]) {
                        case 0:
                            battleCounters[7] = 0;
                            // Entries 0 and 1 grow by 10 per tick up to 62. Entries 2 to 7 jump
                            // straight to 6.
                            if (battleCounters[15] < 62) {
                                battleCounters[15] += 10;
                                break;
                            }
                            battleCounters[15] = 62;
                            battleCounters[16] = 1;
                            break;
                        case 1:
                            battleCounters[8] = 0;
                            if (battleCounters[15] < 62) {
                                battleCounters[15] += 10;
                                break;
                            }
                            battleCounters[15] = 62;
                            battleCounters[16] = 1;
                            break;
                        case 2:
                            battleCounters[9] = 0;
                            battleCounters[15] = 6;
                            battleCounters[16] = 1;
                            break;
                        case 3:
                            battleCounters[10] = 0;
                            battleCounters[15] = 6;
                            battleCounters[16] = 1;
                            break;
                        case 4:
                            battleCounters[11] = 0;
                            battleCounters[15] = 6;
                            battleCounters[16] = 1;
                            break;
                        case 5:
                            battleCounters[12] = 0;
                            battleCounters[15] = 6;
                            battleCounters[16] = 1;
                            break;
                        case 6:
                            battleCounters[13] = 0;
                            battleCounters[15] = 6;
                            battleCounters[16] = 1;
                            break;
                        case 7:
                            battleCounters[14] = 0;
                            battleCounters[15] = 6;
                            battleCounters[16] = 1;
                            break;
                        default:
                            break;
                    }
                    // The cases fall through on purpose. Starting at battleCounters[18], every row
                    // slot from 8+[18] up to 13 gets the offset, then slot 14 below. 6 sets only
                    // slot 14. Any other value skips all of them.
                    switch (battleCounters[18]) {
                        case 0:
                            battleCounters[8] = battleCounters[15];
                        case 1:
                            battleCounters[9] = battleCounters[15];
                        case 2:
                            battleCounters[10] = battleCounters[15];
                        case 3:
                            battleCounters[11] = battleCounters[15];
                        case 4:
                            battleCounters[12] = battleCounters[15];
                        case 5:
                            battleCounters[13] = battleCounters[15];
                            break;
                        case 6:
                            break;
                        default:
                            break scroll;
                    }
                    battleCounters[14] = battleCounters[15];
                    break;
                case 1:
                    // Falls through from the selected row down to slot 9, then slot 8 is cleared.
                    // Entry 1 clears only slot 8. 0 or above 7 clears nothing.
                    switch (battleCounters[0]) {
                        case 1:
                            break;
                        case 7:
                            battleCounters[14] = 0;
                        case 6:
                            battleCounters[13] = 0;
                        case 5:
                            battleCounters[12] = 0;
                        case 4:
                            battleCounters[11] = 0;
                        case 3:
                            battleCounters[10] = 0;
                        case 2:
                            battleCounters[9] = 0;
                            break;
                        default:
                            break scroll;
                    }
                    battleCounters[8] = 0;
                    break;
                case 2:
                    // Closing reduces the offset by 10. Past 0, the phase returns to 0 and the
                    // selection becomes battleCounters[18].
                    battleCounters[15] -= 10;
                    if (battleCounters[15] < 0) {
                        battleCounters[15] = 0;
                        battleCounters[16] = 0;
                        battleCounters[0] = battleCounters[18];
                    }
                    switch (battleCounters[0]) {
                        case 0:
                            battleCounters[8] = battleCounters[15];
                        case 1:
                            battleCounters[9] = battleCounters[15];
                        case 2:
                            battleCounters[10] = battleCounters[15];
                        case 3:
                            battleCounters[11] = battleCounters[15];
                        case 4:
                            battleCounters[12] = battleCounters[15];
                        case 5:
                            battleCounters[13] = battleCounters[15];
                            break;
                        case 6:
                            break;
                        default:
                            break scroll;
                    }
                    battleCounters[14] = battleCounters[15];
                    break;
                default:
                    break;
            }
        } else {
            switch (battleCounters[2]) {
                case 0:
                    // The panel slides 20 per tick: 0, 20 … 140, then 160 clamps to 152 on the 8th
                    // tick. When closing, gameMode switches to battleCounters[4] only once the
                    // panel is fully shut.
                    battleCounters[3] += 20;
                    if (battleCounters[3] > 152) {
                        battleCounters[3] = 152;
                        battleCounters[2] = 1;
                    }
                    break;
                case 2:
                    battleCounters[3] -= 20;
                    if (battleCounters[3] < 0) {
                        gameMode = battleCounters[4];
                        battleCounters[3] = 0;
                        battleCounters[2] = 0;
                    }
                    break;
                default:
                    break;
            }
            // fillLevel cycles 0..25 for cursor 0 and 0..15 for cursor 1, matching cursor 9 and 10
            // in updateMenu.
            if (gameMode == 13) {
                switch (cursor) {
                    case 0:
                        fillLevel++;
                        if (fillLevel > 25) {
                            fillLevel = 0;
                        }
                        break;
                    case 1:
                        fillLevel++;
                        if (fillLevel > 15) {
                            fillLevel = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void updateMenu() {
        switch (cursor) {
            case 9:
                fillLevel++;
                if (fillLevel > 25) {
                    fillLevel = 0;
                }
                break;
            case 10:
                fillLevel++;
                if (fillLevel > 15) {
                    fillLevel = 0;
                }
                break;
            default:
                break;
        }
        // menuState[2] is the panel phase: 0 slides open, 1 slides shut, 2 is open. menuState[3]
        // is the slide offset, capped at 152.
        switch (menuState[2]) {
            case 0://transition effect
                switch (menuIndex) {
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Only menuIndex -1 to 4 slide open. Any other value leaves the panel
                        // stuck in phase 0.
                        menuState[3] += 20;
                        if (menuState[3] > 152) {
                            menuState[3] = 152;
                            menuState[2] = 2;
                        }
                        return;
                    default:
                        return;
                }
            case 1: //transition effect
                menuState[3] -= 20;
                if (menuState[3] < 0) {
                    menuState[3] = 0;
                    // The stored target takes effect only when the panel is fully shut.
                    menuIndex = menuState[4];
                    menuState[2] = 0;
                    switch (menuIndex) {
                        // Resume skips initState, so play continues where it stopped, and cameraX
                        // comes back from baseX.
                        case 0:
                            busy = true;
                            state = 60;
                            clearResources();
                            resetTransition();
                            cameraX = baseX;
                            busy = false;
                            break;
                        case 3:
                            busy = true;
                            state = 30;
                            clearResources();
                            initState();
                            drawScene();
                            busy = false;
                            break;
                        case 4:
                            // The quit screen always opens with soundToggle at 0, so confirm
                            // returns to the list unless the toggle is flipped.
                            soundToggle = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                if (menuState[1] < 3) {
                    menuState[1]++;
                }
                break;
            default:
                break;
        }
    }

    private void updateFade() {
        // Opens by 15 per tick to 152 in 11 ticks. Closing to 0 marks the dialog done in
        // dialogOffsets[2], stops the music and starts play in state 60.
        switch (dialogOffsets[0]) {
            case 0:
                dialogOffsets[1] += 15;
                if (dialogOffsets[1] > 152) {
                    dialogOffsets[1] = 152;
                    dialogOffsets[0] = 2;
                }
                break;
            case 1:
                dialogOffsets[1] -= 15;
                if (dialogOffsets[1] < 0) {
                    dialogOffsets[1] = 0;
                    dialogOffsets[2] = 1;
                    music.stop();
                    busy = true;
                    state = 60;
                    clearResources();
                    initState();
                    busy = false;
                }
                break;
            default:
                break;
        }
    }
}
