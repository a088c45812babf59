import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 5: a Freestyle course. A ramp launches, a trick in the air scores on landing, an obstacle
 * crashes the rider who then respawns, and the finish gives the results with the time bonus.
 */
public class FreestyleTest {

    @Test
    public void rampTrickCrashAndFinish() throws Exception {
        Game.start("memory");
        Game.toEventSelect(0, 0);
        Game.startCourse();
        assertEquals(0, CourseCanvas.mode);

        Game.waitFor("ramp take-off", 10000, () -> Game.courseState() == 3);
        assertEquals(68, Game.trick());
        Game.waitFor("take-off animation over", 2000, () -> Game.trick() == -1);
        Game.keys(49, 53);
        assertEquals("METHOD", Game.get(CourseCanvas.class, "message"));
        assertEquals(0, Game.courseInt("totalScore"));
        Game.waitFor("landing", 5000, () -> Game.courseState() == 0);
        Game.waitFor("trick scored", 2000, () -> Game.courseInt("totalScore") == 10000);

        Game.waitFor("crash", 15000, () -> Game.courseState() == 1);
        Game.waitFor("respawn", 5000, () -> Game.courseState() == 0);
        assertTrue((Boolean) Game.get(CourseCanvas.class, "respawnGrace"));

        Game.waitFor("results", 30000, () -> (Boolean) Game.get(CourseCanvas.class, "finished"));
        CourseCanvas course = (CourseCanvas) Game.current();
        long time = (Long) Game.get(CourseCanvas.class, "courseTimeMs");
        assertEquals((int) ((120000 - time) / 30), course.timeBonus);
        assertTrue(course.timeBonus > 0);
        assertEquals(course.baseScore + course.timeBonus, Game.courseInt("totalScore"));
        assertTrue(course.baseScore >= 10000);
    }
}
