import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose key handling depends on the screen code in state, such as 30 for the menu, 60 for
 * play and 100 or 120 for text. Inside the menu, gameMode picks the sub-screen.
 */
class GameCanvas extends CanvasPlus implements Runnable
{
    // =========================================================================
    // === FIELDS ===
    // =========================================================================

    int state;
    /**
     * Set around every screen change. Both key handlers return at once while it is set.
     */
    boolean busy;
    
    int gameMode;
    Player2 board;
    Image effectImage;
    private int startAmmo;
    private int healthRegen;
    int originX;
    int originY;
    int baseX;
    int cameraX;
    int lastKey;
    public int effectRightX;
    public int effectY;
    public int effectLeftX;
    public int effectFrame;
    /**
     * Row in list sub-screens, kept between 0 and 1 or between 0 and 5 depending on the mode.
     */
    int cursor;
    SoundPlayer music;
    JuMong midlet;
    /**
     * 0 or 1 in yes/no dialogs; the left and right keys toggle it. In dialogs 70 and 8, 0 goes
     * ahead and 1 leads back to the menu.
     */
    int menuSelection;
    /**
     * 0 cancels quitting and 1 saves and exits.
     */
    int quitSelection;
    
    // Scrolling offset applied to text screens
    private int scrollOffset;
// Configuration Variables
public int volumeLevel;
/**
 * 0 to 2, wrapping.
 */
public int optionIndex;

    public int lives;
    /**
     * Reaching 11 after a text screen in state 100 leads to screen 80.
     */
    public int stage;
    public int ticks;
    public int score;

    int[] loadingCounters;
    int[] menuState;
    int[] dialogOffsets;
	  int[] coords;
        int[] bonusFlags;

    static final int KEY_RIGHT = -4;
    static final int LINE_LIMIT = 100;
    static final int SCREEN_MENU = 20;

    public boolean effectActive;

    // Text lines shown on story screens
    private String[] labels;
    private int[] frameIndexes;
    private int lastLine;
    private int currentLine;
    private boolean pendingFlag;
    private boolean finished;
    private int charIndex;

    // Generic counter
    public int entryCount;

    int auxCounter;
    private int savedHealth;
    private int savedAmmo;
    private int boardBaseSize;
    private int boardGap;
    /**
     * 0 means there is no game to continue.
     */
    private int savedStage;
    /**
     * 0 means the continue item starts a new game instead.
     */
    private int savedLives;
    private int startHealth;
    private int ammoRegen;

    // =========================================================================
    // === PUBLIC METHODS ===
    // =========================================================================

    /**
     * Advance the effect frame and stop the effect after 3 frames.
     */
    public void tickAnimation() {
        // startAnimation sets the frame to 0; ticks one to three give frames 1 to 3 and keep the
        // effect active, and the fourth tick gives 4 and clears effectActive. Frame 4 falls into
        // the default case of paintFrames and draws nothing.
        int f = this.effectFrame;
        f++;
        this.effectFrame = f;
        if (f > 3) {
            this.effectActive = false;
        }
    }

    /**
     * Start the effect at the given left x, y and right x.
     */
    public void startAnimation(int leftX, int y, int rightX) {
        // The frame is reset before effectActive is set, so an effect that is restarted begins
        // again at its first frame.
        this.effectFrame = 0;
        this.effectLeftX = leftX;
        this.effectY = y;
        this.effectRightX = rightX;
        this.effectActive = true;
    }

    /**
     * Draw the current effect frame.
     */
    public void paintFrames(Graphics g) {
        // Frames 0 and 1 draw one cell pair and frames 2 and 3 another. Screen x is world x minus
        // cameraX plus originX; for example 120 - 40 + 8 = 88.
        switch (this.effectFrame) {
            case 0:
            case 1: {
                drawRepeatGrid(g, this.effectImage, this.effectLeftX - this.cameraX + this.originX, this.effectY + this.originY, 1, 1, 2, 2, 20);
                drawRepeatGrid(g, this.effectImage, this.effectRightX - this.cameraX + this.originX, this.effectY + this.originY, 2, 1, 2, 2, 20);
                break;
            }
            case 2:
            case 3: {
                drawRepeatGrid(g, this.effectImage, this.effectLeftX - this.cameraX + this.originX, this.effectY + this.originY, 1, 2, 2, 2, 20);
                drawRepeatGrid(g, this.effectImage, this.effectRightX - this.cameraX + this.originX, this.effectY + this.originY, 1, 2, 2, 2, 20);
                break;
            }
            default: {
                break;
            }
        }
    }

    // =========================================================================
    // === Input handling ===
    // =========================================================================

    /**
     * Handle a key press according to the current screen state.
     */
    public void keyPressee(int keyCode) {
        // While busy is set, a screen change is in progress and key presses are dropped, so a
        // scene is not rebuilt while another rebuild runs.
        if (this.busy) return;
        int s = this.state;
        switch (s) {
            case 90: {
                handleExtraMenuKey(keyCode);
                break;
            }
            case 80: {
                switch (keyCode) {
                    // The digit keys use their character codes (53 is '5', 49 is '1', 50 is '2',
                    // 35 is '#'). Each negative code is paired with a digit here.
                    case -5:
                    case -1:
                    case 53:
                        // Each press moves the text up 10 pixels, for example 0, then -10, then
                        // -20. No lower bound is applied here.
                        this.scrollOffset -= 10;
                        break;
                    // '#' leaves this screen for the main menu (state 30).
                    case 35:
                        // Every screen change here follows the same order: set busy, change state,
                        // reset, draw, then clear busy.
                        this.busy = true;
                        this.state = 30;
                        resetScene();
                        resetBoard();
                        drawScene();
                        this.busy = false;
                        break;
                }
                break;
            }
            case 70: {
                // confirmation before starting a game
                switch (this.gameMode) {
                    case 10: {
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 53: {
                                if (this.menuSelection == 0) {
                                    this.busy = true;
                                    this.music.stop();
                                    this.state = 60;
                                    this.gameMode = 10;
                                    this.ticks = 0;
                                    this.stage = this.randomInt(3, 10);
                                    this.lives = 1;
                                    this.score = 0;
                                    resetScene();
                                    resetBoard();
                                    // Mode 10 always begins from the start values: health and ammo
                                    // fill to their maxima, one life, score 0, and a stage from
                                    // randomInt(3, 10).
                                    this.board.health = this.startHealth;
                                    this.board.ammo = this.startAmmo;
                                    this.board.baseSize = this.boardBaseSize;
                                    this.board.gap = this.boardGap;
                                    this.board.maxHealth = this.startHealth;
                                    this.board.maxAmmo = this.startAmmo;
                                    this.board.healthRegenRate = this.healthRegen;
                                    this.board.ammoRegenRate = this.ammoRegen;
                                    // computeSizes runs last, after base size and gap are
                                    // assigned, so it works from the values just set.
                                    this.board.computeSizes();
                                    this.busy = false;
                                    break;
                                } else {
                                    this.busy = true;
                                    this.state = 30;
                                    resetScene();
                                    resetBoard();
                                    drawScene();
                                    this.busy = false;
                                    break;
                                }
                            }
                            case 52:
                            case 54:
                            case -4:
                            case -3:
                                this.menuSelection = this.menuSelection == 0 ? 1 : 0;
                                break;
                            // Key '1' repeats the confirm path for selection 0, and key '2'
                            // repeats it for selection 1. These duplicated blocks must be kept in
                            // step.
                            case 49: {
                                this.busy = true;
                                this.music.stop();
                                this.state = 60;
                                this.gameMode = 10;
                                this.ticks = 0;
                                this.stage = this.randomInt(3, 10);
                                this.lives = 1;
                                this.score = 0;
                                resetScene();
                                resetBoard();
                                this.board.health = this.startHealth;
                                this.board.ammo = this.startAmmo;
                                this.board.baseSize = this.boardBaseSize;
                                this.board.gap = this.boardGap;
                                this.board.maxHealth = this.startHealth;
                                this.board.maxAmmo = this.startAmmo;
                                this.board.healthRegenRate = this.healthRegen;
                                this.board.ammoRegenRate = this.ammoRegen;
                                this.board.computeSizes();
                                this.busy = false;
                                break;
                            }
                            case 50: {
                                this.busy = true;
                                this.state = 30;
                                resetScene();
                                resetBoard();
                                drawScene();
                                this.busy = false;
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        switch (keyCode) {
                            case -5:
                            case 53: {
                                if (this.menuSelection == 0) {
                                    this.busy = true;
                                    this.stage = this.savedStage;
                                    this.lives = this.savedLives;
                                    this.music.stop();
                                    this.state = 60;
                                    resetScene();
                                    resetBoard();
                                    // Resuming takes health and ammo from the saved values, but
                                    // maxHealth and maxAmmo come from the start values, so the
                                    // saved amounts are not capped here.
                                    this.board.health = this.savedHealth;
                                    this.board.ammo = this.savedAmmo;
                                    this.board.baseSize = this.boardBaseSize;
                                    this.board.gap = this.boardGap;
                                    this.board.maxHealth = this.startHealth;
                                    this.board.maxAmmo = this.startAmmo;
                                    this.board.healthRegenRate = this.healthRegen;
                                    this.board.ammoRegenRate = this.ammoRegen;
                                    this.board.computeSizes();
                                    this.busy = false;
                                    break;
                                } else {
                                    this.busy = true;
                                    this.state = 30;
                                    resetScene();
                                    resetBoard();
                                    drawScene();
                                    this.busy = false;
                                    break;
                                }
                            }
                            case 52:
                            case 54:
                            case -4:
                            case -3:
                                this.menuSelection = this.menuSelection == 0 ? 1 : 0;
                                break;
                            // Same setup as the confirm path above, when selection is 0. The two
                            // blocks must change together.
                            case 49: {
                                this.busy = true;

                                this.stage = this.savedStage;
                                this.lives = this.savedLives;
                                this.music.stop();
                                this.state = 60;
                                resetScene();
                                resetBoard();
                                this.board.health = this.savedHealth;
                                this.board.ammo = this.savedAmmo;
                                this.board.baseSize = this.boardBaseSize;
                                this.board.gap = this.boardGap;
                                this.board.maxHealth = this.startHealth;
                                this.board.maxAmmo = this.startAmmo;
                                this.board.healthRegenRate = this.healthRegen;
                                this.board.ammoRegenRate = this.ammoRegen;
                                this.board.computeSizes();
                                this.busy = false;
                                break;
                            }
                            case 50: {
                                this.busy = true;
                                this.state = 30;
                                resetScene();
                                resetBoard();
                                drawScene();
                                this.busy = false;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 65: {
                switch (keyCode) {
                    case -7:
                        this.busy = true;
                        this.state = 60;
                        // resetCamera runs first, then cameraX is set to baseX, so the value set
                        // here wins over whatever the reset leaves.
                        resetCamera();
                        this.cameraX = this.baseX;
                        this.busy = false;
                        break;
                }
                break;
            }
            case 60: {
                handleGameKey(keyCode);
                // While bonusFlags[0] is set, only the counter in bonusFlags[1] is checked and the
                // impact path below is skipped, even if the counter is 10 or less. Both flags are
                // cleared when the overlay starts, so it fires once per bonus.
                if (this.bonusFlags[0] != 0) {
                    if (this.bonusFlags[1] > 10) {
                        this.bonusFlags[0] = 0;
                        this.bonusFlags[1] = 0;
                        this.board.loadImpactImage();
                        this.board.overlayImage = 1;
                        this.board.overlayTick = 0;
                        this.board.showingOverlay = true;
                    }
                } else if (this.board.impactLevel > 3 && this.board.boosted) {
                    this.board.loadImpactImage();
                    this.board.overlayImage = 1;
                    this.board.overlayTick = 0;
                    // boosted is cleared so the overlay for an impact level above 3 starts once
                    // and does not restart on the next key.
                    this.board.boosted = false;
                    this.board.showingOverlay = true;
                }
                break;
            }
            case 50: {
                switch (keyCode) {
                    case -5:
                    case -1:
                    case 53:
                        this.scrollOffset -= 10;
                        break;
                    case 35: {
                        // '#' acts only when dialogOffsets[0] is 2. It drops the text arrays and
                        // moves the step to 1; other values ignore the key.
                        if (this.dialogOffsets[0] == 2) {
                            this.labels = null;
                            this.frameIndexes = null;
                            this.dialogOffsets[0] = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 40: {
                switch (keyCode) {
                    case -5:
                    case -1:
                    case 53:
                        this.scrollOffset -= 10;
                        break;
                    case 35: {
                        this.busy = true;
                        this.state = 50;
                        resetScene();
                        resetBoard();
                        // The story screen 50 starts its sequence at step 0.
                        this.dialogOffsets[0] = 0;
                        this.busy = false;
                        break;
                    }
                }
                break;
            }
            case 30: {
                handleMenuKey(keyCode);
                break;
            }
            case 20: {
                int f = this.loadingCounters[1];
                // The key is taken only when the counter is exactly 26; advancing it to 27 lets
                // the loading sequence go on. At any other count the key is ignored.
                if (f == 26) {
                    this.loadingCounters[1] = 27;
                }
                break;
            }
            // Any key moves on from screens 15 and 10. Screen 10 goes to 15 without calling
            // resetScene.
            case 15: {
                this.busy = true;
                this.state = 20;
                resetScene();
                resetBoard();
                drawScene();
                this.busy = false;
                break;
            }
            case 10: {
                this.busy = true;
                this.state = 15;
                resetBoard();
                drawScene();
                this.busy = false;
                break;
            }
            case 120:
            case 100: {
                switch (keyCode) {
                    case -5:
                    case 53: {
                        if (this.finished) {
                            int cur = this.currentLine;
                            cur++;
                            this.currentLine = cur;
                            this.charIndex = 0;
                            this.pendingFlag = false;
                            this.finished = false;
                        } else {
                            // A confirm while the line is still being typed sets charIndex past
                            // the line's end so the whole line shows. The line advances only on
                            // the next confirm, once finished is set.
                            this.charIndex = 1000; // jump to end
                        }
                        int idx = this.lastLine;
                        int cur = this.currentLine;
                        // Once currentLine passes lastLine, the text is released. State 100 moves
                        // to the next stage, and stage 11 leads to screen 80 instead of 50. State
                        // 120 returns to play without resetting the board.
                        if (idx < cur) {
                            this.labels = null;
                            this.frameIndexes = null;
                            int i2 = this.state;
                            if (i2 == 100) {
                                this.busy = true;
                                int st = this.stage;
                                st++;
                                this.stage = st;
                                if (st == 11) {
                                    this.state = 80;
                                } else {
                                    this.state = 50;
                                }
                                resetScene();
                                resetBoard();
                                this.board.resetState();
                                this.busy = false;
                            } else {
                                this.busy = true;
                                this.state = 60;
                                resetScene();
                                this.busy = false;
                            }
                        }
                        break;
                    }
                    case 35: {
                        int idx2 = this.charIndex;
                        // '#' skips the whole text only after typing has begun (charIndex above
                        // 0). Here the board state is reset before the scene, the reverse of the
                        // order in the confirm path above.
                        if (idx2 > 0) {
                            int i3 = this.state;
                            if (i3 == 100) {
                                this.busy = true;
                                this.board.resetState();
                                int st = this.stage;
                                st++;
                                this.stage = st;
                                if (st == 11) {
                                    this.state = 80;
                                } else {
                                    this.state = 50;
                                }
                                resetScene();
                                resetBoard();
                                this.busy = false;
                            } else {
                                this.busy = true;
                                this.state = 60;
                                resetScene();
                                this.busy = false;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /** Key repeats are ignored. */
    public void keyRepeatee(int keyCode) {
    }

    /**
     * Handle a key release during play.
     */
    public void keyReleasee(int keyCode) {
        // Releases matter only in play (state 60); lastKey keeps the last released code.
        if (this.busy) return;
        switch (this.state) {
            case 60:
                this.lastKey = keyCode;
                // A release in play marks the board changed only while stateCode is below 5. At 5
                // or above the state is re-entered only if changed was already set.
                if (this.board.stateCode < 5) {
                    this.board.changed = true;
                }
                if (this.board.changed) {
                    // stateCode and auxCounter are cleared before enterState runs, so the state is
                    // entered from code 0 with a fresh counter.
                    this.board.stateCode = 0;
                    this.auxCounter = 0;
                    this.board.enterState();
                }
                break;
        }
    }

    // =========================================================================
    // === Main menu key processing ===
    // =========================================================================

    public void handleMenuKey(int keyCode) {
        switch (this.gameMode) {
            case -1: {
                // top-level menu
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53: {
                        // Confirm acts only while menuState[1] is 4. The left and right keys set
                        // it back to 0, so confirm is ignored until it returns to 4.
                        if (this.menuState[1] == 4) {
                            this.playSound(25);
                            // The chosen item is read from menuState[0], while left and right
                            // change menuState[18]. The sub-item within items 0 and 1 comes from
                            // menuState[17].
                            switch (this.menuState[0]) {
                                case 0: {
                                    switch (this.menuState[17]) {
                                        case 0: {
                                            // With savedStage at 0 the story screen 40 opens at
                                            // once. Otherwise gameMode 8 opens the new-game
                                            // confirmation, and the state stays 30.
                                            if (this.savedStage == 0) {
                                                this.busy = true;
                                                this.menuSelection = 0;
                                                this.gameMode = 8;
                                                this.state = 40;
                                                resetScene();
                                                resetBoard();
                                                drawScene();
                                                this.busy = false;
                                                break;
                                            }
                                            this.menuSelection = 0;
                                            this.gameMode = 8;
                                            break;
                                        }
                                        case 1: {
                                            // With savedLives at 0 there is nothing to continue,
                                            // so this starts a new game like the branch above.
                                            // Otherwise play resumes with the saved stage, lives,
                                            // health and ammo, while maxima and regen rates come
                                            // from the start values.
                                            if (this.savedLives == 0) {
                                                this.busy = true;
                                                this.menuSelection = 0;
                                                this.gameMode = 8;
                                                this.state = 40;
                                                resetScene();
                                                resetBoard();
                                                drawScene();
                                                this.busy = false;
                                                break;
                                            }
                                            this.gameMode = 9;
                                            this.busy = true;
                                            this.state = 60;
                                            this.stage = this.savedStage;
                                            this.lives = this.savedLives;
                                            resetScene();
                                            resetBoard();
                                            this.board.health = this.savedHealth;
                                            this.board.ammo = this.savedAmmo;
                                            this.board.baseSize = this.boardBaseSize;
                                            this.board.gap = this.boardGap;
                                            this.board.maxHealth = this.startHealth;
                                            this.board.maxAmmo = this.startAmmo;
                                            this.board.healthRegenRate = this.healthRegen;
                                            this.board.ammoRegenRate = this.ammoRegen;
                                            this.board.computeSizes();
                                            this.busy = false;
                                            break;
                                        }
                                        case 2: {
                                            this.busy = true;
                                            this.state = 60;
                                            this.gameMode = 10;
                                            this.ticks = 0;
                                            this.stage = this.randomInt(3, 10);
                                            this.lives = 1;
                                            this.score = 0;
                                            resetScene();
                                            resetBoard();
                                            this.board.health = this.startHealth;
                                            this.board.ammo = this.startAmmo;
                                            this.board.baseSize = this.boardBaseSize;
                                            this.board.gap = this.boardGap;
                                            this.board.maxHealth = this.startHealth;
                                            this.board.maxAmmo = this.startAmmo;
                                            this.board.healthRegenRate = this.healthRegen;
                                            this.board.ammoRegenRate = this.ammoRegen;
                                            this.board.computeSizes();
                                            this.busy = false;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    switch (this.menuState[17]) {
                                        case 0:
                                            this.gameMode = 1;
                                            break;
                                        case 1:
                                            this.gameMode = 11;
                                            break;
                                        case 2:
                                            this.gameMode = 12;
                                            break;
                                        case 3:
                                            this.gameMode = 13;
                                            break;
                                    }
                                    break;
                                }
                                case 2:
                                    this.gameMode = 2;
                                    break;
                                case 3:
                                    this.gameMode = 3;
                                    break;
                                case 4:
                                    this.gameMode = 4;
                                    break;
                                case 5:
                                    this.quitSelection = 0;
                                    this.gameMode = 7;
                                    break;
                            }
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        // menuState[18] wraps over 0 to 5: 5+1 wraps to 0. The sub-item in
                        // menuState[17] restarts at 0 and menuState[16] is set to 2 on every move.
                        this.menuState[18]++;
                        if (this.menuState[18] > 5) {
                            this.menuState[18] = 0;
                        }
                        this.menuState[1] = 0;
                        this.menuState[16] = 2;
                        this.menuState[17] = 0;
                        this.playSound(9);
                        break;
                    }
                    case -3:
                    case 52: {
                        this.menuState[18]--;
                        if (this.menuState[18] < 0) {
                            this.menuState[18] = 5;
                        }
                        this.menuState[1] = 0;
                        this.menuState[16] = 2;
                        this.menuState[17] = 0;
                        this.playSound(9);
                        break;
                    }
                    case -2:
                    case 56: {
                        if (this.menuState[1] == 4) {
                            switch (this.menuState[0]) {
                                case 0:
                                    this.menuState[17]++;
                                    // Item 0 has three sub-items (0 to 2) and item 1 has four (0
                                    // to 3). Up and down wrap within that range, and other items
                                    // ignore them.
                                    if (this.menuState[17] > 2) {
                                        this.menuState[17] = 0;
                                    }
                                    this.playSound(9);
                                    break;
                                case 1:
                                    this.menuState[17]++;
                                    if (this.menuState[17] > 3) {
                                        this.menuState[17] = 0;
                                    }
                                    this.playSound(9);
                                    break;
                            }
                        }
                        break;
                    }
                    case -1:
                    case 50: {
                        if (this.menuState[1] == 4) {
                            switch (this.menuState[0]) {
                                case 0:
                                    this.menuState[17]--;
                                    if (this.menuState[17] < 0) {
                                        this.menuState[17] = 2;
                                    }
                                    this.playSound(9);
                                    break;
                                case 1:
                                    this.menuState[17]--;
                                    if (this.menuState[17] < 0) {
                                        this.menuState[17] = 3;
                                    }
                                    this.playSound(9);
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (this.menuState[2] == 1) {
                    switch (keyCode) {
                        case -7: {
                            this.playSound(25);
                            this.menuState[2] = 2;
                            // Closing a sub-screen sets menuState[2] to 2 and menuState[4] to -1,
                            // and cursor goes back to 0. All sub-screens accept keys only while
                            // menuState[2] is 1.
                            this.menuState[4] = -1;
                            this.cursor = 0;
                            break;
                        }
                        case -4:
                        case 54: {
                            // The cursor stops at the ends and does not wrap: 0 to 1 here and in
                            // mode 13, 0 to 5 in mode 12.
                            this.cursor++;
                            if (this.cursor > 1) {
                                this.cursor = 1;
                            }
                            break;
                        }
                        case -3:
                        case 52: {
                            this.cursor--;
                            if (this.cursor < 0) {
                                this.cursor = 0;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                if (this.menuState[2] == 1) {
                    switch (keyCode) {
                        case -7: {
                            // Options are saved when the screen closes, so volume and option
                            // changes are kept.
                            this.writeSave();
                            this.playSound(25);
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            break;
                        }
                        case -4:
                        case 54: {
                            switch (this.menuState[5]) {
                                case 0: {
                                    // Volume wraps over 0 to 5 and is applied to the music at
                                    // once, so the change can be heard.
                                    this.volumeLevel++;
                                    if (this.volumeLevel > 5) {
                                        this.volumeLevel = 0;
                                    }
                                    this.music.applyVolume();
                                    this.playSound(9);
                                    break;
                                }
                                case 2: {
                                    // optionIndex wraps over 0 to 2 and makes no sound.
                                    this.optionIndex++;
                                    if (this.optionIndex > 2) {
                                        this.optionIndex = 0;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case -3:
                        case 52: {
                            switch (this.menuState[5]) {
                                case 0: {
                                    this.volumeLevel--;
                                    if (this.volumeLevel < 0) {
                                        this.volumeLevel = 5;
                                    }
                                    this.music.applyVolume();
                                    this.playSound(9);
                                    break;
                                }
                                case 2: {
                                    this.optionIndex--;
                                    if (this.optionIndex < 0) {
                                        this.optionIndex = 2;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case -2:
                        case 56: {
                            // Rows step by 2, so only rows 0 and 2 are ever selected: 0+2=2, 2+2=4
                            // wraps to 0, and 0-2=-2 wraps to 2. Row 1 is never reached from these
                            // keys.
                            this.menuState[5] = this.menuState[5] + 2;
                            if (this.menuState[5] > 2) {
                                this.menuState[5] = 0;
                            }
                            break;
                        }
                        case -1:
                        case 50: {
                            this.menuState[5] = this.menuState[5] - 2;
                            if (this.menuState[5] < 0) {
                                this.menuState[5] = 2;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                if (this.menuState[2] == 1) {
                    if (keyCode == -7) {
                        this.playSound(25);
                        this.menuState[2] = 2;
                        this.menuState[4] = -1;
                    }
                }
                break;
            }
            case 4: {
                if (this.menuState[2] == 1) {
                    if (keyCode == -7) {
                        this.playSound(25);
                        this.menuState[2] = 2;
                        this.menuState[4] = -1;
                    }
                }
                break;
            }
            case 7: {
                // quit confirmation
                if (this.menuState[2] == 1) {
                    switch (keyCode) {
                        // The soft key -7 or '1' cancels. Confirm cancels when quitSelection is 0
                        // and quits when it is 1, and '2' quits directly.
                        case -7:
                        case 49: {
                            this.playSound(25);
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            break;
                        }
                        case -6:
                        case -5:
                        case 53: {
                            if (this.quitSelection == 0) {
                                this.playSound(25);
                                this.menuState[2] = 2;
                                this.menuState[4] = -1;
                                break;
                            }
                            // The save is written before destroyApp so progress is not lost on
                            // exit.
                            this.writeSave();
                            this.midlet.destroyApp(true);
                            break;
                        }
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            this.quitSelection = this.quitSelection == 0 ? 1 : 0;
                            break;
                        case 50:
                            this.writeSave();
                            this.midlet.destroyApp(true);
                            break;
                    }
                }
                break;
            }
            case 8: {
                // confirmation before a new game
                if (this.menuState[2] == 1) {
                    switch (keyCode) {
                        // The soft key -7 or '2' closes the dialog without a sound. Confirm with
                        // selection 0, or '1', starts the story screen 40.
                        case -7:
                        case 50: {
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            break;
                        }
                        case -6:
                        case -5:
                        case 53: {
                            if (this.menuSelection == 0) {
                                this.busy = true;
                                this.state = 40;
                                resetScene();
                                resetBoard();
                                drawScene();
                                this.busy = false;
                                break;
                            }
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            break;
                        }
                        case -4:
                        case -3:
                        case 52:
                        case 54: {
                            this.menuSelection = this.menuSelection == 0 ? 1 : 0;
                            break;
                        }
                        case 49: {
                            this.busy = true;
                            this.state = 40;
                            resetScene();
                            resetBoard();
                            drawScene();
                            this.busy = false;
                            break;
                        }
                    }
                }
                break;
            }
            case 11: {
                if (this.menuState[2] == 1) {
                    if (keyCode == -7) {
                        this.playSound(25);
                        this.menuState[2] = 2;
                        this.menuState[4] = -1;
                        this.cursor = 0;
                    }
                }
                break;
            }
            case 12: {
                if (this.menuState[2] == 1) {
                    switch (keyCode) {
                        case -7: {
                            this.playSound(25);
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            this.cursor = 0;
                            break;
                        }
                        case -4:
                        case 54: {
                            this.cursor++;
                            if (this.cursor > 5) {
                                this.cursor = 5;
                            }
                            break;
                        }
                        case -3:
                        case 52: {
                            this.cursor--;
                            if (this.cursor < 0) {
                                this.cursor = 0;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 13: {
                if (this.menuState[2] == 1) {
                    switch (keyCode) {
                        case -7: {
                            this.playSound(25);
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            this.cursor = 0;
                            break;
                        }
                        case -4:
                        case 54: {
                            this.cursor++;
                            if (this.cursor > 1) {
                                this.cursor = 1;
                            }
                            break;
                        }
                        case -3:
                        case 52: {
                            this.cursor--;
                            if (this.cursor < 0) {
                                this.cursor = 0;
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

}
