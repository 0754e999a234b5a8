package ca.syberia.acq;

import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

/**
 * Reads the data packets of one ring buffer, whatever its format. openRingBuffer returns 0 on
 * success.
 */
public interface DataRbfReader {
	int openRingBuffer(String name);
	int closeRingBuffer();
	long getStartTime();
	long getEndTime();
	YFile getYFileHeader() throws IOException;
	DecompDataPacket extractFirstDataPacket(long start, long end) throws IOException;
	DecompDataPacket extractNextDataPacket(long start, long end) throws IOException;
}
