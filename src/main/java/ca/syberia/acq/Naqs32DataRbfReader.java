package ca.syberia.acq;

import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

/**
 * Instance of this class must be used to manipulate the data packet in Naqs32
 * ring buffer.
 */

public class Naqs32DataRbfReader implements DataRbfReader {

	static {
		// Loaded once when the class initialises. Every native method below depends on it.
		System.loadLibrary("nmxlvjni");
	}

	public int handle;

	/*
	 * xBlock handles are native references created by newXBlock().
	 */
	public int currentXBlockIndex = -1, currentXBlockHandle;
	/**
	 * Counts the xBlocks read since getFirstXBlock. Reaching getNumberOfXBlocks ends the
	 * iteration.
	 */
	public int numberOfXBlocksRead;
	boolean firstCall = true;
	DecompDataPacket currentPacket;
	boolean leftOver = false;
	int calling;
	public int packetNumberInThisXBlock;

	/*
	 * Returns the earliest start time of all the xBlocks in the ring buffer
	 * regardless of being full or not full.
	 */

	public long getStartTime() {
		long headIndex = getHeadIndex();
		long tailIndex = getTailIndex();

		// A head and tail that are both 0 mean an empty buffer.
		if ( headIndex == tailIndex && tailIndex == 0 )
			return 0l;
		else {
			int index, xBlockHandle;
			long result;
			// When the buffer is full the oldest xBlock is at the tail, otherwise it is at the
			// head.
			if ( isFull() == true )
				index = (int) getTailIndex();
			else
				index = (int) headIndex;
			xBlockHandle = newXBlock();
			extractXBlock(xBlockHandle, index);
			result = (long) getStartTimeOfThisXBlock(xBlockHandle);
			freeXBlock(xBlockHandle);
			return result;
		}
	}


	/*
	 * Returns the latest end time of all the xBlocks in the ring buffer
	 * regardless of being full or not full.
	 */

	public long getEndTime() {
		long headIndex = getHeadIndex();
		long tailIndex = getTailIndex();
		long maxIndex = getMaxIndex();

		if ( headIndex == tailIndex && tailIndex == 0 )
			return 0l;
		else {
			int xBlockHandle;
			long index, result;
			xBlockHandle = newXBlock();
			// The newest xBlock is the one before the tail, wrapping to maxIndex. With a tail of 0
			// and a maxIndex of 99 the index is 99.
			index = tailIndex - 1;
			if ( index < 0 )
				index = maxIndex;
			extractXBlock(xBlockHandle, index);
			result = (long) getEndTimeOfThisXBlock(xBlockHandle);
			freeXBlock(xBlockHandle);
			return result;
		}
	}


	/*
	 * Returns the number of xBlocks in the ring buffer regardless of
	 * being full or not full.
	 */

	public int getNumberOfXBlocks() {
		long headIndex = getHeadIndex();
		long tailIndex = getTailIndex();
		long maxIndex = getMaxIndex();

		// Not wrapped yet means the head is 0 and the tail is in 1..maxIndex, so a tail of 5 means
		// 5 xBlocks. Otherwise the buffer is full and holds maxIndex+1 xBlocks.
		if ( headIndex == tailIndex && tailIndex == 0 )
			return 0;
		else if ( headIndex == 0 && headIndex < tailIndex &&
										tailIndex <= maxIndex )
			return (int) tailIndex;
		else
			return (int) maxIndex + 1;
	}


	/*
	 * Returns the xblock with it's index at the head of the xblock list. 
	 */

	public int getFirstXBlock() {
		int xBlockHandle;
		
		if ( getNumberOfXBlocks() == 0 ) 
			return 0;
		else if ( numberOfXBlocksRead == getNumberOfXBlocks() )
			return 0;
		else {
			
			// Uses the same start choice as getStartTime.
			if ( getNumberOfXBlocks() == getMaxIndex() + 1 )
				currentXBlockIndex = (int) getTailIndex();
			else
				currentXBlockIndex = (int) getHeadIndex();
			numberOfXBlocksRead = 1;
	
			xBlockHandle = newXBlock();
			extractXBlock(xBlockHandle, currentXBlockIndex);
	
			// Only one xBlock handle is held at a time. A returned handle is freed by the next
			// first, next or previous call.
			if ( currentXBlockHandle != 0)
				freeXBlock(currentXBlockHandle);
			// Advance to the next index, wrapping past the maximum
			currentXBlockIndex++;
			if ( currentXBlockIndex > getMaxIndex() )
				currentXBlockIndex = 0;
			currentXBlockHandle = xBlockHandle;
			return xBlockHandle;
		}
	}


	/* 
	 * Returns the next xBlock relative to the current xBlock.
	 */

	public int getNextXBlock() {
		int xBlockHandle;

		if ( getNumberOfXBlocks() == 0 )
			return 0;
		else if ( numberOfXBlocksRead == getNumberOfXBlocks() )
			return 0;
		else {
			numberOfXBlocksRead++;
			xBlockHandle = newXBlock();
			if ( currentXBlockHandle != 0 )
				freeXBlock(currentXBlockHandle);
			currentXBlockHandle = xBlockHandle;
			extractXBlock(xBlockHandle, currentXBlockIndex);
			currentXBlockIndex++;
			if ( currentXBlockIndex > getMaxIndex() )
				currentXBlockIndex = 0;
			
			return xBlockHandle;
		}
	}


	/*
	 * Very similar to getNextXBlock.
	 */

	public int getPreviousXBlock() {
		if ( getNumberOfXBlocks() == 0 )
			return 0;
		else {
			// After reading index 5 the index is 6, so stepping back twice extracts index 4.
			numberOfXBlocksRead--;
			int xBlockHandle = newXBlock();
			if ( currentXBlockHandle != 0 )
				freeXBlock(currentXBlockHandle);
			currentXBlockHandle = xBlockHandle;
			// The index already points past the current xBlock, so step back twice
			currentXBlockIndex--;
			if ( currentXBlockIndex < 0 )
				currentXBlockIndex = (int) getMaxIndex();
			currentXBlockIndex--;
			if ( currentXBlockIndex < 0 )
				currentXBlockIndex = (int )getMaxIndex();
	
			extractXBlock(xBlockHandle, currentXBlockIndex);
			return xBlockHandle;
		}
	}


	public native long getHeadIndex();

	public native long getTailIndex();

	public native long getMaxIndex();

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
    	// Also frees the single xBlock handle still held.
    	closeRingBuffer();
		if ( currentXBlockHandle != 0 )
			freeXBlock(currentXBlockHandle);
    }


	/** Inquire if the file is opened.
	 * @return true if the os file is open
	 */

	public boolean isOpen() {
		if (handle == 0) {
			return false;
		} else {
			return true;
		}
	}


	//--------------------------- Naqs32DataRbfReader - native methods ---------------------------//

	public native int openRingBuffer(String name);

	public native int closeRingBuffer();

	public native int newXBlock(); // Creates a new xBlock and returns its handle


	public native void freeXBlock(int xBlockHandle);

	public native boolean extractXBlock(int xBlockHandle, long index);

	public native double getStartTimeOfThisXBlock(int xBlockHandle);

	public native double getEndTimeOfThisXBlock(int xBlockHandle);

	public native double getNumberOfSamplesOfThisXBlock(int xBlockHandle);

	public native double getSampleRateOfThisXBlock(int xBlockHandle);

	public native int[] getSamplesOfThisXBlock(int xBlockHandle);


	//--------------------------- Naqs32DataRbfReader - non-native methods ---------------------------//

	public DecompDataPacket extractFirstDataPacket(long startTime, long endTime) {
		int xBlockHandle;

		// Only the first call starts from the first xBlock. Later calls resume at the xBlock last
		// reached.
		if ( firstCall == true ) {
			firstCall = false;
			xBlockHandle = getFirstXBlock();
		} else
			xBlockHandle = currentXBlockHandle;

		if ( xBlockHandle == 0 )
			return null;

		double startTimeOfThisXBlock = getStartTimeOfThisXBlock(xBlockHandle);
		double endTimeOfThisXBlock = getEndTimeOfThisXBlock(xBlockHandle);

		// Skips xBlocks that end at or before the start time.
		while ( endTimeOfThisXBlock <= startTime ) {
			xBlockHandle = getNextXBlock();
			if ( xBlockHandle == 0 )
				return null;
			endTimeOfThisXBlock = getEndTimeOfThisXBlock(xBlockHandle);
			startTimeOfThisXBlock = getStartTimeOfThisXBlock(xBlockHandle);
		}

		// Requested interval not found in ring buffer
		if ( startTimeOfThisXBlock >= endTime )
			return null;

		// The sample rate is truncated to an int.
		int sampleRateOfThisXBlock = (int) getSampleRateOfThisXBlock(xBlockHandle);
		int[] samplesOfThisXBlock = getSamplesOfThisXBlock(xBlockHandle);

		// The sample count comes from the array length.
		return new DecompDataPacket(0,startTimeOfThisXBlock,samplesOfThisXBlock,samplesOfThisXBlock.length,sampleRateOfThisXBlock);
	}


	public DecompDataPacket extractNextDataPacket(long startTime, long endTime) {
		// Stops once the current xBlock already reaches or passes the end time.
		if ( endTime <= getEndTimeOfThisXBlock(currentXBlockHandle) )
			return null;
		// getNextXBlock frees the previous handle itself.
		currentXBlockHandle = getNextXBlock();
		if ( currentXBlockHandle == 0 ) {
			return null;
		}

		double startTimeOfThisXBlock = getStartTimeOfThisXBlock(currentXBlockHandle);
		if ( startTimeOfThisXBlock >= endTime )
			return null;

		int sampleRateOfThisXBlock = (int) getSampleRateOfThisXBlock(currentXBlockHandle);
		int[] samplesOfThisXBlock = getSamplesOfThisXBlock(currentXBlockHandle);

		return new DecompDataPacket(0,startTimeOfThisXBlock,samplesOfThisXBlock,samplesOfThisXBlock.length,sampleRateOfThisXBlock); 
		
	}


	/*
	 * Checks to see if a ring buffer is full or not.
	 */

	public boolean isFull() {
		long headIndex = getHeadIndex();
		long tailIndex = getTailIndex();
		long maxIndex = getMaxIndex();

		// Uses the same empty and not-wrapped tests as getNumberOfXBlocks.
		if ( headIndex == tailIndex && tailIndex == 0 )
			return false;
		else if ( headIndex == 0 && headIndex < tailIndex &&
			tailIndex <= maxIndex )
			return false;
		else
			return true;
	}


	/**
	 * Opens a buffer and prints every packet over its full time range.
	 */
	public static void main(String [] args) throws IOException {
		Naqs32DataRbfReader ref = new Naqs32DataRbfReader();
		ref.openRingBuffer("s01bbe.rbf");

		ref.getNumberOfXBlocks();
		ref.isFull();
		ref.getHeadIndex();
		ref.getTailIndex();
		ref.getMaxIndex();

		ref.getYFileHeader().getNetworkID();

		DecompDataPacket currentPacket;
		long startTime = ref.getStartTime();
		long endTime = ref.getEndTime();
		currentPacket = ref.extractFirstDataPacket(startTime, endTime);		
		
		
		int count = 0;
		while (currentPacket != null) {			
			try {
				System.out.print(" Sample Number in Packet " + currentPacket.getNumSamples());
				System.out.print("Packet Number " + ++count);
				System.out.print("StartTime: " + currentPacket.getStartTime());
				// The end time is the start plus samples over rate. 100 samples at 50 Hz from 1000
				// gives 1002.
				System.out.println("EndTime: " + ((double)currentPacket.getNumSamples()/currentPacket.getSampleRate()+currentPacket.getStartTime()));
				System.out.println("duration of P: " + (((double)currentPacket.getNumSamples()/currentPacket.getSampleRate()+currentPacket.getStartTime())-currentPacket.getStartTime()) );
				currentPacket = ref.extractNextDataPacket(startTime, endTime);
			} catch (Exception e) {
				System.out.println("Exception occured!!!");
			}
		}

		ref.closeRingBuffer();
	}
}
