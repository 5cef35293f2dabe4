/*
 * Runs a pool of ten enemy slots. spawnWave claims free slots and fills their stats through
 * initUnitStats; a placement method then positions the next unplaced slot and records it in the
 * event table of ui.mapData. Each tick updateUnit advances the slot's numbered state and moves it;
 * when stateDone is set, updateState takes the next step of the slot's 10-step pattern and
 * resetState starts it. takeDamage and checkDeath force the hit, knock-up or death states, and the
 * death sequence ends in killUnit, which frees the slot and removes its event. render draws each
 * slot by state, with a level overlay and a health bar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 敌人管理类
 * 负责管理所有怪物单位的逻辑、渲染、AI行为以及生命周期
 * 包含怪物的初始化、生成、移动、攻击、受击、死亡等核心逻辑
 */
class EnemyManager2 {
    GameCanvas ui;                   // 游戏主画面引用
    /**
     * Indexed by slot 0 to 9. The same index is saved in each unit's slot field, chooses the fixed
     * target in moveTowardTarget, and is written to column 2 of the unit's event row. The array is
     * null before initUnits and after dispose.
     */
    public Config[] units;           // 怪物单位数组 - 所有怪物的状态数据
    /**
     * Copied once in the constructor as plain ints, so later changes to the canvas origin are not
     * seen through these fields; the drawing code reads ui.originX and ui.originY directly.
     */
    private int originX, originY;    // 地图偏移坐标 - 用于将世界坐标转换为屏幕坐标
    /**
     * initUnits sets this to 10, but spawnWave, the placement methods and moveTowardTarget use the
     * literal 10 or cases 0 to 9, so the pool size has to change in all of them together.
     */
    public int unitCount;            // 怪物槽位总数
    /**
     * targetCount and spawnedCount only mean something while spawnWave runs; it sets them on entry
     * and puts both back to 0 before it returns.
     */
    public int targetCount;          // 目标怪物数
    public int spawnedCount;         // 已生成怪物数
    /**
     * Five 10-step behaviour cycles. Each value is a state number read by updateState. The length
     * must stay 10 because patternStep wraps after index 9.
     */
    public int[] patternOne = {1, 0, 1, 9, 1, 7, 1, 0, 1, 9};
    /**
     * Only states 0, 1, 7 and 9 appear in the cycles. patternTwo holds four 1s and three 0s, the
     * other four cycles hold five 1s and two 0s, and every cycle has two 9s and one 7. The attack,
     * hit, death, knock-up and return states are reached by other paths.
     */
    public int[] patternTwo = {0, 1, 0, 1, 9, 7, 1, 0, 9, 1};
    public int[] patternThree = {9, 1, 0, 1, 0, 1, 9, 1, 7, 1};
    public int[] patternFour = {7, 1, 0, 1, 9, 1, 0, 1, 9, 1};
    public int[] patternFive = {1, 9, 1, 0, 1, 7, 1, 9, 1, 0};
     
    /**
     * Reads the canvas origin once. units stays null until initUnits runs, so initUnits must come
     * before spawnWave, any placement call, render or updateUnit.
     */
    public EnemyManager2(GameCanvas ui) {
        this.ui = ui;
        originX = this.ui.originX;
        originY = this.ui.originY;
    }

    /**
     * 初始化怪物单位数组
     * 创建10个怪物槽位，每个槽位创建Config实例，
     * 分配AI模式数组并设置为未激活状态
     */
    public void initUnits() {
        unitCount = 10;
        spawnedCount = 0;
        targetCount = 0;
        // Every slot gets its own Config and its own pattern array, so randomizePattern copies
        // values into a private array and never shares one of the five cycle tables.
        units = new Config[unitCount];                    // 创建10个未激活怪物位置槽位
        for (int i = 0; i < unitCount; i++) {
            units[i] = new Config();                      // 创建位置数据对象
            // A new int array is all zeros, so a slot whose pattern was never filled would cycle
            // through state 0 only.
            units[i].pattern = new int[10];                 // 初始化AI模式数组 - 10步行为循环
            units[i].active = false;               // 初始化：未锁定（未激活）
            units[i].placed = false;
        }
    }

    /**
     * 激活一批怪物
     * 遍历所有怪物单位，依次占用空闲单位，根据怪物类型(unitId)
     * 初始化其属性，直到激活count个或没有空闲单位为止
     */
    public void spawnWave(int unitId, int count) {
        // Fills free slots in index order and stops after count of them. Example: with slots 0 and
        // 2 active and count 3, slots 1, 3 and 4 are filled. With fewer free slots than count the
        // loop simply ends after slot 9. With count 0 it fills none, because spawnedCount already
        // equals targetCount.
        spawnedCount = 0;
        targetCount = count;
        // A negative count never equals spawnedCount, so in that case the loop fills every free
        // slot.
        for (int i = 0; i < 10 && spawnedCount != targetCount; i++) {          // 遍历所有怪物单位
            if (units[i].active) continue;        // 跳过已激活的位置
            {         // 找到未激活位置，开始激活
                // initUnitStats also picks a random x and y, which a later placement call may
                // overwrite. For a unitId outside 1 to 5 its stat switch matches nothing, so HP,
                // damage, level and pattern keep the slot's old values and the scaling step is
                // applied to them.
                initUnitStats(unitId, i);                // 初始化HP·伤害·速度·位置·AI模式等
                units[i].active = true;        // 标记为已锁定（已激活）
                // slot keeps the slot index, and killUnit passes it to unregisterEvent.
                units[i].slot = i;    // 当前怪物单位在数组中的索引
                // With dropType 0 killUnit spawns nothing, unless setPathAndSpeed or
                // setupWithRoute later gives this slot a type.
                units[i].dropType = 0;          // 死亡时的效果编号清零
                // Clearing placed makes the unit eligible for exactly one later call to
                // activateUnit, setPathAndSpeed, placeAtSpawn or setupWithRoute.
                units[i].placed = false;
                // patternStep is not reset here or in initUnitStats, so a reused slot resumes its
                // cycle at the step where its previous occupant stopped.
                units[i].state = 0;   // AI当前状态
                spawnedCount++;                          // 已激活数量加一
            }
        }
        // Both counters return to 0 here, so nothing is carried from one call to the next.
        spawnedCount = 0;
        targetCount = 0;
    }

    /**
     * Takes the first spawned unit that has not yet been placed, and handles only one unit per
     * call. placed is set even when flag is false, so a false call uses up the unit without moving
     * it.
     */
    public void activateUnit(boolean flag, int unitId, int value) {
        // Only the lowest-index unit that is active but not yet placed is handled, and if there is
        // none the call does nothing. Repeated calls after one spawnWave therefore place the new
        // units one at a time in index order.
        for (int i = 0; i < 10; i++) {          // 遍历所有怪物单位
            if (units[i].active && !units[i].placed) {
                if (flag) {
                    units[i].x = unitId;            // X坐标
                    units[i].y = value;             // Y坐标
                    {
                        // The key y + 42 matches the column 3 value that the other placement
                        // methods write. updateUnit later rewrites that column as y + 39 on every
                        // tick.
                        ui.mapData.registerEvent(1, i,
                                units[i].y + 42);    // 注册事件
                    }
                }
                units[i].placed = true;
                break;
            }
        }
    }

    /**
     * Same selection rule as activateUnit, but this method writes the event row directly,
     * including X in column 4, and picks the drop that killUnit spawns. If no event row is
     * free, the unit is still marked as placed but no event is added. A mode outside 0-2 leaves
     * dropType as it was, which is 0 after spawnWave, so nothing is dropped.
     */
    public void setPathAndSpeed(boolean flag, int unitId, int value, int mode) {
        for (int i = 0; i < 10; i++) {          // 遍历所有怪物单位
            if (units[i].active && !units[i].placed) {
                if (flag) {
                    units[i].x = unitId;            // X坐标
                    units[i].y = value;             // Y坐标
                    // A row counts as free while column 1 holds -1. The first free row is claimed
                    // and activeCount rises by one to match. The inner break limits each unit to a
                    // single row, and EventScheduler.capacity sets how many rows are searched.
                    for (int j = 0; j < EventScheduler.capacity; j++) {        // 寻找空闲事件槽位
                        if (ui.mapData.eventTable[j][1] == -1) {       // 找到空闲槽位（状态为-1表示空闲）
                            ui.mapData.eventTable[j][0] = 1;// 事件类型
                            ui.mapData.eventTable[j][1] = 1;// 设置为活跃
                            ui.mapData.eventTable[j][2] = i;// 怪物单位索引
                            ui.mapData.eventTable[j][3] = units[i].y
                                    + 42;    // 记录怪物单位Y坐标
                            // Only this method writes X into column 4; placeAtSpawn and
                            // setupWithRoute do not write that column.
                            ui.mapData.eventTable[j][4] = units[i].x;      // 记录怪物单位X坐标
                            ui.mapData.activeCount++;
                            break;// 退出循环，只注册一个事件
                        }
                    }
                    // In this method the drop type is chosen only when flag is true. Mode 0 passes
                    // the range 1 to 3, mode 1 passes 4 to 6 and mode 2 passes 4 to 8, so modes 1
                    // and 2 share their low values.
                    switch (mode) {
                        // 随机选择死亡时的效果编号
                        case 0:
                            units[i].dropType = ui.randomInt(1, 3);
                            break;
                        case 1:
                            units[i].dropType = ui.randomInt(4, 6);
                            break;
                        case 2:
                            units[i].dropType = ui.randomInt(4, 8);
                            break;
                    }
                }
                units[i].placed = true;
                break;
            }
        }
    }

    /**
     * Places the next unplaced unit at one of nine fixed entry points and claims an event row for
     * it, setting neither column 4 nor a drop type. Integer division makes 320 / 6 equal 53, so
     * the rows sit at y 212, 265 and 318 and the columns at x 53, 159 and 265. Types 1 to 3 start
     * at x -20, 4 to 6 at y 370 and 7 to 9 at x 340. Any other enemyType keeps the x and y from
     * initUnitStats but still registers an event.
     */
    public void placeAtSpawn(boolean flag, int enemyType) {
        for (int i = 0; i < 10; i++) {          // 遍历所有怪物单位
            if (units[i].active && !units[i].placed) {
                if (flag) {
                    // Every entry point lies outside the bounds checked in updateUnit, so the unit
                    // enters state 8 on its first update. Type 3, at x -20 and y 318, matches y >=
                    // 260 first and then x <= -10, so returnDir ends as 0 and it walks right. Type
                    // 5, at y 370, gets returnDir 3 and walks up.
                    switch (enemyType) {
                        case 1:
                            units[i].x = -20;            // X坐标
                            units[i].y = 320 / 6 * 4;
                            break;
                        case 2:
                            units[i].x = -20;            // X坐标
                            units[i].y = 320 / 6 * 5;
                            break;
                        case 3:
                            units[i].x = -20;            // X坐标
                            units[i].y = 320 / 6 * 6;
                            break;
                        case 4:
                            units[i].x = 320 / 6 * 1;            // X坐标
                            units[i].y = 320 + 50;
                            break;
                        case 5:
                            units[i].x = 320 / 6 * 3;            // X坐标
                            units[i].y = 320 + 50;
                            break;
                        case 6:
                            units[i].x = 320 / 6 * 5;            // X坐标
                            units[i].y = 320 + 50;
                            break;
                        case 7:
                            units[i].x = 320 + 20;            // X坐标
                            units[i].y = 320 / 6 * 6;
                            break;
                        case 8:
                            units[i].x = 320 + 20;            // X坐标
                            units[i].y = 320 / 6 * 5;
                            break;
                        case 9:
                            units[i].x = 320 + 20;            // X坐标
                            units[i].y = 320 / 6 * 4;
                            break;
                    }
                    // Same free-row search as in setPathAndSpeed, except that column 4 is not
                    // written.
                    for (int j = 0; j < EventScheduler.capacity; j++) {        // 寻找空闲事件槽位
                        if (ui.mapData.eventTable[j][1] == -1) {       // 找到空闲槽位（状态为-1表示空闲）
                            ui.mapData.eventTable[j][0] = 1;// 事件类型
                            ui.mapData.eventTable[j][1] = 1;// 设置为活跃
                            ui.mapData.eventTable[j][2] = i;// 怪物单位索引
                            ui.mapData.eventTable[j][3] = units[i].y
                                    + 42;    // 记录怪物单位Y坐标
                            ui.mapData.activeCount++;
                            break;// 退出循环，只注册一个事件
                        }
                    }
                }
                units[i].placed = true;
                break;
            }
        }
    }

    /**
     * Does what placeAtSpawn does and also picks a drop type. The mode switch sits outside the
     * flag test, so a unit skipped with flag false is neither moved nor registered, yet it can
     * still drop a pickup when killUnit runs.
     */
    public void setupWithRoute(boolean flag, int enemyType, int mode) {
        for (int i = 0; i < 10; i++) {          // 遍历所有怪物单位
            if (units[i].active && !units[i].placed) {
                if (flag) {
                    switch (enemyType) {
                        case 1:
                            units[i].x = -20;            // X坐标
                            units[i].y = 320 / 6 * 4;
                            break;
                        case 2:
                            units[i].x = -20;            // X坐标
                            units[i].y = 320 / 6 * 5;
                            break;
                        case 3:
                            units[i].x = -20;            // X坐标
                            units[i].y = 320 / 6 * 6;
                            break;
                        case 4:
                            units[i].x = 320 / 6 * 1;            // X坐标
                            units[i].y = 320 + 50;
                            break;
                        case 5:
                            units[i].x = 320 / 6 * 3;            // X坐标
                            units[i].y = 320 + 50;
                            break;
                        case 6:
                            units[i].x = 320 / 6 * 5;            // X坐标
                            units[i].y = 320 + 50;
                            break;
                        case 7:
                            units[i].x = 320 + 20;            // X坐标
                            units[i].y = 320 / 6 * 6;
                            break;
                        case 8:
                            units[i].x = 320 + 20;            // X坐标
                            units[i].y = 320 / 6 * 5;
                            break;
                        case 9:
                            units[i].x = 320 + 20;            // X坐标
                            units[i].y = 320 / 6 * 4;
                            break;
                    }
                    for (int j = 0; j < EventScheduler.capacity; j++) {        // 寻找空闲事件槽位
                        if (ui.mapData.eventTable[j][1] == -1) {       // 找到空闲槽位（状态为-1表示空闲）
                            ui.mapData.eventTable[j][0] = 1;// 事件类型
                            ui.mapData.eventTable[j][1] = 1;// 设置为活跃
                            ui.mapData.eventTable[j][2] = i;// 怪物单位索引
                            ui.mapData.eventTable[j][3] = units[i].y
                                    + 42;    // 记录怪物单位Y坐标
                            ui.mapData.activeCount++;
                            break;// 退出循环，只注册一个事件
                        }
                    }
                }
                // Same ranges as in setPathAndSpeed. Any mode other than 0, 1 or 2 leaves dropType
                // at the 0 that spawnWave set.
                switch (mode) {
                    // 随机选择死亡时的效果编号
                    case 0:
                        units[i].dropType = ui.randomInt(1, 3);
                        break;
                    case 1:
                        units[i].dropType = ui.randomInt(4, 6);
                        break;
                    case 2:
                        units[i].dropType = ui.randomInt(4, 8);
                        break;
                }
                units[i].placed = true;
                break;
            }
        }
    }

    /**
     * Picks one of the five cycles at random and copies it element by element into the slot's own
     * array. patternStep is left as it is, so the copied cycle is entered at whatever step the
     * slot had reached, not necessarily at index 0.
     */
    public void randomizePattern(int id) {
        switch (ui.randomInt(0, 4)) {                       // 从0-4的随机整数  随机AI循环种类
            case 0:
                for (int j = 0; j < 10; j++) {
                    units[id].pattern[j] = patternOne[j];
                }
                break;// 循环模式一
            case 1:
                for (int j = 0; j < 10; j++) {
                    units[id].pattern[j] = patternTwo[j];
                }
                break;// 循环模式二
            case 2:
                for (int j = 0; j < 10; j++) {
                    units[id].pattern[j] = patternThree[j];
                }
                break;// 循环模式三
            case 3:
                for (int j = 0; j < 10; j++) {
                    units[id].pattern[j] = patternFour[j];
                }
                break;// 循环模式四
            case 4:
                for (int j = 0; j < 10; j++) {
                    units[id].pattern[j] = patternFive[j];
                }
                break;// 循环模式五
        }
    }

    /**
     * Sets the base stats for the enemy type, scales HP and damage by progress, then draws speed,
     * spawn x, facing and spawn y. spawnWave calls it before it sets active on the slot.
     */
    public void initUnitStats(int unitId, int id) {

        switch (unitId) {
            case 1:
                // Base stats before scaling: type 1 has 100 HP and 25 damage, type 2 has 160 and
                // 30, type 3 has 190 and 35, type 4 has 400 and 30, and type 5 has 500 and 35.
                units[id].health = units[id].maxHealth = 100;          // 当前HP与最大HP
                units[id].delay = 50;
                units[id].level = 1;         // 等级1
                units[id].damage = 25;         // 攻击伤害
                // The cycle is drawn again on every spawn, so two units of the same type can
                // follow different cycles.
                randomizePattern(id);
                {
                    // Higher types get lower windows: type 1 passes 20 to 25, type 2 passes 18 to
                    // 23, and types 3 to 5 pass 16 to 21. stateDuration is the limit for the timed
                    // states, so a lower value makes the unit change behaviour sooner.
                    units[id].stateDuration = ui.randomInt(20, 25);     // 随机的行动持续时间
                }
                units[id].lastDamage = 0;           // 最近受到的伤害
                break;
            case 2:
                units[id].health = units[id].maxHealth = 160;          // 当前HP与最大HP
                units[id].delay = 80;
                units[id].level = 2;         // 等级2
                units[id].damage = 30;         // 攻击伤害
                randomizePattern(id);
                {
                    units[id].stateDuration = ui.randomInt(18, 23);     // 随机的行动持续时间
                }
                units[id].lastDamage = 0;           // 最近受到的伤害
                break;
            case 3:
                units[id].health = units[id].maxHealth = 190;          // 当前HP与最大HP
                units[id].delay = 100;
                units[id].level = 3;        // 等级3
                units[id].damage = 35;         // 攻击伤害
                randomizePattern(id);
                {
                    units[id].stateDuration = ui.randomInt(16, 21);     // 随机的行动持续时间
                }
                units[id].lastDamage = 0;           // 最近受到的伤害
                break;
            case 4:
                units[id].health = units[id].maxHealth = 400;          // 当前HP与最大HP
                units[id].delay = 100;
                units[id].level = 4;       // 等级4
                units[id].damage = 30;         // 攻击伤害
                randomizePattern(id);
                {
                    units[id].stateDuration = ui.randomInt(16, 21);     // 随机的行动持续时间
                }
                units[id].lastDamage = 0;           // 最近受到的伤害
                break;
            case 5:
                units[id].health = units[id].maxHealth = 500;          // 当前HP与最大HP
                units[id].delay = 100;
                units[id].level = 5;       // 等级5
                units[id].damage = 35;         // 攻击伤害
                randomizePattern(id);
                {
                    units[id].stateDuration = ui.randomInt(16, 21);     // 随机的行动持续时间
                }
                units[id].lastDamage = 0;           // 最近受到的伤害
                break;
        }

        // Integer division runs first, so the bonus rises in steps of 4 ticks. In mode 10 with
        // ticks 9, ticks / 4 is 2, so 100 HP becomes 100 + 100 * 2 / 2 = 200 and 25 damage becomes
        // 25 + 25 * 2 / 5 = 35. With ticks below 4 nothing is added.
        if (ui.gameMode == 10) {
            units[id].health += ((units[id].health) * (ui.ticks / 4)) / 2;        // HP随进度增长
            units[id].damage += ((units[id].damage) * (ui.ticks / 4)) / 5;    // 伤害随进度增长
            // maxHealth is copied after scaling, so it holds the full HP that render divides by.
            units[id].maxHealth = units[id].health;
        } else {
            // Here the step is 10 stages. At stage 25, stage / 10 is 2, so a type 2 unit's 160 HP
            // becomes 160 + 160 * 2 / 2 = 320 and its 30 damage becomes 30 + 30 * 2 / 4 = 45.
            // Stages 0 to 9 add nothing.
            units[id].health += ((units[id].health) * (ui.stage / 10)) / 2;        // HP随关卡增长
            units[id].damage += ((units[id].damage) * (ui.stage / 10)) / 4; // 伤害随关卡增长
            units[id].maxHealth = units[id].health;
        }
        // speed is the per-tick step used by every movement helper, including applyMove, so it
        // sets how far a unit travels per update in all moving states.
        units[id].speed = ui.randomInt(1, 2);  // 移动速度

        // 随机选择出生X坐标
        switch (ui.randomInt(0, 3)) {
            // All four x values lie at x <= -10 or x >= 320. A unit left here therefore enters
            // state 8 on its first update and walks back in, unless a placement method moves it
            // first.
            case 0:
                units[id].x = -30;         // X坐标
                break;
            case 1:
                units[id].x = -80;         // X坐标
                break;
            case 2:
                units[id].x = 320;         // X坐标
                break;
            case 3:
                units[id].x = 350;         // X坐标
                break;
        }

        // Frame 1 is the first walk frame; the walking states cycle through frames 1 to 4.
        units[id].frame = 1;                   // 动画帧
        units[id].stateTimer = 0;            // 状态计时器
        // 0 faces right and 1 faces left; the draw helpers pass facing + 1 as the row.
        units[id].facing = ui.randomInt(0, 1); // 朝向
        // 从5个出生Y坐标中随机选择一个
        switch (ui.randomInt(0, 4)) {
            // The values 140 to 250 lie inside the 110 to 260 band that updateUnit accepts. 297 is
            // past y >= 260, so that choice starts the unit walking up.
            case 0:
                units[id].y = 140;       // Y坐标
                break;
            case 1:
                units[id].y = 170;       // Y坐标
                break;
            case 2:
                units[id].y = 200;       // Y坐标
                break;
            case 3:
                units[id].y = 250;       // Y坐标
                break;
            case 4:
                units[id].y = 297;       // Y坐标
                break;
        }

    }

    /**
     * 销毁敌人管理器
     * 释放怪物数组引用并触发垃圾回收
     */
    public void dispose() {
        // From here on, any method that reads units throws NullPointerException until initUnits
        // builds the pool again.
        units = null;                // 释放怪物数组引用
        System.gc();              // 触发垃圾回收
    }

    /**
     * 渲染单个怪物单位
     * 未激活的单位不绘制；按当前状态绘制怪物图像与等级附加图层，
     * 非死亡状态下再绘制HP血条
     */
    public void render(Graphics g, int ix) {
        // shift stays 0 except on attack frame 7. There the bar moves 10 pixels against the facing
        // direction, which partly offsets the 22-pixel lunge that has been applied to x at that
        // frame.
        int shift = 0;

        if (units[ix].active) {
            // States 1, 5, 7, 8 and 9 share the walk drawing. On screen these states differ only
            // in the frame numbers that updateUnit sets.
            switch (units[ix].state) {
                // 0:待机
                case 0:
                    drawIdle(g, ix);
                    drawFrame(g, ix);
                    break;
                case 1:
                    //1:追击玩家
                case 7:
                    //7:远离玩家
                case 8://8:越界后返回场内
                case 5:
                    //5:随机(随机位置移动)
                    drawWalk(g, ix);
                    drawFrame(g, ix);
                    break;
                case 2:
                    //2:攻击
                    drawHit(g, ix);
                    // Frame 7 is the lunge frame set on attack tick 4, when x has already moved 22
                    // pixels forward.
                    if (units[ix].frame == 7) shift = 10;
                    drawFrame(g, ix);
                    break;
                case 3:
                    //3:受击
                    drawSpawn(g, ix);
                    drawFrame(g, ix);
                    break;
                // 4:死亡(闪烁后消失)
                case 4:
                    drawFade(g, ix);
                    break;
                case 6:
                    //6:被击飞后落地
                    drawRun(g, ix);
                    drawFrame(g, ix);
                    break;
                // 9:移向固定点
                case 9:
                    drawWalk(g, ix);
                    drawFrame(g, ix);
                    break;
            }

            // maxHealth must be above zero here. initUnitStats gives types 1 to 5 at least 100,
            // and scaling only adds to that.
            int totalHP = units[ix].maxHealth;              // 怪物总HP
            int currentHP = units[ix].health;          // 怪物当前HP
            // Example: 60 of 160 HP gives 60 * 100 / 160 = 37, and 37 / 5 = 7 red pixels over the
            // 20-pixel white bar. Full HP gives 100 / 5 = 20, the whole bar.
            int hpPercent = currentHP * 100 / totalHP;  // HP百分比 (0-100)
            int barWidth = hpPercent / 5;               // 血条宽度 (0-20像素)

            // 绘制HP血条
            if (units[ix].state != 4) {
                // drawSpawn and drawClippedImage finish by setting a 240 by 320 clip, so the clip
                // is set to 320 by 320 here before the bars are drawn.
                g.setClip(ui.originX, ui.originY, 320, 320);
                // The bar starts at x + 15 when facing right and at x + 25 when facing left. It is
                // 20 pixels wide and 2 high, drawn at the unit's top y.
                if (units[ix].facing == 0) {     // 朝右
                    g.setColor(255, 255, 255);
                    g.fillRect(units[ix].x + 15 - shift - ui.cameraX + ui.originX,
                            units[ix].y - ui.offsetY + ui.originY,
                            20, 2);
                    g.setColor(255, 0, 0);
                    g.fillRect(units[ix].x + 15 - shift - ui.cameraX + ui.originX,
                            units[ix].y - ui.offsetY + ui.originY,
                            barWidth, 2);
                } else {
                    //  朝左
                    g.setColor(255, 255, 255);
                    g.fillRect(units[ix].x + 25 + shift - ui.cameraX + ui.originX,
                            units[ix].y - ui.offsetY + ui.originY,
                            20, 2);
                    g.setColor(255, 0, 0);
                    g.fillRect(units[ix].x + 25 + shift - ui.cameraX + ui.originX,
                            units[ix].y - ui.offsetY + ui.originY,
                            barWidth, 2);
                }
            }
        }
    }

    /**
     * 绘制怪物等级附加图层
     */
    private void drawFrame(Graphics g, int ix) {
        // Overlay offsets depend on animation frame 1-9 and facing; any other frame draws at
        // offset 0,0. Only levels 2 and 3 draw an overlay, from lancerImages[1] and lancerImages[2].
        int gx = 0, gy = 0;
        // 根据动画帧和朝向确定附加图层的相对位置
        switch (units[ix].frame) {
            case 1:
                if (units[ix].facing == 0) { // 朝右
                    gx= 18;
                } else {
                    gx= 29;
                }
                gy = 18;
                break;
            case 2:
                if (units[ix].facing == 0) { // 朝右
                    gx = 19;
                } else { // 朝左
                    gx = 28;
                }
                gy = 18;
                break;
            case 3:
                if (units[ix].facing == 0) { // 朝右
                    gx = 20;
                } else { // 朝左
                    gx = 27;
                }
                gy = 19;
                break;
            case 4:
                if (units[ix].facing == 0) { // 朝右
                    gx = 19;
                } else { // 朝左
                    gx = 27;
                }
                gy = 18;
                break;
            case 5:
                if (units[ix].facing == 0) { // 朝右
                    gx = 19;
                } else { // 朝左
                    gx = 28;
                }
                gy = 18;
                break;
            case 6:
                if (units[ix].facing == 0) { // 朝右
                    gx = 15;
                } else { // 朝左
                    gx = 31;
                }
                gy = 18;
                break;
            case 7:
                if (units[ix].facing == 0) { // 朝右
                    gx = 6;
                } else { // 朝左
                    gx = 40;
                }
                gy = 19;
                break;
            case 8:
                if (units[ix].facing == 0) { // 朝右
                    gx = 14;
                } else { // 朝左
                    gx = 25;
                }
                gy = 24;
                break;
            case 9:
                if (units[ix].facing == 0) { // 朝右
                    gx = 25;
                } else { // 朝左
                    gx = 20;
                }
                gy = 26;
                break;
        }
        // 只有等级2和等级3绘制附加图层
        switch (units[ix].level) {
            // 等级2
            case 2:
                // Uses the same position, frame and facing arguments as the body draw, plus the
                // per-frame gx and gy offset, so the overlay follows the body's animation.
                ui.drawRepeatGrid(g, ui.lancerImages[1],
                        units[ix].x + ui.originX - ui.cameraX + gx,
                        units[ix].y + ui.originY - ui.offsetY + gy,
                        units[ix].frame,
                        units[ix].facing + 1,
                        9, 2, 20);
                break;
            // 等级3
            case 3:
                ui.drawRepeatGrid(g, ui.lancerImages[2],
                        units[ix].x + ui.originX - ui.cameraX + gx,
                        units[ix].y + ui.originY - ui.offsetY + gy,
                        units[ix].frame,
                        units[ix].facing + 1,
                        9, 2, 20);
                break;
        }
    }

    /**
     * 绘制怪物闲置状态
     */
    private void drawIdle(Graphics g, int ix) {
        ui.drawRepeatGrid(g, ui.lancerImages[0], units[ix].x + ui.originX - ui.cameraX,
                units[ix].y + ui.originY - ui.offsetY,
                units[ix].frame,
                units[ix].facing + 1,
                9, 2, 20);
    }

    /**
     * 绘制怪物动画
     */
    private void drawWalk(Graphics g, int ix) {
        // drawIdle, drawWalk, drawHit and drawRun make the same call. Each state's look comes from
        // the frame numbers updateUnit sets: 1 to 4 while walking, 6 and 7 while attacking, and 5,
        // 7, 9 and 8 during the knock-up state.
        ui.drawRepeatGrid(g, ui.lancerImages[0], units[ix].x + ui.originX - ui.cameraX,
                units[ix].y + ui.originY - ui.offsetY,
                units[ix].frame,
                units[ix].facing + 1,
                9, 2, 20);
    }

    /**
     * 绘制怪物攻击动画
     */
    private void drawHit(Graphics g, int ix) {
        ui.drawRepeatGrid(g, ui.lancerImages[0], units[ix].x + ui.originX - ui.cameraX,
                units[ix].y + ui.originY - ui.offsetY,
                units[ix].frame,
                units[ix].facing + 1,
                9, 2, 20);
    }

    /**
     * Draws the body in the hit state, then, while stateTimer is 0 to 2, one cell of an extra
     * image chosen from badgeImages by the board's sceneId. stateTimer 1 shows cell 0 and the
     * other two values show cell 1. Scenes 20 and 21 use 65 by 51 cells, scene 22 uses 88 by 38
     * cells, and other scenes draw no extra image.
     */
    private void drawSpawn(Graphics g, int ix) {
        ui.drawRepeatGrid(g, ui.lancerImages[0], units[ix].x + ui.originX - ui.cameraX,
                units[ix].y + ui.originY - ui.offsetY,
                units[ix].frame,
                units[ix].facing + 1,
                9, 2, 20);
        if (units[ix].stateTimer < 3) {
            int frame;
            if (units[ix].stateTimer == 1) {
                frame = 0;
            } else {
                frame = 1;
            }
            if (ui.board.sceneId >= 20 && ui.board.sceneId <= 21) {
                // The clip window stays fixed over the unit while the image is drawn frame * 65
                // pixels further left, so with frame 1 the window shows the second 65-pixel cell.
                drawClippedImage(g, ui.originX - ui.cameraX + units[ix].x - 2,
                        ui.originY - ui.offsetY + units[ix].y,
                        65, 51,
                        ui.badgeImages[ui.board.sceneId],
                        ui.originX - ui.cameraX + units[ix].x - frame * 65 - 2,
                        ui.originY - ui.offsetY + units[ix].y,
                        0,
                        20);
            } else if (ui.board.sceneId == 22) {
                // Same scheme with 88-pixel cells, and a window placed 15 pixels left of the
                // unit's x.
                drawClippedImage(g, ui.originX - ui.cameraX + units[ix].x - 15,
                        ui.originY - ui.offsetY + units[ix].y,
                        88, 38,
                        ui.badgeImages[ui.board.sceneId],
                        ui.originX - ui.cameraX + units[ix].x - frame * 88 - 15,
                        ui.originY - ui.offsetY + units[ix].y,
                        0,
                        20);
            }
        }
        // Leaves a 240 by 320 clip at the origin; render sets its own clip again before drawing
        // the health bar.
        g.setClip(ui.originX, ui.originY, 240, 320);
    }

    /**
     * Drawn solid while the timer is below 7. After that it is drawn only when stateTimer % 4 is 0
     * or 1, so ticks 8, 9 and 12 draw while 7, 10 and 11 do not. updateUnit removes the unit at
     * tick 13.
     */
    private void drawFade(Graphics g, int ix) {
        if (units[ix].stateTimer < 7) {
            ui.drawRepeatGrid(g, ui.lancerImages[0], units[ix].x + ui.originX - ui.cameraX,
                    units[ix].y + ui.originY - ui.offsetY,
                    units[ix].frame,
                    units[ix].facing + 1,
                    9, 2, 20);
            // The level overlay is drawn and blinked together with the body.
            drawFrame(g, ix);
        } else {
            // 闪烁效果：每4帧中显示2帧，产生忽隐忽现的闪烁效果
            if (units[ix].stateTimer % 4 < 2) {
                ui.drawRepeatGrid(g, ui.lancerImages[0], units[ix].x + ui.originX - ui.cameraX,
                        units[ix].y + ui.originY - ui.offsetY,
                        units[ix].frame,
                        units[ix].facing + 1,
                        9, 2, 20);
                drawFrame(g, ix);
            }
        }
    }

    private void drawRun(Graphics g, int ix) {
        ui.drawRepeatGrid(g, ui.lancerImages[0], units[ix].x + ui.originX - ui.cameraX,
                units[ix].y + ui.originY - ui.offsetY,
                units[ix].frame,
                units[ix].facing + 1,
                9, 2, 20);
    }

    /**
     * ix here is an image x position, not a slot index. The clip is one pixel smaller than clipW
     * by clipH. With varient 0 the whole image is drawn at ix, imageY, so an ix left of clipX
     * exposes a cell further right. Any other varient copies a clipW by clipH region starting at
     * source x clipX - ix and source y 0, using transform 2, the mirror constant of the MIDP
     * Sprite class.
     */
    public void drawClippedImage(Graphics g, int clipX, int clipY, int clipW, int clipH, Image image, int ix, int imageY, int varient, int anchor) {
        g.setClip(clipX, clipY, clipW - 1, clipH - 1); // 裁剪显示区域
        if (varient == 0) {
            g.drawImage(image, ix, imageY, anchor);
        } else {
            // 镜像绘制
            g.drawRegion(image, (clipX - (ix)), 0,
                    clipW, clipH, 2,
                    clipX, clipY, anchor);
        }
        g.setClip(ui.originX, ui.originY, 240, 320);
    }

    /**
     * 更新怪物单位状态
     * 按当前状态推进计时器、动画帧和移动，状态结束时切换到下一状态，
     * 并处理越界，最后同步事件表中的Y坐标
     */
    public void updateUnit(int ix, int eventSlot) {
        // Inactive slots skip all state logic, but the event-table write at the end of this method
        // still runs for them.
        if (units[ix].active) {
            switch (units[ix].state) {
                // 0:待机
                case 0:
                    // The idle state only counts ticks; it keeps the frame that resetState set.
                    units[ix].stateTimer++;
                    if (units[ix].stateTimer > units[ix].stateDuration) {
                        units[ix].stateDone = true; // 设置完成标志
                    }
                    break;
                // 1:追击玩家
                case 1:
                    units[ix].stateTimer++;
                    if (units[ix].stateTimer > units[ix].stateDuration) {
                        units[ix].stateDone = true; // 设置完成标志
                    }
                    // The frame advances on ticks 1, 4, 7 and so on, wrapping from 4 back to 1, so
                    // each walk frame shows for three ticks.
                    if (units[ix].stateTimer % 3 == 1) {
                        units[ix].frame++;
                        if ((units[ix].frame) > 4) {
                            units[ix].frame = 1;
                        }
                    }
                    // chaseTarget may switch to attack within this tick and reset the timer and
                    // stateDone.
                    chaseTarget(ix);
                    break;
                // 2:攻击
                case 2:
                    // Timeline: tick 1 shows wind-up frame 6; tick 4 lunges 22 pixels forward with
                    // frame 7 and calls attackPlayer; tick 7 steps back 22 pixels; tick 9 ends the
                    // state. If takeDamage changes the state between ticks 4 and 7, the step back
                    // never runs and the unit stays 22 pixels forward.
                    units[ix].stateTimer++;
                    // 执行攻击
                    switch (units[ix].stateTimer) {
                        case 1:
                            units[ix].frame = 6;
                            break;// 攻击前摇
                        case 4:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x += 22;
                            } else { // 朝左
                                units[ix].x -= 22;
                            }
                            units[ix].frame = 7;
                            attackPlayer(ix);
                            break;
                        case 7:
                            if (units[ix].facing == 0) { // 朝右
                                units[ix].x -= 22;
                            } else { // 朝左
                                units[ix].x += 22;
                            }
                            units[ix].frame = 6;
                            break;
                        case 9:
                            units[ix].stateDone = true;
                            break;
                    }
                    break;
                // 3:受击
                case 3:
                    units[ix].stateTimer++;
                    // The knockback (plus or minus 10 pixels, set by takeDamage) lands on
                    // tick 2. The state ends after tick 7.
                    if (units[ix].stateTimer == 2) {
                        units[ix].frame = 5;
                        units[ix].x += units[ix].knockback;
                    } else if (units[ix].stateTimer > 6) {
                        units[ix].stateDone = true;
                    }
                    break;
                // 4:死亡(闪烁后消失)
                case 4:
                    // Death arc: x moves against the facing by 3, 7, 8, 8 and 8 pixels, 34 in all,
                    // while y changes by -3, -18, +7, +7, +7, -3 and +3, a net change of 0. Ticks
                    // 8 to 12 change nothing while drawFade blinks the unit, and tick 13 calls
                    // killUnit.
                    units[ix].stateTimer++;
                    // 向上飞
                    switch (units[ix].stateTimer) {
                        case 1:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 3;
                            } else { // 朝左
                                units[ix].x += 3;
                            }
                            units[ix].y -= 3;
                            units[ix].frame = 7;
                            break;
                        case 2:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 7;
                            } else { // 朝左
                                units[ix].x += 7;
                            }
                            units[ix].y -= 18;
                            units[ix].frame = 9;
                            break;
                        case 3:
                        case 4:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 8;
                            } else { // 朝左
                                units[ix].x += 8;
                            }
                            units[ix].y += 7;
                            break;
                        case 5:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 8;
                            } else { // 朝左
                                units[ix].x += 8;
                            }
                            units[ix].y += 7;
                            ui.startAnimation(units[ix].x - 6, units[ix].y + 30,
                                    units[ix].x + 49);
                            break;
                        case 6:
                            units[ix].y -= 3;
                            break;
                        case 7:
                            units[ix].y += 3;
                            break;
                        // Once killUnit clears active, updateUnit stops advancing this slot, so
                        // tick 13 is reached only once.
                        case 13:
                            killUnit(ix);
                            break;
                    }
                    break;
                // 5:随机(随机位置移动)
                case 5:
                    units[ix].stateTimer++;
                    if (units[ix].stateTimer > units[ix].stateDuration) {
                        units[ix].stateDone = true; // 设置完成标志
                    }
                    if (units[ix].stateTimer % 3 == 1) {
                        units[ix].frame++;
                        if ((units[ix].frame) > 4) {
                            units[ix].frame = 1;
                        }
                    }
                    randomWalk(ix);
                    break;
                // 6:被击飞后落地
                case 6:
                    // Ticks 1 to 7 repeat the death arc. Tick 8 then lunges 22 pixels forward with
                    // frame 8, and tick 11 steps back and finishes, after which updateState picks
                    // the next behaviour. The knockback value from takeDamage is not used in this
                    // state.
                    units[ix].stateTimer++;
                    // 向上飞
                    switch (units[ix].stateTimer) {
                        case 1:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 3;
                            } else { // 朝左
                                units[ix].x += 3;
                            }
                            units[ix].y -= 3;
                            units[ix].frame = 7;
                            break;
                        case 2:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 7;
                            } else { // 朝左
                                units[ix].x += 7;
                            }
                            units[ix].y -= 18;
                            units[ix].frame = 9;
                            break;
                        case 3:
                        case 4:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 8;
                            } else { // 朝左
                                units[ix].x += 8;
                            }
                            units[ix].y += 7;
                            break;
                        case 5:
                            if (units[ix].facing == 0) { //朝右
                                units[ix].x -= 8;
                            } else { // 朝左
                                units[ix].x += 8;
                            }
                            units[ix].y += 7;
                            ui.startAnimation(units[ix].x - 6, units[ix].y + 30,
                                    units[ix].x + 49);
                            break;
                        case 6:
                            units[ix].y -= 3;
                            break;
                        case 7:
                            units[ix].y += 3;
                            break;
                        // Frame 8 is held from tick 8 until the state ends at tick 11.
                        case 8:
                            units[ix].frame = 8;
                            if (units[ix].facing == 0) { // 朝右
                                units[ix].x += 22;
                            } else { // 朝左
                                units[ix].x -= 22;
                            }
                            break;
                        case 11:
                            if (units[ix].facing == 0) { // 朝右
                                units[ix].x -= 22;
                            } else { // 朝左
                                units[ix].x += 22;
                            }
                            units[ix].stateDone = true;
                            break;
                    }
                    break;
                // 7:远离玩家
                case 7:
                    units[ix].stateTimer++;
                    if (units[ix].stateTimer > units[ix].stateDuration) {
                        units[ix].stateDone = true; // 设置完成标志
                    }
                    if (units[ix].stateTimer % 3 == 1) {
                        units[ix].frame++;
                        if ((units[ix].frame) > 4) {
                            units[ix].frame = 1;
                        }
                    }
                    driftTowardPlayer(ix);
                    break;
                // 8:越界后返回场内
                case 8:
                    units[ix].stateTimer++;
                    // Ends two ticks earlier than the other timed states: with stateDuration 20 it
                    // finishes at tick 19.
                    if (units[ix].stateTimer > units[ix].stateDuration - 2) {
                        units[ix].stateDone = true; // 设置完成标志
                    }
                    if (units[ix].stateTimer % 3 == 1) {
                        units[ix].frame++;
                        if ((units[ix].frame) > 4) {
                            units[ix].frame = 1;
                        }
                    }
                    applyMove(ix);
                    break;
                // 9:移向固定点
                case 9:
                    units[ix].stateTimer++;
                    if (units[ix].stateTimer > units[ix].stateDuration) {
                        units[ix].stateDone = true; // 设置完成标志
                    }
                    if (units[ix].stateTimer % 3 == 1) {
                        units[ix].frame++;
                        if ((units[ix].frame) > 4) {
                            units[ix].frame = 1;
                        }
                    }
                    moveTowardTarget(ix);
                    break;
            }

            // 状态结束时切换到下一状态
            if (units[ix].stateDone) {
                // stateDone is ignored in state 4, so killUnit at tick 13 is the only way out of
                // that state.
                if (units[ix].state == 4) {
                    // 死亡状态不切换
                } else {
                    updateState(ix);
                }
            }

            // 越界处理
            if (units[ix].state != 3 && units[ix].state != 4 && units[ix].state != 6) {
                // States 3, 4 and 6 are left out so that knockback and death arcs are not cut
                // short. The four checks run in order and the last match sets returnDir. A unit at
                // x -20, y 270 therefore gets returnDir 0 and moves right. state is forced to 8
                // without calling resetState, so stateTimer keeps its count and the return ends
                // once it passes stateDuration - 2. While the unit is still out of bounds, the next
                // tick forces state 8 again.
                if (units[ix].y >= 260) {
                    units[ix].state = 8;
                    units[ix].returnDir = 3;
                }
                if (units[ix].x <= -10) {
                    units[ix].state = 8;
                    units[ix].returnDir = 0;
                }
                if (units[ix].x >= 320) {
                    units[ix].state = 8;
                    units[ix].returnDir = 1;
                }
                if (units[ix].y <= 110) {
                    units[ix].state = 8;
                    units[ix].returnDir = 2;
                }
            }
        }

        // Overwrites column 3 of the unit's event row with y + 39 on every call, replacing the y +
        // 42 stored at placement. eventSlot must be the row registered for slot ix.
        ui.mapData.eventTable[eventSlot][3] = units[ix].y + 39; // 更新事件表中的坐标

    }

    /**
     * The target is chosen by slot index, not by type, so each of the 10 slots has a fixed point;
     * slots 2 and 6 share theirs (292, 90), as in the bandits' table.
     * X moves left only when above target + 30 and right only when below target, which leaves a
     * 30-pixel dead band; Y works the same way. The arrival box, from target - 10 to target + 40
     * on each axis, contains that dead band, so a unit that stops moving also finishes.
     */
    public void moveTowardTarget(int ix) {
        int targetPosX = 0, targetPosY = 0;
        switch (ix) {
            case 0:
                targetPosX = 40;
                targetPosY = 90;
                break;
            case 1:
                targetPosX = 122;
                targetPosY = 230;
                break;
            case 2:
                targetPosX = 292;
                targetPosY = 90;
                break;
            case 3:
                targetPosX = 40;
                targetPosY = 230;
                break;
            case 4:
                targetPosX = 204;
                targetPosY = 90;
                break;
            case 5:
                targetPosX = 292;
                targetPosY = 160;
                break;
            case 6:
                targetPosX = 292;
                targetPosY = 90;
                break;
            case 7:
                targetPosX = 40;
                targetPosY = 160;
                break;
            case 8:
                targetPosX = 122;
                targetPosY = 90;
                break;
            case 9:
                targetPosX = 292;
                targetPosY = 230;
                break;
        }
        // Example for slot 0 (target 40, 90) at x 100, y 200 with speed 2: x is above 70, so the
        // unit faces left and moves to 98; y is above 120, so it moves up to 198. It stops
        // changing x once x is between 40 and 70, and stops changing y once y is between 90 and
        // 120.
        if (targetPosX + 30 < units[ix].x) { // X轴 左移
            units[ix].facing = 1;
            units[ix].x -= units[ix].speed;
        } else if (targetPosX > units[ix].x) { // X轴 右移
            units[ix].facing = 0;
            units[ix].x += units[ix].speed;
        }
        if (targetPosY + 30 < units[ix].y) { // Y轴 上移
            units[ix].y -= units[ix].speed;
        } else if (targetPosY > units[ix].y) { // Y轴 下移
            units[ix].y += units[ix].speed;
        }
        // The arrival test runs after this tick's move. For slot 0's target, y must be within 80
        // to 130 and x within 30 to 80.
        if (targetPosY + 40 >= units[ix].y && targetPosY - 10 <= units[ix].y) {
            if (targetPosX + 40 >= units[ix].x && targetPosX - 10 <= units[ix].x) {
                units[ix].stateDone = true; // 设置完成标志
            }
        }
    }

    /**
     * 更改怪物状态
     */
    public void updateState(int i) {
        // Reads the next step of the unit's 10-step cycle, then wraps patternStep from 10 back to 0.
        units[i].state = units[i].pattern[units[i].patternStep]; // 确定下一个行为
        units[i].patternStep++;
        if (units[i].patternStep > 9) {
            units[i].patternStep = 0; // 循环控制
        }
        // 玩家在攻击范围内时，按等级决定的概率改为攻击
        if (ui.board.playerY < units[i].y + 54 && ui.board.playerY > units[i].y + 42) {
            // The band requires playerY strictly between y + 42 and y + 54. Facing right, playerX
            // must be strictly between x + 10 and x + 70; facing left, strictly between x - 5 and
            // x + 55.
            if (units[i].facing == 0) {     // 怪物朝右
                if (ui.board.playerX - 10 > units[i].x && ui.board.playerX - 70 < units[i].x) {
                    // The draw must equal the unit's level, so the chance of attacking rises with
                    // level as the range from level to 7 narrows. A failed draw keeps the state
                    // taken from the pattern.
                    int rm = ui.randomInt(units[i].level, 7);
                    if (rm == units[i].level) {
                        units[i].state = 2;
                        // 攻击
                    }
                }
            } else {
                // 怪物朝左
                if (ui.board.playerX - 55 < units[i].x && ui.board.playerX + 5 > units[i].x) {
                    int rm = ui.randomInt(units[i].level, 7);
                    if (rm == units[i].level) {
                        units[i].state = 2;
                        // 攻击
                    }
                }
            }
        }
        // Must come after the state is chosen, so that the timer, stateDone and start frame match
        // the new state.
        resetState(i); // 重置状态
    }

    /**
     * Sets the start frame and clears the timer, stateDone and attackLanded. States 0, 1, 2, 3 and
     * 5 also turn to face the player. States 4 and 6 start on frame 5 and keep their facing, since
     * their arcs fly away from it.
     */
    public void resetState(int i) {
        // 根据新状态设置初始动画帧
        switch (units[i].state) {
            // 0:待机
            case 0:
                units[i].frame = 1;
                chooseFacing(i);
                break;
            // 1:追击玩家
            case 1:
                units[i].frame = 1;
                chooseFacing(i);
                break;
            // 2:攻击
            case 2:
                units[i].frame = 1;
                chooseFacing(i);
                break;
            // 3:受击
            case 3:
                units[i].frame = 1;
                chooseFacing(i);
                break;
            // 4:死亡(闪烁后消失)
            case 4:
                units[i].frame = 5;
                break;
            // 5:随机(随机位置移动)
            case 5:
                units[i].frame = 1;
                chooseFacing(i);
                break;
            // 6:被击飞后落地
            case 6:
                units[i].frame = 5;
                break;
            // 7:远离玩家
            case 7:
                // States 7, 8 and 9 keep their old facing here. driftTowardPlayer and
                // moveTowardTarget set facing when they move along x, while applyMove never
                // changes it.
                units[i].frame = 1;
                break;
            // 8:越界后返回场内
            case 8:
                units[i].frame = 1;
                break;
            // 9:移向固定点
            case 9:
                units[i].frame = 1;
                break;
        }
        // Clearing stateDone is what stops updateUnit from switching state again on the next tick.
        units[i].attackLanded = false; // 重置攻击状态
        units[i].stateTimer = 0; // 重置状态计时器
        units[i].stateDone = false;
    }

    /**
     * 朝向玩家
     */
    public void chooseFacing(int ix) {
        // x + 30 is the reference point, so a player exactly at x + 30, or further right, is faced
        // to the right.
        if (ui.board.playerX < units[ix].x + 30) { // 玩家在左侧则朝左，否则朝右
            units[ix].facing = 1;
        } else {
            units[ix].facing = 0;
        }
    }

    /**
     * 追踪玩家
     */
    public void chaseTarget(int ix) {
        // X轴追踪
        if (ui.board.playerX < units[ix].x) { // X轴 左移
            // Horizontally the unit holds still while the player is between x and x + 60.
            // Otherwise it steps toward the player and faces the way it moves.
            units[ix].facing = 1;
            units[ix].x -= units[ix].speed;
        } else if (ui.board.playerX - 60 > units[ix].x) { // X轴 右移
            units[ix].facing = 0;
            units[ix].x += units[ix].speed;
        }
        // Y轴追踪
        if (ui.board.playerY < units[ix].y + 48) { // Y轴 上移
            // The two Y tests overlap, so y changes on every tick and settles into a one-step
            // wobble. With playerY 200 and speed 1 the unit alternates between y 152 and 153, both
            // inside the attack band checked below.
            units[ix].y -= units[ix].speed;
        } else if (ui.board.playerY > units[ix].y + 28) { // Y轴 下移
            units[ix].y += units[ix].speed;
        }
        // 玩家进入攻击范围时立即攻击
        if (ui.board.playerY < units[ix].y + 54 && ui.board.playerY > units[ix].y + 42) {
            // Same band as in updateState but without the random draw, so a chasing unit attacks
            // as soon as it is in range.
            if (units[ix].facing == 0) {     // 怪物朝右
                if (ui.board.playerX - 10 > units[ix].x && ui.board.playerX - 70 < units[ix].x) {
                    units[ix].state = 2;
                    resetState(ix); // 重置状态
                }
            } else {                        // 怪物朝左
                if (ui.board.playerX - 55 < units[ix].x && ui.board.playerX + 5 > units[ix].x) {
                    units[ix].state = 2;
                    resetState(ix); // 重置状态
                }
            }
        }
    }

    /**
     * 越界后向场内移动
     */
    public void applyMove(int ix) {
        // returnDir comes from the bounds check in updateUnit: 0 after x <= -10, 1 after x >= 320,
        // 2 after y <= 110 and 3 after y >= 260. Any other value leaves the unit where it is.
        switch (units[ix].returnDir) {
            case 0: // 右移
                units[ix].x += units[ix].speed;
                break;
            case 1: // 左移
                units[ix].x -= units[ix].speed;
                break;
            case 2: // 下移
                units[ix].y += units[ix].speed;
                break;
            case 3: // 上移
                units[ix].y -= units[ix].speed;
                break;
        }
    }

    /**
     * 相对玩家位置移动，方向与玩家相背
     */
    public void driftTowardPlayer(int ix) {
        // Both axes move away from the player. x goes right, facing right, while the player is
        // left of x + 15, and goes left, facing left, while the player is right of x + 40; between
        // those two points x holds still.
        if (ui.board.playerX - 15 < units[ix].x) {
            units[ix].facing = 0;                   // 朝右
            units[ix].x += units[ix].speed;
        } else if (ui.board.playerX - 40 > units[ix].x) {
            units[ix].facing = 1;             // 朝左
            units[ix].x -= units[ix].speed;
        }
        // y never holds still. It grows while y is below the point 40 pixels above the player and
        // shrinks otherwise, so the unit drifts away from that point.
        if (ui.board.playerY - 40 < units[ix].y) {                  // 下移
            units[ix].y += units[ix].speed;
        } else {                                        // 上移
            units[ix].y -= units[ix].speed;
        }
    }

    /**
     * 随机移动
     */
    public void randomWalk(int ix) {
        // Each axis moves by speed times the value randomInt returns for -1 to 1, so the unit
        // jitters or stands still on each axis independently.
        units[ix].x += units[ix].speed * ui.randomInt(-1, 1);
        units[ix].y += units[ix].speed * ui.randomInt(-1, 1);
    }

    /**
     * 对玩家造成伤害
     */
    public void attackPlayer(int ix) {
        // In this class it is called only on attack tick 4, so each attack deals damage at most
        // once. resetState clears attackLanded when the next state starts.
        if (units[ix].state == 2) {
            ui.board.applyHit(units[ix].damage, units[ix].facing);
            units[ix].attackLanded = true; // 设置攻击标记
        }
    }

    /**
     * 承受攻击
     */
    public void takeDamage(int damage, int ix, int attr) {
        if (units[ix].state != 4) { // 只对存活单位造成伤害
            // && binds tighter than ||, so the test reads as phase 5 and state 5, or else state
            // 14. Either case sends the unit into knock-up state 6; otherwise it enters hit state
            // 3.
            if (ui.board.phase == 5 && ui.board.state == 5 || ui.board.state == 14) {
                units[ix].state = 6; // 击飞状态
            } else {

                units[ix].state = 3;
            }

            units[ix].lastDamage = damage;
            units[ix].health -= units[ix].lastDamage;
            // checkDeath runs after the subtraction and overrides the state with 4 when HP reaches
            // zero or below. The damage itself is kept in lastDamage.
            checkDeath(ix); // 检查是否死亡
            // A hit during the hit or knock-up state restarts that state from tick 0, so repeated
            // hits keep the unit stunned. resetState is not called, so frame, facing and
            // patternStep stay as they were.
            units[ix].stateTimer = 0;
            units[ix].stateDone = false;
            // attr 1 gives -10 and any other attr gives +10. Only the hit state applies the
            // knockback, once, on its tick 2.
            if (attr == 1) {
                units[ix].knockback = -10;
            } else {
                units[ix].knockback = 10;
            }
        }
    }

    /**
     * 死亡检查
     */
    public void checkDeath(int ix) {
        // HP of exactly 0 also counts as death.
        if (units[ix].health <= 0) { // HP耗尽
            units[ix].state = 4; // 死亡模式
            units[ix].stateTimer = 0;
            units[ix].stateDone = false;
        }
    }

    /**
     * 销毁怪物单位
     */
    public void killUnit(int ix) {
        // Clearing active returns the slot to spawnWave. placed stays set until spawnWave clears
        // it.
        units[ix].active = false;                 // 标记为未锁定
        // dropType 0 means no drop; the placement methods set values from 1 to 8.
        if (units[ix].dropType > 0) {
            // The pickup appears at x + 34 and y + 42; the y offset is the same one the placement
            // methods use for the event key.
            ui.pickups.spawn(units[ix].dropType,
                    units[ix].x + 34, units[ix].y + 42);
        }
        // Removes the event registered under the slot index stored in slot.
        ui.mapData.unregisterEvent(1, units[ix].slot);
    }
}
