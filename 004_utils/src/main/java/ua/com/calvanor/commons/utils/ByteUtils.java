package ua.com.calvanor.commons.utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Binary data utils.
 */
public final class ByteUtils {

    /**
     * The default encoding "UTF-8" used for creating {@code byte} array from {@link java.lang.String}.
     */
    public static final String DEFAULT__CHARACTER_ENCODING = "UTF-8";

    /**
     * Resolved once and shared by every string conversion here; UTF-8 is always available on the
     * Java platform, so this lookup cannot fail at class load.
     */
    private static final Charset DEFAULT__CHARSET = Charset.forName(DEFAULT__CHARACTER_ENCODING);

    /**
     * Byte value used to terminate byte arrays which represent strings.
     */
    public static final byte STRING_TERMINATOR = 0x00;
    /**
     * Empty byte array.
     */
    public static final byte[] BYTE_ARRAY__EMPTY = new byte[0];
    /**
     * Binary representation of the boolean {@code true}.
     */
    public static final byte[] BYTE_ARRAY__TRUE = new byte[] {0x01};
    /**
     * Binary representation of the boolean {@code false}.
     */
    public static final byte[] BYTE_ARRAY__FALSE = new byte[] {0x00};
    /**
     * Binary representation of {@link ByteUtils#STRING_TERMINATOR} - byte array which represent strings termination.
     */
    public static final byte[] BYTE_ARRAY__STRING_TERMINATOR = new byte[] {STRING_TERMINATOR};
    /**
     * Size of bits value under 8
     */
    public static final int BIT_SIZE__8BIT = 8;
    /**
     * Size of bits value under 16.
     */
    public static final int BIT_SIZE__16BIT = 16;
    /**
     * Size of bits value under 32.
     */
    public static final int BIT_SIZE__32BIT = 32;
    /**
     * Size of bits value under 64.
     */
    public static final int BIT_SIZE__64BIT = 64;
    /**
     * Same widths as the BIT_SIZE__nBIT constants; BIT_SIZE__OF_LONG drives the VarLong bit count
     * and BIT_SIZE__OF_BYTE the bit/byte size helpers.
     */
    public static final int BIT_SIZE__OF_BYTE = 8;
    public static final int BIT_SIZE__OF_SHORT = 16;
    public static final int BIT_SIZE__OF_INTEGER = 32;
    public static final int BIT_SIZE__OF_LONG = 64;
    /**
     * How many bytes required to store byte value.
     */
    public static final int BYTE_SIZE__OF_BYTE = 1;
    /**
     * How many bytes required to store short value.
     */
    public static final int BYTE_SIZE__OF_SHORT = 2;
    /**
     * How many bytes required to store integer value.
     */
    public static final int BYTE_SIZE__OF_INTEGER = 4;
    /**
     * How many bytes required to store long value.
     */
    public static final int BYTE_SIZE__OF_LONG = 8;
    // =========================================================================
    // ==== Private stuff
    // =========================================================================
    /**
     * Hexadecimal digits table used in printing bytes.
     */
    private static final char[] HEXDIGITS = "0123456789ABCDEF".toCharArray();
    // =========================================================================
    // ==== Public methods
    // =========================================================================

    /**
     * Parses at most two first bytes of specified byte array to {@code short} value.
     *
     * @param value input byte array.
     * @return parsed {@code short} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseInt16(byte[], int, int) }).
     */
    public static short parseInt16(byte[] value) {
        return parseInt16(value, 0, BYTE_SIZE__OF_SHORT);
    }

    /**
     * Parses {@code size} bytes of specified byte array to {@code short} value starting from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code short} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseInt16(byte[], int, int) }).
     */
    public static short parseInt16(byte[] value, int offset) {
        return parseInt16(value, offset, BYTE_SIZE__OF_SHORT);
    }

    /**
     * Parses at most {@code size} bytes of specified byte array to {@code short} value starting from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @param size expected {@code short} byte size (2 bytes - {@code short} as usual).
     * @return parsed {@code short} value.
     * @throws IllegalArgumentException if {@code value} is null or {@code offset} = {@code negative} or {@code size}
     *         &lt;= 0 or {@code offset} &gt;= {@code value.length} or we need more then 2 bytes to reconstruct value as
     *         expected {@code short} type value.
     */
    public static short parseInt16(byte[] value, int offset, int size) {
        // Check parameter correctness.
        if (value == null || offset < 0 || size <= 0 || offset >= value.length || size > BYTE_SIZE__OF_SHORT) {
            // offset must point inside the array and size must be 1 or 2; a size larger than the
            // bytes left after offset is accepted and simply reads fewer bytes.
            throw new IllegalArgumentException();
        }

        // Retrieve subbyte array
        byte[] tmp = Arrays.copyOfRange(value, offset, Math.min(offset + size, value.length));
        // Convert retrieved array to 2 bytes (because getShort() uses this AMOUNT value.
        tmp = pad(tmp, 0, BYTE_SIZE__OF_SHORT);
        // pad right-aligns the copied bytes into a zeroed 2-byte array, so a short read is
        // zero-extended: {0x7F} gives 127 and {0xFF} gives 255. Only a full 2-byte read can come
        // out negative, e.g. {0xFF,0xFF} gives -1.
        return ByteBuffer.wrap(tmp).getShort();
    }

    /**
     * Parses at most two first bytes (little-endian order) of specified byte array to {@code short} value.
     *
     * @param value input byte array.
     * @return parsed {@code short} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseLittleInt16(byte[], int, int) }).
     */
    public static short parseLittleInt16(byte[] value) {
        return parseLittleInt16(value, 0, BYTE_SIZE__OF_SHORT);
    }

    /**
     * Parses {@code size} bytes (little-endian order) of specified byte array to {@code short} value starting from
     * specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code short} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseLittleInt16(byte[], int, int) }).
     */
    public static short parseLittleInt16(byte[] value, int offset) {
        return parseLittleInt16(value, offset, BYTE_SIZE__OF_SHORT);
    }

    /**
     * Parses at most {@code size} bytes (little-endian order) of specified byte array to {@code short} value starting
     * from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @param size expected {@code short} byte size (2 bytes - {@code short} as usual).
     * @return parsed {@code short} value.
     * @throws IllegalArgumentException if {@code value} is null or {@code offset} = {@code negative} or {@code size}
     * <= 0 or {@code offset} >= {@code value.length} or we need more then 2 bytes to reconstruct value as expected
     * {@code short} type value.
     */
    public static short parseLittleInt16(byte[] value, int offset, int size) {
        //Check parameter correctness
        if (value == null || offset < 0 || size <= 0 || offset >= value.length || size > BYTE_SIZE__OF_SHORT) {
            throw new IllegalArgumentException();
        }
        // copyOfRange gives a private copy, so the in-place reversal below never touches the
        // caller's array.
        byte[] tmp = Arrays.copyOfRange(value, offset, Math.min(offset + size, value.length));
        // Reversal must come before padding: the least significant byte has to end up last, and
        // the zeros have to go in front. Padding first would put the zeros at the low end.
        tmp = reverseByteArray(tmp);
        // Example: {0x34,0x12} becomes {0x12,0x34} = 0x1234; a single {0x01} becomes {0x00,0x01} =
        // 1.
        tmp = pad(tmp, 0, BYTE_SIZE__OF_SHORT);
        return ByteBuffer.wrap(tmp).getShort();
    }

    /**
     * Parses at most four first bytes of specified byte array to {@code integer} value.
     *
     * @param value input byte array.
     * @return parsed {@code integer} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseInt32(byte[], int, int) }).
     */
    public static int parseInt32(byte[] value) {
        return parseInt32(value, 0, BYTE_SIZE__OF_INTEGER);
    }

    /**
     * Parses {@code size} bytes of specified byte array to {@code integer} value starting from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code integer} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseInt32(byte[], int, int) }).
     */
    public static int parseInt32(byte[] value, int offset) {
        return parseInt32(value, offset, BYTE_SIZE__OF_INTEGER);
    }

    /**
     * Parses at most {@code size} bytes of specified byte array to {@code integer} value starting from specified
     * position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @param size expected {@code integer} byte size (4 bytes - {@code integer} as usual).
     * @return parsed {@code integer} value.
     * @throws IllegalArgumentException if {@code value} is null or {@code offset} = {@code negative} or {@code size}
     *         &lt;= 0 or {@code offset} &gt;= {@code value.length} or we need more then 4 bytes to reconstruct value as
     *         expected {@code integer} type value.
     */
    public static int parseInt32(byte[] value, int offset, int size) {
        // Check parameter correctness.
        if (value == null || offset < 0 || size <= 0 || offset >= value.length || size > BYTE_SIZE__OF_INTEGER) {
            // offset must point inside the array and size must be 1 to 4; fewer bytes than size
            // may remain, in which case only those are read.
            throw new IllegalArgumentException();
        }

        // Retrieve subbyte array
        byte[] tmp = Arrays.copyOfRange(value, offset, Math.min(offset + size, value.length));
        // Convert retrieved array to 4 bytes (because getInt() uses this AMOUNT value.
        tmp = pad(tmp, 0, BYTE_SIZE__OF_INTEGER);
        // Example: {0x01,0x02,0x03} with size 3 pads to {0x00,0x01,0x02,0x03} = 66051. Only a full
        // 4-byte read can produce a negative result.
        return ByteBuffer.wrap(tmp).getInt();
    }

    /**
     * Parses at most four first bytes (little-endian order) of specified byte array to {@code integer} value.
     *
     * @param value input byte array.
     * @return parsed {@code integer} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseLittleInt32(byte[], int, int) }).
     */
    public static int parseLittleInt32(byte[] value) {
        return parseLittleInt32(value, 0, BYTE_SIZE__OF_INTEGER);
    }

    /**
     * Parses {@code size} bytes (little-endian order) of specified byte array to {@code integer} value starting from
     * specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code integer} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseLittleInt32(byte[], int, int) }).
     */
    public static int parseLittleInt32(byte[] value, int offset) {
        return parseLittleInt32(value, offset, BYTE_SIZE__OF_INTEGER);
    }

    /**
     * Parses at most {@code size} bytes (little-endian order) of specified byte array to {@code integer} value starting
     * from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @param size expected {@code integer} byte size (4 bytes - {@code integer} as usual).
     * @return parsed {@code integer} value.
     * @throws IllegalArgumentException if {@code value} is null or {@code offset} = {@code negative} or {@code size} <=
     *         0 or {@code offset} >= {@code value.length} or we need more then 4 bytes to reconstruct value as expected
     *         {@code integer} type value.
     */
    public static int parseLittleInt32(byte[] value, int offset, int size) {
        //Check parameter correctness
        if (value == null || offset < 0 || size <= 0 || offset >= value.length || size > BYTE_SIZE__OF_INTEGER) {
            throw new IllegalArgumentException();
        }

        //Retrieve subbyte array
        byte[] tmp = Arrays.copyOfRange(value, offset, Math.min(offset + size, value.length));
        // Reverse before padding so the zeros land in the high bytes. Example: {0x01,0x02,0x03}
        // reverses to {0x03,0x02,0x01}, then pads to 0x00030201 = 197121.
        tmp = reverseByteArray(tmp);
        //Convert retrieved array to 4 bytes (because getInt() uses this AMOUNT value.
        tmp = pad(tmp, 0, BYTE_SIZE__OF_INTEGER);
        return ByteBuffer.wrap(tmp).getInt();
    }

    /**
     * Parses at most eight first bytes of specified byte array to {@code long} value.
     *
     * @param value input byte array.
     * @return parsed {@code long} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseInt64(byte[], int, int) }).
     */
    public static long parseInt64(byte[] value) {
        return parseInt64(value, 0, BYTE_SIZE__OF_LONG);
    }

    /**
     * Parses {@code size} bytes of specified byte array to {@code long} value starting from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code long} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseInt64(byte[], int, int) }).
     */
    public static long parseInt64(byte[] value, int offset) {
        return parseInt64(value, offset, BYTE_SIZE__OF_LONG);
    }

    /**
     * Parses at most {@code size} bytes of specified byte array to {@code long} value starting from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @param size expected {@code long} byte size (8 bytes - {@code long} as usual).
     * @return parsed {@code long} value.
     * @throws IllegalArgumentException if {@code value} is null or {@code offset} = {@code negative} or {@code size}
     *         &lt;= 0 or {@code offset} &gt;= {@code value.length} or we need more then 8 bytes to reconstruct value as
     *         expected {@code long} type value.
     */
    public static long parseInt64(byte[] value, int offset, int size) {
        // Check parameter correctness.
        if (value == null || offset < 0 || size <= 0 || offset >= value.length || size > BYTE_SIZE__OF_LONG) {
            // offset must point inside the array and size must be 1 to 8; a shorter remainder is
            // read as-is.
            throw new IllegalArgumentException();
        }

        // Retrieve subbyte array
        byte[] tmp = Arrays.copyOfRange(value, offset, Math.min(offset + size, value.length));
        // Convert retrieved array to 8 bytes (because getLong() uses this AMOUNT value.
        tmp = pad(tmp, 0, BYTE_SIZE__OF_LONG);
        // Example: {0x01,0x00} with size 2 pads to six zero bytes followed by 0x01,0x00, which is
        // 256.
        return ByteBuffer.wrap(tmp).getLong();
    }

    /**
     * Parses at most eight first bytes (little-endian order) of specified byte array to {@code long} value.
     *
     * @param value input byte array.
     * @return parsed {@code long} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseLittleInt64(byte[], int, int) }).
     */
    public static long parseLittleInt64(byte[] value) {
        return parseLittleInt64(value, 0, BYTE_SIZE__OF_LONG);
    }

    /**
     * Parses {@code size} bytes (little-endian order) of specified byte array to {@code long} value starting from
     * specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code long} value.
     * @throws IllegalArgumentException if validation fails (see {@link #parseLittleInt64(byte[], int, int) }).
     */
    public static long parseLittleInt64(byte[] value, int offset) {
        return parseLittleInt64(value, offset, BYTE_SIZE__OF_LONG);
    }

    /**
     * Parses at most {@code size} bytes (little-endian order) of specified byte array to {@code long} value starting
     * from specified position.
     *
     * @param value input byte array.
     * @param offset position to start from.
     * @param size expected {@code long} byte size (8 bytes - {@code long} as usual).
     * @return parsed {@code long} value.
     * @throws IllegalArgumentException if {@code value} is null or {@code offset} = {@code negative} or {@code size} <=
     *         0 or {@code offset} >= {@code value.length} or we need more then 8 bytes to reconstruct value as expected
     *         {@code long} type value.
     */
    public static long parseLittleInt64(byte[] value, int offset, int size) {
        //Check parameter correctness
        if (value == null || offset < 0 || size <= 0 || offset >= value.length || size > BYTE_SIZE__OF_LONG) {
            throw new IllegalArgumentException();
        }

        //Retrieve subbyte array
        byte[] tmp = Arrays.copyOfRange(value, offset, Math.min(offset + size, value.length));
        //Convert it to big-endian order
        tmp = reverseByteArray(tmp);
        //Convert retrieved array to 8 bytes (because getLong() uses this AMOUNT value.
        tmp = pad(tmp, 0, BYTE_SIZE__OF_LONG);
        // The reversal works on the copy from copyOfRange, so the caller's array keeps its order.
        return ByteBuffer.wrap(tmp).getLong();
    }

    /**
     * Parse {@code byte} array to {@code string} value.
     * 
     * @param value input byte array.
     * @return parsed {@code string} value.
     * @throws IllegalArgumentException if {@code value} is empty.
     */
    public static String parseString(byte[] value) {
        // value.length is read before any check, so a null array fails with NullPointerException;
        // an empty array fails the length check with IllegalArgumentException.
        return parseString(value, 0, value.length);
    }

    /**
     * Parse {@code byte} array to {@code string} value starting from specified position.
     * 
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code string} value.
     * @throws IllegalArgumentException if {@code offset} = {@code negative} or {@code offset}
     *         &gt;= {@code value.length} or we have less then 1 byte to reconstruct value as expected {@code string}
     *         type value.
     */
    public static String parseString(byte[] value, int offset) {
        // An offset equal to value.length gives length 0, and a larger offset gives a negative
        // length; both are rejected by the three-argument overload. A null array throws
        // NullPointerException here.
        return parseString(value, offset, value.length - offset);
    }

    /**
     * Parse {@code byte} array to {@code string} value.
     * 
     * @param value input byte array.
     * @param offset position to start from.
     * @param length expected {@code string} length.
     * @return parsed {@code string} value.
     * @throws IllegalArgumentException if {@code value} is null or {@code offset} = {@code negative} or
     *         {@code length} &lt;= 0 or {@code offset + length} &gt; {@code value.length}.
     */
    public static String parseString(byte[] value, int offset, int length) {
        // The requested range must lie entirely inside the array, and at least one byte must be
        // requested.
        if (value == null || offset < 0 || length <= 0 || value.length < offset + length) {
            throw new IllegalArgumentException();
        }
        // WARNING!!!: Here I do not cut BINARY_NULL_TERMINATOR at the end!
        // If you need it, just don't set it as length!
        if (offset == 0 && length >= value.length) {
            // Simple case - return new string from byte array
            return new String(value, DEFAULT__CHARSET);
        } else {
            // Hard case - cut it from big byte array
            byte[] buff = new byte[length];
            if (buff.length > 0) {
                System.arraycopy(value, offset, buff, 0, length);
                return new String(buff, DEFAULT__CHARSET);
            }
            // If length is less then 1 - return empty string, not null
            return "";
        }
    }

    /**
     * Parse {@code byte} array to {@code string} value where the first position of byte content array is size of value
     * to parse.
     * 
     * @param value input byte array.
     * @return parsed {@code string} value.
     */
    public static String parseStringWithLength(byte[] value) {
        return parseStringWithLength(value, 0);
    }

    /**
     * Parse {@code byte} array to {@code string} value where the first position of byte content array is size of value
     * to parse.
     * 
     * @param value input byte array.
     * @param offset position to start from.
     * @return parsed {@code string} value or {@code null} if length of value = 1 and content byte value = 0 (means size
     *         = 1 byte and its contend = 0x00)
     */
    public static String parseStringWithLength(byte[] value, int offset) {
        // The prefix is the 4-byte big-endian length that toByteArray(String) writes. It counts
        // UTF-8 bytes, not characters.
        int length = parseInt32(value, offset);
        if (length > 0) {
            // Length 1 with a single 0x00 payload is how toByteArray(String) encodes null. A
            // genuine one-character string made of U+0000 decodes as null too.
            if (length == 1 && value[offset + BYTE_SIZE__OF_INTEGER] == STRING_TERMINATOR) {
                return null;
            }
            // The payload starts right after the 4-byte prefix and must fit in the array, or
            // parseString throws IllegalArgumentException.
            return parseString(value, offset + BYTE_SIZE__OF_INTEGER, length);
        }
        // A zero or negative length prefix yields an empty string rather than an exception.
        return "";
    }

    /**
     * Parses at most first byte of specified byte array to {@code boolean} value.
     *
     * @param value input byte array.
     * @return parsed {@code boolean} value.
     */
    public static boolean parseBoolean(byte[] value) {
        return parseBoolean(value, 0);
    }

    /**
     * Parses at most first byte of specified byte array to {@code boolean} value starting at position.
     *
     * @param value input byte array.
     * @param position start position.
     * @return parsed {@code boolean} value.
     */
    public static boolean parseBoolean(byte[] value, int position) {
        // Only 0x01 counts as true; 0x00, 0x02 and every other byte are false. There is no bounds
        // check, so a bad position throws ArrayIndexOutOfBoundsException.
        return value[position] == ByteUtils.BYTE_ARRAY__TRUE[0];
    }

    public static BinaryMask parseBinaryMask(byte[] value, int maskSize) {
        return parseBinaryMask(value, 0, maskSize);
    }

    public static BinaryMask parseBinaryMask(byte[] value, int offset, int maskSize) {
        // Arrays.copyOfRange zero-fills past the end of value, so a mask that runs off the array
        // is padded with 0x00. An offset beyond value.length throws.
        return new BinaryMask(Arrays.copyOfRange(value, offset, offset + maskSize), true);
    }

    public static BinaryMask parseLittleBinaryMask(byte[] value, int maskSize) {
        return parseLittleBinaryMask(value, 0, maskSize);
    }

    public static BinaryMask parseLittleBinaryMask(byte[] value, int offset, int maskSize) {
        // Same copy rule as the big-endian variant; only the byte order given to BinaryMask
        // differs.
        return new BinaryMask(Arrays.copyOfRange(value, offset, offset + maskSize), false);
    }

    /**
     * Converts a short value to a byte array.
     *
     * @param value the value to convert.
     * @return the byte array.
     */
    public static byte[] toByteArray(short value) {
        // Big-endian, high byte first. Example: 0x1234 gives {0x12,0x34}, and -1 gives
        // {0xFF,0xFF}.
        return new byte[] {
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF) };
    }

    /**
     * Converts an integer to a byte array.
     *
     * @param value the value to convert.
     * @return the byte array.
     */
    public static byte[] toByteArray(int value) {
        // Big-endian, the inverse of parseInt32. Example: 0x12345678 gives {0x12,0x34,0x56,0x78}.
        return new byte[] {
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF) };
    }

    /**
     * Converts a short value to a little endian byte array
     *
     * @param value the value to convert
     * @return the byte array
     */
    public static byte[] toLittleEndianByteArray(short value) {
        // Low byte first, the inverse of parseLittleInt16. Example: 0x1234 gives {0x34,0x12}.
        return new byte[] {
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF)
        };
    }

    /**
     * Converts a integer value to a little endian byte array
     *
     * @param value the value to convert
     * @return the byte array
     */
    public static byte[] toLittleEndianByteArray(int value) {
        // Low byte first, the inverse of parseLittleInt32. Example: 0x12345678 gives
        // {0x78,0x56,0x34,0x12}.
        return new byte[] {
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)
        };
    }

    /**
     * Converts a longvalue to a little endian byte array
     *
     * @param value the value to convert
     * @return the byte array
     */
    public static byte[] toLittleEndianByteArray(long value) {
        // Eight bytes, low byte first, the inverse of parseLittleInt64.
        return new byte[] {
                (byte) (value & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 32) & 0xFF),
                (byte) ((value >> 40) & 0xFF),
                (byte) ((value >> 48) & 0xFF),
                (byte) ((value >> 56) & 0xFF)
        };
    }

    /**
     * Converts a long value to a byte array.
     *
     * @param value the value to convert.
     * @return the byte array.
     */
    public static byte[] toByteArray(long value) {
        // Eight bytes, high byte first, the inverse of parseInt64.
        return new byte[] {
                (byte) ((value >> 56) & 0xFF),
                (byte) ((value >> 48) & 0xFF),
                (byte) ((value >> 40) & 0xFF),
                (byte) ((value >> 32) & 0xFF),
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF) };
    }

    /**
     * Converts a {@link java.lang.String} value to a byte array.
     *
     * @param value the value to convert.
     * @return the byte array.
     */
    public static byte[] toByteArray(String value) {
        // null is written as a one-byte payload holding 0x00; parseStringWithLength reads that
        // back as null.
        byte[] array = value != null ? value.getBytes(DEFAULT__CHARSET) : BYTE_ARRAY__STRING_TERMINATOR;
        // Output is a 4-byte big-endian byte count followed by the UTF-8 bytes. Example: "Hi"
        // gives {0,0,0,2,0x48,0x69}, and "" gives {0,0,0,0}.
        return concat(toByteArray(array.length), array);
    }

    /**
     * Converts a {@code boolean} value to a byte array.
     *
     * @param value the value to convert.
     * @return the byte array.
     */
    public static byte[] toByteArray(boolean value) {
        // Returns the shared constant arrays, so callers must not modify the result.
        return value ? BYTE_ARRAY__TRUE : BYTE_ARRAY__FALSE;
    }

    /**
     * Creates new array based on 2 another arrays concatenation.
     *
     * @param array base array
     * @param b last element for the new array.
     * @return new 1-dimension byte array which contains bytes from first parameter and one last byte as second
     *         parameter.
     */
    public static byte[] concat(byte[] array, byte b) {

        return ByteUtils.concat(array, new byte[] {b});
    }

    /**
     * Creates new array based on several other arrays concatenation.
     *
     * @param sourceArrays one or many arrays which will be concatenated to one.
     * @return new 1-dimension concatenated byte array.
     */
    public static byte[] concat(byte[]... sourceArrays) {
        // A null element in sourceArrays throws NullPointerException when its length is read.
        if (sourceArrays.length > 0) {
            if (sourceArrays.length > 1) {
                int totalSize = sourceArrays[0].length;
                for (int i = 1; i < sourceArrays.length; i++) {
                    totalSize += sourceArrays[i].length;
                }

                byte[] resultArray = new byte[totalSize];

                int currentSize = 0;
                for (int i = 0; i < sourceArrays.length; i++) {
                    System.arraycopy(sourceArrays[i], 0, resultArray, currentSize, sourceArrays[i].length);
                    currentSize += sourceArrays[i].length;
                }
                return resultArray;
            } else {
                // A single argument is returned itself, not a copy, so the result aliases the
                // input.
                return sourceArrays[0];
            }
        } else {
            // No arguments give a fresh empty array.
            return new byte[0];
        }
    }

    /**
     * Creates new array with specified size and fills it with specified value.
     *
     * @param arraySize new array size.
     * @param val array fill-up value.
     * @return created and filled array.
     */
    public static byte[] createAndFill(int arraySize, byte val) {
        return fill(new byte[arraySize], val);
    }

    /**
     * Fills all array element by specified value.
     *
     * @param arr array to fill.
     * @param val fill-up value.
     * @return specified array which can be reassigned for self-making method calls or not.
     */
    public static byte[] fill(byte[] arr, byte val) {
        Arrays.fill(arr, val);
        return arr;
    }

    /**
     * Clones existing {@code byte[]} to another but not related array instance.
     *
     * @param array source array which will be cloned.
     * @return clone of the specified source array.
     */
    public static byte[] clone(byte[] array) {
        if (array != null) {
            return Arrays.copyOf(array, array.length);
        } else {
            return null;
        }
    }

    /**
     * Prints the specified byte array.
     *
     * @param bytes the array to print
     * @return the byte array printed as a chain of &quot;0x&quot; prefixed hexadecimal numbers
     */
    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, 0);
    }

    /**
     * Prints the specified byte array.
     *
     * @param bytes the array to print
     * @param prettify if pretty output necessary (with prefixes and so on)
     * @return the byte array printed as a chain of hexadecimal numbers, &quot;0x&quot; prefixed if prettified
     */
    public static String toHexString(byte[] bytes, boolean prettify) {
        return toHexString(bytes, 0, prettify);
    }

    /**
     * Prints the specified byte array.
     *
     * @param bytes the array to print
     * @param limit the maximum desired size
     * @return a summary of the array byte content, with at most size bytes dumped.
     */
    public static String toHexString(byte[] bytes, int limit) {
        return toHexString(bytes, limit, true);
    }

    /**
     * Prints the specified byte array.
     *
     * @param bytes the array to print
     * @param limit the maximum desired size
     * @param prettify if pretty output necessary (with prefixes and so on)
     * @return a summary of the array byte content, with at most size bytes dumped.
     */
    public static String toHexString(byte[] bytes, int limit, boolean prettify) {

        int b;
        // A limit of zero or less, or one not below the array length, dumps the whole array.
        int size = ((limit > 0 && limit < bytes.length) ? limit : bytes.length);
        // Sized for five characters per byte ("0xAB ") plus room for the trailing marker.
        StringBuilder sb = new StringBuilder((size + 1) * 5);
        for (int i = 0; i < size; i++) {
            b = (int) bytes[i];
            // Masking undoes sign extension, so byte -1 becomes 255 and prints as "FF".
            b = b & 0xff;
            if (prettify) {
                // Prettified output keeps a trailing space after the last byte; plain output is
                // bare digits, e.g. "0A1B".
                sb.append("0x").append(HEXDIGITS[(b >> 4) & 0x0f]).append(HEXDIGITS[b & 0x0f]).append(' ');
            } else {
                sb.append(HEXDIGITS[(b >> 4) & 0x0f]).append(HEXDIGITS[b & 0x0f]);
            }
        }

        // " ..." marks that bytes were cut off by the limit.
        if (size != bytes.length) {
            sb.append(" ...");
        }

        return sb.toString();
    }

    /**
     * Retrieves index of directly occurrence of specified {@code value} or {@code -1} if there is no occurrences at
     * all.
     *
     * @param array looking for byte array.
     * @param val searched byte value.
     * @return {@code array}-based index of occurrence of specified {@code value}.
     * @throws IllegalArgumentException if {@code array} is null or empty.
     */
    public static int indexOf(byte[] array, byte val) {
        return indexOf(array, val, 0);
    }

    /**
     * Retrieves index of directly occurrence of specified {@code value} or {@code -1} if there is no occurrences at
     * all starting from specified {@code offset}.
     *
     * @param array looking for byte array.
     * @param val searched byte value.
     * @param offset start position of {@code array} for searching.
     * @return {@code array}-based index of occurrence of specified {@code value}.
     * @throws IllegalArgumentException if {@code array} is null or {@code offset} &gt;= array.length.
     */
    public static int indexOf(byte[] array, byte val, int offset) {
        // An empty array fails this test even at offset 0, so it throws instead of returning -1. A
        // negative offset passes the test and then throws ArrayIndexOutOfBoundsException.
        if (array != null && offset < array.length) {
            for (int i = offset; i < array.length; i++) {
                if (array[i] == val) {
                    return i;
                }
            }
            return -1;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Pads specified {@code byte[] source} to known size. If {@code source} longer then this size it is truncated
     * from tail.
     *
     * @param source base byte array.
     * @param padTo appropriate size of new byte array.
     * @return new byte array with {@code #padTo} size.
     * @throws IllegalArgumentException if {@code source} is null or {@code padTo} &lt;= 0.
     */
    public static byte[] pad(byte[] source, int padTo) {
        return pad(source, 0, padTo);
    }

    /**
     * Pads specified {@code byte[] source} to known size. If {@code source} longer then this size it is truncated
     * from tail.
     *
     * @param source base byte array.
     * @param offset position of base byte array to start from.
     * @param padTo appropriate size of new byte array.
     * @return new byte array with {@code #padTo} size.
     * @throws IllegalArgumentException if {@code source} is null or {@code offset} negative or {@code padTo} &lt;= 0.
     */
    public static byte[] pad(byte[] source, int offset, int padTo) {
        // offset may equal source.length, in which case nothing is copied and the result is all
        // zeros.
        if (source == null || offset < 0 || padTo <= 0 || source.length < offset) {
            throw new IllegalArgumentException();
        }

        // The same instance is returned, not a copy; callers that modify the result must pass an
        // array they own.
        if (source.length == padTo) {
            return source;
        }
        //Pad to new array.
        byte[] newValue = new byte[padTo];
        //Copy source array to new padded byte array. Align source by right side
        System.arraycopy(
                source,
                offset,
                newValue,
                padTo - Math.min(padTo, source.length - offset),
                Math.min(padTo, source.length - offset));
        // Example: pad({5}, 0, 4) gives {0,0,0,5}. When more than padTo bytes remain after offset,
        // the leading ones are kept: pad({1,2,3}, 0, 2) gives {1,2}.
        return newValue;
    }

    /**
     * Encode numeric values to VarLong format, i.e. 7 lowest bits are used in each byte, lowest bytes first. Higher bit
     * values are flags, if the 8th bit is set the next byte is also to be decoded.
     *
     * @param value value to encode
     * @return VarLong encoded
     */
    public static byte[] encodeToVQLArray(long value) {
        // A negative value has all 64 bits relevant, so it always takes (64 + 6) / 7 = 10 bytes.
        // The shift below is unsigned, so the loop still ends.
        long vqlValue = value;

        //Get the highest bit that is set
        int numRelevantBits = BIT_SIZE__OF_LONG - Long.numberOfLeadingZeros(vqlValue);
        //amount of bytes required to store this stuff, 7 bits per byte
        int numBytes = (numRelevantBits + 6) / 7;

        //Zero should also take up a byte (numBytes would yield 0)
        if (numBytes == 0) {
            numBytes = 1;
        }

        // Example: 300 has 9 relevant bits, so (9 + 6) / 7 = 2 bytes. 300 & 0x7F = 0x2C, flagged
        // gives 0xAC; then 300 >>> 7 = 2. Result {0xAC,0x02}. Likewise 127 gives {0x7F} and 128
        // gives {0x80,0x01}.
        byte[] output = new byte[numBytes];
        for (int i = 0; i < numBytes; i++) {
            //lowest 7 bits
            int curByte = (int) (vqlValue & 0x7F);
            //flag for continuation, except for last byte
            if (i != numBytes - 1) {
                // The flag on every byte but the last is what tells decodeVQLArrayAsVarInt to keep
                // reading.
                curByte = curByte | 0x80;
            }
            output[i] = (byte) curByte;
            //removing lowest 7 bits
            vqlValue >>>= 7;
        }
        return output;
    }

    /**
     * Decode VarLong format to numeric value (long)
     *
     * @param vqlArray the VarLong to be decoded
     * @return decoded value
     */
    public static long decodeVQLArray(byte[] vqlArray) {
        return decodeVQLArray(vqlArray, 0);
    }

    /**
     * Decode a VarLong to long value + used amount of bytes
     */
    public static VarInt decodeVQLArrayAsVarInt(byte[] vqlArray) {
        return decodeVQLArrayAsVarInt(vqlArray, 0);
    }

    /**
     * Decode a VarLong to a long value
     */
    public static long decodeVQLArray(byte[] vqlArray, int offset) {
        return decodeVQLArrayAsVarInt(vqlArray, offset).value;
    }

    /**
     * Decode a VarLong to long value + used amount of bytes
     */
    public static VarInt decodeVQLArrayAsVarInt(byte[] vqlArray, int offset) {
        // A negative offset is not rejected here and throws ArrayIndexOutOfBoundsException in the
        // loop.
        if (vqlArray == null || vqlArray.length <= 0 || offset >= vqlArray.length) {
            throw new IllegalArgumentException();
        }

        long value = 0;
        int i;
        // Bytes after the first one without the continuation flag are ignored.
        for (i = offset; i < vqlArray.length; i++) {
            int curByte = vqlArray[i] & 0xFF;
            //extract lowest 7 bits
            value |= ((long) (curByte & 0x7F) << ((i - offset) * 7));
            //bail out if flag is not set
            if ((curByte & 0x80) == 0) {
                break;
            }
            //stop if there is a flag set but no more bytes (end of array)
            if (i == vqlArray.length - 1 && (vqlArray[vqlArray.length - 1] & 0x80) != 0) {
                // A sequence that ends while its last byte still carries the flag is rejected
                // instead of being returned half-read.
                throw new IllegalArgumentException();
            }
        }
        // The loop only leaves through the break or the throw, so i is the last byte consumed.
        // Example: {0xAC,0x02} gives value 44 | (2 << 7) = 300 and byte length 2.
        return new VarInt(value, i - offset + 1);
    }

    /**
     * A decoded value together with the number of bytes it took, so callers can advance their
     * offset. The fields are set only in the constructor.
     */
    public static final class VarInt {

        private long value = 0;
        private int byteLength = 0;

        public VarInt(long value, int byteLength) {
            this.value = value;
            this.byteLength = byteLength;
        }

        public long getValue() {
            return value;
        }

        public int getByteLength() {
            return byteLength;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof VarInt)) {
                return false;
            } else {
                VarInt that = (VarInt) obj;
                // byteLength takes part in equality, so {0x00} (0 in one byte) and {0x80,0x00} (0
                // in two bytes) decode to unequal VarInts.
                return getValue() == that.getValue() && getByteLength() == that.getByteLength();
            }
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Folds the 64-bit value into 32 bits the same way Long.hashCode does.
            hash = 17 * hash + (int) (this.value ^ (this.value >>> 32));
            hash = 17 * hash + this.byteLength;
            return hash;
        }

    }

    /**
     * ZigZag encoding, used to encode negative values to varlong
     */
    public static long encodeZigZag(int value) {
        // The int is widened before shifting by 63, giving 0 for non-negative input and all ones
        // for negative input. Mapping: 0→0, -1→1, 1→2, -2→3; for -3, (-6) ^ (-1) = 5.
        return ((long) value << 1) ^ ((long) value >> 63);
    }

    /**
     * ZigZag decoding
     */
    public static int decodeZigZag(long value) {
        // Even codes are non-negative values: 4 gives 2.
        if (value % 2 == 0) {
            return (int) (value / 2);
        }
        // Integer division truncates toward zero. For 5: 5 / -2 = -2, minus 1 gives -3; for 1 it
        // gives -1.
        return (int) ((value / -2) - 1);
    }

    /**
     * Converts an byte array in little-endian order to big-endian, or the other way round!
     * The input array is reversed in place and returned.
     */
    private static byte[] reverseByteArray(byte[] input) {
        // With an odd length, the middle byte stays in place.
        for (int idx = 0; idx < input.length / 2; idx++) {
            byte tmp = input[idx];
            input[idx] = input[input.length - 1 - idx];
            input[input.length - 1 - idx] = tmp;
        }
        // Returns the same array it was given, so callers must pass a copy if the original order
        // must survive.
        return input;
    }

    /**
     * transfers BCD contained in byte array to long value, presumable to store as value containes only numerical data
     */
    public static long bcd2dec(byte[] bcd, boolean bigEndian) {
        // Each byte holds two decimal digits, the high nibble being tens and the low nibble units.
        // The k-th byte from the least significant end is weighted 100^k. An empty array gives 0.
        long result = 0;
        if (bigEndian) {
            for (int i = bcd.length - 1; i >= 0; i--) {
                // In big-endian order the last byte is least significant. Example: {0x12,0x34}
                // gives 12 * 100 + 34 = 1234.
                result += (((bcd[i] & 0x0F)) + (((bcd[i] & 0xF0) >> 4) * 10))
                        * (((bcd.length - i - 1) > 0) ? (long) Math.pow(100, (bcd.length - i - 1)) : 1);
            }
        } else {
            for (int i = 0; i < bcd.length; i++) {
                // In little-endian order the first byte is least significant. Example: {0x34,0x12}
                // gives 34 + 12 * 100 = 1234.
                result += (((bcd[i] & 0x0F)) + (((bcd[i] & 0xF0) >> 4) * 10)) * ((i > 0) ? (long) Math.pow(100, i) : 1);
            }
        }
        return result;
    }

    /**
     * transfers long value to to BCD byte array, presumable for storage into byte array
     */
    public static byte[] dec2bcd(long value, boolean bigEndian) {
        //count decimal digits
        int decimalDigits = 0;
        // 0 has no digits, so it encodes to an empty array, which bcd2dec reads back as 0.
        for (long temp = value; temp != 0; temp /= 10) {
            decimalDigits++;
        }
        // Two digits per byte, rounded up. Example: 12345 has 5 digits and needs 3 bytes.
        int bcdArraySize = (decimalDigits / 2 + ((decimalDigits % 2 == 0) ? 0 : 1));
        byte[] bcd = new byte[bcdArraySize];
        //write number into byte array
        for (int i = 0; i < decimalDigits; i++) {
            byte tmp = (byte) (value % 10);
            if (i % 2 == 0) { //even digits stored in lower nibble
                // Digits are written least significant first. 12345 fills {0x45,0x23,0x01} before
                // any flip.
                bcd[i / 2] = tmp;
            } else { //odd digits stored in upper nibble
                // This ORs into the byte whose low nibble was written on the previous, even,
                // digit.
                bcd[i / 2] |= (byte)(tmp << 4);
            }
            value /= 10;
        }
        //flip if BCD should be converted to big-endian
        if (bigEndian) {
            // The array is a fresh local, so in-place reversal is fine. Example: 12345 becomes
            // {0x01,0x23,0x45}.
            bcd = reverseByteArray(bcd);
        }
        return bcd;
    }

    public static long parseBCD(byte[] bcd, int offset, int size, boolean bigEndian) {
        // The whole array is decoded without copying; a sub-range is copied first, zero-filled if
        // it runs past the end.
        if ((offset == 0) && (size == bcd.length)) {
            return bcd2dec(bcd, bigEndian);
        } else {
            return bcd2dec(Arrays.copyOfRange(bcd, offset, offset + size), bigEndian);
        }
    }

    /**
     * Returns the varargs array itself, which allows inline byte arrays such as array(a, b).
     */
    public static byte[] array(byte... byOneByte) {
        return byOneByte;
    }

    /**
     * Duplicates incoming array to another one by duplication any appearance of some element to 2 elements of new
     * array.
     *
     * @param source bytes array.
     * @param duplicatedBytes bytes to be duplicated.
     * @return new byte array.
     */
    public static byte[] duplicateEachByte(byte[] source, byte... duplicatedBytes) {
        // null, empty or nothing-to-duplicate inputs return source itself, not a copy.
        if (source == null || source.length <= 0 || duplicatedBytes == null || duplicatedBytes.length <= 0) {
            return source;
        }
        //calculate total extra-size.
        int extrasize = 0;
        // The first pass sizes the result exactly, so it must apply the same matching rule as the
        // copy pass below.
        for (byte val : source) {
            for (byte dup : duplicatedBytes) {
                if (val == dup) {
                    extrasize++;
                    break;
                }
            }
        }

        if (extrasize == 0) {
            return source;
        } else {
            // Example: source {0x10,0x7E,0x20} with duplicatedBytes {0x7E} gives
            // {0x10,0x7E,0x7E,0x20}.
            byte[] result = new byte[source.length + extrasize];
            int index = 0;
            for (byte val : source) {
                result[index] = val;
                index++;
                for (byte dup : duplicatedBytes) {
                    if (val == dup) {
                        result[index] = val;
                        index++;
                        // break stops a byte listed twice in duplicatedBytes from being doubled
                        // twice, which would overrun the result.
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Bit set over a byte array. mask caches its numeric value only when the array has at most 8
     * bytes, and is null otherwise.
     */
    public static class BinaryMask {

        private final byte[] rawMask;
        private final Long mask;
        private final boolean bigEndian;

        public BinaryMask(byte mask) {
            this.rawMask = new byte[] {mask};
            // Masking keeps 0x80 as 128 instead of -128.
            this.mask = (long) (mask & 0xFF);
            this.bigEndian = true;
        }

        public BinaryMask(byte[] rawMask, boolean bigEndian) {
            this.rawMask = rawMask;
            this.bigEndian = bigEndian;
            // The constructor keeps the array reference it is given. An empty array makes
            // parseInt64 and parseLittleInt64 throw IllegalArgumentException.
            if (rawMask.length <= ByteUtils.BYTE_SIZE__OF_LONG) {
                if (bigEndian) {
                    // Fewer than 8 bytes are zero-extended; exactly 8 bytes with the top bit set
                    // give a negative mask.
                    mask = ByteUtils.parseInt64(rawMask);
                } else {
                    mask = ByteUtils.parseLittleInt64(rawMask);
                }
            } else {
                mask = null;
            }
        }

        public boolean get(int index) {
            // Bit 0 is the lowest bit of the least significant byte, which is the last byte when
            // big-endian. Example: big-endian {0x01,0x00} has index 8 set. An index of
            // rawMask.length * 8 or more throws ArrayIndexOutOfBoundsException.
            return (((rawMask[bigEndian ? rawMask.length - 1 - index / ByteUtils.BIT_SIZE__8BIT : index / ByteUtils.BIT_SIZE__8BIT] >> index % ByteUtils.BIT_SIZE__8BIT) & 0x01)
                    != 0);
        }

        /**
         * return the indexed of the first non zero bit, counted from 0.
         *
         * @return bit index.
         */
        public int firstNonZero() {
            //in case of emptyness or no bit set, return -1
            if ((rawMask != null) && (rawMask.length > 0)) {
                // Scans from the least significant byte, bits upward, so this returns the lowest
                // set index in the same numbering as get. Example: little-endian {0x00,0x02} gives
                // 9.
                for (int i = (bigEndian) ? rawMask.length - 1 : 0; (bigEndian) ? i >= 0 : i < rawMask.length; 
                        i = i + ((bigEndian) ? -1 : 1)) {
                    for (int j = 0; j < ByteUtils.BIT_SIZE__8BIT; j++) {
                        if ((rawMask[i] & (1 << j)) != 0) {
                            return ((bigEndian) ? rawMask.length - 1 - i : i) * ByteUtils.BIT_SIZE__8BIT + j;
                        }
                    }
                }
            }
            return -1;
        }

        public byte[] getRawMask() {
            return rawMask;
        }

        public long getMask() {
            // Masks longer than 8 bytes have no numeric form; use getRawMask or get instead.
            if (mask == null) {
                throw new UnsupportedOperationException("Mask byte array too big.");
            }
            return mask;
        }

        @Override
        public String toString() {
            // Printed in binary. A full 8-byte mask with the top bit set is negative and prints
            // with a leading minus sign.
            return ((mask != null) && (rawMask.length <= ByteUtils.BYTE_SIZE__OF_LONG)) 
                    ? Long.toString(mask, 2)
                    : "TOO BIG";
        }
    }

    // =========================================================================
    // ==== Helper byte methods.
    // =========================================================================
    /**
     * Compute the required amount of byte to store the needed amount of bits.
     *
     * @param bitCount amount of bits to store.
     * @return amount of byte for sufficient storing.
     */
    public static int computeByteSize(int bitCount) {
        // Ceiling of bitCount / 8. Example: 9 bits give 2 bytes, 16 give 2, and 0 give 0.
        return (bitCount % BIT_SIZE__OF_BYTE == 0) ? (bitCount / BIT_SIZE__OF_BYTE) : (bitCount / BIT_SIZE__OF_BYTE + 1);
    }

    /**
     * Align amount of bits to size in bytes.
     *
     * @param bitCount amount of bits to align.
     * @return aligned in bits.
     */
    public static int alignToByteSize(int bitCount) {
        // Rounds up to a whole number of bytes. Example: 12 bits give 16.
        return computeByteSize(bitCount) * BIT_SIZE__OF_BYTE;
    }

    /**
     * Reverse byte array in place - do all element swaps taking into account array length.
     *
     * @param source input/output array.
     */
    public static void reverse(byte[] source) {
        // A null array is silently ignored.
        if (source != null) {
            for (int i = 0; i < source.length / 2; i++) {
                byte temp = source[i];
                source[i] = source[source.length - i - 1];
                source[source.length - i - 1] = temp;
            }
        }
    }

    /**
     * Reverse byte array into new returned instance.
     *
     * @param source new instance is clone of the source array instance which content will not be affected.
     * @return new array with reversing content or {@code null} if {@code source} is {@code null}.
     */
    public static byte[] reverseNew(byte[] source) {
        if (source != null) {
            // Reversal works on the clone, so source keeps its order.
            byte[] dest = clone(source);
            reverse(dest);
            return dest;
        } else {
            return null;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /**
     * Private constructor, since it is not allowed to instantiate an object of this class.
     */
    private ByteUtils() {
    }
    // </editor-fold>
}
