import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: a Slalom course. A gate passed shows GATE! and counts once; the results charge 5 seconds
 * for each missed gate and score 2000 for each second under par.
 */
public class SlalomTest {

    @Test
    public void gatesCountOnceAndMissedGatesCostTime() throws Exception {
        Game.start("memory");
        Game.toEventSelect(0, 1);
        Game.startCourse();
        assertEquals(1, CourseCanvas.mode);

        Game.waitFor("first gate", 10000, () -> Game.courseInt("gatesPassed") == 1);
        assertEquals("GATE!", Game.get(CourseCanvas.class, "message"));
        Thread.sleep(1000);
        assertEquals(1, Game.courseInt("gatesPassed"));
        // Steer off the gates' line: with 4 held, the rider keeps to the track's edge.
        Game.key(52);

        Game.waitFor("results", 40000, () -> (Boolean) Game.get(CourseCanvas.class, "finished"));
        CourseCanvas course = (CourseCanvas) Game.current();
        int gates = Game.courseInt("gateCount");
        int missed = gates - Game.courseInt("gatesPassed");
        assertEquals(5, gates);
        assertTrue(missed > 0);
        assertEquals(missed * 5, course.penalty);
        long seconds = (Long) Game.get(CourseCanvas.class, "courseTimeMs") / 1000;
        assertEquals((65 - seconds - missed * 5) * 2000, Game.courseInt("totalScore"));
    }
}
