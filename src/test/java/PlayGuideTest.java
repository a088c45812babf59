/*
 * Enters the Play Guide from the main menu and pages through its help screen, Advice and Trick
 * list. Each page is checked by screen number, drawn text and scrollOffset. The entry is then
 * repeated after playState is set, to check the text shown after the first round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: the Play Guide's help screen, its scrolling Advice and Trick list pages, and back. */
public class PlayGuideTest {

    /**
     * scrollOffset is shared by the scrolling pages and grows more negative with each down.
     */
    private static int scroll() throws Exception {
        return (Integer) Game.get(GameScreen.class, "scrollOffset");
    }

    @Test
    public void helpScreenPagesScrollAndBack() throws Exception {
        Game.start("memory");
        Game.keys(Game.DOWN, Game.DOWN, Game.SELECT);
        assertEquals(18, Game.screen());
        Game.shows("Welcome dude!");
        assertTrue(Game.texts().endsWith("Advice|Trick list|Play"));

        Game.key(Game.SELECT);
        assertEquals(9, Game.screen());
        Game.shows("Hey Dude!");
        Game.key(Game.DOWN);
        // Each down scrolls by 10, and up brings the page back to 0.
        assertEquals(-10, scroll());
        Game.key(Game.UP);
        assertEquals(0, scroll());
        Game.key(Game.BACK);
        assertEquals(18, Game.screen());

        Game.keys(Game.DOWN, Game.SELECT);
        assertEquals(17, Game.screen());
        Game.shows("TAIL GRAB: Press backside");
        Game.keys(Game.DOWN, Game.DOWN);
        assertEquals(-20, scroll());
        Game.keys(Game.BACK, Game.BACK);
        assertEquals(1, Game.screen());
        // Backing out resets scrollOffset to 0, so the next page opens unscrolled.
        assertEquals(0, scroll());

        // After the first round: other text, and no Play row to move the cursor to.
        GameMIDlet.playState = 1;
        // playState is set directly here. It holds 1 once a course has started, as
        // ChooseCourseTest shows.
        Game.keys(Game.DOWN, Game.DOWN, Game.SELECT);
        Game.shows("Choose some help");
        assertFalse(Game.texts().contains("Play|"));
        Game.keys(Game.DOWN, Game.DOWN);
        assertEquals(4, Game.selection());
    }
}
