/*
 * Opens Options from the main menu. The test checks the screen number and drawn text of the
 * Credits and About pages, then backs out to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: Options opens the Credits page and the scrolling About page. */
public class OptionsTest {

    @Test
    public void creditsAndScrollingAbout() throws Exception {
        Game.start("memory");
        // Four downs reach Options. The exact match means the page draws only its title and two
        // rows.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT);
        assertEquals(10, Game.screen());
        assertEquals("Options|Credits|About", Game.texts());

        Game.key(Game.SELECT);
        assertEquals(14, Game.screen());
        assertTrue(Game.texts().startsWith("Credits|PRODUCTION"));
        Game.key(Game.BACK);
        assertEquals(10, Game.screen());

        Game.keys(Game.DOWN, Game.SELECT);
        assertEquals(19, Game.screen());
        Game.shows("VERSION: 0.2.4");
        Game.key(Game.DOWN);
        // One down moves scrollOffset by -10, the same step as the Play Guide pages.
        assertEquals(-10, Game.get(GameScreen.class, "scrollOffset"));
        Game.keys(Game.BACK, Game.BACK);
        assertEquals(1, Game.screen());
    }
}
