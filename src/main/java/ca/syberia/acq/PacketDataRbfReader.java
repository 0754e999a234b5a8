/*
 * Adapts RbfWrapper to DataRbfReader: buffers open as data-packet buffers, and each raw packet
 * found by the time-window searches becomes a DecompDataPacket.
 */
package ca.syberia.acq;

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

public class PacketDataRbfReader extends RbfWrapper implements DataRbfReader {
	public int openRingBuffer(String name) {
		return openRingBuffer(name, true);
	}

	private DecompDataPacket makeDecompPacket(byte[] packet) 
	throws IOException {
		// A null raw packet means the search found none or failed, and stays null.
		if (packet == null) {
			return null;
		}
		DataPacket dp = new DataPacket(packet, 0);
		return new DecompDataPacket(dp);
	} 

	public DecompDataPacket extractFirstDataPacket(long start, long end) 
	throws IOException {
		return makeDecompPacket(extractFirstPacket(start, end)); 
	}
	
	public DecompDataPacket extractNextDataPacket(long start, long end) 
	throws IOException {
		return makeDecompPacket(extractNextPacket(start, end)); 
	}
}
