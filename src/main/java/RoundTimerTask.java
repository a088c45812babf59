/*
 * Timer task that moves the course canvas forward one tick on each run.
 */
import java.util.TimerTask;

final class RoundTimerTask extends TimerTask {

    private CourseCanvas canvas = null;

    RoundTimerTask(CourseCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.tick();
    }
}
