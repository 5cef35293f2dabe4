/*
 * Plays saved games to their ends to check stage clear, game over and continue, and the ending
 * scroll. It also checks the calls the MIDP host makes to pause, resume and destroy the app. Most
 * tests build a save record through Emu, open the main menu on it and press fire to continue. The
 * record is a strong one, so fights end quickly. Saves are read back with Emu.record and compared
 * field by field, and tearDown calls Emu.stop after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Stage clear, game over and continue, the saved game, the ending, and the host's calls. */
public class StageEndTest {

    @After
    public void tearDown() {
        Emu.stop();
    }

    @Test
    public void clearingTheLastWaveSavesTheNextStageAndLeadsThroughTheClearTalkIntoIt() throws Exception {
        final GameCanvas g = continueSaved(1, 400);
        Emu.fight("stage 1 is cleared", () -> g.state == 100);
        // The record is read only after text 4, the clear talk, loads; by then the next stage is
        // already saved.
        Emu.waitFor("its clear talk (saved before it loads)", () -> (int) Emu.field(g, "textId") == 4);
        assertEquals(1, g.stage);
        int[] saved = Emu.record();
        assertEquals("the next stage is saved", 2, saved[Emu.STAGE]);
        assertEquals(g.board.maxAmmo, saved[Emu.MAX_AMMO]);
        assertEquals(g.board.ammoRegenRate, saved[Emu.AMMO_REGEN]);

        // Fire is pressed on each poll until the talk ends in stage 2's story, state 50.
        Emu.waitFor("the clear talk is read to its end", () -> {
            Emu.press(-5);
            return g.state == 50;
        });
        assertEquals("stage 2's story", 2, g.stage);
        Emu.confirmIntoPlay();
        assertEquals("stage 2's map has 7 waves", 7, g.mapRows);
        // lives counts waves here, so reaching 3 means stage 2's waves are running.
        Emu.waitFor("stage 2's foes come", () -> g.lives >= 3);
        Thread.sleep(1000);
        // The game is still in state 60 a second later, so nothing left from stage 1 ends stage 2.
        assertEquals("stage 2 does not end at once", 60, g.state);
    }

    @Test
    public void fireKeptPressedAsTheStageEndsStillShowsTheClearTalkAndSavesTheNextStage() throws Exception {
        final GameCanvas g = continueSaved(1, 400);
        final Emu.Condition stageTwoStory = () -> g.state == 50 && g.stage == 2;
        final boolean[] talkShown = {false};
        // This thread presses fire from outside the game thread once misses pass 14 or the clear
        // talk is up. It checks that the talk is still seen and that the save still happens.
        Thread fire = new Thread(() -> { // the host's key thread, while the player keeps pressing fire
            try {
                while (!stageTwoStory.holds()) {
                    if (g.missCount > 14 || g.state == 100) {
                        // The result is ORed in, so one sighting of text 4 is kept across later
                        // presses.
                        talkShown[0] |= (int) Emu.field(g, "textId") == 4;
                        g.keyPressed(-5);
                        g.keyReleased(-5);
                    }
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                // the test fails on what was not seen
            }
        });
        // The thread is a daemon, so if it is still looping it cannot keep the JVM alive.
        fire.setDaemon(true);
        fire.start();
        Emu.fight("stage 2's story", stageTwoStory);
        // The loop ends once stage 2's story holds, which fight has already waited for, so join
        // returns soon.
        fire.join();
        assertTrue("the clear talk is shown", talkShown[0]);
        assertEquals("the next stage is saved", 2, Emu.record()[Emu.STAGE]);
    }

    @Test
    public void aLostFightOffersToContinueFromTheSavedStage() throws Exception {
        // A saved health of 1 lets the fight be lost quickly.
        final GameCanvas g = continueSaved(3, 1);
        Emu.confirmIntoPlay();
        Emu.loseTheFight();
        assertEquals("continue is offered first", 0, g.menuSelection);
        Emu.press(-5);
        assertEquals(3, g.stage);
        assertFalse(g.board.gameOver);
        // Continue restores the saved health of 1, not a full bar.
        assertEquals("the saved health", 1, g.board.health);
        Emu.waitFor("play", () -> g.state == 60 && !g.busy);
    }

    @Test
    public void aLostFightCanGoBackToTheMainMenu() throws Exception {
        final GameCanvas g = continueSaved(3, 1);
        Emu.confirmIntoPlay();
        Emu.loseTheFight();
        // Right moves to the second choice, the main menu, and fire takes it.
        Emu.press(-4);
        Emu.press(-5);
        assertEquals(30, g.state);
        Emu.waitFor("the main menu is in", () -> g.menuState[1] == 4);
        // menuState[17] at 1 puts continue first, since a save exists.
        assertEquals("the saved game is offered", 1, g.menuState[17]);
    }

    @Test
    public void continuingRestoresTheSavedStageHealthAmmoAndSizes() throws Exception {
        int[] save = Emu.firstRecord();
        save[Emu.HEALTH] = 250;
        save[Emu.AMMO] = 60;
        save[Emu.SIZE] = 14;
        save[Emu.GAP] = 22;
        save[Emu.STAGE] = 4;
        save[Emu.LIVES] = 1;
        save[Emu.MAX_HEALTH] = 450;
        save[Emu.MAX_AMMO] = 120;
        save[Emu.HEALTH_REGEN] = 3;
        save[Emu.AMMO_REGEN] = 2;
        final GameCanvas g = Emu.toMainMenu(save);
        assertEquals("continue is offered first", 1, g.menuState[17]);

        Emu.press(-5);
        assertEquals(9, g.gameMode);
        assertEquals(4, g.stage);
        assertEquals("stage 4's map has 8 waves", 8, g.mapRows);
        Player2 p = g.board;
        assertEquals(250, p.health);
        assertEquals(60, p.ammo);
        assertEquals(14, p.baseSize);
        assertEquals(22, p.gap);
        assertEquals(450, p.maxHealth);
        assertEquals(120, p.maxAmmo);
        assertEquals(3, p.healthRegenRate);
        assertEquals(2, p.ammoRegenRate);
        // 21 is one and a half times the saved base of 14.
        assertEquals("the sizes follow the saved base", 21, p.largeSize);
    }

    @Test
    public void continuingWithNoSavedGameStartsANewOne() throws Exception {
        final GameCanvas g = Emu.toMainMenu();
        assertEquals("a new game is offered first", 0, g.menuState[17]);
        // With no save, down moves the choice to continue, which still opens the new game's
        // opening story.
        Emu.press(-2);
        assertEquals(1, g.menuState[17]);
        Emu.press(-5);
        assertEquals("the opening story", 40, g.state);
    }

    @Test
    public void clearingStageTenShowsTheScrollingEndingAndPoundGoesBackToTheMenu() throws Exception {
        final GameCanvas g = continueSaved(10, 400);
        Emu.waitFor("stage 10's start talk", () -> g.state == 120);
        // Emptying every wave of stage 10 lets it clear without a fight.
        for (int[][] wave : g.mapTiles) { // stage 10 with nothing left to fight
            for (int[] row : wave) {
                Arrays.fill(row, -1);
            }
        }
        // Fire passes the start talk (state 120) and '#' skips the clear talk (state 100), until
        // the ending, state 80.
        Emu.waitFor("stage 10 is cleared and its talk skipped", () -> {
            if (g.state == 120) {
                Emu.press(-5);
            } else if (g.state == 100) {
                Emu.press(35);
            }
            Thread.sleep(100);
            return g.state == 80;
        });
        final int start = g.scrollOffset;
        // scrollOffset falls as the ending scrolls, so a drop of 20 below its start shows it
        // moving.
        Emu.waitFor("the ending scrolls", () -> g.scrollOffset < start - 20);
        Emu.press(35);
        assertEquals(30, g.state);
    }

    @Test
    public void pauseAndStartAgainKeepTheSameGameGoing() throws Exception {
        final GameCanvas g = continueSaved(3, 400);
        Emu.confirmIntoPlay();
        MIDletAccess host = MIDletBridge.getMIDletAccess(Emu.midlet);
        host.pauseApp();
        assertTrue(g.busy);
        host.startApp();
        assertSame(g, Display.getDisplay(Emu.midlet).getCurrent());
        assertFalse(g.busy);
        Player2 player = g.board;
        // After resume, the game shows its own pause screen, state 65, and key -7 returns to play.
        Emu.waitFor("the game's own pause screen", () -> g.state == 65);
        Emu.press(-7);
        assertEquals(60, g.state);
        assertEquals(3, g.stage);
        // The same Player2 instance shows the game was resumed, not rebuilt.
        assertSame(player, g.board);
    }

    @Test
    public void destroyingTheAppSavesWhatIsNotSavedYet() throws Exception {
        final GameCanvas g = Emu.toMainMenu();
        Emu.press(-4);
        Emu.press(-4);
        // Two presses of right move the main menu to item 2, options.
        Emu.waitFor("the options item is in", () -> g.menuState[0] == 2 && g.menuState[1] == 4);
        Emu.press(-5);
        Emu.waitFor("the options page is open", () -> g.menuState[2] == 1);
        int volume = g.volumeLevel;
        Emu.press(-4);
        assertEquals(volume + 1, g.volumeLevel);
        // The volume change is held in memory until destroyApp writes it.
        assertEquals("not saved yet", volume, Emu.record()[Emu.VOLUME]);
        MIDletBridge.getMIDletAccess(Emu.midlet).destroyApp(true);
        assertEquals(volume + 1, Emu.record()[Emu.VOLUME]);
    }

    /** Starts the game on a saved game at the stage and health, strong enough to end fights soon, and continues it. */
    private static GameCanvas continueSaved(int stage, int health) throws Exception {
        int[] save = Emu.strongRecord();
        save[Emu.STAGE] = stage;
        save[Emu.LIVES] = 1;
        save[Emu.HEALTH] = health;
        GameCanvas g = Emu.toMainMenu(save);
        Emu.press(-5);
        return g;
    }
}
