import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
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
        long end = System.currentTimeMillis() + 20000;
        while (!holds(c)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Reads a private field, such as the text lines the typewriter shows. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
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
        final GameCanvas g = start();
        waitFor("the title waits for a key", () -> g.state == 20 && g.loadingCounters[1] == 26);
        press(-5);
        waitFor("the main menu is in", () -> g.state == 30 && g.menuState != null && g.menuState[1] == 4);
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
}
