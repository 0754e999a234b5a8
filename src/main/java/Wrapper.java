import ca.syberia.packet.DecompDataPacket;

/**
 * Ring buffer access: open a file, read its time span and header, then fetch packets in a time
 * window, first then next.
 */
public interface Wrapper {
	int openRingBuffer(String fileName, boolean isDataPacket);
	int closeRingBuffer();
	double getStartTime();
	double getEndTime();
	int getYFileHeader();
	DecompDataPacket extractFirstPacket(double startTime, double endTime);
	DecompDataPacket extractNextPacket(double startTime, double endTime);
}
