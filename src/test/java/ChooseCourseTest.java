/*
 * Walks the menus from a fresh start to a running Slalom course. On the way it checks the screen
 * numbers, the drawn text and the category and subCategory statics that the pagers move.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 4: Play, through the help screen's Play row before the first round; the mountain pager with
 * its locked mountains, the event pager, and select starting that course.
 */
public class ChooseCourseTest {

    @Test
    public void pagersLockAndStartTheChosenCourse() throws Exception {
        Game.start("memory");
        // On a first play, Play opens the help screen, and two downs there reach its Play row.
        Game.key(Game.SELECT);
        assertEquals(18, Game.screen());
        Game.keys(Game.DOWN, Game.DOWN, Game.SELECT);
        assertEquals(2, Game.screen());
        Game.shows("Choose Mnt|Heavenly Mnt");

        Game.key(Game.DOWN);
        // texts() is matched whole, so a locked mountain's page draws only these three strings.
        assertEquals("Choose Mnt|LOCKED|Sunnyside Mnt", Game.texts());
        // Select on a locked mountain is ignored and the pager stays open.
        Game.key(Game.SELECT);
        assertEquals(2, Game.screen());
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN);
        Game.shows("Devils Peak");
        // A down past Devils Peak stops at category 4 rather than wrapping round.
        Game.key(Game.DOWN);
        assertEquals(4, GameMIDlet.category);
        Game.keys(Game.UP, Game.UP, Game.UP, Game.UP);

        Game.key(Game.SELECT);
        assertEquals(3, Game.screen());
        Game.shows("Freestyle");
        // Up steps from Freestyle through Slalom to Big Air, and one more up stays at subCategory
        // 2.
        Game.keys(Game.UP, Game.UP);
        Game.shows("Big Air");
        Game.key(Game.UP);
        assertEquals(2, GameMIDlet.subCategory);
        Game.key(Game.DOWN);
        Game.shows("Slalom");

        Game.key(Game.SELECT);
        // Right after select the canvas is loading. The course appears with loadProgress at 100
        // and courseIndex 1, for mountain 0, event 1.
        assertEquals(1, GameMIDlet.canvas.loadingState);
        Game.waitFor("course shown", 20000, () -> Game.current() instanceof CourseCanvas);
        assertEquals(100, GameMIDlet.canvas.loadProgress);
        assertEquals(1, Game.courseInt("courseIndex"));
        assertEquals(1, CourseCanvas.mode);
        assertEquals(1, GameMIDlet.playState);
    }
}
