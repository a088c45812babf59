import java.util.TimerTask;

/**
 * Forwards each timer tick to CourseCanvas.tick on the Timer thread.
 */
final class RoundTimerTask extends TimerTask {

    private CourseCanvas shop = null;

    RoundTimerTask(CourseCanvas shop) {
        this.shop = shop;
    }

    public final void run() {
        shop.tick();
    }
}
