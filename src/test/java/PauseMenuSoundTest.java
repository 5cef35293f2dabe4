/*
 * Checks pause (state 65), the in-game menu (state 90) with its story, options, title and quit
 * items, and the tracks and effects that screens play. Most tests reach play through intoPlay, or
 * through walkedRightInPlay, which holds RIGHT until cameraX is 80, so the camera can be checked
 * after resuming. The sound tests put a Track in for a sound number with Track.put and read its
 * starts, stops, loops and level. Menu steps wait on menuIndex and on menuState[2] reading 2, the
 * value these tests use for the list or a page being in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.After;
import org.junit.Test;

/** Pause (state 65), the in-game menu (state 90), and the music and effects of the screens. */
public class PauseMenuSoundTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    // --- pause ---

    @Test
    public void softRightPausesPlayAndResumesWhereTheCameraWas() throws Exception {
        final GameCanvas g = walkedRightInPlay();
        Emu.press(-7);
        Emu.waitFor("paused", () -> g.state == 65);
        int x = Player2.playerX;
        // While paused, a RIGHT tap and half a second of ticks must leave the hero's x as it was.
        Emu.press(-4);
        Thread.sleep(500);
        assertEquals("nothing moves while paused", x, Player2.playerX);
        assertEquals(65, g.state);

        Emu.press(-7);
        Emu.waitFor("play again", () -> g.state == 60 && !g.busy);
        assertEquals("the camera stays where it was", 80, g.cameraX);
    }

    @Test
    public void hidingTheCanvasPausesPlayUntilSoftRight() throws Exception {
        final GameCanvas g = walkedRightInPlay();
        final Display d = Display.getDisplay(Emu.midlet);
        // Showing a Form hides the canvas, and that alone must pause play.
        d.setCurrent(new Form("away"));
        Emu.waitFor("paused by the hide", () -> g.state == 65);
        d.setCurrent(g);
        Emu.waitFor("shown again", () -> d.getCurrent() == g && g.isShown());
        // After the canvas is shown again, 300 ms pass; play must still be paused until
        // SOFT_RIGHT.
        Thread.sleep(300);
        assertEquals("showing again does not resume by itself", 65, g.state);

        Emu.press(-7);
        Emu.waitFor("play again", () -> g.state == 60 && !g.busy);
        assertEquals(80, g.cameraX);
    }

    // --- the in-game menu ---

    @Test
    public void softLeftOpensTheMenuWhoseFirstItemResumesPlay() throws Exception {
        final GameCanvas g = walkedRightInPlay();
        openMenu(g);
        assertEquals("the list", -1, g.menuIndex);
        // cameraX is 0 while the menu is drawn and must go back to 80 on resume.
        assertEquals("the menu draws unscrolled", 0, g.cameraX);

        Emu.press(-5);
        Emu.waitFor("play again", () -> g.state == 60 && !g.busy);
        assertEquals("the camera is back", 80, g.cameraX);
    }

    @Test
    public void theMenuStaysShutDuringTheHashMove() throws Exception {
        final GameCanvas g = intoPlay();
        // Ammo is set to 30, enough here for the '#' move (key 35); board.state 15 marks it
        // running.
        g.board.ammo = 30;
        Emu.press(35);
        Emu.waitFor("the '#' move runs", () -> g.board.state == 15);
        // Soft left (-6) during the move must not open the menu.
        g.keyPressed(-6);
        g.keyReleased(-6);
        assertEquals(60, g.state);
    }

    @Test
    public void theStoryPageTurnsWithinItsElevenPagesAndGoesBackToTheList() throws Exception {
        final GameCanvas g = intoPlay();
        openMenu(g);
        openItem(g, 1);
        Emu.press(-3);
        assertEquals("no page before the first", 0, g.cursor);
        for (int i = 0; i < 12; i++) {
            // Twelve RIGHT taps stop at cursor 10, so there are eleven pages, 0 to 10.
            Emu.press(-4);
        }
        assertEquals("no page after the last", 10, g.cursor);

        Emu.press(-7);
        backAtTheList(g, 1);
        assertEquals("the next visit starts on the first page", 0, g.cursor);
    }

    @Test
    public void theOptionsSetVolumeAndSpeedAndSaveThem() throws Exception {
        final GameCanvas g = intoPlay();
        openMenu(g);
        openItem(g, 2);
        assertEquals("the saved volume", 3, g.volumeLevel);
        Emu.press(-4);
        Emu.press(-4);
        assertEquals(5, g.volumeLevel);
        // Volume 3, then 4, then 5; one more RIGHT wraps to 0, and LEFT from 0 wraps back to 5.
        Emu.press(-4);
        assertEquals("past the loudest comes silence", 0, g.volumeLevel);
        Emu.press(-3);
        assertEquals("and back", 5, g.volumeLevel);
        Emu.press(-2);
        // DOWN moves to the speed row; LEFT from speed 0 wraps to 2.
        Emu.press(-3);
        assertEquals("the speed wraps from the first to the last", 2, g.optionIndex);

        Emu.press(-7);
        backAtTheList(g, 2);
        // Closing the options page writes both values to the record.
        int[] saved = Emu.record();
        assertEquals("volume saved", 5, saved[Emu.VOLUME]);
        assertEquals("speed saved", 2, saved[Emu.SPEED]);
    }

    @Test
    public void theTitleItemGoesBackToTheMainMenu() throws Exception {
        final GameCanvas g = intoPlay();
        openMenu(g);
        // Three DOWN taps reach item 3, the title item.
        Emu.press(-2);
        Emu.press(-2);
        Emu.press(-2);
        Emu.press(-5);
        Emu.waitFor("the main menu takes keys", () -> g.state == 30 && g.menuState[1] == 4);
        // The main menu reuses the battle's counter array as its menuState, the same object.
        assertSame(g.battleCounters, g.menuState);
    }

    @Test
    public void theQuitItemAsksFirstThenSavesAndEnds() throws Exception {
        final GameCanvas g = intoPlay();
        openMenu(g);
        // UP from item 0 wraps to item 4, quit.
        Emu.press(-1);
        Emu.press(-5);
        Emu.waitFor("the quit page", () -> g.menuIndex == 4 && g.menuState[2] == 2);
        assertEquals("the choice drawn chosen at first is the one that stays", "No", g.strings[73]);
        // The dialog opens on No, so this confirm cancels and returns to the list on item 4.
        Emu.press(-5);
        backAtTheList(g, 4);

        Emu.press(-5);
        Emu.waitFor("the quit page again", () -> g.menuIndex == 4 && g.menuState[2] == 2);
        Emu.press(-4);
        // Set only on the field, so the save made on quitting is the only way 1 can reach the
        // record.
        g.volumeLevel = 1;
        Emu.press(-5);
        Emu.waitFor("the game ends", () -> !g.running);
        assertEquals("saved on the way out", 1, Emu.record()[Emu.VOLUME]);
    }

    // --- music and effects ---

    @Test
    public void aScreenStartsItsTrackLoopingAtTheSetVolumeAndAnEffectOnce() throws Exception {
        final GameCanvas g = Emu.toMainMenu();
        final Track click = Track.put(g, 9);
        final Track story = Track.put(g, 36);
        g.volumeLevel = 2;
        // The DOWN tap plays the click once, at volume 2, which is level 30 (15 a step).
        Emu.press(-2);
        Emu.waitFor("the click plays", () -> click.starts == 1);
        assertEquals(30, click.getLevel());
        assertEquals("once", 1, click.loops);

        // UP returns to sub-item 0, and confirming it opens the story (state 40), whose track
        // loops (loops -1).
        Emu.press(-1);
        Emu.press(-5);
        Emu.waitFor("the story's track plays", () -> g.state == 40 && story.starts == 1);
        assertEquals(30, story.getLevel());
        assertEquals("looping", -1, story.loops);
    }

    @Test
    public void volumeZeroIsSilent() throws Exception {
        final GameCanvas g = Emu.toMainMenu();
        final Track click = Track.put(g, 9);
        final Track story = Track.put(g, 36);
        g.volumeLevel = 0;
        Emu.press(-2);
        Emu.press(-1);
        Emu.press(-5);
        Emu.waitFor("the story", () -> g.state == 40 && !g.busy);
        // Half a second more leaves time for any late start before the counts are checked.
        Thread.sleep(500);
        assertEquals(0, click.starts);
        assertEquals(0, story.starts);
        // With volume 0, players[25] stays null, which the assert takes as no player having been
        // built.
        assertNull("no player is even made", g.music.players[25]);
    }

    @Test
    public void aSoundPlayedWithoutAStopFirstStillStopsTheOnePlaying() throws Exception {
        final GameCanvas g = Emu.start();
        final Track title = titleTrackPlaying(g);
        final int stops = title.stops;
        Track.put(g, 4);
        // No stop call comes first; play alone must stop the title's track, one more stop than
        // before.
        g.music.play("/sound/4.mmf", 4); // as a boss's blow plays it
        assertEquals("the title's track is stopped", stops + 1, title.stops);
    }

    @Test
    public void hidingStopsTheTrackAndShowingStartsItAgain() throws Exception {
        final GameCanvas g = Emu.start();
        final Track title = titleTrackPlaying(g);
        final int stops = title.stops;
        final Display d = Display.getDisplay(Emu.midlet);
        d.setCurrent(new Form("away"));
        // Hiding stops the title's track once; showing the canvas again starts it a second time,
        // still looping.
        Emu.waitFor("stopped by the hide", () -> title.stops == stops + 1);
        d.setCurrent(g);
        Emu.waitFor("started again", () -> title.starts == 2);
        assertEquals("still looping", -1, title.loops);
    }

    // --- helpers ---

    private static Track titleTrackPlaying(final GameCanvas g) throws Exception {
        final Track title = Track.put(g, 38);
        // The track is put in before the title screen starts it, so its first start is counted.
        Emu.waitFor("the title's track plays", () -> g.state == 20 && title.starts == 1);
        return title;
    }

    private static GameCanvas intoPlay() throws Exception {
        GameCanvas g = Emu.toMainMenu();
        Emu.press(-5);
        Emu.confirmIntoPlay();
        return g;
    }

    /** In play with the camera scrolled as far right as it goes (80). */
    private static GameCanvas walkedRightInPlay() throws Exception {
        final GameCanvas g = intoPlay();
        // RIGHT is held without release, so the hero keeps walking until the camera reaches its
        // right end, 80.
        g.keyPressed(-4);
        Emu.waitFor("the camera reaches the right end", () -> g.cameraX == 80);
        g.keyReleased(-4);
        return g;
    }

    private static void openMenu(final GameCanvas g) throws Exception {
        Emu.press(-6);
        // Waits until the menu has finished opening and its list is in, so the next key is taken.
        Emu.waitFor("the menu is open", () -> g.state == 90 && !g.busy && g.menuState[2] == 2);
    }

    private static void openItem(final GameCanvas g, final int item) throws Exception {
        // Each DOWN moves one item down the list from item 0.
        for (int i = 0; i < item; i++) {
            Emu.press(-2);
        }
        Emu.press(-5);
        Emu.waitFor("item " + item + " is open", () -> g.menuIndex == item && g.menuState[2] == 2);
    }

    private static void backAtTheList(final GameCanvas g, final int item) throws Exception {
        // Back on the list means no item open and the cursor still on the item that was left.
        Emu.waitFor("the list, on item " + item,
                () -> g.menuIndex == -1 && g.menuState[2] == 2 && g.menuState[0] == item);
    }
}
