/*
 * Reads the game's bundled resource files through one shared loader whose stream, current chunk
 * and read cursor are all static. A load method opens a named resource and replaces the current
 * stream. The stream readers then pull counts and values in the order the file lays them out.
 * readEdgeOffsets must run before the array readers, because it sets the shortCount and byteCount
 * they size their results by. For chunked data, loadChunk reads one length-prefixed record into
 * memory, and the block readers walk it with a shared offset, so their call order decides which
 * bytes each one returns.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {

    public static int shortCount;
    /**
     * Length of the arrays built by readByteArray, readScaledShorts and readDeltaShorts, taken
     * from the second short that readEdgeOffsets reads.
     */
    public static int byteCount;
    /**
     * Length byte of the last readBlock; the readers after it copy this many bytes without reading
     * a length of their own.
     */
    public static int blockSize;
    static short sheetWidth = 0;
    static short sheetHeight = 0;

    private static int levelNumber;
    private static ResourceLoader instance = null;
    private static InputStream resourceStream = null;
    private static DataInputStream dataStream = null;
    private static byte[] data = null;
    private static byte[] chunk = null;
    /**
     * Read cursor into chunk, shared and moved by every block reader; clearData puts it back to 0.
     */
    private static int offset = 0;

    private ResourceLoader() {
    }

    private ResourceLoader(int level, boolean BIN) {
        levelNumber = level;
        // Opens /level<level>.sno and skips its leading four-byte int; a failure of that read is
        // ignored.
        resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/level").append(level).append(".sno").toString());
        dataStream = new DataInputStream(resourceStream);
        System.gc();

        try {
            dataStream.readInt();
        } catch (Exception e) {
        }

    }

    /**
     * Only the first call builds the loader, so later calls return it unchanged and ignore level;
     * loadLevel switches level files.
     */
    public static final ResourceLoader getInstance(int level, boolean BIN) {
        if (instance == null) {
            instance = new ResourceLoader(level, BIN);
        }
        System.gc();
        return instance;
    }

    /**
     * Builds a loader with no stream open, so one of the load methods must run before any reader.
     */
    public static final ResourceLoader getDefaultInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        System.gc();
        return instance;
    }

    protected final void loadCourse(int i) {
        System.gc();
        // Each load method replaces the stream references; the previous stream is closed only by
        // closeStream.
        resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/course").append(i).append(".dat").toString());
        dataStream = new DataInputStream(resourceStream);
        System.gc();
    }

    protected final void loadLevel(int i) {
        System.gc();
        resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/level").append(i).append(".sno").toString());
        dataStream = new DataInputStream(resourceStream);

        try {
            dataStream.readInt();
        } catch (Exception e) {
        }

        System.gc();
    }

    protected final void loadResource(String path) {
        System.gc();
        // getResourceAsStream returns null for a missing path, and later reads then throw into
        // each reader's catch.
        resourceStream = getClass().getResourceAsStream(path);
        dataStream = new DataInputStream(resourceStream);
        System.gc();
    }

    protected final void loadSplash() {
        resourceStream = getClass().getResourceAsStream("/splash.bin");
        dataStream = new DataInputStream(resourceStream);
        System.gc();
    }

    protected final void loadMenu() {
        resourceStream = getClass().getResourceAsStream("/menu.bin");
        dataStream = new DataInputStream(resourceStream);
        System.gc();
    }

    public final int readShort() {
        int result = 0;
        try {
            // Returns the next signed 16-bit value, or 0 if the read fails; readSecondShort reads
            // the same way.
            result = dataStream.readShort();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final int readSecondShort() {
        int result = 0;
        try {
            result = dataStream.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final short[] readEdgeOffsets() {
        int i = 0;
        int b = 0;

        short[] result = null;
        try {
            // Both counts come before any entries and stay in the static fields for the readers
            // that follow.
            shortCount = dataStream.readShort();
            byteCount = dataStream.readShort();
            result = new short[shortCount];

            for (i = 0; i < shortCount; i++) {
                // Each value is a signed byte times 8 plus 16 per position, so bytes 2 and -1 give
                // 16 and 8.
                result[i] = (short) ((dataStream.readByte() * 8) + b);
                b += 16;
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Relies on shortCount from the last readEdgeOffsets call.
     */
    public final short[] readShortArray() {
        int i = 0;
        int b = 0;

        short[] result = null;
        try {
            result = new short[shortCount];

            for (i = 0; i < shortCount; i++) {
                // Rebuilt with the same rule as readEdgeOffsets: the byte times 8, plus 16 per
                // index.
                result[i] = (short) ((dataStream.readByte() * 8) + b);
                b += 16;
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final byte[] readByteArray() {
        byte[] result = null;
        try {
            result = new byte[byteCount];

            for (int i = 0; i < byteCount; i++) {
                result[i] = dataStream.readByte();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final short[] readScaledShorts(short[] data) {
        short[] tempData = null;
        try {
            tempData = new short[byteCount];
            for (int i = 0; i < byteCount; i++) {
                byte readByte = dataStream.readByte();
                // data must hold at least byteCount entries; byte 3 with data[i] 5 gives 24 + 10 =
                // 34.
                tempData[i] = (short) ((readByte * 8) + (data[i] * 2));
            }

            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempData;
    }

    public final short[] readDeltaShorts() {
        short[] tempData = null;
        try {
            tempData = new short[byteCount];

            // Running sum of byte times 8: bytes 1, 2, -1 give 8, 24, 16. With byteCount 0 this
            // store throws and the empty array is returned.
            tempData[0] = (short) (dataStream.readByte() * 8);
            for (int i = 1; i < byteCount; i++) {
                tempData[i] = (short) (tempData[i - 1] + (dataStream.readByte() * 8));
            }

            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempData;
    }

    private final byte[] readChunk() {
        System.gc();
        byte[] result = null;
        try {
            try {
                // Length prefix is two bytes, low byte first
                int i = dataStream.read();
                int b = dataStream.read();
                int len = 0xFF & i;
                // The high byte is not masked, so 0x10, 0x02 give 2 * 256 + 16 = 528. At end of
                // stream both reads are -1, the size comes out negative, and the caught exception
                // leaves null.
                int size = (b << 8) + len;
                result = new byte[size];
                System.gc();
                // If the stream ends before size bytes, readFully throws and the allocated, partly
                // filled array is still returned.
                dataStream.readFully(result, 0, size);
                System.gc();
            } catch (IOException e) {
            } catch (Exception e) {
            }
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * Sets the static sheetWidth and sheetHeight, which callers read after this returns. Sizes
     * above 32767 turn negative when cast to short. Errors are swallowed, leaving null or a partly
     * filled array.
     */
    protected final short[] readSpriteSheet() {
        System.gc();
        short[] result = null;
        try {
            try {
                sheetWidth = (short) dataStream.readUnsignedShort();
                sheetHeight = (short) dataStream.readUnsignedShort();
                result = new short[sheetWidth * sheetHeight];

                for (int i = 0; i < result.length; i++) {
                    result[i] = (short) dataStream.readUnsignedShort();
                }
                System.gc();
            } catch (IOException e) {
            } catch (Exception e) {
            }

        } catch (Throwable e) {
        }

        return result;
    }

    public final void loadChunk() {
        // offset is left as it was; readByteArrays sets it to 4 itself, while the other block
        // readers continue from its current value.
        chunk = readChunk();
    }

    public final byte getByte0() {
        // getByte0 and getByte1 return the chunk's first two bytes and throw if no chunk is
        // loaded.
        return chunk[0];
    }

    public final byte getByte1() {
        return chunk[1];
    }

    public final byte[][] readByteArrays() {

        // The count is at index 3. From index 4, each entry is a length byte plus that many bytes,
        // so 2, 3, a, b, c, 1, d leaves offset at 10. Lengths are signed bytes and must be 0 to
        // 127.
        byte count = chunk[3];

        offset = 4;

        byte[][] result = new byte[count][];

        for (int i = 0; i < count; i++) {
            byte len = chunk[offset];
            result[i] = new byte[len];
            System.arraycopy(chunk, offset + 1, result[i], 0, len);
            System.gc();
            offset += 1 + len;
        }

        System.gc();
        return result;
    }

    public final byte[] readBlock() {

        blockSize = chunk[offset];
        byte[] result = new byte[blockSize];
        System.arraycopy(chunk, offset + 1, result, 0, blockSize);

        System.gc();
        // The cursor advances by blockSize only, so it stops on the block's last byte: with
        // chunk[10] = 3, indexes 11 to 13 are copied and offset ends at 13.
        offset += blockSize;

        return result;
    }

    public final byte[][] readFixedBlocks() {

        // The count is read from index 2 whatever offset is, and the four-byte groups start two
        // bytes past the current offset.
        byte count = chunk[2];
        byte[][] result = new byte[count][];

        offset += 2;

        for (int i = 0; i < count; i++) {
            result[i] = new byte[4];

            System.arraycopy(chunk, offset, result[i], 0, 4);
            offset += 4;

            System.gc();
        }

        return result;
    }

    public final byte[] readNegatedBlockRewind() {

        // Stepping back makes the copy start at the byte readBlock left the cursor on, and the
        // previous blockSize is reused.
        offset--;

        byte[] result = new byte[blockSize];
        System.arraycopy(chunk, offset + 1, result, 0, blockSize);

        System.gc();
        offset += blockSize;

        // Values above 100 encode negative numbers
        for (int i = 0; i < result.length; i++) {
            if (result[i] > 100) {
                // Only 101 to 127 are mapped, since bytes are signed: 105 becomes -5, and negative
                // bytes are kept.
                result[i] = (byte) -(result[i] - 100);
            }

            System.gc();
        }

        return result;
    }

    public final byte[] readAdjustedBlock() {

        byte[] result = new byte[blockSize];
        // Same copy from offset + 1 and same mapping as readNegatedBlockRewind, without the step
        // back; readCopyBlock does the same.
        System.arraycopy(chunk, offset + 1, result, 0, blockSize);

        offset += blockSize;

        for (int i = 0; i < result.length; i++) {
            if (result[i] > 100) {
                result[i] = (byte) -(result[i] - 100);
            }
        }

        System.gc();

        return result;
    }

    public final byte[] readCopyBlock() {
        byte[] result = new byte[blockSize];
        System.arraycopy(chunk, offset + 1, result, 0, blockSize);
        System.gc();

        offset += blockSize;

        for (int i = 0; i < result.length; i++) {
            if (result[i] > 100) {
                result[i] = (byte) -(result[i] - 100);
            }
        }

        System.gc();
        return result;
    }

    public final byte[] readBlockAndSkip() {
        byte[] result = new byte[blockSize];
        System.arraycopy(chunk, offset + 1, result, 0, blockSize);
        System.gc();

        offset += blockSize;

        for (int i = 0; i < result.length; i++) {
            if (result[i] > 100) {
                result[i] = (byte) -(result[i] - 100);
            }
        }

        System.gc();

        // The extra step leaves the cursor one byte further on than readAdjustedBlock would.
        offset++;
        return result;
    }

    public final void clearData() {
        chunk = null;
        offset = 0;
    }

    public final void closeStream() {
        try {

            if (resourceStream != null) {
                resourceStream.close();
                resourceStream = null;
            }

            // dataStream wraps resourceStream, so it is only dropped here.
            dataStream = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    public final byte[] readHeader() {
        byte[] result = new byte[12];
        // The fixed-size readers copy from offset itself, not offset + 1, and advance past
        // everything copied: 12, count * 4 and 7 bytes.
        System.arraycopy(chunk, offset, result, 0, 12);
        System.gc();
        offset += 12;
        return result;
    }

    public final byte[] readFixedBytes(int count) {
        byte[] result = new byte[count * 4];

        System.arraycopy(chunk, offset, result, 0, count * 4);

        offset += count * 4;
        System.gc();
        return result;
    }

    public final byte[] readSmallHeader() {
        byte[] result = new byte[7];
        System.arraycopy(chunk, offset, result, 0, 7);
        System.gc();
        offset += 7;
        System.gc();
        return result;
    }

    public final byte readByteValue() {
        byte result = -1;
        try {
            // A failed read returns -1, which looks the same as a stored byte of -1.
            result = dataStream.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
