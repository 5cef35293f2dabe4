/*
 * Drives the player character on a MIDP canvas as a numbered state machine. enterState resets the
 * counters and picks sprites for the current state; updateState advances that state by one tick,
 * then runs projectiles, the impact effect, regeneration, the hit flash and the power-up overlay;
 * draw renders the body and the same overlays. Attacks check positions taken from
 * EventScheduler.eventTable against the player, the static projectile table or stored target
 * slots, then call the canvas's enemy objects to apply damage. Position, facing, combo phase and
 * projectiles are static, so they are shared and can be read without an instance. initGame must
 * run before resetState, updates or drawing, because it allocates every array those touch.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One player's stats, animation counters, combat bookkeeping and drawing. Most work reads or
 * writes fields on the owning canvas: camera, images, sounds, stage number and enemy arrays. A
 * change here often means a matching change to what the canvas exposes.
 */
class Player2 {
    /**
     * Owning canvas. enterState calls canvas.releaseBackground on every state change, so this must
     * be set before the first state change.
     */
    GameCanvas canvas;
    
    // Stats
    public int health;
    /**
     * Health bar length is healthPercent * 10 / 25, which maps 0..100 percent onto 0..40 pixels;
     * at full health 100 gives 40. It is recomputed by hand after each change to health or
     * maxHealth.
     */
    public int healthBarWidth;
    public int maxHealth;
    /**
     * Integer percent, truncated: 399 of 400 gives 99. maxHealth must stay above zero or the
     * division throws.
     */
    public int healthPercent;
    /**
     * Counts ticks up to the health regen threshold, 70 - healthRegenRate / 2. With rate 2 the
     * threshold is 69, so health rises by 2 every 70 ticks.
     */
    public int healthRegenTimer;
    public int healthRegenRate;
    
    public int ammo;
    public int ammoBarWidth;
    public int maxAmmo;
    public int ammoPercent;
    /**
     * Counts ticks up to the ammo regen threshold, 45 - ammoRegenRate / 3. With rate 1 the
     * threshold is 45, so ammo rises by 1 every 46 ticks.
     */
    public int ammoRegenTimer;
    public int ammoRegenRate;
    
    // Combat damage scale (grows with power-ups)
    public int baseSize;
    /**
     * Melee damage levels derived from baseSize by computeSizes. With baseSize 12 they are 12, 13
     * and 18. resolveHits picks one per combo phase.
     */
    public int smallSize, mediumSize, largeSize;
    /**
     * Further values from computeSizes. gap, wideRange and spacing are fireball, ice and lightning
     * damage; tripleSize is area-strike damage, sizeThreeHalves spin damage and doubleBaseSize
     * dash-strike damage. With baseSize 12 and gap 20 these are 54, 40, 18, 30 and 24.
     */
    public int gap, padding, tripleSize, wideRange, sizeThreeHalves, spacing, doubleBaseSize;
    
    // Movement speed
    public int walkSpeed = 9;
    /**
     * walkSpeed moves the player horizontally and speed moves them vertically. handleTouchInput
     * drops them to 4 and 3 inside slow zones. playSwingSound and drawPunch detect the zone by
     * testing walkSpeed == 4, so changing the slow value means changing those tests too.
     */
    public int speed = 8;
    
    // Animation / gameplay state
    public boolean initialized;
    /**
     * Set true at the end of every enterState and set false at the start of each attack, skill and
     * knockback updater.
     */
    public boolean needsRedraw;
    
    // Position
    public static int playerX;
    /**
     * playerX and playerY are static world coordinates. Drawing treats playerX as the horizontal
     * centre (it subtracts playerWidth >> 1) and playerY as the bottom edge (it subtracts
     * playerHeight).
     */
    public static int playerY;
    
    /**
     * Tick counter inside the current state. enterState zeroes it and each updater increments it
     * before its switch, so the first tick a state runs sees frame 1.
     */
    public int frame;
    /**
     * Cell index passed to drawRepeatGrid for the body image, set per state and per tick.
     */
    public int animFrame;
    /**
     * Secondary cell index for dust, trail and landing sprites drawn beside the body.
     */
    public int subFrame;
    /**
     * Cell shown for the charge aura in drawCombo and drawComboAlt. The casting updaters step it
     * 2, 3, 4 after release.
     */
    public int effectLevel;
    public boolean changed;
    /**
     * hitActive is raised by startHitEffect with hitTimer at 0. updateHitTimer clears it once
     * hitTimer passes 3, so the flash lasts four updates. Entering the melee state also clears it.
     */
    public int hitTimer;
    public boolean hitActive;
    /**
     * Set from GameCanvas.randomInt(20, 22) each time a hit effect starts.
     */
    public int sceneId;
    
    /**
     * 0 after moving right and 1 after moving left. Drawing passes it as the mirror flag and as
     * facing + 1 to drawRepeatGrid, and hit tests use it to choose which side of the player
     * counts.
     */
    public static int facing;
    /**
     * Current state code: 0 to 15, 50 for knockback, 100 for death. enterState, updateState and
     * draw all switch on it, so a new code needs a case in all three. Always assign state first
     * and then call enterState.
     */
    public int state;
    public int bonus;
    /**
     * Melee combo step 1 to 5. Entering state 5 sets it and it selects the swing in
     * runStageAttack, resolveHits and draw.
     */
    public static int phase;
    
    /**
     * resolveHits uses these five entries as per-category hit flags for one swing: 0 sprites, 1
     * traps, 2 bowmen, 3 bandits, 4 every other target kind. They are cleared after each
     * swing and in resetState.
     */
    public boolean[] inputFlags;
    /**
     * The combo step the next melee swing will use. resolveHits raises it after a connecting swing
     * and wraps 6 back to 1. Most non-melee state entries reset it to 1; idle and knockback leave
     * it unchanged.
     */
    public int hitCombo;
    /**
     * Time in milliseconds of the last connecting melee swing. A new swing continues the combo
     * only if it starts within 1000 ms of this.
     */
    public long lastHitTime;
    public long currentTime;
    
    // Projectiles
    public static boolean projectilesActive;
    /**
     * Four projectile slots of {active, x, y, direction}. A slot is free when its first entry is
     * 0. initGame allocates the table and releaseProjectiles nulls it; resetState and the
     * projectile code index it without a check, so they need initGame to have run after any
     * release.
     */
    public static int[][] projectiles = null; // {active, x, y, direction}
    
    /**
     * These two have more than one use. Walk states use them as small body offsets. Dodges store
     * the world position of the take-off puff in them. updateSpin stores the start x in offsetX so
     * drawRun can leave an afterimage there.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Vertical lift added to the body's draw y; negative values raise it. The dodge arc runs 0,
     * -22, -33, -38, -33, -22, 0.
     */
    public int jumpOffset;
    public int overlayFrame;
    public int flashTimer;
    /**
     * One shared type for all slots: 0 set by the fireball, 1 by the ice spell, 2 by lightning.
     * updateProjectiles and drawProjectiles read it every tick, so a new cast changes the damage
     * and look of shots already flying.
     */
    public int projectileType;
    
    /**
     * State of the burst drawn where an ice shard hits. startExplode fills these fields;
     * updateEffect advances effectStage and clears effectActive after six updates.
     */
    public boolean effectActive;
    public int effectTimer;
    public int effectX;
    public int effectY;
    public int effectDirection;
    public int effectStage;
    
    /**
     * Raised on entry to the special attack (10) and the multi-target strike (15), and lowered
     * when either finishes.
     */
    public boolean transitioning;
    
    /**
     * Sprite box size. Drawing centres the body on playerX with playerWidth >> 1 (25) and lifts it
     * by playerHeight. Projectile spawning uses both to place the shot.
     */
    public int playerWidth = 50;
    public int playerHeight = 45;
    
    /**
     * Set after the death animation reaches tick 30. While set, updateRegen is skipped.
     * restartStage clears it.
     */
    public boolean gameOver;
    
    // Target slots for the multi-target strike
    public int[] slotX;
    /**
     * slotX and slotY hold up to MAX_SLOTS strike positions, filled by loadSlots; slotCount is how
     * many were filled and slotIndex the one being struck.
     */
    public int[] slotY;
    public int slotCount;
    public int slotIndex;
    static final int MAX_SLOTS = 20;
    
    /**
     * Raised when state 15 is entered and lowered at the end of loadSlots. While raised,
     * updateState and draw skip the multi-target strike.
     */
    public boolean slotsBusy = false;
    /**
     * Power-up flash: impactLevel chooses the image and timeline, overlayImage is the current cell
     * and overlayTick counts the ticks of updateOverlay.
     */
    public boolean showingOverlay = false;
    public int overlayImage = 1;
    public int overlayTick = 0;
    public int impactLevel = 0;
    
    // Power-up tracking
    public boolean boosted;
    /**
     * Strip image for the current impactLevel, loaded by loadImpactImage and dropped by
     * clearImpact.
     */
    public Image impactImage = null;
    /**
     * True while the player stands in the stage 8 zone. applyHit then uses a 12-pixel knockback.
     */
    public boolean triggerArmed;
    
    public int counter = 0;

    public Player2(GameCanvas canvas) {
        // Only stores the canvas. Arrays and stats are set later by initGame, and calling
        // resetState before that would throw on the null arrays.
        this.canvas = canvas;
        this.gameOver = false;
    }
    
    /**
     * Release the projectile table.
     */
    public void releaseProjectiles() {
        // Drops the static table for every instance. Until initGame allocates a new one,
        // resetState, updateProjectiles and drawProjectiles would throw NullPointerException.
        projectiles = null;
        System.gc();
    }
    
    private void resetGame() {
        // Same effect as initGame.
        initGame();
    }
    
    public void initGame() {
        // Health
        health = 400;
        // maxHealth starts equal to health, so the bar starts full: percent 100 and width 40.
        maxHealth = health;
        healthPercent = (health * 100) / maxHealth;
        healthBarWidth = healthPercent * 10 / 25;
        healthRegenTimer = 0;
        healthRegenRate = 2;
        
        // Ammo
        ammo = 100;
        // Same scheme as health: 100 of 100 ammo gives percent 100 and a 40-pixel bar.
        maxAmmo = ammo;
        ammoPercent = (ammo * 100) / maxAmmo;
        ammoBarWidth = ammoPercent * 10 / 25;
        ammoRegenTimer = 0;
        ammoRegenRate = 1;
        
        // Scale
        baseSize = 12;
        gap = 20;
        // computeSizes must follow any change to baseSize or gap, or the damage values stay at
        // their old numbers.
        computeSizes();
        
        // The arrays are allocated before resetState, which writes into every one of them.
        slotX = new int[MAX_SLOTS];
        slotY = new int[MAX_SLOTS];
        inputFlags = new boolean[5];
        projectiles = new int[4][4];
        
        resetState();
    }
    
    public void restartStage() {
        // Returns to the spawn point and idle, refills health and ammo to the current maxima
        // (which keep power-up increases), and clears gameOver.
        resetState();
        health = maxHealth;
        ammo = maxAmmo;
        gameOver = false;
    }
    
    /**
     * Puts the player back at spawn, idle and facing right, and starts combo step 1. It clears
     * slots, hit flags and every projectile slot, then calls enterState for idle, which also
     * releases the canvas background. The arrays must already exist.
     */
    public void resetState() {
        // Spawn position
        playerX = (240 / 3) + (playerWidth >> 1);
        // x is 240 / 3 + 50 / 2 = 80 + 25 = 105, so the sprite's left edge starts at 80.
        playerY = 150;
        
        facing = 0;
        state = 0;
        phase = 1;
        hitCombo = 1;
        transitioning = false;
        
        // Clear slots
        slotCount = 0;
        slotIndex = 0;
        for (int i = 0; i < MAX_SLOTS; i++) {
            slotX[i] = 0;
            slotY[i] = 0;
        }
        
        for (int i = 0; i < 5; i++) {
            inputFlags[i] = false;
        }
        
        // Clear projectiles
        projectilesActive = false;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                projectiles[i][j] = 0;
            }
        }
        
        enterState();
    }
    
    /**
     * Integer arithmetic in a fixed order. With baseSize 12 and gap 20: tenth 1, small 12, medium
     * 13, large 18, tripleSize (18) * 3 = 54, wideRange 40, sizeThreeHalves 18, spacing 30, double
     * 24. With baseSize 13, tripleSize is 19 * 3 = 57, not 13 * 9 / 2 = 58, because it halves
     * first.
     */
    public void computeSizes() {
        int tenth = baseSize / 10;
        smallSize = baseSize;
        mediumSize = baseSize + tenth;
        largeSize = baseSize + baseSize / 2;
        tripleSize = (baseSize * 3 / 2) * 3;
        wideRange = gap * 2;
        sizeThreeHalves = baseSize * 3 / 2;
        spacing = gap * 3 / 2;
        doubleBaseSize = baseSize * 2;
    }
    
    public void enterState() {
        // Runs on every state change, including a change to the same state, such as a second hit
        // while already hurt.
        canvas.releaseBackground();
        
        // Each case zeroes frame and sets the first animation cell. Skill states (10 to 15 and 50)
        // also ask the canvas to load skill sprites before they are drawn.
        switch (state) {
            case 0: // Idle
                frame = 0;
                changed = false;
                animFrame = 1;
                offsetX = 0;
                offsetY = 0;
                break;
            case 1: // Move up
                frame = 0;
                changed = false;
                animFrame = 7;
                subFrame = 1;
                offsetX = 0;
                offsetY = 0;
                hitCombo = 1;
                break;
            case 2: // Move down
                frame = 0;
                changed = false;
                animFrame = 7;
                subFrame = 1;
                hitCombo = 1;
                offsetX = 0;
                offsetY = 0;
                break;
            case 3: // Move left
                frame = 0;
                changed = false;
                facing = 1;
                subFrame = 1;
                animFrame = 7;
                hitCombo = 1;
                offsetX = 0;
                offsetY = 0;
                break;
            case 4: // Move right
                frame = 0;
                changed = false;
                facing = 0;
                animFrame = 7;
                subFrame = 1;
                hitCombo = 1;
                offsetX = 0;
                offsetY = 0;
                break;
            case 5: // Melee combo
                frame = 0;
                changed = false;
                // Continues the combo if the last connecting swing was at most 1000 ms ago, using
                // hitCombo as the new phase. Example: a hit at time t leaves hitCombo 3; a swing
                // at t + 800 starts phase 3 with cell 12, while one at t + 1200 starts phase 1.
                currentTime = System.currentTimeMillis();
                if (currentTime - lastHitTime <= 1000L) {
                    phase = hitCombo;
                } else {
                    phase = 1;
                }
                
                switch (phase) {
                    case 1: animFrame = 3; break;
                    case 2: animFrame = 3; break;
                    case 3: animFrame = 12; break;
                    case 4: animFrame = 3; break;
                    case 5: animFrame = 5; break;
                }
                
                // Clears any hit flash still running from the previous swing, so each swing starts
                // its own.
                hitActive = false;
                break;
            case 6: // Dodge left
                frame = 0;
                changed = false;
                facing = 1;
                animFrame = 1;
                hitCombo = 1;
                subFrame = 1;
                // Saves the world position of the take-off puff, 18 pixels left of centre and 12
                // above the feet. drawJump draws it there while the player moves away.
                offsetX = playerX - 18;
                offsetY = playerY - 12;
                break;
            case 7: // Dodge right
                frame = 0;
                changed = false;
                facing = 0;
                animFrame = 1;
                hitCombo = 1;
                subFrame = 1;
                offsetX = playerX - 18;
                offsetY = playerY - 12;
                break;
            case 8: // Fireball
                frame = 0;
                changed = false;
                animFrame = 13;
                hitCombo = 1;
                break;
            case 9: // Take hit
                frame = 0;
                changed = false;
                animFrame = 16;
                hitCombo = 1;
                break;
            case 10: // Special attack
                frame = 0;
                changed = false;
                // Forces facing right, sets effectLevel 1, and marks the scene as running until
                // endScene finishes it.
                transitioning = true;
                canvas.loadSkillSprites();
                animFrame = 1;
                subFrame = 0;
                effectLevel = 1;
                facing = 0;
                hitCombo = 1;
                break;
            case 11: // Ice spell
                frame = 0;
                changed = false;
                canvas.loadSkillSprites();
                animFrame = 13;
                hitCombo = 1;
                break;
            case 12: // Spin attack
                frame = 0;
                changed = false;
                canvas.loadSkillSprites();
                animFrame = 3;
                hitCombo = 1;
                break;
            case 13: // Lightning
                frame = 0;
                changed = false;
                canvas.loadSkillSprites();
                animFrame = 13;
                hitCombo = 1;
                break;
            case 14: // Dash strike
                frame = 0;
                changed = false;
                canvas.loadSkillSprites();
                animFrame = 3;
                hitCombo = 1;
                break;
            case 15: // Multi-target strike
                frame = 0;
                changed = false;
                // slotsBusy goes up before loadSlots and loadSlots lowers it when the slots are
                // filled. facing is forced right.
                slotsBusy = true;
                transitioning = true;
                canvas.loadSkillSprites();
                animFrame = 3;
                facing = 0;
                loadSlots();
                hitCombo = 1;
                break;
            // Knockback keeps hitCombo, unlike most entries, so a combo can continue after it.
            case 50: // Hazard knockback
                frame = 0;
                changed = false;
                canvas.loadSkillSprites();
                animFrame = 1;
                break;
            case 100: // Death
                frame = 0;
                changed = false;
                animFrame = 16;
                break;
        }
        
        // Set true at the end, whichever case ran.
        needsRedraw = true;
    }
    
    /* ================================================================== */
    /*                         MAIN UPDATE                                */
    /* ================================================================== */
    public void updateState() {
        // State-specific logic
        switch (state) {
            // Idle: frame counts up and animFrame switches between cells 1 and 2 on even frames,
            // so the breathing pose changes every second tick.
            case 0: // Idle
                frame++;
                if (frame % 2 == 0) {
                    if (animFrame == 2) {
                        animFrame = 1;
                    } else {
                        animFrame = 2;
                    }
                }
                changed = true;
                // handleTouchInput runs only in idle and the four walk states, so slow zones and
                // stage hazards act only then; attacks, dodges and hurt states ignore them.
                handleTouchInput();
                break;
            case 1: // Move up
                handleTouchInput();
                moveUp();
                changed = true;
                break;
            case 2: // Move down
                handleTouchInput();
                moveDown();
                changed = true;
                break;
            case 3: // Move left
                handleTouchInput();
                moveLeft();
                changed = true;
                break;
            case 4: // Move right
                handleTouchInput();
                moveRight();
                changed = true;
                break;
            case 5: // Melee combo
                // From here the updaters can call enterState and switch state during the tick. The
                // secondary updates below then run with the new state.
                runStageAttack();
                break;
            case 6: // Dodge left
                dodgeLeft();
                break;
            case 7: // Dodge right
                dodgeRight();
                break;
            case 8: // Fireball
                castFireball();
                break;
            case 9: // Take hit
                updateHurt();
                break;
            case 10: // Special attack
                endScene();
                break;
            case 11: // Ice spell
                castIceSpell();
                break;
            case 12: // Spin attack
                updateSpin();
                break;
            case 13: // Lightning
                castLightning();
                break;
            case 14: // Dash strike
                updateRecovery();
                break;
            case 15: // Multi-target strike
                // While slotsBusy is still raised, the tick does nothing for this state.
                if (!slotsBusy) {
                    updateMultiHit();
                }
                break;
            case 50: // Hazard knockback
                updateAction();
                break;
            case 100: // Death
                updateFallAttack();
                break;
        }
        
        // Projectiles
        if (projectilesActive) {
            // Runs after the state update, so a projectile spawned on this tick also moves on this
            // tick.
            updateProjectiles();
        }
        
        // Impact effect
        if (effectActive) {
            updateEffect();
        }
        
        // Regen
        if (!gameOver) {
            // Regeneration stops for good once the death animation sets gameOver.
            updateRegen();
        }
        
        // Hit effect
        if (hitActive) {
            updateHitTimer();
        }
        
        // Power-up overlay
        if (showingOverlay) {
            updateOverlay();
        }
    }
    
    /* ================================================================== */
    /*                       POWER-UP EFFECTS                             */
    /* ================================================================== */
    
    public void loadImpactImage() {
        // Builds the path from impactLevel: level 3 loads "/img/impact_3.png". Any exception, such
        // as a missing file, is ignored and impactImage keeps its previous value.
        try {
            impactImage = Image.createImage("/img/impact_" + impactLevel + ".png");
            System.gc();
        } catch (Exception e) {}
    }
    
    public void clearImpact() {
        // Also resets impactLevel to 0, which makes updateOverlay do nothing on later ticks.
        impactLevel = 0;
        impactImage = null;
        System.gc();
    }
    
    public void updateOverlay() {
        // overlayTick counts up before the switch and is not reset in this method, so the code
        // that starts an overlay must zero it for the timeline to run from the beginning.
        overlayTick++;
        
        // Levels 1 to 3 step cells 2 through 5 every second tick, play a sound on tick 2 and end
        // on tick 10. Higher levels use three cells and end on tick 6.
        if (impactLevel > 0 && impactLevel < 4) {
            switch (overlayTick) {
                case 0: overlayImage = 1; break;
                case 2: overlayImage = 2; canvas.playSound(16); break;
                case 4: overlayImage = 3; break;
                case 6: overlayImage = 4; break;
                case 8: overlayImage = 5; break;
                case 10:
                    showingOverlay = false;
                    clearImpact();
                    break;
            }
        } else if (impactLevel != 0) {
            switch (overlayTick) {
                case 0: overlayImage = 1; break;
                case 2: overlayImage = 2; break;
                case 4: overlayImage = 3; break;
                case 6:
                    showingOverlay = false;
                    clearImpact();
                    break;
            }
        }
    }
    
    /* ================================================================== */
    /*                         EFFECTS                                    */
    /* ================================================================== */
    
    public void updateHitTimer() {
        // startHitEffect resets hitTimer to 0, so hitActive clears on the fourth call.
        hitTimer++;
        if (hitTimer > 3) {
            hitActive = false;
        }
    }
    
    /**
     * Timeline after startExplode zeroes the timer: updates 1 and 2 show stage 1, updates 3 to 5
     * stage 2, and update 6 hides the burst and zeroes the timer again.
     */
    public void updateEffect() {
        effectTimer++;
        if (effectTimer < 3) {
            effectStage = 1;
        } else if (effectTimer < 6) {
            effectStage = 2;
        } else if (effectTimer == 6) {
            effectActive = false;
            effectTimer = 0;
        }
    }
    
    /* ================================================================== */
    /*                         STATE – KNOCKBACK                          */
    /* ================================================================== */
    
    public void updateAction() {
        // Knockback from a stage hazard. On ticks 2 and 4 the player is pushed 10 pixels opposite
        // the way they face (right-facing moves left), with cells 2 and 3. Cells 4 and 5 show on
        // ticks 6 to 9, and tick 10 makes a last shift and returns to idle.
        frame++;
        needsRedraw = false;
        
        switch (frame) {
            case 0:
                animFrame = 1;
                if (facing == 0) {
                    playerX -= 10;
                    scrollCameraLeft();
                } else {
                    if (facing == 1) {
                        playerX += 10;
                        scrollCameraRight();
                    }
                }
                break;
            case 2:
                animFrame = 2;
                if (facing == 0) {
                    playerX -= 10;
                    scrollCameraLeft();
                } else {
                    if (facing == 1) {
                        playerX += 10;
                        scrollCameraRight();
                    }
                }
                break;
            case 4:
                animFrame = 3;
                if (facing == 0) {
                    playerX -= 10;
                    scrollCameraLeft();
                } else {
                    if (facing == 1) {
                        playerX += 10;
                        scrollCameraRight();
                    }
                }
                break;
            case 6:
            case 7:
                animFrame = 4;
                break;
            case 8:
            case 9:
                animFrame = 5;
                break;
            // Back to idle only at tick 10. Until then the player stays in state 50, and the stage
            // 10 zone check in handleTouchInput is not run.
            case 10:
                if (facing == 0) {
                    playerX -= 13;
                    scrollCameraLeft();
                } else if (facing == 1) {
                    playerX -= 2;
                    scrollCameraRight();
                }
                changed = true;
                state = 0;
                enterState();
                break;
        }
    }
    
    /**
     * Hazard damage of 5. It is ignored while dodging left (6) and while dead (100). Death takes
     * priority over knockback: with health 3, health drops to -2, is clamped to 0, and state
     * becomes 100 before enterState.
     */
    public void takeDamage() {
        if (state != 6 && state != 100) {
            state = 50;
            canvas.playSound(12);
            health -= 5;
            
            if (health <= 0) {
                health = 0;
                state = 100; // death
            }
            
            healthPercent = (health * 100) / maxHealth;
            healthBarWidth = healthPercent * 10 / 25;
            enterState();
        }
    }
    
    public void handleTouchInput() {
        // Stage number modulo 10, with 0 mapped to 10, so stages 11 and 21 use case 1 and stages
        // 10 and 20 use case 10.
        int sel = canvas.stage % 10;
        if (sel == 0) sel = 10;
        
        switch (sel) {
            // Slow zones are rectangles in world coordinates. Inside any of them walkSpeed and
            // speed drop to 4 and 3; outside they return to 9 and 8.
            case 1:
                // Slow zones
                if ((playerX >= 142 && playerX <= 292 && playerY >= 193 && playerY <= 220) ||
                    (playerX >= 78 && playerX <= 133 && playerY >= 220 && playerY <= 236) ||
                    (playerX >= 161 && playerX <= 217 && playerY >= 107 && playerY <= 118)) {
                    walkSpeed = 4;
                    speed = 3;
                } else {
                    walkSpeed = 9;
                    speed = 8;
                }
                break;
            case 3:
                if ((playerX >= 97 && playerX <= 149 && playerY >= 119 && playerY <= 135) ||
                    (playerX >= 168 && playerX <= 307 && playerY >= 119 && playerY <= 135)) {
                    walkSpeed = 4;
                    speed = 3;
                } else {
                    walkSpeed = 9;
                    speed = 8;
                }
                break;
            case 8:
                // triggerArmed is set before applyHit so that applyHit picks the 12-pixel
                // knockback. dir 1 turns the player right and pushes them left, into the hurt
                // state, so this check stops until idle returns.
                if (playerX >= 265 && playerX <= 320 && playerY >= 180 && playerY <= 215) {
                    triggerArmed = true;
                    applyHit(5, 1);
                } else {
                    triggerArmed = false;
                }
                break;
            case 10:
                // Standing in either rectangle starts a knockback via takeDamage, 5 damage each
                // time. Once idle resumes in the zone, it hits again.
                if ((playerX >= 198 && playerX <= 262 && playerY >= 177 && playerY <= 192) ||
                    (playerX >= 95 && playerX <= 159 && playerY >= 225 && playerY <= 240)) {
                    if (state != 50) {
                        takeDamage();
                    }
                }
                break;
            default:
                walkSpeed = 9;
                speed = 8;
                break;
        }
    }
    
    public void playSwingSound() {
        // Returns without a sound while canvas.music.currentIndex is 16.
        if (canvas.music.currentIndex == 16) return;
        
        int sel = canvas.stage % 10;
        if (sel == 0) sel = 10;
        
        // The sound depends on the stage and on whether a slow zone is active, which is read from
        // walkSpeed == 4.
        switch (sel) {
            case 1:
                if (walkSpeed == 4) {
                    canvas.playSound(24);
                } else {
                    canvas.playSound(22);
                }
                break;
            case 3:
                if (walkSpeed == 4) {
                    canvas.playSound(23);
                } else {
                    canvas.playSound(22);
                }
                break;
            default:
                canvas.playSound(22);
                break;
        }
    }
    
    /* ================================================================== */
    /*                         MOVEMENT – WALK                            */
    /* ================================================================== */
 
    private void moveUp() {
        // Walk cycle: frame 1 plays the step sound, frames 2 and 3 switch the trail cell, and
        // frame 5 wraps to 0, so the sound repeats every 5 ticks. animFrame cycles through 7 to
        // 11.
        frame++;
        switch (frame) {
            case 0: subFrame = 1; break;
            case 1: playSwingSound(); break;
            case 2:
            case 3: subFrame = 2; break;
            case 5: frame = 0; subFrame = 1; break;
        }
        
        animFrame++;
        if (animFrame > 11) animFrame = 7;
        
        switch (animFrame) {
            case 7: offsetX = 0; offsetY = 4; break;
            case 8: offsetX = 1; offsetY = 2; break;
            case 9:
            case 10:
            case 11: offsetX = 2; offsetY = 1; break;
        }
        
        // Moves before scrolling, so scrollCameraUp can clamp the new position.
        playerY -= speed;
        scrollCameraUp();
    }
    
    private void moveDown() {
        // Same cycle as moveUp, but moving down and clamped by scrollCameraDown.
        frame++;
        switch (frame) {
            case 0: subFrame = 1; break;
            case 1: playSwingSound(); break;
            case 2:
            case 3: subFrame = 2; break;
            case 5: frame = 0; subFrame = 1; break;
        }
        
        animFrame++;
        if (animFrame > 11) animFrame = 7;
        
        switch (animFrame) {
            case 7: offsetX = 0; offsetY = 4; break;
            case 8: offsetX = 1; offsetY = 2; break;
            case 9:
            case 10:
            case 11: offsetX = 2; offsetY = 1; break;
        }
        
        playerY += speed;
        scrollCameraDown();
    }
    
    private void moveLeft() {
        frame++;
        switch (frame) {
            case 0: subFrame = 1; break;
            case 1: playSwingSound(); break;
            case 2:
            case 3: subFrame = 2; break;
            case 5: frame = 0; subFrame = 1; break;
        }
        
        // Turns the player left on every tick, not only on entry, and mirrors the body offsets
        // with negative x.
        facing = 1;
        animFrame++;
        if (animFrame > 11) animFrame = 7;
        
        switch (animFrame) {
            case 7: offsetX = 0; offsetY = 4; break;
            case 8: offsetX = -1; offsetY = 2; break;
            case 9:
            case 10:
            case 11: offsetX = -2; offsetY = 1; break;
        }
        
        playerX -= walkSpeed;
        scrollCameraLeft();
    }
    
    private void moveRight() {
        frame++;
        switch (frame) {
            case 0: subFrame = 1; break;
            case 1: playSwingSound(); break;
            case 2:
            case 3: subFrame = 2; break;
            case 5: frame = 0; subFrame = 1; break;
        }
        
        // Turns the player right on every tick, and moves by walkSpeed rather than the vertical
        // speed.
        facing = 0;
        animFrame++;
        if (animFrame > 11) animFrame = 7;
        
        switch (animFrame) {
            case 7: offsetX = 0; offsetY = 4; break;
            case 8: offsetX = 1; offsetY = 2; break;
            case 9:
            case 10:
            case 11: offsetX = 2; offsetY = 1; break;
        }
        
        playerX += walkSpeed;
        scrollCameraRight();
    }
    
    /* ================================================================== */
    /*                     STATE – DODGE                                  */
    /* ================================================================== */
    
    private void dodgeLeft() {
        // Nine-tick hop. Ticks 2 to 7 each move 10 pixels left, 60 in all before camera clamping,
        // while jumpOffset traces the arc. Tick 9 returns to idle. The camera helper runs every
        // tick, including the last.
        frame++;
        switch (frame) {
            case 1: animFrame = 11; jumpOffset = 0; break;
            case 2:
                animFrame = 12;
                playerX -= 10;
                jumpOffset = -22;
                // The dodge sound plays once, on the take-off tick.
                canvas.playSound(18);
                subFrame = 2;
                break;
            case 3: playerX -= 10; jumpOffset = -33; break;
            case 4: playerX -= 10; jumpOffset = -38; break;
            case 5: playerX -= 10; jumpOffset = -33; break;
            case 6: subFrame = 1; animFrame = 9; playerX -= 10; jumpOffset = -22; break;
            case 7: playerX -= 10; jumpOffset = 0; animFrame = 1; break;
            case 8: subFrame = 2; break;
            // While in state 6, takeDamage and applyHit both ignore hits. State 7 is ignored only
            // by applyHit.
            case 9: changed = true; state = 0; enterState(); break;
        }
        scrollCameraLeft();
    }
    
    private void dodgeRight() {
        // Mirror of dodgeLeft: 60 pixels right over ticks 2 to 7, with the same arc and sound.
        frame++;
        switch (frame) {
            case 1: animFrame = 11; jumpOffset = 0; break;
            case 2:
                animFrame = 12;
                playerX += 10;
                jumpOffset = -22;
                canvas.playSound(18);
                subFrame = 2;
                break;
            case 3: playerX += 10; jumpOffset = -33; break;
            case 4: playerX += 10; jumpOffset = -38; break;
            case 5: playerX += 10; jumpOffset = -33; break;
            case 6: subFrame = 1; animFrame = 9; playerX += 10; jumpOffset = -22; break;
            case 7: playerX += 10; jumpOffset = 0; animFrame = 1; break;
            case 8: subFrame = 2; break;
            case 9: changed = true; state = 0; enterState(); break;
        }
        scrollCameraRight();
    }
    
    /* ================================================================== */
    /*                       STATE – FIRE FIREBALL                        */
    /* ================================================================== */
    private void castFireball() {
        // Cast timeline: cell 13 wind-up, cells 14 on ticks 2 to 5, release on tick 6, then
        // effectLevel steps 2, 3, 4 until idle on tick 12.
        frame++;
        needsRedraw = false;
        
        switch (frame) {
            case 0:
            case 1: animFrame = 13; break;
            case 2:
            case 3:
            case 4:
            case 5: animFrame = 14; break;
            case 6:
                animFrame = 15;
                effectLevel = 2;
                // projectileType is set before spawnFireball, so the new shot and any shots
                // already flying are handled as fireballs.
                projectileType = 0;
                canvas.playSound(26);
                spawnFireball();
                break;
            case 7:
                animFrame = 15;
                effectLevel = 2;
                break;
            case 8:
            case 9:
                animFrame = 15;
                effectLevel = 3;
                break;
            case 10:
            case 11:
                animFrame = 15;
                effectLevel = 4;
                break;
            case 12:
                changed = true;
                state = 0;
                enterState();
                break;
        }
    }
    
    private void spawnFireball() {
        // Uses the first free slot only and stops, so one call spawns at most one shot. With all
        // four slots busy nothing is spawned and no ammo is charged.
        for (int i = 0; i < 4; i++) {
            if (projectiles[i][0] == 0) {
                // Charges 3 ammo, floored at 0, and refreshes the ammo bar.
                ammo -= 3;
                if (ammo < 0) ammo = 0;
                ammoPercent = (ammo * 100) / maxAmmo;
                ammoBarWidth = ammoPercent * 10 / 25;
                
                projectiles[i][0] = 1;
                if (facing == 0) {
                    // Spawns at the front edge: playerX + 50 - 15 = playerX + 35 facing right,
                    // playerX - 35 facing left. y is playerY - 22 - 1, so adding 23 back later
                    // recovers the cast height.
                    projectiles[i][1] = playerX + playerWidth - 15;
                } else {
                    projectiles[i][1] = playerX - playerWidth + 15;
                }
                projectiles[i][2] = playerY - (playerHeight >> 1) - 1;
                projectiles[i][3] = facing;
                break;
            }
        }
        projectilesActive = true;
    }
    
    private void spawnIceShard() {
        // Same slot search as spawnFireball, but charges 10 ammo and spawns 10 pixels closer to
        // the player: playerX ± 25.
        for (int i = 0; i < 4; i++) {
            if (projectiles[i][0] == 0) {
                ammo -= 10;
                if (ammo < 0) ammo = 0;
                ammoPercent = (ammo * 100) / maxAmmo;
                ammoBarWidth = ammoPercent * 10 / 25;
                
                projectiles[i][0] = 1;
                if (facing == 0) {
                    projectiles[i][1] = playerX + playerWidth - 25;
                } else {
                    projectiles[i][1] = playerX - playerWidth + 25;
                }
                projectiles[i][2] = playerY - (playerHeight >> 1) - 1;
                projectiles[i][3] = facing;
                break;
            }
        }
        projectilesActive = true;
    }
    
    private void spawnLightningBolt() {
        // Same as spawnIceShard: 10 ammo and playerX ± 25. castLightning charges another 10 on its
        // last tick, so a full cast costs 20.
        for (int i = 0; i < 4; i++) {
            if (projectiles[i][0] == 0) {
                ammo -= 10;
                if (ammo < 0) ammo = 0;
                ammoPercent = (ammo * 100) / maxAmmo;
                ammoBarWidth = ammoPercent * 10 / 25;
                
                projectiles[i][0] = 1;
                if (facing == 0) {
                    projectiles[i][1] = playerX + playerWidth - 25;
                } else {
                    projectiles[i][1] = playerX - playerWidth + 25;
                }
                projectiles[i][2] = playerY - (playerHeight >> 1) - 1;
                projectiles[i][3] = facing;
                break;
            }
        }
        projectilesActive = true;
    }
    
    /* ================================================================== */
    /*                         ATTACK PHASES                              */
    /* ================================================================== */
    
    private void runStageAttack() {
        // Each combo phase runs in this order: on tick 1 the animation, sound and any lunge; then
        // a single resolveHits; then idle. Phases 1 to 4 hit on tick 2 and end on tick 5. Phase 5
        // hits on tick 3 and ends on tick 9.
        switch (phase) {
            case 1:
                needsRedraw = false;
                frame++;
                if (frame == 1) {
                    animFrame = 4;
                    canvas.playSound(1);
                } else if (frame == 2) {
                    resolveHits();
                } else if (frame >= 5) {
                    changed = true;
                    state = 0;
                    enterState();
                }
                break;
                
            case 2:
                needsRedraw = false;
                frame++;
                if (frame == 1) {
                    // The lunge follows facing: 7 pixels in phases 2 and 4, 8 in phase 3, 12 in
                    // phase 5, none in phase 1.
                    if (facing == 1) {
                        playerX -= 7;
                        scrollCameraLeft();
                    } else {
                        playerX += 7;
                        scrollCameraRight();
                    }
                    animFrame = 5;
                    canvas.playSound(2);
                } else if (frame == 2) {
                    resolveHits();
                } else if (frame >= 5) {
                    changed = true;
                    state = 0;
                    enterState();
                }
                break;
                
            case 3:
                needsRedraw = false;
                frame++;
                if (frame == 1) {
                    animFrame = 4;
                    canvas.playSound(1);
                    if (facing == 1) {
                        playerX -= 8;
                        scrollCameraLeft();
                    } else {
                        playerX += 8;
                        scrollCameraRight();
                    }
                } else if (frame == 2) {
                    resolveHits();
                } else if (frame >= 5) {
                    changed = true;
                    state = 0;
                    enterState();
                }
                break;
                
            case 4:
                needsRedraw = false;
                frame++;
                if (frame == 1) {
                    if (facing == 1) {
                        playerX -= 7;
                        scrollCameraLeft();
                    } else {
                        playerX += 7;
                        scrollCameraRight();
                    }
                    animFrame = 5;
                    canvas.playSound(2);
                } else if (frame == 2) {
                    resolveHits();
                } else if (frame >= 5) {
                    changed = true;
                    state = 0;
                    enterState();
                }
                break;
                
            case 5:
                needsRedraw = false;
                frame++;
                if (frame == 1) {
                    animFrame = 5;
                    jumpOffset = 0;
                } else if (frame == 3) {
                    if (facing == 1) {
                        playerX -= 12;
                        scrollCameraLeft();
                    } else {
                        playerX += 12;
                        scrollCameraRight();
                    }
                    animFrame = 6;
                    jumpOffset = 0;
                    canvas.playSound(1);
                    resolveHits();
                } else if (frame >= 9) {
                    changed = true;
                    state = 0;
                    enterState();
                }
                break;
        }
    }
    
    /**
     * Special attack, 43 ticks long. A sound plays on tick 1, another on ticks 22 to 37, and on
     * tick 43 the scene images load and every listed enemy takes the area hit.
     */
    private void endScene() {
        needsRedraw = false;
        frame++;
        switch (frame) {
            case 1: canvas.playSound(27); break;
            case 22:
            case 26:
            case 29:
            case 33:
            case 37: canvas.playSound(28); break;
            case 43:
                // busy is raised only around loadSceneImages, and canvas.state is set before that
                // call.
                canvas.busy = true;
                canvas.state = 60;
                canvas.loadSceneImages();
                canvas.busy = false;
                transitioning = false;
                // Damage is dealt while state is still 10, then 40 ammo is charged (floored at 0),
                // and only then does the player return to idle.
                applyAttackHitsAlt();
                ammo -= 40;
                if (ammo < 0) ammo = 0;
                ammoPercent = (ammo * 100) / maxAmmo;
                ammoBarWidth = ammoPercent * 10 / 25;
                changed = true;
                state = 0;
                enterState();
                break;
        }
    }
    
    /**
     * Same timeline as castFireball, with type 1 set before spawnIceShard.
     */
    private void castIceSpell() {
        needsRedraw = false;
        frame++;
        switch (frame) {
            case 0:
            case 1: animFrame = 13; break;
            case 2:
            case 3:
            case 4:
            case 5: animFrame = 14; break;
            case 6:
                animFrame = 15;
                effectLevel = 2;
                projectileType = 1;
                canvas.playSound(31);
                spawnIceShard();
                break;
            case 7:
                animFrame = 15;
                effectLevel = 2;
                break;
            case 8:
            case 9:
                animFrame = 15;
                effectLevel = 3;
                break;
            case 10:
            case 11:
                animFrame = 15;
                effectLevel = 4;
                break;
            case 12:
                changed = true;
                state = 0;
                enterState();
                break;
        }
    }
    
    /**
     * Spin attack: the start x is kept in offsetX on ticks 1 and 2, checkHits runs once on tick 3
     * before any movement, and the player then dashes 50 pixels on ticks 3 and 5. Tick 7 turns
     * them around and tick 9 moves 5 more pixels along the dash direction. Tick 11 charges 15 ammo
     * and returns to idle.
     */
    private void updateSpin() {
        needsRedraw = false;
        frame++;
        switch (frame) {
            case 0:
            case 1:
            case 2:
                offsetX = playerX;
                animFrame = 3;
                break;
            case 3:
                checkHits();
                animFrame = 7;
                if (facing == 1) {
                    // The camera helper can clamp this, so near a view edge the dash covers less
                    // than 50 pixels.
                    playerX -= 50;
                    scrollCameraLeft();
                } else {
                    playerX += 50;
                    scrollCameraRight();
                }
                subFrame = 1;
                canvas.playSound(29);
                break;
            case 5:
                animFrame = 8;
                if (facing == 1) {
                    playerX -= 50;
                    scrollCameraLeft();
                } else {
                    playerX += 50;
                    scrollCameraRight();
                }
                subFrame = 1;
                break;
            case 7:
                animFrame = 2;
                if (facing == 1) {
                    facing = 0;
                } else {
                    facing = 1;
                }
                subFrame = 2;
                break;
            case 9:
                if (facing == 1) {
                    playerX += 5;
                } else {
                    playerX -= 5;
                }
                subFrame = 3;
                break;
            case 11:
                // Ammo is charged only when the spin finishes; leaving state 12 early costs
                // nothing.
                ammo -= 15;
                if (ammo < 0) ammo = 0;
                ammoPercent = (ammo * 100) / maxAmmo;
                ammoBarWidth = ammoPercent * 10 / 25;
                changed = true;
                state = 0;
                enterState();
                changed = true;
                state = 0;
                enterState();
                break;
        }
    }
    
    /**
     * Same timeline as castFireball, with type 2. It charges 10 ammo at release and 10 more on
     * tick 12 after returning to idle.
     */
    private void castLightning() {
        needsRedraw = false;
        frame++;
        switch (frame) {
            case 0:
            case 1: animFrame = 13; break;
            case 2:
            case 3:
            case 4:
            case 5: animFrame = 14; break;
            case 6:
                animFrame = 15;
                effectLevel = 2;
                projectileType = 2;
                spawnLightningBolt();
                canvas.playSound(32);
                break;
            case 7:
                animFrame = 15;
                effectLevel = 2;
                break;
            case 8:
            case 9:
                animFrame = 15;
                effectLevel = 3;
                break;
            case 10:
            case 11:
                animFrame = 15;
                effectLevel = 4;
                break;
            case 12:
                changed = true;
                state = 0;
                enterState();
                ammo -= 10;
                if (ammo < 0) ammo = 0;
                ammoPercent = (ammo * 100) / maxAmmo;
                ammoBarWidth = ammoPercent * 10 / 25;
                break;
        }
    }
    
    /**
     * Dash strike: animation and sound on tick 2, one resolveHits on tick 4, then idle and 15 ammo
     * after tick 6. resolveHits sees state 14 and uses a 65 × 20 box with doubleBaseSize damage,
     * whatever the phase.
     */
    private void updateRecovery() {
        needsRedraw = false;
        frame++;
        if (frame == 2) {
            animFrame = 5;
            canvas.playSound(30);
        } else if (frame == 4) {
            resolveHits();
        } else if (frame > 6) {
            changed = true;
            state = 0;
            enterState();
            ammo -= 15;
            if (ammo < 0) ammo = 0;
            ammoPercent = (ammo * 100) / maxAmmo;
            ammoBarWidth = ammoPercent * 10 / 25;
        }
    }
    
    /**
     * Visits each loaded slot in turn, 6 ticks per slot. Ticks 1 and 2 show cell 3, ticks 3 and 5
     * move the slot's x 45 pixels right, and tick 6 moves to the next slot. The player's own
     * position never changes; drawMultiHit draws at the slot instead. Three slots take 18 ticks.
     */
    private void updateMultiHit() {
        needsRedraw = false;
        frame++;
        switch (frame) {
            case 0:
            case 1:
            case 2:
                animFrame = 3;
                break;
            case 3:
                animFrame = 7;
                slotX[slotIndex] += 45;
                subFrame = 1;
                canvas.playSound(29);
                break;
            case 5:
                animFrame = 8;
                slotX[slotIndex] += 45;
                subFrame = 1;
                break;
            case 6:
                slotIndex++;
                // Once the index passes the last slot, every listed enemy takes tripleSize, 30
                // ammo is charged, and the player returns to idle. With slotCount 0 this happens
                // after the first pass, since 1 ≥ 0.
                if (slotIndex >= slotCount) {
                    // All targets visited
                    transitioning = false;
                    applyAttackHits();
                    changed = true;
                    state = 0;
                    enterState();
                    ammo -= 30;
                    if (ammo < 0) ammo = 0;
                    ammoPercent = (ammo * 100) / maxAmmo;
                    ammoBarWidth = ammoPercent * 10 / 25;
                } else {
                    animFrame = 3;
                    // Zeroed so that the next tick is frame 1 for the next slot.
                    frame = 0;
                }
                break;
        }
    }
    
    /* ================================================================
     * LOAD SLOTS
     * ================================================================ */
    
    private void loadSlots() {
        // Zeroes the slots, then records one position per event-table row whose column 1 equals 1,
        // using each enemy kind's own offsets. Boss kinds fill a slot only when the boss is active
        // and its image set is present; otherwise the slot stays 0, but slotCount still counts it.
        slotCount = 0;
        slotIndex = 0;
        for (int i = 0; i < MAX_SLOTS; i++) {
            slotX[i] = 0;
            slotY[i] = 0;
        }
        
        int found = 0;
        // No more than MAX_SLOTS rows may match, or slotX[slotCount] goes out of bounds.
        for (int i = 0; i < EventScheduler.capacity; i++) {
            if (EventScheduler.eventTable[i][1] == 1) {
                found++;
                switch (EventScheduler.eventTable[i][0]) {
                    case 0:
                        slotX[slotCount] = canvas.swordmen[EventScheduler.eventTable[i][2]].posX - 40;
                        slotY[slotCount] = canvas.swordmen[EventScheduler.eventTable[i][2]].posY;
                        break;
                    case 1:
                        slotX[slotCount] = canvas.lancers.units[EventScheduler.eventTable[i][2]].x - 40;
                        slotY[slotCount] = canvas.lancers.units[EventScheduler.eventTable[i][2]].y + 36;
                        break;
                    case 2:
                        slotX[slotCount] = canvas.bowmen[EventScheduler.eventTable[i][2]].posX - 40;
                        slotY[slotCount] = canvas.bowmen[EventScheduler.eventTable[i][2]].posY;
                        break;
                    case 3:
                        slotX[slotCount] = canvas.bandits.enemies[EventScheduler.eventTable[i][2]].soundOn - 40;
                        slotY[slotCount] = canvas.bandits.enemies[EventScheduler.eventTable[i][2]].stageIndex + 39;
                        break;
                    case 10:
                        if (canvas.boss3.active) {
                            if (canvas.boss3Images != null) {
                                slotX[slotCount] = canvas.boss3.posX;
                                slotY[slotCount] = canvas.boss3.posY;
                            }
                        }
                        break;
                    case 11:
                        if (canvas.boss4.active) {
                            if (canvas.itemImagesB != null) {
                                slotX[slotCount] = canvas.boss4.x;
                                slotY[slotCount] = canvas.boss4.y;
                            }
                        }
                        break;
                    case 12:
                        if (canvas.boss5.active) {
                            if (canvas.itemImagesC != null) {
                                slotX[slotCount] = canvas.boss5.posX + canvas.boss5.xShift - 15;
                                slotY[slotCount] = canvas.boss5.posY + canvas.boss5.yShift;
                            }
                        }
                        break;
                    case 13:
                        if (canvas.boss6.active) {
                            if (canvas.itemImagesD != null) {
                                slotX[slotCount] = canvas.boss6.posX + 9;
                                slotY[slotCount] = canvas.boss6.posY + 35;
                            }
                        }
                        break;
                    case 14:
                        if (canvas.boss7.active) {
                            if (canvas.itemImagesE != null) {
                                slotX[slotCount] = canvas.boss7.posX;
                                slotY[slotCount] = canvas.boss7.posY;
                            }
                        }
                        break;
                    case 15:
                        if (canvas.boss8.active) {
                            if (canvas.itemImagesF != null) {
                                slotX[slotCount] = canvas.boss8.posX + 12;
                                slotY[slotCount] = canvas.boss8.posY + 35;
                            }
                        }
                        break;
                    case 16:
                        if (canvas.boss9.iActive) {
                            if (canvas.itemImagesG != null) {
                                slotX[slotCount] = canvas.boss9.iPosX;
                                slotY[slotCount] = canvas.boss9.iPosY;
                            }
                        }
                        break;
                    case 17:
                        if (canvas.boss10.active) {
                            if (canvas.itemImagesH != null) {
                                slotX[slotCount] = canvas.boss10.x + 9;
                                slotY[slotCount] = canvas.boss10.y + 35;
                            }
                        }
                        break;
                }
                slotCount++;
            }
            
            // Stops after mapData.activeCount matches. With activeCount 0 only row 0 is examined.
            if (found >= canvas.mapData.activeCount) break;
        }
        
        slotsBusy = false;
    }
    
    public void applyHit(int damage, int dir) {
        // Enemy hit. It is ignored during both dodges, death and the spin (12). Otherwise the
        // player enters the hurt state 9, or death at 0 health. A second hit while already hurt
        // restarts the hurt animation through enterState.
        if (state != 6 && state != 7 && state != 100 && state != 12) {
            // state = 'take hit'
            state = 9;
            
            health -= damage;
            if (health <= 0) {
                health = 0;
                // state = 'death'
                state = 100;
            }
            
            healthPercent = (health * 100) / maxHealth;
            healthBarWidth = healthPercent * 10 / 25;
            
            // dir > 0 turns the player right and pushes them left by dist. Any other dir turns
            // them left and pushes them right.
            if (dir > 0) {
                facing = 0;
            } else {
                facing = 1;
            }
            
            // Knockback is 4 pixels unless the current boss attack says otherwise. For example, on
            // stage 17 (selector 7), boss7.lastAttack 1 gives 10. The stage 8 trap overrides
            // everything with 12.
            int dist = 4;
            int sel = canvas.stage % 10;
            if (sel == 0) sel = 10;
            
            switch (sel) {
                case 4:
                    if (canvas.boss4 != null) {
                        switch (canvas.boss4.hitIndex) {
                            case 0: dist = 15; break;
                        }
                    }
                    break;
                case 5:
                    if (canvas.boss5 != null) {
                        switch (canvas.boss5.state) {
                            default: break;
                        }
                    }
                    break;
                case 7:
                    if (canvas.boss7 != null) {
                        switch (canvas.boss7.lastAttack) {
                            case 0: dist = 20; break;
                            case 1: dist = 10; break;
                        }
                    }
                    break;
                case 9:
                    if (canvas.boss9 != null) {
                        switch (canvas.boss9.iSubState_Attack_ID) {
                            case 0: dist = 7; break;
                            case 1:
                            case 2: dist = 20; break;
                        }
                    }
                    break;
            }
            
            if (triggerArmed) {
                dist = 12;
            }
            
            if (facing == 0) {
                playerX -= dist;
                scrollCameraLeft();
            } else if (facing == 1) {
                playerX += dist;
                scrollCameraRight();
            }
            
            enterState();
        }
    }
    
    private void updateHurt() {
        // Five-tick hurt pose; the sound plays on tick 2, and idle returns on tick 5.
        animFrame = 16;
        frame++;
        if (frame == 2) {
            canvas.playSound(10);
        }
        if (frame >= 5) {
            changed = true;
            state = 0;
            enterState();
        }
    }
    
    private void updateFallAttack() {
        // Death fall: the player drifts back (away from facing) and up, makes a larger hop on tick
        // 3, falls 7 pixels per tick on ticks 4 to 7, and bounces on ticks 8 to 11. The canvas
        // animation starts on tick 9. gameOver is raised on tick 30 and frame keeps counting after
        // it.
        frame++;
        switch (frame) {
            case 0:
            case 1:
            case 2:
                if (facing == 0) {
                    playerX -= 3;
                } else {
                    playerX += 3;
                }
                playerY -= 2;
                animFrame = 16;
                break;
            case 3:
                if (facing == 0) {
                    playerX -= 6;
                } else {
                    playerX += 6;
                }
                playerY -= 18;
                animFrame = 18;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                if (facing == 0) {
                    playerX -= 6;
                } else {
                    playerX += 6;
                }
                playerY += 7;
                break;
            case 8:
                animFrame = 17;
                playerY -= 3;
                break;
            case 9:
                animFrame = 17;
                playerY -= 3;
                // The animation position is given relative to the player's current world
                // coordinates, taken after this tick's lift.
                canvas.startAnimation(playerX - 45, playerY - 14, playerX + 25);
                break;
            case 10:
            case 11:
                animFrame = 17;
                playerY += 3;
                break;
            case 12:
            case 13:
                animFrame = 18;
                break;
            case 30:
                gameOver = true;
                break;
        }
    }
    
    /* ================================================================== */
    /*                            PAINT                                   */
    /* ================================================================== */
    
    public void draw(Graphics graphics) {
        // Chooses one body drawing per state; idle and any unlisted code use drawIdle. Horizontal
        // walking (3, 4) goes to drawPunch, which adds a trail sprite. Projectiles, the ice burst
        // and the power-up overlay are drawn after, so they appear on top.
        switch (state) {
            case 1:
            case 2: drawWalk(graphics); break;
            case 3:
            case 4: drawPunch(graphics); break;
            case 5:
                switch (phase) {
                    case 1: drawSwing(graphics); break;
                    case 2: drawStrike(graphics); break;
                    case 3: drawSlash(graphics); break;
                    case 4: drawThrust(graphics); break;
                    case 5: drawKick(graphics); break;
                }
                break;
            case 6:
            case 7: drawJump(graphics); break;
            case 8: drawFall(graphics); break;
            case 9: drawBlow(graphics); break;
            case 10: drawDeathFlash(graphics); break;
            case 11: drawCombo(graphics); break;
            case 12: drawRun(graphics); break;
            case 13: drawComboAlt(graphics); break;
            case 14: drawDash(graphics); break;
            case 15: if (!slotsBusy) drawMultiHit(graphics); break;
            case 50: drawMarker(graphics); break;
            case 100: drawDeath(graphics); break;
            default: drawIdle(graphics); break;
        }
        
        if (projectilesActive) {
            drawProjectiles(graphics);
        }
        
        if (effectActive) {
            drawEffect(graphics);
        }
        
        if (showingOverlay) {
            drawOverlay(graphics);
        }
    }
    
    public void drawMarker(Graphics graphics) {
        // Screen position follows the same formula as the body, world x - cameraX + originX and
        // world y + originY - offsetY, shifted 20 pixels left and 13 up for the knockback sprite.
        canvas.drawRepeatGrid(graphics, canvas.sprites[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 20,
                playerY + canvas.originY - canvas.offsetY - playerHeight - 13, animFrame, facing + 1, 5, 2, 20);
    }
    
    public void drawOverlay(Graphics graphics) {
        // Strips for levels 1 to 3 have five cells and are nudged 5 pixels left when facing right
        // or 8 right when facing left. Higher levels use a three-cell strip drawn higher.
        if (impactLevel < 4) {
            canvas.drawTiledH(graphics, impactImage,
                    playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 6 + (facing == 0 ? -5 : 8),
                    playerY + canvas.originY - canvas.offsetY - playerHeight + 22, overlayImage, 5, 20);
        } else {
            canvas.drawTiledH(graphics, impactImage,
                    playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 14,
                    playerY + canvas.originY - canvas.offsetY - playerHeight - 6, overlayImage, 3, 20);
        }
    }
    
    private void drawIdle(Graphics graphics) {
        // Example: playerX 105, playerY 150, with camera and origin at 0, puts the body's top-left
        // at (80, 105).
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
    }
    
    private void drawPunch(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX + offsetX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY + offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // The trail shows only for frame below 4. Slow zones (walkSpeed 4) use image 6 and normal
        // ground image 5. Facing left shifts it right by 34 or 39 pixels.
        if (frame < 4) {
            if (walkSpeed == 4) {
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[6],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + facing * 34,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 33, subFrame, facing + 1, 2, 2, 20);
            } else {
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[5],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 5 + facing * 39,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 30, subFrame, facing + 1, 2, 2, 20);
            }
        }
    }
    
    private void drawWalk(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX + offsetX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY + offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
    }
    
    private void drawJump(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight + jumpOffset, animFrame, facing + 1, 18, 2, 20);
        
        // On ticks 1 to 4 the take-off puff is drawn at the world point saved on entry, so it
        // stays behind as the player moves. From tick 6 the landing sprite is drawn 5 pixels above
        // the feet.
        if (frame > 0 && frame < 5) {
            canvas.drawRepeatGrid(graphics, canvas.badgeImages[7],
                    offsetX - canvas.cameraX + canvas.originX,
                    offsetY + canvas.originY - canvas.offsetY, subFrame, facing + 1, 2, 2, 20);
        } else if (frame > 5) {
            canvas.drawTiledH(graphics, canvas.badgeImages[8],
                    playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                    playerY + canvas.originY - canvas.offsetY - 5, subFrame, 2, 20);
        }
    }
    
    private void drawSwing(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // Frame 0 is seen only before the first update after entry. It shows a 16 × 39 window of
        // image 3. On ticks 1 to 4 a 23 × 39 window is drawn with the image shifted 47 pixels
        // left, so a different part of the image shows.
        switch (frame) {
            case 0:
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20 + (facing == 0 ? -4 : 4),
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 11,
                        16, 39, canvas.badgeImages[3],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20 + (facing == 0 ? -4 : 4),
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 11,
                        facing, 20);
                break;
            case 1: case 2: case 3: case 4:
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 50 - facing * 73 + (facing == 0 ? -4 : 4),
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 20,
                        23, 39, canvas.badgeImages[3],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 50 - facing * 73 + (facing == 0 ? -4 : 4) - 47,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 20,
                        facing, 20);
                break;
        }
    }
    
    public void drawStrike(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // The strike slice uses a 31 × 39 window with the image 16 pixels left. Afterwards image 5
        // shows cell 1 on ticks 1 and 2 and cell 2 on ticks 3 and 4.
        switch (frame) {
            case 0:
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 10 + facing * 38,
                        playerY + canvas.originY - canvas.offsetY - playerHeight - 5,
                        31, 39, canvas.badgeImages[3],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 10 + facing * 38 - 16,
                        playerY + canvas.originY - canvas.offsetY - playerHeight - 5,
                        facing, 20);
                break;
            case 1: case 2:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[5],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 5 + facing * 39,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 30, 1, facing + 1, 2, 2, 20);
                break;
            case 3: case 4:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[5],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 5 + facing * 39,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 30, 2, facing + 1, 2, 2, 20);
                break;
        }
    }
    
    public void drawKick(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight + jumpOffset, animFrame, facing + 1, 18, 2, 20);
        
        // From tick 3, when the lunge happens, an 8 × 39 slice of image 3 with the image 70 pixels
        // left is drawn at foot level. Ticks 5 to 8 add the dust cells.
        if (frame > 2) {
            drawSprite(graphics,
                    playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 4 + facing * 50,
                    playerY + canvas.originY - canvas.offsetY - playerHeight + 45 - 1,
                    8, 39, canvas.badgeImages[3],
                    playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 4 + facing * 50 - 70,
                    playerY + canvas.originY - canvas.offsetY - playerHeight + 45 - 1,
                    facing, 20);
        }
        
        switch (frame) {
            case 5: case 6:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[5],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 5 + facing * 39,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 30, 1, facing + 1, 2, 2, 20);
                break;
            case 7: case 8:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[5],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 5 + facing * 39,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 30, 2, facing + 1, 2, 2, 20);
                break;
        }
    }
    
    private void drawSlash(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // Only ticks 1 to 4 draw the slash, using the same window and 47-pixel shift as drawSwing.
        switch (frame) {
            case 1: case 2: case 3: case 4:
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 50 - facing * 73 + (facing == 0 ? -4 : 4),
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 20,
                        23, 39, canvas.badgeImages[3],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 50 - facing * 73 + (facing == 0 ? -4 : 4) - 47,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 20,
                        facing, 20);
                break;
        }
    }
    
    private void drawThrust(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // Like drawSwing's frame 0 without the 4-pixel facing nudge, followed by the dust cells
        // from drawStrike.
        switch (frame) {
            case 0:
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 11,
                        16, 39, canvas.badgeImages[3],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 11,
                        facing, 20);
                break;
            case 1: case 2:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[5],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 5 + facing * 39,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 30, 1, facing + 1, 2, 2, 20);
                break;
            case 3: case 4:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[5],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 5 + facing * 39,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 30, 2, facing + 1, 2, 2, 20);
                break;
        }
    }
    
    private void drawFall(Graphics graphics)
    {
        // Used for the fireball cast (state 8); only the body is drawn.
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0], 
                                          playerX-canvas.cameraX+canvas.originX-(playerWidth>>1),
                                          playerY+canvas.originY-canvas.offsetY-playerHeight, 
                                          animFrame, facing+1, 18, 2, 20);
    }
    
    private void drawProjectiles(Graphics graphics) {
        // Every slot with flag 1 is drawn using the shared projectileType. A right-moving shot is
        // drawn ending at its x, so x is its leading edge. Lightning draws three 42 × 11 slices at
        // y - 17, y - 2 and y + 13, with the middle one 6 pixels ahead.
        for (int i = 0; i < 4; i++) {
            if (projectiles[i][0] == 1) {
                if (projectiles[i][3] == 0) {
                    // Moving right
                    if (projectileType == 0) {
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 26,
                                canvas.originY - canvas.offsetY + projectiles[i][2],
                                26, 7, canvas.badgeImages[2],
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 26,
                                canvas.originY - canvas.offsetY + projectiles[i][2],
                                projectiles[i][3], 20);
                    } else if (projectileType == 1) {
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 42,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 2,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 42,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 2,
                                projectiles[i][3], 20);
                    } else {
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 42,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 17,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 42,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 17,
                                projectiles[i][3], 20);
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 36,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 2,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 36,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 2,
                                projectiles[i][3], 20);
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 42,
                                canvas.originY - canvas.offsetY + projectiles[i][2] + 13,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 42,
                                canvas.originY - canvas.offsetY + projectiles[i][2] + 13,
                                projectiles[i][3], 20);
                    }
                } else {
                    // Moving left
                    if (projectileType == 0) {
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2],
                                26, 7, canvas.badgeImages[2],
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 7,
                                projectiles[i][3], 20);
                    } else if (projectileType == 1) {
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 2,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 11 - 2,
                                projectiles[i][3], 20);
                    } else {
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 17,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 11 - 17,
                                projectiles[i][3], 20);
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 6,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 2,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1] - 6,
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 11 - 2,
                                projectiles[i][3], 20);
                        drawSprite(graphics,
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2] + 13,
                                42, 11, canvas.badgeImages[16],
                                canvas.originX - canvas.cameraX + projectiles[i][1],
                                canvas.originY - canvas.offsetY + projectiles[i][2] - 11 + 13,
                                projectiles[i][3], 20);
                    }
                }
            }
        }
    }
    
    private void drawEffect(Graphics graphics) {
        // The burst is placed 17 pixels left of the hit point, plus 27 more when effectDirection
        // is 1, and 30 pixels above it. effectStage chooses the cell.
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[18],
                effectX - canvas.cameraX + canvas.originX - 17 - effectDirection * 27,
                effectY + canvas.originY - canvas.offsetY - 30, effectStage, effectDirection + 1, 2, 2, 20);
    }
    
    private void drawDeathFlash(Graphics graphics) {
        // Special-attack frames. Ticks 1 to 3 flash a 72 × 83 sprite around the player. Ticks 22
        // and 23 show a 51 × 83 slice taken 412 pixels into the image. Listed later ticks show
        // body cell 1, and ticks with no case draw no player at all.
        switch (frame) {
            case 0:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 1: case 2: case 3:
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 13,
                        playerY + canvas.originY - canvas.offsetY - playerHeight - 28,
                        72, 83, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 13,
                        playerY + canvas.originY - canvas.offsetY - playerHeight - 28,
                        facing, 20);
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 22: case 23:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 4, 1, 18, 2, 20);
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 40,
                        playerY + canvas.originY - canvas.offsetY - playerHeight - 35,
                        51, 83, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 40 - 412,
                        playerY + canvas.originY - canvas.offsetY - playerHeight - 35,
                        facing, 20);
                break;
            case 24: case 25:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 26: case 27:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 28: case 29:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 30: case 31:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 32: case 33:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 34: case 35:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 36: case 37:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 38: case 39:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 40: case 41:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
            case 42: case 43:
                canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                        playerY + canvas.originY - canvas.offsetY - playerHeight, 1, 1, 18, 2, 20);
                break;
        }
    }
    
    private void drawCombo(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // Ice cast: ticks 2 to 5 draw two charge cells (1 and 5) ahead of the player; ticks 6 to
        // 11 draw the aura cell named by effectLevel.
        switch (frame) {
            case 2: case 3: case 4: case 5:
                canvas.drawRepeatGrid(graphics, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 23 - facing * 20,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 7, 1, facing + 1, 5, 2, 20);
                canvas.drawRepeatGrid(graphics, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 45 - facing * 64,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 7, 5, facing + 1, 5, 2, 20);
                break;
            case 6: case 7: case 8: case 9: case 10: case 11:
                canvas.drawRepeatGrid(graphics, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 38 - facing * 48,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 7, effectLevel, facing + 1, 5, 2, 20);
                break;
        }
    }
    
    private void drawRun(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // Ticks 3 to 10 draw from offsetX, the spin's start x, not the current x. This leaves the
        // afterimage and trail at the take-off point while the body moves away.
        switch (frame) {
            case 0: case 1:
                drawSprite(graphics,
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 11,
                        16, 39, canvas.badgeImages[3],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 11,
                        facing, 20);
                break;
            case 3: case 4: case 5: case 6:
                canvas.drawTiledH(graphics, canvas.sprites[0],
                        offsetX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 5,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 2, facing + 1, 2, 20);
                canvas.drawRepeatX(graphics, canvas.sprites[1],
                        offsetX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 36 - facing * 80,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 22, subFrame, 3, 20);
                break;
            case 7: case 8: case 9: case 10:
                canvas.drawRepeatX(graphics, canvas.sprites[1],
                        offsetX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 28 + (facing - 1) * 80,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 22, subFrame, 3, 20);
                break;
        }
    }
    
    private void drawComboAlt(Graphics graphics) {
        // Lightning cast; same layout as drawCombo.
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        switch (frame) {
            case 2: case 3: case 4: case 5:
                canvas.drawRepeatGrid(graphics, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 23 - facing * 20,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 7, 1, facing + 1, 5, 2, 20);
                canvas.drawRepeatGrid(graphics, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 45 - facing * 64,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 7, 5, facing + 1, 5, 2, 20);
                break;
            case 6: case 7: case 8: case 9: case 10: case 11:
                canvas.drawRepeatGrid(graphics, canvas.sprites[0],
                        playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 38 - facing * 48,
                        playerY + canvas.originY - canvas.offsetY - playerHeight + 7, effectLevel, facing + 1, 5, 2, 20);
                break;
        }
    }
    
    private void drawDash(Graphics graphics) {
        // The sword slice is drawn before the body, so on the first two ticks the body covers it.
        if (frame < 2) {
            drawSprite(graphics,
                    playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 10 + facing * 38,
                    playerY + canvas.originY - canvas.offsetY - playerHeight - 5,
                    31, 39, canvas.badgeImages[3],
                    playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1) - 10 + facing * 38 - 16,
                    playerY + canvas.originY - canvas.offsetY - playerHeight - 5,
                    facing, 20);
        }
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
    }
    
    private void drawMultiHit(Graphics graphics) {
        // Draws at the current slot's stored position, not at the player's, and always with the
        // same row argument 1, whatever the facing.
        if (frame == 0 || frame == 1) {
            drawSprite(graphics,
                    slotX[slotIndex] - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20,
                    slotY[slotIndex] + canvas.originY - canvas.offsetY - playerHeight + 11,
                    16, 39, canvas.badgeImages[3],
                    slotX[slotIndex] - canvas.cameraX + canvas.originX - (playerWidth >> 1) + 7 + facing * 20,
                    slotY[slotIndex] + canvas.originY - canvas.offsetY - playerHeight + 11,
                    facing, 20);
        }
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                slotX[slotIndex] - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                slotY[slotIndex] + canvas.originY - canvas.offsetY - playerHeight, animFrame, 1, 18, 2, 20);
    }
    
    private void drawBlow(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
        
        // Hurt flash from image 4: cell 1 on ticks 1 and 2, cell 2 on ticks 3 and 4.
        switch (frame) {
            case 1: case 2:
                canvas.drawTiledH(graphics, canvas.badgeImages[4],
                        canvas.originX + playerX - canvas.cameraX - (playerWidth >> 1),
                        canvas.originY - canvas.offsetY + playerY - playerHeight, 1, 2, 20);
                break;
            case 3: case 4:
                canvas.drawTiledH(graphics, canvas.badgeImages[4],
                        canvas.originX + playerX - canvas.cameraX - (playerWidth >> 1),
                        canvas.originY - canvas.offsetY + playerY - playerHeight, 2, 2, 20);
                break;
        }
    }
    
    private void drawDeath(Graphics graphics) {
        canvas.drawRepeatGrid(graphics, canvas.badgeImages[0],
                playerX - canvas.cameraX + canvas.originX - (playerWidth >> 1),
                playerY + canvas.originY - canvas.offsetY - playerHeight, animFrame, facing + 1, 18, 2, 20);
    }
    
    /* ================================================================
     * DRAW SPRITE
     * ================================================================ */
    
    // Draws an image clipped to the given rectangle, mirrored when mirror != 0
    public void drawSprite(Graphics graphics, int clipX, int clipY, int clipW, int clipH,
                          Image image, int imgX, int imgY, int mirror, int anchor) {
        // Clips to the window so only the part of the image under it is painted. With mirror 0 the
        // whole image is drawn at (imgX, imgY). Otherwise drawRegion copies a clipW × clipH region
        // from x = clipX - imgX, y = 0, with transform 2 (the MIDP mirror transform), to the
        // window corner. Anchor 20 is TOP | LEFT.
        graphics.setClip(clipX, clipY, clipW, clipH);
        if (mirror == 0) {
            graphics.drawImage(image, imgX, imgY, anchor);
        } else {
            graphics.drawRegion(image, clipX - imgX, 0, clipW, clipH, 2, clipX, clipY, anchor);
        }
        // Restores the clip to the 240 × 320 view at the canvas origin, so later drawing is not
        // cut to the window.
        graphics.setClip(canvas.originX, canvas.originY, 240, 320);
    }
    
    /* ================================================================ */
    /*                PROJECTILES & COMBAT HELPERS                      */
    /* ================================================================ */
    
    private boolean isInRange(int px, int py, int pw, int ph) {
        // The target's y must lie strictly within ph of playerY. Its x may be from 5 pixels behind
        // the player to pw in front. Example: phase 1 (55, 10) with playerX 100, playerY 150,
        // facing right accepts x 95 to 155 and y 141 to 159.
        if (playerY - ph < py && playerY + ph > py) {
            if (facing == 0) {
                if (playerX - 5 <= px && playerX + pw >= px) return true;
            } else {
                if (playerX + 5 >= px && playerX - pw <= px) return true;
            }
        }
        return false;
    }
    
    /**
     * One melee check. It takes range and damage from the phase, tests every listed enemy, and
     * applies damage with the player's facing. It sets a flag for each enemy group that was hit.
     * The flags then decide whether the combo advances, and they are cleared at the end.
     */
    private void resolveHits() {
        int damage = 0;
        int rangeW = 0;
        int rangeH = 0;
        
        switch (phase) {
            case 1: rangeW = 55; rangeH = 10; damage = smallSize; break;
            case 2: rangeW = 60; rangeH = 10; damage = mediumSize; break;
            case 3: rangeW = 60; rangeH = 15; damage = smallSize; break;
            case 4: rangeW = 65; rangeH = 15; damage = mediumSize; break;
            case 5: rangeW = 70; rangeH = 20; damage = largeSize; break;
        }
        
        // The dash strike overrides whatever phase is left over: 65 × 20 box, doubleBaseSize
        // damage.
        if (state == 14) {
            rangeW = 65; rangeH = 20; damage = doubleBaseSize;
        }
        
        int hitCount = 0;
        // Every row whose column 1 is not -1 is counted, whatever its kind. The loop stops once
        // the count reaches mapData.activeCount, so with activeCount 0 at most the first row is
        // examined.
        for (int i = 0; i < EventScheduler.capacity; i++) {
            if (EventScheduler.eventTable[i][1] != -1) {
                hitCount++;
                switch (EventScheduler.eventTable[i][0]) {
                    case 0: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (isInRange(canvas.swordmen[tgt].posX, canvas.swordmen[tgt].posY, rangeW, rangeH)) {
                            canvas.swordmen[tgt].takeDamage(damage, facing);
                            inputFlags[0] = true;
                        }
                        break;
                    }
                    case 1: {
                        int tgt = EventScheduler.eventTable[i][2];
                        // Traps, bandits, boss6, boss8 and boss10 are tested at a fixed
                        // offset from their stored position. Traps and bandits take damage
                        // only while active or loaded is true.
                        if (isInRange(canvas.lancers.units[tgt].x + 34,
                                      canvas.lancers.units[tgt].y + 42, rangeW, rangeH)) {
                            if (canvas.lancers.units[tgt].active) {
                                canvas.lancers.takeDamage(damage, tgt, facing);
                                inputFlags[1] = true;
                            }
                        }
                        break;
                    }
                    case 2: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (isInRange(canvas.bowmen[tgt].posX, canvas.bowmen[tgt].posY, rangeW, rangeH)) {
                            canvas.bowmen[tgt].knockback(damage, facing);
                            inputFlags[2] = true;
                        }
                        break;
                    }
                    case 3: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (isInRange(canvas.bandits.enemies[tgt].soundOn + 26,
                                      canvas.bandits.enemies[tgt].stageIndex + 38, rangeW, rangeH)) {
                            if (canvas.bandits.enemies[tgt].loaded) {
                                canvas.bandits.takeHit(damage, facing, tgt);
                                inputFlags[3] = true;
                            }
                        }
                        break;
                    }
                    case 10:
                        if (canvas.boss3 != null) {
                            if (isInRange(canvas.boss3.posX, canvas.boss3.posY, rangeW, rangeH)) {
                                canvas.boss3.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                    case 11:
                        if (canvas.boss4 != null) {
                            if (isInRange(canvas.boss4.x, canvas.boss4.y, rangeW, rangeH)) {
                                canvas.boss4.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                    case 12:
                        if (canvas.boss5 != null) {
                            if (isInRange(canvas.boss5.posX + canvas.boss5.xShift,
                                          canvas.boss5.posY + canvas.boss5.yShift, rangeW, rangeH)) {
                                canvas.boss5.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                    case 13:
                        if (canvas.boss6 != null) {
                            if (isInRange(canvas.boss6.posX + 26, canvas.boss6.posY + 38, rangeW, rangeH)) {
                                canvas.boss6.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                    case 14:
                        if (canvas.boss7 != null) {
                            if (isInRange(canvas.boss7.posX, canvas.boss7.posY, rangeW, rangeH)) {
                                canvas.boss7.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                    case 15:
                        if (canvas.boss8 != null) {
                            if (isInRange(canvas.boss8.posX + 26, canvas.boss8.posY + 38, rangeW, rangeH)) {
                                canvas.boss8.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                    case 16:
                        if (canvas.boss9 != null) {
                            if (isInRange(canvas.boss9.iPosX, canvas.boss9.iPosY, rangeW, rangeH)) {
                                canvas.boss9.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                    case 17:
                        if (canvas.boss10 != null) {
                            if (isInRange(canvas.boss10.x + 29, canvas.boss10.y + 38, rangeW, rangeH)) {
                                canvas.boss10.takeHit(damage, facing);
                                inputFlags[4] = true;
                            }
                        }
                        break;
                }
            }
            if (hitCount >= canvas.mapData.activeCount) break;
        }
        
        // A connecting swing advances hitCombo, wrapping 6 back to 1, records the time and starts
        // the flash. A miss resets it to 1. Example: with hitCombo 5, a hit makes it 1, so the
        // sixth swing starts over.
        for (int i = 0; i < 5; i++) {
            if (inputFlags[i]) {
                hitCombo++;
                if (hitCombo > 5) hitCombo = 1;
                lastHitTime = System.currentTimeMillis();
                startHitEffect();
                break;
            } else if (i == 4) {
                hitCombo = 1;
            }
        }
        
        clearHits();
    }
    
    public void startHitEffect() {
        // A hit while the flash is still active does not restart it or pick a new sceneId.
        if (!hitActive) {
            hitActive = true;
            hitTimer = 0;
            sceneId = GameCanvas.randomInt(20, 22);
        }
    }
    
    public void clearHits() {
        for (int i = 0; i < 5; i++) {
            inputFlags[i] = false;
        }
    }
    
    /**
     * Moves every active shot and tests it against every listed enemy. Speeds and damage by type:
     * fireball 12 pixels and gap (20), ice 20 and wideRange (40), lightning 12 and spacing (30).
     * jitter widens the vertical match band by 0, 5 or 15 pixels.
     */
    private void updateProjectiles() {
        int width = 0;
        int height = 0;
        boolean noneActive = true;
        
        int damage = 0;
        int jitter = 0;
        int range = 0;
        
        if (projectileType == 0) {
            damage = gap; jitter = 0; range = 12;
        } else if (projectileType == 1) {
            damage = wideRange; jitter = 5; range = 20;
        } else {
            damage = spacing; jitter = 15; range = 12;
        }
        
        for (int i = 0; i < 4; i++) {
            if (projectiles[i][0] == 1) {
                noneActive = false;
                
                if (projectiles[i][3] == 0) {
                    width = range;
                    // A shot past world x 320 (or with its tail left of 0) is freed and not moved.
                    if (projectiles[i][1] > 320) {
                        projectiles[i][0] = 0;
                        projectiles[i][1] = 0;
                        projectiles[i][2] = 0;
                        projectiles[i][3] = 0;
                        width = 0;
                    }
                } else {
                    width = -range;
                    if (projectiles[i][1] + 26 < 0) {
                        projectiles[i][0] = 0;
                        projectiles[i][1] = 0;
                        projectiles[i][2] = 0;
                        projectiles[i][3] = 0;
                        width = 0;
                    }
                }
                projectiles[i][1] += width;
                
                // Same scan limit as resolveHits: rows not marked -1 are counted until
                // mapData.activeCount is reached.
                int hitCount = 0;
                for (int j = 0; j < EventScheduler.capacity; j++) {
                    if (EventScheduler.eventTable[j][1] != -1) {
                        hitCount++;
                        switch (EventScheduler.eventTable[j][0]) {
                            case 0: {
                                int idx = EventScheduler.eventTable[j][2];
                                // The band is centred on y + 23, the playerY at cast time, with
                                // ±(8 + jitter). Example: a fireball cast at playerY 150 hits
                                // swordmen at posY 142 to 158 and posX within 15 of its x.
                                if (canvas.swordmen[idx].posY >= projectiles[i][2] + (playerHeight >> 1) + 1 - 8 - jitter &&
                                    canvas.swordmen[idx].posY <= projectiles[i][2] + (playerHeight >> 1) + 1 + 8 + jitter &&
                                    canvas.swordmen[idx].posX - 15 <= projectiles[i][1] &&
                                    canvas.swordmen[idx].posX + 15 >= projectiles[i][1]) {
                                    
                                    canvas.swordmen[idx].takeDamage(damage, projectiles[i][3]);
                                    startExplode(canvas.swordmen[idx].posX,
                                                 canvas.swordmen[idx].posY, i);
                                    if (projectileType != 1) { }
                                }
                                break;
                            }
                            case 1: {
                                int idx = EventScheduler.eventTable[j][2];
                                if (canvas.lancers.units[idx].x - 5 <= projectiles[i][1] &&
                                    canvas.lancers.units[idx].x + 25 >= projectiles[i][1] &&
                                    canvas.lancers.units[idx].y + 42 >= projectiles[i][2] + (playerHeight >> 1) + 1 - 8 - jitter &&
                                    canvas.lancers.units[idx].y + 42 <= projectiles[i][2] + (playerHeight >> 1) + 1 + 8 + jitter) {
                                    
                                    if (canvas.lancers.units[idx].active) {
                                        canvas.lancers.takeDamage(damage, idx, projectiles[i][3]);
                                    }
                                    startExplode(canvas.lancers.units[idx].x + 27,
                                                 canvas.lancers.units[idx].y + 30, i);
                                    if (projectileType != 1) { }
                                }
                                break;
                            }
                            case 2: {
                                int idx = EventScheduler.eventTable[j][2];
                                if (projectiles[i][2] - jitter < canvas.bowmen[idx].posY &&
                                    projectiles[i][2] + jitter > canvas.bowmen[idx].posY - canvas.bowmen[idx].height &&
                                    projectiles[i][1] > canvas.bowmen[idx].posX &&
                                    projectiles[i][1] < canvas.bowmen[idx].posX + (canvas.bowmen[idx].width >> 1)) {
                                    
                                    canvas.bowmen[idx].knockback(damage, projectiles[i][3]);
                                    startExplode(canvas.bowmen[idx].posX,
                                                 canvas.bowmen[idx].posY, i);
                                    if (projectileType != 1) { }
                                }
                                break;
                            }
                            case 3: {
                                int idx = EventScheduler.eventTable[j][2];
                                if (canvas.bandits.enemies[idx].soundOn + 35 >= projectiles[i][1] &&
                                    canvas.bandits.enemies[idx].soundOn + 5 <= projectiles[i][1] &&
                                    canvas.bandits.enemies[idx].stageIndex + 39 >= projectiles[i][2] + (playerHeight >> 1) + 1 - 8 - jitter &&
                                    canvas.bandits.enemies[idx].stageIndex + 39 <= projectiles[i][2] + (playerHeight >> 1) + 1 + 8 + jitter) {
                                    
                                    if (canvas.bandits.enemies[idx].loaded) {
                                        canvas.bandits.takeHit(damage, projectiles[i][3], idx);
                                    }
                                    startExplode(canvas.bandits.enemies[idx].soundOn + 17,
                                                 canvas.bandits.enemies[idx].stageIndex + 39, i);
                                    if (projectileType != 1) { }
                                }
                                break;
                            }
                            case 10:
                                if (canvas.boss3 != null) {
                                    if (canvas.boss3.posX - 15 <= projectiles[i][1] &&
                                        canvas.boss3.posX + 15 >= projectiles[i][1] &&
                                        canvas.boss3.posY - 10 >= projectiles[i][2] &&
                                        canvas.boss3.posY - 30 <= projectiles[i][2]) {
                                        
                                        canvas.boss3.takeHit(damage, projectiles[i][3]);
                                        startExplode(canvas.boss3.posX, canvas.boss3.posY, i);
                                        if (projectileType != 1) { }
                                    }
                                }
                                break;
                            case 11:
                                if (canvas.boss4 != null) {
                                    if (canvas.boss4.x + 15 >= projectiles[i][1] &&
                                        canvas.boss4.x - 15 <= projectiles[i][1] &&
                                        canvas.boss4.y >= projectiles[i][2] &&
                                        canvas.boss4.y - 30 <= projectiles[i][2]) {
                                        
                                        canvas.boss4.takeHit(damage, projectiles[i][3]);
                                        startExplode(canvas.boss4.x, canvas.boss4.y, i);
                                        if (projectileType != 1) { }
                                    }
                                }
                                break;
                            case 12:
                                if (canvas.boss5 != null) {
                                    if (canvas.boss5.posX + 15 + canvas.boss5.xShift >= projectiles[i][1] &&
                                        canvas.boss5.posX - 15 + canvas.boss5.xShift <= projectiles[i][1] &&
                                        canvas.boss5.posY + canvas.boss5.yShift >= projectiles[i][2] + (playerHeight >> 1) + 1 - 18 &&
                                        canvas.boss5.posY + canvas.boss5.yShift <= projectiles[i][2] + (playerHeight >> 1) + 1 + 18) {
                                        
                                        canvas.boss5.takeHit(damage, projectiles[i][3]);
                                        startExplode(canvas.boss5.posX + canvas.boss5.xShift,
                                                     canvas.boss5.posY + canvas.boss5.yShift, i);
                                        if (projectileType != 1) { }
                                    }
                                }
                                break;
                            case 13:
                                if (canvas.boss6 != null) {
                                    if (canvas.boss6.posX + 38 >= projectiles[i][1] &&
                                        canvas.boss6.posX <= projectiles[i][1] &&
                                        canvas.boss6.posY + 40 >= projectiles[i][2] &&
                                        canvas.boss6.posY + 25 <= projectiles[i][2]) {
                                        
                                        canvas.boss6.takeHit(damage, projectiles[i][3]);
                                        startExplode(canvas.boss6.posX + 20, canvas.boss6.posY + 26, i);
                                        if (projectileType != 1) { }
                                    }
                                }
                                break;
                            case 14:
                                if (canvas.boss7 != null) {
                                    if (canvas.boss7.posX - 15 <= projectiles[i][1] &&
                                        canvas.boss7.posX + 15 >= projectiles[i][1] &&
                                        canvas.boss7.posY - 10 >= projectiles[i][2] &&
                                        canvas.boss7.posY - 30 <= projectiles[i][2]) {
                                        
                                        // Each overlap raises boss7.hitFlash, and damage and the
                                        // explosion happen only while it is at most 2. Once it is
                                        // above 2, further overlaps do nothing here.
                                        canvas.boss7.hitFlash++;
                                        if (canvas.boss7.hitFlash <= 2) {
                                            canvas.boss7.takeHit(damage, projectiles[i][3]);
                                            startExplode(canvas.boss7.posX, canvas.boss7.posY, i);
                                            if (projectileType != 1) { }
                                        }
                                    }
                                }
                                break;
                            case 15:
                                if (canvas.boss8 != null) {
                                    if (canvas.boss8.posX + 15 >= projectiles[i][1] &&
                                        canvas.boss8.posX - 15 <= projectiles[i][1] &&
                                        canvas.boss8.posY >= projectiles[i][2] + (playerHeight >> 1) + 1 - 38 &&
                                        canvas.boss8.posY <= projectiles[i][2] + (playerHeight >> 1) + 1 - 28) {
                                        
                                        canvas.boss8.takeHit(damage, projectiles[i][3]);
                                        startExplode(canvas.boss8.posX + 20, canvas.boss8.posY + 26, i);
                                        if (projectileType != 1) { }
                                    }
                                }
                                break;
                            case 16:
                                if (canvas.boss9 != null) {
                                    if (canvas.boss9.iPosX - 15 <= projectiles[i][1] &&
                                        canvas.boss9.iPosX + 15 >= projectiles[i][1] &&
                                        canvas.boss9.iPosY - 10 >= projectiles[i][2] &&
                                        canvas.boss9.iPosY - 30 <= projectiles[i][2]) {
                                        
                                        canvas.boss9.takeHit(damage, projectiles[i][3]);
                                        startExplode(canvas.boss9.iPosX, canvas.boss9.iPosY, i);
                                        if (projectileType != 1) { }
                                    }
                                }
                                break;
                            case 17:
                                if (canvas.boss10 != null) {
                                    if (canvas.boss10.x + 15 >= projectiles[i][1] &&
                                        canvas.boss10.x - 15 <= projectiles[i][1] &&
                                        canvas.boss10.y >= projectiles[i][2] + (playerHeight >> 1) + 1 - 38 &&
                                        canvas.boss10.y <= projectiles[i][2] + (playerHeight >> 1) + 1 - 28) {
                                        
                                        canvas.boss10.takeHit(damage, projectiles[i][3]);
                                        startExplode(canvas.boss10.x + 25, canvas.boss10.y + 26, i);
                                        if (projectileType != 1) { }
                                    }
                                }
                                break;
                        }
                    }
                    if (hitCount >= canvas.mapData.activeCount) break;
                }
            }
        }
        
        // noneActive was set before any slot was freed on this tick, so projectilesActive clears
        // on the next tick after the last shot goes.
        if (noneActive) {
            projectilesActive = false;
        }
    }
    
    public void startExplode(int explX, int explY, int slotIndex) {
        // slotIndex here is the projectile slot, not the field of the same name. An ice hit starts
        // the burst and leaves the shard flying, so it can go on to hit later enemies and the same
        // enemy on later ticks. Other types free their slot at the first hit.
        if (projectileType == 1) {
            effectDirection = projectiles[slotIndex][3];
            effectStage = 1;
            effectTimer = 0;
            effectActive = true;
            effectX = explX;
            effectY = explY;
            startHitEffect();
        } else {
            projectiles[slotIndex][0] = 0;
            projectiles[slotIndex][1] = 0;
            projectiles[slotIndex][2] = 0;
            projectiles[slotIndex][3] = 0;
            startHitEffect();
        }
    }
    
    /**
     * Spin hit test, run once at the start point. The box centre is playerX + 15 when facing right
     * or playerX - 30 when facing left (15 - 45). For sprites and bowmen, x runs from centre - 30
     * to centre + 50 and y must be within 10 px; for example, playerX 100 facing right accepts x
     * 85 to 165. Kinds 10 to 17 are read here without null checks, so those canvas objects must
     * exist whenever the event table lists them.
     */
    public void checkHits() {
        int hitCount = 0;
        for (int i = 0; i < EventScheduler.capacity; i++) {
            if (EventScheduler.eventTable[i][1] != -1) {
                hitCount++;
                switch (EventScheduler.eventTable[i][0]) {
                    case 0: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.swordmen[tgt].posX >= playerX + 15 - facing * 45 - 30 &&
                            canvas.swordmen[tgt].posX <= playerX + 15 - facing * 45 + 50 &&
                            canvas.swordmen[tgt].posY >= playerY - 10 &&
                            canvas.swordmen[tgt].posY <= playerY + 10) {
                            
                            canvas.swordmen[tgt].takeDamage(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    }
                    // Traps use a narrower box, ±34 around the spin centre, and must sit 32 to 52
                    // pixels above the player. They take damage only while active.
                    case 1: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.lancers.units[tgt].x >= playerX + 15 - facing * 45 - 34 &&
                            canvas.lancers.units[tgt].x <= playerX + 15 - facing * 45 + 34 &&
                            canvas.lancers.units[tgt].y >= playerY - 52 &&
                            canvas.lancers.units[tgt].y <= playerY - 32) {
                            
                            if (canvas.lancers.units[tgt].active) {
                                canvas.lancers.takeDamage(sizeThreeHalves, tgt, facing);
                                startHitEffect();
                            }
                        }
                        break;
                    }
                    case 2: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.bowmen[tgt].posX >= playerX + 15 - facing * 45 - 30 &&
                            canvas.bowmen[tgt].posX <= playerX + 15 - facing * 45 + 50 &&
                            canvas.bowmen[tgt].posY >= playerY - 10 &&
                            canvas.bowmen[tgt].posY <= playerY + 10) {
                            
                            canvas.bowmen[tgt].knockback(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    }
                    // Bandits use an offset box from 40 behind to 20 past the centre and 29 to 49
                    // pixels above, and take damage only while loaded.
                    case 3: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.bandits.enemies[tgt].soundOn >= playerX + 15 - facing * 45 - 40 &&
                            canvas.bandits.enemies[tgt].soundOn <= playerX + 15 - facing * 45 + 20 &&
                            canvas.bandits.enemies[tgt].stageIndex >= playerY - 49 &&
                            canvas.bandits.enemies[tgt].stageIndex <= playerY - 29) {
                            
                            if (canvas.bandits.enemies[tgt].loaded) {
                                canvas.bandits.takeHit(sizeThreeHalves, facing, tgt);
                                startHitEffect();
                            }
                        }
                        break;
                    }
                    // Most bosses use ±40 around the spin centre. The vertical window differs by
                    // boss: ±15 around playerY, or 20 to 40 pixels above for boss8 and boss10.
                    case 10:
                        if (canvas.boss3.posX >= playerX + 15 - facing * 45 - 40 &&
                            canvas.boss3.posX <= playerX + 15 - facing * 45 + 40 &&
                            canvas.boss3.posY >= playerY - 15 &&
                            canvas.boss3.posY <= playerY + 15) {
                            
                            canvas.boss3.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    case 11:
                        if (canvas.boss4.x >= playerX + 15 - facing * 45 - 40 &&
                            canvas.boss4.x <= playerX + 15 - facing * 45 + 40 &&
                            canvas.boss4.y >= playerY - 15 &&
                            canvas.boss4.y <= playerY + 15) {
                            
                            canvas.boss4.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    case 12:
                        if (canvas.boss5.posX + canvas.boss5.xShift >= playerX + 15 - facing * 45 - 30 &&
                            canvas.boss5.posX + canvas.boss5.xShift <= playerX + 15 - facing * 45 + 50 &&
                            canvas.boss5.posY + canvas.boss5.yShift >= playerY - 15 &&
                            canvas.boss5.posY + canvas.boss5.yShift <= playerY + 15) {
                            
                            canvas.boss5.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    case 13:
                        if (canvas.boss6.posX >= playerX + 15 - facing * 45 - 40 &&
                            canvas.boss6.posX <= playerX + 15 - facing * 45 + 40 &&
                            canvas.boss6.posY + 55 >= playerY &&
                            canvas.boss6.posY + 35 <= playerY) {
                            
                            canvas.boss6.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    case 14:
                        if (canvas.boss7.posX >= playerX + 15 - facing * 45 - 40 &&
                            canvas.boss7.posX <= playerX + 15 - facing * 45 + 40 &&
                            canvas.boss7.posY >= playerY - 15 &&
                            canvas.boss7.posY <= playerY + 15) {
                            
                            canvas.boss7.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    case 15:
                        if (canvas.boss8.posX >= playerX + 15 - facing * 45 - 40 &&
                            canvas.boss8.posX <= playerX + 15 - facing * 45 + 40 &&
                            canvas.boss8.posY >= playerY - 40 &&
                            canvas.boss8.posY <= playerY - 20) {
                            
                            canvas.boss8.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    case 16:
                        if (canvas.boss9.iPosX >= playerX + 15 - facing * 45 - 40 &&
                            canvas.boss9.iPosX <= playerX + 15 - facing * 45 + 40 &&
                            canvas.boss9.iPosY >= playerY - 15 &&
                            canvas.boss9.iPosY <= playerY + 15) {
                            
                            canvas.boss9.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                    case 17:
                        if (canvas.boss10.x >= playerX + 15 - facing * 45 - 40 &&
                            canvas.boss10.x <= playerX + 15 - facing * 45 + 40 &&
                            canvas.boss10.y >= playerY - 40 &&
                            canvas.boss10.y <= playerY - 20) {
                            
                            canvas.boss10.takeHit(sizeThreeHalves, facing);
                            startHitEffect();
                        }
                        break;
                }
            }
            if (hitCount >= canvas.mapData.activeCount) break;
        }
    }
    
    /**
     * Area damage after the multi-target strike: every listed enemy takes tripleSize, whatever its
     * position. Traps and bandits are gated by active and loaded. The boss kinds are called
     * without a null check, so those objects must exist while listed. One hit flash is started at
     * the end.
     */
    public void applyAttackHits() {
        int hitCount = 0;
        for (int i = 0; i < EventScheduler.capacity; i++) {
            if (EventScheduler.eventTable[i][1] != -1) {
                hitCount++;
                switch (EventScheduler.eventTable[i][0]) {
                    case 0: {
                        int tgt = EventScheduler.eventTable[i][2];
                        canvas.swordmen[tgt].takeDamage(tripleSize, facing);
                        break;
                    }
                    case 1: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.lancers.units[tgt].active) {
                            canvas.lancers.takeDamage(tripleSize, tgt, facing);
                        }
                        break;
                    }
                    case 2: {
                        int tgt = EventScheduler.eventTable[i][2];
                        canvas.bowmen[tgt].knockback(tripleSize, facing);
                        break;
                    }
                    case 3: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.bandits.enemies[tgt].loaded) {
                            canvas.bandits.takeHit(tripleSize, facing, tgt);
                        }
                        break;
                    }
                    case 10: canvas.boss3.takeHit(tripleSize, facing); break;
                    case 11: canvas.boss4.takeHit(tripleSize, facing); break;
                    case 12: canvas.boss5.takeHit(tripleSize, facing); break;
                    case 13: canvas.boss6.takeHit(tripleSize, facing); break;
                    case 14: canvas.boss7.takeHit(tripleSize, facing); break;
                    case 15: canvas.boss8.takeHit(tripleSize, facing); break;
                    case 16: canvas.boss9.takeHit(tripleSize, facing); break;
                    case 17: canvas.boss10.takeHit(tripleSize, facing); break;
                }
            }
            if (hitCount >= canvas.mapData.activeCount) break;
        }
        startHitEffect();
    }
    
    /**
     * Same rules and tripleSize damage as applyAttackHits; it is called from endScene for the
     * special attack.
     */
    public void applyAttackHitsAlt() {
        int hitCount = 0;
        for (int i = 0; i < EventScheduler.capacity; i++) {
            if (EventScheduler.eventTable[i][1] != -1) {
                hitCount++;
                switch (EventScheduler.eventTable[i][0]) {
                    case 0: {
                        int tgt = EventScheduler.eventTable[i][2];
                        canvas.swordmen[tgt].takeDamage(tripleSize, facing);
                        break;
                    }
                    case 1: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.lancers.units[tgt].active) {
                            canvas.lancers.takeDamage(tripleSize, tgt, facing);
                        }
                        break;
                    }
                    case 2: {
                        int tgt = EventScheduler.eventTable[i][2];
                        canvas.bowmen[tgt].knockback(tripleSize, facing);
                        break;
                    }
                    case 3: {
                        int tgt = EventScheduler.eventTable[i][2];
                        if (canvas.bandits.enemies[tgt].loaded) {
                            canvas.bandits.takeHit(tripleSize, facing, tgt);
                        }
                        break;
                    }
                    case 10: canvas.boss3.takeHit(tripleSize, facing); break;
                    case 11: canvas.boss4.takeHit(tripleSize, facing); break;
                    case 12: canvas.boss5.takeHit(tripleSize, facing); break;
                    case 13: canvas.boss6.takeHit(tripleSize, facing); break;
                    case 14: canvas.boss7.takeHit(tripleSize, facing); break;
                    case 15: canvas.boss8.takeHit(tripleSize, facing); break;
                    case 16: canvas.boss9.takeHit(tripleSize, facing); break;
                    case 17: canvas.boss10.takeHit(tripleSize, facing); break;
                }
            }
            if (hitCount >= canvas.mapData.activeCount) break;
        }
        startHitEffect();
    }
    
    private void updateRegen() {
        // Ammo rises by ammoRegenRate whenever the timer passes 45 - rate / 3, capped at maxAmmo.
        // At the maximum rate of 10 the threshold is 42, so +10 comes every 43 ticks.
        ammoRegenTimer++;
        if (ammoRegenTimer > 45 - ammoRegenRate / 3) {
            ammoRegenTimer = 0;
            ammo += ammoRegenRate;
            if (ammo > maxAmmo) ammo = maxAmmo;
            ammoPercent = (ammo * 100) / maxAmmo;
            ammoBarWidth = ammoPercent * 10 / 25;
        }
        
        healthRegenTimer++;
        // Health rises by healthRegenRate whenever the timer passes 70 - rate / 2, capped at
        // maxHealth. At the maximum rate of 20 the threshold is 60, so +20 comes every 61 ticks.
        if (healthRegenTimer > 70 - healthRegenRate / 2) {
            healthRegenTimer = 0;
            health += healthRegenRate;
            if (health > maxHealth) health = maxHealth;
            healthPercent = (health * 100) / maxHealth;
            healthBarWidth = healthPercent * 10 / 25;
        }
        
        if (gameOver) health = 0;
    }
    
    /* ================================================================ */
    /*                  CAMERA / SCROLL HELPERS                         */
    /* ================================================================ */
    
    private void scrollCameraLeft() {
        // The view is 240 pixels wide. Within 80 pixels of its left edge the camera scrolls 9
        // pixels left, floored at 0. If the player is then still within 10 pixels of the edge,
        // they are pinned there; with cameraX 0, playerX 5 becomes 10.
        if (playerX - canvas.cameraX < 80) {
            if (canvas.cameraX > 0) {
                canvas.cameraX -= 9;
                if (canvas.cameraX < 0) canvas.cameraX = 0;
            }
            if (playerX - canvas.cameraX < 10) {
                playerX = 10 + canvas.cameraX;
            }
        }
    }
    
    private void scrollCameraRight() {
        // The world is 320 wide, so cameraX stops at 80. Past 160 pixels into the view the camera
        // moves 9 right; the player is then pinned at 230 into the view. With cameraX 80, playerX
        // 320 becomes 310.
        if (playerX - canvas.cameraX > 240 - 80) {
            if (canvas.cameraX < 320 - 240) {
                canvas.cameraX += 9;
                if (canvas.cameraX > 320 - 240) canvas.cameraX = 320 - 240;
            }
            if (playerX - canvas.cameraX > 240 - 10) {
                playerX = 240 - 10 + canvas.cameraX;
            }
        }
    }
    
    private void scrollCameraUp() {
        // Within 140 pixels of the top of the view the vertical offset drops by 8, floored at 0.
        // The player cannot go above 120 into the view; with offsetY 0, walking up stops at y 120.
        if (playerY - canvas.offsetY < 140) {
            if (canvas.offsetY > 0) {
                canvas.offsetY -= 8;
                if (canvas.offsetY < 0) canvas.offsetY = 0;
            }
            if (playerY - canvas.offsetY < 120) {
                playerY = 120 + canvas.offsetY;
            }
        }
    }
    
    private void scrollCameraDown() {
        // The bound 320 - 320 is 0, so offsetY is raised only while it is negative. The player is
        // pinned at 320 below the view's top.
        if (playerY - canvas.offsetY > 320 - 20) {
            if (canvas.offsetY < 320 - 320) {
                canvas.offsetY += 8;
                if (canvas.offsetY > 320 - 320) canvas.offsetY = 320 - 320;
            }
            if (playerY - canvas.offsetY > 320) {
                playerY = 320 + canvas.offsetY;
            }
        }
    }
    
    /**
     * Applies a pickup and sets impactLevel for the overlay; it loads no image and does not start
     * the overlay. Kinds 1 to 3 are lasting upgrades recorded in canvas.bonusFlags[0]; kinds 4 to
     * 8 refill health or ammo and set boosted. Unknown kinds change nothing.
     */
    public void applyPowerUp(int kind) {
        switch (kind) {
            case 1:
                // Raising the maximum shrinks the bar: 400 of 440 gives 90 percent and a 36-pixel
                // bar. The regen rate climbs by 2 up to 20.
                maxHealth += 40;
                healthPercent = (health * 100) / maxHealth;
                healthBarWidth = healthPercent * 10 / 25;
                healthRegenRate += 2;
                if (healthRegenRate >= 20) healthRegenRate = 20;
                canvas.bonusFlags[0] = 1;
                impactLevel = 1;
                break;
                
            case 2:
                // 100 of 120 ammo gives 83 percent and a 33-pixel bar. The regen rate climbs by 1
                // up to 10.
                maxAmmo += 20;
                ammoPercent = (ammo * 100) / maxAmmo;
                ammoBarWidth = ammoPercent * 10 / 25;
                ammoRegenRate++;
                if (ammoRegenRate >= 10) ammoRegenRate = 10;
                canvas.bonusFlags[0] = 2;
                impactLevel = 2;
                break;
                
            case 3:
                // Each pickup adds an eighth, rounded down: baseSize 12 becomes 13 and gap 20
                // becomes 22. computeSizes then gives melee 13, 14, 19, area 57, ice 44, spin 19,
                // lightning 33 and dash 26.
                baseSize += baseSize / 8;
                gap += gap / 8;
                computeSizes();
                canvas.bonusFlags[0] = 3;
                impactLevel = 3;
                break;
                
            case 4:
                // Heals 150, capped at maxHealth. The bar fields are not recomputed here.
                health += 150;
                if (health > maxHealth) health = maxHealth;
                impactLevel = 4;
                boosted = true;
                break;
                
            case 5:
                health += 200;
                if (health > maxHealth) health = maxHealth;
                impactLevel = 5;
                boosted = true;
                break;
                
            case 6:
                ammo += 20;
                if (ammo > maxAmmo) ammo = maxAmmo;
                impactLevel = 5;
                boosted = true;
                break;
                
            case 7:
                // Refills ammo to the current maxAmmo, including any increases from kind 2.
                ammo = maxAmmo;
                impactLevel = 5;
                boosted = true;
                break;
                
            case 8:
                health = maxHealth;
                impactLevel = 4;
                boosted = true;
                break;
        }
    }
}
