/*
 * Plays the start screens and each main-menu item through key taps, checking canvas fields, drawn
 * pixels and the save record. menuState is read by index: [18] is the item being moved to and [0]
 * the item shown, [1] reads 4 once the menu is settled and taking keys, [2] reads 1 once an opened
 * page is in, and [17] is the sub-item. open and close carry out the walk to a page and back.
 * waitForInk and leftmostInk scan the emulator's last frame for dark pixels to tell that text has
 * been drawn. The options and quit tests read the record to check when values are written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The start screens and every item of the main menu (state 30), played through key presses. */
public class MenuTest {
    /**
     * Key codes sent to the canvas, named for the directions and keys they act as in these tests.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

    @After
    public void tearDown() {
        Emu.stop();
    }

    @Test
    public void logoAndIntroRunOutByThemselvesAndTheTitleWaitsForAKey() throws Exception {
        final GameCanvas game = Emu.start();
        Emu.waitFor("the intro gives way to the title", () -> game.state == 20);
        // The title's counter stops at 26. For the next 1.5 s, without a key, neither it nor the
        // state may move.
        Emu.waitFor("the title waits", () -> game.loadingCounters[1] == 26);
        Thread.sleep(1500);
        assertEquals("the title holds without a key", 20, game.state);
        assertEquals(26, game.loadingCounters[1]);
        Emu.press(FIRE);
        Emu.waitFor("the main menu", () -> game.state == 30 && !game.busy);
        // gameMode -1 is the menu with no page open.
        assertEquals(-1, game.gameMode);
    }

    @Test
    public void aKeySkipsTheLogoAndTheIntro() throws Exception {
        final GameCanvas game = Emu.start();
        Emu.waitFor("the logo is set up", () -> game.introCounters != null && !game.busy);
        // keyPressed is called directly, not through Emu.press, so the state is read before any
        // game tick runs.
        game.keyPressed(FIRE);
        assertEquals("a key leaves the logo at once", 15, game.state);
        game.keyReleased(FIRE);
        game.keyPressed(FIRE);
        assertEquals("a key leaves the intro at once", 20, game.state);
    }

    @Test
    public void leftRightMoveOverTheItemsUpDownOverTheSubItemsAndConfirmOpensOne() throws Exception {
        final GameCanvas game = Emu.toMainMenu();
        // From sub-item 0, UP wraps to sub-item 2, the last of three.
        Emu.press(UP);
        assertEquals("item 0's three sub-items wrap upwards", 2, game.menuState[17]);
        Emu.press(DOWN);
        assertEquals(0, game.menuState[17]);

        Emu.press(LEFT);
        assertEquals("left from the first item wraps to the last", 5, game.menuState[18]);
        // The LEFT just sent has the menu still sliding, so this confirm must change nothing.
        Emu.press(FIRE);
        assertEquals("confirm while the menu slides is ignored", -1, game.gameMode);
        waitForItem(game, 5);
        Emu.press(DOWN);
        assertEquals("item 5 has no sub-items", 0, game.menuState[17]);

        Emu.press(RIGHT);
        // From item 5, two RIGHT taps wrap to item 0 and then to item 1.
        Emu.press(RIGHT);
        waitForItem(game, 1);
        Emu.press(UP);
        assertEquals("item 1's four sub-items wrap upwards", 3, game.menuState[17]);
        Emu.press(DOWN);
        // From sub-item 3, two DOWN taps go 3 to 0 to 1.
        Emu.press(DOWN);
        assertEquals(1, game.menuState[17]);
        Emu.press(FIRE);
        assertEquals("item 1, sub-item 1", 11, game.gameMode);
    }

    @Test
    public void helpOpensItsFourPagesTurnsPagesAndGoesBack() throws Exception {
        final GameCanvas game = Emu.toMainMenu();
        open(game, 1, 0);
        assertEquals(1, game.gameMode);
        // The box from (55,110), 150 by 100, must hold at least one dark pixel.
        waitForInk("the help text", 55, 110, 150, 100);
        Emu.press(RIGHT);
        Emu.press(RIGHT);
        // Two RIGHT taps stop at page 1, so the second RIGHT does nothing.
        assertEquals("the second page is the last", 1, game.cursor);
        Emu.press(LEFT);
        Emu.press(LEFT);
        assertEquals(0, game.cursor);
        Emu.press(RIGHT);
        close(game);
        assertEquals("going back starts the pages over", 0, game.cursor);

        open(game, 1, 1);
        assertEquals(11, game.gameMode);
        close(game);

        // The sub-item stays on 1 after closing, so one DOWN reaches sub-item 2.
        Emu.press(DOWN);
        Emu.press(FIRE); // item 1, sub-item 2, then a key while the page still slides in
        assertEquals(12, game.gameMode);
        Emu.press(RIGHT);
        // The page is still sliding in, so this RIGHT must not turn it.
        assertEquals("keys wait until the page is in", 0, game.cursor);
        Emu.waitFor("the page is in", () -> game.menuState[2] == 1);
        for (int i = 0; i < 6; i++) {
            Emu.press(RIGHT);
        }
        // Six taps stop at cursor 5; the sixth goes past the last page and is dropped.
        assertEquals("six pages", 5, game.cursor);
        close(game);

        open(game, 1, 3);
        assertEquals(13, game.gameMode);
        Emu.press(RIGHT);
        assertEquals(1, game.cursor);
        close(game);
    }

    @Test
    public void optionsSetVolumeAndSpeedAndSaveThemWhenTheScreenCloses() throws Exception {
        GameCanvas game = Emu.toMainMenu();
        assertEquals("the first start's default volume", 3, game.volumeLevel);
        open(game, 2, 0);
        // Records the level of every start of sound 9, the key click heard on each volume change.
        final List<Integer> levels = Track.put(game, 9).levels; // the key click, sound 9

        Emu.press(RIGHT);
        // Level is volume times 15: from 3, RIGHT gives 4 and 60, then 5 and 75. The wrap to 0
        // adds no entry, then 1 gives 15.
        Emu.waitFor("the click at the new volume", () -> levels.contains(60));
        Emu.press(RIGHT);
        Emu.waitFor("the click at the new volume", () -> levels.contains(75));
        Emu.press(RIGHT);
        assertEquals("5 wraps to 0", 0, game.volumeLevel);
        Emu.press(RIGHT);
        Emu.waitFor("the click at the new volume", () -> levels.contains(15));
        assertEquals("volume 0 plays nothing", Arrays.asList(60, 75, 15), levels);

        Emu.press(DOWN);
        Emu.press(RIGHT);
        Emu.press(RIGHT);
        Emu.press(RIGHT);
        assertEquals("speed 2 wraps to 0", 0, game.optionIndex);
        Emu.press(LEFT);
        assertEquals(2, game.optionIndex);

        // Volume in the record is still 3 here; the SOFT_RIGHT close is what writes it.
        assertEquals("nothing saved while the screen is open", 3, Emu.record()[Emu.VOLUME]);
        Emu.press(SOFT_RIGHT);
        int[] saved = Emu.record();
        assertEquals("volume", 1, saved[Emu.VOLUME]);
        assertEquals("speed", 2, saved[Emu.SPEED]);

        // restart keeps the record store, so the new canvas loads the saved volume and speed.
        game = Emu.restart();
        assertEquals(1, game.volumeLevel);
        assertEquals(2, game.optionIndex);
    }

    @Test
    public void rankShowsTheSavedTopScores() throws Exception {
        int[] scores = {91234, 8123, 712, 61, 5, 4, 3};
        int[] record = Emu.firstRecord();
        System.arraycopy(scores, 0, record, Emu.RANKS, 7);

        final GameCanvas next = Emu.toMainMenu(record);
        open(next, 3, 0);
        assertEquals(3, next.gameMode);
        assertEquals(Arrays.asList(91234, 8123, 712, 61, 5, 4, 3), Arrays.asList(next.highScore1,
                next.highScore2, next.highScore3, next.highScore4, next.highScore5, next.highScore6,
                next.highScore7));
        // the rows are 20 px apart, right-aligned at x 150: a longer number reaches further left
        waitForInk("the first row", 60, 120, 91, 14);
        // Right-aligned at x 150: five digits begin left of x 130, while the fifth row's single
        // digit begins right of x 138.
        assertTrue("five digits in the first row", leftmostInk(60, 120, 91, 14) < 130);
        assertTrue("one digit in the fifth row", leftmostInk(60, 200, 91, 14) > 138);
        close(next);
    }

    @Test
    public void infoPageOpensAndGoesBack() throws Exception {
        GameCanvas game = Emu.toMainMenu();
        open(game, 4, 0);
        assertEquals(4, game.gameMode);
        waitForInk("the info text", 60, 110, 140, 110);
        // FIRE must leave the info page open; only SOFT_RIGHT closes it.
        Emu.press(FIRE);
        assertEquals("only the soft key goes back", 4, game.gameMode);
        close(game);
    }

    @Test
    public void quitAsksCancelsAndYesSavesAndEndsTheMidlet() throws Exception {
        final GameCanvas game = Emu.toMainMenu();
        open(game, 5, 0);
        assertEquals(7, game.gameMode);
        assertEquals("the dialog opens on cancel", 0, game.quitSelection);
        assertEquals("the answer shown selected at the opening is the one confirm takes", "No",
                game.strings[73]);
        Emu.press(FIRE);
        Emu.waitFor("back to the menu", () -> game.gameMode == -1);
        // Cancelling leaves the game loop running.
        assertTrue(game.running);

        open(game, 5, 0);
        assertEquals("the dialog opens on cancel each time", 0, game.quitSelection);
        Emu.press(RIGHT);
        assertEquals(1, game.quitSelection);
        // Set straight on the field, so only the quit's own save can put 4 into the record.
        game.volumeLevel = 4; // a change nothing has saved yet
        Emu.press(FIRE);
        assertFalse("the game loop ends", game.running);
        assertFalse("the MIDlet is gone", MIDletBridge.getCurrentMIDlet() instanceof JuMong);
        assertEquals("saved on the way out", 4, Emu.record()[Emu.VOLUME]);
    }

    /** From the main menu: to item {@code item}, down to {@code sub}, confirm, until the page is in. */
    private static void open(final GameCanvas game, final int item, int sub) throws Exception {
        // RIGHT until the target item, then wait for the slide to end, since keys sent while it
        // slides are ignored; then DOWN to the sub-item.
        while (game.menuState[18] != item) {
            Emu.press(RIGHT);
        }
        waitForItem(game, item);
        while (game.menuState[17] != sub) {
            Emu.press(DOWN);
        }
        Emu.press(FIRE);
        Emu.waitFor("the page is in", () -> game.gameMode != -1 && game.menuState[2] == 1);
    }

    /** The right soft key closes a page: it slides out and the menu takes keys again. */
    private static void close(final GameCanvas game) throws Exception {
        Emu.press(SOFT_RIGHT);
        // The page has to slide out and the menu settle before the next open can take keys.
        Emu.waitFor("back to the menu", () -> game.gameMode == -1 && game.menuState[1] == 4);
    }

    private static void waitForItem(final GameCanvas game, final int item) throws Exception {
        Emu.waitFor("item " + item + " is in", () -> game.menuState[0] == item && game.menuState[1] == 4);
    }


    private static void waitForInk(String what, final int x, final int y, final int w, final int h)
            throws Exception {
        // Ink is found when the leftmost dark pixel lies inside the box, that is, left of x + w.
        Emu.waitFor(what + " shows", () -> leftmostInk(x, y, w, h) < x + w);
    }

    /** The leftmost dark pixel of the last frame inside the box, or x + w if there is none. */
    private static int leftmostInk(int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage()
                .getRGB(rgb, 0, w, x, y, w, h);
        int left = x + w;
        for (int i = 0; i < rgb.length; i++) {
            int p = rgb[i];
            // A pixel counts as ink when red, green and blue are each under 100; i % w is its
            // column within the box.
            if (((p >> 16) & 0xff) < 100 && ((p >> 8) & 0xff) < 100 && (p & 0xff) < 100) {
                left = Math.min(left, x + i % w);
            }
        }
        return left;
    }
}
