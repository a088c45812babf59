/*
 * Rides a Freestyle course and presses the number keys directly, reading CourseCanvas fields
 * through Game. It checks the ollie, a crash from a late trick, speed while crouched and both lane
 * limits.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rider's controls and the rules they rest on: 2 ollies, a trick still playing at touch-down
 * crashes, 5 crouches past the speed cap, 4 and 6 steer through the lanes within 0..12.
 */
public class CourseControlsTest {

    private static int lane() throws Exception {
        return Game.courseInt("laneIndex");
    }

    @Test
    public void ollieLateTrickCrouchAndSteering() throws Exception {
        Game.start("memory");
        Game.toEventSelect(0, 0);
        Game.startCourse();
        Game.waitFor("speed for a jump", 5000, () -> Game.courseInt("speed") > 44);
        // With speed above 44, key 2 puts the rider in state 3, the same airborne state a ramp
        // take-off gives.
        Game.key(50);
        assertEquals(3, Game.courseState());
        assertEquals(35 + 6, Game.trick());

        // The wait picks a moment of fast fall close to the snow with no animation running, so the
        // trick begun next is still playing at touch-down.
        Game.waitFor("falling near the snow", 3000, () -> Game.courseInt("jumpVelocity") < -800
                && Game.courseInt("airOffset") < 12 && Game.trick() == -1);
        Game.keys(49, 53);
        assertEquals("METHOD", Game.get(CourseCanvas.class, "message"));
        // State 1 is the crash, and the unfinished trick scores nothing.
        Game.waitFor("crash on landing", 2000, () -> Game.courseState() == 1);
        assertEquals(0, Game.courseInt("trickScore"));
        Game.waitFor("respawn", 5000, () -> Game.courseState() == 0);

        Game.key(53);
        Game.waitFor("crouched past the cap of 48", 4000, () -> Game.courseInt("speed") > 52);
        Game.release(53);

        Game.key(52);
        Game.waitFor("lane 0", 3000, () -> lane() == 0);
        // Key 4 stays held a while longer at lane 0 to show the lane never drops below zero.
        Thread.sleep(200);
        assertEquals(true, lane() >= 0);
        Game.release(52);
        Game.key(54);
        Game.waitFor("lane 12", 3000, () -> lane() == 12);
        Game.release(54);
    }
}
