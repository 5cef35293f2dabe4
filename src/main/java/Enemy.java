/*
 * Runs one computer-driven fighter that chases, strikes and reacts to the player, whose position
 * it reads from the static Player2.playerX and Player2.playerY. Each update first lets chooseState
 * pick a mode by priority, then plays that mode: wandering and approach driven by patternTable and
 * pathTable, attack rounds driven by pathSteps and phase, stun and death sequences keyed to timer
 * values in onEvent, or a taunt. Every position change goes through move, which applies
 * mode-specific rules and keeps the sprite inside the camera view. takeHit, called from outside,
 * lowers health and starts a stun or death, while startAttack passes damage to game.board.applyHit
 * only when the player is inside its hit box. initState (or reset) must run before update, and
 * paint draws the pose that update left and then clears the one-shot overlay fields animSide and
 * animStep.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Enemy {
    /**
     * Owning canvas, read for the camera and screen origin, game mode, stage and ticks, random
     * numbers, sound, the map event table, sprite images and the board that receives attacks.
     */
    GameCanvas game;
    // 单帧宽高
    final int frameWidth = 49;
    final int frameHeight = 56;
    // 移动单位距离
    final int moveStep = 6;
    // 下边界
    final int screenHeight = 320;
    // 上边界
    final int minY = 118;
    final int hitRangeX = 90;
    final int hitRangeY = 30;
    final int attackRange = 50;
    final int attackDepth = 20;
    final int closeRange = 40;
    final int farRange = 80;
    final int reachMax = 65;
    final int pathGap = 25;
    final int dirLeft = 0;
    final int dirRight = 1;
    final int stateHide = 7;
    /**
     * Current behaviour, one of the state constants below; change it only through setMode so
     * resetMode clears the counters of the mode being left. A new object starts at 0, the value of
     * stateIdle.
     */
    private int mode;
    // 状态常量
    final int stateIdle = 0;
    // 追击
    final int stateRun = 1;
    // 攻击
    final int stateWalk = 2;
    // 受伤
    final int stateHurt = 3;
    // 嘲讽
    final int stateFall = 4;
    // 死亡
    final int stateDie = 5;
    // 追击路线方向
    private int chaseDir;
    /**
     * Also picks the mirrored drawing path in paint, the side of the hit box in startAttack and
     * the sign of most horizontal steps in move.
     */
    private int facing; // 0 朝右 1 朝左
    /**
     * Column of the 49-pixel body strip in itemImagesE[0] that paint draws; values 7 and above
     * make takeHit ignore hits, and they are set in the early stun frames, knockdown, death and
     * the hopping taunt.
     */
    public int pose;
    /**
     * Selects the overlay paintExtras adds for poses 4 and 6 (0 or 1); paint resets it to -1 at
     * its end, so an overlay shows only in the paint right after the update that set it.
     */
    private int animSide;
    /**
     * Column of the 51-pixel effect strip paintEffect draws; -1 places the image outside its clip,
     * and paintEffect restores -1 after every draw.
     */
    private int animStep;
    /**
     * 0 or 1: whether pathRegion aims 75 pixels to the left (0) or right (1) of the player.
     */
    private int patrolDir;
    /**
     * Cleared by death event 120; paint returns at once while it is false.
     */
    public boolean visible;
    public boolean active = true;
    /**
     * World x of the sprite's horizontal centre; paint subtracts cameraX and draws the 49-pixel
     * body from posX - 24.
     */
    public int posX;
    /**
     * World y of the sprite's bottom edge, since the 56-pixel body is drawn from posY - 56; move
     * clamps it to minY..screenHeight, 118 to 320.
     */
    public int posY;
    public int health;
    public int maxHealth;
    /**
     * Nonzero asks chooseState for stateIdle; stateRun sets it to 1 and stateIdle counts it up and
     * back to 0.
     */
    private int idleTimer;
    /**
     * Counts run ticks (one per 4 updates) toward the re-plan in pattern code 6.
     */
    private int counter;
    /**
     * Counts run ticks toward a rest: past 15 ticks, if the player is outside inPlayerRange, the
     * enemy idles.
     */
    private int cycleTimer;
    /**
     * Walk-cycle index 0..3, advanced once per run tick and mapped to poses 2, 1, 2, 3.
     */
    private int frameIndex;
    /**
     * Run-mode update counter zeroed every fourth update; move applies run movement only on that
     * update, so running covers 6 pixels per 4 updates.
     */
    private int tick;
    // 按所在区域选择的追击方向
    private int[][] pathTable;
    /**
     * Type given to the latest startAttack call, 0 to 2, recorded whether or not the strike
     * connects.
     */
    public int lastAttack;
    /**
     * Attack-round clock: stateWalk raises it every second update, and any value above 0 makes
     * chooseState keep or enter stateWalk, which is how pattern code 7, stun event 120 and the
     * flee path start a round by setting it to 1.
     */
    private int phase;
    /**
     * Group of pathSteps in use: 0 when choosePath finds the player in close range, otherwise 1.
     */
    private int pathIndex;
    /**
     * Counts stateWalk updates; even values raise phase, and multiples of 3 gate horizontal walk
     * steps and the wind-up sounds.
     */
    private int frameCounter;
    /**
     * Counts stateHurt updates from the 1 takeHit sets; onEvent reacts to exact values, and a jump
     * to 100 plays the 101 to 107 knockdown frames before event 120.
     */
    private int stunTimer;
    /**
     * Hits counted within one stun chain; when it reaches targetHits, drawn by game.randomInt(4,
     * 7) on the first hit, onEvent starts the knockdown.
     */
    private int hitCount;
    private int targetHits;
    /**
     * Once takeHit sets it after more than two chained hits, further hits no longer restart the
     * stun, stateHurt queues row 5 of pathSteps, and step codes 7 and 8 clear it again.
     */
    private boolean fleeFlag;
    /**
     * Nonzero starts the taunt: chooseState enters stateFall only while it is positive and
     * gameMode is 10; checkEscape zeroes it when the player comes close.
     */
    private int stateTimer;
    /**
     * Taunt style chosen at random: 0 alternates poses 6 and 4, 1 plays a hopping loop; paint also
     * uses it to choose the bubble text.
     */
    private int eventType;
    /**
     * Facing applied on every hop step; flipped at the end of each hop loop so the enemy turns
     * around.
     */
    private int nextFacing;
    /**
     * Step within the taunt sequence; paint shows the speech bubble while it is above 2.
     */
    private int subState;
    /**
     * Set to 1 by a lethal hit; stateDie adds 1 before each onEvent call, so the death events run
     * from 102 to 120.
     */
    private int deathTimer;
    // 攻击动作序列
    private int[][][] pathSteps;
    /**
     * Row within pathSteps[pathIndex] for the current round.
     */
    private int pathStep;
    /**
     * Index of the current code in that row; 0 marks a round whose row choosePath has not chosen
     * yet.
     */
    private int stepCounter;
    /**
     * Row the next choosePath takes instead of a random one; -1 means none, and it is consumed
     * once.
     */
    private int pendingPath;
    // 移动路线
    private int[][] patternTable;
    /**
     * Current row of patternTable and the index of the code being played in it.
     */
    private int patternIndex;
    private int patternStep;
    /**
     * Set elsewhere; while it is above 2 every move call lowers posY by 2, and update clears it 40
     * updates after first seeing it nonzero.
     */
    public int hitFlash;
    private int hitFlashTimer;

    /**
     * Only stores the canvas and builds the three decision tables; position, health and mode are
     * set later by initState.
     */
    public Enemy(GameCanvas game) {
        this.game = game;
        // One row per region returned by pathRegion, each holding three chaseDir choices for
        // pickPath. moveAlongPath reads chaseDir as 0 up-left, 1 up, 2 up-right, 3 left, 4 right,
        // 5 down-left, 6 down, 7 down-right, so each row points back toward the target: row 6,
        // below the target, holds only 0, 1 and 2, and row 3, level and to its left, holds 2, 4
        // and 7.
        pathTable = new int[][]{{4, 6, 7}, {5, 6, 7}, {3, 5, 6}, {2, 4, 7}, {0, 3, 5}, {1, 2, 4}, {0, 1, 2}, {0, 1, 3}};
        // Two groups of step-code rows for attack rounds, group 0 for close range and group 1
        // otherwise; stateWalk plays code 0 as a vertical shuffle, 1 and 6 as pauses, and 2 to 5,
        // 7 and 8 as strikes. Row 5 of both groups is {7, 8}, the row pendingPath forces after a
        // stun chain.
        pathSteps = new int[][][]{{{2, 6, 3, 6}, {5, 2, 5, 2, 0}, {2, 2, 2, 2}, {5, 5, 5, 1}, {3, 2, 2}, {7, 8}},
                {{4, 5, 4, 5, 0}, {2, 5, 4, 2, 0}, {4, 2, 2}, {3, 2, 3}, {3, 4, 2, 5, 0}, {7, 8}}};
        // Run-mode programs read one code at a time: 1 runs forward to within 49 pixels of a view
        // edge, 2 runs up to y 146, 3 down to y 292, 4 closes to 50 pixels of the player in x, 5
        // aligns y with the player, 6 wanders along chaseDir and 7 starts an attack round. Row 0
        // only wanders; the other rows end in 7.
        patternTable = new int[][]{{6}, {1, 4, 5, 7}, {2, 3, 7}, {1, 1, 7}};
    }

    public void reset() {
        initState();
    }
     
    /**
     * Puts the enemy at its start: visible, at (370, 128), full scaled health, no stun or forced
     * row, and in stateRun through setMode, which clears the counters of the mode being left. Must
     * run before the first update.
     */
    public void initState() {

        visible = true;
        
        // 初始化位置、生命和状态
        posX = 320 + 50;
        // With the posX of 370 set above, a view whose cameraX is below 130 leaves the enemy past
        // its right edge, and move then pulls it in by 5 pixels per call.
        posY = 128;

        maxHealth =  2500;
        health = maxHealth;
        
        // Health grows by half the base per step, a step being 4 ticks in gameMode 10 and 10
        // stages otherwise, with integer division: stage 25 gives 25 / 10 = 2 steps and 2500 +
        // 2500 * 2 / 2 = 5000, while stage 9 keeps 2500.
        if (game.gameMode == 10) {
            health += health * (game.ticks / 4) / 2;
            maxHealth = health;
        } else {
            health += health * (game.stage / 10) / 2;
            maxHealth = health;
        }
        
        // Registers in the map data with ids 14 and 0 and the start y; update copies posY into
        // column 3 of the row index it is given, and death event 120 unregisters the same ids.
        game.mapData.registerEvent(14, 0, posY);
        
        stunTimer = 0;
        hitCount = 0;
        phase = 0;
        // No forced attack row, so the first choosePath picks at random.
        pendingPath = -1;
        
        // 初始状态
        setMode(this.stateRun);
    }
//    状态判断器
    private void chooseState() {
        // Priority order, checked on every update: death, stun, attack round (range band or phase
        // above 0), taunt, idle, and run as the fallback. setMode ignores repeats, so the current
        // mode's counters keep running while it is chosen again.
        if(isDead()) {
            setMode(stateDie);
            return;
        }
        if(isStunned()) {
            setMode(stateHurt);
            return;
        }
        // phase above 0 also counts, so a round that has begun continues after the player leaves
        // both range bands.
        if(isNearPlayer()){
            setMode(stateWalk);
            return;
        }
        
        // Needs both a positive stateTimer and gameMode 10; in other modes a stateTimer set by
        // stateIdle does not lead here.
        if (isBossReady()) {
            setMode(stateFall);
            return;
        } 
        if(isIdleTimerActive()) {
            setMode(stateIdle);
            return;
        }
        
        setMode(stateRun);
}

    /**
     * Turns toward the player with a 15-pixel dead zone: at playerX 100, posX 84 faces right (0),
     * posX 116 faces left (1), and 85 to 115 keeps the old facing.
     */
    private void updateFacing() {
        if (posX < Player2.playerX - 15){
            facing = 0;
        } else if (posX > Player2.playerX + 15) {
           facing = 1;
        }
    }
    
    private boolean patternHit() {
        // Reports whether the current run code has met its end test; only codes 1 to 3 have one
        // here, and other codes give false. Code 1 ends within 49 pixels of either side of the
        // 240-pixel view, e.g. with cameraX 0 at posX 49 or below, or 191 or above.
        boolean on = false;
        switch (patternTable[patternIndex][patternStep]) {
            case 1:
                if (posX <= game.cameraX + 49
                        || posX >= 240 + game.cameraX - 49) {
                    on = true;
                }
                break;
            case 2:
                if (posY <= 146) {
                    on = true;
                }
                break;
            case 3:
                if (posY >= 320 - 28) {
                    on = true;
                }
                break;
        }
        return on;
    }

/**
 * Advances one frame: chooseState picks the mode, the hit-flash timer runs, the mode's branch
 * animates and moves, and posY is then copied into row eventIndex of game.mapData.eventTable,
 * which must exist. Step code 0 of stateWalk returns before that copy.
 */
public void update(int eventIndex) {
        chooseState();
        
        // Starts a timer the first time hitFlash is seen nonzero; the timer counts 2 to 41 and
        // clears hitFlash on the update it passes 40.
        if (hitFlash > 0 && hitFlashTimer == 0) {
            hitFlashTimer = 1;
        }
        if (hitFlashTimer > 0) {
            hitFlashTimer++;
            if (hitFlashTimer > 40) {
                hitFlash = 0;
                hitFlashTimer = 0;
            }
        }
        
        int offset;
        
        switch (mode) {
        case stateIdle:
            idleTimer++;
            pose = 0;
            
            // idleTimer enters at 1 and is zeroed on the seventh idle update, when it reaches 8,
            // so chooseState leaves idle on the next update; only at that moment is checkEscape
            // asked whether to start a taunt with a random eventType.
            if (idleTimer > 7) {
                idleTimer = 0;
                if (checkEscape()) {
                    stateTimer = 1;
                    eventType = game.randomInt(0, 1);
                }
            }
            break;
            
        case stateRun:
            tick++;
            
            // tick runs 1, 2, 3, 4 and is zeroed at 4, so this block and run movement in move
            // happen once every 4 updates.
            if (tick % 4 == 0) {
                tick = 0;
                counter++;
                cycleTimer++;
                
                // After 16 ticks (64 updates) the enemy rests if the player is outside
                // inPlayerRange; while the player is inside, cycleTimer keeps growing and the rest
                // begins on the first tick the player is outside.
                if (cycleTimer > 15) {
                    if (!inPlayerRange()) {
                        cycleTimer = 0;
                        idleTimer = 1;
                    }
                }
                
                frameIndex++;
                if (frameIndex > 3) {
                    frameIndex = 0;
                }
            }
            
            // Each index is held for one tick (4 updates), giving the loop 2, 1, 2, 3.
            switch (frameIndex) {
            case 0:
                pose = 2;
                break;
            case 1:
                pose = 1;
                break;
            case 2:
                pose = 2;
                break;
            case 3:
                pose = 3;
                break;
            }
            
            // Plays the current patternTable code; codes 1 to 5 keep moving until their end test
            // passes, then advancePattern moves on and re-faces the player.
            switch (patternTable[patternIndex][patternStep]) {
            case 0:
                advancePattern();
                idleTimer = 1;
                break;
                
            case 1:
                if (patternHit()) {
                    advancePattern();
                } else {
                    // In stateRun move adds x without looking at facing, so the sign chosen here
                    // carries the direction.
                    move(facing == 0 ? moveStep : -moveStep, 0);
                }
                break;
                
            case 2:
                if (patternHit()) {
                    advancePattern();
                } else {
                    move(0, -moveStep);
                }
                break;
                
            case 3:
                if (patternHit()) {
                    advancePattern();
                } else {
                    move(0, moveStep);
                }
                break;
                
            case 4:
                // Closes in x until within 50 pixels of the player: with playerX 100 the approach
                // stops once posX is in 50..150.
                if (posX < Player2.playerX - 50
                        || posX > Player2.playerX + 50) {
                    move(facing == 0 ? moveStep : -moveStep, 0);
                } else {
                    advancePattern();
                }
                break;
                
            case 5:
                // Target band is playerY - 15 to playerY + 5, the same band isInCloseRange and
                // isInFarRange require; outside it the enemy steps 6 pixels toward playerY.
                if (posY < Player2.playerY + 5 - 20
                        || posY > Player2.playerY + 5) {
                    if (posY > Player2.playerY) {
                        move(0, -moveStep);
                    } else if (posY < Player2.playerY) {
                        move(0, moveStep);
                    }
                } else {
                    advancePattern();
                }
                break;
                
            case 6:
                // Wanders along chaseDir; counter rises once per tick, so after 11 ticks (44
                // updates) it re-rolls patrolDir, chaseDir and the pattern row.
                moveAlongPath();
                
                if (counter > 10) {
                    counter = 0;
                    updatePatrol();
                    
                    pickPath();
                    pickPattern();
                }
                break;
                
            case 7:
                // phase 1 makes isNearPlayer true on the next update, so stateWalk begins; leaving
                // stateRun clears only run counters, so the 1 survives the switch.
                pickPattern();
                phase = 1;
                break;
            }
            break;
            
        case stateWalk:
            frameCounter++;
            
            // phase rises on even frameCounter values, so each phase value lasts two updates and a
            // branch keyed on one value, such as startAttack at phase 3 of code 2, runs on both.
            if (frameCounter % 2 == 0) {
                phase++;
            }
            
            // Re-aims at the player while phase is 2, before the forward steps below, which move
            // mirrors by facing.
            if (phase == 2) {
                updateFacing();
            }
            
            // With stepCounter 0 this reads the row pathIndex and pathStep already hold, because
            // choosePath runs only inside the first advancePath; codes past the row's end give -1,
            // which matches no case.
            switch (pathValue(stepCounter)) {
            case 0:
                offset = phase % 3;
                
                switch (offset) {
                case 0:
                    pose = 2;
                    break;
                case 1:
                    pose = 1;
                    break;
                case 2:
                    pose = 2;
                    // In stateWalk move changes posY on every call but posX only when frameCounter
                    // is a multiple of 3; here 6 is subtracted from posY when posY <= playerY and
                    // added otherwise.
                    move(0, posY <= Player2.playerY
                            ? -moveStep : moveStep);
                    break;
                }
                
                // Ends the shuffle once phase passes 10, about 20 updates in.
                if (phase > 10) {
                    advancePath();
                }
                // 此分支不更新事件表
                return;
                
            case 1:
                pose = 0;
                // Pause in pose 0 until phase passes 10.
                if (phase > 10) {
                    phase = 0;
                    advancePath();
                }
                break;
                
            // Single jab: steps forward at phase 2, strikes with attack 0 at phase 3, and at phase
            // 4 resets phase to 1 so the next code counts from the start.
            case 2:
                switch (phase) {
                case 2:
                    move(moveStep, 0);
                    pose = 3;
                    
                    // Phase 2 spans frameCounter values f and f + 1 with f even, so the sound
                    // plays only if one is a multiple of 3: f = 6 plays it, while f = 4 (4 and 5)
                    // does not.
                    if (frameCounter % 3 == 0) {
                        game.music.play("/sound/4.mmf", 4);
                        game.music.signal();
                    }
                    break;
                case 3:
                    move(moveStep, 0);
                    pose = 4;
                    animSide = 1;
                    startAttack(0);
                    break;
                case 4:
                    pose = 4;
                    phase = 1;
                    advancePath();
                    break;
                }
                break;
                
            // Double strike: attack 1 at phase 4 and again at phase 5 with the other overlay side,
            // hold at 6, finish at 7.
            case 3:
                switch (phase) {
                case 2:
                    move(4, 0);
                    pose = 2;
                    break;
                case 3:
                    move(4, 0);
                    pose = 3;
                    
                    if (frameCounter % 3 == 0) {
                        game.music.play("/sound/4.mmf", 4);
                        game.music.signal();
                    }
                    break;
                case 4:
                    move(moveStep, 0);
                    pose = 4;
                    animSide = 0;
                    startAttack(1);
                    break;
                case 5:
                    pose = 4;
                    animSide = 1;
                    startAttack(1);
                    break;
                case 6:
                    pose = 4;
                    break;
                case 7:
                    pose = 4;
                    phase = 1;
                    advancePath();
                    break;
                }
                break;
                
            // Heavy combo: dash 12, wind up in pose 5 with a sound, then at phases 6 and 7 lunge
            // 27 and call attack 2 with effect columns 1 and 2.
            case 4:
                switch (phase) {
                case 2:
                    move(12, 0);
                    pose = 1;
                    break;
                case 3:
                    move(moveStep, 0);
                    pose = 5;
                    break;
                case 4:
                    pose = 5;
                    break;
                case 5:
                    pose = 5;
                    
                    if (frameCounter % 3 == 0) {
                        game.music.play("/sound/6.mmf", 6);
                        game.music.signal();
                    }
                    break;
                case 6:
                    move(27, 0);
                    pose = 6;
                    animSide = 0;
                    animStep = 1;
                    startAttack(2);
                    break;
                case 7:
                    pose = 6;
                    animSide = 1;
                    animStep = 2;
                    startAttack(2);
                    break;
                case 8:
                    pose = 1;
                    animSide = 1;
                    phase = 1;
                    advancePath();
                    break;
                }
                break;
                
            // Shorter heavy strike; phase 3 has no branch, so pose 5 from phase 2 stays on screen.
            case 5:
                switch (phase) {
                case 2:
                    move(moveStep, 0);
                    pose = 5;
                    break;
                case 4:
                    pose = 5;
                    
                    if (frameCounter % 3 == 0) {
                        game.music.play("/sound/6.mmf", 6);
                        game.music.signal();
                    }
                    break;
                case 5:
                    move(27, 0);
                    pose = 6;
                    animSide = 1;
                    startAttack(2);
                    break;
                case 6:
                    pose = 1;
                    animSide = 1;
                    phase = 1;
                    advancePath();
                    break;
                }
                
                if (phase > 9) {
                    phase = 0;
                    advancePath();
                }
                break;
                
            // Short pause in pose 0 until phase passes 2, about 4 updates.
            case 6:
                pose = 0;
                if (phase > 2) {
                    phase = 1;
                    advancePath();
                }
                break;
                
            // Quick strike played from row 5; reaching phase 2 clears fleeFlag whether or not
            // startAttack connects.
            case 7:
                switch (phase) {
                case 2:
                    if (frameCounter % 3 == 0) {
                        game.music.play("/sound/4.mmf", 4);
                        game.music.signal();
                    }
                    move(moveStep, 0);
                    pose = 4;
                    animSide = 1;
                    startAttack(0);
                    if (fleeFlag) {
                        fleeFlag = false;
                    }
                    break;
                case 3:
                    pose = 4;
                    phase = 1;
                    advancePath();
                    break;
                }
                break;
                
            // Heavy strike played from row 5; it also clears fleeFlag, and phase above 3 ends the
            // code as well.
            case 8:
                switch (phase) {
                case 2:
                    move(27, 0);
                    pose = 6;
                    animSide = 1;
                    startAttack(2);
                    if (fleeFlag) {
                        fleeFlag = false;
                    }
                    break;
                case 3:
                    pose = 1;
                    animSide = 1;
                    phase = 1;
                    advancePath();
                    break;
                }
                
                if (phase > 3) {
                    phase = 0;
                    advancePath();
                }
                break;
            }
            break;
            
        case stateHurt:
            // Each update raises stunTimer and onEvent reacts to specific values, ending the stun
            // at 15 or, after a long hit chain, playing the knockdown from 101 and ending at 120.
            stunTimer++;
            onEvent(stunTimer);
            
            // While fleeing after a chain, queue row 5 and set phase so that stateWalk, which stun
            // outranks in chooseState, follows as soon as stunTimer is cleared.
            if (fleeFlag && hitCount > 0) {
                phase = 1;
                pendingPath = 5;
            }
            break;
            
        case stateFall:
            stateTimer++;
            // The result is not read here; the call matters because, with the enemy on screen and
            // the player within 120 pixels in x or 60 in y, it zeroes stateTimer and subState,
            // which ends the taunt on the next update.
            checkEscape();
            
            // Style 0 alternates poses 6 and 4, each held 10 updates, looping through subState 0
            // to 3.
            if (eventType == 0) {
                switch (subState) {
                case 0:
                    updateFacing();
                    pose = 6;
                    
                    if (stateTimer > 10) {
                        stateTimer = 1;
                        subState++;
                    }
                    break;
                    
                case 1:
                    pose = 4;
                    
                    if (stateTimer > 10) {
                        stateTimer = 1;
                        subState++;
                    }
                    break;
                    
                case 2:
                    pose = 6;
                    if (stateTimer > 10) {
                        stateTimer = 1;
                        subState++;
                    }
                    break;
                    
                case 3:
                    pose = 4;
                    if (stateTimer > 10) {
                        stateTimer = 1;
                        subState = 0;
                    }
                    break;
                }
            } else if (eventType == 1) {
                // Style 1 hops: each pair of subStates repeats one move for two updates and
                // subState 14 closes the loop. One loop moves 29 pixels along nextFacing (2, 3, 2,
                // 2, 3, 2 twice plus 1) and 5 toward smaller y (-3, -4, 7, -5, -2, 2 twice plus
                // 5), before any clamping in move.
                switch (subState) {
                case 0:
                case 1:
                    facing = nextFacing;
                    pose = 0;
                    subState++;
                    break;
                    
                case 2:
                case 3:
                    facing = nextFacing;
                    pose = 7;
                    move(2, -3);
                    subState++;
                    break;
                    
                case 4:
                case 5:
                    facing = nextFacing;
                    pose = 7;
                    move(3, -4);
                    subState++;
                    break;
                    
                case 6:
                case 7:
                    facing = nextFacing;
                    pose = 0;
                    move(2, 7);
                    subState++;
                    break;
                    
                case 8:
                case 9:
                    facing = nextFacing;
                    pose = 0;
                    move(2, -5);
                    subState++;
                    break;
                    
                case 10:
                case 11:
                    facing = nextFacing;
                    pose = 8;
                    move(3, -2);
                    subState++;
                    break;
                    
                case 12:
                case 13:
                    facing = nextFacing;
                    pose = 7;
                    move(2, 2);
                    subState++;
                    break;
                    
                case 14:
                    facing = nextFacing;
                    pose = 0;
                    move(1, 5);
                    stateTimer = 1;
                    // Turns around for the next loop, so successive hops go back and forth.
                    nextFacing = nextFacing == 0 ? 1 : 0;
                    subState = 0;
                    break;
                }
            }
            break;
            
        case stateDie:
            // deathTimer is raised before onEvent, so the first death event is 102, not 101.
            deathTimer++;
            onEvent(deathTimer + 100);
            break;
        }
        
        // 更新事件表位置
        game.mapData.eventTable[eventIndex][3] = posY;
    }
    
    private void updatePatrol() {
        // Toggles patrolDir when game.randomInt(0, 3) returns 0: 1 becomes 0, and 0 becomes -1,
        // which wraps to 1. The player's position then overrides the roll: within 70 pixels of the
        // view's left side aims right of the player (1), within 70 of the right side aims left
        // (0).
        int r = game.randomInt(0, 3);
        if (r == 0) {
            patrolDir--;
            if (patrolDir < 0) {
                patrolDir = 1;
            }
        }
        if (Player2.playerX < game.cameraX + 70) {
            patrolDir = 1;
        } else if (Player2.playerX
                > 240 + game.cameraX - 70) {
            patrolDir = 0;
        }
    }
    
    private void pickPath() {
        // Picks one of the three chaseDir entries listed for the current region.
        int r = game.randomInt(0, 2);
        chaseDir = pathTable[pathRegion()][r];
    }
    
    // 敌人相对目标点所在的区域
    private int pathRegion() {
        // Target is 75 pixels to the chosen side of the player at the player's y. Example: player
        // at (100, 200) with patrolDir 1 gives target x 175; an enemy at (120, 150) is above the
        // 185..205 band and left of 150, so region 0.
        int tx = patrolDir == 0
                ? Player2.playerX - 50 - 25
                : Player2.playerX + 50 + 25;
        int ty = Player2.playerY;
        // Above the band: 0, 1, 2 from left to right; below it: 5, 6, 7; inside it: 3 left, 4
        // right, and the middle cell reuses 0, whose row moves right or down.
        if (posY < ty + 5 - 20) {
            if (posX < tx - 25) {
                return 0;
            } else if (posX > tx + 25) {
                return 2;
            } else {
                return 1;
            }
        } else if (posY > ty + 5) {
            if (posX < tx - 25) {
                return 5;
            } else if (posX > tx + 25) {
                return 7;
            } else {
                return 6;
            }
        } else {
            if (posX < tx - 25) {
                return 3;
            } else if (posX > tx + 25) {
                return 4;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Steps one chaseDir unit of 6 pixels; called only from stateRun, where move ignores facing,
     * so these are fixed screen directions applied once every 4 updates.
     */
    private void moveAlongPath() {
        switch (chaseDir) {
            case 0:
                move(-moveStep, -moveStep);
                break;
            case 1:
                move(0, -moveStep);
                break;
            case 2:
                move(moveStep, -moveStep);
                break;
            case 3:
                move(-moveStep, 0);
                break;
            case 4:
                move(moveStep, 0);
                break;
            case 5:
                move(-moveStep, moveStep);
                break;
            case 6:
                move(0, moveStep);
                break;
            case 7:
                move(moveStep, moveStep);
                break;
        }
    }
    
    /**
     * Applies a movement request by mode, then keeps the sprite in the view and within y 118..320.
     * x is mirrored by facing in every mode but stateRun; stateRun applies x and y only on the
     * tick update and stateWalk applies x only on every third frameCounter.
     */
    private void move(int x, int y) {
        switch (mode) {
        case stateRun:
            if (tick % 4 == 0) {
                posX += x;
            }
            break;
        case stateWalk:
            if (frameCounter % 3 == 0) {
                posX += facing == 0 ? x : -x;
            }
            break;
        // Knockback goes against facing: death event 103 with facing 1 adds 22 to posX.
        case stateHurt:
        case stateDie:
            posX += facing == 0 ? -x : x;
            break;
        default:
            posX += facing == 0 ? x : -x;
            break;
        }
        
        if (mode == stateRun) {
            if (tick % 4 == 0) {
                posY += y;
            }
            
            if (inPlayerRange()) {
                x = 0;
                y = 0;
            }
        } else {
            posY += y;
        }
        
        // Edge correction is 5 pixels per call and turns the enemy inward, so an enemy 130 pixels
        // beyond a side needs 26 calls to return.
        if (posX < game.cameraX) {
            posX += 5;
            if (facing == 1) {
                facing = 0;
            }
        } else if (posX > 240 + game.cameraX) {
            posX -= 5;
            if (facing == 0) {
                facing = 1;
            }
        }
        
        if (posY < minY) {
            posY = minY;
        } else if (posY > screenHeight) {
            posY = screenHeight;
        }
        
        // Applied after clamping, so posY can sit 2 below minY between calls.
        if (hitFlash > 2) {
            posY -= 2;
        }
    }
    
    // 按当前状态清零计时器
    private void resetMode(int newMode) {
        // Switches on the mode being left, which setMode has not yet replaced, and zeroes that
        // mode's counters. Fields of the entered mode keep their values, so a phase of 1 set
        // before entering stateWalk survives, and advancePath calls this while in stateWalk to
        // zero phase, pathIndex and stepCounter.
        switch (mode) {
        case stateIdle:
            idleTimer = 0;
            break;
        case stateRun:
            counter = 0;
            tick = 0;
            cycleTimer = 0;
            break;
        case stateWalk:
            phase = 0;
            pathIndex = 0;
            stepCounter = 0;
            break;
        case stateHurt:
            stunTimer = 0;
            hitCount = 0;
            break;
        case stateFall:
            stateTimer = 0;
            subState = 0;
            break;
        }
    }
    
    // ==================== 状态判断方法 ====================
    
    private boolean isBossReady() {
        if (stateTimer > 0) {
            if (game.gameMode == 10) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isDead() {
        if (health <= 0) {
            return true;
        }
        return false;
    }
    
    private boolean isStunned() {
        if (stunTimer > 0) {
            return true;
        }
        return false;
    }
    
    private boolean isNearPlayer() {
        if (isInCloseRange() || isInFarRange() || phase > 0) {
            return true;
        }
        return false;
    }
    
    private boolean isIdleTimerActive() {
        if (idleTimer > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Repeats are ignored, so counters keep running while chooseState picks the same mode each
     * update.
     */
    private void setMode(int newMode) {
        if (mode != newMode) {
            resetMode(newMode);
            mode = newMode;
        }
    }
    
    /**
     * Computes damage for the strike type (13 for 0 and 1, 33 for 2), scales it, and applies it
     * only if the player is inside a box ahead of the enemy.
     */
    private void startAttack(int attackType) {
        int damage = 0;
        lastAttack = attackType;

        switch (attackType) {
        case 0:
        case 1:
            damage = 13;
            break;
        case 2:
            damage = 33;
            break;
        }
        
        // Integer scaling per 4 ticks or 10 stages: gameMode 10 with ticks 20 gives 13 + 13 * 5 /
        // 5 = 26; otherwise stage 40 gives 13 + 13 * 4 / 4 = 26, and stage 10 gives 13 + 13 / 4 =
        // 16.
        if (game.gameMode == 10) {
            damage += damage * (game.ticks / 4) / 5;
        } else {
            damage += damage * (game.stage / 10) / 4;
        }
        
        // Vertical window playerY - 25 to playerY + 5.
        if (posY > Player2.playerY + 5
                || posY < Player2.playerY - 25) {
            return;
        }
        
        // Horizontal window 10 to 65 pixels on the side the enemy faces from: with playerX 100,
        // facing 0 needs posX 35..90 and facing 1 needs posX 110..165.
        if (facing == 0) {
            if (posX > Player2.playerX - 10
                    || posX < Player2.playerX - 65) {
                return;
            }
        } else {
            if (posX < Player2.playerX + 10
                    || posX > Player2.playerX + 65) {
                return;
            }
        }
        
        // Passes the scaled damage and the facing to the board; lastAttack is already set even
        // when the checks above return early.
        game.board.applyHit(damage, facing);
    }
    
    private boolean inPlayerRange() {
        // Loose box of 90 pixels in x and 30 in y around the player; stateRun keeps running
        // instead of resting while the enemy is inside it.
        if (posY < Player2.playerY - 30
                || posY > Player2.playerY + 30) {
            return false;
        }
        if (posX < Player2.playerX - 90
                || posX > Player2.playerX + 90) {
            return false;
        }
        return true;
    }
    
    private boolean isInCloseRange() {
        // Band playerY - 15 to playerY + 5, and 40 to just under 90 pixels away on either side:
        // with playerX 100, posX 140 to 189 or 11 to 60.
        if (posY >= Player2.playerY + 5 - 20
                && posY <= Player2.playerY + 5) {
            if ((posX >= Player2.playerX + 40
                    && posX < Player2.playerX + 40 + 50)
                    || (posX <= Player2.playerX - 40
                            && posX > Player2.playerX - 40 - 50)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isInFarRange() {
        // Same band, 80 to just under 130 pixels away; together with close range this covers 40 to
        // 129 pixels, overlapping from 80 to 89. With playerX 100, posX 200 is far, 235 is
        // neither.
        if (posY >= Player2.playerY + 5 - 20
                && posY <= Player2.playerY + 5) {
            if ((posX >= Player2.playerX + 80
                    && posX < Player2.playerX + 80 + 50)
                    || (posX <= Player2.playerX - 80
                            && posX > Player2.playerX - 80 - 50)) {
                return true;
            }
        }
        return false;
    }
    
    private void choosePath() {
        // Starts a round: faces the player, chooses group 0 for close range or 1 otherwise, and
        // picks the row, stepCounter being zeroed so codes are read from the row's start.
        updateFacing();
        stepCounter = 0;
        
        if (isInCloseRange()) {
            pathIndex = 0;
        } else {
            pathIndex = 1;
        }
        
        // With six rows per group the row is pendingPath when set, else game.randomInt(0, length -
        // 1).
        if (pathSteps[pathIndex].length == 1) {
            pathStep = 0;
        } else if (pendingPath >= 0) {
            pathStep = pendingPath;
            pendingPath = -1;
        }else {
        	pathStep = game.randomInt(0, pathSteps[pathIndex].length - 1);
        }
    }
    
    private void advancePath() {
        // choosePath runs only when stepCounter is 0, the first advance of a round; stepCounter
        // then becomes 1, so the freshly chosen row plays from its second code.
        if (stepCounter == 0) {
            choosePath();
        }
        stepCounter++;
        // Past the row's last code, resetMode zeroes phase, pathIndex and stepCounter, ending the
        // round; stateWalk then lasts only while the player is in a range band.
        if (stepCounter > pathLength()) {
            resetMode(stateWalk);
        }
    }
    
    private int pathValue(int index) {
        // Guards past-the-end reads by returning -1, which stateWalk ignores.
        if (index > pathLength())
            return -1;
        return pathSteps[pathIndex][pathStep][index];
    }
    
    private int pathLength() {
        // Last valid index, not the count: {7, 8} gives 1.
        return pathSteps[pathIndex][pathStep].length - 1;
    }
    
    private void pickPattern() {
        // Restarts at the first code of a row from game.randomInt(0, patternTable.length - 1) over
        // the four rows.
        patternStep = 0;
        if (patternTable.length == 1) {
            patternIndex = 0;
        } else {
            patternIndex = game.randomInt(0, patternTable.length - 1);
        }
    }
    
    private void advancePattern() {
        // Moves to the next code and re-faces the player; past the last code a new row is picked.
        patternStep++;
        updateFacing();
        if (patternStep > patternLength()) {
            pickPattern();
        }
    }
    
    private int patternLength() {
        return patternTable[patternIndex].length - 1;
    }
    
    public void takeHit(int damage, int side) {
        // No damage while pose is 7 or above, which covers stun frames 2 to 5, the knockdown and
        // the hop taunt, nor once dying.
        if (pose >= 7 || mode == stateDie) {
            return;
        }
        
        health -= damage;
        // A lethal hit starts the death sequence through deathTimer; otherwise a hit restarts the
        // stun at 1 unless fleeing.
        if (health <= 0) {
            deathTimer = 1;
        } else if (!fleeFlag) {
            stunTimer = 1;
            // After more than two chained hits, each non-lethal hit may set fleeFlag from
            // game.randomInt(0, 2) != 0; once set, later hits skip this block and no longer
            // restart the stun.
            if (hitCount > 2) {
                fleeFlag = game.randomInt(0, 2) != 0;
            }
        }
        
        // Turns toward the side given and is pushed 10 pixels away: side 0 makes facing 1 and adds
        // 10 to posX, any other side makes facing 0 and subtracts 10.
        facing = side == 0 ? 1 : 0;
        posX += facing == 0 ? -10 : 10;
    }
    
    // 受伤与死亡动画按计时器推进
    private void onEvent(int eventId) {
        // stateHurt passes stunTimer and stateDie passes deathTimer + 100; only the listed values
        // act. Cases 2 and 3 fall to the pose 7 at the end, every other case returns first.
        switch (eventId) {
        case 2:
            // Counted on the second update of each stun; since takeHit restarts stunTimer at 1, a
            // new hit before event 15 counts again in the same chain.
            hitCount++;
            if (hitCount == 1) {
                targetHits = game.randomInt(4, 7);
                break;
            }
            // Reaching the drawn target jumps stunTimer to 100, so the following updates hit
            // events 101 to 107 and then 120.
            if (hitCount >= targetHits) {
                stunTimer = 100;
                hitCount = 0;
                targetHits = 0;
            }
            break;
            
        case 3:
            break;
            
        // Back to pose 0, which makes the enemy hittable again before the stun ends.
        case 6:
            pose = 0;
            return;
            
        // Ends a normal stun; zeroing stunTimer lets chooseState leave stateHurt next update.
        case 15:
            stunTimer = 0;
            hitCount = 0;
            return;
            
        // Knockdown and death frames, shared by both timers; each move here pushes against facing,
        // and stun reaches 101 only by the jump to 100.
        case 101:
            pose = 7;
            return;
            
        case 102:
            move(9, -7);
            pose = 7;
            return;
            
        case 103:
            move(22, -7);
            pose = 8;
            return;
            
        case 104:
            move(9, 3);
            pose = 8;
            return;
            
        case 105:
            move(9, 5);
            pose = 8;
            return;
            
        case 106:
            move(8, 4);
            pose = 8;
            return;
            
        case 107:
            move(9, 4);
            pose = 9;
            return;
            
        case 120:
            // In stateDie the enemy disappears and leaves the map's events; reached from a
            // knockdown in stateHurt, it instead ends the stun and forces row 5 for the next
            // attack round.
            if (mode == stateDie) {
                visible = false;
                game.mapData.unregisterEvent(14, 0);
                return;
            }
            stunTimer = 0;
            phase = 1;
            pendingPath = 5;
            return;
            
        default:
            return;
        }
        
        // Cases 2 and 3 show the hit pose.
        pose = 7;
    }
    
    private boolean checkEscape() {
        // Only while the enemy is on screen: true when the player is more than 120 pixels away in
        // x and more than 60 in y; any nearer player zeroes stateTimer and subState. Off screen it
        // returns false and leaves both unchanged.
        int dx = Math.abs(Player2.playerX - posX);
        int dy = Math.abs(Player2.playerY - posY);
        
        if (posX > game.cameraX && posX < 240 + game.cameraX) {
            if (dx > 120 && dy > 60) {
                return true;
            } else {
                stateTimer = 0;
                subState = 0;
            }
        }
        
        return false;
    }
    
    // ==================== 绘制相关方法 ====================
    
    public void paint(Graphics g) {
        // Draws the body for pose, mirrored when facing is 1, then pose overlays, the strike
        // effect and, during a taunt, a speech bubble; clears animSide at the end.
        if (!visible) {
            return;
        }
        
        // Facing 0 clips to the 49x56 cell at the sprite and draws the whole sheet shifted by pose
        // * 49 so that column shows; anchor 20 equals Graphics.TOP | Graphics.LEFT.
        if (facing == 0) {
            g.setClip(game.originX - game.cameraX + posX - 24,
                    game.originY + posY - 56, 49, 56);
            
            switch (pose) {
            // Each drawPart adds a 19-pixel-high piece of itemImagesE[1]; its source column is
            // clipX - x, here 38, and the same formula gives the matching piece in the mirrored
            // branch below.
            case 1:
                g.drawImage(game.itemImagesE[0],
                        game.originX - game.cameraX + posX - 24
                                - pose * 49,
                        game.originY + posY - 56 - 56 * facing, 20);
                drawPart(g,
                        game.originX - game.cameraX + posX - 24 + 49
                                - facing * 87,
                        game.originY + posY - 30, 38, 19, game.itemImagesE[1],
                        game.originX - game.cameraX + posX - 24 + 49
                                - facing * 87 - 38,
                        game.originY + posY - 30 - facing * 19, facing,
                        20);
                break;
            case 2:
                g.drawImage(game.itemImagesE[0],game.originX - game.cameraX + posX - 24 - pose * 49,
                        game.originY + posY - 56 - 56 * facing, 20);
                drawPart(g, game.originX - game.cameraX + posX - 24 + 49 - facing * 87,
                        game.originY + posY - 34, 38, 19, game.itemImagesE[1],game.originX - game.cameraX + posX - 24 + 49 - facing * 87,
                                game.originY + posY - 34 - facing * 19, facing, 20);
                break;
            case 3:
                g.drawImage( game.itemImagesE[0],game.originX - game.cameraX + posX - 24 - pose * 49,
                        game.originY + posY - 56 - 56 * facing, 20);
                drawPart(g,                     game.originX - game.cameraX + posX - 24
                                            + 49 - facing * 87,
                                    game.originY + posY - 33, 38, 19, game.itemImagesE[1],
                                    game.originX - game.cameraX + posX - 24 + 49
                                            - facing * 87,
                                    game.originY + posY - 33 - facing * 19, facing,
                                    20);
                break;
            case 4:
                g.drawImage(game.itemImagesE[0], game.originX - game.cameraX + posX - 24 - pose * 49,
                                        game.originY + posY - 56 - 56 * facing, 20);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                            + 49 - facing * 97,
                                    game.originY + posY - 30, 48, 19, game.itemImagesE[1],
                                    game.originX - game.cameraX + posX - 24 + 49
                                            - facing * 97 - 76,
                                    game.originY + posY - 30 - facing * 19, facing,
                                    20);
                break;
            case 5:
                g.drawImage(game.itemImagesE[0], game.originX - game.cameraX + posX - 24
                                            - pose * 49,
                                    game.originY + posY - 56 - 56 * facing, Graphics.TOP | Graphics.LEFT);
                break;
                
            case 6:
                g.drawImage(game.itemImagesE[0], game.originX - game.cameraX + posX - 24
                                            - pose * 49,
                                    game.originY + posY - 56 - 56 * facing, Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 79,
                                game.originY + posY - 15, 30, 19, game.itemImagesE[1], game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 79 - 124,
                                game.originY + posY - 15 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.drawImage(game.itemImagesE[0], game.originX - game.cameraX + posX - 24
                                            - pose * 49,
                                    game.originY + posY - 56 - 56 * facing, Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 68,
                                game.originY + posY - 39, 19, 19, game.itemImagesE[1], game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 68 - 181,
                                game.originY + posY - 39 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
            	g.drawImage(game.itemImagesE[0], game.originX - game.cameraX + posX - 24
                                            - pose * 49,
                                    game.originY + posY - 56 - 56 * facing, Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24 + 1
                                        + facing * 20,
                                game.originY + posY - 75, 27, 19, game.itemImagesE[1], game.originX - game.cameraX + posX
                                        - 24 + 1 + facing * 20 - 154,
                                game.originY + posY - 75 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
            	 g.drawImage( game.itemImagesE[0], game.originX - game.cameraX + posX - 24
                                            - pose * 49,
                                    game.originY + posY - 56 - 56 * facing, Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                        - 37 + facing * 86,
                                game.originY + posY - 19, 37, 19, game.itemImagesE[1], game.originX - game.cameraX + posX
                                        - 24 - 37 + facing * 86 - 246,
                                game.originY + posY - 19 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 68,
                                game.originY + posY - 19, 19, 19, game.itemImagesE[1], game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 68 - 227,
                                game.originY + posY - 19 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            default:
            	 g.drawImage(game.itemImagesE[0], game.originX - game.cameraX + posX - 24
                                            - pose * 49,
                                    game.originY + posY - 56 - 56 * facing, Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 87,
                        game.originY + posY - 28, 38, 19,game.itemImagesE[1], game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 87,
                        game.originY + posY - 28 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
               
            }
            
            // Restores the full 240x320 clip at the screen origin for later drawing.
            g.setClip(game.originX, game.originY, 240, 320);
        } else {
        	// Facing 1 needs no cell clip: drawRegion copies column pose * 49 with transform 2,
        	// which mirrors it horizontally.
        	g.setClip(game.originX, game.originY, 240, 320);
            switch (pose) {
            case 1:
            	 g.drawRegion(game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56,Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 87,
                        game.originY + posY - 30, 38, 19,game.itemImagesE[1],game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 87 - 38,
                        game.originY + posY - 30 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
            	g.drawRegion( game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2,  game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56,   Graphics.TOP | Graphics.LEFT);
                drawPart(g, game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 87,
                        game.originY + posY - 34, 38, 19, game.itemImagesE[1], game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 87,
                        game.originY + posY - 34 - facing * 19, facing,
                        Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
            	g.drawRegion(game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                drawPart(g,  game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 87,
                        game.originY + posY - 33, 38, 19, game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 87,
                        game.originY + posY - 33 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
            	g.drawRegion(game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                drawPart(g,
                        game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 97,
                        game.originY + posY - 30, 48, 19,
                                game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 97 - 76,
                        game.originY + posY - 30 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
            	g.drawRegion( game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
            	g.drawRegion( game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                drawPart(g,
                        game.originX- game.cameraX + posX - 24
                                        + 49 - facing * 79,
                        game.originY + posY - 15, 30, 19, game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 79 - 124,
                        game.originY + posY - 15 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
            	g.drawRegion( game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                drawPart(g,
                         game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 68,
                        game.originY + posY - 39, 19, 19, game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 68 - 181,
                        game.originY + posY - 39 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
            	g.drawRegion(game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                drawPart(g,
                        game.originX - game.cameraX + posX - 24 + 1
                                        + facing * 20,
                        game.originY + posY - 75, 27, 19, game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 + 1 + facing * 20 - 154,
                        game.originY + posY - 75 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            case 9:
            	g.drawRegion(game.itemImagesE[0], pose * 49, 0, 49,
                                        56, 2, game.originX - game.cameraX + posX - 24,
                                game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                drawPart(g,
                        game.originX - game.cameraX + posX - 24
                                        - 37 + facing * 86,
                        game.originY + posY - 19, 37, 19, game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 - 37 + facing * 86 - 246,
                        game.originY + posY - 19 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                drawPart(g,
                        game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 68,
                        game.originY + posY - 19, 19, 19, game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 68 - 227,
                        game.originY + posY - 19 - facing * 19, facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
            default:
            	 g.drawRegion(game.itemImagesE[0], pose * 49, 0, 49,
                                                 56, 2, game.originX - game.cameraX + posX - 24,
                                     game.originY + posY - 56, Graphics.TOP | Graphics.LEFT);
                drawPart(g,
                         game.originX - game.cameraX + posX - 24
                                        + 49 - facing * 87,
                        game.originY + posY - 28, 38, 19, game.itemImagesE[1],
                                game.originX - game.cameraX + posX
                                        - 24 + 49 - facing * 87,
                                game.originY + posY - 28 - facing * 19 , facing,
                                Graphics.TOP | Graphics.LEFT);
                break;
              
            }
        }
        
        // Overlays come after the body so they draw on top.
        paintExtras(g);
        paintEffect(g);
 
        
        // 嘲讽气泡
        if (subState > 2) {
            // Bubble width is 11 pixels per character and the text starts half its character count
            // in from the left edge.
            String text = null;
            if (eventType == 0) {
                text = "火龙狼 崔牢!";
            } else {
                text = "倔饭府 裁饭府~";
            }
            
            g.setColor(255, 255, 255);
            g.fillRoundRect(game.originX - game.cameraX + posX, game.originY + posY - 56 - 15,
                    text.length() * 11, 20, 10, 10);
            
            g.setColor(0, 0, 0);
            g.drawRoundRect(game.originX - game.cameraX + posX, game.originY + posY - 56 - 15,
                    text.length() * 11, 20, 10, 10);
            g.drawString(text, game.originX - game.cameraX + posX + (text.length() >> 1),game. originY + posY - 56 - 12,
                    Graphics.TOP | Graphics.LEFT);
        }
        
        // One-shot: the overlay chosen by an update shows only in the next paint.
        if (animSide > -1) {
            animSide = -1;
        }
    }
    
    private void paintEffect(Graphics g) {
        // Clips 51x28 in front of the enemy and shifts the strip left by animStep * 51; facing
        // picks the row. With animStep -1 the image starts at clipX + 51, wholly outside the clip,
        // so nothing shows.
        drawPart(g, game.originX - game.cameraX + posX + 43 - facing * 137, game.originY + posY - 24, 51, 28,
                game.itemImagesE[5], game.originX - game.cameraX + posX + 43 - facing * 137 - animStep * 51,
                game.originY + posY - 52 + facing * 28, 0,Graphics.TOP | Graphics.LEFT);
        if (animStep > -1) {
            animStep = -1;
        }
    }
    
    private void paintExtras(Graphics g) {
        // Pose 4 draws a 34-pixel-high piece of itemImagesE[4] and pose 6 a 55-pixel-high piece of
        // itemImagesE[2]; animSide 0 takes source x 0, animSide 1 the next slice, and facing picks
        // the row, so no mirroring is needed.
        switch (pose) {
        case 4:
            switch (animSide) {
            case 0:
                drawPart(g, game.originX - game.cameraX + posX - 24 + 44 + facing * -81, game.originY + posY - 43,
                        42, 34, game.itemImagesE[4], game.originX - game.cameraX + posX - 24 + 44 + facing * -81,
                        game.originY + posY - 43 - facing * 34, 0,Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                drawPart(g, game.originX - game.cameraX + posX - 24 + 52 + facing * -87, game.originY + posY - 37,
                        34, 34, game.itemImagesE[4], game.originX - game.cameraX + posX - 24 + 52 + facing * -87 - 42,
                        game.originY + posY - 37 - facing * 34, 0,Graphics.TOP | Graphics.LEFT);
                break;
            }
            break;
            
        case 6:
            switch (animSide) {
            case 0:
                drawPart(g, game.originX - game.cameraX + posX - 24 + 7 + facing * -43, game.originY + posY - 56, 78,
                        55, game.itemImagesE[2], game.originX - game.cameraX + posX - 24 + 7 + facing * -43,
                        game.originY + posY - 56 - facing * 55, 0,Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                drawPart(g,game.originX - game.cameraX + posX - 24 + 68 + facing * -104,game. originY + posY - 56, 17,
                        55, game.itemImagesE[2], game.originX
                                - game.cameraX + posX - 24 + 68 + facing * -104 - 78, game.originY
                                + posY - 56 - facing * 55, 0,Graphics.TOP | Graphics.LEFT);
                break;
            }
            break;
            
        case 7:
            final int frame = 1;
            int bossIndex = frame;
            // Badge cell 0 only on the update where stunTimer is exactly 2, cell 1 otherwise.
            if (stunTimer == 2) {
                bossIndex = 0;
            } else {
                bossIndex = frame;
            }
            
            // Only sceneId 20, 21 (65-px cells) and 22 (88-px cells) draw a badge; other ids draw
            // nothing here.
            if (game.board.sceneId >= 20 && game.board.sceneId <= 21) {
                drawPart(g, game.originX - game.cameraX + posX - 32, game.originY + posY - 45, 65, 51,
                        game.badgeImages[game.board.sceneId], game.originX - game.cameraX + posX - bossIndex * 65 - 32,game. originY
                                + posY - 45, 0,Graphics.TOP | Graphics.LEFT);
            } else if (game.board.sceneId == 22) {
                                drawPart(g, game.originX - game.cameraX + posX - 44, game.originY + posY - 39, 88,
                                        38, game.badgeImages[game.board.sceneId],
                                        game.originX - game.cameraX + posX - bossIndex * 88 - 44,
                                        game.originY + posY - 39, 0,Graphics.TOP | Graphics.LEFT);
                            }           
                            break;
                        }
                    }
                    
                    // mode 为 0 时裁剪绘制，否则水平翻转绘制
                    public void drawPart(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight,
                            Image img, int x, int y, int mode,int anchor) {
                        
                        // The mode parameter hides the field mode here; paint passes facing. Both
                        // branches take source columns starting at clipX - x, so callers choose
                        // the slice by how far x sits left of clipX.
                        if (mode == 0) {
                            g.setClip(clipX, clipY, clipWidth, clipHeight);
                            g.drawImage(img, x, y, anchor);
                            
                            g.setClip(game.originX, game.originY, 240, 320);
                        } else {
                            // Mirrored copy of that slice placed at the clip position; source y is
                            // always 0, so this branch always reads the top row.
                            g.drawRegion(img, clipX - x, 0, clipWidth, clipHeight, 2, clipX, clipY,
                            		 anchor);
                        }
                    }
                }
