import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts JuMong in MicroEmulator in-process (large 240x320 device, record stores in memory) and
 * drives its canvas as a player would: key presses, then waiting on the game's own ticks.
 */
final class Emu {
    static JuMong midlet;
    static GameCanvas game;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameCanvas start() throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "JuMong"});
        return shown();
    }

    /** Destroys the MIDlet and starts it again in the same emulator, so the record store is kept. */
    static GameCanvas restart() throws Exception {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return shown();
    }

    private static GameCanvas shown() throws Exception {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        assertTrue("startApp failed: " + m, m instanceof JuMong);
        midlet = (JuMong) m;
        final Display d = Display.getDisplay(midlet);
        waitFor("the canvas is shown", () -> d.getCurrent() instanceof GameCanvas);
        game = (GameCanvas) d.getCurrent();
        return game;
    }

    static void stop() {
        if (midlet != null) {
            try {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            } catch (Exception e) {
                // already destroyed
            }
            midlet = null;
        }
    }

    static void waitFor(String what, Condition c) throws Exception {
        waitFor(what, 20, c);
    }

    static void waitFor(String what, int seconds, Condition c) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!holds(c)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Reads a private field, such as the text lines the typewriter shows. */
    static Object field(Object o, String name) throws Exception {
        return declared(o, name).get(o);
    }

    /** Sets a private int field, to set up a test's starting point. */
    static void set(Object o, String name, int value) throws Exception {
        declared(o, name).setInt(o, value);
    }

    private static java.lang.reflect.Field declared(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A screen change swaps arrays while it runs: a null met on the way is a "not yet". */
    private static boolean holds(Condition c) throws Exception {
        try {
            return c.holds();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /** From the start to the main menu (state 30), slid in and taking keys. */
    static GameCanvas toMainMenu() throws Exception {
        return toMainMenu(start());
    }

    /** Writes the save record, then restarts the game on it and goes to the main menu. */
    static GameCanvas toMainMenu(int[] save) throws Exception {
        writeRecord(save);
        return toMainMenu(restart());
    }

    /** From the start of the given canvas to the main menu. */
    static GameCanvas toMainMenu(final GameCanvas g) throws Exception {
        waitFor("the title waits for a key", () -> {
            if ((g.state == 10 && g.introCounters != null || g.state == 15) && !g.busy) {
                press(-5); // a key skips the logo and the intro
            }
            return g.state == 20 && g.loadingCounters[1] == 26;
        });
        press(-5);
        waitFor("the main menu is in", () -> g.state == 30 && g.menuState != null && g.menuState[1] == 4);
        return g;
    }

    /** From the main menu, continue (item 0, sub-item 1) a game saved at the stage: its start talk opens. */
    static GameCanvas continueAt(int stage) throws Exception {
        final GameCanvas g = toMainMenu();
        set(g, "savedStage", stage);
        set(g, "savedWave", 1);
        press(-2);
        press(-5);
        waitFor("wave 1's row opens the start talk", () -> g.state == 120 && g.lives == 2);
        return g;
    }

    /** Confirm through the story texts and start talk until play (state 60) runs. */
    static void confirmIntoPlay() throws Exception {
        final GameCanvas g = game;
        waitFor("play", () -> {
            if (g.state == 60 && !g.busy) {
                return true;
            }
            if (g.state == 40 || (g.state == 50 && g.dialogOffsets[0] == 2)) {
                press(35);
            } else if (g.state == 120) {
                press(-5);
            }
            Thread.sleep(50);
            return false;
        });
    }

    /** A short tap, as the platform delivers it. */
    static void press(int key) throws Exception {
        game.keyPressed(key);
        Thread.sleep(30);
        game.keyReleased(key);
        Thread.sleep(30);
    }

    /** The save record's ints (byte offset / 4). */
    static final int VOLUME = 0, SPEED = 2, HEALTH = 3, AMMO = 4, SIZE = 5, GAP = 6, STAGE = 7, LIVES = 8,
            MAX_HEALTH = 9, MAX_AMMO = 10, RANKS = 11, HEALTH_REGEN = 18, AMMO_REGEN = 19;

    /** The save record (record 1 of "jumongsave"): twenty big-endian ints, read as the game reads it. */
    static int[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("jumongsave", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        int[] values = new int[20];
        for (int i = 0; i < 20; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** The save record as a first start writes it (destroyApp saves it too), for a test to edit. */
    static int[] firstRecord() throws Exception {
        final GameCanvas g = start();
        waitFor("the logo", () -> g.introCounters != null);
        stop();
        return record();
    }

    /** The first save record, strong enough (size and ammo) to end fights soon. */
    static int[] strongRecord() throws Exception {
        int[] save = firstRecord();
        save[SIZE] = 1000;
        save[AMMO] = 1000;
        save[MAX_AMMO] = 1000;
        return save;
    }

    /** Writes the save record that the game reads at its next start. */
    static void writeRecord(int[] values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : values) {
            out.writeInt(v);
        }
        RecordStore rs = RecordStore.openRecordStore("jumongsave", false);
        rs.setRecord(1, bytes.toByteArray(), 0, 80);
        rs.closeRecordStore();
    }

    /**
     * Plays until the condition holds: the special '*' while there is a foe and ammo for it, else
     * the attack; talks are confirmed. Up to two minutes. The special waits until the wanted unit
     * images are in: in state 300 the image loader releases the unit pools it is still loading.
     */
    static void fight(String until, final Condition c) throws Exception {
        final GameCanvas g = game;
        waitFor(until, 120, () -> {
            if (c.holds()) {
                return true;
            }
            if (g.state == 60 && !g.busy && g.board.ammo >= 40 && g.mapData.activeCount > 0
                    && unitsLoaded(g.imageLoader)) {
                press(42);
                waitFor("the special is over", () -> g.state != 300);
                Thread.sleep(2000); // a boss takes its damage, and dies, only after some ticks without a hit
            } else if (g.state == 60 && !g.busy || g.state == 120) {
                press(-5);
            }
            Thread.sleep(50);
            return false;
        });
    }

    /** Walks into the foes without striking until they have won: the game-over screen (state 70). */
    static void loseTheFight() throws Exception {
        final GameCanvas g = game;
        waitFor("the fight is lost", 60, () -> {
            if (g.state == 60 && !g.busy) {
                press(-4);
            }
            Thread.sleep(100);
            return g.state == 70 && !g.busy;
        });
    }

    private static boolean unitsLoaded(ImageLoader f) {
        return (!f.swordmanWanted || f.swordmanLoaded) && (!f.bowmanWanted || f.bowmanLoaded)
                && (!f.lanserWanted || f.lanserLoaded) && (!f.banditWanted || f.banditLoaded);
    }
}
