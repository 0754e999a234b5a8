package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.Realtime;

/** NMX packet.
  * When serialized, the packet bytes are preceded by a 4 byte
  * oldest sequence number.
  *
  * Packet bytes:
  * Byte 0: [0-4] packet type,  [5] re-transmit flag
  * Bytes [1,2,3,4]: time in seconds
  * Bytes [5,6]: time fraction in ten-thousandths of a second
  * Bytes [7,8]: instrument ID
  * Bytes [9,10,11,12]: sequence number
  */
public class NmxPacket extends Packet {

  /** Message Type number for NMX packets (1).
    */
  public static final int MSG_TYPE = 1;

  /** Mask for a packet type, in bits [0-4] of first header byte.
    * Max value is 31.
    */
  public static final byte TYPE_MASK  = (byte) 0x1F;  // 00011111

  /** Single bit mask for whether packet is re-transmit,
    * in 5th bit of first header byte. 
    */
  public static final byte RETX_MASK  = (byte) 0x20;  // 00100000

  /** Size of the oldest sequence number header that precedes the
    * packet bytes when serialized.
    */
  public static final int OSN_SIZE = 4;

  /**  Length of bundle within packet data.
    */
  public static final int BUNDLE_SIZE = 17;

  /** The maximum number of bundles per packet.
    */
  public static final int MAX_BUNDLES = 59;

  /** Bundle code marking the end of data.
    */
  public static final byte NULL_BUNDLE = 9;

  /**
   * Header offsets: type at byte 0, seconds at 1 to 4, fraction at 5 to 6, instrument ID at 7 to
   * 8, sequence at 9 to 12, all little-endian.
   */
  static final int OFFSET_TO_TIMESECS   = 0+1;
  static final int OFFSET_TO_TIMEFRAC    = OFFSET_TO_TIMESECS + 4;
  static final int OFFSET_TO_INSTR_ID  = OFFSET_TO_TIMEFRAC + 2;
  static final int OFFSET_TO_SEQUENCE = OFFSET_TO_INSTR_ID + 2;

  /** Common name of Nmx subtype (Nmx).
    */
  public static final String SUBTYPE_NAME = "Nmx";

  /**
   * Shared with the caller when built by the first constructor; the copy constructor and readFrom
   * take their own copy.
   */
  byte[] guts;

  /** sequence number of oldest (first) packet stored in ring buffer.
    */
  int oldestSequence;

  /** Constructs NMX packet directly from bytes.
    * The packet length is checked.
    */
  public NmxPacket(byte[] userOwnedBytes, int seqNumForRingBuffer)
       throws InvalidInputException { // bad packet
    // isLengthOk is overridable and runs here before any subclass fields are set, so an override
    // must not rely on them.
    if (isLengthOk(userOwnedBytes.length)) {
      guts = userOwnedBytes;
      oldestSequence = seqNumForRingBuffer;
    }
    else {
      throw new InvalidInputException("NmxPacket");
    }
  }

  /** Constructor from block of bytes in buffer.
    */
  public NmxPacket(byte[] userOwnedBytes, int offset, int length)
       throws InvalidInputException { // bad packet
    readFrom(userOwnedBytes, offset, length);
  }

  /** A clean copy constructor.
    */
  public NmxPacket(NmxPacket original) {
    oldestSequence = original.oldestSequence;
    // Deep copy of the bytes, so changes to either packet do not affect the other.
    guts = new byte[original.guts.length];
    System.arraycopy(original.guts, 0, guts, 0, guts.length);
  }

  /** Makes a copy of the given packet whose first data bundle is a
    * null bundle and whose time is zero.
    */
  public static NmxPacket makeNullPacket(NmxPacket original) {
    // The result is always a plain NmxPacket, even when the original is a DataPacket.
    NmxPacket nullPack = new NmxPacket(original);
    // Byte 17 is the code byte of the first data bundle, so the copy parses as having no samples.
    // The length check on every constructor keeps this index in range.
    nullPack.guts[BUNDLE_SIZE] = NULL_BUNDLE;
    nullPack.setTimeSeconds(0);
    nullPack.setTimeFraction(0);
    return nullPack;
  }

  /** Makes sure the packet is longer than one bundle
    * to avoid Java Exceptions when parsing the packet.
    */
  protected boolean isLengthOk(int length) {
    // 17 bytes is the header bundle. At least one more byte is needed for the first data bundle
    // code byte read by makeNullPacket and getNumSamples.
    if (length <= BUNDLE_SIZE ) {
      return false;
    }

    return true;
  }  

  /** Extends Packable.
    */
  public int getDataType() {
    return MSG_TYPE;
  }

  /** Gets length including the oldest sequence number header.
    */
  public int getDataLength () {
    return OSN_SIZE + guts.length;
  }

  public void writeTo(byte[] userOwnedBytes, int offset) {
    LittleEndian.writeInt(userOwnedBytes, offset , oldestSequence);
    System.arraycopy(guts, 0,  userOwnedBytes, offset + OSN_SIZE, guts.length); 
  } 

  /** The first 4 bytes are the oldest sequence number,
    * followed by the packet bytes.
    */
  public void readFrom(byte[] buffer, int offst, int length) throws InvalidInputException {
    // length counts the 4 byte oldest sequence number too. For example length 38 leaves 34 packet
    // bytes.
    oldestSequence = LittleEndian.readInt(buffer, offst);
    offst       += OSN_SIZE;
    length   -= OSN_SIZE;
    if ( isLengthOk(length) ) {
      guts = new byte[length];
      System.arraycopy(buffer, offst, guts, 0, length);
    }
    else {
      throw new  InvalidInputException("NmxPacket");
    }  
  }

  /** Conjures up a key number consisting of IIIITTCC hex where IIII is
    * instrument ID, TT is type and CC is channel.
    */
  public static int getKeyOf(int packetType, int channelNumber, int instrumentID) {
    // For example instrument 2073 (0x819), type 1 and channel 2 give 0x08190102.
    return ((instrumentID << 16) | ((packetType & 0xff) << 8) | (channelNumber & 0xff));
  }

  /** Gets the packet type from serialized bytes without
    * creating a packet.
    * @param msgBytes a buffer of byte's.
    * @param offst where the serialized packet begins in the buffer.
    */
  public static int getTypeOf(byte[] msgBytes, int offst) {
    // offst points at the oldest sequence number, so the type byte is 4 bytes further on.
    return msgBytes[offst + OSN_SIZE] & TYPE_MASK;
  }

  /** Gets a routing key that is the same across packets
    * from same stream.
    *
    * @return a key made from type, channel and instrument id.
    */
  public int getKey() {
    int type = getType();
    // getChannel is overridden, so data packets from different channels of one instrument get
    // different keys.
    int chan = getChannel();
    int instrument = getInstrumentID();
    return getKeyOf(type, chan, instrument);
  }

   /** Gets packet type from the low 5 bits of the first byte,
     * excluding retx bit.
     */
  public int getType() {
    return guts[0] & TYPE_MASK;
  }

  /** Gets whether packet is re transmitted.
    */
  public boolean isReTx() {
    if ((guts[0] & RETX_MASK) != RETX_MASK) {
      return false;
    }
    return true;
  }

  /** Sets whether packet is re transmitted.
    */
  public void setReTx(boolean flag) {
    // Only bit 5 changes; the type bits are kept.
    if (flag) {
      guts[0] |= RETX_MASK;
    }
    else {
      guts[0] &= ~RETX_MASK;
    }
  }  

  /** Gets Syberia NMX instrument ID number.
    */
  public int getInstrumentID() {
    return LittleEndian.readShort(guts, OFFSET_TO_INSTR_ID);
  }

  /** Gets a 3 letter model name followed by the unit number
    * for the Syberia instrument ID. May not be unique.
    */
  public String getInstrumentName() {
    return Instrument.getNameOf(getInstrumentID());
  }

  /** NMX packets don't support channels at present time.
    *
    * @return 0 in every case
    */
  public int getChannel() {
    return 0;
  }

  public String getSubTypeName() {
    return NmxPacket.SUBTYPE_NAME;
  }

  /** Sets sequence number of packet.
    */
  public void setSequenceNumber(int num) {
    LittleEndian.writeInt(guts, OFFSET_TO_SEQUENCE, num);
  }

  /** Gets sequence number of packet.
    */
  public int getSequenceNumber () {
    return LittleEndian.readInt(guts, OFFSET_TO_SEQUENCE);
  }

  /** Gets sequence number of oldest (first) packet in ring buffer.
   */
  public int getOldestSequence() {
    return oldestSequence;
  }  

  /** Sets sequence number of oldest (first) packet in ring buffer.
    */
  public void setOldestSequence(int newOldestSeq) {
    oldestSequence = newOldestSeq;
  }  

  /** Gets the length of the packet bytes returned by getStorableBytes().
    */
  public int getStorableLength() {
    return guts.length;
  }

  /** Get number of bundles according to the packet length.
   * Does not validate the bundles.
   */
  public int getNumBundles() {
    // Trailing bytes short of a full bundle are ignored. For example 1020 bytes give 59 bundles
    // and 40 bytes give 1.
    return getStorableLength() / BUNDLE_SIZE - 1; // -1 to remove header bundle
  }

  /** Gets the time of packet in whole seconds.
    */
  public int getTimeSeconds() {
    return LittleEndian.readInt(guts, OFFSET_TO_TIMESECS);
  }

  /** Sets the time of packet in whole seconds.
    */
  public void setTimeSeconds(int seconds) {
    LittleEndian.writeInt(guts, OFFSET_TO_TIMESECS, seconds);
  }

  /** Gets the time fraction of packet; always 0 at this level.
    */
  public int getTimeFraction() {
    return 0;
  }

  /** Sets the time fraction of packet in ten-thousandths of a second.
    */
  public void setTimeFraction(int fraction) {
    // Only the low 16 bits are stored.
    LittleEndian.writeShort(guts, OFFSET_TO_TIMEFRAC, (short) fraction);
  }

  /** Computes the time in seconds when the packet started.
    */
  public double getPacketTime() {
    // For example 100 seconds with fraction 2500 gives 100.25. The fraction is 0 unless a subclass
    // overrides getTimeFraction.
    return getTimeSeconds() + 0.0001 * getTimeFraction();
  }

  /** Gets the packet bytes to be stored.
    */
  public byte[] getStorableBytes() {
    // This is the internal array, not a copy, so writes to it change this packet.
    return guts;
  }

  // Debugging utility
  public String toString() {
    return new StringBuffer()
          .append(getInstrumentName())
          .append("-")
          .append(getSubTypeName())
          .append(":")
          .append(getSequenceNumber())
          .append(" @ ")
          .append(Realtime.getMinSecString(getPacketTime()))
          .toString();
  }

}
