import ca.syberia.packet.SampleRateTable;
import ca.syberia.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Stand-in for the acquisition system that fills ring buffers: writes a ring buffer in the file
 * formats that the stand-in libraries in stubs/nmxqjni.c read, holding a synthetic signal.
 *
 * Usage: java -cp target/classes stubs/RbfWriter.java packet|naqs32 FILE STATION
 * START(y-m-d_h:m:s, UTC) DURATION(s) RATE(sps)
 *
 * Sample k lies at START + k / RATE, for k from 0 below DURATION * RATE. Its value is a sine of
 * 50 counts with a 2.5 s period, plus, over the middle tenth of the samples, a burst of 2000
 * counts, well past the default clip level of 500. Packet files hold data packets of
 * PACKET_SIZE bytes (type 1, channel 0 of instrument ORN025); each packet's reference sample is
 * the last sample of the one before, and sample 0 is the first reference. Naqs32 files hold one
 * xBlock per XBLOCK_SECONDS, from sample 0. The Y-file block carries STATION and these defaults:
 * network SY, sensor type Synthetic, units counts, response file none.rsp, comments "synthetic
 * signal", latitude 45.4215, longitude -75.6972, elevation 70.5, depth 0, azimuth 0, dip -90,
 * sensitivity 1.
 */
public class RbfWriter {
	static final int PACKET_SIZE = 510;
	static final int XBLOCK_SECONDS = 10;
	static final int INSTRUMENT_ID = 2073;

	public static int sample(long k, long n, int rate) {
		int value = (int) Math.round(50 * Math.sin(2 * Math.PI * k / (2.5 * rate)));
		if (k >= n * 45 / 100 && k < n * 55 / 100)
			value += (int) Math.round(2000 * Math.sin(2 * Math.PI * 0.37 * k));
		return value;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 6) {
			System.out.println("usage: RbfWriter packet|naqs32 FILE STATION y-m-d_h:m:s SECONDS RATE");
			System.exit(2);
		}
		StringTokenizer st = new StringTokenizer(args[3], "-_: ");
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()) - 1, Integer.parseInt(st.nextToken()),
				Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		long start = c.getTimeInMillis() / 1000;
		int rate = Integer.parseInt(args[5]);
		long n = Long.parseLong(args[4]) * rate;
		byte[] yfile = yFile(args[2]);
		try (FileOutputStream out = new FileOutputStream(args[1])) {
			if (args[0].equals("naqs32"))
				writeNaqs32(out, yfile, start, n, rate);
			else
				writePackets(out, yfile, start, n, rate);
		}
	}

	static byte[] yFile(String station) {
		byte[] b = new byte[184];
		text(b, 0, 16, station);
		text(b, 16, 8, "SY");
		text(b, 24, 16, "Synthetic");
		text(b, 40, 16, "counts");
		text(b, 56, 32, "none.rsp");
		text(b, 88, 40, "synthetic signal");
		double[] values = { 45.4215, -75.6972, 70.5, 0, 0, -90, 1 };
		for (int i = 0; i < values.length; i++)
			LittleEndian.writeDouble(b, 128 + 8 * i, values[i]);
		return b;
	}

	static void text(byte[] b, int offset, int width, String s) {
		for (int i = 0; i < width; i++)
			b[offset + i] = (byte) (i < s.length() ? s.charAt(i) : ' ');
	}

	static void writeNaqs32(FileOutputStream out, byte[] yfile, long start, long n, int rate) throws IOException {
		int capacity = XBLOCK_SECONDS * rate;
		int count = (int) ((n + capacity - 1) / capacity);
		byte[] head = new byte[20];
		head[0] = 'N'; head[1] = 'Q'; head[2] = '3'; head[3] = '2';
		// Unwrapped: head 0 and tail the count, so maxIndex must be at least the count.
		LittleEndian.writeInt(head, 4, count);
		LittleEndian.writeInt(head, 8, 0);
		LittleEndian.writeInt(head, 12, count);
		LittleEndian.writeInt(head, 16, capacity);
		out.write(head);
		out.write(yfile);
		for (int x = 0; x <= count; x++) {
			byte[] slot = new byte[20 + 4 * capacity];
			long first = (long) x * capacity;
			int samples = (int) Math.max(0, Math.min(capacity, n - first));
			LittleEndian.writeDouble(slot, 0, start + (double) first / rate);
			LittleEndian.writeDouble(slot, 8, rate);
			LittleEndian.writeInt(slot, 16, samples);
			for (int i = 0; i < samples; i++)
				LittleEndian.writeInt(slot, 20 + 4 * i, sample(first + i, n, rate));
			out.write(slot);
		}
	}

	static void writePackets(FileOutputStream out, byte[] yfile, long start, long n, int rate) throws IOException {
		ByteArrayOutputStream packets = new ByteArrayOutputStream();
		int count = 0;
		for (long ref = 0; ref + 1 < n; count++) {
			byte[] p = new byte[PACKET_SIZE];
			double time = start + (double) ref / rate;
			long seconds = (long) Math.floor(time);
			p[0] = 1;
			LittleEndian.writeInt(p, 1, (int) seconds);
			LittleEndian.writeShort(p, 5, (short) Math.round((time - seconds) * 10000));
			LittleEndian.writeShort(p, 7, (short) INSTRUMENT_ID);
			LittleEndian.writeInt(p, 9, count + 1);
			p[13] = (byte) (SampleRateTable.getIndex(rate) << 3);
			LittleEndian.writeInt24(p, 14, sample(ref, n, rate));
			long k = ref + 1;
			int bundle = 1;
			// The last bundle is kept for the null bundle that ends the data.
			for (; bundle < PACKET_SIZE / 17 - 1 && k < n; bundle++) {
				int key = bundle * 17 + 1, codes = 0;
				for (int nibble = 0; nibble < 4 && k < n; nibble++) {
					int code = k + 3 < n && fits(k, 4, n, rate, 127) ? 1 : k + 1 < n && fits(k, 2, n, rate, 32767) ? 2 : 3;
					for (int i = 0; i < (code == 1 ? 4 : code == 2 ? 2 : 1); i++, k++) {
						int d = sample(k, n, rate) - sample(k - 1, n, rate);
						if (code == 1) p[key] = (byte) d;
						else if (code == 2) LittleEndian.writeShort(p, key, (short) d);
						else LittleEndian.writeInt(p, key, d);
						key += code == 1 ? 1 : code == 2 ? 2 : 4;
					}
					codes |= code << (2 * (3 - nibble));
				}
				p[bundle * 17] = (byte) codes;
			}
			p[bundle * 17] = 9;
			packets.write(p);
			ref = k - 1;
		}
		byte[] head = new byte[12];
		LittleEndian.writeInt(head, 0, 0x2b);
		LittleEndian.writeInt(head, 4, PACKET_SIZE);
		LittleEndian.writeInt(head, 8, count);
		out.write(head);
		out.write(yfile);
		packets.writeTo(out);
	}

	/** True when the next count differences from sample k on lie within plus or minus limit. */
	static boolean fits(long k, int count, long n, int rate, int limit) {
		for (int i = 0; i < count; i++) {
			int d = sample(k + i, n, rate) - sample(k + i - 1, n, rate);
			if (d > limit || d < -limit - 1) return false;
		}
		return true;
	}
}
