/*
 * Starts the app and checks that the first paint sets up the logo at state 10, which then gives
 * way to the intro, state 15, with no key pressed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void tearDown() {
        Emu.stop();
    }

    @Test
    public void startsOnTheLogoAndMovesToTheIntroByItself() throws Exception {
        final GameCanvas game = Emu.start();
        Emu.waitFor("the first paint sets up the logo", () -> game.introCounters != null);
        assertEquals(10, game.state);
        Emu.waitFor("the logo gives way to the intro", () -> game.state == 15);
    }
}
