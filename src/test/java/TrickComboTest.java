import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A combo's two presses count only when they come less than 3 painted frames apart. */
public class TrickComboTest {

    @Test
    public void twoPressesFarApartGiveNoTrick() throws Exception {
        Game.start("memory");
        Game.toEventSelect(0, 0);
        Game.startCourse();
        Game.waitFor("ramp take-off", 10000, () -> Game.courseState() == 3);
        Game.waitFor("take-off animation over", 2000, () -> Game.trick() == -1);

        Game.key(49);
        Thread.sleep(400);
        Game.key(49);
        assertEquals(-1, Game.trick());
        Game.key(49);
        assertEquals(20, Game.trick());
        assertEquals("TAIL GRAB", Game.get(CourseCanvas.class, "message"));
    }
}
