/*
 * Skateboarding game MIDlet that keeps all career state in static fields and saves it as a single
 * record in the record store "carDat". When the class loads, it builds the shared player sprite
 * from "/boarder.bin". startApp starts run on a new thread, which loads or creates the save, shows
 * a splash screen while the GameScreen is built, and then shows that screen. playRound prepares a
 * CourseCanvas, waits for its loaded flag, and starts a 60 ms timer that ticks the course.
 * finishRound stops that timer and scores the round against three high-score slots per course. In
 * career mode it also pays cash, upgrades medals, may raise the level and rank, and saves.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameMIDlet extends MIDlet implements CommandListener, Runnable {

    static long freeMemory = 0;

    public static Display display;
    /**
     * A 128x128 off-screen image shared with the splash, the GameScreen and the CourseCanvas;
     * clearBackBuffer fills it with white between screens.
     */
    private Image backBuffer = Image.createImage(128, 128);

    /**
     * Set by run, while midlet is set earlier by startApp and is what stops a second start.
     */
    public static GameMIDlet instance = null;

    private SpriteList spriteList = new SpriteList();
    /**
     * Stays open after loadProgress or the first saveRecord, so later saves reuse it; only
     * resetProgress closes it.
     */
    public static RecordStore recordStore = null;
    public static byte closeFlag = 0;
    private CourseCanvas courseCanvas = null;

    static GameScreen canvas;
    private static Timer timer;

    //Game modes:
    static final byte MODE_CAREER = 1;
    static final byte MODE_SINGLEROUND = 0;

    /**
     * Career-only scoring in finishRound (cash, medals, level) runs only when this equals
     * MODE_CAREER.
     */
    static byte mode = MODE_SINGLEROUND;

    static GameMIDlet midlet;

    /**
     * Medal payments are added as rewardScores entries times 1000.
     */
    static int cash = 0;
    static int roundScore = 0;
    /**
     * Career level, raised by finishRound up to 4 once all three courses of the current category
     * hold a medal.
     */
    static byte level = 0;

    static byte category = 0;
    /**
     * Together with category this selects a course: getBoardIndex gives category*3 + subCategory,
     * so category 2 with subCategory 1 is course 7.
     */
    static byte subCategory = 0;

    static String playerName = "";
    static String rank = "Rookie";
    static byte speedBonus = 0;
    static byte ollieBonus = 0;

    static byte maxLevel = 4;

    static byte boardBonus = 0;

    // Three high score entries per course
    static String[] highScoreNames = new String[45];
    /**
     * Three scores per course at course*3 + place, kept in descending order by insertScore and
     * parallel to highScoreNames.
     */
    static int[] highScores = new int[45];

    static byte playState = 0;

    static char[] defaultName = new char[]{'X', 'X', 'X'};
    /**
     * Written in place of a null name, because DataOutputStream.writeUTF cannot take null.
     */
    static final String defaultSaveData = "XXX";

    // Medal state per course, -1 while no medal has been earned
    static byte[] medals = new byte[]{
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF,
        (byte) 0xFF};

    private static SplashCanvas splashCanvas;
    static ResourceLoader loader = null;
    static short[] boardData;

    static {
        /**
         * Create the player sprite from the resource file
         */
        loader = ResourceLoader.getInstance(0, true);
        loader.loadResource("/boarder.bin");

        boardData = loader.readSpriteSheet();
        System.gc();
        loader.closeStream();
        System.gc();

        // Builds the player sprite from the sheet's pixel data and the sheet size that
        // ResourceLoader recorded while reading it.
        CourseCanvas.player = new Sprite(boardData, 37, ResourceLoader.sheetWidth, ResourceLoader.sheetHeight, (byte) 0);
        // Drops the static references to the sheet and the loader once the sprite has been built.
        boardData = null;
        loader = null;
    }

    static String pendingName = null;

    protected final void startApp() {

        System.gc();
        // A resume after pauseApp calls startApp again: the game carries on where it was.
        if (midlet != null) return;
        midlet = GameMIDlet.this;
        // Setup and loading run on their own thread, so startApp returns straight away.
        new Thread(this).start();
    }

    protected final void pauseApp() {
    }

    /**
     * Closes and deletes the save, then resets the career fields to their start values. High
     * scores and playState are left as they are. recordStore is set to null so that the next
     * saveRecord opens "carDat" again with create enabled.
     */
    static final void resetProgress() {
        // MIDP refuses to delete an open record store, so the open save is closed first.
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        recordStore = null;
        GameMIDlet.deleteStore("carDat");


        category = 0;
        subCategory = 0;
        cash = 0;

        level = 0;
        playerName = "";
        GameScreen.initials = "";
        for (int i = 0; i < medals.length; i++) {
            medals[i] = -1;
        }

        rank = "Rookie";
        speedBonus = 0;
        ollieBonus = 0;

        maxLevel = 4;

        boardBonus = 0;

    }

    /**
     * True when "carDat" opens without being created; it is closed again. Any failure counts as
     * absent.
     */
    private static final boolean recordStoreExists() {
        boolean result = false;

        RecordStore record = null;

        try {

            // With create set to false the open throws when the store is absent, which is what
            // sends control to the catch.
            record = RecordStore.openRecordStore("carDat", false);

            System.gc();

            result = true;
            record.closeRecordStore();

        } catch (Exception e) {

            result = false;

        }

        return result;

    }

    /**
     * Reads record 1 field by field in the exact order saveProgress writes it. Any exception stops
     * the read, leaving the fields read so far updated and the rest at their previous values. The
     * store is left open in recordStore for later saves.
     */
    private static final void loadProgress() {

        DataInputStream stream = null;

        try {

            recordStore = RecordStore.openRecordStore("carDat", false);

            System.gc();

            if (recordStore != null) {

                // The save is always the store's single record, added first by saveRecord, so it
                // has id 1.
                byte[] data = recordStore.getRecord(1);

                stream = new DataInputStream(new ByteArrayInputStream(data));

                level = stream.readByte();


                playerName = stream.readUTF();


                rank = stream.readUTF();


                speedBonus = stream.readByte();
                ollieBonus = stream.readByte();



                maxLevel = stream.readByte();
                // The stored byte still has to be read to keep the stream aligned, but the value
                // used is always 4.
                maxLevel = 4;

                boardBonus = stream.readByte();


                playState = stream.readByte();

                cash = stream.readInt();


                //Medals per course

                for (int i = 0; i < medals.length; i++) {

                    // Values are -1 for no medal, or 0 to 2 for the best threshold that was
                    // passed.
                    medals[i] = stream.readByte();
                }


                /**
                 * Read high scores & player names:
                 */
                for (int i = 0; i < highScoreNames.length; i++) {
                    highScoreNames[i] = stream.readUTF();
                }

                data = null;

                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = stream.readInt();
                }
                //end.

                stream.close();
                stream = null;
                data = null;

            }

        } catch (Exception e) {

            System.gc();

        }

    }

    /**
     * setColor uses only the low 24 bits, so 0xffffffff paints white.
     */
    private void clearBackBuffer() {

        Graphics g = backBuffer.getGraphics();
        g.setColor(0xffffffff);
        g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        g = null;
        System.gc();
    }

    /**
     * Writes all state as one record in the order loadProgress reads it: level, name, rank, two
     * bonus bytes, maxLevel, boardBonus, playState, cash, 15 medal bytes, 45 names, 45 scores.
     * Exceptions are swallowed, so a failed save leaves the previous record.
     */
    static final void saveProgress() {

        DataOutputStream stream = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        stream = new DataOutputStream(baos);

        try {

            stream.writeByte(level);

            stream.writeUTF(playerName);
            stream.writeUTF(rank);

            stream.writeByte(speedBonus);
            stream.writeByte(ollieBonus);
            stream.writeByte(maxLevel);

            stream.writeByte(boardBonus);

            stream.writeByte(playState);

            stream.writeInt(cash);

            /**
             * Save medals
             */
            for (int i = 0; i < medals.length; i++) {
                stream.writeByte(medals[i]);
            }
            //end.

            /**
             * Save high scores:
             */

            String getString = "";
            for (int i = 0; i < highScoreNames.length; i++) {

                String name = highScoreNames[i];

                // A slot that no load or insert has filled is still null.
                if (name != null) {
                    getString = name;
                } else {
                    getString = defaultSaveData;
                }

                stream.writeUTF(getString);
            }
            getString = null;
            for (int i = 0; i < highScores.length; i++) {
                stream.writeInt(highScores[i]);
            }
            //end.

            stream.flush();

            // Adds the record the first time and replaces record 1 on every later save.
            GameMIDlet.saveRecord(baos.toByteArray(), "carDat");

            baos.close();
            baos = null;
            stream.close();
            stream = null;

        } catch (Exception e) {
        }


    }

    /**
     * Does nothing once run has stopped and cleared the splash screen.
     */
    final void updateSplash(final int progress) {

        if (splashCanvas != null) {
            splashCanvas.setProgress(progress);
        }
    }

    protected final void destroyApp(final boolean unconditional) {
        //Release GC resources here:
        this.releaseReferences();
        notifyDestroyed();
    }

    public final void releaseReferences() {
        canvas = null;
        timer = null;

        System.gc();

    }

    /**
     * Stops the timer before disposing of the course, so RoundTimerTask no longer ticks a canvas
     * that is being torn down.
     */
    public final void finishRound(final boolean success, final int score) {

        timer.cancel();
        timer = null;
        CourseCanvas.paintedFlag = 0;
        courseCanvas.dispose();
        courseCanvas = null;
        System.gc();

        this.clearBackBuffer();
        canvas.loadingState = 0;
        // Clears any initials left over from the last name entry.
        GameScreen.initials = "";

        try {
            if (success == true) {
                System.gc();


                roundScore = score;

                boolean highScore = false;
                int minScore = 0;

                // For example, with category 1 and subCategory 1 this is 4, and the course's slots
                // are highScores[12..14].
                byte boardIndex = (byte) getBoardIndex();

                if (roundScore > 0) {
                    // Marks a high score when the round matches or beats any of the course's three
                    // stored scores.
                    for (int i = 0; i < 3; i++) {
                        final int min = highScores[(boardIndex * 3) + i];
                        if (roundScore >= min) {
                            highScore = true;
                            break;
                        }
                    }
                }

                System.gc();


                if (mode == MODE_CAREER) {
                    int bestIndex = -1;

                    for (int i = 0; i < 3; i++) {
                        // Thresholds are in thousands and ascend, so the loop ends on the highest
                        // one passed. On course 1 (10, 20, 35), a score of 25000 passes the first
                        // two, giving bestIndex 1.
                        final short scoreLimit = ShopCatalog.scoreThresholds[(boardIndex * 3) + i];
                        if (roundScore >= scoreLimit * 1000) {
                            bestIndex = i;
                        }
                    }

                    if (bestIndex > -1) {
                        //^Passed the level
                        int payment = ShopCatalog.rewardScores[getBoardBaseIndex() + bestIndex];
                        payment *= 1000;

                        // The cap is checked before adding, so cash can end up one payment above
                        // 99000000.
                        if (GameMIDlet.cash < 99000000) {
                            GameMIDlet.cash += payment;
                        }

                        final byte medal = medals[boardIndex];//the course's medal before this round
                        // Only an upgrade counts. A stored -1 is beaten by any bestIndex, and a
                        // stored 2 can never be beaten.
                        if (medal < 2 && bestIndex > medal) {
                            //^A new medal has been earned

                            medals[boardIndex] = (byte) bestIndex;

                            //Check to see what the new rank is after upgrading:
                            if (category == level) {
                                // Promotion needs the player to be in their own level's category,
                                // all three of its courses to hold medals, and level to be below
                                // 4.
                                if ((medals[getBoardBaseIndex()] >= 0) && (medals[getBoardBaseIndex() + 1] >= 0) && (medals[getBoardBaseIndex() + 2] >= 0) && level < 4) {
                                    level++;
                                    promoteRank();
                                }
                            }
                            //end checking the current rank now


                            if (highScore == true) {
                                this.insertScore(playerName, roundScore, boardIndex);
                            }
                            this.clearBackBuffer();

                            saveProgress();
                            // A new medal shows the medal screen instead of the redraw used on the
                            // other paths.
                            canvas.drawMedal((short) bestIndex);
                        } else {

                            //^No new medal

                            if (highScore == true) {
                                this.insertScore(playerName, roundScore, boardIndex);
                            }
                            canvas.redraw();
                            canvas.refresh();

                            saveProgress();
                            canvas.repaint();

                        }
                    } else {

                        // A round below every threshold is still offered to the table; insertScore
                        // changes it only if the score beats a stored entry.
                        this.insertScore(playerName, roundScore, boardIndex);
                        canvas.redraw();
                        canvas.refresh();


                        saveProgress();
                        canvas.repaint();

                    }



                } else if (highScore == true) {

                    // Outside career mode, a high score leads to initials entry, starting at the
                    // first letter.
                    canvas.hideSprites();
                    GameScreen.initialsIndex = 0;
                    canvas.drawInitials();

                    canvas.repaint();
                    System.gc();
                } else {
                    if (mode == MODE_CAREER) {
                        canvas.redraw();
                        canvas.drawCareerMenu();
                    } else {
                        this.showCanvas();
                    }
                }

                // Every success path ends with the menu canvas as the current screen.
                display.setCurrent(canvas);



                System.gc();
            } else {
                // A failed round goes straight back to the menu canvas without touching scores.
                this.showCanvas();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves rank up one step along Rookie, Intermediate, Amateur, Professional, Superstar;
     * Superstar and any other value stay as they are.
     */
    private void promoteRank() {
        if (rank.equals("Rookie")) {
            rank = "Intermediate";
        } else if (rank.equals("Intermediate")) {
            rank = "Amateur";
        } else if (rank.equals("Amateur")) {
            rank = "Professional";
        } else if (rank.equals("Professional")) {
            rank = "Superstar";
        }
    }

    /**
     * Index of the first of the category's three courses, for example 6 for category 2.
     */
    public static final int getBoardBaseIndex() {
        int boardIndex = 0;

        if (category > 0) {
            boardIndex = category * 3;
        }

        return boardIndex;
    }

    /**
     * Works out category*3 + subCategory in every branch; category 0 simply gives subCategory.
     */
    public static final int getBoardIndex() {

        int boardIndex = subCategory;

        if (category > 0) {
            if (subCategory > 0) {
                boardIndex = (category * 3) + subCategory;
            } else {
                boardIndex = (category * 3);
            }

        }

        return boardIndex;
    }

    /**
     * Every command leads back to the menu canvas.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        System.gc();
        this.showCanvas();

        System.gc();

    }

    public final void showCanvas() {

        try {

            System.gc();

            System.gc();
            canvas.refresh();
            display.setCurrent(canvas);

            System.gc();

        } catch (Exception e) {
        }

    }

    final void recordScore(final String name, final int score) {
        // Works out the same course index as getBoardIndex, narrowed to a byte.
        byte boardIndex = (byte) subCategory;

        if (category > 0) {
            boardIndex = (byte) ((category * 3) + subCategory);
        }

        this.insertScore(name, score, boardIndex);


    }

    /**
     * Puts the score in the first place it strictly beats, moves the lower entries down one slot
     * and drops the last one; a tie stays below the older entry. With 900, 500, 100, inserting 600
     * takes place 1, moves 500 to place 2 and drops 100. A score that beats none of the three
     * changes nothing.
     */
    final void insertScore(final String name, final int score, final byte boardIndex) {


        int score2;

        for (int i = 0; i < 3; i++) {

            score2 = highScores[(boardIndex * 3) + i];

            if (score > score2) {
                // Shift the lower entries down one place
                for (int j = 3 - 1; j > i; j--) {
                    highScores[(boardIndex * 3) + j] = highScores[(boardIndex * 3) + j - 1];
                    highScoreNames[(boardIndex * 3) + j] = highScoreNames[(boardIndex * 3) + j - 1];
                }
                highScoreNames[(boardIndex * 3) + i] = name;
                highScores[(boardIndex * 3) + i] = score;

                break;
            }


        }

    }

    public final void startRoundTimer(final int timerInterval) {


        System.gc();



        final int i = this.getBoardIndex();



        // Sprites are allocated before the course loads into them, and the course is restarted
        // only after the back buffer is cleared.
        courseCanvas.allocateSprites();
        courseCanvas.loadCourse(i);
        this.clearBackBuffer();

        courseCanvas.restart();



        // A new Timer is needed each round, because finishRound cancels the old one and a
        // cancelled java.util.Timer cannot schedule again.
        timer = new Timer();
        // Ticks begin at once and repeat every 60 ms until finishRound cancels the timer.
        timer.schedule(new RoundTimerTask(courseCanvas), 0, 60L);
        display.setCurrent(courseCanvas);

    }

    public final void playRound() {


        canvas.setLoadProgress(10);
        canvas.hideSprites();

        System.gc();

        // finishRound sets courseCanvas to null, so after a round a new canvas is built here.
        if (courseCanvas == null) {
            courseCanvas = new CourseCanvas();
        }


        courseCanvas.init(this.subCategory, true, true, GameMIDlet.roundScore, this.backBuffer, this);
        // playState is saved with the rest of the progress.
        this.playState = (byte) 1;
        // Wait until the course has finished loading
        while (!CourseCanvas.loaded) {
        }
        // Reached only after the loop above has seen CourseCanvas.loaded set to true.
        this.startRoundTimer(0);

    }

    public final void run() {

        try {
            instance = this;
            System.gc();

            // On first launch, saving the default state creates "carDat" and its single record.
            if (!recordStoreExists()) {
                saveProgress();
            } else {
                loadProgress();
            }

            System.gc();

            // The display is fetched only after the save is loaded, so any screen shown already
            // sees the restored state.
            display = Display.getDisplay(this);

            splashCanvas = new SplashCanvas(backBuffer, display);
            splashCanvas.start(true);
            display.setCurrent(splashCanvas);

            updateSplash(10);

            canvas = new GameScreen(display, backBuffer, this.spriteList);

            System.gc();

            updateSplash(50);
            // The splash moves to 50 before the screen reloads and to 100 after.
            canvas.reloadScreen();
            updateSplash(100);

            System.gc();
            /**
             * Keep the splash screen visible for a moment
             */
            this.waitMillis(500);

            splashCanvas.stop();
            splashCanvas = null;
            System.gc();

            this.clearBackBuffer();

            System.gc();
            this.showCanvas();

            System.gc();

        } catch (Exception e) {

        }
    }

    /**
     * Busy-waits on the caller's thread, calling gc and yield until the wall-clock deadline has
     * passed.
     */
    public static final void waitMillis(long millis) {
        long time = System.currentTimeMillis();
        time += millis;

        while (System.currentTimeMillis() < time) {
            System.gc();
            Thread.yield();
        }
    }

    /**
     * A store that is missing or cannot be deleted is ignored.
     */
    public static final void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * Opens, and if needed creates, the named store only when none is open yet. An empty store
     * gets the bytes as a new record; otherwise record 1 is overwritten. Failures are swallowed,
     * so the earlier record stays in place.
     */
    public static final void saveRecord(final byte[] outBytes, final String storeName) {

        try {
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore(storeName, true);
            }
            if (recordStore.getNumRecords() == 0) {

                recordStore.addRecord(outBytes, 0, outBytes.length);

            } else {
                //index, input byte array, start, length
                recordStore.setRecord(1, outBytes, 0, outBytes.length);

            }
            System.gc();

        } catch (Exception e) {

            if (recordStore != null) {

                System.gc();

            }
        }
    }
}
