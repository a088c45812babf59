/*
 * Pauses a running Freestyle course with the back key and checks that the rider stays still while
 * the Paused text blinks. It then resumes with select, checks the clock moved on, and quits with
 * two backs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the right soft key pauses a course, the left resumes it without counting the pause. */
public class PauseTest {

    private static boolean paused() throws Exception {
        return (Boolean) Game.get(CourseCanvas.class, "paused");
    }

    @Test
    public void pauseResumeAndQuit() throws Exception {
        Game.start("memory");
        Game.toEventSelect(0, 0);
        Game.startCourse();
        Game.waitFor("riding", 5000, () -> Game.courseInt("speed") > 0);

        Game.key(Game.BACK);
        assertTrue(paused());
        // startTime is read during the pause. After the resume it must lie at least the one second
        // slept later, so the paused time drops out of the course time.
        long start = (Long) Game.get(CourseCanvas.class, "startTime");
        int y = Game.courseInt("playerY");
        // Waiting for blinkOn to turn false shows the paused screen still redraws.
        Game.waitFor("Paused blinks", 2000, () -> !(Boolean) Game.get(CourseCanvas.class, "blinkOn"));
        Thread.sleep(1000);
        assertEquals(y, Game.courseInt("playerY"));

        Game.key(Game.SELECT);
        assertTrue(!paused());
        long shift = (Long) Game.get(CourseCanvas.class, "startTime") - start;
        assertTrue("clock shifted by " + shift, shift >= 1000);
        Game.waitFor("riding again", 2000, () -> Game.courseInt("playerY") > y);

        // A first back pauses the ride; the second leaves the course for the main menu.
        Game.keys(Game.BACK, Game.BACK);
        Game.waitFor("menus back", 5000, () -> Game.current() == GameMIDlet.canvas);
        assertEquals(1, Game.screen());
    }
}
