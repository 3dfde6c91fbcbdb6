/*
 * Tests for ByteUtils conversions between numbers, strings and byte arrays in big- and
 * little-endian order, hex output, array helpers, variable-length and zigzag integer encodings,
 * BCD and bit masks. Expected values are written out as literal bytes, so each assertion shows the
 * exact layout.
 */
package ua.com.calvanor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ByteUtilsTest {

	@Test
	void numbersRoundTripInBothByteOrders() {
		// Big-endian puts the most significant byte first, so 0x12345678 becomes 12 34 56 78, and
		// the little-endian form reverses it.
		assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, ByteUtils.toByteArray(0x12345678));
		assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, ByteUtils.toLittleEndianByteArray(0x12345678));
		assertEquals(0x12345678, ByteUtils.parseInt32(ByteUtils.toByteArray(0x12345678)));
		assertEquals(0x12345678, ByteUtils.parseLittleInt32(ByteUtils.toLittleEndianByteArray(0x12345678)));
		assertEquals((short) -2, ByteUtils.parseInt16(ByteUtils.toByteArray((short) -2)));
		assertEquals((short) 0x0102, ByteUtils.parseLittleInt16(new byte[] {0x02, 0x01}));
		assertEquals(-5L, ByteUtils.parseInt64(ByteUtils.toByteArray(-5L)));
		assertEquals(1L << 40, ByteUtils.parseLittleInt64(ByteUtils.toLittleEndianByteArray(1L << 40)));
		assertEquals(0x0304, ByteUtils.parseInt32(new byte[] {0x01, 0x03, 0x04}, 1, 2));
	}

	@Test
	void stringsBooleansAndHex() {
		byte[] withLength = ByteUtils.toByteArray("abc");
		assertEquals("abc", ByteUtils.parseStringWithLength(withLength));
		assertNull(ByteUtils.parseStringWithLength(ByteUtils.toByteArray((String) null)));
		assertEquals("bc", ByteUtils.parseString("abcd".getBytes(), 1, 2));
		// Offset 1 plus length 2 needs three bytes but the array has two, so the call is rejected.
		assertThrows(IllegalArgumentException.class, () -> ByteUtils.parseString(new byte[2], 1, 2));
		assertTrue(ByteUtils.parseBoolean(ByteUtils.toByteArray(true)));
		assertEquals("0x0A 0xFF ", ByteUtils.toHexString(new byte[] {0x0A, (byte) 0xFF}));
		assertEquals("0AFF", ByteUtils.toHexString(new byte[] {0x0A, (byte) 0xFF}, false));
		assertEquals("0x0A  ...", ByteUtils.toHexString(new byte[] {0x0A, (byte) 0xFF}, 1));
		assertArrayEquals(new byte[] {1, 2, 3}, ByteUtils.concat(new byte[] {1}, new byte[] {2, 3}));
		assertArrayEquals(new byte[] {0, 0, 7}, ByteUtils.pad(new byte[] {7}, 3));
		assertEquals(2, ByteUtils.indexOf(new byte[] {1, 2, 3}, (byte) 3));
		// Each occurrence of the given byte is doubled, and the other bytes are kept once.
		assertArrayEquals(new byte[] {1, 5, 5, 2}, ByteUtils.duplicateEachByte(new byte[] {1, 5, 2}, (byte) 5));
	}

	@Test
	void vqlZigZagAndBcd() {
		// 300 is binary 1_0010_1100: the low seven bits 0x2C get the continuation bit, giving
		// 0xAC, and the remaining 300 >> 7 = 2 follows as 0x02.
		assertArrayEquals(new byte[] {(byte) 0xAC, 0x02}, ByteUtils.encodeToVQLArray(300));
		assertEquals(300L, ByteUtils.decodeVQLArray(new byte[] {(byte) 0xAC, 0x02}));
		assertEquals(new ByteUtils.VarInt(300, 2), ByteUtils.decodeVQLArrayAsVarInt(new byte[] {9, (byte) 0xAC, 0x02, 9}, 1));
		// 0xAC keeps its continuation bit set but the array ends there, so the value is
		// incomplete.
		assertThrows(IllegalArgumentException.class, () -> ByteUtils.decodeVQLArrayAsVarInt(new byte[] {9, (byte) 0xAC}, 1));
		for (int value : new int[] {0, 1, -1, -2, 1000, -1000, Integer.MIN_VALUE}) {
			assertEquals(value, ByteUtils.decodeZigZag(ByteUtils.encodeZigZag(value)));
		}
		// ZigZag interleaves signs, mapping 0, -1, 1, -2 to 0, 1, 2, 3, so -2 becomes 3.
		assertEquals(3L, ByteUtils.encodeZigZag(-2));
		// Each decimal digit takes one nibble. 12345 has an odd digit count, so a leading zero
		// nibble gives 01 23 45, and false reverses the byte order.
		assertArrayEquals(new byte[] {0x01, 0x23, 0x45}, ByteUtils.dec2bcd(12345, true));
		assertArrayEquals(new byte[] {0x45, 0x23, 0x01}, ByteUtils.dec2bcd(12345, false));
		assertEquals(12345L, ByteUtils.bcd2dec(new byte[] {0x01, 0x23, 0x45}, true));
		assertEquals(2345L, ByteUtils.parseBCD(new byte[] {0x01, 0x23, 0x45}, 1, 2, true));
	}

	@Test
	void bitMasks() {
		ByteUtils.BinaryMask big = ByteUtils.parseBinaryMask(new byte[] {0x01, 0x00}, 2);
		assertEquals(0x0100L, big.getMask());
		// Big-endian 01 00 is 0x0100, whose lowest set bit is bit 8.
		assertEquals(8, big.firstNonZero());
		assertTrue(big.get(8));
		assertFalse(big.get(0));
		assertEquals(1L, ByteUtils.parseBinaryMask(new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, 8).getMask());
		ByteUtils.BinaryMask little = ByteUtils.parseLittleBinaryMask(new byte[] {0x00, 0x02}, 2);
		assertEquals(0x0200L, little.getMask());
		assertEquals(9, little.firstNonZero());
		assertTrue(little.get(9));
		assertTrue(new ByteUtils.BinaryMask((byte) 0x04).get(2));
		assertEquals(-1, new ByteUtils.BinaryMask((byte) 0).firstNonZero());
		assertEquals(3, ByteUtils.computeByteSize(17));
		// 17 bits need 3 bytes, that is 24 bits.
		assertEquals(24, ByteUtils.alignToByteSize(17));
	}
}
