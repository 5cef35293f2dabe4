/*
 * Runs the whole game on one full-screen canvas, where every screen is a numeric state: logo,
 * flash, intro backdrop, tabbed main menu, story scrolls, side-scrolling play, pause and in-game
 * menu, dialogs, game over and ending. A background thread (run) advances the current state one
 * tick every 70–150 ms and requests a repaint. paint copies a 320x320 back buffer, which drawScene
 * fills with the static layer, and drawScreen draws the moving parts over it. Every screen change
 * follows one order: set busy, set state, loadSceneImages (which first frees the old screen's
 * images), enterScreen, usually drawScene, then clear busy. Options, progress and seven high
 * scores are stored as twenty big-endian ints in record 1 of a record store.
 */
import com.alcatelonetouchx.CanvasPlus;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends the platform canvas and implements Runnable, so one object is both the drawing surface
 * and the body of the game-loop thread started in the constructor. Key events, the tick loop and
 * paint all read and write the same fields. The busy flag is the only thing that keeps them apart
 * during screen changes.
 */
class GameCanvas extends CanvasPlus implements Runnable
{
	/**
	 * Owning MIDlet. In this class it is used only to end the application from the two quit
	 * confirmations, after saveRecords has run.
	 */
	JuMong midlet;
	/**
	 * Current screen code. Most code uses literals rather than the constants below: 10 logo, 15
	 * flash, 20 intro backdrop, 30 main menu, 40 opening story, 50 stage story, 60 play, 65 pause,
	 * 70 game over, 80 ending, 90 in-game menu, 100 stage-clear dialog, 120 dialog during play,
	 * 200 endless-mode stage change and 300 skill freeze frame.
	 */
	int state;
	static final int STATE_TITLE = 10;
	static final int MAX_STATE = 15;
	static final int SCREEN_MENU = 20;
	static final int SCENE_MENU = 30;
	static final int SCREEN_HELP = 40;
	static final int SCREEN_STAGE = 50;
	static final int SCREEN_GAME = 60;
	static final int SCREEN_PAUSE = 65;
	static final int SCREEN_OVER = 70;
	static final int SCREEN_ENDING = 80;
	static final int SCREEN_OPTIONS = 90;
	static final int SCREEN_CLEAR = 100;
	static final int SCREEN_RANK = 110;
	static final int SCREEN_GAME2 = 200;
	static final int SCREEN_LOAD = 120;
	static final int SCREEN_RESULT = 300;
	/**
	 * Shared by the menus and play. In the main menu, -1 means the tab strip has focus, and the
	 * other values (1, 2, 3, 4, 7, 8, 11, 12, 13) name the open panel. During play, 10 marks
	 * endless mode, which has random stages, a score and high scores. The story start paths leave
	 * 8 or 9 here, and play treats both as story mode.
	 */
	int gameMode;
	static final int SCENE_NONE = -1;
	static final int SCENE_START = 0;
	static final int SCENE_INTRO = 1;
	static final int SCENE_STAGE_SELECT = 11;
	static final int SCENE_STORY = 12;
	static final int SCENE_CLEAR = 13;
	static final int SCENE_PLAY = 2;
	static final int SCENE_ENDING = 3;
	static final int SCENE_RANK = 4;
	static final int SCENE_PAUSE = 7;
	static final int SCENE_OVER = 8;
	static final int SCENE_OPTIONS = 9;
	static final int SCENE_EXTRA = 10;
	/**
	 * Page of the in-game menu (state 90): -1 is the item list, 1 the help pages, 2 the options
	 * and 4 the quit confirmation. When a panel has closed, updateMenu copies the chosen page in
	 * from menuState[4]. Values 0 and 3 leave the menu, to play or to the main menu.
	 */
	int menuIndex;
	static final int STATE_INVALID = -1;
	static final int STATE_EMPTY = 0;
	static final int STATE_READY = 1;
	static final int STATE_WAIT = 2;
	static final int STATE_RUN = 3;
	static final int STATE_DONE = 4;
	int playerStartX = 0;
	int playerStartY = 0;
	final int screenWidth = 0xF0;
	final int screenHeight = 320;
	final int bufferHeight = 0x140;
	final int bufferWidth = 0x140;

	/**
	 * Camera position saved when play pauses or the in-game menu opens. Both ways back to play
	 * (the pause key and menu item 0) copy it into cameraX again.
	 */
	int baseX;
	/**
	 * Hold cameraX and offsetY while loadSkillSprites draws the scene into the back buffer with
	 * the camera at zero. The values are put back straight afterwards.
	 */
	int savedOffsetX;
	int offsetY;
	int savedOffsetY;
	/**
	 * Top-left of the 240x320 viewport on the canvas. Nearly every draw position and every clip
	 * reset adds it; the shown code only ever sets it to 0.
	 */
	int originX;
	int originY;

	Thread gameThread;
	boolean running;
	/**
	 * Set while a screen change frees and loads images and resets counters. run() then skips both
	 * its update and its repaint, and keyPressed and keyReleased return at once, so neither works
	 * on a half-built screen.
	 */
	boolean busy;
	/**
	 * Sound player running on its own thread. playSound stops it before starting each new clip,
	 * and hideNotify stops it when the canvas is hidden.
	 */
	SoundPlayer music;
	RecordStore recordStore;

	final int bufferLength = 80;
	/**
	 * Scratch space for the save record: twenty 4-byte ints that writeInt stores at offsets 0 to
	 * 76 and saveRecords writes as record 1.
	 */
	byte[] buffer = new byte[80];
	/**
	 * Persisted player stats. They are read by loadRecords, overwritten by a new game or a stage
	 * clear and saved then, and copied onto the board each time play starts from the menu or a
	 * retry.
	 */
	private int savedHealth;
	private int savedAmmo;
	private int savedBaseSize;
	private int savedGap;
	private int savedMaxHealth;
	private int savedHealthRegen;
	private int savedMaxAmmo;
	/**
	 * Counts ticks of the endless-mode stage change (state 200). Steps 1-19 grow a black
	 * rectangle, step 20 sets up the next stage, steps 21-39 shrink the rectangle and step 40
	 * returns to play.
	 */
	private int transitionStep = 0;
	/**
	 * Half height and half width of the transition rectangle. Each growing step adds 7 and 6, so
	 * after 19 steps they are 134 and 115 and the rectangle is 268 by 230 pixels, centred on
	 * (120,160).
	 */
	private int transitionHeight = 1;
	private int transitionWidth = 1;

	/**
	 * Shared generator behind randomInt. It is static, so randomInt works from other classes once
	 * a canvas has been constructed.
	 */
	static Random random;

	/**
	 * Drawing context of the 320x320 back buffer. It is created on the first paint. drawScene
	 * paints the static layer into it, and drawBackBuffer copies it to the screen shifted by the
	 * camera. On the 240-wide view, a cameraX of 80 shows the buffer's right edge.
	 */
	Graphics backBuffer;
	Image backImage;
	/**
	 * True until the first paint, which then builds the back buffer and enters state 10. The
	 * constructor cannot do this, because the buffer image is made inside paint.
	 */
	boolean needsInit;
	/**
	 * Schedules the stage's units. Its static eventTable is read here: in each row, [0] is the
	 * unit type, [1] is -1 for an empty slot, [2] is an index into the matching pool and [3] is
	 * compared with the player's y when drawing.
	 */
	EventScheduler mapData;
	ImageLoader imageLoader;
	/**
	 * Player object. It lives on through the stage story screen (releaseImages keeps it for state
	 * 50), so the stats carried over from the last stage stay on it until play starts.
	 */
	Player2 board;
	/**
	 * Enemy pools, indexed by eventTable[k][2]. The alloc methods near the end create them on
	 * demand, and releaseImages drops them when the menu, a stage story or game over is entered.
	 */
	Enemy4[] swordmen;
	EnemyManager2 lancers;
	EnemySprite[] bowmen;
	EnemyManager bandits;
	/**
	 * Boss objects, one for each event type from 10 to 17, each paired with the image array
	 * declared after it. A boss is drawn only when its array is non-null and the image loader
	 * reports its images loaded.
	 */
	Enemy3 boss3 = null;
	Image[] boss3Images = null;
	Hero boss4 = null;
	Image[] itemImagesB = null;
	Hero2 boss5 = null;
	Image[] itemImagesC = null;
	Fighter boss6 = null;
	Image[] itemImagesD = null;
	Enemy boss7 = null;
	Image[] itemImagesE = null;
	Enemy2 boss8 = null;
	Image[] itemImagesF = null;
	Pet boss9 = null;
	Image[] itemImagesG = null;
	PlayerController boss10 = null;
	Image[] itemImagesH = null;
	/**
	 * Trap and pickup manager, rebuilt every time play is entered. run() updates it each tick
	 * except while the board is transitioning.
	 */
	TrapManager pickups;
	/**
	 * Volume step from 0 to 5. The options screens wrap it at both ends and call applyVolume after
	 * each change; it is saved at record offset 0.
	 */
	public int volumeLevel;
	/**
	 * Stored at record offset 4 and loaded back; the shown code reads or writes it only there.
	 */
	public int saveField4;
	/**
	 * Speed choice from 0 to 2, set on the options screens. In play, run() sleeps 70 +
	 * 40*optionIndex ms per tick, so 0 gives 70 ms (fastest) and 2 gives 150 ms.
	 */
	public int optionIndex;
	/**
	 * Stage number. Story play runs from 1 to 10, and finishing 10 moves to the ending; endless
	 * mode picks 3 to 10 at random. Code that needs a 1..10 index takes stage % 10 and maps 0 to
	 * 10.
	 */
	public int stage;
	public int lives;
	/**
	 * Set to 1 on entering play and raised each update. While it is positive, drawScreen shows the
	 * stage-number banner; when it passes 20, update frees the banner and sets it to 0.
	 */
	int clearTimer;
	int focusIndex;
	int lastKey;
	/**
	 * Per-screen image arrays. loadSceneImages fills the ones the new state needs after
	 * releaseImages has cleared the rest. Slots no load call names stay null.
	 */
	Image[] overlayImages = null;
	/**
	 * Corner icons loaded for the logo screen. releaseImages never clears them, so both menus can
	 * still draw them much later.
	 */
	Image[] cornerIcons = null;
	Image[] bubbleSprites = null;
	Image[] levelSprites = null;
	Image[] cutsceneImages = null;
	Image[] dialogImages = null;
	Image backgroundImage = null;
	Image[] bgSprites = null;
	/**
	 * Stage decoration frames loaded by loadStage and drawn by drawStage. releaseImages keeps them
	 * when the incoming state is 60.
	 */
	Image[] sprites2 = null;
	Image[] barImages = null;
	/**
	 * Stage-number banner: entry 10 of the "num" file and the digit of the stage within its group.
	 * update() drops it once clearTimer runs out.
	 */
	Image[] bossImages = null;
	Image background = null;
	Image[] uiImages;
	Image[] badgeImages = null;
	/**
	 * Effect frames for the player's current action, loaded by loadSkillSprites and drawn by
	 * drawStatus.
	 */
	Image[] sprites = null;
	static Image[] bowmanImages = null;
	Image[] swordmanImages = null;
	Image[] lancerImages = null;
	Image[] banditImages = null;
	Image[] enemySprites = null;
	Image[] buttonImages = null;
	Image[] optionImages = null;
	Image[] mainMenuImages = null;
	Image[] levelImages = null;
	/**
	 * Positions and frame numbers of the decoration pieces. Array lengths, and what each slot
	 * means, depend on the stage as loadStage sets them; drawStage and updateStage must index them
	 * the same way.
	 */
	public int[] spriteX = null;
	public int[] spriteY = null;
	public int[] spriteState = null;
	/**
	 * Tick counters for one screen each. introCounters serves states 10 and 15, loadingCounters
	 * the backdrop animation, battleCounters the main menu (it is the same array as menuState),
	 * and dialogOffsets the stage story box.
	 */
	int[] introCounters = null;
	int[] loadingCounters = null;
	int[] battleCounters = null;
	int[] dialogOffsets = null;
	/**
	 * Counters of the in-game menu. enterScreen makes this the same array as menuState for state
	 * 90.
	 */
	int[] coords = null;
	/**
	 * [0] is the upgrade message shown in play (0 none, 1 to 3 a message) and [1] counts the ticks
	 * it has been up. While either is non-zero, handleKey ignores input.
	 */
	int[] bonusFlags = null;
	/**
	 * Id of the text loadText holds. A call with the same id keeps the loaded lines and does not
	 * reset the reading position.
	 */
	private int textId;
	/**
	 * Wrapped lines of the current text, at most LINE_LIMIT of them; lastLine is the index of the
	 * last one filled.
	 */
	private String[] labels;
	/**
	 * Portrait index per line for dialog texts (mode 0). Two adjacent lines with the same value
	 * are typed out together by drawTypewriterText.
	 */
	private int[] frameIndexes;
	private int lastLine;
	/**
	 * Line currently being typed in a dialog. drawTypewriterText can move it one ahead while it
	 * shows a second line.
	 */
	private int currentLine;
	/**
	 * Set once drawTypewriterText has moved currentLine onto a second line that it shows under the
	 * first. It stops a second increment on later paints.
	 */
	private boolean pendingFlag;
	/**
	 * Set when the shown lines are fully typed. The next confirm key then moves to the next line
	 * instead of completing the current one.
	 */
	private boolean finished;
	/**
	 * Typewriter position in dialogs, and the general animation tick of the opening story (state
	 * 40), where charIndex % 3 picks frames.
	 */
	private int charIndex;
	/**
	 * Vertical offset of scrolling text. Each paint lowers it by the scroll speed, and a confirm
	 * key lowers it by 10 more.
	 */
	public int scrollOffset;
	/**
	 * Tick cycle for the key-help animation: 0 to 25 on one page and 0 to 15 on the other. Each
	 * 5-tick band lights one key image.
	 */
	int fillLevel;
	/**
	 * Two-way choice on the game over screen and the new-game confirmation: 0 is the first option,
	 * any other value the second.
	 */
	int menuSelection;
	final String baseUrl = "http://mplayonwap.nate.com/p.jsp?page_ID=PAGE_ID&PID=PRODUCT_ID";
	final String storeUrl = "http://www.sk01.co.kr/vm/main.asp?genre_kubun=0105&game_kubun=GAME_ID";
	/**
	 * When it passes 20, run() ends the stage: the clear dialog in story play, the next random
	 * stage in endless mode. enterScreen sets it to 0 on entering play.
	 */
	int missCount;
	public int frame;
	public int startX;
	public int energy;
	/**
	 * Three strips on the ending screen, each {x, y, speed}. enterScreen sets them at random and
	 * run() moves them left in state 80.
	 */
	int[][] hitBoxes = null;
	public int score;
	/**
	 * Stage layout sized [mapRows][mapCols][mapDepth]. enterScreen sizes it, fills it with -1, and
	 * then loadMap reads the file into it.
	 */
	public int[][][] mapTiles = null;
	public int mapRows;
	public int mapCols;
	public int mapDepth;
	/**
	 * Endless-mode stage counter. enterScreen picks map file m1 to m4 as ticks % 4 + 1, and each
	 * transition adds one.
	 */
	public int ticks;
	/**
	 * Menu and message strings, split on '|' from /txt/text.txt by loadText(). Menus index them
	 * directly, from 0 up to 85.
	 */
	public String[] strings = null;
	/**
	 * Counts paints and loaded images. paint collects garbage whenever the count is a multiple of
	 * 100.
	 */
	int frames;
    static final int LINE_LIMIT = 100;

    int cameraX; // Camera X position
	
	//本帧是否已绘制主角
	boolean hudDrawn;
    static int stagesPerCycle = 10;
    /**
     * Decoration tick, reset to 0 by loadStage. updateStage moves most pieces only on odd ticks or
     * when the count % 3 is 1.
     */
    public int frameCounter;
    private int animStep;
    private int animTick;
    /**
     * Help page number: 0 to 10 in the in-game menu, and smaller ranges in the main menu panels,
     * whose key handlers clamp it.
     */
    int cursor;
	/**
	 * Wrap width in pixels used by loadText: 140 inside the stage story box (state 50) and 220 on
	 * every other screen.
	 */
	public int bonusIndex;
	static final int SCREEN_HALF = 120;
    private int mode;
    Image effectImage;
    /**
     * Effect drawn by paintFrames: the left and right x, the y, and frames 0 to 3 advanced by
     * tickAnimation.
     */
    public int effectRightX;
    public int effectY;
    public int effectLeftX;
    public int effectFrame;
    /**
     * Choice on the quit screens. 0 means confirm only returns to the list; any other value saves
     * and ends the application.
     */
    int quitSelection;
    /**
     * Points at whichever counter array is live: battleCounters in the main menu, coords in the
     * in-game menu. Key handlers write through this name, while the drawing code reads the other
     * one.
     */
    int[] menuState;


    public boolean effectActive;
    /**
     * Saved progress: the stage to resume and its wave value. Both are 0 in the default record,
     * which the main menu reads as no game to continue.
     */
    private int savedStage;
    private int savedWave;
    /**
     * Last key taken by handleKey. keyDelay counts ticks since it, and keyHeld marks it pressed,
     * so handleKeyInput can act on it again three ticks later.
     */
    int keyCode;
    public int itemCount;
    int gameOverTick;


    private int savedAmmoRegen;
    /**
     * Pool sizes for the swordman and bowman arrays. The alloc methods read them only when a pool
     * is created.
     */
    static int swordmanCount = 10;
    static int bowmanCount = 10;
    int keyDelay;
    int keyHeld;
    /**
     * Endless-mode high scores, highest first after updateHighScores. All seven are saved; the
     * ranking panel shows the first five.
     */
    int highScore1;
    int highScore2;
    int highScore3;
    int highScore4;
    int highScore5;
    int highScore6;
    int highScore7;

	/**
	 * Loads the save before the sound player and the threads exist, so volume and speed are known
	 * from the start. The back buffer does not exist yet: the first paint makes it and enters
	 * state 10.
	 */
	public GameCanvas(JuMong midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		originX = 0;
		originY = 0;
		loadRecords();
		// The game thread is created here but started last, after random and the image loader are
		// set. Until the first paint, state is 0 and run() only sleeps and repaints.
		gameThread = new Thread(this);
		running = true;
		busy = false;
		music = new SoundPlayer(this);
		new Thread(music).start();
		random = new Random();
		imageLoader = new ImageLoader(this);
		needsInit = true;
		gameThread.start();
	}

	/**
	 * Frees the previous screen's images through releaseImages, then loads the set for the current
	 * state, so callers must set state first. Each loadImages call names a resource file, a slot
	 * range and how many entries to skip first. For example, ("mainmenu", 14, 14, 6) skips six
	 * entries and puts the seventh in slot 14. An exception ends loading early and leaves later
	 * slots null.
	 */
	public void loadSceneImages()
	{
		int imageFlags = 1;
		releaseImages();

		try
		{
			switch (state)
			{
				case STATE_TITLE:
					overlayImages = new Image[5];
					loadImages(overlayImages, "logo", 0, 2, 0);
					cornerIcons = new Image[2];
					loadImages(cornerIcons, "ok", 0, 1, 0);
					break;
				case SCREEN_MENU:
					bubbleSprites = new Image[8];
					loadImages(bubbleSprites, "mainmenu", 0, 7, 0);
					break;
				case SCENE_MENU:
					levelSprites = new Image[55];
					loadImages(levelSprites, "menu", 0, 13, 0);
					loadImages(levelSprites, "mainmenu", 14, 14, 6);
					loadImages(levelSprites, "interface", 15, 15, 7);
					loadImages(levelSprites, "option", 17, 47, 0);
					loadImages(levelSprites, "rank", 48, 54, 0);
					break;
				case SCREEN_HELP:
					cutsceneImages = new Image[9];
					loadImages(cutsceneImages, "opening", 0, 2, 0);
					loadImages(cutsceneImages, "opening", 3, 8, 3);
					break;
				case SCREEN_STAGE:
					// loadBackground ends by calling drawScene, so the static layer of states 50,
					// 60 and 200 is painted here. That is why drawScrollingText does not call
					// drawScene again for 50 and 60.
					loadBackground();
					loadStage();
					dialogImages = new Image[5];
					loadImages(dialogImages, "menu", 0, 2, 11);
					loadImages(dialogImages, "opening", 3, 3, 2);
					break;
				case SCREEN_GAME:
				case SCREEN_GAME2:
				{
					loadBackground();
					loadStage();
					barImages = new Image[7];
					loadImages(barImages, "interface", 0, 6, 0);
					bossImages = new Image[2];
					// Slot 0 is entry 10 of the digit file; slot 1 is the entry for the stage
					// within its group. For example, stage 13 gives num 3, so two entries are
					// skipped and the third is loaded.
					loadImages(bossImages, "num", 0, 0, 10);
					// stage number within its group of ten, 1..10
					int num = stage % 10;
					if (num == 0)
						num = 10;
					loadImages(bossImages, "num", 1, 1, num - 1);
					// Collecting between batches frees the byte arrays of the previous reads
					// before more images are decoded.
					System.gc();
					badgeImages = new Image[23];
					loadImages(badgeImages, "jumong", 0, 5, 0);
					num = stage % 10;
					if (num == 0)
						num = 10;
					// Slot 6 gets a stage-specific frame only on the first and third stage of a
					// group; on other stages it stays null.
					if (num == 1)
					{
						loadImages(badgeImages, "jumong", 6, 6, 6);
					}
					else if (num == 3)
					{
						loadImages(badgeImages, "jumong", 6, 6, 7);
					}
					loadImages(badgeImages, "jumong", 7, 8, 8);
					System.gc();
					loadImages(badgeImages, "jumong", 16, 16, 10);
					loadImages(badgeImages, "jumong", 18, 18, 11);
					System.gc();
					loadImages(badgeImages, "jumong", 19, 19, 15);
					loadImages(badgeImages, "jumong", 20, 22, 12);
					// Dust strip used by paintFrames, which cuts it into two equal frames.
					effectImage = Image.createImage("/img/dust.png");
					// Endless mode also needs the score digits and their label, which drawScreen
					// places at the top right.
					if (gameMode == 10)
					{
						levelImages = new Image[2];
						loadImages(levelImages, "gameover", 0, 0, 5);
						loadImages(levelImages, "gameover", 1, 1, 3);
					}
					break;
				}
				case SCREEN_OVER:
					optionImages = new Image[9];
					loadImages(optionImages, "gameover", 0, 0, 0);
					loadImages(optionImages, "opening", 1, 1, 1);
					// In endless mode, the game over screen also shows the best and current
					// scores, so it needs the label, panel and digit images.
					if (gameMode == 10)
					{
						loadImages(optionImages, "gameover", 2, 4, 1);
						loadImages(optionImages, "interface", 5, 7, 4);
						loadImages(optionImages, "gameover", 8, 8, 4);
					}
					break;
				case SCREEN_ENDING:
					mainMenuImages = new Image[3];
					loadImages(mainMenuImages, "ending", 0, 0, 0);
					loadImages(mainMenuImages, "opening", 1, 1, 1);
					loadImages(mainMenuImages, "ending", 2, 2, 1);
					break;
				case SCREEN_OPTIONS:
					enemySprites = new Image[46];
					loadImages(enemySprites, "inmenu", 0, 9, 0);
					loadImages(enemySprites, "menu", 10, 12, 11);
					loadImages(enemySprites, "option", 13, 33, 0);
					loadImages(enemySprites, "menu", 34, 34, 9);
					loadImages(enemySprites, "menu", 35, 35, 0);
					loadImages(enemySprites, "option", 36, 39, 21);
					loadImages(enemySprites, "menu", 40, 40, 10);
					loadImages(enemySprites, "interface", 42, 42, 7);
					loadImages(enemySprites, "option", 43, 43, 25);
					loadImages(enemySprites, "mainmenu", 44, 44, 6);
					loadImages(enemySprites, "option", 45, 45, 30);
					break;
				case SCREEN_CLEAR:
				case SCREEN_LOAD:
					loadStage();
					buttonImages = new Image[14];
					loadImages(buttonImages, "pic", 0, 11, 0);
					loadImages(buttonImages, "opening", 12, 12, 2);
					loadImages(buttonImages, "pic", 13, 13, 12);
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
		}

		System.gc();
	}

	/**
	 * Drops the skill frames; loadSkillSprites builds a new array for each action.
	 */
	public void clearSprites()
	{
		sprites = null;
		System.gc();
	}

	/**
	 * Loads effect frames for the player's action in board.state into sprites. Each action takes
	 * different entries of the "Skill" file. Exceptions are swallowed, leaving the slots null.
	 */
	public void loadSkillSprites()
	{
		try
		{
			switch (board.state)
			{
				// The big skill: bakes the current scene into the back buffer, switches to state
				// 300, frees the enemy images and loads six skill frames in their place.
				case 10:
					// busy keeps run() and key input out while the buffer is redrawn and the
					// images are swapped.
					busy = true;
					originX = 0;
					originY = 0;
					// With cameraX and offsetY at zero, drawStage places pieces at buffer
					// coordinates. After the saved values are restored, drawBackBuffer shifts the
					// buffer by the camera, so the pieces show where they were.
					savedOffsetX = cameraX;
					savedOffsetY = offsetY;
					cameraX = 0;
					offsetY = 0;
					drawEntities(backBuffer);
					cameraX = savedOffsetX;
					offsetY = savedOffsetY;
					originX = 0;
					originY = 0;
					// State 300 shows this baked buffer and draws only the player, the HUD, boss
					// bars and effects over it.
					state = SCREEN_RESULT;
					bowmanImages = null;
					swordmanImages = null;
					lancerImages = null;
					banditImages = null;
					sprites = null;
					System.gc();
					sprites = new Image[10];
					loadImages(sprites, "Skill", 0, 5, 0);
					busy = false;
					break;
				case 11:
					sprites = new Image[1];
					loadImages(sprites, "Skill", 0, 0, 6);
					break;
				case 12:
					sprites = new Image[2];
					loadImages(sprites, "Skill", 0, 1, 7);
					break;
				case 13:
					sprites = new Image[1];
					loadImages(sprites, "Skill", 0, 0, 6);
					break;
				case 14:
					sprites = new Image[1];
					loadImages(sprites, "Skill", 0, 0, 9);
					break;
				case 15:
					sprites = new Image[2];
					loadImages(sprites, "Skill", 0, 1, 7);
					break;
				case 50:
					sprites = new Image[1];
					loadImages(sprites, "Skill", 0, 0, 10);
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Loads the stage picture only when backgroundImage is null, so one picture serves both the
	 * story and the play screens of a stage; releaseBackground must run before a different picture
	 * can load. It always redraws the static layer afterwards.
	 */
	public void loadBackground()
	{
		try
		{
			bgSprites = new Image[1];
			int num = stage % 10;
			if (num == 0)
				num = 10;
			// File "s" holds one picture per stage within a group. For example, stage 7 skips six
			// entries and takes the seventh.
			if (backgroundImage == null)
			{
				loadImages(bgSprites, "s", 0, 0, num - 1);
				backgroundImage = bgSprites[0];
			}
		}
		catch (Exception e)
		{
		}
		System.gc();
		drawScene();
	}

	/**
	 * Drops image arrays before a screen change, reading state, which callers have already set to
	 * the incoming screen. sprites2 survives when entering play. Entity pools, map data and
	 * pickups are dropped only when entering the menu, a stage story or game over, and the player
	 * object survives the story screen. backgroundImage and cornerIcons are never touched here.
	 */
	public void releaseImages()
	{
		overlayImages = null;
		bubbleSprites = null;
		levelSprites = null;
		cutsceneImages = null;
		dialogImages = null;
		bgSprites = null;
		barImages = null;
		// sprites2 is kept only for state 60, because the decoration belongs to the stage being
		// played.
		if (state != SCREEN_GAME)
			sprites2 = null;
		bossImages = null;
		background = null;
		badgeImages = null;
		bowmanImages = null;
		swordmanImages = null;
		lancerImages = null;
		banditImages = null;
		sprites = null;
		boss3Images = null;
		itemImagesB = null;
		itemImagesC = null;
		itemImagesD = null;
		itemImagesE = null;
		itemImagesF = null;
		itemImagesG = null;
		itemImagesH = null;
		enemySprites = null;
		buttonImages = null;
		optionImages = null;
		mainMenuImages = null;
		levelImages = null;
		effectImage = null;
		// Units and map data outlive screens that return to play, and are dropped only on the way
		// to the menu, a stage story or game over.
		if (state == SCENE_MENU || state == SCREEN_STAGE || state == SCREEN_OVER)
		{
			swordmen = null;
			lancers = null;
			bandits = null;
			bowmen = null;
			boss3 = null;
			boss4 = null;
			boss5 = null;
			boss6 = null;
			boss7 = null;
			boss8 = null;
			boss9 = null;
			boss10 = null;
			mapData = null;
			pickups = null;
			bonusFlags = null;
			coords = null;
			// The stage story screen keeps the player, so stats from the finished stage carry into
			// the next one.
			if (state != SCREEN_STAGE)
				board = null;
		}
		// Counter arrays are always dropped; enterScreen rebuilds the ones the new state uses.
		if (introCounters != null)
			introCounters = null;
		if (loadingCounters != null)
			loadingCounters = null;
		if (battleCounters != null)
			battleCounters = null;
		if (coords != null)
			coords = null;
		if (dialogOffsets != null)
			dialogOffsets = null;
		if (hitBoxes != null)
			hitBoxes = null;
		if (spriteX != null)
			spriteX = null;
		if (spriteY != null)
			spriteY = null;
		if (spriteState != null)
			spriteState = null;
		if (strings != null)
			strings = null;
		System.gc();
	}

	/**
	 * Frees the stage picture. drawScene has already painted it into the back buffer, so the
	 * screen still shows it; loadBackground will read the file again when the field is null.
	 */
	public void releaseBackground()
	{
		backgroundImage = null;
		System.gc();
	}

	/**
	 * Resets the counters and data of the state just entered. It runs after loadSceneImages and
	 * before drawScene. Some branches also start music, load text, save the game or build the play
	 * field.
	 */
	public void enterScreen()
	{
		switch (state)
		{
			case STATE_TITLE:
			// Screen 15 resets the same counters as screen 10 but keeps screen 10's images,
			// because the key and tick paths into 15 skip loadSceneImages.
			case MAX_STATE:
				cameraX = 0;
				offsetY = 0;
				if (introCounters == null)
					introCounters = new int[4];
				for (int i = 0; i < 4; i++)
				{
					introCounters[i] = 0;
				}
				break;

			case SCREEN_MENU:
				cameraX = 0;
				offsetY = 0;
				// Backdrop counters: [0] is a tick, [1] the animation step from 0 to 29, and [2]
				// the blink phase while the animation waits at step 26.
				loadingCounters = new int[3];
				for (int i = 0; i < 3; i++)
				{
					loadingCounters[i] = 0;
				}
				// Sound 38 loops, like 15 and 36; playSound plays every other id once.
				playSound(38);
				break;

			case SCENE_MENU:
				music.stop();
				cameraX = 0;
				offsetY = 0;
				gameMode = -1;
				// battleCounters and menuState become one 19-slot array: [0] open tab, [1] reveal
				// steps up to 4, [2] panel phase, [3] panel height, [4] next gameMode, [5] options
				// row, [6] opening wipe, [7]-[14] tab x offsets, [15] slide amount, [16] slide
				// phase, [17] submenu row, [18] focused tab.
				battleCounters = menuState = new int[19];
				for (int i = 0; i < 19; i++)
				{
					battleCounters[i] = 0;
				}
				// Only a nonzero savedStage sets battleCounters[17]. After a new game it holds
				// the stage number, and after a clear it holds the next stage.
				if (savedStage != 0)
					battleCounters[17] = 1;
				// Loads the menu strings used by every panel.
				loadText();
				break;

			// New game: the stats are reset to their starting values and saved before the opening
			// text loads, so any earlier save is replaced.
			case SCREEN_HELP:
				playSound(36);
				stage = 1;
				lives = 1;
				savedHealth = 400;
				savedAmmo = 100;
				savedBaseSize = 12;
				savedGap = 20;
				// savedStage and savedWave become 1 here, so from now on the main menu offers to
				// continue.
				savedStage = stage;
				savedWave = lives;
				savedMaxHealth = savedHealth;
				savedMaxAmmo = savedAmmo;
				savedHealthRegen = 2;
				savedAmmoRegen = 1;
				saveRecords();
				// Text id 1 in mode 1, so the lines carry no portrait prefix; the scroll goes to
				// state 50 when it ends.
				loadText(1, "/txt/opening.txt", 1, 220, false);
				break;

			case SCREEN_STAGE:
			{
				cameraX = 0;
				offsetY = 0;
				playSound(36);
				// [0] is the box phase (0 opening, 2 open, 1 closing), [1] the box height in
				// pixels, and [2] is set once the box has closed.
				dialogOffsets = new int[3];
				for (int i = 0; i < 3; i++)
				{
					dialogOffsets[i] = 0;
				}
				int num = stage % 10;
				if (num == 0)
					num = 10;
				// Story file by stage within its group, e.g. "/txt/3stage_story.txt" for stage 3.
				loadText(2, new StringBuffer().append("/txt/").append(num).append("stage_story.txt").toString(), 1, 140, false);
				break;
			}

			case SCREEN_GAME:
			case SCREEN_GAME2:
			{
				// Entering play resets the miss count, lives and banner timer and centres the
				// camera. The board and mapData are reused when present, so the pause and dialog
				// returns that skip enterScreen keep their state.
				missCount = 0;
				music.stop();
				lives = 1;
				clearTimer = 1;
				cameraX = 0;
				offsetY = 0;
				// After game over, releaseImages has dropped the board, so a retry builds a fresh
				// one here; callers copy the saved stats onto it afterwards.
				if (board == null)
				{
					board = new Player2(this);
					board.initGame();
				}
				board.showingOverlay = false;
				// mapData is kept between screens that return to play, but releaseImages drops it
				// on the menu, story and game over paths.
				if (mapData == null)
					mapData = new EventScheduler(this);
				imageLoader.resetFlags();
				// Pickups always start fresh, and focusIndex and lastKey are cleared with them.
				pickups = new TrapManager(this);
				focusIndex = -1;
				lastKey = 0;
				bonusFlags = new int[2];
				bonusFlags[0] = 0;
				bonusFlags[1] = 0;
				// Story stages have fixed map sizes by stage within their group; all have depth 7.
				// For example, stage 9 uses 10x10x7.
				if (gameMode != 10)
				{
					int num = stage % 10;
					if (num == 0)
						num = 10;
					switch (num)
					{
						case 1: mapRows = 6; mapCols = 7; mapDepth = 7; break;
						case 2: mapRows = 7; mapCols = 9; mapDepth = 7; break;
						case 3: mapRows = 8; mapCols = 8; mapDepth = 7; break;
						case 4: mapRows = 8; mapCols = 9; mapDepth = 7; break;
						case 5: mapRows = 8; mapCols = 9; mapDepth = 7; break;
						case 6: mapRows = 8; mapCols = 8; mapDepth = 7; break;
						case 7: mapRows = 8; mapCols = 9; mapDepth = 7; break;
						case 8: mapRows = 9; mapCols = 9; mapDepth = 7; break;
						case 9: mapRows = 10; mapCols = 10; mapDepth = 7; break;
						case 10: mapRows = 11; mapCols = 10; mapDepth = 7; break;
						default: break;
					}
					// Every cell starts at -1 before loadMap writes the values the file supplies.
					mapTiles = new int[mapRows][mapCols][mapDepth];
					for (int x = 0; x < mapRows; x++)
					{
						for (int y = 0; y < mapCols; y++)
						{
							for (int z = 0; z < mapDepth; z++)
							{
								mapTiles[x][y][z] = -1;
							}
						}
					}
					// Story stages read "<n>stage.txt" and schedule by step; endless stages read
					// "m<n>.txt" and schedule by turn, matching the call run() makes each tick.
					loadMap(new StringBuffer().append("/txt/").append(num).append("stage.txt").toString());
					mapData.triggerEventsByStep();
					break;
				}
				// The endless map cycles m1 to m4 with ticks; for example, ticks 5 gives 5 % 4 + 1
				// = 2.
				int num = ticks % 4 + 1;
				switch (num)
				{
					case 1: mapRows = 11; mapCols = 13; mapDepth = 7; break;
					case 2: mapRows = 11; mapCols = 12; mapDepth = 7; break;
					case 3: mapRows = 11; mapCols = 11; mapDepth = 7; break;
					case 4: mapRows = 11; mapCols = 13; mapDepth = 7; break;
					default: break;
				}
				mapTiles = new int[mapRows][mapCols][mapDepth];
				for (int x = 0; x < mapRows; x++)
				{
					for (int y = 0; y < mapCols; y++)
					{
						for (int z = 0; z < mapDepth; z++)
						{
							mapTiles[x][y][z] = -1;
						}
					}
				}
				loadMap(new StringBuffer().append("/txt/m").append(num).append(".txt").toString());
				mapData.triggerEventsByTurn();
				break;
			}

			case SCREEN_OVER:
				loadText();
				imageLoader.resetFlags();
				// Sound 15 loops for as long as the game over screen stays up.
				playSound(15);
				if (gameMode == 10)
				{
					// Passes a fresh array of the current scores. updateHighScores sorts it,
					// inserts the score and writes all seven fields back.
					updateHighScores(new int[]{highScore1, highScore2, highScore3, highScore4, highScore5, highScore6, highScore7}, score);
				}
				// Saves in both modes. In story mode the stats are those of the last stage start
				// or clear, because play never changes the saved fields.
				saveRecords();
				break;

			case SCREEN_ENDING:
				playSound(36);
				// Three ending strips, each {x, y, speed}: the first moves 2 px per tick, the
				// others 1, starting at random x and y within the given ranges.
				hitBoxes = new int[][]{
					{randomInt(0, 100), randomInt(0, 10), 2},
					{randomInt(80, 180), randomInt(7, 17), 1},
					{randomInt(150, 240), randomInt(14, 25), 1}
				};
				// Clears any text state first; loadText only reloads when its id differs from the
				// last one.
				reset();
				loadText(3, "/txt/ending.txt", 1, 220, false);
				break;

			case SCREEN_OPTIONS:
				loadText();
				menuIndex = -1;
				// In the in-game menu, coords and menuState are one array: [0] highlighted item,
				// [1] a counter up to 3, [2] panel phase, [3] panel height, [4] next page, [5]
				// options row.
				coords = menuState = new int[6];
				for (int i = 0; i < 6; i++)
				{
					coords[i] = 0;
				}
				break;

			case SCREEN_CLEAR:
			{
				// Stage cleared: the board's current stats are copied into the saved fields and
				// saved, so continue resumes the next stage with them.
				savedHealth = board.health;
				savedAmmo = board.ammo;
				savedBaseSize = board.baseSize;
				savedGap = board.gap;
				// Records the next stage number and resets savedWave to 1 before writing, so the
				// save reflects the cleared stage.
				savedStage = stage + 1;
				savedWave = 1;
				savedMaxHealth = board.maxHealth;
				savedMaxAmmo = board.maxAmmo;
				savedHealthRegen = board.healthRegenRate;
				savedAmmoRegen = board.ammoRegenRate;
				saveRecords();
				// Player2's static position is copied at the clear.
				playerStartX = Player2.playerX;
				playerStartY = Player2.playerY;
				int num = stage % 10;
				if (num == 0)
					num = 10;
				// Mode 0 text, whose lines may start with a two-digit portrait index. The state
				// stays 100, because loadText switches to 120 only when the state is not 100.
				loadText(4, new StringBuffer().append("/txt/").append(num).append("stage_clear_talking.txt").toString(), 0, 216, false);
				break;
			}

			default:
				break;
		}
	}


    /**
     * Draws the current scene into the back buffer based on the state.
     */
    private void drawScene() {
        // Set the clipping region to cover the entire screen
        backBuffer.setClip(0, 0, 320, 320);

        // Clear the screen with a black rectangle
        backBuffer.setColor(0, 0, 0);
        backBuffer.fillRect(0, 0, 320, 320);

        // Draw the appropriate scene based on the state
        switch (state) {
            // The logo state is a plain white field; drawScreen draws the OK image over it on each
            // paint.
            case 10: {

                backBuffer.setColor(255, 255, 255); // White
                backBuffer.fillRect(0, 0, 320, 320);
                break;
            }
            case 15: {

                // Clear the screen with white color

                backBuffer.setColor(255, 255, 255); // white
                backBuffer.fillRect(0, 0, 320, 320);

                // Anchor 1|2 is HCENTER|VCENTER, centring the logo on (120,163).
                backBuffer.drawImage(overlayImages[0],
                        120,
                        163,
                        1 | 2);

                break;
            }
            // Six 110x110 cells are cut from one sheet. Each call clips to a cell and offsets the
            // sheet so a chosen part falls inside; the first cell, with the sheet at -102, shows
            // sheet columns 110 to 219.
            case 20: {

                // Clear the screen with black color

                backBuffer.setColor(0, 0, 0); // black
                backBuffer.fillRect(0, 0, 320, 320);

                // Top row

                drawClippedImage(backBuffer,
                        8,
                        0,
                        110,
                        110,
                        bubbleSprites[1],
                        -102,
                        0,
                        4 | 16);

                drawClippedImage(backBuffer,
                        122,
                        0,
                        110,
                        110,
                        bubbleSprites[1],
                        12,
                        0,
                        4 | 16);

                // Middle row

                drawClippedImage(backBuffer,
                        -55,
                        105,
                        110,
                        110,
                        bubbleSprites[1],
                        -385,
                        105,
                        4 | 16);

                drawClippedImage(backBuffer,
                        185,
                        105,
                        110,
                        110,
                        bubbleSprites[1],
                        -35,
                        105,
                        4 | 16);

                // Bottom row

                drawClippedImage(backBuffer,
                        8,
                        210,
                        110,
                        110,
                        bubbleSprites[1],
                        8,
                        210,
                        4 | 16);

                drawClippedImage(backBuffer,
                        122,
                        210,
                        110,
                        110,
                        bubbleSprites[1],
                        122,
                        210,
                        4 | 16);
                break;
            }
            // Same six-cell layout as state 20, using the menu's sheet, then the centre tile and
            // two fixed images.
            case SCENE_MENU: {

                // Clear the screen with white color

                backBuffer.setColor(255, 255, 255); // white
                backBuffer.fillRect(0, 0, 320, 320);

                // Top row

                drawClippedImage(backBuffer,
                        8,
                        0,
                        110,
                        110,
                        levelSprites[9],
                        -102,
                        0,
                        4 | 16);

                drawClippedImage(backBuffer,
                        122,
                        0,
                        110,
                        110,
                        levelSprites[9],
                        12,
                        0,
                        4 | 16);

                // Middle row

                drawClippedImage(backBuffer,
                        -55,
                        105,
                        110,
                        110,
                        levelSprites[9],
                        -385,
                        105,
                        4 | 16);

                drawClippedImage(backBuffer,
                        185,
                        105,
                        110,
                        110,
                        levelSprites[9],
                        -35,
                        105,
                        4 | 16);

                // Bottom row

                drawClippedImage(backBuffer,
                        8,
                        210,
                        110,
                        110,
                        levelSprites[9],
                        8,
                        210,
                        4 | 16);

                drawClippedImage(backBuffer,
                        122,
                        210,
                        110,
                        110,
                        levelSprites[9],
                        122,
                        210,
                        4 | 16);

                // Draw the center tile

                drawClippedImage(backBuffer,
                        59,
                        99,
                        123,
                        123,
                        levelSprites[10],
                        -310,
                        99,
                        4 | 16);

                // Set the clipping region to cover the entire screen
                backBuffer.setClip(0, 0, 320, 320);

                // The clip is widened to the whole buffer first, because drawClippedImage leaves
                // it at the 240x320 viewport.
                backBuffer.drawImage(levelSprites[14],
                        4,
                        4,
                        4 | 16);

                backBuffer.drawImage(levelSprites[0],
                        120,
                        150,
                        1 | 32);

                break;
            }
            // Opening story: the picture at the top, then a ground strip of 22 tiles 11 px wide,
            // each showing the sheet's second column (the sheet drawn 11 px to the left).
            case 40: {
                backBuffer.drawImage(cutsceneImages[0],
                        0,
                        10,
                        4 | 16);

                // Draw the ground strip tile by tile

                for (int i = 0; i < 22; i++) {
                    drawClippedImage(backBuffer,
                            i * 11,
                            215,
                            11,
                            105,
                            cutsceneImages[1],
                            i * 11 - 11,
                            215,
                            4 | 16);
                }

                // Caps at both ends: x 0 shows the sheet's first 11-pixel column, and x 229 its
                // third (the sheet drawn at 207).
                drawClippedImage(backBuffer,
                        0,
                        215,
                        11,
                        105,
                        cutsceneImages[1],
                        0,
                        215,
                        4 | 16);

                drawClippedImage(backBuffer,
                        229,
                        215,
                        11,
                        105,
                        cutsceneImages[1],
                        207,
                        215,
                        4 | 16);

                break;
            }
            // Stage screens draw only the background picture here; the animated decoration is
            // drawn on every paint by drawStage.
            case 50:
            case 60:
            case 200: {

                backBuffer.drawImage(backgroundImage,
                        0,
                        0,
                        4 | 16);

                drawOverlay();

                break;
            }
            // In-game menu backdrop: same cell layout as the main menu, using the option sheet,
            // plus a corner image anchored top-right at x 240.
            case 90: {

                // Clear the screen with white color

                backBuffer.setColor(255, 255, 255); // white
                backBuffer.fillRect(0, 0, 320, 320);

                // Top row

                drawClippedImage(backBuffer,
                        8,
                        0,
                        110,
                        110,
                        enemySprites[34],
                        -102,
                        0,
                        4 | 16);

                drawClippedImage(backBuffer,
                        122,
                        0,
                        110,
                        110,
                        enemySprites[34],
                        12,
                        0,
                        4 | 16);

                // Middle row

                drawClippedImage(backBuffer,
                        -55,
                        105,
                        110,
                        110,
                        enemySprites[34],
                        -385,
                        105,
                        4 | 16);

                drawClippedImage(backBuffer,
                        185,
                        105,
                        110,
                        110,
                        enemySprites[34],
                        -35,
                        105,
                        4 | 16);

                // Bottom row

                drawClippedImage(backBuffer,
                        8,
                        210,
                        110,
                        110,
                        enemySprites[34],
                        8,
                        210,
                        4 | 16);

                drawClippedImage(backBuffer,
                        122,
                        210,
                        110,
                        110,
                        enemySprites[34],
                        122,
                        210,
                        4 | 16);

                // Draw the center tile

                drawClippedImage(backBuffer,
                        59,
                        99,
                        123,
                        123,
                        enemySprites[40],
                        -310,
                        99,
                        4 | 16);

                backBuffer.setClip(0, 0, 320, 320);

                backBuffer.drawImage(enemySprites[44],
                        4,
                        4,
                        4 | 16);

                backBuffer.drawImage(enemySprites[35],
                        240,
                        0,
                        8 | 16);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Called by drawScene over the stage background in states 50, 60 and 200. No code of its own
     * drawing is known, so it draws nothing; the stage decoration is drawn every frame by drawStage.
     */
    private void drawOverlay() {
    }

    /**
     * Paints the canvas, including drawing the scene and handling initialization.
     * @param g The graphics context to use for drawing.
     */
    public void paint(Graphics g) {
    this.frames++;

    // frames also rises with each image loaded, so the collections do not fall on fixed paint
    // counts.
    if (this.frames % 100 == 0) {
        System.gc(); // Garbage collection
    }

    // The back buffer is made on the first paint, and the logo state is entered right here, so
    // nothing draws into the buffer before it exists.
    if (this.needsInit) {
        this.backImage = Image.createImage(320, 320); // Create a double buffer
        this.backBuffer = this.backImage.getGraphics(); // Get its graphics context
        g.setColor(0, 0, 0); // Black background
        g.fillRect(0, 0, getWidth(), getHeight() + 16); // Fill the entire canvas
        this.needsInit = false; // Initialization complete
        g.setFont(Font.getFont(0, 0, 8)); // Smaller font
        this.busy = true;
        this.state = 10;
        loadSceneImages();
        enterScreen();
        drawScene(); // Draw the scene
        this.busy = false;
    }

    g.setFont(Font.getFont(0, 0, 8)); // Smaller font

    // Exceptions from drawScreen are swallowed, so a screen whose images failed to load draws only
    // partly instead of ending the paint.
    try {
        drawScreen(g); // Draw the scene
    } catch (Exception ex) {
        // Drawing errors are ignored
    }
    }

    /**
     * Draws the back buffer to the given graphics context, translating it to the specified position.
     * @param g The graphics context to draw the back buffer to.
     */
    public void drawBackBuffer(Graphics g) {
    // Subtracting cameraX and offsetY scrolls the 320-wide buffer under the 240-wide view.
    g.drawImage(backImage, originX - cameraX, originY - offsetY, Graphics.TOP | Graphics.LEFT);
    }
	
	/**
	 * Draws the moving layer for the current state over the back buffer. Every case reads fields
	 * that the run loop and key handlers update. The only changes of screen started from here come
	 * from drawScrollingText when a scroll ends.
	 */
	private void drawScreen(Graphics graphics) {
		int count = 0;
		drawBackBuffer(graphics);
		switch (state) {
			case 10:
				// Anchor 3 is HCENTER|VCENTER, so the OK image is centred on (120,160).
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

			// Opening story: animated pieces cut from strips by charIndex % 3 (three frames each),
			// flickering sprites switched by l, and the scrolling text, which moves to state 50
			// when it runs out.
			case 40: {
				graphics.drawImage(cutsceneImages[2], originX + 240,
						originY + 183, 24);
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
				// l alternates between 1 and 2 every four ticks. drawRepeatGrid draws a frame
				// plain when this argument is 1 and mirrored otherwise.
				int l = charIndex % 8 >= 4 ? 2 : 1;
				// drawRepeatGrid takes frame cols-1 from 5 equal frames, so these five calls show
				// frames 0 to 4 at fixed spots.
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
				// drawTiledH shows frame l of 2 in each strip, so these two pieces swap frames
				// with the same four-tick rhythm.
				drawTiledH(graphics, cutsceneImages[7], originX + 5, originY
						+ 60, l, 2, 20);
				drawTiledH(graphics, cutsceneImages[8], originX + 154, originY
						+ 117, l, 2, 20);
				// Box at x 10, y 225, 220 by 88, moving one pixel per paint; the last argument is
				// the state to enter when the text ends.
				drawScrollingText(originX + 10, originY + 320 - 95, 220, 88, 1,
						50, graphics);
				return;
			}

			case 50:
				drawStage(graphics);
				drawStoryHint(graphics);
				graphics.drawImage(dialogImages[3], originX + 120, originY
						+ 320, 33);
				// The story text scrolls only while the box is fully open (dialogOffsets[0] == 2);
				// the box's opening and closing are animated by updateFade.
				if (dialogOffsets[0] == 2) {
					drawScrollingText(originX + 120 - 40, originY + 160 - 40,
							140, 103, 1, 60, graphics);
				}
				return;

			// Play screen: decoration, pickups, units and the player in table order, then effects,
			// the HUD, the mode-specific overlay and any upgrade message.
			case 60:
				drawStage(graphics);
				if (background != null && imageLoader.interfaceLoaded) {
					pickups.paint(graphics);
				}
				hudDrawn = false;
				int i2 = 0;
				// Walks the event table in order, drawing each live entry's unit. It stops after
				// activeCount live entries, so empty slots past the last live one are not visited.
				for (int k = 0; k < EventScheduler.capacity; k++) {
					if (EventScheduler.eventTable[k][1] != -1) {
						i2++;
						//按深度在合适的位置插入主角的绘制
						if (EventScheduler.eventTable[k][3] > Player2.playerY
								&& !hudDrawn) {
							board.draw(graphics);
							hudDrawn = true;
						}
						// Type codes: 0 swordmen, 1 lancers, 2 bowmen, 3 bandits, and 10 to 17 the
						// bosses; the pool index in [2] picks the unit.
						switch (EventScheduler.eventTable[k][0]) {
							case 0:
								if (swordmen[EventScheduler.eventTable[k][2]].active
										&& swordmanImages != null
										&& imageLoader.swordmanLoaded) {
									swordmen[EventScheduler.eventTable[k][2]]
											.render(graphics);
								}
								break;

							case 1:
								if (lancerImages != null && imageLoader.lanserLoaded) {
									lancers.render(graphics,
											EventScheduler.eventTable[k][2]);
								}
								break;

							case 2:
								if (bowmen[EventScheduler.eventTable[k][2]] != null
										&& bowmen[EventScheduler.eventTable[k][2]]
												.visible
										&& bowmanImages != null
										&& imageLoader.bowmanLoaded) {
									bowmen[EventScheduler.eventTable[k][2]]
											.draw(graphics);
								}
								break;

							case 3:
								if (banditImages != null
										&& imageLoader.banditLoaded) {
									bandits.paintEnemy(graphics,
											EventScheduler.eventTable[k][2]);
								}
								break;

							case 10:
								if (boss3Images != null
										&& imageLoader.boss3Loaded) {
									boss3.renderShots(graphics);
								}
								break;

							case 11:
								if (itemImagesB != null
										&& imageLoader.boss4Loaded) {
									boss4.draw(graphics);
								}
								break;

							case 12:
								if (itemImagesC != null
										&& imageLoader.boss5Loaded) {
									boss5.render(graphics);
								}
								break;

							case 13:
								if (itemImagesD != null
										&& imageLoader.boss6Loaded) {
									boss6.paint(graphics);
								}
								break;

							case 14:
								if (itemImagesE != null
										&& imageLoader.boss7Loaded) {
									boss7.paint(graphics);
								}
								break;

							case 15:
								if (itemImagesF != null
										&& imageLoader.boss8Loaded) {
									boss8.draw(graphics);
								}
								break;

							case 16:
								if (itemImagesG != null
										&& imageLoader.boss9Loaded) {
									boss9.draw(graphics);
								}
								break;

							case 17:
								if (itemImagesH != null
										&& imageLoader.boss10Loaded) {
									boss10.render(graphics);
								}
								break;
						}
						// Called for every live entry, but only the boss types draw a bar.
						drawItemBar(graphics, EventScheduler.eventTable[k][0]);
					}
					if (i2 >= mapData.activeCount) {
						break;
					}
				}

				// If no live entry has a key below the player's y, the player is drawn last, over
				// all units.
				if (!hudDrawn) {
					board.draw(graphics);
					hudDrawn = true;
				}
				if (effectActive) {
					paintFrames(graphics);
				}
				drawScore(graphics);
				drawStatus(graphics);
				// Endless mode shows the running score at the top right; story mode shows the
				// stage banner until clearTimer lapses.
				if (gameMode == 10) {
					graphics.setClip(originX, originY, 240, 320);
					graphics.drawImage(levelImages[1], originX + 240 - 2,
							originY + 8, 24);
					// Digits 12 px apart, right-aligned at x 208, each clipped to 10 by 13 pixels.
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
				// While an upgrade message is up, it is drawn over everything else on the play
				// screen.
				if (bonusFlags[0] != 0) {
					drawUpgradePanel(graphics);
				}
				return;
			// Pause shows the stage with one image; (240 - w) / 2 and (320 - h) / 2 centre it, and
			// anchor 0 counts as TOP|LEFT.
			case 65:
				drawStage(graphics);
				graphics.drawImage(badgeImages[19],
						(240 - badgeImages[19].getWidth()) / 2,
						(320 - badgeImages[19].getHeight()) / 2,
						0);
				return;

			// Game over. In endless mode two score panels come first; both modes then draw the
			// ground strip, two lines of text and the two-way choice.
			case 70:
				graphics.setClip(originX, originY, 240, 320);
				if (gameMode != 10) {
					graphics.drawImage(optionImages[0], originX + 120, originY
							+ 160 - 25, 3);
				} else {
					// Endless mode: the best score, then this game's score, each as a label, a
					// frame built from a left cap, eight 13-pixel middle pieces and a right cap,
					// and a number.
					graphics.drawImage(optionImages[2],
							originX + 120 - 40,
							originY + 160 - 106,
							3);
					graphics.drawImage(optionImages[5],
							originX + 120 - 65,
							originY + 160 - 96,
							20);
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
							highScore1,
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
				// Same three-column ground strip as the opening story: repeated middle tiles, then
				// caps at each end.
				for (int j1 = 0; j1 < 22; j1++) {
					drawClippedImage(graphics, originX + j1
							* 11, originY + 320 - 105, 11, 105,
							optionImages[1], originX + j1 * 11 - 11, originY
									+ 320 - 105, 20);
				}
				drawClippedImage(graphics, originX, originY + 320 - 105, 11,
						105, optionImages[1], originX, originY + 320 - 105, 20);
				drawClippedImage(graphics, originX + 240 - 11, originY + 320
						- 105, 11, 105, optionImages[1], originX + 240 - 11
						- 22, originY + 320 - 105, 20);
				graphics.setColor(255, 255, 255);
				// strings 84 and 85 are centred by anchor 17 (HCENTER|TOP).
				graphics.drawString(strings[84], originX + 120, originY
						+ 320 - 90, 17);
				graphics.drawString(strings[85], originX + 120, originY
						+ 320 - 70, 17);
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

			// Ending: black field, picture, three scrolling strips, the ground strip and the
			// scrolling text, which returns to the main menu when it ends.
			case 80:
				graphics.setColor(0);
				graphics.fillRect(originX, originY, 240, 320);
				graphics.drawImage(mainMenuImages[0], originX, originY,
						20);
				// Each strip shows a different slice of one image: 32, 86 and 52 pixels wide at
				// source offsets 0, 32 and 118, matching the wrap limits run() applies.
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
				// A scroll speed of 1 per paint; when it ends, drawScrollingText enters state 30.
				drawScrollingText(originX + 10, originY + 320 - 95, 220, 88, 1,
						30, graphics);
				return;

			case 90:
				drawMenu(graphics);
				return;

			// Dialog screens: stage decoration, two frame images, a bobbing arrow, the speaker
			// portrait and the typed text.
			case 100:
			case 120:
				drawStage(graphics);
				graphics.setClip(originX, originY, 240, 320);
				graphics.drawImage(buttonImages[11], originX, originY + 320, 36);
				graphics.drawImage(buttonImages[12], originX + 240 - 3, originY
						+ 320, 40);
				// The arrow rises a pixel only when charIndex % 3 is 0. The run loop steps over
				// multiples of 3, so this happens mostly right after a key resets charIndex to 0.
				graphics.drawImage(
						buttonImages[13],
						originX + 240 - 25,
						originY + 320 - 17 + (charIndex % 3 != 0 ? 0 : -1),
						20);
				// Portrait frameIndexes[currentLine]: an index of 0 or below anchors RIGHT|BOTTOM
				// at x 240, any other LEFT|BOTTOM at x 0.
				graphics.drawImage(
						buttonImages[frameIndexes[currentLine]],
						originX + (frameIndexes[currentLine] <= 0 ? 240 : 0),
						originY + 320 - 65,
						(frameIndexes[currentLine] <= 0 ? 8 : 4) | 0x20);
				// Text starts at (12, 265) in white.
				drawTypewriterText(originX + 12,
						originY + 320 - 55, 0xffffff, graphics);

				return;

			// The branches follow transitionStep. Below 20, the stage is drawn with a black
			// rectangle growing from the centre. With the first test taking 19, the second branch
			// covers 20 and 21, a white screen while the next stage is set up. After that, the
			// rectangle is drawn again as it shrinks.
			case 200:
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
					// resetState runs on each paint during the white frames.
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

			// Freeze frame after the big skill. The back buffer already holds the stage and
			// enemies from loadSkillSprites, so only the player, HUD, boss bars and effects are
			// drawn here.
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
	 * Draws stage decoration, pickups and every live unit in the event table, without the player,
	 * HUD or boss bars. loadSkillSprites uses it to paint a still of the fight into the back
	 * buffer.
	 */
	public void drawEntities(Graphics graphics)
    {
        drawStage(graphics);
        if (background != null && imageLoader.interfaceLoaded)
            pickups.paint(graphics);
        hudDrawn = false;
        for (int i1 = 0, j1 = 0; j1 < EventScheduler.capacity; j1++)
        {
            if (EventScheduler.eventTable[j1][1] != -1)
            {
            i1++;
            switch (EventScheduler.eventTable[j1][0])
            {
            case 0:
                if(swordmen[EventScheduler.eventTable[j1][2]].active && swordmanImages != null && imageLoader.swordmanLoaded){
                	swordmen[EventScheduler.eventTable[j1][2]].render(graphics);
                }
                break;

            case 1:
                if (lancerImages != null && imageLoader.lanserLoaded)
                    lancers.render(graphics, EventScheduler.eventTable[j1][2]);
                break;

            case 2:
                if (bowmen[EventScheduler.eventTable[j1][2]] != null && bowmen[EventScheduler.eventTable[j1][2]].visible && bowmanImages != null && imageLoader.bowmanLoaded)
                    bowmen[EventScheduler.eventTable[j1][2]].draw(graphics);
                break;

            case 3:
                if (banditImages != null && imageLoader.banditLoaded)
                    bandits.paintEnemy(graphics, EventScheduler.eventTable[j1][2]);
                break;

            case 10:
                if (boss3Images != null && imageLoader.boss3Loaded)
                    boss3.renderShots(graphics);
                break;

            case 11:
                if (itemImagesB != null && imageLoader.boss4Loaded)
                    boss4.draw(graphics);
                break;

            case 12:
                if (itemImagesC != null && imageLoader.boss5Loaded)
                    boss5.render(graphics);
                break;

            case 13:
                if (itemImagesD != null && imageLoader.boss6Loaded)
                    boss6.paint(graphics);
                break;

            case 14:
                if (itemImagesE != null && imageLoader.boss7Loaded)
                    boss7.paint(graphics);
                break;

            case 15:
                if (itemImagesF != null && imageLoader.boss8Loaded)
                    boss8.draw(graphics);
                break;

            case 16:
                if (itemImagesG != null && imageLoader.boss9Loaded)
                    boss9.draw(graphics);
                break;

            case 17:
                if (itemImagesH != null && imageLoader.boss10Loaded)
                    boss10.render(graphics);
                break;
            }
            }
            if (i1 >= mapData.activeCount) break;
        }

    }

    /**
     * Draws the animated decoration for the stage (1..10 from stage % 10). Positions are spriteX
     * and spriteY minus cameraX, so the pieces scroll with the view; drawTiledH frames come from
     * spriteState.
     */
    public void drawStage(Graphics graphics) {
        int i = stage % 10;
        if (i == 0) {
            i = 10;
        }
        switch (i) {
            default:
                break;

            case 1: // '\001'
                // Each piece shows frame spriteState[j] of the three in the strip; updateStage
                // alternates it between 2 and 3.
                drawTiledH(graphics, sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, spriteState[0], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[1] + originX - cameraX, spriteY[1] + originY, spriteState[1], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[2] + originX - cameraX, spriteY[2] + originY, spriteState[2], 3, 20);
                break;

            case 2: // '\002'
                drawTiledH(graphics, sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, spriteState[0], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[1] + originX - cameraX, spriteY[1] + originY, spriteState[1], 3, 20);
                // The extra piece appears only while the second piece is on its third frame.
                if (spriteState[1] == 3) {
                    graphics.drawImage(sprites2[1], spriteX[2] + originX - cameraX, spriteY[2] + originY, 20);
                }
                break;

            // Stages 3 and 6 share a layout: four drifting pieces, then piece 0 drawn last, on
            // top.
            case 3: // '\003'
            case 6: // '\006'
                graphics.drawImage(sprites2[1], spriteX[1] + originX - cameraX, spriteY[1] + originY, 20);
                graphics.drawImage(sprites2[2], spriteX[2] + originX - cameraX, spriteY[2] + originY, 20);
                graphics.drawImage(sprites2[3], spriteX[3] + originX - cameraX, spriteY[3] + originY, 20);
                graphics.drawImage(sprites2[4], spriteX[4] + originX - cameraX, spriteY[4] + originY, 20);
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
            // For stage 10, spriteX runs one ahead of spriteY from index 7 on (spriteX[8] pairs
            // with spriteY[7], and so on), matching the array sizes 14 and 13 in loadStage.
            case 10:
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
                // Two rows of five 28-pixel pairs, each pair made of two 14-pixel pieces from
                // different strips with their own frames.
                for (int j = 0; j < 5; j++) {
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
                // Opens the clip past the viewport before the last piece, since drawTiledH left it
                // at the viewport.
                graphics.setClip(0, 0, 320, 320);
                graphics.drawImage(sprites2[2], spriteX[2] + originX - cameraX, spriteY[1] + originY, 20);
                break;

            case 9: // '\t'
                drawTiledH(graphics, sprites2[0], spriteX[0] + originX - cameraX, spriteY[0] + originY, spriteState[0], 3, 20);
                drawTiledH(graphics, sprites2[0], spriteX[1] + originX - cameraX, spriteY[1] + originY, spriteState[1], 3, 20);
                break;
        }
    }

    /**
     * Advances the current stage's decoration by one tick. frameCounter counts ticks; most stages
     * move only on odd ticks (every second tick) or when frameCounter % 3 == 1 (every third).
     */
    public void updateStage() {
        frameCounter++;
        int i = stage % 10;
        if (i == 0) {
            i = 10;
        }
        switch (i) {
            case 1: // '\001'
                if (frameCounter % 2 == 1) {
                    for (int j = 0; j < 3; j++) {
                        // Piece j moves 10+j px left per step and alternates frames. The y change
                        // is +(5-j) then -(5+j), a net -2j per pair of steps, so piece 0 keeps its
                        // height while pieces 1 and 2 rise.
                        spriteX[j] -= 10 + j;
                        if (spriteState[j] == 2) {
                            spriteState[j] = 3;
                            spriteY[j] += 5 - j;
                        } else {
                            spriteState[j] = 2;
                            spriteY[j] -= 5 + j;
                        }
                    }

                    // Each piece re-enters at x 420 after passing its own left limit, so the three
                    // return at different times.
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
                        // Frames cycle 1, 2, 3, 1 every third tick.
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
                    for (int l = 1; l < 5; l++) {
                        // Pieces 1 to 4 drift right one pixel per two ticks and re-enter at -96
                        // after passing 320.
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
                        // Inside x 101..119, a piece loops through four states whose moves add up
                        // to +5 x and 0 y per cycle, so it circles and creeps right out of the
                        // window. Outside it flies right 10 px per step and sinks 1; past 320 it
                        // restarts at -300 at a random height from 80 to 110.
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
                        // On this stage the pieces wrap from past 600 back to 100 instead of to
                        // -96.
                        if (spriteX[j1] > 600) {
                            spriteX[j1] = 100;
                        }
                    }

                    for (int k1 = 5; k1 < 7; k1++) {
                        if (spriteX[k1] > 100 && spriteX[k1] < 120) {
                            // Pieces 5 and 6 follow the same pattern as stage 4, with their state
                            // kept in spriteState[0] and [1].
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
                        // Both pieces pick frame 1 or 2 at random every third tick, a flicker.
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
            // Stage 10 combines patterns: piece 0 cycles 1 to 3, pieces 1 to 4 flicker, pieces 8
            // to 11 drift right, and two pieces toggle between frames 1 and 2.
            case 10:
                if (frameCounter % 3 == 1) {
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

    /**
     * Rebuilds the decoration for the stage: drops the old arrays, loads the "bgsub" frames, and
     * sets start positions and frames. Array sizes differ by stage and must match what drawStage
     * and updateStage index; stages 3, 6 and 7 allocate no spriteState. frameCounter starts again
     * at 0.
     */
    public void loadStage() {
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
                    // Stage 10 loads twelve frames from four ranges. Slots 5-6 use the same
                    // entries as stage 8, slots 7-10 the same as stage 7, and slot 11 is loaded
                    // after the positions are set.
                    sprites2 = new Image[12];
                    loadImages(sprites2, "bgsub", 0, 4, 19);
                    loadImages(sprites2, "bgsub", 5, 6, 15);
                    loadImages(sprites2, "bgsub", 7, 10, 11);
                    spriteX = new int[14];
                    spriteY = new int[13];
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
     * After 20 ticks, paints white and the centred overlay into the back buffer itself, so the
     * flash stays until drawScene runs again; the graphics argument only gets its clip reset.
     */
    public void drawFlash(Graphics graphics) {
        if (introCounters[2] > 20) {
            backBuffer.setColor(255, 255, 255);
            backBuffer.fillRect(0, 0, 320, 320);
            backBuffer.drawImage(overlayImages[2], originX + 120, originY + 160, 3);
        }
        graphics.setClip(originX, originY, 240, 320);
    }

    /**
     * One frame of the backdrop animation for each value of loadingCounters[1] from 1 to 29, each
     * a slice cut from bubbleSprites[5], [3] or [0] at its own spot; 19 and 29 are white frames.
     */
    public void drawBackdrop(Graphics g) {
        g.setClip(originX, originY, 240, 320);
        switch (loadingCounters[1]) {
            case 1:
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

            // A full white frame between animation phases.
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
        g.setClip(originX, originY, 240, 320);
        // At step 26 the run loop pauses the animation and the prompt shows for four of every
        // eight ticks until a key moves it on.
        if (loadingCounters[1] == 26 && loadingCounters[2]<4)
            g.drawImage(bubbleSprites[2], originX + 120, originY + 320 - 45, 17);

    }

    /**
     * Main menu drawing. Until battleCounters[6] passes 6 it shows the opening wipe. After that,
     * gameMode -1 draws the tab strip and its submenu, and the other modes draw their panel.
     */
    public void drawScreen2(Graphics g) {

        if (battleCounters[6] > 6) {
            g.setClip(originX, originY, 240, 320);
            g.setColor(0, 0, 0);
            switch (gameMode) {
                case -1:

                    g.drawImage(levelSprites[1], originX + 5, originY + 140, 20);
                    // Highlight under the focused tab [18]: frame battleCounters[1]-1 of a strip
                    // of 24-pixel frames, so it animates over the four reveal ticks.
                    drawClippedImage(g, originX + 56 + battleCounters[18] * 21, originY + 174, 24, 112, levelSprites[3], originX + 56 + battleCounters[18] * 21 - (battleCounters[1] - 1) * 24, originY + 174, 20);
                    // The first tab sits at x 53 plus its own slide offset [7].
                    g.drawImage(levelSprites[2], originX + 53 + battleCounters[7], originY + 174, 20);
                    drawClippedImage(g, originX + 59 + battleCounters[7], originY + 180, 16, 48, levelSprites[4], originX + 59 + battleCounters[7], originY + 180, 20);
                    switch (battleCounters[0]) {
                        case 0:
                            // The submenu appears only after the reveal has finished and the slide
                            // has settled ([16] == 1). Tab 0 has three rows and tab 1 four, and
                            // row [17] is highlighted; these counts match the wrap limits in
                            // handleMenuKey.
                            if (battleCounters[1] >= 4 && battleCounters[16] == 1) {
                                g.drawImage(levelSprites[8], originX + 80, originY + 173 + battleCounters[17] * 15, 20);
                                for (int i = 0; i < 3; i++) {
                                    // Row labels are 10-pixel slices of one sheet at 14-pixel
                                    // spacing, so row i shows sheet rows i*14 to i*14+9; tab 1
                                    // uses sheet rows 3 to 6.
                                    drawClippedImage(g, originX + 80, originY + 180 + i * 15, 58, 10, levelSprites[5], originX + 80, originY + 180 + i * 15 - i * 14, 20);
                                }
                                drawClippedImage(g, originX + 80, originY + 180 + battleCounters[17] * 15, 58, 10, levelSprites[7], originX + 80, originY + 180 + battleCounters[17] * 15 - battleCounters[17] * 14, 20);
                            }
                            break;

                        case 1:
                            if (battleCounters[1] >= 4 && battleCounters[16] == 1) {
                                g.drawImage(levelSprites[8], originX + 101, originY + 173 + battleCounters[17] * 15, 20);
                                for (int i = 0; i < 4; i++) {
                                    drawClippedImage(g, originX + 100, originY + 180 + i * 15, 58, 10, levelSprites[5], originX + 100, originY + 180 + i * 15 - (3 + i) * 14, 20);
                                }
                                drawClippedImage(g, originX + 100, originY + 180 + battleCounters[17] * 15, 58, 10, levelSprites[7], originX + 100, originY + 180 + battleCounters[17] * 15 - (battleCounters[17] + 3) * 14, 20);
                            }
                            break;

                    }
                    // The seven other tabs sit 21 px apart, each shifted by its own offset [8+i]
                    // while the strip slides.
                    for(int i=0; i<=6;i++) {
                        g.drawImage(levelSprites[2], originX + 74+ i*21 + battleCounters[8+i], originY + 174, 20);
                        drawClippedImage(g, originX + 80+ i*21 + battleCounters[8+i], originY + 180, 16, 48, levelSprites[4], originX + 80 + i*21 - (i+1)*16 + battleCounters[8+i], originY + 180, 20);
                    }
                    // Once revealed, the focused tab gets its lit frame, taken from a strip of
                    // 16-pixel frames by tab index.
                    if(battleCounters[1]>=4)
                        drawClippedImage(g, originX + 59+ 21*battleCounters[18], originY + 180, 16, 48, levelSprites[6], originX + 59 + 21*battleCounters[18] - 16*battleCounters[18], originY + 180, 20);

                    drawLeftIcon(g);
                    break;

                // Help panel. Page 0 shows strings 0-5, page 1 strings 6-10 and page 2 strings
                // 66-70; the grey arrows show which way other pages lie.
                case 1:
                    drawLevelNumber(g, 0);
                    if (cursor == 0) {
                        for (int i = 0; i < 6; i++) {
                            // drawLevelNumber left the clip at the panel's current height, so
                            // these lines appear only as the panel opens.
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
                    if (cursor == 0) {
                        g.drawString(">", originX + 120 + 70, originY + 160 + 50, 24);
                    } else {
                        g.drawString("<", originX + 120 - 70, originY + 160 + 50, 20);
                    }

                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                // Options panel: rows 0 (volume bars) and 2 (speed choice), with a highlight on
                // row [5]; row 1 is neither drawn nor selectable.
                case 2:
                    drawLevelNumber(g, 4);
                    g.drawImage(levelSprites[18], originX + 120 - 65, originY + 160 - 41 + 40 * battleCounters[5], 20);
                    for (int i = 0; i < 3; i++) {
                        if (i != 1) {
                            g.drawImage(levelSprites[26 + i], originX + 120 - 58, originY + 160 - 39 + 40 * i, 20);
                        }
                    }
                    // One bar per volume step, each 14 px to the right of and 1 px above the
                    // previous.
                    for (int i = 0; i < volumeLevel; i++) {
                        g.drawImage(levelSprites[21], originX + 120 - 8 + i * 14, originY + 160 - 35 - i, 20);
                    }
                    g.drawImage(levelSprites[20], originX + 120 - 10, originY + 160 - 32, 20);

                    for (int i = 0; i < 3; i++) {
                        g.drawImage(levelSprites[32 + i], originX + 120 - 10 + i * 30, originY + 160 + 45, 20);
                    }
                    // The speed marker and lit label follow optionIndex, 30 px per choice.
                    g.drawImage(levelSprites[19], originX + 120 - 14 + optionIndex * 30, originY + 160 + 41, 20);
                    g.drawImage(levelSprites[35 + optionIndex], originX + 120 - 10 + optionIndex * 30, originY + 160 + 45, 20);

                    // Row 1 is never selectable; a 1 found here is moved to 2.
                    if (battleCounters[5] == 1) {
                        battleCounters[5] = 2;
                    }
                    g.drawImage(levelSprites[29 + battleCounters[5]], originX + 120 - 58, originY + 160 - 39 + 40 * (battleCounters[5]), 20);
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                // Ranking panel: the first five of the seven saved high scores, right-aligned at x
                // 150.
                case 3:

                    drawLevelNumber(g, 10);
                    g.drawImage(levelSprites[48], originX + 120, originY + 160- 64, 17);
                    g.setColor(0, 0, 0);
                    int stats[] = {highScore1, highScore2, highScore3, highScore4, highScore5, highScore6, highScore7};
                    for (int i = 0; i < 5; i++) {
                        g.drawImage(levelSprites[50 + i], originX + 120 - 40, originY + 160-40 + 20 * i, 17);
                        g.drawImage(levelSprites[49], originX + 120 + 40, originY + 160-40 + 20 * i+1, 17);
                        g.drawString("" + stats[i], originX + 120 + 30, originY + 160-40 + 20 * i, 24);
                    }
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                // Panel for menu tab 4: six lines, strings 57 to 62.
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

                    // The chosen option is drawn black and the other grey. quitSelection 0 selects
                    // strings[73]; any other value selects strings[74].
                    if(quitSelection==0) {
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
                // New-game confirmation: three lines of text (strings 78-80) and a two-way choice,
                // drawn black for the selected option and grey for the other.
                case 8:

                    drawLevelNumber(g, 10);
                    for (int i = 0; i < 3; i++) {
                        g.drawString(strings[78 + i], originX + 120 - 50, originY + 160 - 44 + 18 * i, 20);
                    }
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
                    g.setClip(originX, originY, 240, 320);
                    // The clip is reset first, so the panel edge is drawn whole.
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

                // Six pages of five strings from 17 upward: page c shows strings 17+5c to 21+5c,
                // e.g. page 2 shows 27 to 31.
                case 12:
                    drawLevelNumber(g, 2);

                    for (int i = 0; i < 5; i++) {
                        g.drawString(strings[cursor * 5 + 17 + i], originX + 120 - 65, originY + 160 - 40 + 16 * i, 20);
                    }
                    g.setColor(150, 150, 150);
                    if(cursor!=0)
                        g.drawString("<", originX + 120 - 70, originY + 160 + 50, 20);
                    if(cursor !=5)
                        g.drawString(">", originX + 120 + 70, originY + 160 + 50, 24);
                    drawSelector(g);
                    drawRightIcon(g);
                    break;

                    // Key-help panel with an animation: while the panel is open, one key image at
                    // a time shows its pressed frame.
                    case 13:

                    drawLevelNumber(g, 3);
                    switch(cursor) {
                        case 0:
                            for (int i = 0; i < 5; i++) {
                                g.drawString(strings[47 + i], originX + 120 - (i==1?27:42), originY + 160 - 44 + 20 * i, 20);
                            }
                            g.setColor(150, 150, 150);
                            g.drawString(">", originX + 120 + 70, originY + 160 + 50, 24);
                            if(battleCounters[2]==1) {
                                // Each key image moves up 21 px in its sheet, showing its pressed
                                // frame, while fillLevel is in that key's 5-tick band: 1-5 the
                                // first key, 6-10 the second, and so on.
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
            // Opening wipe over seven ticks: white, then three 123-pixel frames of the centre
            // tile, two ticks each.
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

	/**
	 * Draws the panel header, then the panel body clipped to battleCounters[3] pixels, which grows
	 * 20 per tick as the panel opens. For a level below 10 it also adds a title bar and title
	 * image 38+level. The clip is left at the panel height, so what the caller draws next appears
	 * only inside the opened part.
	 */
	private void drawLevelNumber( Graphics g, int level )
	{
		int x = originX + SCREEN_HALF;
		int y = originY + 160 - 88;
		l: {
			g.drawImage( levelSprites[11], x, y, Graphics.HCENTER | Graphics.TOP );

			y = originY + 160 - 76;
			// A height of 0 clips the body away completely, which is how a closed panel looks.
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

	/**
	 * Draws the panel's lower edge at the bottom of the current height. It resets the clip first,
	 * which ends the reveal clip set by drawLevelNumber.
	 */
	private void drawSelector( Graphics g )
	{
		// 描画当前选关
		g.setClip( originX, originY, 240, 320 );
		int x = originX + SCREEN_HALF;
		int y = originY + 160 - 77 + battleCounters[3];
		g.drawImage( levelSprites[13], x, y, Graphics.HCENTER | Graphics.TOP );
	}

	/**
	 * Right corner icon at fixed screen coordinates; only the clip uses originX.
	 */
	private void drawRightIcon( Graphics g )
	{
		g.setClip( originX, originY, 240, 320 );
		g.drawImage( cornerIcons[1], 240 - 2, 320 - 2,
				Graphics.RIGHT | Graphics.BOTTOM );
	}

	/**
	 * Left corner icon, bottom-left and anchored LEFT|BOTTOM.
	 */
	private void drawLeftIcon( Graphics g )
	{
		g.setClip( originX, originY, 240, 320 );
		g.drawImage( cornerIcons[0], 2, 320 - 2, Graphics.LEFT
				| Graphics.BOTTOM );
	}

	/**
	 * Stage story box: header, body clipped to its current height while it opens or closes, the
	 * stage title, and a lower edge that follows the height. Nothing is drawn once
	 * dialogOffsets[2] is set after the box closes.
	 */
	private void drawStoryHint( Graphics g )
	{
		if( dialogOffsets[2] == 0 ) {

			int x = originX + SCREEN_HALF;
			int y = originY + 160 - 89;
			g.drawImage( dialogImages[0], x, y, Graphics.HCENTER | Graphics.TOP );

			x = originX + SCREEN_HALF;
			y = originY + 160 - 77;
			if( dialogOffsets[0] != 2 ) {
				// While fully open the body is not clipped; otherwise it shows only
				// dialogOffsets[1]-1 pixels.
				g.setClip( originX, y, 240, dialogOffsets[1] - 1 );
			}
			g.drawImage( dialogImages[1], x, y, Graphics.HCENTER | Graphics.TOP );

			// Ten stage titles, indexed by the stage within its group minus one.
			String[] zones = { "寻找弓箭", "逃出洞穴监狱", "解慕漱之死", "英浦的计谋", "高山国的盐山", "余美乙的阴谋", "痛苦的多勿郡",
					"离开扶余", "命运的玩笑", "向胜利前进" };
			int stg = stage % 10;
			if( stg == 0 ) {
				stg = 10;
			}
			x = originX + SCREEN_HALF;
			y = originY + 160 - 65;
			g.drawString( zones[stg - 1], x, y, Graphics.HCENTER | Graphics.TOP );

			g.setClip( originX, originY, 240, 320 );
			x = originX + SCREEN_HALF;
			y = originY + 160 - 78 + dialogOffsets[1];
			g.drawImage( dialogImages[2], x, y, Graphics.HCENTER | Graphics.TOP );
		}
	}

	/**
	 * Draws the health bar of an active boss of the given event type; other types and inactive
	 * bosses draw nothing. The bar is 40*health/maxHealth px long, e.g. 150 of 300 gives 20 px.
	 */
	private void drawItemBar( Graphics g, int itemType )
	{
		Image image = null;
		int duration = 0, maxDuration = 0;
		boolean hasItem = false;
		switch( itemType ) {
		case 10: {
			if( boss3.active ) {
				hasItem = true;
				duration = boss3.health;
				maxDuration = boss3.maxHealth;
				image = imageLoader.boss3Loaded ? ( boss3Images[3] ) : null;
			}
			break;
		}
		case 11: {
			if( boss4.active ) {
				hasItem = true;
				duration = boss4.energy;
				maxDuration = boss4.maxEnergy;
				image = imageLoader.boss4Loaded ? ( itemImagesB[5] ) : null;
			}
			break;
		}
		case 12: {
			if( boss5.active ) {
				hasItem = true;
				duration = boss5.health;
				maxDuration = boss5.maxHealth;
				image = imageLoader.boss5Loaded ? ( itemImagesC[5] ) : null;
			}
			break;
		}
		case 13: {
			if( boss6.active ) {
				hasItem = true;
				duration = boss6.health;
				maxDuration = boss6.maxHealth;
				image = imageLoader.boss6Loaded ? ( itemImagesD[3] ) : null;
			}
			break;
		}
		case 14: {
			if( boss7.active ) {
				hasItem = true;
				duration = boss7.health;
				maxDuration = boss7.maxHealth;
				image = imageLoader.boss7Loaded ? ( itemImagesE[3] ) : null;
			}
			break;
		}
		case 15: {
			if( boss8.active ) {
				hasItem = true;
				duration = boss8.health;
				maxDuration = boss8.maxHealth;
				image = imageLoader.boss8Loaded ? ( itemImagesF[5] ) : null;
			}
			break;
		}
		case 16: {
			if( boss9.iActive ) {
				hasItem = true;
				duration = boss9.iHP;
				maxDuration = boss9.iMaxHP;
				image = imageLoader.boss9Loaded ? ( itemImagesG[5] ) : null;
			}
			break;
		}
		case 17: {
			if( boss10.active ) {
				hasItem = true;
				duration = boss10.health;
				maxDuration = boss10.startHealth;
				image = imageLoader.boss10Loaded ? ( itemImagesH[3] ) : null;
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
				// The portrait at the top right is drawn only outside endless mode, and only when
				// the boss's images are loaded.
				x = originX + 240 - robotImgW;
				y = originY;
				drawClippedImage( g, x, y, robotImgW, robotImgH, image, x, y,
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
			drawClippedImage( g, x, y, barImgW, barImgH, barImages[2], x, y, Graphics.LEFT | Graphics.TOP );
			//
			// 画道具的耐久性进度条
			//
			x = originX + 154;
			y = originY + 29;
			g.setClip( originX, originY, 240, 320 );
			w = 3;
			// The computed length is passed as the clip width and the 3-pixel thickness as the
			// height, since the names are swapped.
			h = endurance * duration / maxDuration;
			drawClippedImage( g, x, y, h, w, barImages[3], x, y, Graphics.LEFT
					| Graphics.TOP );
		}

		g.setClip( originX, originY, 240, 320 );
	}

	// 画分数部份的显示
	public void drawScore( Graphics g )
	{
		// Draws the HUD at the top left: health and its maximum as 5x7 digits plus a bar, then the
		// same for ammo. Current values are right-aligned by falling through the switch from the
		// highest digit, so 75 draws the tens at x+57 and the units at x+63.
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
		// No break between cases: each case draws its digit and falls through into the next lower
		// one.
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
		drawClippedImage( g, x, y, w, h, barImages[1], xp, yp, Graphics.LEFT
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
		// The maximum is left-aligned from x+75; this switch has cases for four and three digits.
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
		drawClippedImage( g, x, y, endurance, textHeight, barImages[2], x, y,
				Graphics.LEFT | Graphics.TOP );

		//
		// 画血量计算进度条
		//
		x = originX + 48 + 6 - 3 + 4;
		y = originY + 12;
		w = 3;
		// Bar length: health * 100 / maxHealth gives a percent, then percent * 10 / 25, so full
		// health gives 40 px and 200 of 400 gives 20 px. Both results are stored on the board.
		board.healthPercent = board.health * 100 / board.maxHealth;
		board.healthBarWidth = board.healthPercent * 10 / 25;
		h = board.healthBarWidth;
		drawClippedImage( g, x, y, h, w, barImages[3], x, y, Graphics.LEFT
				| Graphics.TOP );

		//
		// 画残量
		//
		div1 = board.ammo / 1000;
		div2 = board.ammo % 1000 / 100;
		div3 = board.ammo % 100 / 10;
		div4 = board.ammo % 10;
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
		drawClippedImage( g, x, y, w, h, barImages[1], xp, yp, Graphics.LEFT
				| Graphics.TOP );

		//
		// 画最大残量值
		//
		div1 = board.maxAmmo / 1000;
		div2 = board.maxAmmo % 1000 / 100;
		div3 = board.maxAmmo % 100 / 10;
		div4 = board.maxAmmo % 10;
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
		// The ammo frame shows rows 9 to 17 of the same sheet (drawn 9 px higher), a second frame
		// under the health one.
		drawClippedImage( g, x, y, endurance, textHeight, barImages[2], x,
				y - textHeight, Graphics.LEFT | Graphics.TOP );

		//
		// 画残量进度条
		//
		x = originX + 48 + 6 - 3 + 4;
		y = originY + 9 + 10 + 7 + 3;
		w = 3;
		board.ammoPercent = board.ammo * 100 / board.maxAmmo;
		board.ammoBarWidth = board.ammoPercent * 10 / 25;
		h = board.ammoBarWidth;
		// The ammo bar likewise takes rows 3 to 5 of its sheet by drawing it 3 px higher.
		drawClippedImage( g, x, y, h, w, barImages[3], x, y - w,
				Graphics.LEFT | Graphics.TOP );

		g.setClip( originX, originY, 240,
				320 );
	}

	// 从数字条图中截取 5x7 的单个数字
	private void drawDigit( Graphics g, int value, int x, int y )
	{
		// The strip holds 5-pixel digit cells, so value 7 draws the strip 35 px to the left and
		// digit 7 lands in the clip.
		drawClippedImage( g, x, y, 5, 7, barImages[1], x - 5 * value, y,
				Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * In-game menu drawing by menuIndex: -1 the five-item list, 1 help pages, 2 options, 4 quit
	 * confirmation. Like the main menu, drawFrame leaves the clip at the panel height coords[3],
	 * so the contents appear as the panel opens.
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
			// Items are stacked 25 px apart from y 160, taking images 4 down to 0.
			for( int i = 0; i < 5; i ++ ) {
				x = originX + SCREEN_HALF;
				y = originY + 160 + 25 * i;
				g.drawImage( enemySprites[4 - i], x, y,
						Graphics.HCENTER | Graphics.VCENTER );
			}
			x = originX + SCREEN_HALF;
			// The highlight bar and the lit label follow the highlighted item coords[0]; the lit
			// labels are stored in reverse order as well.
			y = originY + 160 + 25 * coords[0];
			g.drawImage( enemySprites[13], x, y, Graphics.HCENTER
					| Graphics.VCENTER );

			x = originX + SCREEN_HALF;
			y = originY + 160 + coords[0] * 25;
			g.drawImage( enemySprites[9 - coords[0]], x, y,
					Graphics.HCENTER | Graphics.VCENTER );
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
			// Title image by page range: pages 0-2, page 3, pages 4-8, and pages 9-10.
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
				// The key animation runs only while the panel is open, which in this menu is
				// coords[2] == 2.
				if( coords[2] == 2 ) {
					int H = 21, H_REM_PIECE = 0;

					if( fillLevel > 0 && fillLevel <= 5 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 0;
					drawClippedImage( g, x, y, 12, H, enemySprites[42], x, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 5 && fillLevel <= 10 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 20;
					drawClippedImage( g, x, y, 29, H, enemySprites[42], x - 92, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 10 && fillLevel <= 15 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 40;
					drawClippedImage( g, x, y, 15, H, enemySprites[42], x - 61, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 15 && fillLevel <= 20 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 60;
					drawClippedImage( g, x, y, 15, H, enemySprites[42], x - 77, y
							- H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 20 && fillLevel <= 25 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 80;
					drawClippedImage( g, x, y, 12, H, enemySprites[42], x - 12, y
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
					drawClippedImage( g, x, y, 12, H, enemySprites[42],
							x - 24, y - H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 5 && fillLevel <= 10 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 20;
					drawClippedImage( g, x, y, 13, H, enemySprites[42],
							x - 36, y - H_REM_PIECE, Graphics.LEFT | Graphics.TOP );

					if( fillLevel > 10 && fillLevel <= 15 ) {
						H_REM_PIECE = H;
					} else {
						H_REM_PIECE = 0;
					}
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 60;
					drawClippedImage( g, x, y, 12, H, enemySprites[42],
							x - 49, y - H_REM_PIECE, Graphics.LEFT | Graphics.TOP );
				}

				break;
			}
			// Pages 4 to 8 show strings (cursor-3)*5+17 onward: page 4 shows 22-26, page 8 shows
			// 42-46.
			default: {
				itemCount = 5;
				for( int i = 0; i < itemCount; i ++ ) {
					x = originX + SCREEN_HALF - 65;
					y = originY + 160 + 6 + 16 * i;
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
			// No left arrow on page 0 and no right arrow on page 10, the limits handleExtraMenuKey
			// clamps to.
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
		// Options page: volume and speed rows as in the main menu, with the row highlight at
		// coords[5]*40.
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

			for( int i = 0; i < 3; i ++ ) {
				if( i == 1 ) {
					continue;
				}

				x = originX + SCREEN_HALF - 58;
				y = originY + 160 + 11 + i * 40;
				g.drawImage( enemySprites[22 + i], x, y, Graphics.LEFT | Graphics.TOP );
			}

			// One bar per volume step, each 14 px to the right and 1 px higher.
			for( int i = 0; i < volumeLevel; i ++ ) {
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
			// The speed marker and lit label move 30 px per optionIndex step.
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
		// Quit confirmation: two lines of text (strings 71, 72) and the two-way choice.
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

			// quitSelection 0 shows strings[73] black and [74] grey. Any other value swaps the
			// colours.
			if( quitSelection == 0 ) {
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
	 * Draws the panel header, then the body clipped to coords[3] pixels; the clip is left there,
	 * so the caller's next draws are revealed with the panel.
	 */
	private void drawFrame( Graphics g ) {
		int x, y;

		x = originX + SCREEN_HALF;
		y = originY + 160 - 38;
		g.drawImage( enemySprites[10], x, y, Graphics.HCENTER | Graphics.TOP );

		// A height of zero hides the body entirely while the panel is closed.
		g.setClip( originX, originY + 160 - 26, 240,
				coords[3] );
		g.drawImage( enemySprites[11], x, y + 12, Graphics.HCENTER | Graphics.TOP );
	}

	/**
	 * Panel lower edge at the bottom of the current height, drawn after resetting the clip.
	 */
	private void drawMarker(Graphics graphics) {
		graphics.setClip(originX, originY, 240, 320);
		graphics.drawImage(enemySprites[12], originX + 120, originY + 160-27 + coords[3], 17);
	}

	/**
	 * Stage banner: both bossImages centred on (120,160), one over the other.
	 */
	private void drawCenterImages(Graphics graphics) {
		graphics.setClip(originX, originY, 240, 320);
		graphics.drawImage(bossImages[0], originX + 120, originY + 160, 3);
		graphics.drawImage(bossImages[1], originX + 120, originY + 160, 3);

	}

	/**
	 * Message frame: ten 13-pixel middle pieces from x 55, with caps at 42 and 185, then one of
	 * three messages chosen by bonusFlags[0], centred by anchor 33 (HCENTER|BOTTOM).
	 */
	public void drawUpgradePanel(Graphics graphics) {
		graphics.setClip(originX, originY, 240, 320);
		for (int i = 0; i < 10; ++i) {
			graphics.drawImage(barImages[5], originX + 120 - 52 - 13 + 13 * i, originY + 160 - 15, 20);
		}
		graphics.drawImage(barImages[4], originX + 120 - 65 - 13, originY + 160 - 15, 20);
		graphics.drawImage(barImages[6], originX + 120 - 65 - 13 + 143, originY + 160 - 15, 20);
		graphics.setColor(0, 0, 0);

		switch (bonusFlags[0]) {
		case 1:
			graphics.drawString("最大生命上升", originX + 120, originY + 160 + 14, 33);
			break;
		case 2:
			graphics.drawString("最大魔法上升", originX + 120, originY + 160 + 14, 33);
			break;
		case 3:
			graphics.drawString("攻击力上升", originX + 120, originY + 160 + 14, 33);
			break;
		default:
			break;
		}
	}

	// Draws the number digit by digit from a strip image of 11-pixel-wide digits, right-aligned at x.
	public void drawNumber(Graphics graphics, Image number, int x, int y, int numberValue, int startX, int endX, int width) {
		int digitCount = 1;
		int digit7 = numberValue % 10;
		int digit6 = (numberValue % 100) / 10;
		int digit5 = (numberValue % 1000) / 100;
		int digit4 = (numberValue % 10000) / 1000;
		int digit3 = (numberValue % 100000) / 10000;
		int digit2 = (numberValue % 1000000) / 100000;
		int digit1 = (numberValue % 10000000) / 1000000;

		// Leading zeros are not drawn, but a value of 0 still draws one digit. Only the last seven
		// digits are used.
		if (digit1 > 0) {
			digitCount = 7;
		} else if (digit2 > 0) {
			digitCount = 6;
		} else if (digit3 > 0) {
			digitCount = 5;
		} else if (digit4 > 0) {
			digitCount = 4;
		} else if (digit5 > 0) {
			digitCount = 3;
		} else if (digit6 > 0) {
			digitCount = 2;
		}

		// Falls through from the highest digit. Each digit clips to (endX-1) by width at x -
		// k*startX and shifts the strip left by digit*11. For example, 2305 with startX 12 draws 2
		// at x-36, 3 at x-24, 0 at x-12 and 5 at x.
		switch (digitCount) {
		case 7:
			graphics.setClip(x - 6 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 6 * startX - digit1 * 11, y, 20);
		case 6:
			graphics.setClip(x - 5 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 5 * startX - digit2 * 11, y, 20);
		case 5:
			graphics.setClip(x - 4 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 4 * startX - digit3 * 11, y, 20);
		case 4:
			graphics.setClip(x - 3 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 3 * startX - digit4 * 11, y, 20);
		case 3:
			graphics.setClip(x - 2 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 2 * startX - digit5 * 11, y, 20);
		case 2:
			graphics.setClip(x - startX, y, endX - 1, width);
			graphics.drawImage(number, x - startX - digit6 * 11, y, 20);
		case 1:
			graphics.setClip(x, y, endX - 1, width);
			graphics.drawImage(number, x - digit7 * 11, y, 20);
			return;
		default:
			return;
		}
	}

	/**
	 * The first four arguments are the box's x, y, width and height, whatever their names, and
	 * flag is the state to enter when the text has scrolled away. Each call lowers scrollOffset by
	 * scrollSpeed, so speed is per paint. When the offset falls below -20*lastLine - height, the
	 * text is done: in state 50 the story box starts to close, otherwise the screen changes.
	 */
	private void drawScrollingText(int startY, int baseY, int centerY, int viewHeight, int scrollSpeed, int flag,
			Graphics graphics) {
		// For example, 10 lines in an 88-pixel box end once the offset goes below -288.
		int threshold = lastLine * -20 - viewHeight;
		scrollOffset -= scrollSpeed;
		if (scrollOffset < threshold) {
			labels = null;
			if(state == 50){
				dialogOffsets[0] = 1;
			}
			else {
				busy = true;
				state = flag;
				loadSceneImages();
				enterScreen();
				// States 50 and 60 get their static layer from loadBackground inside
				// loadSceneImages, so drawScene is not called again for them.
				if(flag!=50&&flag!=60) {
					drawScene();}
				busy = false;
			}
		} else {
			graphics.setClip(startY, baseY, centerY - 1, viewHeight - 1);

			for (int lineIndex = 0; lineIndex <= lastLine; ++lineIndex) {
				// Lines in the middle half of the box, between a quarter and three quarters of its
				// height, are drawn bright; the rest are grey. Line n sits at y + height + 20n +
				// scrollOffset, so at offset 0 the text starts just below the box.
				if (baseY + (viewHeight >> 2) < baseY + viewHeight + lineIndex * 20 + scrollOffset
						&& baseY + viewHeight - (viewHeight >> 2) >= baseY + viewHeight + lineIndex * 20 + scrollOffset) {
					if(state==50)graphics.setColor(0, 0, 0);
					else graphics.setColor(255, 255, 255);
				} else {
					graphics.setColor(150, 150, 150);
				}

				graphics.drawString(labels[lineIndex], startY, baseY + viewHeight + lineIndex * 20 + scrollOffset, 20);
			}
			graphics.setClip(originX, originY, 240, 320);
		}
	}

	private void drawTypewriterText(int x, int y, int color, Graphics graphics) {
		char[] nextChars = null;
		String text = "";
		String nextText = "";
		int nextCull = 0;
		int cull = 0;
		int line;
		// After currentLine has moved to the second line, the first line is still the one typed on
		// top.
		if (pendingFlag) {
			line = currentLine - 1;
		} else {
			line = currentLine;
		}

		char[] chars = labels[line].toCharArray();
		if (charIndex < labels[line].length()) {
			cull = charIndex;
			if (charIndex >= labels[line].length()) {
				cull = labels[line].length() - 1;
			}
		} else {
			cull = labels[line].length() - 1;
			if (lastLine > line) {
				// Lines with the same portrait index are shown as a pair; a change of portrait
				// ends the pair.
				if (frameIndexes[line] == frameIndexes[line + 1]) {
					nextChars = labels[line + 1].toCharArray();
					if (charIndex - cull < labels[line + 1].length()) {
						nextCull = charIndex - cull;
					} else {
						nextCull = labels[line + 1].length() - 1;
						finished = true;
					}

					// pendingFlag keeps currentLine from being raised again on later paints.
					if (!pendingFlag) {
						++currentLine;
						pendingFlag = true;
					}
				} else {
					finished = true;
				}
			} else {
				finished = true;
			}
		}

		graphics.setColor(color);

		int i;
		// Copies characters 0 to cull, so a line of 5 characters with charIndex 2 shows 3.
		for (i = 0; i <= cull; ++i) {
			text = new StringBuffer().append(text).append(chars[i]).toString();
		}

		graphics.drawString(text, x, y, 20);
		if (nextChars != null) {
			for (i = 0; i <= nextCull; ++i) {
				nextText = new StringBuffer().append(nextText).append(nextChars[i]).toString();
			}

			graphics.drawString(nextText, x, y + 20, 20);
		}

	}

	/**
	 * Loads a text resource and wraps it into labels at bonusIndex pixels, using the default font.
	 * It skips the load when textIndex is the id already held. Mode 0 reads an optional two-digit
	 * portrait index at the start of each line, and when loading ends outside state 100 it
	 * switches the screen to 120.
	 */
	public void loadText(int textIndex, String filepath, int mode, int option, boolean enabled) {
		if (textId != textIndex) {
			reset();
			textId = textIndex;

			String text = null;
			byte[] bytes = null;

			try {
				InputStream stream = getClass().getResourceAsStream(filepath);
				// available() also counts the three bytes skipped below, so the array ends with
				// zero bytes; trim() strips them along with any trailing whitespace.
				bytes = new byte[stream.available()];
				// skip the UTF-8 byte order mark
				stream.skip(3L);
				stream.read(bytes, 0, bytes.length);
				stream.close();
				text = (new String(bytes, "UTF-8")).trim();
				System.gc();
			} catch (IOException e) {
			}

			// The story box is narrower, so its text wraps at 140 pixels instead of 220.
			if (state == 50) {
				bonusIndex = 140;
			} else {
				bonusIndex = 220;
			}

			labels = new String[LINE_LIMIT];
			if (mode == 0) {
				frameIndexes = new int[LINE_LIMIT];
			}

			int pos = 0;
			int line = 0;

			while (true) {
				if (mode == 0) {
					// a line may start with a two-digit frame index; otherwise it reuses the previous one
					if (text.charAt(pos) > 47 && text.charAt(pos) < 58 && text.charAt(pos + 1) > 47
							&& text.charAt(pos + 1) < 58) {
						frameIndexes[line] = Integer.parseInt(text.substring(pos, pos + 2));
						pos += 2;
					} else {
						frameIndexes[line] = frameIndexes[line - 1];
					}
				}

				labels[line] = "";
				int lineWidth = 0;

				while (true) {
					// The character's width is added before the test, so the character that
					// reaches bonusIndex is not consumed; it starts the next line.
					lineWidth += charWidth2(text.charAt(pos), lineWidth);
					// Spaces at the start of a line add no width and are skipped.
					if (lineWidth == 0 && text.charAt(pos) == 32) {
						++pos;
					} else {
						if (lineWidth >= bonusIndex) {
							break;
						}

						// CR (13) ends a line and skips the LF after it.
						if (text.charAt(pos) == 13) {
							pos += 2;
							break;
						}

						StringBuffer buffer = new StringBuffer();
						labels[line] = buffer.append(labels[line]).append(text.charAt(pos)).toString();
						++pos;
						if (pos >= text.length()) {
							break;
						}
					}
				}

				if (pos >= text.length()) {
					lastLine = line;
					// Dialog texts loaded outside the stage-clear screen switch it to 120 and load
					// that screen's images.
					if (mode == 0 && state != 100) {
						state = 120;
						loadSceneImages();
					}

					return;
				}

				++line;
			}
		}
	}

	/**
	 * Width of one character in the default font, but 0 for CR and for a space at the start of a
	 * line (flag 0 means the line is still empty).
	 */
	private int charWidth2(char cha, int flag) {
		return cha != '\r' && (flag != 0 || cha != 32)
				? Font.getDefaultFont().charWidth(cha)
				: 0;
	}

	/**
	 * Clears the typewriter and scroll position and drops the loaded lines. loadText calls it
	 * before reading a new text.
	 */
	private void reset() {
		charIndex = 0;
		currentLine = 0;
		lastLine = 0;
		charIndex = 0;
		scrollOffset = 0;
		finished = false;
		pendingFlag = false;
		labels = null;
		frameIndexes = null;
	}

    // Draws the effect overlays that go with the player's current state and animation frame.
    private void drawStatus(final Graphics graphics) {
        // Offsets are measured from the player's feet minus the camera. Player2.facing (0 or 1)
        // moves the slice, and through facing*74 in the source y it picks the second 74-pixel row
        // of the sheet for the other direction.
        switch (board.state) {
            case 5:
                switch (Player2.phase) {
                    default:
                        break;
                    case 1:
                        switch (this.board.frame) {
                            case 3:
                            case 4:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 79 - Player2.facing * 122, this.board.playerY + this.originY - this.board.playerHeight - 12, 12, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 79 - Player2.facing * 122 - 28, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                        }
                        break;
                    case 2:
                        switch (this.board.frame) {
                            case 3:
                            case 4:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 59 - Player2.facing * 102, this.board.playerY + this.originY - this.board.playerHeight - 12, 36, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 59 - Player2.facing * 102 - 99, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                        }
                        break;
                    case 3:
                        switch (this.board.frame) {
                            case 1:
                            case 2:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 59 - Player2.facing * 95, this.board.playerY + this.originY - this.board.playerHeight - 12, 28, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 59 - Player2.facing * 95, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                                break;
                            case 3:
                            case 4:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 79 - Player2.facing * 122, this.board.playerY + this.originY - this.board.playerHeight - 12, 12, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 79 - Player2.facing * 122 - 28, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                        }
                        break;
                    case 4:
                        switch (this.board.frame) {
                            case 1:
                            case 2:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 39 - Player2.facing * 75, this.board.playerY + this.originY - this.board.playerHeight - 12, 59, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 39 - Player2.facing * 75 - 40, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                                break;
                            case 3:
                            case 4:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 59 - Player2.facing * 102, this.board.playerY + this.originY - this.board.playerHeight - 12, 36, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 59 - Player2.facing * 102 - 99, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                        }
                        break;
                    case 5:
                        switch (this.board.frame) {
                            case 4:
                            case 5:
                            case 6:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 19 - Player2.facing * 65, this.board.playerY + this.originY - this.board.playerHeight - 12, 83, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 19 - Player2.facing * 65 - 135, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                                break;
                            case 7:
                            case 8:
                                this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 49 - Player2.facing * 72, this.board.playerY + this.originY - this.board.playerHeight - 12, 36, 74, this.badgeImages[1], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 49 - Player2.facing * 72 - 218, this.board.playerY + this.originY - this.board.playerHeight - Player2.facing * 74 - 12, 20);
                        }
                        break;
                }
                break;
            case 10:
                // State 10, frames 4-21, layer slices of sprites[0]. From frame 22 on, sprites[3]
                // sweeps right 40 px every two frames, while columns drawn from sprites[4] and [5]
                // step through their 6 or 3 frames, each starting a step after the one before.
                switch (this.board.frame) {
                    case 4:
                    case 5:
                    case 6:
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3, this.board.playerY + this.originY - this.board.playerHeight - 35, 48, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3 - 516, this.board.playerY + this.originY - this.board.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 37, this.board.playerY + this.originY - this.board.playerHeight - 28, 125, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 37 - 209, this.board.playerY + this.originY - this.board.playerHeight - 28, 20);
                        this.drawRepeatX(graphics, this.sprites[1], this.board.playerX - this.cameraX + this.originX - (this.board.playerWidth >> 1) + 5, this.board.playerY + this.originY - this.board.playerHeight - 57, 1, 2, 20);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3, this.board.playerY + this.originY - this.board.playerHeight - 35, 48, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3 - 516, this.board.playerY + this.originY - this.board.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 17, this.board.playerY + this.originY - this.board.playerHeight - 28, 91, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 17 - 72, this.board.playerY + this.originY - this.board.playerHeight - 28, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 5, this.board.playerY + this.originY - this.board.playerHeight - 98, 46, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 5 - 163, this.board.playerY + this.originY - this.board.playerHeight - 98, 20);
                        break;
                    case 10:
                    case 11:
                    case 12:
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 13, this.board.playerY + this.originY - this.board.playerHeight - 28, 72, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 13, this.board.playerY + this.originY - this.board.playerHeight - 28, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3, this.board.playerY + this.originY - this.board.playerHeight - 35, 48, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3 - 516, this.board.playerY + this.originY - this.board.playerHeight - 35, 20);
                        this.drawRepeatX(graphics, this.sprites[1], this.board.playerX - this.cameraX + this.originX - (this.board.playerWidth >> 1) + 5, this.board.playerY + this.originY - this.board.playerHeight - 57, 1, 2, 20);
                        graphics.drawImage(this.sprites[2], this.originX - this.cameraX + this.board.playerX - 33, this.originY - 50, 20);
                        break;
                    case 13:
                    case 14:
                    case 15:
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 13, this.board.playerY + this.originY - this.board.playerHeight - 28, 72, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 13, this.board.playerY + this.originY - this.board.playerHeight - 28, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3, this.board.playerY + this.originY - this.board.playerHeight - 35, 48, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 3 - 516, this.board.playerY + this.originY - this.board.playerHeight - 35, 20);
                        this.drawRepeatX(graphics, this.sprites[1], this.board.playerX - this.cameraX + this.originX - (this.board.playerWidth >> 1) + 5, this.board.playerY + this.originY - this.board.playerHeight - 57, 2, 2, 20);
                        break;
                    case 16:
                    case 17:
                    case 18:
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 13, this.board.playerY + this.originY - this.board.playerHeight - 28, 72, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 13, this.board.playerY + this.originY - this.board.playerHeight - 28, 20);
                        this.drawRepeatGrid(graphics, this.badgeImages[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1), this.board.playerY + this.originY - this.board.playerHeight, 4, 1, 18, 2, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 40, this.board.playerY + this.originY - this.board.playerHeight - 35, 51, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 40 - 412, this.board.playerY + this.originY - this.board.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 41, this.board.playerY + this.originY - this.board.playerHeight - 32, 54, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 41 - 463, this.board.playerY + this.originY - this.board.playerHeight - 32, 20);
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX, this.originY + 40, 24);
                        break;
                    case 19:
                    case 20:
                    case 21:
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 10, this.board.playerY + this.originY - this.board.playerHeight - 28, 78, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 10 - 334, this.board.playerY + this.originY - this.board.playerHeight - 28, 20);
                        this.drawRepeatGrid(graphics, this.badgeImages[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1), this.board.playerY + this.originY - this.board.playerHeight, 4, 1, 18, 2, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 40, this.board.playerY + this.originY - this.board.playerHeight - 35, 51, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 40 - 412, this.board.playerY + this.originY - this.board.playerHeight - 35, 20);
                        this.drawClippedImage(graphics, this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 41, this.board.playerY + this.originY - this.board.playerHeight - 32, 54, 83, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 41 - 463, this.board.playerY + this.originY - this.board.playerHeight - 32, 20);
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 60, this.originY + 40, 24);
                        break;
                    case 22:
                    case 23:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 100, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 1, 6, 20);
                        break;
                    case 24:
                    case 25:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 140, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 2, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 1, 6, 20);
                        break;
                    case 26:
                    case 27:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 180, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 12, 232, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 2, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 1, 6, 20);
                        break;
                    case 28:
                    case 29:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 220, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 12, 232, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 42, 192, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 2, 6, 20);
                        break;
                    case 30:
                    case 31:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 260, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 12, 232, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 42, 192, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 72, 222, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 1, 6, 20);
                        break;
                    case 32:
                    case 33:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 300, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 30, 140, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 42, 192, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 72, 222, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 2, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 1, 6, 20);
                        break;
                    case 34:
                    case 35:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 340, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 60, 100, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 72, 222, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 112, 182, 1, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 2, 6, 20);
                        break;
                    case 36:
                    case 37:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 380, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 90, 130, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 112, 182, 2, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 3, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 152, 232, 1, 3, 20);
                        break;
                    case 38:
                    case 39:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 420, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 112, 182, 3, 3, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 4, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 152, 232, 2, 3, 20);
                        break;
                    case 40:
                    case 41:
                        graphics.drawImage(this.sprites[3], this.originX - this.cameraX + 440, this.originY + 40, 24);
                        this.drawTiledH(graphics, this.sprites[4], 130, 90, 6, 6, 20);
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 5, 6, 20);
                        this.drawTiledH(graphics, this.sprites[5], 152, 232, 3, 3, 20);
                        break;
                    case 42:
                    case 43:
                        this.drawTiledH(graphics, this.sprites[4], 170, 140, 6, 6, 20);
                        break;
                }
                break;
            case 12:
                switch (this.board.frame) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // State 12 follows board.offsetX instead of playerX, with board.subFrame
                        // as the mirror argument of drawRepeatX.
                        this.drawRepeatX(graphics, this.sprites[1], this.board.offsetX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 36 - Player2.facing * 80, this.board.playerY + this.originY - this.board.playerHeight + 22, this.board.subFrame, 3, 20);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        this.drawRepeatX(graphics, this.sprites[1], this.board.offsetX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 28 + (Player2.facing - 1) * 80, this.board.playerY + this.originY - this.board.playerHeight + 22, this.board.subFrame, 3, 20);
                        break;
                }
                break;
            case 14:
                switch (this.board.frame) {
                    case 2:
                    case 3:
                        this.drawRepeatGrid(graphics, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 20 - Player2.facing * 75, this.board.playerY + this.originY - this.board.playerHeight, 1, Player2.facing + 1, 2, 2, 20);
                        break;
                    case 4:
                    case 5:
                        this.drawRepeatGrid(graphics, this.sprites[0], this.board.playerX - this.cameraX - this.originX - (this.board.playerWidth >> 1) + 20 - Player2.facing * 75, this.board.playerY + this.originY - this.board.playerHeight, 2, Player2.facing + 1, 2, 2, 20);
                        break;
                }
                break;
            case 15:
                // No overlay while slotsBusy is set. Otherwise frames 0-1 mark the previous slot
                // (when there is one) and frames 3-4 the current slot.
                if (this.board.slotsBusy) {
                    break;
                }
                switch (this.board.frame) {
                    case 0:
                    case 1:
                        if (this.board.slotIndex - 1 >= 0) {
                            this.drawTiledH(graphics, this.sprites[0], this.board.slotX[this.board.slotIndex - 1] - this.cameraX - this.originX - (this.board.playerWidth >> 1) - 6, this.board.slotY[this.board.slotIndex - 1] + this.originY - this.board.playerHeight + 2, 1, 2, 20);
                            break;
                        }
                        break;
                    case 3:
                    case 4:
                        this.drawRepeatX(graphics, this.sprites[1], this.board.slotX[this.board.slotIndex] - this.cameraX - this.originX - (this.board.playerWidth >> 1), this.board.slotY[this.board.slotIndex] + this.originY - this.board.playerHeight + 22, 1, 3, 20);
                        break;
                }
                break;
        }
    }

    // =========================================================================
    // === PUBLIC METHODS ===
    // =========================================================================

    /**
     * Advance the effect frame and stop the effect after 3 frames.
     */
    public void tickAnimation() {
        // Frames 0 to 3 are shown; the fourth tick raises the frame to 4 and turns the effect off.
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
        // Frames 0-1 draw the dust strip's two frames at the left and right points; frames 2-3
        // draw its first frame mirrored at both points.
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
    public void keyPressed(int keyCode) {
        // Dispatches a key press by state and ignores it while busy. Negative codes are device
        // keys; 48 to 57 are '0' to '9', 35 is '#' and 42 is '*', and most actions accept a device
        // key together with its keypad digit.
        if (this.busy) return;
        int s = this.state;
        switch (s) {
            case 90: {
                handleExtraMenuKey(keyCode);
                break;
            }
            // Ending: confirm keys speed the scroll by 10 px, and '#' returns to the main menu.
            case 80: {
                switch (keyCode) {
                    case -5:
                    case -1:
                    case 53:
                        this.scrollOffset -= 10;
                        break;
                    case 35:
                        this.busy = true;
                        this.state = 30;
                        loadSceneImages();
                        enterScreen();
                        drawScene();
                        this.busy = false;
                        break;
                }
                break;
            }
            case 70: {
                // confirmation before starting a game
                switch (this.gameMode) {
                    // Endless mode: confirm on the first option, or '1', restarts with health and
                    // ammo at the saved maxima and a score of 0; the second option, or '2',
                    // returns to the main menu.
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
                                    // Game over dropped the board, so enterScreen builds a new one
                                    // before the stats are copied onto it; computeSizes then uses
                                    // the copied values.
                                    loadSceneImages();
                                    enterScreen();
                                    this.board.health = this.savedMaxHealth;
                                    this.board.ammo = this.savedMaxAmmo;
                                    this.board.baseSize = this.savedBaseSize;
                                    this.board.gap = this.savedGap;
                                    this.board.maxHealth = this.savedMaxHealth;
                                    this.board.maxAmmo = this.savedMaxAmmo;
                                    this.board.healthRegenRate = this.savedHealthRegen;
                                    this.board.ammoRegenRate = this.savedAmmoRegen;
                                    this.board.computeSizes();
                                    this.busy = false;
                                    break;
                                } else {
                                    this.busy = true;
                                    this.state = 30;
                                    loadSceneImages();
                                    enterScreen();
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
                            case 49: {
                                this.busy = true;
                                this.music.stop();
                                this.state = 60;
                                this.gameMode = 10;
                                this.ticks = 0;
                                this.stage = this.randomInt(3, 10);
                                this.lives = 1;
                                this.score = 0;
                                loadSceneImages();
                                enterScreen();
                                this.board.health = this.savedMaxHealth;
                                this.board.ammo = this.savedMaxAmmo;
                                this.board.baseSize = this.savedBaseSize;
                                this.board.gap = this.savedGap;
                                this.board.maxHealth = this.savedMaxHealth;
                                this.board.maxAmmo = this.savedMaxAmmo;
                                this.board.healthRegenRate = this.savedHealthRegen;
                                this.board.ammoRegenRate = this.savedAmmoRegen;
                                this.board.computeSizes();
                                this.busy = false;
                                break;
                            }
                            case 50: {
                                this.busy = true;
                                this.state = 30;
                                loadSceneImages();
                                enterScreen();
                                drawScene();
                                this.busy = false;
                                break;
                            }
                        }
                        break;
                    }
                    // Story mode: retry from the saved stage with the saved stats, or return to
                    // the main menu, by the same keys.
                    default: {
                        switch (keyCode) {
                            case -5:
                            case 53: {
                                if (this.menuSelection == 0) {
                                    this.busy = true;
                                    this.stage = this.savedStage;
                                    this.lives = this.savedWave;
                                    this.music.stop();
                                    this.state = 60;
                                    loadSceneImages();
                                    enterScreen();
                                    this.board.health = this.savedHealth;
                                    this.board.ammo = this.savedAmmo;
                                    this.board.baseSize = this.savedBaseSize;
                                    this.board.gap = this.savedGap;
                                    this.board.maxHealth = this.savedMaxHealth;
                                    this.board.maxAmmo = this.savedMaxAmmo;
                                    this.board.healthRegenRate = this.savedHealthRegen;
                                    this.board.ammoRegenRate = this.savedAmmoRegen;
                                    this.board.computeSizes();
                                    this.busy = false;
                                    break;
                                } else {
                                    this.busy = true;
                                    this.state = 30;
                                    loadSceneImages();
                                    enterScreen();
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
                            case 49: {
                                this.busy = true;

                                this.stage = this.savedStage;
                                this.lives = this.savedWave;
                                this.music.stop();
                                this.state = 60;
                                loadSceneImages();
                                enterScreen();
                                this.board.health = this.savedHealth;
                                this.board.ammo = this.savedAmmo;
                                this.board.baseSize = this.savedBaseSize;
                                this.board.gap = this.savedGap;
                                this.board.maxHealth = this.savedMaxHealth;
                                this.board.maxAmmo = this.savedMaxAmmo;
                                this.board.healthRegenRate = this.savedHealthRegen;
                                this.board.ammoRegenRate = this.savedAmmoRegen;
                                this.board.computeSizes();
                                this.busy = false;
                                break;
                            }
                            case 50: {
                                this.busy = true;
                                this.state = 30;
                                loadSceneImages();
                                enterScreen();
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
            // Pause: only the right soft key (-7) resumes; every other key is ignored.
            case 65: {
                switch (keyCode) {
                    case -7:
                        this.busy = true;
                        this.state = 60;
                        // releaseBackground runs first, then cameraX is set to baseX, so the value set
                        // here wins over whatever the reset leaves.
                        releaseBackground();
                        this.cameraX = this.baseX;
                        this.busy = false;
                        break;
                }
                break;
            }
            // Play: handleKey acts first, then the upgrade message and impact overlay are checked.
            case 60: {
                handleKey(keyCode);
                // A key clears the upgrade message early once it has been up more than 10 ticks;
                // run() clears it by itself after 30.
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
                    this.board.boosted = false;
                    this.board.showingOverlay = true;
                }
                break;
            }
            // Stage story: confirm keys speed the scroll, and '#' closes the box, but only while
            // it is fully open.
            case 50: {
                switch (keyCode) {
                    case -5:
                    case -1:
                    case 53:
                        this.scrollOffset -= 10;
                        break;
                    case 35: {
                        // Setting dialogOffsets[0] to 1 starts the closing animation; updateFade
                        // then enters play.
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
            // Opening story: confirm keys speed the scroll, and '#' skips straight to the stage
            // story.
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
                        loadSceneImages();
                        enterScreen();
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
            // Backdrop: a key matters only while the animation waits at step 26, moving it on to
            // 27.
            case 20: {
                int f = this.loadingCounters[1];
                if (f == 26) {
                    this.loadingCounters[1] = 27;
                }
                break;
            }
            // Any key moves on from screens 15 and 10. Screen 10 goes to 15 without calling
            // loadSceneImages.
            case 15: {
                this.busy = true;
                this.state = 20;
                loadSceneImages();
                enterScreen();
                drawScene();
                this.busy = false;
                break;
            }
            case 10: {
                this.busy = true;
                this.state = 15;
                enterScreen();
                drawScene();
                this.busy = false;
                break;
            }
            // Dialogs: confirm finishes the line being typed or, when it is complete, moves to the
            // next one; '#' skips the rest of the dialog.
            case 120:
            case 100: {
                switch (keyCode) {
                    case -5:
                    case 53: {
                        // Setting charIndex to 1000 shows the whole line, and the next confirm
                        // then finds finished set.
                        if (this.finished) {
                            int cur = this.currentLine;
                            cur++;
                            this.currentLine = cur;
                            this.charIndex = 0;
                            this.pendingFlag = false;
                            this.finished = false;
                        } else {
                            this.charIndex = 1000; // jump to end
                        }
                        int idx = this.lastLine;
                        int cur = this.currentLine;
                        // Past the last line: the clear dialog advances the stage (stage 11 goes
                        // to the ending), while the mid-play dialog returns to play without
                        // enterScreen, so the stage continues where it was.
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
                                loadSceneImages();
                                enterScreen();
                                this.board.resetState();
                                this.busy = false;
                            } else {
                                this.busy = true;
                                this.state = 60;
                                loadSceneImages();
                                this.busy = false;
                            }
                        }
                        break;
                    }
                    // Skipping works only once charIndex is above 0.
                    case 35: {
                        int idx2 = this.charIndex;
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
                                loadSceneImages();
                                enterScreen();
                                this.busy = false;
                            } else {
                                this.busy = true;
                                this.state = 60;
                                loadSceneImages();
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
    public void keyRepeated(int keyCode) {
    }

    /**
     * Handle a key release during play.
     */
    public void keyReleased(int keyCode) {
        // Handles key releases in play only, and ignores them while busy.
        if (this.busy) return;
        switch (this.state) {
            case 60:
                // The release is recorded before the board is checked.
                this.lastKey = keyCode;
                // A release in play marks the board changed only while state is below 5. At 5
                // or above the state is re-entered only if changed was already set.
                if (this.board.state < 5) {
                    this.board.changed = true;
                }
                if (this.board.changed) {
                    // state and keyDelay are cleared before enterState runs, so the state is
                    // entered from code 0 with a fresh counter.
                    this.board.state = 0;
                    this.keyDelay = 0;
                    this.board.enterState();
                }
                break;
        }
    }

    // =========================================================================
    // === Main menu key processing ===
    // =========================================================================

    public void handleMenuKey(int keyCode) {
        // Main menu keys by gameMode. At -1 they move between tabs and submenu rows and confirm.
        // In the other modes they serve the open panel, but only while it is fully open
        // (menuState[2] == 1). Closing sets [2] to 2 and [4] to -1, so updateScroll shrinks the
        // panel and then returns gameMode to -1.
        switch (this.gameMode) {
            case -1: {
                // top-level menu
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53: {
                        // Confirm counts only once the tab's reveal has finished ([1] == 4).
                        if (this.menuState[1] == 4) {
                            this.playSound(25);
                            switch (this.menuState[0]) {
                                case 0: {
                                    // Play submenu: row 0 new game, row 1 continue, row 2 endless
                                    // mode.
                                    switch (this.menuState[17]) {
                                        case 0: {
                                            // With no save, a new game starts at once. Otherwise
                                            // the mode 8 panel opens, and its confirm starts the
                                            // new game.
                                            if (this.savedStage == 0) {
                                                this.busy = true;
                                                this.menuSelection = 0;
                                                this.gameMode = 8;
                                                this.state = 40;
                                                loadSceneImages();
                                                enterScreen();
                                                drawScene();
                                                this.busy = false;
                                                break;
                                            }
                                            this.menuSelection = 0;
                                            this.gameMode = 8;
                                            break;
                                        }
                                        case 1: {
                                            // With savedWave at 0 there is nothing to continue,
                                            // so this starts a new game like the branch above.
                                            // Otherwise play resumes with the saved stage, lives,
                                            // health and ammo, while maxima and regen rates come
                                            // from the start values.
                                            if (this.savedWave == 0) {
                                                this.busy = true;
                                                this.menuSelection = 0;
                                                this.gameMode = 8;
                                                this.state = 40;
                                                loadSceneImages();
                                                enterScreen();
                                                drawScene();
                                                this.busy = false;
                                                break;
                                            }
                                            this.gameMode = 9;
                                            this.busy = true;
                                            this.state = 60;
                                            this.stage = this.savedStage;
                                            this.lives = this.savedWave;
                                            loadSceneImages();
                                            enterScreen();
                                            this.board.health = this.savedHealth;
                                            this.board.ammo = this.savedAmmo;
                                            this.board.baseSize = this.savedBaseSize;
                                            this.board.gap = this.savedGap;
                                            this.board.maxHealth = this.savedMaxHealth;
                                            this.board.maxAmmo = this.savedMaxAmmo;
                                            this.board.healthRegenRate = this.savedHealthRegen;
                                            this.board.ammoRegenRate = this.savedAmmoRegen;
                                            this.board.computeSizes();
                                            this.busy = false;
                                            break;
                                        }
                                        // Endless mode starts on a random stage from 3 to 10, with
                                        // health and ammo at the saved maxima and the score at
                                        // zero.
                                        case 2: {
                                            this.busy = true;
                                            this.state = 60;
                                            this.gameMode = 10;
                                            this.ticks = 0;
                                            this.stage = this.randomInt(3, 10);
                                            this.lives = 1;
                                            this.score = 0;
                                            loadSceneImages();
                                            enterScreen();
                                            this.board.health = this.savedMaxHealth;
                                            this.board.ammo = this.savedMaxAmmo;
                                            this.board.baseSize = this.savedBaseSize;
                                            this.board.gap = this.savedGap;
                                            this.board.maxHealth = this.savedMaxHealth;
                                            this.board.maxAmmo = this.savedMaxAmmo;
                                            this.board.healthRegenRate = this.savedHealthRegen;
                                            this.board.ammoRegenRate = this.savedAmmoRegen;
                                            this.board.computeSizes();
                                            this.busy = false;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    // Help submenu: rows 0 to 3 open help panels 1, 11, 12 and 13.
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
                    // Right and left move the focused tab [18], wrapping over 0..5. They restart
                    // the reveal and begin the slide back ([16] = 2), after which updateScroll
                    // makes the focused tab the open one.
                    case -4:
                    case 54: {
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
                    // Down and up move the submenu row, wrapping over 0..2 on tab 0 and 0..3 on
                    // tab 1.
                    case -2:
                    case 56: {
                        if (this.menuState[1] == 4) {
                            switch (this.menuState[0]) {
                                case 0:
                                    this.menuState[17]++;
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
            // Options: left and right change the selected row's value with wrap, volume 0..5
            // (applied at once) or speed 0..2. Up and down jump between rows 0 and 2. Closing
            // saves the settings.
            case 2: {
                if (this.menuState[2] == 1) {
                    switch (keyCode) {
                        case -7: {
                            this.saveRecords();
                            this.playSound(25);
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            break;
                        }
                        case -4:
                        case 54: {
                            switch (this.menuState[5]) {
                                case 0: {
                                    this.volumeLevel++;
                                    if (this.volumeLevel > 5) {
                                        this.volumeLevel = 0;
                                    }
                                    this.music.applyVolume();
                                    this.playSound(9);
                                    break;
                                }
                                case 2: {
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
                    // Back or '1' closes. Confirm closes when quitSelection is 0 and otherwise
                    // saves and ends the application; '2' saves and ends at once.
                    switch (keyCode) {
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
                            this.saveRecords();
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
                            this.saveRecords();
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
                        case -7:
                        case 50: {
                            this.menuState[2] = 2;
                            this.menuState[4] = -1;
                            break;
                        }
                        case -6:
                        case -5:
                        case 53: {
                            // The first option starts the opening story, which also resets and
                            // saves the stats; the second closes the panel.
                            if (this.menuSelection == 0) {
                                this.busy = true;
                                this.state = 40;
                                loadSceneImages();
                                enterScreen();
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
                            loadSceneImages();
                            enterScreen();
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

    /**
     * Turns a play key into a player action. Most actions start only when board.changed is set,
     * and the skills also need ammo: '0' 3, '9' 15, '7' 20, '#' 30, '*' 40. Every key is ignored
     * while the upgrade message is up. keyDelay, keyCode and keyHeld are recorded first, so
     * handleKeyInput can act on the key again three ticks later.
     */
    public void handleKey(int key) {
        if (bonusFlags != null && (bonusFlags[0] != 0 || bonusFlags[1] != 0)) {
            return;
        }
        keyDelay = 1;
        keyCode = key;
        keyHeld = 1;
        switch (keyCode) {
            case -7:
                // The right soft key pauses, saving the camera for resume.
                baseX = cameraX; state = 65;
                break;
            case -6:
                // The in-game menu cannot open during actions 10 and 15. On opening, the camera is
                // saved and zeroed for the menu screen.
                if (board.state != 10 && board.state != 15) {
                    busy = true;
                    state = 90;
                    loadSceneImages();
                    enterScreen();
                    drawScene();
                    baseX = cameraX;
                    cameraX = 0;
                    busy = false;
                }
                break;
            case -5:
            case '5':
                if (board.changed) {
                    board.state = 5;
                    board.enterState();
                }
                break;
            case -4:
            case '6': //move right
                if (board.changed) {
                    board.state = 4;
                    board.enterState();
                }
                break;
            case -3:
            case '4': //move left
                if (board.changed) {
                    board.state = 3;
                    board.enterState();
                }
                break;
            case -2:
            case '8': //move down
                if (board.changed) {
                    board.state = 2;
                    board.enterState();
                }
                break;
            case -1:
            case '2': //move up
                if (board.changed) {
                    board.state = 1;
                    board.enterState();
                }
                break;
            case '#':
                // Character case labels such as '#' are the key codes 35 and so on.
                if (board.changed && board.ammo >= 30) {
                    board.state = 15;
                    board.enterState();
                }
                break;
            case '*':
                if (board.changed && board.ammo >= 40) {
                    board.state = 10;
                    board.enterState();
                }
                break;
            case '0':
                if (board.changed && board.ammo >= 3) {
                    board.state = 8;
                    board.enterState();
                }
                break;
            case '1':
                if (board.changed) {
                    board.state = 6;
                    board.enterState();
                }
                break;
            case '3':
                if (board.changed) {
                    board.state = 7;
                    board.enterState();
                }
                break;
            case '7':
                if (board.changed && board.ammo >= 20) {
                    Player2.phase = 1;
                    board.state = 14;
                    board.enterState();
                }
                break;
            case '9':
                // '9' with board.changed clear chains from an action in progress: from 14 at frame
                // 5 or later into 13, or from the fifth phase of 5 at frame 5 or later into 11,
                // each for 10 ammo.
                if (!board.changed) {
                    if (board.state == 14 && board.frame >= 5 && board.ammo >= 10) {
                        board.state = 13;
                        board.enterState();
                    }
                    if (board.state == 5) {
                        if (Player2.phase == 5 && board.frame >= 5 && board.ammo >= 10) {
                            board.state = 11;
                            board.enterState();
                        }
                    }
                    break;
                }
                if (board.ammo >= 15) {
                    Player2.phase = 1;
                    board.state = 12;
                    board.enterState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In-game menu keys, taken only while its panel is open (menuState[2] == 2 here, the reverse
     * of the main menu). Choosing an item sets [2] to 1 and [4] to the item; updateMenu then
     * shrinks the panel and opens page [4]. Sub-pages close with [4] = -1 and restore [0], so the
     * list reopens on the item it came from.
     */
    private void handleExtraMenuKey(int key) {
        if (menuState[2] == 2) {
            switch (menuIndex) {
                case -1:
                    switch (key) {
                        case -6:
                        case -5:
                        case 53:
                            menuState[2] = 1;
                            menuState[4] = menuState[0];
                            playSound(25);
                            break;
                        case -2:
                        case 56:
                            // Down and up move the highlight over items 0 to 4 with wrap; [1] = -1
                            // restarts its counter.
                            menuState[0]++;
                            if (menuState[0] > 4) {
                                menuState[0] = 0;
                            }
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
                            menuState[4] = -1;
                            menuState[0] = 1;
                            cursor = 0;
                            break;
                        case -4:
                        case 54:
                            cursor++;
                            // Help pages are clamped to 0..10 without wrap.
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
                            saveRecords();
                            playSound(25);
                            menuState[2] = 1;
                            menuState[4] = -1;
                            menuState[0] = 2;
                            break;
                        case -4:
                        case 54:
                            // Same option rows and wrap rules as the main menu's options panel.
                            switch (menuState[5]) {
                                case 0:
                                    volumeLevel++;
                                    if (volumeLevel > 5) {
                                        volumeLevel = 0;
                                    }
                                    music.applyVolume();
                                    playSound(9);
                                    break;
                                case 2:
                                    optionIndex++;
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
                                    volumeLevel--;
                                    if (volumeLevel < 0) {
                                        volumeLevel = 5;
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
                            // With quitSelection at 0, confirm only returns to the list. Any other
                            // value saves and ends the MIDlet. Left or right flips the toggle, and
                            // updateMenu resets it to 0 each time this screen is entered.
                            if (quitSelection == 0) {
                                playSound(25);
                                menuState[2] = 1;
                                menuState[4] = -1;
                                menuState[0] = 4;
                                break;
                            }
                            saveRecords();
                            midlet.destroyApp(true);
                            break;
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                            quitSelection = quitSelection == 0 ? 1 : 0;
                            break;
                        // Key 50 ('2') saves and exits without checking quitSelection.
                        case 50:
                            saveRecords();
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
     * Loads images from the packed file "/img/<name>.mpng". It skips skipCount entries, then
     * decodes one entry into each slot from startIdx to endIdx. Any failure is swallowed, leaving
     * the remaining slots as they were.
     */
    public void loadImages(Image[] images, String resPath, int startIdx, int endIdx, int skipCount) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/img/" + resPath + ".mpng"));
            // each entry is a little-endian 16-bit length followed by the image bytes
            for (int i = 0; i < skipCount; i++) {
                // For example, the bytes 0x10 0x02 give a length of 16 + 2*256 = 528.
                int length = in.read() | in.read() << 8;
                in.readFully(new byte[length], 0, length);
            }
            for (int i = startIdx; i <= endIdx; i++) {
                int length = in.read() | in.read() << 8;
                byte[] data = new byte[length];
                in.readFully(data, 0, length);
                images[i] = Image.createImage(data, 0, length);
                data = null;
                // Each image loaded also counts toward paint's every-100 garbage collection.
                frames++;
            }
            in.close();
            in = null;
        } catch (Exception e) {
        }
    }

    /**
     * When the canvas is shown again, restarts the looping tune of screens that have one;
     * hideNotify stopped it.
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
     * Stops sound and, during play, pauses, saving the camera position for resume.
     */
    protected void hideNotify() {
        music.stop();
        if (state == 60) {
            baseX = cameraX; state = 65; // pause
        }
        repaint();
    }

    /**
     * Game loop. Each pass, unless busy, advances the current state by one tick and requests a
     * repaint, then sleeps 70 + 40*optionIndex ms in play and 100 ms elsewhere. Screen changes
     * made here follow the same busy, state, load, enter, draw order as the key handlers.
     */
    public void run() {
        while (running) {
            if (!busy) {
                switch (state) {
                    case 10:
                        // The logo lasts 30 ticks, about three seconds at 100 ms, unless a key
                        // ends it first.
                        introCounters[0]++;
                        if (introCounters[0] > 30) {
                            busy = true;
                            state = 15;
                            enterScreen();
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
                        // The menu's opening wipe takes seven ticks before the menu animation
                        // starts.
                        if (battleCounters[6] < 7) {
                            battleCounters[6]++;
                            break;
                        }
                        updateScroll();
                        break;
                    case 40:
                        // charIndex drives the opening story's frame animation; the text itself
                        // scrolls in paint.
                        charIndex++;
                        break;
                    case 50:
                        // Exceptions from the story box update are swallowed.
                        try {
                            updateFade();
                        } catch (Exception ex) {
                        }
                        break;
                    case 60:
                        updateStage();
                        if (effectActive) {
                            tickAnimation();
                        }
                        // Both branches do the same work. With no upgrade message, the world
                        // updates; otherwise the message counts up and clears after 30 ticks,
                        // showing the impact overlay.
                        if (gameMode == 10) {
                            if (bonusFlags[0] == 0) {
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
                        // Endless stages schedule by turn and story stages by step, the same split
                        // enterScreen used when the stage was built.
                        if (gameMode == 10) {
                            mapData.triggerEventsByTurn();
                        } else {
                            mapData.triggerEventsByStep();
                        }
                        // Pickups stand still while the board is transitioning.
                        if (!board.transitioning) {
                            pickups.update();
                        }
                        // The table is refreshed and re-sorted every tick; drawScreen walks it in
                        // this order when placing the player among the units.
                        mapData.refreshCounters();
                        EventScheduler.sortEventsByTime();
                        // Game over takes over the screen at once; the check below can still move
                        // state on in the same tick.
                        if (board.gameOver) {
                            busy = true;
                            gameOverTick = 0;
                            state = 70;
                            loadSceneImages();
                            enterScreen();
                            drawScene();
                            busy = false;
                        }
                        if (missCount > 20) { // finished
                            // Endless mode goes to the transition and keeps its images; story mode
                            // loads the clear dialog.
                            if (gameMode == 10) {
                                state = 200;
                                transitionHeight = 1;
                                transitionWidth = 1;
                                transitionStep = 0;
                            } else {
                                busy = true;
                                state = 100;
                                loadSceneImages();
                                enterScreen();
                                busy = false;
                            }
                        }
                        break;
                    // Strips move left by their speed and wrap to x 240 once fully off screen, 32,
                    // 86 and 52 being their widths.
                    case 80:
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
                        // charIndex steps over multiples of 3, so the typewriter gains three
                        // characters every two ticks.
                        charIndex++;
                        if (charIndex % 3 == 0) {
                            charIndex++;
                        }
                        break;
                    // Transition timeline: 19 growing steps, setup at step 20, 19 shrinking steps,
                    // and a return to play at step 40.
                    case 200:
                        transitionStep++;
                        if (transitionStep < 20) {
                            transitionHeight += 7;
                            transitionWidth += 6;
                        } else if (transitionStep == 20) {
                            // Step 20 sets up the next stage: ticks picks the next map file, and
                            // stage takes a random value from 3 to 10 for the banner and
                            // decoration.
                            ticks++;
                            stage = randomInt(3, 10);
                            lives = 1;
                            loadSceneImages();
                            enterScreen();
                        } else if (transitionStep < 40) {
                            transitionHeight -= 7;
                            transitionWidth -= 6;
                        } else if (transitionStep >= 40) {
                            state = 60;
                        }
                        break;
                    case 300:
                        board.updateState();
                        handleKeyInput();
                        break;
                    default:
                        break;
                }
                repaint(0, 0, getWidth(), getHeight() + 16);
            }
            try {
                if (state == 60) {
                    // Play speed follows the options setting; the continue skips the fixed 100 ms
                    // sleep.
                    Thread.sleep(70 + optionIndex * 40);
                    continue;
                }
                Thread.sleep(100L);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * introCounters: [0] counts ticks until the backdrop at 31, [2] counts ticks for drawFlash's
     * change after 20, and [1] bounces from 0 to 3 every four ticks with [3] as its direction.
     */
    private void updateIntro() {
        introCounters[0]++;
        introCounters[2]++;
        if (introCounters[0] % 4 == 0) {
            introCounters[1] += introCounters[3];
            // [3] starts at 0, so this first check sets the direction to 1.
            if (introCounters[1] == 0) {
                introCounters[3] = 1;
            } else if (introCounters[1] == 3) {
                introCounters[3] = -1;
            }
        }
        if (introCounters[0] > 30) {
            busy = true;
            state = 20;
            loadSceneImages();
            enterScreen();
            drawScene();
            busy = false;
        }
    }

    /**
     * Advances the backdrop one frame per tick. At frame 26 it stops, and [2] cycles 0..7 for the
     * blinking prompt until a key sets 27. After frame 29 the main menu opens.
     */
    private void updateLoading() {
        if (loadingCounters[1] != 26) {
            loadingCounters[0]++;
        } else {
            loadingCounters[2]++;
            if (loadingCounters[2] > 7) {
                loadingCounters[2] = 0;
            }
        }
        // [0] is reset as soon as it becomes 1, so [1] steps every tick while the animation is not
        // waiting.
        if (loadingCounters[0] > 0) {
            loadingCounters[0] = 0;
            loadingCounters[1]++;
        }
        if (loadingCounters[1] > 29) {
            music.stop();
            busy = true;
            state = 30;
            loadSceneImages();
            enterScreen();
            drawScene();
            busy = false;
        }
    }

    /**
     * Main menu animation per tick. At gameMode -1 it runs the tab strip: [1] counts the reveal up
     * to 4; in slide phase [16] 0, tabs after the focused one slide right by [15]; 1 holds; 2
     * slides back 10 px per tick and then makes focused tab [18] the open tab [0]. In any other
     * mode it opens or closes the panel by 20 px per tick up to 152, and once closed switches
     * gameMode to [4].
     */
    private void updateScroll() {
        if (gameMode == -1) {
            if (battleCounters[1] < 4 && battleCounters[16] <= 1) {
                battleCounters[1]++;
            }
            scroll: switch (battleCounters[16]) {
                case 0:
                    switch (battleCounters[0]) {
                        case 0:
                            battleCounters[7] = 0;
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
                    // Falling through from case [18] gives every tab after the focused one the
                    // current slide amount.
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
                    // While holding, the offsets of the tabs up to the open one are kept at zero.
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
            // [2] 0 opens the panel and becomes 1 (open) at 152; 2 closes it.
            switch (battleCounters[2]) {
                case 0:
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
            // Key-help animation for panel 13: 0 to 25 on page 0 (five keys) and 0 to 15 on page 1
            // (three keys).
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

    /**
     * In-game menu animation. Pages 9 and 10 run the key-help cycle. Then menuState[2] drives the
     * panel: 0 opens it 20 px per tick up to 152 and becomes 2 (open); 1 closes it and, at zero,
     * opens page [4]; 2 counts [1] up to 3.
     */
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
        // menuState here is the coords array set up for state 90.
        switch (menuState[2]) {
            case 0://transition effect
                switch (menuIndex) {
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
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
                    menuIndex = menuState[4];
                    menuState[2] = 0;
                    switch (menuIndex) {
                        // Resume skips enterScreen, so play continues where it stopped, and cameraX
                        // comes back from baseX.
                        case 0:
                            busy = true;
                            state = 60;
                            loadSceneImages();
                            releaseBackground();
                            cameraX = baseX;
                            busy = false;
                            break;
                        case 3:
                            // Menu item 3 returns to the main menu, which drops the units and the
                            // map.
                            busy = true;
                            state = 30;
                            loadSceneImages();
                            enterScreen();
                            drawScene();
                            busy = false;
                            break;
                        case 4:
                            // The quit screen always opens with quitSelection at 0, so confirm
                            // returns to the list unless the toggle is flipped.
                            quitSelection = 0;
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

    /**
     * Story box phases: 0 opens 15 px per tick up to 152 and becomes 2, so the text can scroll; 1
     * closes and, at zero, starts play.
     */
    private void updateFade() {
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
                    loadSceneImages();
                    enterScreen();
                    busy = false;
                }
                break;
            default:
                break;
        }
    }
    
    
    /**
     * One play tick: lapses the stage banner, repeats held keys, updates the player, then updates
     * each live unit in the event table with its table slot, skipping units while
     * board.transitioning. It stops after activeCount live entries.
     */
    public void update()
    {
        if(clearTimer > 0)
        {
            // clearTimer starts at 1, so the banner is freed on the twentieth update.
            clearTimer++;
            if(clearTimer > 20)
            {
                clearTimer = 0;
                bossImages = null;
                System.gc();
            }
        }
        
        handleKeyInput();
        board.updateState();

        int countRunning = 0;
        int index = 0;

        while(index < EventScheduler.capacity)
        {
            EventScheduler eventScheduler = mapData;
            if(EventScheduler.eventTable[index][1] != -1)
            {
                ++countRunning;
                EventScheduler eventScheduler2 = mapData;
                // The type code picks the pool, and eventTable[index][2] picks the unit within it.
                switch(EventScheduler.eventTable[index][0])
                {
                    case 0:
                        Enemy4[] enemySprites = swordmen;
                        EventScheduler eventScheduler3 = mapData;
                        if(!enemySprites[EventScheduler.eventTable[index][2]].active || board.transitioning);
                        else
                        {
                            Enemy4[] enemySprites2 = swordmen;
                            EventScheduler eventScheduler4 = mapData;
                            enemySprites2[EventScheduler.eventTable[index][2]].update(index);
                        }
                        break;
                    case 1:
                        if(board.transitioning);
                        else
                        {
                            EnemyManager2 enemyManager = lancers;
                            EventScheduler eventScheduler5 = mapData;
                            enemyManager.updateUnit(EventScheduler.eventTable[index][2], index);
                        }
                        break;
                    case 2:
                        EnemySprite[] enemySprites3 = bowmen;
                        EventScheduler eventScheduler6 = mapData;
                        if(!enemySprites3[EventScheduler.eventTable[index][2]].visible || board.transitioning);
                        else
                        {
                            EnemySprite[] enemySprites4 = bowmen;
                            EventScheduler eventScheduler7 = mapData;
                            enemySprites4[EventScheduler.eventTable[index][2]].update(index);
                        }
                        break;
                    case 3:
                        if(board.transitioning);
                        else
                        {
                            EnemyManager enemyManager2 = bandits;
                            EventScheduler eventScheduler8 = mapData;
                            enemyManager2.updateEnemy(EventScheduler.eventTable[index][2], index);
                        }
                        break;
                    case 10:
                        if(board.transitioning);
                        else
                        {
                            boss3.update(index);
                        }
                        break;
                    case 11:
                        if(board.transitioning);
                        else
                        {
                            boss4.update(index);
                        }
                        break;
                    case 12:
                        if(board.transitioning);
                        else
                        {
                            boss5.update(index);
                        }
                        break;
                    case 13:
                        if(board.transitioning);
                        else
                        {
                            boss6.update(index);
                        }
                        break;
                    case 14:
                        if(board.transitioning);
                        else
                        {
                            boss7.update(index);
                        }
                        break;
                    case 15:
                        if(board.transitioning);
                        else
                        {
                            boss8.update(index);
                        }
                        break;
                    case 16:
                        if(board.transitioning);
                        else
                        {
                            boss9.update(index);
                        }
                        break;
                    case 17:
                        if(board.transitioning);
                        else
                        {
                            boss10.update(index);
                        }
                        break;
                }
            }
            // With activeCount 0 the loop still looks at slot 0 before returning.
            if(countRunning >= mapData.activeCount)
            {
                return;
            }
            index++;
        }
    }


    /**
     * keyDelay counts ticks after a press. When it reaches 4 it resets, and if the player is idle
     * (board.state 0) the last key starts its action again. Unlike handleKey, '0' here needs 10
     * ammo, and fire advances the phase.
     */
    private void handleKeyInput()
    {
        if(keyDelay > 0)
        {
            keyDelay++;
        }
        if(keyDelay >= 4)
        {
            keyDelay = 0;
            keyHeld = 0;
            // Only an idle player takes the repeat, so an action in progress is not cut short.
            if(board.state == 0)
            {
                // Game action codes paired with their numeric keypad equivalents
                switch(keyCode)
                {
                    case -5:
                    case 53:
                        if(board.changed)
                        {
                            board.state = 5;
                            // Each special action cycles phase through 1, 2, 3 and back to
                            // 1.
                            Player2.phase++;
                            if(Player2.phase > 3)
                            {
                                Player2.phase = 1;
                            }
                            board.enterState();
                        }
                        break;
                    case -4:
                    case 54:
                        if(board.changed)
                        {
                            board.state = 4;
                            board.enterState();
                        }
                        break;
                    case -3:
                    case 52:
                        if(board.changed)
                        {
                            board.state = 3;
                            board.enterState();
                        }
                        break;
                    case -2:
                    case 56:
                        if(board.changed)
                        {
                            board.state = 2;
                            board.enterState();
                        }
                        break;
                    case -1:
                    case 50:
                        if(board.changed)
                        {
                            board.state = 1;
                            board.enterState();
                        }
                        break;
                    case 48:
                        if(board.changed && board.ammo >= 10)
                        {
                            board.state = 8;
                            board.enterState();
                        }
                        break;
                    case 49:
                        if(board.changed)
                        {
                            board.state = 6;
                            board.enterState();
                        }
                        break;
                    case 51:
                        if(board.changed)
                        {
                            board.state = 7;
                            board.enterState();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    
    /**
     * Sorts buffer from highest to lowest, then inserts score before the first smaller entry,
     * shifting the rest down and dropping the last. For example, [500, 300, 0, ...] with 400
     * becomes [500, 400, 300, 0, ...]. A score equal to an entry goes after it, and a score no
     * greater than all seven is not kept.
     */
    private void updateHighScores(int[] buffer, int score)
    {
        int[] ranks = buffer;
        int index = 0;

        while(index < ranks.length)
        {
            int drop = 0;
            while(drop < ranks.length)
            {
                // Swapping whenever ranks[index] > ranks[drop] moves larger values toward lower
                // indexes: [1, 2] becomes [2, 1].
                if(ranks[index] > ranks[drop])
                {
                    int temp = ranks[index];
                    ranks[index] = ranks[drop];
                    ranks[drop] = temp;
                }
                ++drop;
            }
            ++index;
        }

        index = 0;
        while(index < ranks.length)
        {
            // Strict < means a tie leaves the older score ahead.
            if(ranks[index] < score)
            {
                int push = ranks.length - 1;
                while(push > index)
                {
                    ranks[push] = ranks[push - 1];
                    --push;
                }
                ranks[index] = score;
                break;
            }
            ++index;
        }

        highScore1 = ranks[0];
        highScore2 = ranks[1];
        highScore3 = ranks[2];
        highScore4 = ranks[3];
        highScore5 = ranks[4];
        highScore6 = ranks[5];
        highScore7 = ranks[6];
    }



    /**
     * Returns an int from min to max inclusive; max must be at least min. The unsigned shift makes
     * the value non-negative before %, so randomInt(3, 10) is 3 plus 0..7.
     */
    public static int randomInt(int min, int max)
    {
        return ((random.nextInt() >>> 1) % (max - min + 1)) + min;
    }


    /**
     * Opens the save store, creating it with default values when it is missing, then reads the
     * twenty fields of record 1 by byte offset. A failure leaves the fields as they were, zero at
     * construction.
     */
    void loadRecords()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("jumongsave", false);
        }
        catch(Exception e)
        {
            try
            {
                recordStore = RecordStore.openRecordStore("jumongsave", true);
            }
            catch(Exception e2)
            {
            }
            // The first addRecord in a new store creates record 1, which the read below and
            // saveRecords use.
            writeDefaultRecords();
        }
        try
        {
            byte[] record = recordStore.getRecord(1);
            volumeLevel = readInt(record, 0);
            saveField4 = readInt(record, 4);
            optionIndex = readInt(record, 8);
            savedHealth = readInt(record, 12);
            savedAmmo = readInt(record, 16);
            savedBaseSize = readInt(record, 20);
            savedGap = readInt(record, 24);
            savedStage = readInt(record, 28);
            savedWave = readInt(record, 32);
            savedMaxHealth = readInt(record, 36);
            savedMaxAmmo = readInt(record, 40);
            highScore1 = readInt(record, 44);
            highScore2 = readInt(record, 48);
            highScore3 = readInt(record, 52);
            highScore4 = readInt(record, 56);
            highScore5 = readInt(record, 60);
            highScore6 = readInt(record, 64);
            highScore7 = readInt(record, 68);
            savedHealthRegen = readInt(record, 72);
            savedAmmoRegen = readInt(record, 76);
            recordStore.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Writes the fields into buffer at the same offsets loadRecords reads and replaces record 1.
     * The store must already hold record 1; loadRecords makes sure of that on the first run.
     */
    void saveRecords()
    {
        try
        {
            recordStore = RecordStore.openRecordStore("jumongsave", false);
        }
        catch(Exception e)
        {
            try
            {
                recordStore = RecordStore.openRecordStore("jumongsave", true);
            }
            catch(Exception e2)
            {
            }
        }
        try
        {
            writeInt(volumeLevel, buffer, 0);
            writeInt(saveField4, buffer, 4);
            writeInt(optionIndex, buffer, 8);
            writeInt(savedHealth, buffer, 12);
            writeInt(savedAmmo, buffer, 16);
            writeInt(savedBaseSize, buffer, 20);
            writeInt(savedGap, buffer, 24);
            writeInt(savedStage, buffer, 28);
            writeInt(savedWave, buffer, 32);
            writeInt(savedMaxHealth, buffer, 36);
            writeInt(savedMaxAmmo, buffer, 40);
            writeInt(highScore1, buffer, 44);
            writeInt(highScore2, buffer, 48);
            writeInt(highScore3, buffer, 52);
            writeInt(highScore4, buffer, 56);
            writeInt(highScore5, buffer, 60);
            writeInt(highScore6, buffer, 64);
            writeInt(highScore7, buffer, 68);
            writeInt(savedHealthRegen, buffer, 72);
            writeInt(savedAmmoRegen, buffer, 76);
            // All 80 bytes replace the record, so the field order here must match loadRecords
            // exactly.
            recordStore.setRecord(1, buffer, 0, 80);
            recordStore.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Default save: volume 3, speed 0, health and its maximum 400, ammo and its maximum 100, base
     * size 12, gap 20, stage and wave 0 (no game to continue), zero scores, regen 2 and 1.
     */
    void writeDefaultRecords()
    {
        try
        {
            writeInt(3, buffer, 0);
            writeInt(0, buffer, 4);
            writeInt(0, buffer, 8);
            writeInt(400, buffer, 12);
            writeInt(100, buffer, 16);
            writeInt(12, buffer, 20);
            writeInt(20, buffer, 24);
            writeInt(0, buffer, 28);
            writeInt(0, buffer, 32);
            writeInt(400, buffer, 36);
            writeInt(100, buffer, 40);
            writeInt(0, buffer, 44);
            writeInt(0, buffer, 48);
            writeInt(0, buffer, 52);
            writeInt(0, buffer, 56);
            writeInt(0, buffer, 60);
            writeInt(0, buffer, 64);
            writeInt(0, buffer, 68);
            writeInt(2, buffer, 72);
            writeInt(1, buffer, 76);
            recordStore.addRecord(buffer, 0, 80);
        }
        catch(Exception e)
        {
        }
    }


    // Stores the value big-endian in four bytes
    private void writeInt(int value, byte[] data, int offset)
    {
        // For example, 400 is stored as the bytes 0, 0, 1, 144.
        data[offset] = (byte)(value >> 24);
        offset++;
        data[offset] = (byte)(value >> 16);
        offset++;
        data[offset] = (byte)(value >> 8);
        offset++;
        data[offset] = (byte)value;
    }


    /**
     * Inverse of writeInt. The & 0xff stops sign extension of bytes above 127, so 0x90 reads as
     * 144, not -112.
     */
    private int readInt(byte[] data, int offset)
    {
        int value = (data[offset] & 0xff) << 24;
        offset++;
        value = value | (data[offset] & 0xff) << 16;
        offset++;
        value = value | (data[offset] & 0xff) << 8;
        offset++;
        return value | data[offset] & 0xff;
    }


    /**
     * Allocation is idempotent: an existing pool is kept. swordmanCount must be set before the first
     * call, since the pool size is fixed here.
     */
    public void allocSwordmen()
    {
        if(swordmen == null)
        {
            swordmen = new Enemy4[swordmanCount];
            for(int i = 0; i < swordmanCount; ++i)
            {
                swordmen[i] = new Enemy4(this);
            }
        }
    }


    /**
     * Dropping the pool means the next allocSwordmen builds a fresh one.
     */
    public void releaseSwordmen()
    {
        swordmen = null;
    }


    /**
     * Creates the bowmen pool of bowmanCount units only when it is absent; later calls keep it.
     */
    public void allocBowmen()
    {
        if(bowmen == null)
        {
            bowmen = new EnemySprite[bowmanCount];
            for(int i = 0; i < bowmanCount; ++i)
            {
                bowmen[i] = new EnemySprite(this);
            }
        }
    }


    public void releaseBowmen()
    {
        bowmen = null;
    }


    /**
     * Creates the lancer manager and its units once; later calls keep it.
     */
    public void allocLancers()
    {
        if(lancers == null)
        {
            lancers = new EnemyManager2(this);
            lancers.initUnits();
        }
    }


    public void releaseLancers()
    {
        lancers = null;
    }


    /**
     * Creates the bandit manager and its enemies once; later calls keep it.
     */
    public void allocBandits()
    {
        if(bandits == null)
        {
            bandits = new EnemyManager(this);
            bandits.initEnemies();
        }
    }


    public void releaseBandits()
    {
        bandits = null;
    }


    /**
     * Boss allocators create their object only when absent; the release methods drop it, and
     * releaseImages drops all of them on the way to the menu, a story or game over.
     */
    public void allocBoss3()
    {
        if(boss3 == null)
        {
            boss3 = new Enemy3(this);
        }
    }


    public void releaseBoss3()
    {
        boss3 = null;
    }


    public void allocBoss4()
    {
        if(boss4 == null)
        {
            boss4 = new Hero(this);
        }
    }


    public void releaseBoss4()
    {
        boss4 = null;
    }


    public void allocBoss5()
    {
        if(boss5 == null)
        {
            boss5 = new Hero2(this);
        }
    }


    public void releaseBoss5()
    {
        boss5 = null;
    }


    public void allocBoss6()
    {
        if(boss6 == null)
        {
            boss6 = new Fighter(this);
        }
    }


    public void releaseBoss6()
    {
        boss6 = null;
    }


    public void allocBoss7()
    {
        if(boss7 == null)
        {
            boss7 = new Enemy(this);
        }
    }


    public void releaseBoss7()
    {
        boss7 = null;
    }


    public void allocBoss8()
    {
        if(boss8 == null)
        {
            boss8 = new Enemy2(this);
        }
    }


    public void releaseBoss8()
    {
        boss8 = null;
    }


    public void allocBoss9()
    {
        if(boss9 == null)
        {
            boss9 = new Pet(this);
        }
    }


    public void releaseBoss9()
    {
        boss9 = null;
    }


    public void allocBoss10()
    {
        if(boss10 == null)
        {
            boss10 = new PlayerController(this);
        }
    }


    public void releaseBoss10()
    {
        boss10 = null;
    }


    /**
     * Reads integers terminated by ','. They fill mapDepth columns, then mapCols rows, and wrap
     * back to row 0 after the last row. '/' starts the next layer, and any digits between the last
     * ',' and '/' are discarded. mapTiles must already be sized [mapRows][mapCols][mapDepth].
     * The last character of the file is never examined, so the final ',' cannot be the file's last
     * byte.
     */
    public void loadMap(String mapPath)
    {
        String data = null;
        String temp = null;
        int cursor = 0;
        int depth = 0;
        int row = 0;
        int col = 0;

        try
        {
            // No byte order mark is skipped here, unlike the two text loaders.
            InputStream is = this.getClass().getResourceAsStream(mapPath);
            byte[] buffer = new byte[is.available()];
            is.read(buffer, 0, buffer.length);
            is.close();
            data = new String(buffer, "UTF-8");
        }
        catch(IOException ex)
        {
            // Map load failure ignored
        }

        int index = 1;
        while(index < data.length())
        {
            temp = data.substring(index - 1, index);
            if(data.substring(index - 1, index).equals(","))
            {
                // Index order is [layer][row][column], with layer bounded by mapRows, row by
                // mapCols and column by mapDepth, matching how enterScreen sized the array.
                mapTiles[depth][row][col] = Integer.parseInt(data.substring(cursor, index - 1));
                cursor = index;
                col++;
                if(col >= mapDepth)
                {
                    col = 0;
                    row++;
                    if(row >= mapCols)
                    {
                        row = 0;
                    }
                }
            }
            else if(data.substring(index - 1, index).equals("/"))
            {
                cursor = index;
                col = 0;
                row = 0;
                depth++;
                if(depth >= mapRows)
                {
                    depth = mapRows;
                }
            }
            index++;
        }
    }




    /**
     * Loads the menu strings. It allocates the 87 slots once, skips the 3-byte byte order mark and
     * stores each '|'-terminated piece in order. Text after the last '|' is not stored.
     */
    public void loadText()
    {
        String raw = null;
        int lineIndex = 0;
        int cursor = 0;

        if(strings == null)
        {
            strings = new String[87];
        }
        try
        {
            InputStream is = this.getClass().getResourceAsStream("/txt/text.txt");
            byte[] data = new byte[is.available()];
            // Skip the UTF-8 byte order mark
            is.skip(3L);
            is.read(data, 0, data.length);
            is.close();
            raw = new String(data, "UTF-8");
        }
        catch(Exception e)
        {
            // Text load failure ignored
        }
        // Only the characters before the current index are checked, so the file's last character
        // never counts as a separator.
        int i = 1;
        while(i < raw.length())
        {
            if(raw.substring(i - 1, i).equals("|"))
            {
                strings[lineIndex] = raw.substring(cursor, i - 1);
                lineIndex++;
                cursor = i;
            }
            i++;
        }
    }


    /**
     * Stops the current clip, loads "/sound/<id>.mmf", and either loops it (ids 15, 36 and 38) or
     * plays it once through signal.
     */
    public void playSound(int soundId)
    {
        music.stop();
        music.play("/sound/" + soundId + ".mmf", soundId);
        if(soundId == 15 || soundId == 36 || soundId == 38)
        {
            music.playLooped();
        }
        else
        {
            music.signal();
        }
    }


    /**
     * Draws the part of image that falls in a width by height window at (x, y), placing the image
     * at (drawX, drawY); this is how frames are cut from sheets, e.g. drawX = x - 92 shows the
     * third 46-pixel frame. The clip is one pixel smaller than the window and is reset to the
     * viewport afterwards.
     */
    public void drawClippedImage(Graphics g, int x, int y, int width, int height, Image image, int drawX, int drawY, int anchor)
    {
        g.setClip(x, y, width - 1, height - 1);
        g.drawImage(image, drawX, drawY, anchor);
        g.setClip(originX, originY, 240, 320);
    }


    /**
     * Draws frame number tiles (counting from 1) of count equal frames laid side by side. For
     * example, frame 2 of 3 in a 90-pixel strip shifts the strip 30 px left under a 29-pixel clip.
     */
    public void drawTiledH(Graphics g, Image image, int x, int y, int tiles, int count, int anchor)
    {
        int total = tiles - 1;
        g.setClip(x, y, image.getWidth() / count - 1, image.getHeight() - 1);
        g.drawImage(image, x - total * image.getWidth() / count, y, anchor);
        g.setClip(originX, originY, 240, 320);
    }


    /**
     * Shows only the leftmost (tiles-1)/count of the image, clipped from its left edge.
     */
    public void drawTiledScaled(Graphics g, Image image, int x, int y, int tiles, int count, int anchor)
    {
        g.setClip(x, y, (tiles - 1) * image.getWidth() / count - 1, image.getHeight() - 1);
        g.drawImage(image, x, y, anchor);
        g.setClip(originX, originY, 240, 320);
    }


    /**
     * segments 1 draws the image plainly inside a clip; any other value draws it mirrored left to
     * right at (x, y), using drawRegion transform 2, the MIDP mirror.
     */
    public void drawRepeatX(Graphics g, Image image, int x, int y, int segments, int offsetY, int anchor)
    {
        int rows = segments - 1;
        if(rows == 0)
        {
            g.setClip(x, y, image.getWidth() - 1, image.getHeight() - 1);
            g.drawImage(image, x, y - rows * image.getHeight(), anchor);
            g.setClip(originX, originY, 240, 320);
            return;
        }
        g.drawRegion(image, 0, 0, image.getWidth() - 1, image.getHeight(), 2, x, y, anchor);
    }


    /**
     * Draws frame cols-1 of a strip cut into offsetY equal frames. rows 1 draws the frame plainly;
     * any other value draws it mirrored. For example, cols 2 in a 100-pixel strip of 2 frames
     * shows pixels 50 to 99.
     */
    public void drawRepeatGrid(Graphics g, Image image, int x, int y, int cols, int rows, int offsetY, int step, int anchor)
    {
        int r = cols - 1;
        int c = rows - 1;
        if(c == 0)
        {
            g.setClip(x, y, image.getWidth() / offsetY - 1, image.getHeight() - 1);
            g.drawImage(image, x - r * image.getWidth() / offsetY, y - c * image.getHeight(), anchor);
            g.setClip(originX, originY, 240, 320);
            return;
        }
        g.setClip(x, y, image.getWidth() / offsetY - 2, image.getHeight() - 1);
        g.drawRegion(image, r * (image.getWidth() / offsetY), 0, image.getWidth() / offsetY, image.getHeight(), 2, x, y, anchor);
        g.setClip(originX, originY, 240, 320);
    }
}
