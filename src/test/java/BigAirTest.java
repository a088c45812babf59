import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: a Big Air course. The big jump launches a long jump, and a combo in it scores. */
public class BigAirTest {

    @Test
    public void bigJumpLaunchesAndTricksScore() throws Exception {
        Game.start("memory");
        Game.toEventSelect(0, 2);
        Game.startCourse();
        assertEquals(2, CourseCanvas.mode);

        Game.waitFor("big jump take-off", 10000, () -> Game.courseState() == 3);
        assertEquals(70, Game.trick());
        Game.waitFor("take-off animation over", 2000, () -> Game.trick() == -1);
        Game.keys(49, 53);
        assertEquals("METHOD", Game.get(CourseCanvas.class, "message"));
        Game.waitFor("METHOD animation over", 2000, () -> Game.trick() == -1);
        Game.keys(49, 49);
        assertEquals("TAIL GRAB", Game.get(CourseCanvas.class, "message"));
        Game.waitFor("landing", 5000, () -> Game.courseState() == 0);
        // The second trick of a combo counts twice.
        Game.waitFor("combo scored", 2000, () -> Game.courseInt("totalScore") == 10000 + 2 * 2000);

        int score = Game.finishCourse(40000);
        assertEquals(true, score >= 14000);
    }
}
