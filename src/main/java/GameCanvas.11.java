import com.alcatelonetouchx.CanvasPlus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game screen that owns the per-frame scheduling, the pooled game objects, the saved progress and
 * the drawing helpers. Each pooled object is built lazily by its alloc method and dropped by its
 * release method.
 */
class GameCanvas extends CanvasPlus implements Runnable
{

    static final int SOFT_RIGHT_KEY = -7;
    static final int FRAME_TICKS = 60;
    static final int SCREEN_RESULT = 300;
    static final int HUD_SLOTS = 9;

    // Clip origin restored after clipped drawing
    int originX;
    int originY;

    // Audio
    SoundPlayer music;

    // Save storage
    RecordStore recordStore;
    byte[] buffer;

    // Saved progress
    private int saveField12;
    private int saveField16;
    private int saveField20;
    private int saveField24;
    private int saveField28;
    private int saveField32;
    private int saveField36;
    private int saveField40;
    private int phase;
    private int saveField76;
    private int auxValue;

    static Random random;
    EventScheduler mapData;
    Player2 board;
    Enemy4[] spriteList;
    static int spriteCount = 10;
    EnemyManager2 effects;
    EnemySprite[] actors;
    static int actorCount = 10;
    EnemyManager enemyManager;
    Enemy3 dialogBox;
    Hero panel;
    Hero2 guardInfo;
    Fighter fighter;
    Enemy bossInfo;
    Enemy2 secondaryEnemy;
    Pet armorInfo;
    PlayerController hud;
    public int coinCount;
    public int saveField4;
    public int optionIndex;
    public int stage;
    int clearTimer;
    int keyCode;
    int keyDelay;
    int keyHeld;
    Image[] bubbleSprites;
    Image[] bossImages;
    Image background;
    Image[] frameImages;
    Image[] digitImages;
    Image[] spriteImages;
    Image[] optionImages;
    int[] introCounters;
    private String[] labels;
    public int entryCount;
    int highScore1;
    int highScore2;
    int highScore3;
    int highScore4;
    int highScore5;
    int highScore6;
    int highScore7;
    final String baseUrl;
    public int stateCode;
    public int energy;
    public boolean pausedFlag;
    public int[][][] mapTiles;
    public int layerCount;
    public int rowCount;
    public int colCount;
    public String[] strings;
    
    
    /**
     * Runs one frame. Only scheduler slots whose column 1 is not -1 are live. Column 0 selects the
     * handler kind and column 2 is the index into that handler's pool. While board.transitioning
     * is set, every kind is skipped.
     */
    public void update()
    {
        // Once clearTimer is started (any value above 0), it counts one per frame. After 20 frames
        // it drops bossImages and requests a collection.
        if(clearTimer > 0)
        {
            clearTimer++;
            if(clearTimer > 20)
            {
                clearTimer = 0;
                bossImages = null;
                System.gc();
            }
        }
        
        // Input is processed before the board state and the scheduled objects, so a newly started
        // action is seen in the same frame.
        handleKeyInput();
        board.updateState();

        int countRunning = 0;
        int index = 0;

        while(index < EventScheduler.capacity)
        {
            EventScheduler eventScheduler = mapData;
            // Every kind here calls into its pooled object. The matching release method must not
            // run while a slot of that kind is still live, or this dereferences null.
            if(EventScheduler.eventTable[index][1] != -1)
            {
                ++countRunning;
                EventScheduler eventScheduler2 = mapData;
                switch(EventScheduler.eventTable[index][0])
                {
                    case 0:
                        Enemy4[] enemySprites = spriteList;
                        EventScheduler eventScheduler3 = mapData;
                        // Kinds 0 and 2 also skip pool entries whose active flag is clear.
                        if(!enemySprites[EventScheduler.eventTable[index][2]].active || board.transitioning);
                        else
                        {
                            Enemy4[] enemySprites2 = spriteList;
                            EventScheduler eventScheduler4 = mapData;
                            enemySprites2[EventScheduler.eventTable[index][2]].update(index);
                        }
                        break;
                    case 1:
                        if(board.transitioning);
                        else
                        {
                            EnemyManager2 enemyManager = effects;
                            EventScheduler eventScheduler5 = mapData;
                            enemyManager.updateUnit(EventScheduler.eventTable[index][2], index);
                        }
                        break;
                    case 2:
                        EnemySprite[] enemySprites3 = actors;
                        EventScheduler eventScheduler6 = mapData;
                        if(!enemySprites3[EventScheduler.eventTable[index][2]].active || board.transitioning);
                        else
                        {
                            EnemySprite[] enemySprites4 = actors;
                            EventScheduler eventScheduler7 = mapData;
                            enemySprites4[EventScheduler.eventTable[index][2]].update(index);
                        }
                        break;
                    case 3:
                        if(board.transitioning);
                        else
                        {
                            EnemyManager enemyManager2 = enemyManager;
                            EventScheduler eventScheduler8 = mapData;
                            enemyManager2.updateEnemy(EventScheduler.eventTable[index][2], index);
                        }
                        break;
                    case 10:
                        if(board.transitioning);
                        else
                        {
                            dialogBox.update(index);
                        }
                        break;
                    case 11:
                        if(board.transitioning);
                        else
                        {
                            panel.update(index);
                        }
                        break;
                    case 12:
                        if(board.transitioning);
                        else
                        {
                            guardInfo.update(index);
                        }
                        break;
                    case 13:
                        if(board.transitioning);
                        else
                        {
                            fighter.update(index);
                        }
                        break;
                    case 14:
                        if(board.transitioning);
                        else
                        {
                            bossInfo.update(index);
                        }
                        break;
                    case 15:
                        if(board.transitioning);
                        else
                        {
                            secondaryEnemy.update(index);
                        }
                        break;
                    case 16:
                        if(board.transitioning);
                        else
                        {
                            armorInfo.update(index);
                        }
                        break;
                    case 17:
                        if(board.transitioning);
                        else
                        {
                            hud.update(index);
                        }
                        break;
                }
            }
            // The scan stops as soon as activeCount live slots have been visited. activeCount must
            // therefore match the number of live slots, or later slots are skipped. The check runs
            // after each slot, so slot 0 is always visited even when activeCount is 0.
            if(countRunning >= mapData.activeCount)
            {
                return;
            }
            index++;
        }
    }


    /**
     * Key presses are dispatched on a delay. Once keyDelay is nonzero, it counts one per frame,
     * and on reaching 4 the stored keyCode is acted on. A new action starts only when board.action
     * is 0 and board.ready is set.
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
            if(board.action == 0)
            {
                // Game action codes paired with their numeric keypad equivalents
                switch(keyCode)
                {
                    case -5:
                    case 53:
                        if(board.ready)
                        {
                            board.action = 5;
                            // Each special action cycles specialLevel through 1, 2, 3 and back to
                            // 1.
                            Player2.specialLevel++;
                            if(Player2.specialLevel > 3)
                            {
                                Player2.specialLevel = 1;
                            }
                            board.startAction();
                        }
                        break;
                    case -4:
                    case 54:
                        if(board.ready)
                        {
                            board.action = 4;
                            board.startAction();
                        }
                        break;
                    case -3:
                    case 52:
                        if(board.ready)
                        {
                            board.action = 3;
                            board.startAction();
                        }
                        break;
                    case -2:
                    case 56:
                        if(board.ready)
                        {
                            board.action = 2;
                            board.startAction();
                        }
                        break;
                    case -1:
                    case 50:
                        if(board.ready)
                        {
                            board.action = 1;
                            board.startAction();
                        }
                        break;
                    // Key '0' has no game-action pair and also requires power of at least 10.
                    case 48:
                        if(board.ready && board.power >= 10)
                        {
                            board.action = 8;
                            board.startAction();
                        }
                        break;
                    case 49:
                        if(board.ready)
                        {
                            board.action = 6;
                            board.startAction();
                        }
                        break;
                    case 51:
                        if(board.ready)
                        {
                            board.action = 7;
                            board.startAction();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    
    /**
     * Sorts the caller's array descending in place, then inserts score before the first strictly
     * lower entry. The last entry is shifted off. An equal score goes after the existing ones, and
     * a score no higher than any entry leaves the table unchanged. The array needs at least 7
     * entries. Example: [50,30,10,0,0,0,0] with 30 gives [50,30,30,10,0,0,0].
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
     * The unsigned shift makes the value non-negative, so the result is in [min, max] inclusive.
     * Example: randomInt(1, 6) is (n % 6) + 1. max must be at least min, and random must be set
     * before the first call.
     */
    public static int randomInt(int min, int max)
    {
        return ((random.nextInt() >>> 1) % (max - min + 1)) + min;
    }


    /**
     * Opens the store without creating it. If it is missing, the store is created and seeded with
     * defaults, then read back. The save is a single 80-byte record with id 1, holding twenty
     * big-endian ints. The offsets here, in saveRecords and in writeDefaultRecords must stay
     * identical. Any failure is swallowed and leaves the fields at their previous values.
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
            writeDefaultRecords();
        }
        try
        {
            byte[] record = recordStore.getRecord(1);
            coinCount = readInt(record, 0);
            saveField4 = readInt(record, 4);
            optionIndex = readInt(record, 8);
            saveField12 = readInt(record, 12);
            saveField16 = readInt(record, 16);
            saveField20 = readInt(record, 20);
            saveField24 = readInt(record, 24);
            saveField28 = readInt(record, 28);
            saveField32 = readInt(record, 32);
            saveField36 = readInt(record, 36);
            saveField40 = readInt(record, 40);
            highScore1 = readInt(record, 44);
            highScore2 = readInt(record, 48);
            highScore3 = readInt(record, 52);
            highScore4 = readInt(record, 56);
            highScore5 = readInt(record, 60);
            highScore6 = readInt(record, 64);
            highScore7 = readInt(record, 68);
            phase = readInt(record, 72);
            saveField76 = readInt(record, 76);
            recordStore.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Overwrites record 1 in place, so that record must already exist; loadRecords creates it.
     * buffer must hold at least 80 bytes. A failed save is silently dropped.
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
            writeInt(coinCount, buffer, 0);
            writeInt(saveField4, buffer, 4);
            writeInt(optionIndex, buffer, 8);
            writeInt(saveField12, buffer, 12);
            writeInt(saveField16, buffer, 16);
            writeInt(saveField20, buffer, 20);
            writeInt(saveField24, buffer, 24);
            writeInt(saveField28, buffer, 28);
            writeInt(saveField32, buffer, 32);
            writeInt(saveField36, buffer, 36);
            writeInt(saveField40, buffer, 40);
            writeInt(highScore1, buffer, 44);
            writeInt(highScore2, buffer, 48);
            writeInt(highScore3, buffer, 52);
            writeInt(highScore4, buffer, 56);
            writeInt(highScore5, buffer, 60);
            writeInt(highScore6, buffer, 64);
            writeInt(highScore7, buffer, 68);
            writeInt(phase, buffer, 72);
            writeInt(saveField76, buffer, 76);
            recordStore.setRecord(1, buffer, 0, 80);
            recordStore.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Seeds the first record of a new store. In RMS the first record added gets id 1, which is the
     * id the load and save use.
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
        data[offset] = (byte)(value >> 24);
        offset++;
        data[offset] = (byte)(value >> 16);
        offset++;
        data[offset] = (byte)(value >> 8);
        offset++;
        data[offset] = (byte)value;
    }


    /**
     * Masking each byte with 0xff stops sign extension from the byte. Example: bytes 00 00 01 90
     * read back as 400.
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
     * Allocation is idempotent: an existing pool is kept. spriteCount must be set before the first
     * call, since the pool size is fixed here.
     */
    public void allocSprites()
    {
        if(spriteList == null)
        {
            spriteList = new Enemy4[spriteCount];
            for(int i = 0; i < spriteCount; ++i)
            {
                spriteList[i] = new Enemy4(this);
            }
        }
    }


    /**
     * Release methods only drop the reference, letting the pool be collected. A later alloc
     * rebuilds it from scratch.
     */
    public void releaseSprites()
    {
        spriteList = null;
    }


    public void allocActors()
    {
        if(actors == null)
        {
            actors = new EnemySprite[actorCount];
            for(int i = 0; i < actorCount; ++i)
            {
                actors[i] = new EnemySprite(this);
            }
        }
    }


    public void releaseActors()
    {
        actors = null;
    }


    public void allocEffects()
    {
        if(effects == null)
        {
            effects = new EnemyManager2(this);
            effects.initUnits();
        }
    }


    public void releaseEffects()
    {
        effects = null;
    }


    public void allocEnemyManager()
    {
        if(enemyManager == null)
        {
            enemyManager = new EnemyManager(this);
            enemyManager.initEnemies();
        }
    }


    public void releaseEnemyManager()
    {
        enemyManager = null;
    }


    public void allocDialogBox()
    {
        if(dialogBox == null)
        {
            dialogBox = new Enemy3(this);
        }
    }


    public void releaseDialogBox()
    {
        dialogBox = null;
    }


    public void allocPanel()
    {
        if(panel == null)
        {
            panel = new Hero(this);
        }
    }


    public void releasePanel()
    {
        panel = null;
    }


    public void allocGuardInfo()
    {
        if(guardInfo == null)
        {
            guardInfo = new Hero2(this);
        }
    }


    public void releaseGuardInfo()
    {
        guardInfo = null;
    }


    public void allocFighter()
    {
        if(fighter == null)
        {
            fighter = new Fighter(this);
        }
    }


    public void releaseFighter()
    {
        fighter = null;
    }


    public void allocBossInfo()
    {
        if(bossInfo == null)
        {
            bossInfo = new Enemy(this);
        }
    }


    public void releaseBossInfo()
    {
        bossInfo = null;
    }


    public void allocSecondaryEnemy()
    {
        if(secondaryEnemy == null)
        {
            secondaryEnemy = new Enemy2(this);
        }
    }


    public void releaseSecondaryEnemy()
    {
        secondaryEnemy = null;
    }


    public void allocArmorInfo()
    {
        if(armorInfo == null)
        {
            armorInfo = new Pet(this);
        }
    }


    public void releaseArmorInfo()
    {
        armorInfo = null;
    }


    public void allocHud()
    {
        if(hud == null)
        {
            hud = new PlayerController(this);
        }
    }


    public void releaseHud()
    {
        hud = null;
    }


    /**
     * Reads integers terminated by ','. They fill colCount columns, then rowCount rows, and wrap
     * back to row 0 after the last row. '/' starts the next layer, and any digits between the last
     * ',' and '/' are discarded. mapTiles must already be sized [layerCount][rowCount][colCount].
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
            InputStream is = this.getClass().getResourceAsStream(mapPath);
            byte[] buffer = new byte[is.available()];
            is.read(buffer, 0, buffer.length);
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
                mapTiles[depth][row][col] = Integer.parseInt(data.substring(cursor, index - 1));
                cursor = index;
                col++;
                if(col >= colCount)
                {
                    col = 0;
                    row++;
                    if(row >= rowCount)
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
                if(depth >= layerCount)
                {
                    depth = layerCount;
                }
            }
            index++;
        }
    }




    /**
     * Entries are terminated by '|', filled in order into at most 87 slots. Text after the last
     * '|' is not stored.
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
            // The array keeps the full pre-skip length, so the string ends with zero characters
            // after the text. This lets the scan reach the file's final '|'.
            byte[] data = new byte[is.available()];
            // Skip the UTF-8 byte order mark
            is.skip(3L);
            is.read(data, 0, data.length);
            raw = new String(data, "UTF-8");
        }
        catch(Exception e)
        {
            // Text load failure ignored
        }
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
     * Stops the current sound before starting the next one. Ids 15, 36 and 38 loop; all others go
     * through signal() instead.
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
     * The clip is one pixel short of width and height. Afterwards it is reset to the full 240×320
     * area at originX/originY, not to the caller's previous clip.
     */
    public void drawClippedImage(Graphics g, int x, int y, int width, int height, Image image, int drawX, int drawY, int anchor)
    {
        g.setClip(x, y, width - 1, height - 1);
        g.drawImage(image, drawX, drawY, anchor);
        g.setClip(originX, originY, 240, 320);
    }


    /**
     * The image is a horizontal strip of count equal frames, and tiles picks frame tiles-1.
     * Example: width 90, count 3, tiles 2 draws at x-30 with a 29-pixel clip, showing the second
     * frame.
     */
    public void drawTiledH(Graphics g, Image image, int x, int y, int tiles, int count, int anchor)
    {
        int total = tiles - 1;
        g.setClip(x, y, image.getWidth() / count - 1, image.getHeight() - 1);
        g.drawImage(image, x - total * image.getWidth() / count, y, anchor);
        g.setClip(originX, originY, 240, 320);
    }


    /**
     * Reveals the first tiles-1 frames' width of the image, as for a bar. Example: width 100,
     * count 10, tiles 5 gives a 39-pixel clip. With tiles 1 the clip width is negative and nothing
     * is drawn.
     */
    public void drawTiledScaled(Graphics g, Image image, int x, int y, int tiles, int count, int anchor)
    {
        g.setClip(x, y, (tiles - 1) * image.getWidth() / count - 1, image.getHeight() - 1);
        g.drawImage(image, x, y, anchor);
        g.setClip(originX, originY, 240, 320);
    }


    /**
     * With segments 1 the whole image is drawn clipped. Otherwise it is drawn through drawRegion
     * with transform 2, which is Sprite.TRANS_MIRROR.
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
     * offsetY is the number of frames in the strip and cols-1 selects the frame. With rows 1 the
     * frame is drawn normally; otherwise that frame's region is drawn mirrored. Example: width
     * 120, offsetY 4, cols 3 selects the 30-pixel frame starting at 60.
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
