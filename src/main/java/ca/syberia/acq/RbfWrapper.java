package ca.syberia.acq;

import java.io.IOException;

/** The RbfWrapper class is the interface to the Ring Buffer
 * component of the API.  */

public class RbfWrapper {

	// RINGBUFFER PRIVATE CONSTANTS
	// NOTE: all sizes in bytes

	static final int	SOH_LABEL_SIZE	= 17;
	static final int	BUNDLE_SIZE		= 17;
	
	/**
	 * The tag passed to the native create and open calls chooses a data packet buffer or an SOH
	 * buffer.
	 */
	static final int TAG_PACKET_RINGBUFFER = 0x2b;
	static final int TAG_PACKET_SOHBUFFER = 0x2c;
	
	static {
		// Loaded once when the class initialises. Every native method below depends on it.
		System.loadLibrary("nmxqjni");
	}

	/**
	 * isOpen treats any non-zero value as open.
	 */
	public int handle;

	//--------------------------- RbfWrapper - native methods ----------------------------//

	/** This method gets the YFile header of that buffer. */

	private native int readYFileHeader(); 


	public YFile getYFileHeader() throws IOException {
		int yfl = readYFileHeader(); 
		if (yfl != 0)
			return new YFile(yfl);
		else
			throw new IOException("error reading YFile header");
	}


	/** Finalizer closes any open files to ensure they are not held open. */
		    
	public void finalize() {
    	// Closes without checking isOpen.
    	closeRingBuffer();
    }


	/** Inquire if the file is opened.
	 * @return true if the os file is open
	 */

	public boolean isOpen() {
		return handle != 0;
	}



	/** Creates a named Ring Buffer.
	 * @param fileName The base file name of the ring buffer
	 * @param isDataFile true for a data packet buffer, false for an SOH buffer
	 */
	
	public int createRingBuffer(String fileName, int size, int serialNumber, int packetSize, int yflHeader, boolean isDataFile) {
		// Maps the boolean to the buffer tag, matching the tag choice in openRingBuffer.
		int tag = isDataFile ? TAG_PACKET_RINGBUFFER : TAG_PACKET_SOHBUFFER;
		return createRingBuffer(fileName, size, serialNumber, packetSize, yflHeader, tag);
	}
	
	public native int createRingBuffer(String fileName, int size, int serialNumber, int packetSize, int yflHeader, int tag);
	
	/** Open a named Ring Buffer.
	 * @param fileName The base file name of the ring buffer
	 * @param isDataFile true for a data packet buffer, false for an SOH buffer
	 */
	
	public int openRingBuffer(String fileName, boolean isDataFile) {
		int tag = isDataFile ? TAG_PACKET_RINGBUFFER : TAG_PACKET_SOHBUFFER;
		return openRingBuffer(fileName, tag);
	}
	
	public native int openRingBuffer(String name, int tag); 

	/** Closes a Ring Buffer */
	
	public native int closeRingBuffer();


	/** Deletes all packet/soh data from a Ring Buffer */
	
	public native int resetRingBuffer();


	/** Get the packet size of the given ring buffer.
	 * @return packet size
	 */

	public native int getPacketSize();
	
	public native int getPacketCount();
	
	/** @return the index of last extracted packet */

	public native int getLastExtracted();


	/** Tells ringbuffer whether to reuse old space on wrapping
	 * @param wrap  if true then old packets will be overwritten.
	 */
	
	public native int setWrap(boolean wrap);


	/** Tells ringbuffer to use the given memory as an overflow buffer for queued writes.
	 * @param location some preallocated memory the user controls
	 * @param size size in bytes of this location
	 */
	
	public native int setAppendBuffer(int location, int size);


	/** Tells ringbuffer to use the given memory as an overflow buffer for inserted packets.
	 * @param location the memory location of the insert buffer
	 */
	public native int setInsertBuffer(int location);


	/** Writes out the contents of the insert buffer. */
	public native int flushInsertBuffer();
	
	
	/** Tells ringbuffer to read data from given memory location as buffer.
	 * @param location a memory location. The buffer remains the user's responsibility
	 */
	public native int setReadBuffer(int location);


	/** Tells ringbuffer to use the given memory as its index buffer.
	 * @param location a memory location. The buffer remains the user's responsibility
	 */
	public native int setIndexBuffer(int location);


	/** Adds one packet to the circular buffer.
	 * @param packet an array of bytes containing the packet to be added
	 */
	
	public native int addPacket(byte[] packet);


	/** Inserts a packet anywhere in the buffer
	 * @param packet an array of bytes containing the packet to be added
	 * @param time the time as counted internal to the buffer
	 */
	
	public native int insertPacket(byte[] packet, int time);


	/** Reads information about what is inside a ring buffer */
	
	public native int readInfo();


	/** @return the earliest time in the ring buffer */
	
	public native long getStartTime();

	/** @return the time of the newest entry in the ring buffer */
	
	public long getEndTime() {
		// The end time is the clock time of the newest entry's index.
		return getIndexTime( getNewestEntry() );
	}
	
	/** Gets a specific packet in the buffer
	 * @param index an integer to the number of that packet
	 * @return the packet, or null if it could not be read
	 */
	private native int readPacket(byte pkt[], int index);

	public byte [] getPacket(int index) { 
		// A new array sized from getPacketSize is made on each call, so callers may keep it. A
		// native status of 0 means success, and any other value gives null.
		byte pkt[] = new byte[getPacketSize()]; 
		if (readPacket(pkt, index) == 0) {
			return pkt;
		} else {
			return null;
		}
	}

	/** Gets the next packet in the buffer
	 * @return the packet, or null if it could not be read
	 */

	private native int readNextPacket(byte pkt[]);

	public byte [] getNextPacket() {
		byte pkt[] = new byte[getPacketSize()]; 
		if (readNextPacket(pkt) == 0) {
			return pkt;
		} else {
			return null;
		}
	}

	/** Gets the first packet in the buffer within the given time range.
	 * @return the packet, or null if none was found
	 */
 
	private native int findFirstPacket(byte pkt[], long start, long end);

	public byte [] extractFirstPacket(long start, long end) {
		byte pkt[] = new byte[getPacketSize()]; 
		// Status 0 means a packet in the range was copied into pkt. Otherwise null is returned.
		if (findFirstPacket(pkt,start,end) == 0) {
			return pkt;
		} else {
			return null;
		}
	}

	private native int findNextPacket(byte pkt[], long start, long end);
	
	public byte [] extractNextPacket(long start, long end) {
		byte pkt[] = new byte[getPacketSize()]; 
		if (findNextPacket(pkt,start,end) == 0) {
			return pkt;
		} else {
			return null;
		}
	}


	/** Return the clock time of a specific packet in the buffer
	 * @return clock time of specified packet
	 */
	
	public native long getIndexTime(int index);


	/** Adds a SOH Label to the SOH Buffer. */
	
	public native int addSohLabel(int channel, byte[] label);


	/** Retrieves a SOH Label from the SOH Buffer. */

	private native int readSohLabel(int channel, byte label[]);

	public byte [] getSohLabel(int channel) {
		byte label[] = new byte[SOH_LABEL_SIZE]; 
		if (readSohLabel(channel, label) == 0) {
			return label;
		} else {
			return null;
		}
	}


	/** Adds calibration and bundle record to the sohbuffer
	 * @param bundle the soh bundle, which stores calibration and clock status
	 */
	
	public native int addSohCal(byte bundle[]);


	/** Reads a calibration bundle from the sohbuffer. */

	private native int readSohCal(int index, byte bundle[]);
	
	public byte [] getSohCalBundle(int channel) {
		// The channel argument is passed to readSohCal as its index.
		byte bundle[] = new byte[BUNDLE_SIZE];
		if (readSohCal(channel, bundle) == 0) {
			return bundle;
		} else {
			return null;
		}
	}

	
    public native int newestSequence();
	
	/** Returns the index of the newest entry. */
	
	public native int getNewestEntry();


	/** Returns the index of the oldest entry. */
	
	public native int getOldestEntry();


	/** Returns the index of the maximum entry. */
	
	public native int getMaxEntry();

}
