/*
 * Unit tests build one hand-made data packet and check three things: that DataPacket decodes it
 * into samples, rate, channel and times; that DecompDataPacket and NmxPacket carry its contents
 * through toBytes and back; and that buffers of the wrong length raise InvalidInputException.
 * packet() builds a fresh fixture on each call, so no test shares state with another.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.Realtime;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PacketTest {

	static final int ORN025 = 2073;

	/**
	 * A data packet of ORN025 channel 2 at 100 sps, time 1000.25 s, reference sample 1000. Its
	 * first data bundle holds codes 1, 2, 3 and 0: byte differences 1, -2, 3, -4, short
	 * differences 300, -500 and the int difference 100000. The second bundle is null, and the
	 * third holds bytes that must not be decoded.
	 */
	static byte[] packet() {
		// 68 bytes make four 17-byte bundles: the header bundle at 0 and data bundles at 17, 34
		// and 51.
		byte[] b = new byte[68];
		b[0] = DataPacket.PACKET_TYPE;
		LittleEndian.writeInt(b, 1, 1000);
		// 2500 is the fraction that makes the packet time 1000.25 s.
		LittleEndian.writeShort(b, 5, (short) 2500);
		LittleEndian.writeShort(b, 7, (short) ORN025);
		LittleEndian.writeInt(b, 9, 42);
		// The rate index goes above the low three bits, and channel 2 fills those three bits.
		b[13] = (byte) (SampleRateTable.getIndex(100) << 3 | 2);
		LittleEndian.writeInt24(b, 14, 1000);
		b[17] = 0x6C; // 01 10 11 00
		// Code 0 in the fourth nibble leaves bytes 30 to 33 unread.
		b[18] = 1; b[19] = -2; b[20] = 3; b[21] = -4;
		LittleEndian.writeShort(b, 22, (short) 300);
		LittleEndian.writeShort(b, 24, (short) -500);
		LittleEndian.writeInt(b, 26, 100000);
		b[34] = NmxPacket.NULL_BUNDLE;
		// 0x55 would decode as four byte codes, so reading past the null bundle would push the
		// count above 7.
		b[51] = 0x55;
		b[52] = 7;
		return b;
	}

	@Test
	void dataPacketDecodesEachBundleCodeAndStopsAtTheNullBundle() throws Exception {
		DataPacket p = new DataPacket(packet(), 0);
		assertEquals(7, p.getNumSamples());
		// Each difference is added to the previous value, starting from reference 1000: 1001, 999,
		// 1002, 998, then 998+300=1298, 1298-500=798 and 798+100000=100798.
		assertArrayEquals(new int[] { 1001, 999, 1002, 998, 1298, 798, 100798 }, p.getSamples());
		assertEquals(100, p.getSampleRate());
		assertEquals(2, p.getChannel());
		// The first sample lies one period after the reference, 1000.25 + 1/100 = 1000.26; the
		// seventh lies six periods later, at 1000.32.
		assertEquals(1000.26, p.getStartTime(), 1e-9);
		assertEquals(1000.32, p.getEndTime(), 1e-9);

		DecompDataPacket d = new DecompDataPacket(p);
		assertEquals(NmxPacket.getKeyOf(1, 2, ORN025), d.getKey());
		assertEquals(1000.26, d.getStartTime(), 1e-9);
		assertEquals(100, d.getSampleRate());
		assertArrayEquals(p.getSamples(), d.getSamples());
	}

	@Test
	void dataPacketLengthMustBeAMultipleOfTwoBundles() {
		// 51 bytes is three bundles.
		assertThrows(InvalidInputException.class, () -> new DataPacket(new byte[51], 0));
		assertThrows(InvalidInputException.class, () -> new DataPacket(new byte[1054], 0));
	}

	@Test
	void decompDataPacketSerializesAndReadsBack() throws Exception {
		// The 3 keeps only the first three samples, so the 9 is never written.
		DecompDataPacket d = new DecompDataPacket(7, 1234.5, new int[] { 5, -6, 70000, 9 }, 3, 40);
		byte[] bytes = d.toBytes();
		assertEquals(32, bytes.length);
		DecompDataPacket back = new DecompDataPacket(bytes, 0, bytes.length);
		assertEquals(7, back.getKey());
		assertEquals(1234.5, back.getStartTime());
		assertEquals(40, back.getSampleRate());
		assertArrayEquals(new int[] { 5, -6, 70000 }, back.getSamples());
		// Losing the last sample's four bytes must be rejected.
		assertThrows(InvalidInputException.class, () -> new DecompDataPacket(bytes, 0, bytes.length - 4));
	}

	@Test
	void nmxPacketSerializesWithTheOldestSequenceAndReadsBack() throws Exception {
		NmxPacket p = new NmxPacket(packet(), 77);
		byte[] bytes = p.toBytes();
		// The result is four bytes more than the 68-byte packet.
		assertEquals(72, bytes.length);
		NmxPacket back = new NmxPacket(bytes, 0, bytes.length);
		assertEquals(77, back.getOldestSequence());
		assertEquals(42, back.getSequenceNumber());
		assertArrayEquals(packet(), back.getStorableBytes());
		assertThrows(InvalidInputException.class, () -> new NmxPacket(new byte[21], 0, 21));
	}

	@Test
	void instrumentNamesAndPacketStringsUseTheirFormats() throws Exception {
		assertEquals("ORN025", Instrument.getNameOf(ORN025));
		assertEquals("UNK1234", Instrument.getNameOf(Instrument.getIDOf(9, 1234)));
		// 3725.5 s is 1 h 2 min 5.5 s, and the hour is dropped from the string.
		assertEquals("02:05.500", Realtime.getMinSecString(3725.5));

		DataPacket p = new DataPacket(packet(), 0);
		// 1000 s is 16 min 40 s.
		assertEquals("ORN025-Nmx:42 @ 16:40.000", new NmxPacket(p).toString());
		assertEquals("2073-2:42 @ 16:40.260  7 samples at 100 sps", p.toString());
		assertEquals("Orion025-3 @ 16:40.260  7 samples at 100 sps", new DecompDataPacket(p).toString());
	}
}
