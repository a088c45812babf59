import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A Freestyle course whose clock runs out shows the Time up results; a key returns to the menus.
 * A course that ends with the rider in the air leaves the next one starting on the ground.
 */
public class TimeUpTest {

    @Test
    public void clockRunningOutShowsTheResults() throws Exception {
        Game.start("memory");
        Game.toEventSelect(0, 0);
        Game.startCourse();
        Game.waitFor("riding", 5000, () -> Game.courseInt("speed") > 0);
        // The course began two minutes and a second ago: its 120 s are up.
        long start = (Long) Game.get(CourseCanvas.class, "startTime");
        Game.set(CourseCanvas.class, "startTime", start - 121000);

        Game.waitFor("results", 3000, () -> (Boolean) Game.get(CourseCanvas.class, "finished"));
        assertTrue((Boolean) Game.get(CourseCanvas.class, "timedOut"));
        assertEquals(8, Game.courseState());
        // The rider is still up in the air as the results show.
        Game.set(CourseCanvas.class, "airOffset", 40);
        Game.finishCourse(3000);
        assertEquals(GameMIDlet.canvas, Game.current());
        assertEquals(1, Game.screen());

        Game.toEventSelect(0, 0);
        Game.startCourse();
        assertEquals(0, Game.courseInt("airOffset"));
    }
}
