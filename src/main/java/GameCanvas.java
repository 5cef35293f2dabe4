import com.alcatelonetouchx.CanvasPlus;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GameCanvas extends CanvasPlus implements Runnable
{
	static final int KEY_LEFT = -1;
	static final int KEY_RIGHT = -2;
	static final int KEY_UP = -3;
	static final int softKeyLeft = -4;
	static final int KEY_DOWN = -5;
	static final int KEY_FIRE = -6;
	static final int KEY_CLEAR = -7;
	static final int KEY_STAR = 42;
	static final int KEY_POUND = 35;
	JuMong midlet;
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

	int baseX;
	int savedOffsetX;
	int offsetY;
	int savedOffsetY;
	int originX;
	int originY;

	Thread gameThread;
	boolean running;
	boolean busy;
	SoundPlayer music;
	RecordStore recordStore;

	final int bufferLength = 80;
	byte[] buffer = new byte[80];
	private int saveField12;
	private int saveField16;
	private int saveField20;
	private int saveField24;
	private int saveField28;
	private int saveField32;
	private int saveField36;
	private int pendingAction;
	private int phase;
	private int saveField40;
	private int transitionStep = 0;
	private int transitionHeight = 1;
	private int transitionWidth = 1;

	static Random random;

	Graphics backBuffer;
	Image backImage;
	boolean needsInit;
	EventScheduler mapData;
	ImageLoader imageLoader;
	Player2 board;
	Enemy4[] spriteList;
	static int stageCount = 10;
	EnemyManager2 effects;
	int moveInterval = 10;
	EnemySprite[] actors;
	static int cycleLength = 10;
	EnemyManager panelC;
	int spawnInterval = 10;
	Enemy3 dialogBox = null;
	Image[] dialogImages2 = null;
	Hero panel = null;
	Image[] itemImagesB = null;
	Hero2 guardInfo = null;
	Image[] itemImagesC = null;
	Fighter panelR = null;
	Image[] itemImagesD = null;
	Enemy bossInfo = null;
	Image[] itemImagesE = null;
	Enemy2 panelI = null;
	Image[] itemImagesF = null;
	Pet armorInfo = null;
	Image[] itemImagesG = null;
	PlayerController hud = null;
	Image[] itemImagesH = null;
	TrapManager cutscene;
	public int coinCount;
	public int saveField4;
	public int optionIndex;
	public int stage;
	public int lives;
	int clearTimer;
	int focusIndex;
	int lastKey;
	int auxCounter;
	int frameDelay;
	int delayTimer;
	static int stepCount = 10;
	Image[] overlayImages = null;
	Image[] cornerIcons = null;
	Image[] bubbleSprites = null;
	Image[] levelSprites = null;
	Image[] cutsceneImages = null;
	Image[] dialogImages = null;
	Image backgroundImage = null;
	Image[] bgSprites = null;
	Image[] sprites2 = null;
	Image[] barImages = null;
	Image[] bossImages = null;
	Image background = null;
	Image[] uiImages;
	Image[] badgeImages = null;
	Image[] sprites = null;
	static Image[] sharedImages = null;
	Image[] digitImages = null;
	Image[] bgImages = null;
	Image[] spriteImages = null;
	Image[] enemySprites = null;
	Image[] buttonImages = null;
	Image[] optionImages = null;
	Image[] mainMenuImages = null;
	Image[] levelImages = null;
	public int[] spriteX = null;
	public int[] spriteY = null;
	public int[] spriteState = null;
	public int spriteCount = 0;
	int[] introCounters = null;
	int[] loadingCounters = null;
	int[] battleCounters = null;
	int[] dialogOffsets = null;
	int[] coords = null;
	int[] bonusFlags = null;
	private int bonusIndex;
	private int textId;
	private String[] labels;
	private int[] frameIndexes;
	private int lastLine;
	private int currentLine;
	private boolean pendingFlag;
	private boolean finished;
	private int cursor;
	private int charIndex;
	public int scrollOffset;
	int entryCount;
	int fillLevel;
	int selectedIndex;
	int killStat;
	int hitStat;
	int missStat;
	int comboStat;
	int scoreStat;
	int bonusStat;
	int menuSelection;
	final String baseUrl = "http://mplayonwap.nate.com/p.jsp?page_ID=PAGE_ID&PID=PRODUCT_ID";
	int actionIndex;
	final String storeUrl = "http://www.sk01.co.kr/vm/main.asp?genre_kubun=0105&game_kubun=GAME_ID";
	int soundToggle;
	boolean saveLoaded;
	int stageTick;
	public int frame;
	public int startX;
	public int stateCode;
	public int energy;
	public boolean pausedFlag;
	Image animImage = null;
	int[][] hitBoxes = (int[][]) null;
	public int score;
	public int[][][] mapTiles = (int[][][]) null;
	public int mapRows;
	public int mapCols;
	public int mapDepth;
	public int ticks;
	public String[] strings = null;
	int frames;

	public GameCanvas(JuMong midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		originX = 0;
		originY = 0;
		initialize();
		// The thread is created here but started only at the end, after music, random and
		// imageLoader exist, so run never sees them unset.
		gameThread = new Thread(this);
		running = true;
		busy = false;
		music = new SoundPlayer(this);
		music.start();
		// random is static, so each new canvas replaces the shared generator.
		random = new Random();
		imageLoader = new ImageLoader(this);
		needsInit = true;
		gameThread.start();
	}

	public void loadSceneImages()
	{
		int imageFlags = 1;
		// The previous screen's images are released and collected first, so old and new image sets
		// are not held together.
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
					loadBackground();
					prepareScreen();
					dialogImages = new Image[5];
					loadImages(dialogImages, "menu", 0, 2, 11);
					loadImages(dialogImages, "opening", 3, 3, 2);
					break;
				case SCREEN_GAME:
				case SCREEN_GAME2:
				{
					loadBackground();
					prepareScreen();
					barImages = new Image[7];
					loadImages(barImages, "interface", 0, 6, 0);
					bossImages = new Image[2];
					loadImages(bossImages, "num", 0, 0, 10);
					// stage number within its group of ten, 1..10
					int num = stage % 10;
					if (num == 0)
						num = 10;
					// Picks one of ten number images, index 0 to 9, for the stage within its
					// group.
					loadImages(bossImages, "num", 1, 1, num - 1);
					System.gc();
					badgeImages = new Image[23];
					loadImages(badgeImages, "jumong", 0, 5, 0);
					num = stage % 10;
					if (num == 0)
						num = 10;
					// Slot 6 is filled only for the first and third stage of each group of ten.
					// For every other stage it stays null.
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
					// Slots 9 to 15 and slot 17 of badgeImages are never filled here and stay
					// null.
					loadImages(badgeImages, "jumong", 16, 16, 10);
					loadImages(badgeImages, "jumong", 18, 18, 11);
					System.gc();
					loadImages(badgeImages, "jumong", 19, 19, 15);
					loadImages(badgeImages, "jumong", 20, 22, 12);
					animImage = Image.createImage("/img/dust.png");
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
					prepareScreen();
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

	public void clearSprites()
	{
		sprites = null;
		System.gc();
	}

	public void loadSkillSprites()
	{
		try
		{
			switch (board.state)
			{
				// Entities are drawn into the back buffer with zero offsets and no origin. The
				// scroll offsets are then restored, so only that one draw ignores scrolling. The
				// busy flag stays true from here until the Skill images are loaded.
				case 10:
					busy = true;
					originX = 0;
					originY = 0;
					savedOffsetX = baseX;
					savedOffsetY = offsetY;
					baseX = 0;
					offsetY = 0;
					drawEntities(backBuffer);
					baseX = savedOffsetX;
					offsetY = savedOffsetY;
					originX = 0;
					originY = 0;
					state = SCREEN_RESULT;
					// These references are dropped and collected before the Skill images are
					// allocated, so both sets are not held at once.
					sharedImages = null;
					digitImages = null;
					bgImages = null;
					spriteImages = null;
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

	public void loadBackground()
	{
		try
		{
			bgSprites = new Image[1];
			// Example: stage 13 maps to 3 and stage 20 maps to 10, so the image index num - 1 runs
			// from 0 to 9.
			int num = stage % 10;
			if (num == 0)
				num = 10;
			// The background is loaded only while backgroundImage is null, and releaseImages never
			// clears it. The same image therefore stays in use across screens until
			// releaseBackground drops it, so a stage change needs releaseBackground first.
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

	public void releaseImages()
	{
		overlayImages = null;
		bubbleSprites = null;
		levelSprites = null;
		cutsceneImages = null;
		dialogImages = null;
		bgSprites = null;
		barImages = null;
		// sprites2 is kept while the state is SCREEN_GAME and cleared in every other state.
		if (state != SCREEN_GAME)
			sprites2 = null;
		bossImages = null;
		background = null;
		badgeImages = null;
		sharedImages = null;
		digitImages = null;
		bgImages = null;
		spriteImages = null;
		sprites = null;
		dialogImages2 = null;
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
		animImage = null;
		// The game objects are dropped only when the current state is the menu, stage or over
		// screen. In every other state they survive the call.
		if (state == SCENE_MENU || state == SCREEN_STAGE || state == SCREEN_OVER)
		{
			spriteList = null;
			effects = null;
			panelC = null;
			actors = null;
			dialogBox = null;
			panel = null;
			guardInfo = null;
			panelR = null;
			bossInfo = null;
			panelI = null;
			armorInfo = null;
			hud = null;
			mapData = null;
			cutscene = null;
			bonusFlags = null;
			coords = null;
			// The board survives a release made in SCREEN_STAGE, so enterScreen can reuse it in
			// SCREEN_GAME instead of building a new one.
			if (state != SCREEN_STAGE)
				board = null;
		}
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
			hitBoxes = (int[][]) null;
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

	public void releaseBackground()
	{
		backgroundImage = null;
		System.gc();
	}

	public void enterScreen()
	{
		switch (state)
		{
			case STATE_TITLE:
			case MAX_STATE:
				baseX = 0;
				offsetY = 0;
				// An existing counter array is reused but always zeroed.
				if (introCounters == null)
					introCounters = new int[4];
				for (int i = 0; i < 4; i++)
				{
					introCounters[i] = 0;
				}
				break;

			case SCREEN_MENU:
				baseX = 0;
				offsetY = 0;
				loadingCounters = new int[3];
				for (int i = 0; i < 3; i++)
				{
					loadingCounters[i] = 0;
				}
				playSound(38);
				break;

			case SCENE_MENU:
				// Music is stopped on entering the menu and on entering the game screens.
				music.stop();
				baseX = 0;
				offsetY = 0;
				gameMode = -1;
				battleCounters = new int[19];
				for (int i = 0; i < 19; i++)
				{
					battleCounters[i] = 0;
				}
				// Only a nonzero saveField28 sets battleCounters[17]. After a new game it holds
				// the stage number, and after a clear it holds the next stage.
				if (saveField28 != 0)
					battleCounters[17] = 1;
				initMenu();
				break;

			case SCREEN_HELP:
				playSound(36);
				stage = 1;
				lives = 1;
				saveField12 = 400;
				saveField16 = 100;
				saveField20 = 12;
				saveField24 = 20;
				// A new game writes its starting values into the save fields and persists them
				// before the opening text loads.
				saveField28 = stage;
				saveField32 = lives;
				saveField36 = saveField12;
				pendingAction = saveField16;
				phase = 2;
				saveField40 = 1;
				writeSave();
				loadText(1, "/txt/opening.txt", 1, 220, false);
				break;

			case SCREEN_STAGE:
			{
				baseX = 0;
				offsetY = 0;
				playSound(36);
				dialogOffsets = new int[3];
				for (int i = 0; i < 3; i++)
				{
					dialogOffsets[i] = 0;
				}
				int num = stage % 10;
				if (num == 0)
					num = 10;
				loadText(2, new StringBuffer().append("/txt/").append(num).append("stage_story.txt").toString(), 1, 140, false);
				break;
			}

			case SCREEN_GAME:
			case SCREEN_GAME2:
			{
				stageTick = 0;
				music.stop();
				lives = 1;
				clearTimer = 1;
				baseX = 0;
				offsetY = 0;
				// The board is created and initialised only when none exists. A surviving board
				// keeps its state and only has its overlay flag cleared.
				if (board == null)
				{
					board = new Player2(this);
					board.initGame();
				}
				board.showingOverlay = false;
				if (mapData == null)
					mapData = new EventScheduler(this);
				imageLoader.resetFlags();
				cutscene = new TrapManager(this);
				focusIndex = -1;
				lastKey = 0;
				bonusFlags = new int[2];
				bonusFlags[0] = 0;
				bonusFlags[1] = 0;
				// Only gameMode 10 falls through to the ticks-based map. Every other mode loads
				// the per-stage map and leaves the case at the break inside this block.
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
					// Every cell is set to -1 before loadMap runs, so the new grid starts from one
					// known value whatever its size.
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
					loadMap(new StringBuffer().append("/txt/").append(num).append("stage.txt").toString());
					mapData.triggerEventsByStep();
					break;
				}
				// With a non-negative ticks this picks a map from 1 to 4. For example, ticks 6
				// gives 3, which loads /txt/m3.txt with an 11x11x7 grid.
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
				initMenu();
				imageLoader.resetFlags();
				playSound(15);
				if (gameMode == 10)
				{
					// The top-score update runs only in gameMode 10. The stats are passed in the
					// order shown, with score separate.
					updateTopScores(new int[]{selectedIndex, killStat, hitStat, missStat, comboStat, scoreStat, bonusStat}, score);
				}
				writeSave();
				break;

			case SCREEN_ENDING:
				playSound(36);
				hitBoxes = new int[][]{
					{randomInt(0, 100), randomInt(0, 10), 2},
					{randomInt(80, 180), randomInt(7, 17), 1},
					{randomInt(150, 240), randomInt(14, 25), 1}
				};
				reset();
				loadText(3, "/txt/ending.txt", 1, 220, false);
				break;

			case SCREEN_OPTIONS:
				initMenu();
				menuIndex = -1;
				coords = new int[6];
				for (int i = 0; i < 6; i++)
				{
					coords[i] = 0;
				}
				break;

			case SCREEN_CLEAR:
			{
				saveField12 = board.energy2;
				saveField16 = board.ammo;
				saveField20 = board.baseSize;
				saveField24 = board.gap;
				// Records the next stage number and resets saveField32 to 1 before writing, so the
				// save reflects the cleared stage.
				saveField28 = stage + 1;
				saveField32 = 1;
				saveField36 = board.maxHealth;
				pendingAction = board.maxAmmo;
				phase = board.healthRegenRate;
				saveField40 = board.ammoRegenRate;
				writeSave();
				// Player2.playerX and playerY are static and are captured here at the moment of
				// clearing.
				playerStartX = Player2.playerX;
				playerStartY = Player2.playerY;
				int num = stage % 10;
				if (num == 0)
					num = 10;
				loadText(4, new StringBuffer().append("/txt/").append(num).append("stage_clear_talking.txt").toString(), 0, 216, false);
				break;
			}

			default:
				break;
		}
	}
}
