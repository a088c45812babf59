import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: Exit Game shows the splash for three seconds, then the MIDlet ends. */
public class ExitTest {

    @Test
    public void splashThenTheMidletEnds() throws Exception {
        Game.start("memory");
        GameMIDlet midlet = GameMIDlet.instance;
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN);
        // The three seconds run from the select; the splash may be seen a little later.
        long selected = System.currentTimeMillis();
        Game.key(Game.SELECT);
        Game.waitFor("quit splash", 5000, () -> Game.current() instanceof SplashCanvas);
        assertEquals(0, ((SplashCanvas) Game.current()).showProgress);

        Game.waitFor("MIDlet destroyed", 10000,
                () -> (Boolean) Game.get((Object) midlet, javax.microedition.midlet.MIDlet.class, "destroyed"));
        assertTrue(System.currentTimeMillis() - selected >= 3000);
    }
}
