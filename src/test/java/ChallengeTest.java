/*
 * Plays challenge mode from the main menu. One test checks that a cleared stage passes through the
 * popup (state 200) to another random stage 3..10 with the score kept. The other checks that a
 * lost challenge's score is merged into the seven saved top scores and drawn on the rank page.
 * startChallenge builds a strong save record with chosen top scores, restarts on it and confirms
 * item 0, sub-item 2. assertShows draws the expected rows itself and compares a pixel box with the
 * live emulator display.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The challenge mode (gameMode 10) and the rank table. */
public class ChallengeTest {

    @After
    public void tearDown() {
        Emu.stop();
    }

    @Test
    public void aClearedStageGivesWayThroughThePopupToAnotherRandomStage() throws Exception {
        // An all-zero rank array, so no saved score can interfere.
        final GameCanvas g = startChallenge(new int[7]);
        assertEquals(10, g.gameMode);
        assertTrue("a random stage 3..10: " + g.stage, g.stage >= 3 && g.stage <= 10);
        assertEquals("m1: 13 rows a wave", 13, g.mapCols);
        assertEquals(0, g.score);

        Emu.fight("the stage is cleared", () -> g.state == 200);
        final int score = g.score;
        assertTrue("every foe (two swordmen and the boss) scores: " + score, score >= 3);
        // After the popup, play (state 60) is back on a new stage, and the score earned so far
        // must carry over unchanged.
        Emu.waitFor("the next stage", () -> g.state == 60);
        assertEquals(1, g.ticks);
        assertEquals("m2: 12 rows a wave", 12, g.mapCols);
        assertTrue("a random stage 3..10: " + g.stage, g.stage >= 3 && g.stage <= 10);
        assertEquals(score, g.score);
        // One second later play must still be running, so the new stage was not already marked
        // cleared.
        Thread.sleep(1000);
        assertEquals("the new stage does not end at once", 60, g.state);
    }

    @Test
    public void theScoreOfALostChallengeJoinsTheSavedTopScoresShownOnTheRankScreen() throws Exception {
        final GameCanvas g = startChallenge(new int[] {9, 6, 2, 0, 0, 0, 0});
        Emu.fight("a foe is beaten", () -> g.score > 0);
        // The board's health is cut to 1, so one blow from a foe loses the challenge.
        g.board.health = 1; // the next blow ends it
        Emu.loseTheFight();
        int s = g.score;
        int[] top = {9, 6, 2, s, 0, 0, 0};
        Arrays.sort(top);
        // The sort is ascending, so the array is read backward. Example: with s = 5,
        // {9,6,2,5,0,0,0} sorts to {0,0,0,2,5,6,9}, and the expected order is {9,6,5,2,0,0,0}.
        int[] expected = {top[6], top[5], top[4], top[3], top[2], top[1], top[0]};
        assertArrayEquals(expected, Arrays.copyOfRange(Emu.record(), Emu.RANKS, Emu.RANKS + 7));

        // restart keeps the in-memory record store, so the new game reads the record just written.
        final GameCanvas next = Emu.toMainMenu(Emu.restart());
        for (int i = 0; i < 3; i++) {
            // Three RIGHT taps go from item 0 to item 3, the rank item. Each tap waits until the
            // menu is settled (menuState[1] == 4), because a confirm sent while the menu slides is
            // ignored.
            Emu.press(-4);
            Emu.waitFor("the next item is in", () -> next.menuState[1] == 4);
        }
        Emu.press(-5);
        Emu.waitFor("the rank page is open", () -> next.gameMode == 3 && next.menuState[2] == 1);
        assertShows(expected);
    }

    /** Starts a challenge from the main menu on a save with these top scores, strong enough to end fights soon. */
    private static GameCanvas startChallenge(int[] ranks) throws Exception {
        int[] save = Emu.strongRecord();
        // Health is raised on top of Emu's strong size and ammo, so the fight lasts until the test
        // itself lowers health.
        save[Emu.MAX_HEALTH] = 400;
        System.arraycopy(ranks, 0, save, Emu.RANKS, 7);
        GameCanvas g = Emu.toMainMenu(save);
        // DOWN cycles item 0's three sub-items; the loop stops on sub-item 2, the challenge.
        while (g.menuState[17] != 2) {
            Emu.press(-2);
        }
        Emu.press(-5);
        return g;
    }

    /**
     * The rank page's first five rows, drawn as the page draws them, match a frame there. A frame
     * taken while the page is being painted is torn, so frames are taken for up to two seconds.
     */
    private static void assertShows(int[] ranks) throws Exception {
        // The reference uses the rank page's layout: a white 240x320 image, numbers right-aligned
        // at x 150, rows 20 px apart from y 120, with the same font.
        Image drawn = Image.createImage(240, 320);
        Graphics gr = drawn.getGraphics();
        gr.setColor(0xffffff);
        gr.fillRect(0, 0, 240, 320);
        gr.setFont(Font.getFont(0, 0, 8));
        gr.setColor(0);
        for (int i = 0; i < 5; i++) {
            gr.drawString("" + ranks[i], 150, 120 + 20 * i, Graphics.TOP | Graphics.RIGHT);
        }
        int[] want = new int[100 * 100];
        int[] got = new int[100 * 100];
        // Only the 100x100 box at (60,115) is compared, which spans the five rows from y 120 to
        // 200 plus their glyph height.
        drawn.getRGB(want, 0, 100, 60, 115, 100, 100);
        long end = System.currentTimeMillis() + 2000;
        do {
            Thread.sleep(50);
            Image frame = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
            frame.getRGB(got, 0, 100, 60, 115, 100, 100);
        } while (!Arrays.equals(want, got) && System.currentTimeMillis() < end);
        assertArrayEquals("the rank page shows " + Arrays.toString(ranks), want, got);
    }
}
