/*
 * Drives the game through all fifteen courses in turn. Game's helpers choose the mountain and
 * event, start the round, wait for its results and return to the main menu, while the test checks
 * the course index, mode, time and score of each round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every one of the 15 courses plays from its start to its results, in its event's mode. */
public class AllCoursesTest {

    @Test
    public void eachCourseRidesToItsResults() throws Exception {
        Game.start("memory");
        // The level is raised before the loop. ChooseCourseTest shows the second mountain locked
        // on a fresh start, and CareerTest ties a rise in level to the next mountain opening.
        GameMIDlet.level = 4;
        for (int course = 0; course < 15; course++) {
            // There are three events per mountain: course 7 maps to mountain 2, event 1, and
            // courseIndex must then be 7.
            Game.toEventSelect(course / 3, course % 3);
            Game.startCourse();
            assertEquals(course, Game.courseInt("courseIndex"));
            assertEquals(course % 3, CourseCanvas.mode);
            long start = System.currentTimeMillis();
            int score = Game.finishCourse(60000);
            assertTrue("course " + course, System.currentTimeMillis() - start < 60000);
            assertTrue("course " + course + " scored " + score, course % 3 == 2 || score > 0);
            // Screen 5 is initials entry, which opens after a top-three score; back leaves it.
            if (Game.screen() == 5) {
                Game.key(Game.BACK);
            }
            assertEquals(1, Game.screen());
        }
    }
}
