/**
 * Tracks spawned units in a fixed table of rows and drives wave spawning from the map data held by
 * the owner. triggerEventsByStep and triggerEventsByTurn decide on each call whether the next
 * wave, numbered by owner.lives, may start, mostly by comparing activeCount with per-wave limits.
 * runEvents then walks that wave's rows in owner.mapTiles and hands each one to a schedule method,
 * a unit group on the owner, a boss, or loadText. The schedule methods take the first free
 * swordman or bowman, spawn it and record it with registerEvent, keyed by its posY;
 * unregisterEvent frees such a row and raises score. sortEventsByTime orders rows by key, and
 * refreshCounters scans in table order to set image flags on owner.imageLoader. eventTable and the
 * sort methods are static and shared by every instance, while activeCount belongs to each
 * instance.
 */
class EventScheduler {
    private int initialDelay;
    private int maxDelay;
    private int lastTick;
    private final int typeInstant;
    private final int typeRepeat;
    private final int typeDelayed;
    /**
     * The game object this scheduler reads stage, wave and map data from and spawns into; every
     * schedule and trigger method reads or writes its fields.
     */
    GameCanvas owner;
    // Each row: [0] kind, [1] 1 when in use or -1 when free, [2] object index, [3] sort key (1000 when free)
    public static int[][] eventTable = null;
    /**
     * The table is built with this many rows, and every scan and sortEventsByTime use it as the
     * row bound, so it has to match the length of eventTable.
     */
    public static int capacity = 20;
    /**
     * Column count of each row, set to 5 before the table is built; within this class only columns
     * 0 to 3 are written or swapped, so column 4 keeps the -1 set at construction.
     */
    public int slotWidth;
    /**
     * Number of rows taken by registerEvent and not yet freed by unregisterEvent; the trigger
     * methods compare it with per-wave limits to decide when the next wave starts.
     */
    public int activeCount;
    public int queuedA;
    public int queuedB;
    public int queuedC;
    public int queuedD;
    public int queuedE;
    int[] pendingIds;

    public EventScheduler(GameCanvas canvas) {
        this.typeInstant = 1;
        this.typeRepeat = 2;
        this.typeDelayed = 3;
        this.slotWidth = 5;
        this.pendingIds = null;
        this.owner = canvas;
        // eventTable is static, so building a second scheduler replaces the table that every other
        // user of eventTable sees, and the rows of the first are lost.
        this.eventTable = new int[capacity][this.slotWidth];

        // Every cell starts at -1, which marks the row free through column 1, and column 3 is then
        // set to 1000 so free rows sort after any row whose key is below 1000.
        for (int row = 0; row < capacity; row++) {
            for (int col = 0; col < this.slotWidth; col++) {
                this.eventTable[row][col] = -1;
            }
            this.eventTable[row][3] = 1000;
        }

        this.queuedA = 0;
        this.queuedB = 0;
        this.queuedC = 0;
        this.queuedD = 0;
        this.queuedE = 0;
        this.activeCount = 0;
    }

    /**
     * Takes the first swordman whose active flag is false, sets its type, spawns it at x and y
     * with param and its own index, then records it as kind 0. The search returns at the first
     * free one, so one call spawns at most one unit; if all swordmanCount units are active,
     * nothing is spawned and no row is recorded.
     */
    public void scheduleUnit(int type, int x, int y, int param) {
        // This runs before swordmen is read in the loop below.
        this.owner.allocSwordmen();

        for (int index = 0; index < GameCanvas.swordmanCount; index++) {
            if (!this.owner.swordmen[index].active) {
                this.owner.swordmen[index].setType(type);
                this.owner.swordmen[index].spawnAt(x, y, param, index);
                // posY is read after spawnAt, so the key is the spawn position. When no table row
                // is free, registerEvent records nothing, and the unit stays spawned with no row
                // and no rise in activeCount.
                this.registerEvent(0, index, this.owner.swordmen[index].posY);
                return;
            }
        }
    }

    /**
     * Same search and spawn as scheduleUnit, with a drop type drawn by style after spawning and
     * before the row is recorded, so the style overrides whatever spawnAt set.
     */
    public void scheduleUnitWithStyle(int type, int x, int y, int param, int style) {
        this.owner.allocSwordmen();

        for (int index = 0; index < GameCanvas.swordmanCount; index++) {
            if (!this.owner.swordmen[index].active) {
                this.owner.swordmen[index].setType(type);
                this.owner.swordmen[index].spawnAt(x, y, param, index);
                // Style 0 draws dropType with randomInt(1, 3), style 1 with (4, 6) and style 2 with
                // (4, 8). Any other style leaves dropType as it was after spawning.
                switch (style) {
                    case 0:
                        this.owner.swordmen[index].dropType = GameCanvas.randomInt(1, 3);
                        break;
                    case 1:
                        this.owner.swordmen[index].dropType = GameCanvas.randomInt(4, 6);
                        break;
                    case 2:
                        this.owner.swordmen[index].dropType = GameCanvas.randomInt(4, 8);
                }

                this.registerEvent(0, index, this.owner.swordmen[index].posY);
                return;
            }
        }
    }

    /**
     * Spawns through spawn(x, index), which takes no y, so any other coordinate comes from spawn
     * itself; the row key is still the unit's posY read afterwards.
     */
    public void scheduleUnitSimple(int type, int x, int param) {
        this.owner.allocSwordmen();

        for (int index = 0; index < GameCanvas.swordmanCount; index++) {
            if (!this.owner.swordmen[index].active) {
                this.owner.swordmen[index].setType(type);
                this.owner.swordmen[index].spawn(x, index);
                this.registerEvent(0, index, this.owner.swordmen[index].posY);
                return;
            }
        }
    }

    /**
     * Combines the spawn(x, index) call of scheduleUnitSimple with the style ranges of
     * scheduleUnitWithStyle. Example: style 1 sets dropType to randomInt(4, 6), while style 5
     * matches no case and keeps the value spawn left.
     */
    public void scheduleUnitStyled(int type, int x, int param, int style) {
        this.owner.allocSwordmen();

        for (int index = 0; index < GameCanvas.swordmanCount; index++) {
            if (!this.owner.swordmen[index].active) {
                this.owner.swordmen[index].setType(type);
                this.owner.swordmen[index].spawn(x, index);
                switch (style) {
                    case 0:
                        this.owner.swordmen[index].dropType = GameCanvas.randomInt(1, 3);
                        break;
                    case 1:
                        this.owner.swordmen[index].dropType = GameCanvas.randomInt(4, 6);
                        break;
                    case 2:
                        this.owner.swordmen[index].dropType = GameCanvas.randomInt(4, 8);
                }

                this.registerEvent(0, index, this.owner.swordmen[index].posY);
                return;
            }
        }
    }

    /**
     * Bowman counterpart of scheduleUnit: a bowman counts as free when its visible flag is false
     * rather than an active flag, the row is recorded as kind 2, and initAt takes the type itself,
     * so there is no separate setType call.
     */
    public void scheduleEffect(int type, int x, int y) {
        // This runs before bowmen is read in the loop below.
        this.owner.allocBowmen();

        for (int index = 0; index < GameCanvas.bowmanCount; index++) {
            if (!this.owner.bowmen[index].visible) {
                this.owner.bowmen[index].initAt(type, x, y, index);
                this.registerEvent(2, index, this.owner.bowmen[index].posY);
                return;
            }
        }
    }

    /**
     * initAt, then the style ranges, then a kind 2 row keyed on posY; at most one bowman is used
     * per call, and none when every one is visible.
     */
    public void scheduleEffectStyled(int type, int x, int y, int style) {
        this.owner.allocBowmen();

        for (int index = 0; index < GameCanvas.bowmanCount; index++) {
            if (!this.owner.bowmen[index].visible) {
                this.owner.bowmen[index].initAt(type, x, y, index);
                // Style sets dropType with the same three ranges as the swordmen's. Other
                // styles leave it as initAt set it.
                switch (style) {
                    case 0:
                        this.owner.bowmen[index].dropType = GameCanvas.randomInt(1, 3);
                        break;
                    case 1:
                        this.owner.bowmen[index].dropType = GameCanvas.randomInt(4, 6);
                        break;
                    case 2:
                        this.owner.bowmen[index].dropType = GameCanvas.randomInt(4, 8);
                }

                this.registerEvent(2, index, this.owner.bowmen[index].posY);
                return;
            }
        }
    }

    /**
     * Bowman counterpart of scheduleUnitSimple: init(type, x, index) with no y, recorded as kind 2
     * keyed on posY after init.
     */
    public void scheduleEffectSimple(int type, int x) {
        this.owner.allocBowmen();

        for (int index = 0; index < GameCanvas.bowmanCount; index++) {
            if (!this.owner.bowmen[index].visible) {
                this.owner.bowmen[index].init(type, x, index);
                this.registerEvent(2, index, this.owner.bowmen[index].posY);
                return;
            }
        }
    }

    /**
     * init followed by the style ranges; the row is recorded after dropType is set, but its key is
     * posY, which the style switch does not change.
     */
    public void scheduleEffectTyped(int type, int x, int style) {
        this.owner.allocBowmen();

        for (int index = 0; index < GameCanvas.bowmanCount; index++) {
            if (!this.owner.bowmen[index].visible) {
                this.owner.bowmen[index].init(type, x, index);
                switch (style) {
                    case 0:
                        this.owner.bowmen[index].dropType = GameCanvas.randomInt(1, 3);
                        break;
                    case 1:
                        this.owner.bowmen[index].dropType = GameCanvas.randomInt(4, 6);
                        break;
                    case 2:
                        this.owner.bowmen[index].dropType = GameCanvas.randomInt(4, 8);
                }

                this.registerEvent(2, index, this.owner.bowmen[index].posY);
                return;
            }
        }
    }

    /**
     * Quicksort over rows lo to hi, ordering by column 3 ascending. Example with keys 5, 1000, 2:
     * the pivot is 1000, rows 1 and 2 swap to give 5, 2, 1000, then the sub-range of rows 0 to 1
     * swaps to give 2, 5, 1000. A range with hi not above lo is left as it is.
     */
    private static void sortEvents(int lo, int hi) {
        int left = lo;
        int right = hi;
        if (hi > lo) {
            // The pivot is copied as a value before any swap, because swaps move whole rows and
            // the middle row may not hold the pivot key afterwards.
            int pivot = eventTable[(lo + hi) / 2][3];

            while (left <= right) {
                // The bounds left < hi and right > lo keep both scans inside the range when every
                // key lies on one side of the pivot.
                while (left < hi && eventTable[left][3] < pivot) {
                    ++left;
                }

                while (right > lo && eventTable[right][3] > pivot) {
                    --right;
                }

                if (left <= right) {
                    // Rows with equal keys are not exchanged, since that would not change the
                    // order, but both pointers still step past them.
                    if (eventTable[left][3] != eventTable[right][3]) {
                        // Columns 0 to 3 travel with the row; column 4 stays at its position.
                        for (int col = 0; col < 4; ++col) {
                            int temp = eventTable[left][col];
                            eventTable[left][col] = eventTable[right][col];
                            eventTable[right][col] = temp;
                        }
                    }

                    ++left;
                    --right;
                }
            }

            // After the partition, rows lo to right hold keys not above the pivot and rows left to
            // hi keys not below it, and each side is sorted only if it holds more than one row.
            if (lo < right) {
                sortEvents(lo, right);
            }

            if (left < hi) {
                sortEvents(left, hi);
            }
        }
    }

    /**
     * Sorts every row, used and free, by key. Free rows hold 1000, so they end up after every used
     * row keyed below 1000, while used rows keyed 1000 or more mix with free ones. Row positions
     * change, and unregisterEvent still finds its row because it matches on kind and index rather
     * than on slot.
     */
    public static void sortEventsByTime() {
        sortEvents(0, capacity - 1);
    }

    /**
     * This recounts in-use rows by kind and writes one presence flag per listed kind into
     * owner.imageLoader.
     */
    public void refreshCounters() {
        // One counter per kind that has a flag; each is only compared with zero below, so its
        // exact value does not matter.
        int countType0 = 0;
        int countType2 = 0;
        int countType1 = 0;
        int countType3 = 0;
        int countType10 = 0;
        int countType11 = 0;
        int countType12 = 0;
        int countType13 = 0;
        int countType14 = 0;
        int countType15 = 0;
        int countType16 = 0;
        int countType17 = 0;

        // Counts used rows seen so far for the cut against owner.mapData.activeCount, which is a
        // separate value from this scheduler's own activeCount.
        int activeSeen = 0;
        for (int i = 0; i < capacity; i++) {
            if (eventTable[i][1] == 1) {
                ++activeSeen;
                // Kinds other than 0 to 3 and 10 to 17 still count toward activeSeen, and so
                // toward the activeCount cut, but they set no flag.
                switch (eventTable[i][0]) {
                    case 0:
                        ++countType0;
                        break;
                    case 1:
                        ++countType1;
                        break;
                    case 2:
                        ++countType2;
                        break;
                    case 3:
                        ++countType3;
                        break;
                    case 10:
                        ++countType10;
                        break;
                    case 11:
                        ++countType11;
                        break;
                    case 12:
                        ++countType12;
                        break;
                    case 13:
                        ++countType13;
                        break;
                    case 14:
                        ++countType14;
                        break;
                    case 15:
                        ++countType15;
                        break;
                    case 16:
                        ++countType16;
                        break;
                    case 17:
                        ++countType17;
                }
            }

            // This check runs after every row, used or free. Scanning stops once activeCount used
            // rows have been counted, and with activeCount of 0 or less only row 0 is read. Rows
            // past the cut set no flag. Rows are read in table order, so after sortEventsByTime
            // the counted rows are the ones with the lowest keys.
            if (activeSeen >= this.owner.mapData.activeCount) {
                break;
            }
        }

        // Each flag becomes true when at least one counted row had its kind and false otherwise,
        // so a flag set by an earlier call is cleared when no counted row has that kind. Kind 0
        // maps to swordmanWanted, 2 to bowmanWanted, 1 to lanserWanted, 3 to banditWanted, and 10
        // to 17 to boss3Wanted through boss10Wanted. Example: counted rows of kinds 0, 0 and 2
        // leave only swordmanWanted and bowmanWanted true.
        if (countType0 == 0) {
            this.owner.imageLoader.swordmanWanted = false;
        } else {
            this.owner.imageLoader.swordmanWanted = true;
        }

        if (countType2 == 0) {
            this.owner.imageLoader.bowmanWanted = false;
        } else {
            this.owner.imageLoader.bowmanWanted = true;
        }

        if (countType1 == 0) {
            this.owner.imageLoader.lanserWanted = false;
        } else {
            this.owner.imageLoader.lanserWanted = true;
        }

        if (countType3 == 0) {
            this.owner.imageLoader.banditWanted = false;
        } else {
            this.owner.imageLoader.banditWanted = true;
        }

        if (countType10 == 0) {
            this.owner.imageLoader.boss3Wanted = false;
        } else {
            this.owner.imageLoader.boss3Wanted = true;
        }

        if (countType11 == 0) {
            this.owner.imageLoader.boss4Wanted = false;
        } else {
            this.owner.imageLoader.boss4Wanted = true;
        }

        if (countType12 == 0) {
            this.owner.imageLoader.boss5Wanted = false;
        } else {
            this.owner.imageLoader.boss5Wanted = true;
        }

        if (countType13 == 0) {
            this.owner.imageLoader.boss6Wanted = false;
        } else {
            this.owner.imageLoader.boss6Wanted = true;
        }

        if (countType14 == 0) {
            this.owner.imageLoader.boss7Wanted = false;
        } else {
            this.owner.imageLoader.boss7Wanted = true;
        }

        if (countType15 == 0) {
            this.owner.imageLoader.boss8Wanted = false;
        } else {
            this.owner.imageLoader.boss8Wanted = true;
        }

        if (countType16 == 0) {
            this.owner.imageLoader.boss9Wanted = false;
        } else {
            this.owner.imageLoader.boss9Wanted = true;
        }

        if (countType17 == 0) {
            this.owner.imageLoader.boss10Wanted = false;
        } else {
            this.owner.imageLoader.boss10Wanted = true;
        }
    }

    /**
     * Starts at most one wave per call. The last digit of the stage picks a rule table; wave 1
     * runs at once, later waves run only while activeCount is at or under a limit or a unit group
     * is null, and once the last wave is past, each call made with activeCount at 0 or less raises
     * missCount by one.
     */
    public void triggerEventsByStep() {
        // Example: stage 13 gives 3, and stages 10 and 20 give 0, which becomes 10. A negative
        // stage gives a negative remainder that matches no case, and nothing happens.
        int stageDigit = this.owner.stage % 10;
        if (stageDigit == 0) {
            stageDigit = 10;
        }

        switch (stageDigit) {
            case 1:
                // Wave 1 has no activeCount test, so the first wave of a stage starts on the first
                // call.
                if (this.owner.lives == 1) {
                    this.runEvents();
                    // lives is raised only after runEvents, because runEvents reads row lives - 1;
                    // raising it first would run the next wave's rows instead.
                    this.owner.lives++;
                } else if (this.owner.lives <= this.owner.mapRows) {
                    if (this.activeCount <= 2) {
                        this.runEvents();
                        this.owner.lives++;
                    }
                } else if (this.activeCount <= 0) {
                    this.owner.missCount++;
                }
                break;
            case 2:
                if (this.owner.lives == 1) {
                    this.runEvents();
                    this.owner.lives++;
                } else if (this.owner.lives < 6) {
                    if (this.activeCount <= 2) {
                        this.runEvents();
                        this.owner.lives++;
                    }
                } else if (this.owner.lives <= this.owner.mapRows) {
                    if (this.activeCount <= 3) {
                        this.runEvents();
                        this.owner.lives++;
                    }
                } else if (this.activeCount <= 0) {
                    this.owner.missCount++;
                }
                break;
            case 3:
                if (this.owner.lives == 1) {
                    this.runEvents();
                    this.owner.lives++;
                } else if (this.owner.lives < 7) {
                    if (this.activeCount <= 2) {
                        this.runEvents();
                        this.owner.lives++;
                    }
                } else if (this.owner.lives <= this.owner.mapRows) {
                    if (this.activeCount <= 1) {
                        this.runEvents();
                        this.owner.lives++;
                    }
                } else if (this.activeCount <= 0) {
                    this.owner.missCount++;
                }
                break;
            case 4:
                // From stage digit 4 on, most limits are fixed per wave number and mapRows is
                // not read. Waves above the listed ones fall to the default.
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 8:
                        if (this.activeCount <= 2) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                    case 6:
                        if (this.activeCount <= 3) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    // Example: wave 6 starts with up to 3 rows in use, wave 7 needs 1 or fewer,
                    // and from wave 9 on the call only counts misses.
                    case 7:
                        if (this.activeCount <= 1) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 5:
                // Waves 2, 3, 4 and 6 allow 2 rows, wave 5 allows 3, waves 7 and 8 allow 1, and
                // wave 9 onward only counts misses.
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        if (this.activeCount <= 2) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 5:
                        if (this.activeCount <= 3) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 7:
                    case 8:
                        if (this.activeCount <= 1) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 6:
                // Same rule as stage digit 1, with mapRows giving the last wave.
                if (this.owner.lives == 1) {
                    this.runEvents();
                    this.owner.lives++;
                } else if (this.owner.lives <= this.owner.mapRows) {
                    if (this.activeCount <= 2) {
                        this.runEvents();
                        this.owner.lives++;
                    }
                } else if (this.activeCount <= 0) {
                    this.owner.missCount++;
                }
                break;
            case 7:
                // Waves 2 to 6 allow 2 rows, wave 7 allows 3, wave 8 allows 1, and wave 9 onward
                // only counts misses.
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (this.activeCount <= 2) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 7:
                        if (this.activeCount <= 3) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 8:
                        if (this.activeCount <= 1) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 8:
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                        if (this.activeCount <= 2) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                    case 6:
                        if (this.activeCount <= 3) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 7:
                        // Wave 7 tests only whether owner.bowmen is null, and activeCount is not
                        // read for it.
                        if (this.owner.bowmen == null) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 9:
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 4:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                        if (this.activeCount <= 2) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                    case 5:
                    case 7:
                        // Waves 3, 5 and 7 need activeCount at 0 or less, that is no rows in use
                        // at all.
                        if (this.activeCount <= 0) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 10:
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 4:
                    case 10:
                        if (this.activeCount <= 2) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                        // These waves test whether owner.lancers is null instead of activeCount;
                        // wave 12 onward only counts misses.
                        if (this.owner.lancers == null) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 5:
                    case 8:
                        if (this.activeCount <= 0) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
        }

    }

    /**
     * Same wave rules as triggerEventsByStep, with the rule table picked from ticks instead of the
     * stage and with higher limits, up to 7 rows in use. Waves 1 to 11 are listed; wave 12 onward
     * only counts misses.
     */
    public void triggerEventsByTurn() {
        // Example: ticks 6 gives 6 % 4 + 1 = 3. ticks is read on each call, so the limits applied
        // to a wave depend on ticks at that moment; a negative ticks that is not a multiple of 4
        // gives a value below 1, which matches no case.
        switch (this.owner.ticks % 4 + 1) {
            case 1:
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 10:
                        // Waves 2 and 10 allow 6 rows, 3 and 4 allow 7, waves 5, 6, 7, 9 and 11
                        // allow 5, and wave 8 allows 3.
                        if (this.activeCount <= 6) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                    case 4:
                        if (this.activeCount <= 7) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                        if (this.activeCount <= 5) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 8:
                        if (this.activeCount <= 3) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 2:
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 10:
                        if (this.activeCount <= 6) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                        if (this.activeCount <= 7) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 4:
                    case 8:
                    case 11:
                        // Waves 4, 8 and 11 of this pattern wait for owner.bowmen to be null, and
                        // wave 9 waits for owner.bandits to be null, without reading activeCount.
                        if (this.owner.bowmen == null) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                        if (this.activeCount <= 5) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 9:
                        if (this.owner.bandits == null) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 3:
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 10:
                        if (this.activeCount <= 6) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                        if (this.activeCount <= 7) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 4:
                    case 7:
                        // Waves 4 and 7 wait for owner.swordmen to be null, and wave 8 for
                        // owner.bowmen.
                        if (this.owner.swordmen == null) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 5:
                    case 6:
                    case 9:
                    case 11:
                        if (this.activeCount <= 5) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 8:
                        if (this.owner.bowmen == null) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
                break;
            case 4:
                switch (this.owner.lives) {
                    case 1:
                        this.runEvents();
                        this.owner.lives++;
                        break;
                    case 2:
                    case 10:
                        if (this.activeCount <= 6) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 3:
                    case 4:
                        if (this.activeCount <= 7) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                        if (this.activeCount <= 5) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 6:
                        // Wave 6 of this pattern waits for owner.lancers to be null; the other
                        // waves use counts as in the first pattern.
                        if (this.owner.lancers == null) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    case 8:
                        if (this.activeCount <= 3) {
                            this.runEvents();
                            this.owner.lives++;
                        }
                        break;
                    default:
                        if (this.activeCount <= 0) {
                            this.owner.missCount++;
                        }
                }
        }

    }

    /**
     * Handles every row of the current wave in one call, so one wave can spawn several units,
     * place a boss and start text together. Rows with a category not listed fall to default and
     * are skipped without ending the loop.
     */
    public void runEvents() {
        // This reads the rows of wave lives - 1, so lives must be at least 1. Row layout: [0]
        // category, [1] variant, [2] onward arguments. The loop stops at mapCols rows or at the
        // first row whose category is -1, whichever comes first.
        for (int eventIndex = 0; eventIndex < this.owner.mapCols; eventIndex++) {
            if (this.owner.mapTiles[this.owner.lives - 1][eventIndex][0] == -1) {
                break;
            }

            // Category 0 creates swordmen, 1 drives the lancer group, 2 creates bowmen, 3 drives
            // the bandit group, 10 to 17 place one boss each, 21 to 40 load text, and 50 places
            // the boss that belongs to the stage digit.
            switch (this.owner.mapTiles[this.owner.lives - 1][eventIndex][0]) {
                case 0:
                    switch (this.owner.mapTiles[this.owner.lives - 1][eventIndex][1]) {
                        case 0:
                            // Variant 0 reads type from column 2, x from 3, y from 4 and param
                            // from 5.
                            this.scheduleUnit(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][5]);
                            break;
                        case 1:
                            // Variant 1 adds column 6 as the style. Example: a row with style 0 in
                            // column 6 gives the new swordman a dropType from randomInt(1, 3).
                            this.scheduleUnitWithStyle(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][5],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][6]);
                            break;
                        case 2:
                            // Variant 2 reads only type, x and param from columns 2 to 4; spawn is
                            // called without a y.
                            this.scheduleUnitSimple(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4]);
                            break;
                        case 3:
                            // Variant 3 reads type, x and param from columns 2 to 4 and the style
                            // from column 5; any variant other than 0 to 3 does nothing.
                            this.scheduleUnitStyled(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][5]);
                    }
                    break;
                case 1:
                    // The allocation runs before lancers is used, for every variant of this
                    // category.
                    this.owner.allocLancers();
                    // Variant 0 passes columns 2 and 3; variants 1 to 4 pass true first and start
                    // their arguments at column 3, so column 2 is not read for them.
                    switch (this.owner.mapTiles[this.owner.lives - 1][eventIndex][1]) {
                        case 0:
                            this.owner.lancers.spawnWave(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3]);
                            break;
                        case 1:
                            this.owner.lancers.activateUnit(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4]);
                            break;
                        case 2:
                            this.owner.lancers.setPathAndSpeed(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][5]);
                            break;
                        case 3:
                            this.owner.lancers.placeAtSpawn(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3]);
                            break;
                        case 4:
                            this.owner.lancers.setupWithRoute(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4]);
                    }
                    break;
                case 2:
                    // Variant 0 reads type, x and y from columns 2 to 4, variant 1 adds the style
                    // from column 5, variant 2 reads type and x, and variant 3 reads type, x and
                    // the style from column 4.
                    switch (this.owner.mapTiles[this.owner.lives - 1][eventIndex][1]) {
                        case 0:
                            this.scheduleEffect(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4]);
                            break;
                        case 1:
                            this.scheduleEffectStyled(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][5]);
                            break;
                        case 2:
                            this.scheduleEffectSimple(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3]);
                            break;
                        case 3:
                            this.scheduleEffectTyped(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4]);
                    }
                    break;
                case 3:
                    // allocBandits runs before bandits is used, and the variants map columns in
                    // the same way as the lancer ones, with column 2 read only by variant 0.
                    this.owner.allocBandits();
                    switch (this.owner.mapTiles[this.owner.lives - 1][eventIndex][1]) {
                        case 0:
                            this.owner.bandits.spawnEnemies(this.owner.mapTiles[this.owner.lives - 1][eventIndex][2],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][3]);
                            break;
                        case 1:
                            this.owner.bandits.scheduleShot(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4]);
                            break;
                        case 2:
                            this.owner.bandits.addTimedEvent(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][5]);
                            break;
                        case 3:
                            this.owner.bandits.placeEnemy(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3]);
                            break;
                        case 4:
                            this.owner.bandits.placeEnemyTimed(true, this.owner.mapTiles[this.owner.lives - 1][eventIndex][3],
                                    this.owner.mapTiles[this.owner.lives - 1][eventIndex][4]);
                    }
                    break;
                case 10:
                    // Each boss category allocates its boss before calling into it; no column past
                    // the category is read for these rows.
                    this.owner.allocBoss3();
                    this.owner.boss3.reset();
                    this.owner.boss3.isReady();
                    break;
                case 11:
                    this.owner.allocBoss4();
                    this.owner.boss4.reset();
                    break;
                case 12:
                    this.owner.allocBoss5();
                    // 320 / 6 is 53 in integer division, so this spawn point is (159, 370).
                    this.owner.boss5.spawn(320 / 6 * 3, 320 + 50);
                    break;
                case 13:
                    this.owner.allocBoss6();
                    // The same division gives 320 / 6 * 5 = 265, so this spawn point is (-20,
                    // 265).
                    this.owner.boss6.spawn(-20, 320 / 6 * 5);
                    break;
                case 14:
                    this.owner.allocBoss7();
                    this.owner.boss7.reset();
                    break;
                case 15:
                    this.owner.allocBoss8();
                    this.owner.boss8.spawn(320 / 6 * 3, 320 + 50);
                    break;
                case 16:
                    this.owner.allocBoss9();
                    this.owner.boss9.reset();
                    break;
                case 17:
                    this.owner.allocBoss10();
                    this.owner.boss10.setPosition(320 / 6 * 3, 320 + 50);
                    break;
                case 21:
                    // Categories 21 to 40 each load a text resource, passing the category itself
                    // as the first argument along with 0, 216 and false.
                    this.owner.loadText(
                            21,
                            "/txt/1stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 22:
                    this.owner.loadText(
                            22,
                            "/txt/2stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 23:
                    this.owner.loadText(
                            23,
                            "/txt/3stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 24:
                    this.owner.loadText(
                            24,
                            "/txt/4stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 25:
                    this.owner.loadText(
                            25,
                            "/txt/5stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 26:
                    this.owner.loadText(
                            26,
                            "/txt/6stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 27:
                    this.owner.loadText(
                            27,
                            "/txt/7stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 28:
                    this.owner.loadText(
                            28,
                            "/txt/8stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 29:
                    this.owner.loadText(
                            29,
                            "/txt/9stage_start_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 30:
                    this.owner.loadText(
                            30,
                            "/txt/10stage_boss_talking1.txt", 0,
                            216,
                            false
                    );
                    break;
                case 31:
                    this.owner.loadText(
                            31,
                            "/txt/10stage_boss_talking2.txt", 0,
                            216,
                            false
                    );
                    break;
                case 32:
                    this.owner.loadText(
                            32,
                            "/txt/10stage_start_talking3.txt", 0,
                            216,
                            false
                    );
                    break;
                case 33:
                    this.owner.loadText(
                            33,
                            "/txt/10stage_boss_talking4.txt", 0,
                            216,
                            false
                    );
                    break;
                case 34:
                    this.owner.loadText(
                            34,
                            "/txt/3stage_boss_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 35:
                    this.owner.loadText(
                            35,
                            "/txt/4stage_boss_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 36:
                    this.owner.loadText(
                            36,
                            "/txt/5stage_boss_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 37:
                    this.owner.loadText(
                            37,
                            "/txt/6stage_boss_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 38:
                    this.owner.loadText(
                            38,
                            "/txt/7stage_boss_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 39:
                    this.owner.loadText(
                            39,
                            "/txt/8stage_boss_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 40:
                    this.owner.loadText(
                            40,
                            "/txt/9stage_boss_talking.txt", 0,
                            216,
                            false
                    );
                    break;
                case 50:
                    // The stage digit is found as in triggerEventsByStep. Example: stage 15 gives
                    // 5, so boss5 spawns at (159, 370); digits 1 and 2 match no case and place no
                    // boss.
                    int stageNumber = this.owner.stage % 10;
                    if (stageNumber == 0) {
                        stageNumber = 10;
                    }

                    switch (stageNumber) {
                        case 3:
                            this.owner.allocBoss3();
                            this.owner.boss3.reset();
                            this.owner.boss3.isReady();
                            break;
                        case 4:
                            this.owner.allocBoss4();
                            this.owner.boss4.reset();
                            break;
                        case 5:
                            this.owner.allocBoss5();
                            this.owner.boss5.spawn(320 / 6 * 3, 320 + 50);
                            break;
                        case 6:
                            this.owner.allocBoss6();
                            this.owner.boss6.spawn(-20, 320 / 6 * 5);
                            break;
                        case 7:
                            this.owner.allocBoss7();
                            this.owner.boss7.reset();
                            break;
                        case 8:
                            this.owner.allocBoss8();
                            this.owner.boss8.spawn(320 / 6 * 3, 320 + 50);
                            break;
                        case 9:
                            this.owner.allocBoss9();
                            this.owner.boss9.reset();
                            break;
                        case 10:
                            this.owner.allocBoss10();
                            this.owner.boss10.setPosition(320 / 6 * 3, 320 + 50);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Fills the first row whose column 1 is -1 with the kind, marks it used, stores the index and
     * sets the key, then raises activeCount. Only the first free row is taken, so one call uses at
     * most one row; with every row in use nothing changes. Example: right after the constructor,
     * the first call fills row 0.
     */
    public void registerEvent(int type, int index, int param) {
        for (int slot = 0; slot < capacity; slot++) {
            // A row is judged free by column 1 alone, not by its key, so after sortEventsByTime
            // free rows are still found wherever they sit.
            if (this.eventTable[slot][1] == -1) {
                this.eventTable[slot][0] = type;
                this.eventTable[slot][1] = 1;
                this.eventTable[slot][2] = index;
                this.eventTable[slot][3] = param;
                this.activeCount++;
                break;
            }
        }

    }

    /**
     * Frees the first row that is in use with the given kind and index, resets its key to 1000 so
     * it sorts with the free rows, lowers activeCount and raises owner.score by one. If no row
     * matches, nothing changes, score included.
     */
    public void unregisterEvent(int type, int index) {
        for (int slot = 0; slot < capacity; slot++) {
            // Testing column 1 for 1 skips free rows that still hold an old kind and index, so a
            // unit already freed is not matched a second time.
            if (this.eventTable[slot][0] == type && this.eventTable[slot][1] == 1
                    && this.eventTable[slot][2] == index) {
                this.eventTable[slot][1] = -1;
                this.eventTable[slot][3] = 1000;
                this.activeCount--;
                this.owner.score++;
                break;
            }
        }

    }
}
