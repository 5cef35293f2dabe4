/*
 * Drives the game through Emu to check the stage map's talk rows and boss rows: a start talk typed
 * out line by line, a boss talk cut short with '#', and the bosses of stages 3 and 5 spawning,
 * fighting and turning. Each test reaches its starting point through Emu.continueAt or toBossWave.
 * Both set lives, which the comments tie to the wave that comes next, and the test then polls the
 * game's fields by reflection with Emu.waitFor. bossRow scans EventScheduler's static event table,
 * so the spawn and the release of a boss are read from its row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The stage map's talk and boss rows (stage 3: start talk 23, boss talk 34, boss row 50). */
public class BossTalkTest {
    /**
     * Destroys the MIDlet after each test; Emu.stop does nothing when no MIDlet is held.
     */
    @After
    public void tearDown() {
        Emu.stop();
    }

    @Test
    public void aTalkRowTypesItsLinesAndPlayGoesOnAfterTheLastOrOnPound() throws Exception {
        final GameCanvas game = Emu.continueAt(3);
        // Continuing at stage 3 opens the start talk (state 120) with its lines already loaded, so
        // the first label must hold text.
        String first = ((String[]) Emu.field(game, "labels"))[0];
        assertTrue(first, first.length() > 0);

        game.lives = 3; // the boss talk's wave comes next
        final int last = (Integer) Emu.field(game, "lastLine");
        Emu.waitFor("the last line is typed out", () -> {
            // Both conditions are needed: on the last line while it is still typing, finished is
            // false and one more tap is required.
            if ((Integer) Emu.field(game, "currentLine") == last && (Boolean) Emu.field(game, "finished")) {
                return true;
            }
            Emu.press(-5); // the whole line, then the next
            return false;
        });
        // Press and release are sent by hand so that state and labels can be read between them,
        // right after the confirm.
        game.keyPressed(-5);
        assertEquals("confirming the last line ends the talk", 60, game.state);
        assertNull("the text is let go", Emu.field(game, "labels"));
        game.keyReleased(-5);

        // With lives at 3, the next row reached in play is wave 3's, which opens the talk with
        // textId 34.
        Emu.waitFor("wave 3's row opens the boss talk", () -> game.state == 120);
        assertEquals(34, Emu.field(game, "textId"));
        // '#' (key 35) is sent only once the typing has begun, so the skip is tested in the middle
        // of a line.
        Emu.waitFor("the typing has begun", () -> (Integer) Emu.field(game, "charIndex") > 0);
        game.keyPressed(35);
        assertEquals("# skips the rest", 60, game.state);
        game.keyReleased(35);
        // Lives reaching 5 is the test's sign that play has gone past the talk's wave.
        Emu.waitFor("play goes on to the boss wave", () -> game.lives == 5);
    }

    @Test
    public void aBossRowSpawnsItsBossWhomTheHeroCanBeatAndItsDeathFreesItsRow() throws Exception {
        final GameCanvas game = toBossWave(3);
        Emu.waitFor("the boss row spawns the boss", () -> bossRow() >= 0);
        final Enemy3 boss = game.boss3;
        // The images load after the spawn, so boss3Images is checked only after boss3Loaded is
        // set.
        Emu.waitFor("its images are loaded", () -> game.imageLoader.boss3Loaded);
        assertNotNull(game.boss3Images);

        // Each swing is followed by 400 ms, so the hit has time to land before health is read
        // again.
        boss.health = 20; // two blows from the end
        Emu.waitFor("the hero's blows bring it down", () -> {
            swingAt(boss);
            Thread.sleep(400);
            return boss.health <= 0;
        });
        // The row stays taken while the boss dies; it is freed only some ticks after health
        // reaches zero.
        Emu.waitFor("its death frees its row", () -> bossRow() < 0);
        Emu.waitFor("its pool and images are let go", () -> game.boss3 == null && game.boss3Images == null);
    }

    @Test
    public void aBlowSendsTheStage3BossThroughItsAttackFramesToTheJump() throws Exception {
        final GameCanvas game = toBossWave(3);
        Emu.waitFor("the boss row spawns the boss", () -> bossRow() >= 0 && game.imageLoader.boss3Loaded);
        final Enemy3 boss = game.boss3;
        // Swings repeat until the boss's private state reaches 3, its attack. After that the
        // attack must run on by itself.
        Emu.waitFor("a blow sends it into its attack", () -> {
            swingAt(boss);
            return (Integer) Emu.field(boss, "state") == 3;
        });
        // no more blows: the attack's own frames must go on, past the run-up to the jump (step 3)
        Emu.waitFor("its frames go on to the jump", 5,
                () -> (Integer) Emu.field(boss, "state") == 3 && (Integer) Emu.field(boss, "frameStep") >= 3);
    }

    @Test
    public void theStage5BossTurnsToAHeroJustRightOfIt() throws Exception {
        final GameCanvas game = toBossWave(5);
        Emu.waitFor("the boss row spawns the boss", () -> game.boss5 != null && game.boss5.active);
        final Hero2 boss = game.boss5;
        // Each poll places the hero again 25 px right of the boss's drawn spot (pos plus shift),
        // because the hero can move between polls.
        Emu.waitFor("it faces the hero 25 px to its right", 10, () -> {
            Player2.playerX = boss.posX + boss.xShift + 25;
            Player2.playerY = boss.posY + boss.yShift;
            return (Integer) Emu.field(boss, "facing") == 0;
        });
    }

    /** Continues at the stage and plays on to the wave of its boss row. */
    private static GameCanvas toBossWave(int stage) throws Exception {
        GameCanvas game = Emu.continueAt(stage);
        // Lives set to 4 makes the boss row's wave the next one, and confirming through the talk
        // then starts play.
        game.lives = 4; // the boss row's wave comes next
        Emu.confirmIntoPlay();
        return game;
    }

    /** Stands just right of the boss, facing it, and swings. */
    private static void swingAt(Enemy3 boss) throws Exception {
        // Stands 20 px right of the boss at the same height and facing 1 (toward it, per the
        // method's comment), then taps FIRE.
        Player2.playerX = boss.posX + 20;
        Player2.playerY = boss.posY;
        Player2.facing = 1;
        Emu.press(-5);
    }

    /**
     * Returns the first row whose columns 0 and 1 hold 10 and 1, the values these tests take for a
     * live boss row, or -1 if none of the capacity rows matches.
     */
    private static int bossRow() {
        for (int i = 0; i < EventScheduler.capacity; i++) {
            if (EventScheduler.eventTable[i][0] == 10 && EventScheduler.eventTable[i][1] == 1) {
                return i;
            }
        }
        return -1;
    }
}
