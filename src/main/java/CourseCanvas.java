import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All gameplay state is static, so every instance of this class shares one course, player and
 * score.
 */
final class CourseCanvas extends FullCanvas {

    private static int courseIndex = 0;
    private static boolean paused = false;
    private static int blinkCounter = 0;
    private static boolean blinkOn = true;
    private static long pauseStart = 0;
    private static boolean respawnGrace = false;
    private static int graceTimer = 0;
    private static boolean finished = false;
    private static boolean fillFlag = false;
    private static boolean memoryFlag = false;
    private static int scoreOffsetX = 0;
    private static Random random = new Random();
    public static int mode = 1;
    private static int lastGate = 0;
    private static int gateCount = 0;
    private static int gatesPassed = 0;
    private static boolean finishing = false;
    private static boolean started = false;
    private static boolean timedOut = false;

    // Target time in seconds per gate course, indexed by GameMIDlet.category
    private static final short[] parTimes = {65, 100, 120, 135, 170};

    // Time limit in seconds per timed course
    private static final short[] timeLimits = {120, 135, 155, 160, 200};

    private static int endCountdown = 18;
    private static int scoreStep = 50;
    private static int messageX = 40;

    static int scrollIndex = 0;
    private static int scale;
    private static int minJumpVelocity;
    private static int jumpThreshold = 44;
    static byte[] tileData;
    private static boolean crouching = true;
    private static byte state = 0;
    private static long startTime;
    private static long courseTimeMs;
    private static long timeLimit;
    private static int stepCounter = 0;
    private static int frameCounter = 0;
    private static int ollieForce;
    private static int smallJumpFactor;
    private static int rampJumpFactor;
    private static int spareFactor;
    private static int bigJumpFactor;
    private static int spriteTotal;
    public static int objectBase;
    public static int smallBase;
    public static int adBase;
    public static int flagBase;

    public static int startX;
    public static int startY;
    public static byte paintedFlag = 0;

    /**
     * Indexed by the code passed to showMessage(). trickPoints runs parallel to it.
     */
    private static final String[] trickNames = {
        null, null, null, null, null, null, null, null,
        "METHOD", "NOSE GRAB", "TAIL GRAB", null, null, "FLYING SQUIRREL",
        "RODEO FLIP", null, null, "FRONT FLIP", "BACK FLIP", "GATE!"
    };

    private static final int[] trickPoints = {
        0, 0, 0, 0, 0, 0, 500, 500,
        10000, 2000, 2000, 500, 1000, 5000,
        7500, 10000, 15000, 5000, 5000, 0
    };

    private static String message = "";
    private static int pendingScore = 0;
    private static int messageTimer = 0;
    private static byte trickState = -1;
    static boolean loaded = false;
    static short[] loadBuffer;
    private static byte hitCode = -1;

    private static byte[] hitCodeTable = {
        0, 1, 1, 3, 1, 2, 7, 1,
        0, 1, 10, 0, 0, 9, 5
    };

    /**
     * Maps object type to sprite pool: 0 tiny, 1 small, 2 ads, 3 flags or big jump.
     */
    private static byte[] tileKindTable = {
        0, 0, 0, 1, 1, 1, 1, 1,
        1, 1, 1, 2, 2, 3, 3
    };

    private static boolean spareFlag = false;
    private static int frameNumber = 0;
    private static int[][] recentInputs = new int[3][2];
    private static byte[][] trickFrames;
    private static byte[] spriteParams;
    private static byte[][] frameRects;
    private static byte trickIndex = -1;
    private static byte trickStep = 0;
    private static Image backBuffer;
    private static SpriteList layer;
    private static int blinkTimer = 0;
    private static int gravity = 0;
    private static int jumpVelocity = 0;
    private static int lastScreenX = 0;
    private static int velX = 2;
    private static int velY = 1;
    private static int airOffset = 0;
    private static int spareOffset = 0;
    private static byte[] tempData;
    private static int accel;
    private static int speed = 0;
    private static int hitboxW = 16;
    private static int hitboxH = 16;
    private static int skierCount = 3;
    private static int smallHitW;
    private static int spareHitW;
    private static int smallCount = 8;
    private static int adHitW;
    private static int spareSize;
    private static int adCount = 2;
    private static int flagHitW;
    private static int edgeOffset;
    private static int flagCount = 1;

    private static short[] leftEdge;
    private static short[] rightEdge;
    private static byte[] tileTypes;
    private static short[] tileX;
    private static short[] tileY;
    /**
     * laneIndex selects the heading from 0 to 12, and 6 is straight down. It indexes all the
     * per-lane tables.
     */
    private static byte laneIndex = 6;
    private static byte[] velXTable;
    private static byte[] velYTable;
    private static byte[] standFrame;

    /**
     * One crouched frame per lane, 0..12.
     */
    private static byte[] crouchFrames = {
        10, 10, 9, 9, 8, 8, 7, 7, 11, 12, 12, 13, 13
    };

    private static byte[] speedCap;
    private static byte[] speedCapCopy;
    private static byte[] crouchSpeedCap;
    private static boolean crouchHeld = false;
    private static byte[] accelTable;
    private static byte[] altAccelTable;
    private static boolean leftHeld = false;
    private static boolean rightHeld = false;

    protected static int courseId;
    private static GameMIDlet midlet;
    private static int playerX;
    private static int playerY;
    private static int screenX = 0;
    private static int screenY = 0;
    private static byte trackMarginTop;
    private static byte trackLength;
    private static int rowStep;

    public static Sprite player;
    private static Sprite shadow;

    private static int skierSlots;
    private static int smallSlots;
    private static int adSlots;
    private static int flagSlots;

    private static Sprite[] skierSprites;
    private static Sprite[] smallSprites;
    private static Sprite[] adSprites;
    private static Sprite[] flagSprites;

    private static ResourceLoader levelData = ResourceLoader.getDefaultInstance();
    private static int unusedCounter = 0;
    private static int scoreBuffer = 0;
    private static byte menuCursor = 0;
    private static byte menuState = 0;
    private static int totalScore;
    private static int trickScore = 0;
    private static int trickMultiplier = 1;
    byte exitRequested = 0;
    int loadStep = 0;
    int frameCount = 0;
    boolean finishSeen = false;
    long finishTime = 0;
    int timeBonus = 0;
    int penalty = 0;
    int courseBonus = 0;
    int baseScore = 0;

    public static byte[] trickTable = {
        0, 1, 2, 3, 4, 5, 6, 7,
        8, 9, 10, 11, 12, 13, 13
    };

    public CourseCanvas() {
    }

    // -----------------------------------------------------------------------
    // init(int, boolean, boolean, int, Image, GameMIDlet)
    //
    // Stores the MIDlet reference and back-buffer Image, creates the
    // SpriteList, registers any already loaded sprites with it, clears the
    // back-buffer to white and reads the shared game data via setupCourse().
    // -----------------------------------------------------------------------
    public final void init(int course, boolean unused1, boolean unused2,
                           int unused3, Image image, GameMIDlet m) {
        midlet = m;
        layer = new SpriteList();
        registerSprites();
        System.gc();
        courseId = course;
        backBuffer = image;
        clearScreen();
        System.gc();
        setupCourse();
        levelData.closeStream();
        System.gc();
    }

    // -----------------------------------------------------------------------
    // releaseResources()
    //
    // Drops all static Sprite arrays, the player Sprite, the shadow Sprite
    // and the ResourceLoader, then calls System.gc().
    // -----------------------------------------------------------------------
    public static final void releaseResources() {
        skierSprites = null;
        smallSprites = null;
        adSprites = null;
        flagSprites = null;
        player = null;
        shadow = null;
        levelData = null;
        System.gc();
    }

    // -----------------------------------------------------------------------
    // clearScreen()
    //
    // Paints backBuffer solid white.
    // -----------------------------------------------------------------------
    private void clearScreen() {
        Graphics g = backBuffer.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        g = null;
        System.gc();
    }

    // -----------------------------------------------------------------------
    // resetState()
    //
    // Hides all obstacle sprites, leaves the pause state, applies the speed
    // upgrade to the cruising speed caps and resets all gameplay fields to
    // their start-of-run values.
    // -----------------------------------------------------------------------
    private final void resetState() {
        clearAllSprites();
        // resume() runs here with whatever pauseStart holds, which can be 0. Its shift to
        // startTime is harmless only because startTime is set again further down in this method.
        resume();

        for (int i = 0; i < speedCap.length; i++) {
            // speedBonus raises each cap by (cap - 2) / 40 for each bonus point. For example, cap
            // 42 with bonus 10 becomes 42 + 40 × 10 / 40 = 52, and the crouch cap becomes 52 + 17
            // = 69. Results are cast to byte, so they must stay at 127 or below.
            speedCap[i] = (byte) (speedCapCopy[i]
                    + (speedCapCopy[i] - 2) * GameMIDlet.speedBonus / 40);
            crouchSpeedCap[i] = (byte) (speedCap[i] + speedCap[i] / 3);
        }

        finished = false;
        finishing = false;
        finishSeen = false;
        exitRequested = 0;
        graceTimer = 0;
        respawnGrace = false;
        started = false;
        timedOut = false;
        endCountdown = 18;
        pendingScore = 0;
        message = "";
        messageTimer = 0;
        hitCode = -1;
        gatesPassed = 0;
        menuCursor = 0;
        menuState = 0;

        playerX = startX;
        playerY = startY;

        // Positions are kept in world units, and scale (250) of them make one pixel.
        screenX = playerX / scale;
        screenY = playerY / scale;
        startTime = System.currentTimeMillis();
        courseTimeMs = 0;
        scrollIndex = 0;
        airOffset = 0;
        totalScore = 0;
        trickScore = 0;
        trickMultiplier = 1;
        state = 0;
        laneIndex = 6;
        player.setFrame(0);
        player.setBounds(frameRects[0][0], frameRects[0][1],
                         frameRects[0][2], frameRects[0][3]);
        player.setVisible(true);

        if (shadow != null) {
            shadow.setVisible(false);
        }

        hitCode = -1;
        trickState = -1;
        trickIndex = -1;
        endCountdown = 18;
        timeBonus = 0;
        penalty = 0;
        courseBonus = 0;
    }

    // -----------------------------------------------------------------------
    // restart()
    //
    // Calls resetState() then forces a GC cycle.
    // -----------------------------------------------------------------------
    public final void restart() {
        resetState();
        System.gc();
    }

    // -----------------------------------------------------------------------
    // keyPressed(int)
    //
    // While results are displayed (state==8), any key returns to the MIDlet
    // with the total score. The right soft key (-7) pauses the game, or quits
    // when already paused; the left soft key (-6) resumes a paused game.
    // Number keys are recorded with the current frameNumber in
    // recentInputs[] so that key combos can trigger tricks while airborne.
    // -----------------------------------------------------------------------
    protected final void keyPressed(int key) {
        // The first key on the results screen ends the round. This flag stops later keys calling
        // finishRound again.
        if (exitRequested == 1) return;

        if (state == 8) {
            System.gc();
            midlet.finishRound(true, totalScore);
            exitRequested = 1;
            return;
        }

        // Right soft key while paused quits the course
        if (key == -7 && paused) {
            midlet.finishRound(true, 0);
        }

        if (key == -7) {
            if (!paused) {
                paused = true;
                pauseStart = System.currentTimeMillis();
                this.repaint();
            }
            return;
        }
        if (paused && key == -6) {
            resume();
        }

        switch (key) {
            case KEY_NUM1:
                pushInput(-49, frameNumber);
                // Combos compare against recentInputs[1] because pushInput has just put this key
                // in slot 0. Two presses of 1 less than 3 frames apart give the tail grab.
                if (state == 3 && (trickState == -1 || trickState == 1) &&
                        (trickIndex == -1 || trickIndex == 18) &&
                        recentInputs[1][0] == -49 &&
                        frameNumber - recentInputs[1][1] < 3) {
                    setTrick((byte) 20);
                    showMessage((byte) 10); // TAIL GRAB
                    trickState = -1;
                }
                break;

            case KEY_NUM2: // jump
                pushInput(-50, frameNumber);
                if (state == 0) {
                    // The jump animation depends on the lane (35 + lane). The shadow frame is 0
                    // for lanes 4-8, 1 to the left of them and 2 to the right.
                    setTrick((byte) (35 + laneIndex)); // Jump animation based on lane
                    launchJump(ollieForce);
                    if (laneIndex >= 4 && laneIndex <= 8) {
                        shadow.setFrame(0); // Shadow frame per lane
                    } else if (laneIndex < 4) {
                        shadow.setFrame(1);
                    } else {
                        shadow.setFrame(2);
                    }
                } else if (state == 3 && recentInput(3, 5)) {
                    // pushInput(3, …) marks each ramp take-off. Pressing 2 within 5 frames of that
                    // doubles the launch velocity.
                    jumpVelocity += jumpVelocity; // Boost right after take-off
                }
                break;

            case KEY_NUM3:
                pushInput(-51, frameNumber);
                if (state == 3 && (trickIndex == -1 || trickIndex == 17) &&
                        (trickState == -1 || trickState == 1) &&
                        recentInputs[1][0] == -51 &&
                        frameNumber - recentInputs[1][1] < 3) {
                    setTrick((byte) 19);
                    showMessage((byte) 9); // NOSE GRAB
                    trickState = -1;
                }
                break;

            case KEY_NUM4: // steer left while held
                leftHeld = true;
                pushInput(-52, frameNumber);
                if (state == 3 && trickIndex == -1 && trickState == -1 &&
                        recentInputs[1][0] == -53 &&
                        frameNumber - recentInputs[1][1] < 3) {
                    showMessage((byte) 18); // BACK FLIP
                    setTrick((byte) 23);
                }
                break;

            case KEY_NUM5: // crouch while held
                pushInput(-53, frameNumber);
                if (state == 0) {
                    crouchHeld = true;
                }
                if (state == 3) {
                    // The rodeo flip needs the pattern 5, 1, 5 and maxLevel above 1. Plain 1 then
                    // 5 gives METHOD, and 5 then 5 gives FLYING SQUIRREL when maxLevel is above 0.
                    if ((trickIndex == -1 || trickIndex == 18) &&
                            (trickState == -1 || trickState == 1) &&
                            recentInputs[1][0] == -49 &&
                            frameNumber - recentInputs[1][1] < 3 &&
                            recentInputs[2][0] == -53 &&
                            frameNumber - recentInputs[2][1] < 6 &&
                            GameMIDlet.maxLevel > 1) {
                        setTrick((byte) 15);
                        showMessage((byte) 14); // RODEO FLIP
                        trickState = -1;
                    } else if ((trickIndex == 18 || trickIndex == -1) &&
                            (trickState == -1 || trickState == 1) &&
                            recentInputs[1][0] == -49 &&
                            frameNumber - recentInputs[1][1] < 3) {
                        setTrick((byte) 21);
                        showMessage((byte) 8); // METHOD
                        trickState = -1;
                    } else if (trickIndex == -1 && trickState == -1 &&
                            recentInputs[1][0] == -53 &&
                            frameNumber - recentInputs[1][1] < 3 &&
                            GameMIDlet.maxLevel > 0) {
                        setTrick((byte) 14);
                        showMessage((byte) 13); // FLYING SQUIRREL
                    }
                }
                break;

            case KEY_NUM6: // steer right while held
                pushInput(-54, frameNumber);
                rightHeld = true;
                if (state == 3 && trickIndex == -1 && trickState == -1 &&
                        recentInputs[1][0] == -53 &&
                        frameNumber - recentInputs[1][1] < 3) {
                    showMessage((byte) 17); // FRONT FLIP
                    setTrick((byte) 22);
                }
                break;
        }
    }

    // -----------------------------------------------------------------------
    // dispose()
    //
    // Drops the back-buffer and the SpriteList, zeroes speed and the flag
    // count, and drops the flag sprites, the course edge and object arrays
    // and the load buffer.
    // -----------------------------------------------------------------------
    public final void dispose() {
        backBuffer = null;
        layer.clearSprites();
        layer = null;
        speed = 0;
        flagSlots = 0;
        flagSprites = null;
        leftEdge = null;
        rightEdge = null;
        tileTypes = null;
        tileX = null;
        tileY = null;
        loadBuffer = null;
    }

    protected final void keyRepeated(int i1) { }

    // -----------------------------------------------------------------------
    // keyReleased(int)
    //
    // Clears the held-key flags (leftHeld / crouchHeld / rightHeld) when the
    // corresponding key is released.
    // -----------------------------------------------------------------------
    protected final void keyReleased(int key) {
        switch (key) {
            case KEY_NUM4: // released
                leftHeld = false;
                break;
            case KEY_NUM5: // released
                crouchHeld = false;
                break;
            case KEY_NUM6: // released
                rightHeld = false;
                break;
        }
    }

    // -----------------------------------------------------------------------
    // hideNotify / showNotify
    //
    // Game pauses when the canvas is hidden.
    // -----------------------------------------------------------------------
    protected final void hideNotify() {
        if (!paused) {
            paused = true;
            pauseStart = System.currentTimeMillis();
        }
    }

    protected final void showNotify() {
        // Game stays paused until the player resumes it
    }

    // -----------------------------------------------------------------------
    // updatePlayer()
    //
    // Called once per game tick from tick():
    // 1. FINISH COUNTDOWN: while finishing, slows the player and switches to
    //    state 8 (results) once endCountdown runs out.
    // 2. ANIMATION: plays the current trick animation frame by frame, or
    //    shows the standing / crouched frame for the current lane.
    // 3. STATE 0 (skiing): speed and direction from the lane tables,
    //    steering with leftHeld/rightHeld, reaction to hitCode collisions.
    //    STATE 1 (crashed): slows to a stop, blinks the player, respawns.
    //    STATE 3 (airborne): jump arc; on landing scores the trick combo.
    // 4. WORLD POSITION UPDATE: playerX/Y advanced by velocity * speed.
    // -----------------------------------------------------------------------
    private final void updatePlayer() {
        int stage = 0;

        try {
            if (finishing) {
                // The finish runs for 18 ticks, slowing by 1 per tick, before the results screen
                // (state 8).
                endCountdown--;
                if (speed > 0) {
                    speed--;
                }
                if (endCountdown <= 0) {
                    state = 8;
                }
            }

            stage = 1;

            if (trickIndex == -1) {
                if (state == 0) {
                    if (crouchHeld) {
                        // Crouched frame while KEY_NUM5 is held
                        if (player.getFrame() != crouchFrames[laneIndex]) {
                            player.setFrame(crouchFrames[laneIndex]);
                            player.setBounds(frameRects[crouchFrames[laneIndex]][0],
                                             frameRects[crouchFrames[laneIndex]][1],
                                             frameRects[crouchFrames[laneIndex]][2],
                                             frameRects[crouchFrames[laneIndex]][3]);
                        }
                    } else if (player.getFrame() != standFrame[laneIndex]) {
                        // Normal stance indexed by laneIndex
                        player.setFrame(standFrame[laneIndex]);
                        player.setBounds(frameRects[standFrame[laneIndex]][0],
                                         frameRects[standFrame[laneIndex]][1],
                                         frameRects[standFrame[laneIndex]][2],
                                         frameRects[standFrame[laneIndex]][3]);
                    }
                } else if (state == 8 || state == 1 || state == 3) {
                    // Crash / finish / airborne states keep the current animation frame unchanged
                } else {
                    trickIndex = -1;
                    trickStep = 0;
                    laneIndex = 6;
                    if (player.getFrame() != standFrame[laneIndex]) {
                        player.setFrame(standFrame[laneIndex]);
                        player.setBounds(frameRects[standFrame[laneIndex]][0],
                                         frameRects[standFrame[laneIndex]][1],
                                         frameRects[standFrame[laneIndex]][2],
                                         frameRects[standFrame[laneIndex]][3]);
                    }
                }
            } else {
                // The trick animation advances one frame per tick. After the last frame, normal
                // stance frames take over again.
                if (trickStep < trickFrames[trickIndex].length) {
                    if (player.getFrame() != trickFrames[trickIndex][trickStep]) {
                        player.setFrame(trickFrames[trickIndex][trickStep]);
                        player.setBounds(frameRects[trickFrames[trickIndex][trickStep]][0],
                                         frameRects[trickFrames[trickIndex][trickStep]][1],
                                         frameRects[trickFrames[trickIndex][trickStep]][2],
                                         frameRects[trickFrames[trickIndex][trickStep]][3]);
                    }
                    trickStep++;
                } else {
                    trickIndex = -1;
                    trickStep = 0;
                }
            }

            stage = 2;

            if (state == 0) {
                velX = velXTable[laneIndex];
                velY = velYTable[laneIndex];

                if (crouchHeld) {
                    // Over the cap, speed is clamped to it and the altAccelTable value is used, so
                    // the player never starts the tick above the lane's cap.
                    if (speed > crouchSpeedCap[laneIndex]) {
                        speed = crouchSpeedCap[laneIndex];
                        accel = altAccelTable[laneIndex];
                    } else {
                        accel = accelTable[laneIndex] + 1;
                    }
                } else {
                    if (speed > speedCap[laneIndex]) {
                        accel = altAccelTable[laneIndex];
                        speed = speedCap[laneIndex];
                    } else {
                        accel = accelTable[laneIndex];
                    }
                }

                stage = 4;

                speed += accel;

                // Steering moves one lane per tick while the key is held, within 0..12. Lane 6
                // counts as straight down for the jump checks below.
                if (leftHeld) {
                    laneIndex--;
                    if (laneIndex < 0) {
                        laneIndex = 0;
                    }
                } else if (rightHeld) {
                    laneIndex++;
                    if (laneIndex > 12) {
                        laneIndex = 12;
                    }
                }

                stage = 5;

                // respawnGrace stays true for 25 ticks after a respawn. During that time collisions
                // are still recorded but ignored, which gives a short grace period.
                if (hitCode != -1 && !respawnGrace) {
                    if (hitCode == 1) {
                        crash();
                    } else if (hitCode == 3) {
                        // Jumps only when heading nearly straight down, otherwise crashes
                        if (Math.abs(laneIndex - 6) < 3) {
                            launchJump(speed / 2 * rampJumpFactor);
                            shadow.setFrame(0);
                            pushInput(3, frameNumber);
                            // The hit lasts several ticks, so the animation is only restarted when
                            // it is not already playing.
                            if (trickIndex != 68) {
                                setTrick((byte) 68);
                            }
                        } else {
                            crash();
                        }
                    } else if (hitCode == 2) {
                        launchJump((speed / 2) * smallJumpFactor);
                        shadow.setFrame(0);
                        pushInput(3, frameNumber);
                    } else if (hitCode == 5) {
                        // Big jump: launch with a course-dependent extra boost in mode 2
                        if (Math.abs(laneIndex - 6) < 3) {
                            int bigJumpForce = speed / 2 * bigJumpFactor;
                            if (mode == 2) {
                                // Mode 2 adds a tenth per course index. For example, speed 40 on
                                // course 5 gives 20 × 8 = 160 plus 160 × 5 / 10 = 80, which is
                                // 240.
                                bigJumpForce += ((speed / 2) * bigJumpFactor * courseIndex) / 10;
                                launchJump(bigJumpForce);
                            }
                            launchJump(bigJumpForce);
                            shadow.setFrame(0);
                            pushInput(3, frameNumber);
                            player.setFrame(7);
                            player.setBounds(frameRects[7][0], frameRects[7][1],
                                             frameRects[7][2], frameRects[7][3]);
                            if (trickIndex != 70) {
                                setTrick((byte) 70);
                            }
                        } else {
                            crash();
                        }
                    } else if (hitCode == 9 || hitCode == 7) {
                    }
                }

                crouching = false;
            } else if (state == 1) {
                crouching = true;
                // A crash runs in three phases. First speed drops by 4 per tick until it is zero
                // and the fall animation has ended. Then the player blinks for blinkTimer (20)
                // ticks. Then the player respawns.
                if (speed > 0 || trickIndex != -1) {
                    speed -= 4;
                    if (speed < 0) {
                        speed = 0;
                    }
                } else if (blinkTimer > 0) {
                    blinkTimer--;
                    if (player.isVisible()) {
                        player.setVisible(false);
                    } else {
                        player.setVisible(true);
                    }
                } else {
                    graceTimer = 0;
                    respawnGrace = true;
                    respawnPlayer();
                }
            } else if (state == 3) {
                // airOffset is the height of the jump in pixels and shifts all objects and edge
                // dots down by that amount. Each tick it gains jumpVelocity / scale plus half the
                // horizontal screen movement since the last tick. Gravity (85) lowers
                // jumpVelocity, and minJumpVelocity (-3750) is the lowest value it can reach.
                if (airOffset > 0) {
                    velX = velXTable[laneIndex];
                    velY = velYTable[laneIndex];
                    shadow.setVisible(true);
                    shadow.setPosition(5, 5 + airOffset + rowStep);
                    airOffset += jumpVelocity / scale;
                    airOffset += (screenX - lastScreenX) >> 1;
                    lastScreenX = screenX;
                    jumpVelocity -= gravity;
                    if (jumpVelocity < minJumpVelocity) {
                        jumpVelocity = minJumpVelocity;
                    }
                } else {
                    shadow.setVisible(false);
                    airOffset = 0;
                    // Touching down while a trick animation is still playing counts as a crash,
                    // and the trick points are lost.
                    if (trickIndex != -1 || trickState != -1) {
                        // Landing in the middle of a trick
                        crash();
                    } else {
                        // Landing animation, then the combo score is queued
                        if (trickScore > 2000) {
                            setTrick((byte) 34);
                        } else {
                            setTrick((byte) (48 + laneIndex));
                        }
                        state = 0;
                        trickState = -1;
                        queueScore(trickScore);
                        // scoreStep makes paint() count the landed combo into totalScore in about
                        // ten frames. For example, 5000 points moves 500 per frame over 10 frames.
                        // Under 10 points, it moves 1 per frame.
                        if (trickScore < 10) {
                            scoreStep = 1;
                        } else {
                            scoreStep = trickScore / 10;
                        }
                        trickScore = 0;
                        trickMultiplier = 1;
                    }
                }
            }

            // Movement is velocity × speed in world units, which is 1/250 of a pixel per unit.
            playerX += velX * speed;
            playerY += velY * speed;

        } catch (Exception e) {
            System.out.println("Player u[date " + e);
            System.out.println("B: " + stage);
        }
    }

    // -----------------------------------------------------------------------
    // paint(Graphics)
    //
    // 1. If paused: delegates to drawPaused() and returns.
    // 2. If state==8: clears the screen white and draws the results.
    // 3. Otherwise, unless the results were already shown: paints the
    //    SpriteList onto backBuffer and copies it to the screen, then the
    //    HUD: clock (countdown in mode 0; in mode 0 the end of the time
    //    limit finishes the course), "FINISH!" or the last trick name at
    //    the bottom, and outside mode 1 the score that counts up with
    //    pendingScore.
    // 4. Sets paintedFlag=1 and clears backBuffer white for the next frame.
    //
    // Most drawString calls use the anchor BOTTOM | LEFT.
    // -----------------------------------------------------------------------
    public final void paint(Graphics g) {
        if (paused) {
            drawPaused(g);
            return;
        }

        if (state == 8) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            drawResults(g);
        } else if (!finished) {
            // backBuffer already holds the edge dots that tick() drew, so the sprites are painted
            // on top of them.
            layer.paintSprites(backBuffer, 0, 0);
            // The screen is assumed to be 128 × 128 throughout this class.
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (mode != 2) {
                StringBuffer hudBuf = new StringBuffer();
                long remaining;

                if (mode == 0) {
                    remaining = timeLimit - (System.currentTimeMillis() - startTime);
                } else {
                    remaining = System.currentTimeMillis() - startTime;
                }

                // The clock is shown as minutes:seconds. For example, 125000 ms shows as "2:05". A
                // negative remaining time never reaches the display because the time-up branch
                // takes over.
                long totalSec = remaining / 1000 % 60;
                hudBuf.append(remaining / 60000);
                hudBuf.append(":");

                if (totalSec < 10) {
                    hudBuf.append("0");
                }
                hudBuf.append(totalSec);

                // When time runs out the score is zeroed and state 8 is set. tick() no longer
                // repaints in state 8, so the repaint asked for here shows the results.
                if (remaining <= 0 && mode == 0 && state != 8) {
                    g.drawString("Time up", 64, 120, Graphics.BOTTOM | Graphics.LEFT);
                    timedOut = true;
                    state = 8;
                    totalScore = 0;
                    finishing = true;
                    this.repaint();
                } else if (finishing) {
                    g.drawString("FINISH!", 64, 120, Graphics.BOTTOM | Graphics.LEFT);
                } else if (messageTimer > 0) {
                    // The message is drawn 10 px left of its centred x.
                    g.drawString(message, messageX - 10, 120, Graphics.BOTTOM | Graphics.LEFT);
                    messageTimer--;
                } else {
                    g.drawString(hudBuf.toString(), 64, 120, Graphics.BOTTOM | Graphics.LEFT);
                }

                hudBuf = null;

            } else if (finishing) {
                g.drawString("FINISH!", 64, 120, Graphics.BOTTOM | Graphics.LEFT);
            } else if (messageTimer > 0) {
                g.drawString(message, messageX - 10, 120, Graphics.BOTTOM | Graphics.LEFT);
                messageTimer--;
            }

            if (mode != 1) {
                if (pendingScore > 0) {
                    g.drawString(Integer.toString(pendingScore),
                                 90 - scoreOffsetX, 35, Graphics.BOTTOM | Graphics.LEFT);
                    // Each paint moves at most scoreStep from pendingScore to totalScore. The
                    // final part moves exactly, so the total always ends up with the full amount.
                    if (pendingScore > scoreStep) {
                        pendingScore -= scoreStep;
                        totalScore += scoreStep;
                    } else {
                        totalScore += pendingScore;
                        pendingScore = 0;
                    }
                    // scoreOffsetX moves the score 12 px further left for each extra digit so the
                    // number stays right-aligned near x = 90. It is only ever set to a larger
                    // value here.
                    if (totalScore > 999999) {
                        scoreOffsetX = 72;
                    } else if (totalScore > 99999) {
                        scoreOffsetX = 60;
                    } else if (totalScore > 9999) {
                        scoreOffsetX = 48;
                    } else if (totalScore > 999) {
                        scoreOffsetX = 36;
                    } else if (totalScore > 99) {
                        scoreOffsetX = 24;
                    } else if (totalScore > 9) {
                        scoreOffsetX = 12;
                    }
                }

                g.drawString(Integer.toString(totalScore),
                             90 - scoreOffsetX, 15, Graphics.BOTTOM | Graphics.LEFT);
            }

            // paintedFlag lets tick() auto-pause only once a frame has actually been shown.
            paintedFlag = 1;
            Graphics bg = backBuffer.getGraphics();
            bg.setColor(0xFFFFFF);
            bg.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
        }

        frameNumber++;
    }

    // -----------------------------------------------------------------------
    // tick()
    //
    // Main game loop step, called from GameMIDlet.
    // Pauses automatically when the canvas is no longer shown.
    // While paused, only toggles the blinking "Paused" text.
    //
    // While playing:
    // 1. Advances scrollIndex past all objects already above the screen.
    // 2. Places the objects within the next 128px into the sprite pools by
    //    tileKindTable[tileTypes] (0 tiny objects, 1 small objects,
    //    2 ads, 3 flags / big jumps) and records the hit code of any
    //    object the player collides with.
    // 3. Hides the unused sprites of each pool and calls updatePlayer().
    // 4. Steers the player back when leaving the track edges and draws
    //    the track edge markers into backBuffer, then calls repaint().
    // -----------------------------------------------------------------------
    public final void tick() {
        int stage = 0;

        try {
            // The canvas only auto-pauses once paint() has run at least once (paintedFlag). Before
            // the first frame is shown, isShown() alone does not stop the game.
            if (!isShown() && paintedFlag == 1 && !paused) {
                paused = true;
                pauseStart = System.currentTimeMillis();
            }

            stage = 20;

            if (respawnGrace) {
                graceTimer++;
                // After 25 ticks the post-respawn grace period ends.
                if (graceTimer > 25) {
                    graceTimer = 0;
                    respawnGrace = false;
                }
            }

            // While paused the game does not advance. The results screen (state 8) keeps running.
            if (paused && state != 8) {
                // Blink "Paused" text every 5 ticks
                blinkCounter++;
                if (blinkCounter > 4) {
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                    this.repaint();
                    blinkCounter = 0;
                }
                return;
            }

            stage = 21;
            screenX = playerX / scale;
            screenY = playerY / scale;
            Graphics bg = backBuffer.getGraphics();

            stage = 22;
            // Start 10 objects back to catch objects just behind the visible area
            int objIdx = scrollIndex - 10;

            if (objIdx < 0) {
                objIdx = 0;
            }

            // finishTime is refreshed on every tick while the finish object is within the
            // placement window, so this 500 ms test only passes once the object has stayed out of
            // that window for half a second. In practice the course finishes shortly after the
            // finish object scrolls past the top, even if the player never touched it.
            if (finishSeen && System.currentTimeMillis() - finishTime > 500) {
                finishing = true;
            }

            // Sprite pool indices for this tick's placement pass
            int objSpriteIdx = 0;
            int adSpriteIdx = 0;
            int flagSpriteIdx = 0;
            int skierSpriteIdx = 0;

            if (state != 8) {
                stage = 23;

                boolean scanning = true;

                // Advance past objects above the visible window
                while (scanning) {
                    // The skip loop stops at the first object that is not yet above the window. It
                    // therefore only skips everything already scrolled past if tileY is ordered
                    // top to bottom.
                    stage = 500;
                    if (objIdx < tileY.length &&
                            tileY[objIdx] + edgeOffset + airOffset <= screenY) {
                        objIdx++;
                    } else {
                        scanning = false;
                    }
                    stage = 501;
                }

                scrollIndex = objIdx;

                boolean placing = true;
                hitCode = -1;

                while (placing) {
                    stage = 600;
                    if (objIdx >= tileY.length) {
                        break;
                    }
                    stage = 601;
                    // Placement stops at the first object more than 128 px below the top of the
                    // screen. Like the skip loop, this relies on the objects being ordered by
                    // tileY.
                    if (tileY[objIdx] > screenY + 128) {
                        placing = false;
                    } else {
                        byte kind = tileKindTable[tileTypes[objIdx]];

                        byte objectType = tileTypes[objIdx];

                        // Offset into tileData, 4 bytes per object type
                        int frameOffset = tileTypes[objIdx] << 2;
                        stage = 200;

                        // --- Type 0: tiny objects ---
                        if (kind == 0 && skierSprites != null &&
                                skierSpriteIdx < skierSlots &&
                                (tileX[objIdx] + hitboxW) > screenX &&
                                tileX[objIdx] < screenX + 128) {

                            skierSprites[skierSpriteIdx].setFrame(objectType - objectBase);
                            skierSprites[skierSpriteIdx].setVisible(true);
                            skierSprites[skierSpriteIdx].setPosition(
                                    tileX[objIdx] - screenX,
                                    tileY[objIdx] - screenY + airOffset);
                            skierSprites[skierSpriteIdx].setBounds(
                                    tileData[frameOffset],
                                    tileData[frameOffset + 1],
                                    tileData[frameOffset + 2],
                                    tileData[frameOffset + 3]);

                            if (player.collidesWith(skierSprites[skierSpriteIdx])) {
                                // Adding the pool's base to the sprite frame gives the object type
                                // again. That type indexes hitCodeTable, which has one entry per
                                // type: 0-2 tiny, 3-10 small, 11-12 ads, 13-14 flags.
                                hitCode = hitCodeTable[skierSprites[skierSpriteIdx].getFrame() + objectBase];
                            }

                            skierSpriteIdx++;
                        }

                        // --- Type 1: small objects (finish when objectType==10) ---
                        if (kind == 1 && smallSprites != null) {
                            stage = 2;

                            if (objSpriteIdx < smallSlots) {
                                if ((tileX[objIdx] + smallHitW) > screenX &&
                                        tileX[objIdx] < screenX + 128) {

                                    smallSprites[objSpriteIdx].setFrame(objectType - smallBase);
                                    smallSprites[objSpriteIdx].setVisible(true);
                                    smallSprites[objSpriteIdx].setPosition(
                                            tileX[objIdx] - screenX,
                                            tileY[objIdx] - screenY + airOffset);
                                    smallSprites[objSpriteIdx].setBounds(
                                            tileData[frameOffset],
                                            tileData[frameOffset + 1],
                                            tileData[frameOffset + 2],
                                            tileData[frameOffset + 3]);

                                    if (player.collidesWith(smallSprites[objSpriteIdx])) {
                                        hitCode = hitCodeTable[smallSprites[objSpriteIdx].getFrame() + smallBase];
                                        // Touching the finish object starts the finish countdown
                                        // at once, unless the results screen is already up.
                                        if (objectType == 10 && state != 8) {
                                            finishing = true;
                                        }
                                    }

                                    objSpriteIdx++;
                                }

                                // Seeing the finish object (type 10) anywhere in the placement
                                // window arms the timed finish, even if no sprite slot was free to
                                // draw it.
                                if (objectType == 10) {
                                    finishSeen = true;
                                    finishTime = System.currentTimeMillis();
                                }
                            }
                        } else if (kind == 2 && adSprites != null) {
                            if (adSpriteIdx < adSlots &&
                                    (tileX[objIdx] + adHitW) > screenX &&
                                    tileX[objIdx] < screenX + 128) {

                                adSprites[adSpriteIdx].setFrame(objectType - adBase);
                                adSprites[adSpriteIdx].setVisible(true);
                                adSprites[adSpriteIdx].setPosition(
                                        tileX[objIdx] - screenX,
                                        tileY[objIdx] - screenY + airOffset);
                                adSprites[adSpriteIdx].setBounds(
                                        tileData[frameOffset],
                                        tileData[frameOffset + 1],
                                        tileData[frameOffset + 2],
                                        tileData[frameOffset + 3]);

                                if (player.collidesWith(adSprites[adSpriteIdx])) {
                                    hitCode = hitCodeTable[adSprites[adSpriteIdx].getFrame() + adBase];
                                }

                                adSpriteIdx++;
                            }
                        } else if (kind == 3 && flagSprites != null) {
                            if (flagSpriteIdx < flagSlots &&
                                    (tileX[objIdx] + flagHitW) > screenX &&
                                    tileX[objIdx] < screenX + 128) {

                                flagSprites[flagSpriteIdx].setFrame(0);
                                flagSprites[flagSpriteIdx].setVisible(true);
                                flagSprites[flagSpriteIdx].setPosition(
                                        tileX[objIdx] - screenX,
                                        tileY[objIdx] - screenY + airOffset);
                                flagSprites[flagSpriteIdx].setBounds(
                                        tileData[frameOffset],
                                        tileData[frameOffset + 1],
                                        tileData[frameOffset + 2],
                                        tileData[frameOffset + 3]);

                                if (player.collidesWith(flagSprites[flagSpriteIdx])) {
                                    if (mode == 1) {
                                        // Each gate counts once
                                        hitCode = 9;
                                        // Collision holds for several ticks while the player
                                        // passes through a gate. Keeping the object index means
                                        // the count and message only happen on the first of those
                                        // ticks.
                                        if (lastGate != objIdx) {
                                            lastGate = objIdx;
                                            gatesPassed++;
                                            showMessage((byte) 19);
                                        }
                                    } else if (mode == 2) {
                                        hitCode = 5;
                                    }
                                }

                                flagSpriteIdx++;
                            }
                        }
                    }

                    objIdx++;
                }

                stage = 4;

                // Each hide loop stops at the first invisible sprite. This relies on every pool
                // being filled from index 0 upward each tick, so the sprites left visible from the
                // last tick form one run starting at the first unused index.
                for (int i = objSpriteIdx; i < smallSlots && smallSprites[i].isVisible(); i++) {
                    smallSprites[i].setVisible(false);
                }
                for (int i = adSpriteIdx; i < adSlots && adSprites[i].isVisible(); i++) {
                    adSprites[i].setVisible(false);
                }
                for (int i = flagSpriteIdx; i < flagSlots && flagSprites[i].isVisible(); i++) {
                    flagSprites[i].setVisible(false);
                }
                for (int i = skierSpriteIdx; i < skierSlots && skierSprites[i].isVisible(); i++) {
                    skierSprites[i].setVisible(false);
                }

                stage = 5;
                updatePlayer();
                stage = 6;

                // visibleStart  = pixel offset of the top row within its 8px row
                // yPos          = first edge row on screen
                // visibleEnd    = last row index, capped at the end of the track
                int visibleStart = (screenY - airOffset) % 8;
                int yPos = (screenY - airOffset) / 8;
                int visibleHeight = 128 / 8;
                int visibleEnd = yPos + visibleHeight;

                // The loop ends with visibleEnd equal to the number of edge rows, so the dot loop
                // never indexes past the end of the track.
                if (visibleEnd >= leftEdge.length) {
                    for (int r = yPos; r < visibleEnd; r++) {
                        if (r >= leftEdge.length) {
                            visibleEnd = r;
                            break;
                        }
                    }
                }

                int drawRow = 0;

                // Turn the player back when drifting outside the track edges
                if (state == 0) {
                    // The player is checked against the edges two rows (16 px) below the top of
                    // the screen. Leaving the track forces speed 25 and keeps the lane within
                    // 3..9.
                    int lookaheadRow = yPos + 2;

                    if (lookaheadRow < leftEdge.length) {
                        if (screenX < leftEdge[lookaheadRow]) {
                            laneIndex -= 2;
                            if (speed != 25) {
                                speed = 25;
                            }
                            if (laneIndex < 3) {
                                laneIndex = 3;
                            }
                        } else if (screenX > rightEdge[lookaheadRow]) {
                            if (speed != 25) {
                                speed = 25;
                            }
                            laneIndex += 2;
                            if (laneIndex > 9) {
                                laneIndex = 9;
                            }
                        }
                    }
                }

                // Track edge markers, one 2x2 dot per row and side
                for (int row = yPos; row < visibleEnd; row++) {
                    int leftDotX = leftEdge[row] - screenX;
                    int rightDotX = rightEdge[row] - screenX;
                    int dotY = drawRow * 8 - visibleStart + airOffset;

                    drawRow++;

                    if (dotY > 0 && dotY < 128) {
                        if (leftDotX > 0 && leftDotX < 128) {
                            // paint() clears backBuffer at its end. Dots drawn here are therefore
                            // what the next paint() draws the sprites over.
                            bg.fillRect(leftDotX, dotY - airOffset, 2, 2);
                        }
                        if (rightDotX > 0 && rightDotX < 128) {
                            bg.fillRect(rightDotX, dotY - airOffset, 2, 2);
                        }
                    }
                }

                stage = 7;
                this.repaint();
                return;
            }

            if (!started) {
                started = true;
            }

        } catch (Exception e) {
            System.out.println("Exception " + e);
            System.out.println("A: " + stage);
        }
    }

    /**
     * All four pools and their elements must exist. This is called after allocateSprites() and
     * loadCourse(). Like the per-tick cleanup, it stops at the first invisible sprite.
     */
    public final void clearAllSprites() {
        for (int i = 0; i < smallSprites.length && smallSprites[i].isVisible(); i++) {
            smallSprites[i].setVisible(false);
        }
        for (int i = 0; i < adSprites.length && adSprites[i].isVisible(); i++) {
            adSprites[i].setVisible(false);
        }
        for (int i = 0; i < flagSprites.length && flagSprites[i].isVisible(); i++) {
            flagSprites[i].setVisible(false);
        }
        for (int i = 0; i < skierSprites.length && skierSprites[i].isVisible(); i++) {
            skierSprites[i].setVisible(false);
        }
    }

    public final void drawPaused(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(35, 40, 60, 30);
        g.setColor(0);
        g.drawRect(35, 40, 60, 30);
        if (blinkOn) {
            g.drawString("Paused", 42, 62, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 105, 128, 21);
        g.setColor(0);
        g.drawString("Continue", 0, 110, Graphics.TOP | Graphics.LEFT);
        g.drawString("Quit", 100, 110, Graphics.TOP | Graphics.LEFT);
    }

    private void resume() {
        // This moves the clock start forward by the length of the pause, so elapsed time and the
        // timed-mode countdown leave the paused span out.
        startTime += System.currentTimeMillis() - pauseStart;
        paused = false;
        blinkCounter = 0;
        blinkOn = true;
        // The held-key flags are cleared so no steering or crouch carries over from before the
        // pause.
        rightHeld = false;
        leftHeld = false;
        crouchHeld = false;
    }

    final void setupCourse() {
        // Reads the shared player and object data: track header bytes,
        // trick animations, frame rectangles, per-lane movement tables
        // and the sprite hitbox parameters.
        levelData.loadCourse(0);

        GameMIDlet.canvas.setLoadProgress(10);

        levelData.loadChunk();
        System.gc();
        levelData.closeStream();

        trackMarginTop = levelData.getByte0();
        trackLength = levelData.getByte1();
        // rowStep is the extra downward offset of the shadow beneath the player while airborne.
        rowStep = trackLength / 5;

        trickFrames = levelData.readByteArrays();
        standFrame = levelData.readBlock();
        frameRects = levelData.readFixedBlocks();
        velXTable = levelData.readNegatedBlockRewind();
        velYTable = levelData.readAdjustedBlock();
        speedCap = levelData.readCopyBlock();

        // An unmodified copy of the caps as read, taken before resetState() adds the speed bonus.
        speedCapCopy = new byte[speedCap.length];
        System.arraycopy(speedCap, 0, speedCapCopy, 0, speedCap.length);

        // crouchSpeedCap = speedCap + a third, the speed cap while crouched
        crouchSpeedCap = new byte[speedCap.length];
        for (int i = 0; i < speedCap.length; i++) {
            // The crouch cap is a third higher. For example, 30 gives 40. The byte cast wraps
            // anything above 127.
            crouchSpeedCap[i] = (byte) (speedCap[i] + speedCap[i] / 3);
        }

        accelTable = levelData.readCopyBlock();
        altAccelTable = levelData.readBlockAndSkip();

        spriteParams = levelData.readHeader();
        hitboxW = spriteParams[0];
        hitboxH = spriteParams[1];

        skierCount = 3;
        smallHitW = spriteParams[3];
        spareHitW = spriteParams[4];
        smallCount = 8;
        adHitW = spriteParams[6];
        spareSize = spriteParams[7];
        adCount = 2;
        flagHitW = spriteParams[9];
        edgeOffset = spriteParams[10];
        flagCount = 1;

        spriteTotal = skierCount + smallCount + adCount + flagCount;

        objectBase = 0;
        // With 3 tiny, 8 small, 2 ad and 1 flag type, the bases are 0, 3, 11 and 13. These must
        // match tileKindTable and hitCodeTable.
        smallBase = objectBase + skierCount;
        adBase = smallBase + smallCount;
        flagBase = adBase + adCount;

        // tileData: 4 bounds bytes per object type
        tileData = levelData.readFixedBytes(spriteTotal + 1);
        tempData = levelData.readSmallHeader();

        // minJumpVelocity is the lowest jumpVelocity can reach, 15 pixels' worth per tick.
        scale = 250;
        minJumpVelocity = -scale * 15;
        gravity = 85;
        smallJumpFactor = 1;
        rampJumpFactor = 2;
        spareFactor = 2;
        bigJumpFactor = 8;
        ollieForce = 2;
        tempData = null;
        spriteParams = null;
        System.gc();

        GameMIDlet.canvas.setLoadProgress(20);

        levelData.clearData();
        System.gc();
        loaded = true;
    }

    /**
     * This adds pooled sprites to a new SpriteList after init() replaces the old one. Flag and
     * player sprites are not added here; loadCourse() adds them.
     */
    public final void registerSprites() {
        if (skierSprites == null) {
            return;
        }
        for (int i = 0; i < skierSprites.length; i++) {
            layer.addSprite(skierSprites[i]);
        }
        for (int i = 0; i < smallSprites.length; i++) {
            layer.addSprite(smallSprites[i]);
        }
        for (int i = 0; i < adSprites.length; i++) {
            layer.addSprite(adSprites[i]);
        }
        layer.addSprite(shadow);
    }

    final void loadSprites() {
        GameMIDlet.canvas.setLoadProgress(30);
        levelData.loadResource("/tinyobject.bin");
        loadBuffer = levelData.readSpriteSheet();
        levelData.closeStream();
        System.gc();

        if (loadBuffer != null) {
            for (int i = 0; i < skierSlots; i++) {
                // Each tiny sprite holds skierCount frames, one per tiny object type.
                skierSprites[i] = new Sprite(loadBuffer, skierCount,
                                             ResourceLoader.sheetWidth, ResourceLoader.sheetHeight, (byte) 10);
                layer.addSprite(skierSprites[i]);
            }
        }

        System.gc();
        GameMIDlet.canvas.setLoadProgress(50);
        levelData.loadResource("/shadow.bin");
        loadBuffer = levelData.readSpriteSheet();
        levelData.closeStream();
        System.gc();

        if (loadBuffer != null) {
            // shadow.bin holds 3 frames; keyPressed() picks one by lane on take-off
            int count = 3;
            shadow = new Sprite(loadBuffer, count, ResourceLoader.sheetWidth,
                                ResourceLoader.sheetHeight, (byte) 4);
            layer.addSprite(shadow);
            System.gc();
        }

        GameMIDlet.canvas.setLoadProgress(55);
        levelData.loadResource("/smallobject.bin");
        loadBuffer = levelData.readSpriteSheet();
        levelData.closeStream();
        System.gc();

        if (loadBuffer != null) {
            for (int i = 0; i < smallSlots; i++) {
                smallSprites[i] = new Sprite(loadBuffer, smallCount,
                                             ResourceLoader.sheetWidth, ResourceLoader.sheetHeight, (byte) 1);
                layer.addSprite(smallSprites[i]);
            }
        }
        levelData.loadResource("/ads.bin");
        loadBuffer = levelData.readSpriteSheet();
        GameMIDlet.canvas.setLoadProgress(60);
        levelData.closeStream();
        System.gc();

        if (loadBuffer != null) {
            for (int i = 0; i < adSlots; i++) {
                adSprites[i] = new Sprite(loadBuffer, 2,
                                          ResourceLoader.sheetWidth, ResourceLoader.sheetHeight, (byte) 2);
                layer.addSprite(adSprites[i]);
                System.gc();
            }
        }

        loadBuffer = null;
    }

    /**
     * The pools are allocated and filled only once. Later calls keep the existing sprites.
     */
    public final void allocateSprites() {
        if (skierSprites == null) {
            skierSlots = 20;
            smallSlots = 20;
            adSlots = 13;
            skierSprites = new Sprite[skierSlots];
            smallSprites = new Sprite[smallSlots];
            adSprites = new Sprite[adSlots];
            loadSprites();
        }
    }

    // -----------------------------------------------------------------------
    // loadCourse(int)
    //
    // Loads one course:
    // 1. course % 3 selects the mode: 0 = timed (timeLimit from
    //    timeLimits[]), 1 = gates, 2 = big jump.
    // 2. Creates the flag sprites for the mode ("/flags.bin" with 3 sprites
    //    for gates, "/bigjump.bin" with 1 sprite for big jump, none when
    //    timed) and adds the player at (5, 5).
    // 3. Drops the old course arrays and reads the new course size, track
    //    edges, object types and positions and the number of gates.
    // -----------------------------------------------------------------------
    public final void loadCourse(int course) {
        try {
            // Modes repeat every three courses. For example, course 4 is a gates course.
            int modeIndex = course % 3;
            if (modeIndex == 0) {
                mode = 0;
                // course / 3 selects the limit. For example, course 3 gives timeLimits[1] × 1000 =
                // 135000 ms.
                timeLimit = timeLimits[course / 3] * 1000;
            } else if (modeIndex == 1) {
                mode = 1;
            } else {
                mode = 2;
            }

            GameMIDlet.canvas.setLoadProgress(60);
            System.gc();
            GameMIDlet.freeMemory = Runtime.getRuntime().freeMemory();

            if (mode == 0) {
                // A timed course has no flags, so its pool is empty.
                flagSprites = new Sprite[0];
                GameMIDlet.canvas.setLoadProgress(70);
                System.gc();
                loadStep = 3;
                player.setBounds(frameRects[0][0], frameRects[0][1],
                                 frameRects[0][2], frameRects[0][3]);
                player.setPosition(5, 5);
                player.setVisible(true);
                loadStep = 4;
                layer.addSprite(player);
            } else if (mode == 1) {
                flagSlots = 3;
                flagSprites = new Sprite[flagSlots];
                GameMIDlet.canvas.setLoadProgress(70);
                System.gc();
                player.setBounds(frameRects[0][0], frameRects[0][1],
                                 frameRects[0][2], frameRects[0][3]);
                player.setPosition(5, 5);
                player.setVisible(true);
                levelData.loadResource("/flags.bin");
                loadBuffer = levelData.readSpriteSheet();
                levelData.closeStream();
                System.gc();
                if (loadBuffer != null) {
                    for (int i = 0; i < flagSlots; i++) {
                        flagSprites[i] = new Sprite(loadBuffer, 1, ResourceLoader.sheetWidth, ResourceLoader.sheetHeight, (byte) 3);
                        layer.addSprite(flagSprites[i]);
                        System.gc();
                    }
                }
                loadBuffer = null;
                layer.addSprite(player);
            } else {
                flagSlots = 1;
                flagSprites = new Sprite[flagSlots];
                GameMIDlet.canvas.setLoadProgress(70);
                player.setBounds(frameRects[0][0], frameRects[0][1],
                                 frameRects[0][2], frameRects[0][3]);
                player.setPosition(5, 5);
                player.setVisible(true);
                System.gc();
                levelData.loadResource("/bigjump.bin");
                loadBuffer = levelData.readSpriteSheet();
                levelData.closeStream();
                System.gc();
                if (loadBuffer != null) {
                    for (int i = 0; i < flagSlots; i++) {
                        flagSprites[i] = new Sprite(loadBuffer, 1, ResourceLoader.sheetWidth, ResourceLoader.sheetHeight, (byte) 3);
                        layer.addSprite(flagSprites[i]);
                        System.gc();
                    }
                }
                loadBuffer = null;
                layer.addSprite(player);
            }

            GameMIDlet.canvas.setLoadProgress(90);
            courseIndex = course;
            // The old course arrays are dropped before loadLevel so they can be collected before
            // the new ones are allocated.
            leftEdge = null;
            rightEdge = null;
            tileTypes = null;
            tileX = null;
            tileY = null;
            System.gc();
            levelData.loadLevel(course);
            System.gc();
            System.out.println("Memory after coarse load "
                               + Runtime.getRuntime().freeMemory());

            // These two values, already multiplied by scale, are where resetState() places the
            // player at the start of a run.
            startX = levelData.readShort() * scale;
            startY = levelData.readSecondShort() * scale;
            System.out.println("doign map");
            leftEdge = levelData.readEdgeOffsets();
            rightEdge = levelData.readShortArray();
            tileTypes = levelData.readByteArray();
            tileY = levelData.readDeltaShorts();
            tileX = levelData.readScaledShorts(tileY);
            gateCount = levelData.readByteValue();
            System.out.println("closing");
            levelData.closeStream();
            GameMIDlet.canvas.setLoadProgress(100);
            System.out.println("Exiting");
            System.gc();
        } catch (Exception e) {
            System.out.println("Exception during course laod " + e);
        }
    }

    // pushInput(int, int)
    //
    // Shifts recentInputs[][] back by one slot and stores (code, frame) in
    // the front slot. recentInputs[1] holds the previous key; recentInputs[2]
    // holds the one before that. Used by keyPressed() to detect key combos.
    private final void pushInput(int code, int frame) {

        // Slots are copied from oldest to newest (2 ← 1, then 1 ← 0) so no entry is overwritten
        // before it has been moved.
        for (int i = 1; i >= 0; i--) {
            recentInputs[i + 1][0] = recentInputs[i][0];
            recentInputs[i + 1][1] = recentInputs[i][1];
        }
        recentInputs[0][0] = code;
        recentInputs[0][1] = frame;
    }

    // recentInput(int, int) -- returns true if `code` is among the last three
    // inputs and was recorded less than `maxAge` frames ago.
    private boolean recentInput(int code, int maxAge) {
        for (int i = 0; i < 3; i++) {
            if (recentInputs[i][0] == code && frameNumber - recentInputs[i][1] < maxAge) {
                return true;
            }
        }
        return false;
    }

    // crash()
    //
    // Puts the player into the crash state (state=1):
    // stops crouching, sets blinkTimer=20 for the blink animation and drops
    // the trick combo. The fall animation depends on the speed.
    private final void crash() {
        crouchHeld = false;
        state = 1;
        blinkTimer = 20;
        trickState = -1;
        trickScore = 0;
        trickMultiplier = 1;
        // Below jumpThreshold the slow fall animation (0) plays; at or above it the fast one (1)
        // plays.
        if (speed < jumpThreshold) {
            setTrick((byte) 0);
        } else {
            setTrick((byte) 1);
        }
    }

    /**
     * Setting a trick always restarts its animation from its first frame.
     */
    private final void setTrick(byte index) {
        trickIndex = index;
        trickStep = 0;
    }

    // showMessage(byte)
    //
    // Shows a trick name from trickNames[], centers it horizontally,
    // adds the trick's point value from trickPoints[] to trickScore, and
    // increments trickMultiplier so subsequent tricks in the combo score more.
    private final void showMessage(byte index) {
        // trickNames has null entries. The index must be one with a name, or message.length()
        // throws. keyPressed() and tick() only pass 8, 9, 10, 13, 14, 17, 18 and 19.
        message = trickNames[index];
        crouchHeld = false;
        messageTimer = 10;
        // Shift binds looser than minus, so this is (128 - width) / 2, assuming 5 px per
        // character. For "METHOD" that is (128 - 30) >> 1 = 49, and paint() then draws it at 49 -
        // 10 = 39.
        messageX = 128 - (message.length() * 5) >> 1;
        // Zero-point entries such as "GATE!" show a name but leave the combo alone. Example:
        // METHOD then NOSE GRAB gives 10000 × 1 + 2000 × 2 = 14000, and trickMultiplier ends at 3.
        if (trickPoints[index] > 0) {
            trickScore += trickPoints[index] * trickMultiplier;
            trickMultiplier++;
        }
    }

    // launchJump(int)
    //
    // Starts an airborne state with the force adjusted by GameMIDlet.ollieBonus.
    // Only fires if speed > jumpThreshold.
    // Sets airOffset=3, jumpVelocity=adjusted, lastScreenX=screenX, state=3.
    private final void launchJump(int force) {
        // The jump force is scaled by 1/40 for each step of GameMIDlet.ollieBonus above 2. For
        // example, force 100 with ollieBonus 6 gives 100 + 400 / 40 = 110; ollieBonus 2 leaves it
        // unchanged.
        int adjusted = force + (force * (GameMIDlet.ollieBonus - 2)) / 40;
        memoryFlag = false;
        fillFlag = false;
        // At speed 44 or below, nothing changes and the player stays on the ground. Callers still
        // set the jump animation and shadow frame either way.
        if (speed > jumpThreshold) {
            airOffset = 3;
            state = 3;
            jumpVelocity = adjusted;
            lastScreenX = screenX;
        }
    }

    // respawnPlayer() puts the player back on the track after a crash,
    // a little way up the slope at a random offset
    private final void respawnPlayer() {
        // The row two below the top of the screen must exist in the edge arrays.
        int row = screenY / 8 + 2;
        // The player is placed at the middle of the track on the row two below the top of the
        // screen, plus half of trackMarginTop, converted to world units.
        playerX = ((trackMarginTop + rightEdge[row] - leftEdge[row]) / 2
                   + leftEdge[row]) * scale;
        // nextInt() can be negative, so % gives -(n-1)..n-1. With scale 250, playerY moves by
        // between -2499 and +4999 world units, and playerX by between -1999 and +5999.
        playerY -= random.nextInt() % (15 * scale) + 5 * scale;
        playerX -= random.nextInt() % (16 * scale) - 8 * scale;
        state = 0;
        laneIndex = 6;
        trickIndex = -1;
        trickStep = 0;
        shadow.setVisible(false);
        airOffset = 0;
    }

    // queueScore(int)
    //
    // Stores `points` into pendingScore, which paint() adds to totalScore
    // step by step rather than instantly.
    private void queueScore(int points) {
        // This replaces pendingScore rather than adding to it. Any amount still counting up when a
        // new combo lands is dropped. Zero or negative points leave it unchanged.
        if (points > 0) {
            pendingScore = points;
        }
    }

    // -----------------------------------------------------------------------
    // drawResults(Graphics)
    //
    // Post-race score screen, called from paint() when state==8.
    // On the first call (finished still false):
    // 1. Stores courseTimeMs = elapsed ms and zeroes speed.
    // 2. mode 0 (timed): timeBonus = (timeLimit - courseTimeMs) / 30 is
    //    added to totalScore.
    // 3. mode 1 (gates): penalty = 5 s per missed gate; if no points were
    //    scored, totalScore is 2000 per second under the par time from
    //    parTimes[], or 1000.
    // Then draws the "Course Complete!" header, the per-mode score lines
    // and the "Press Any Key" prompt.
    // -----------------------------------------------------------------------
    private final void drawResults(Graphics g) {
        System.out.println("Total score at start " + totalScore);

        // paint() calls this on every repaint while in state 8. The finished flag makes the
        // scoring run only once.
        if (!finished) {
            // The course time is taken only on the first call. resetState() zeroes it for the next
            // run.
            if (courseTimeMs == 0) {
                courseTimeMs = System.currentTimeMillis() - startTime;
                speed = 0;
            }

            if (mode == 0) {
                // Timed mode: reward time left over from the limit
                timeBonus = (int) ((timeLimit - courseTimeMs) / 30);
                System.out.println("Total score " + totalScore);
                System.out.println("Bonus " + timeBonus);
                baseScore = totalScore;
                totalScore += timeBonus;
            } else if (mode == 1) {
                // Gate mode: penalize missed gates, score the time under par
                System.out.println("Total score " + totalScore);
                penalty = (gateCount - gatesPassed) * 5;
                System.out.println("penalty " + penalty);
                System.out.println("courseTime " + courseTimeMs);

                if (totalScore == 0) {
                    // Gate scoring counts seconds under par after adding 5 s per missed gate. For
                    // example, par 100, 80 s and 2 missed gates give 100 - 90 = 10, and 10 × 2000
                    // = 20000.
                    courseBonus = (int) (parTimes[GameMIDlet.category] - (courseTimeMs / 1000L + penalty));
                    System.out.println("under " + courseBonus);
                    if (courseBonus > 0) {
                        // Gates mode gives 1000 points when the run is at or over par.
                        totalScore = courseBonus * 2000;
                    } else {
                        totalScore = 1000;
                    }
                }
            }
        }

        finished = true;

        // Header bar with white "Course Complete!" (anchor TOP|LEFT)
        g.fillRect(0, 0, 128, 17);
        g.setColor(0xFFFFFF);
        g.drawString("Course Complete!", 10, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);

        // Per-mode score summary lines (anchor BOTTOM|LEFT)
        if (timedOut && mode == 0) {
            g.drawString("Time up", 35, 45, Graphics.BOTTOM | Graphics.LEFT);
        } else if (mode == 0) {
            g.drawString("Score: " + baseScore, 1, 35, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Bonus: " + timeBonus, 1, 60, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Total: " + totalScore, 1, 85, Graphics.BOTTOM | Graphics.LEFT);
        } else if (mode == 2) {
            g.drawString("Score: " + totalScore, 1, 45, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawString("Time: " + (courseTimeMs / 1000L) + " sec", 1, 35, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Missed Gates: " + (gateCount - gatesPassed), 1, 75, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Penalty: " + penalty + " sec", 1, 55, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Score: " + totalScore, 1, 95, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Footer bar with white "Press Any Key" prompt (anchor TOP|LEFT)
        g.fillRect(0, 111, 128, 17);
        g.setColor(0xFFFFFF);
        g.drawString("Press Any Key", 20, 111, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
    }
}
