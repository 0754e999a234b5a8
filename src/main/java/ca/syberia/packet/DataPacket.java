package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.Realtime;

/** Raw syberia format data packet.
 *
 */
public class DataPacket extends NmxPacket {

  /** The number for Type of Data packets (1). */
  public static final int PACKET_TYPE = 1;

  /** Common name of Data subtype (Data). */
  public static final String SUBTYPE_NAME = "Data";

  /** Corresponding file tag (43). */
  public static final int FILE_TAG = 43;

  /**
   * Byte 13 of the header holds the channel in its low 3 bits (0 to 7) and the sample rate index
   * in its high 5 bits (0 to 31).
   */
  static final byte CHANNEL_MASK  = 0x07;   // 0000 0111
  static final int RATE_MASK      = 0x0f8;  // 1111 1000;
  static final byte RATE_SHIFT    = 3;
  static final byte BYTE_PACKING  = 1;
  static final byte SHORT_PACKING = 2;
  static final byte LONG_PACKING  = 3;

  /** Number of samples encoded in a bundle, indexed by its compression code byte. */
  static int[] samplesPerMiniX;

  static {
    // Each entry is the sum over the four 2 bit codes of the code byte, counting code 1 as 4
    // samples, 2 as 2, 3 as 1 and 0 as none, as getSamples decodes them. For example 85 (01 01 01
    // 01) gives 16 and 255 (11 11 11 11) gives 4. Entry 0 stays 0. Entry 9 is the null bundle
    // code, so getNumSamples stops before reading it.
    samplesPerMiniX = new int[256];
    samplesPerMiniX[ 1] =  4;
    samplesPerMiniX[ 2] =  2;
    samplesPerMiniX[ 3] =  1;
    samplesPerMiniX[ 4] =  4;
    samplesPerMiniX[ 5] =  8;
    samplesPerMiniX[ 6] =  6;
    samplesPerMiniX[ 7] =  5;
    samplesPerMiniX[ 8] =  2;
    samplesPerMiniX[ 9] =  6;
    samplesPerMiniX[10] =  4;
    samplesPerMiniX[11] =  3;
    samplesPerMiniX[12] =  1;
    samplesPerMiniX[13] =  5;
    samplesPerMiniX[14] =  3;
    samplesPerMiniX[15] =  2;
    samplesPerMiniX[16] =  4;
    samplesPerMiniX[17] =  8;
    samplesPerMiniX[18] =  6;
    samplesPerMiniX[19] =  5;
    samplesPerMiniX[20] =  8;
    samplesPerMiniX[21] = 12;
    samplesPerMiniX[22] = 10;
    samplesPerMiniX[23] =  9;
    samplesPerMiniX[24] =  6;
    samplesPerMiniX[25] = 10;
    samplesPerMiniX[26] =  8;
    samplesPerMiniX[27] =  7;
    samplesPerMiniX[28] =  5;
    samplesPerMiniX[29] =  9;
    samplesPerMiniX[30] =  7;
    samplesPerMiniX[31] =  6;
    samplesPerMiniX[32] =  2;
    samplesPerMiniX[33] =  6;
    samplesPerMiniX[34] =  4;
    samplesPerMiniX[35] =  3;
    samplesPerMiniX[36] =  6;
    samplesPerMiniX[37] = 10;
    samplesPerMiniX[38] =  8;
    samplesPerMiniX[39] =  7;
    samplesPerMiniX[40] =  4;
    samplesPerMiniX[41] =  8;
    samplesPerMiniX[42] =  6;
    samplesPerMiniX[43] =  5;
    samplesPerMiniX[44] =  3;
    samplesPerMiniX[45] =  7;
    samplesPerMiniX[46] =  5;
    samplesPerMiniX[47] =  4;
    samplesPerMiniX[48] =  1;
    samplesPerMiniX[49] =  5;
    samplesPerMiniX[50] =  3;
    samplesPerMiniX[51] =  2;
    samplesPerMiniX[52] =  5;
    samplesPerMiniX[53] =  9;
    samplesPerMiniX[54] =  7;
    samplesPerMiniX[55] =  6;
    samplesPerMiniX[56] =  3;
    samplesPerMiniX[57] =  7;
    samplesPerMiniX[58] =  5;
    samplesPerMiniX[59] =  4;
    samplesPerMiniX[60] =  2;
    samplesPerMiniX[61] =  6;
    samplesPerMiniX[62] =  4;
    samplesPerMiniX[63] =  3;
    samplesPerMiniX[64] =  4;
    samplesPerMiniX[65] =  8;
    samplesPerMiniX[66] =  6;
    samplesPerMiniX[67] =  5;
    samplesPerMiniX[68] =  8;
    samplesPerMiniX[69] = 12;
    samplesPerMiniX[70] = 10;
    samplesPerMiniX[71] =  9;
    samplesPerMiniX[72] =  6;
    samplesPerMiniX[73] = 10;
    samplesPerMiniX[74] =  8;
    samplesPerMiniX[75] =  7;
    samplesPerMiniX[76] =  5;
    samplesPerMiniX[77] =  9;
    samplesPerMiniX[78] =  7;
    samplesPerMiniX[79] =  6;
    samplesPerMiniX[80] =  8;
    samplesPerMiniX[81] = 12;
    samplesPerMiniX[82] = 10;
    samplesPerMiniX[83] =  9;
    samplesPerMiniX[84] = 12;
    samplesPerMiniX[85] = 16;
    samplesPerMiniX[86] = 14;
    samplesPerMiniX[87] = 13;
    samplesPerMiniX[88] = 10;
    samplesPerMiniX[89] = 14;
    samplesPerMiniX[90] = 12;
    samplesPerMiniX[91] = 11;
    samplesPerMiniX[92] =  9;
    samplesPerMiniX[93] = 13;
    samplesPerMiniX[94] = 11;
    samplesPerMiniX[95] = 10;
    samplesPerMiniX[96] =  6;
    samplesPerMiniX[97] = 10;
    samplesPerMiniX[98] =  8;
    samplesPerMiniX[99] =  7;
    samplesPerMiniX[100]= 10;
    samplesPerMiniX[101]= 14;
    samplesPerMiniX[102]= 12;
    samplesPerMiniX[103]= 11;
    samplesPerMiniX[104]=  8;
    samplesPerMiniX[105]= 12;
    samplesPerMiniX[106]= 10;
    samplesPerMiniX[107]=  9;
    samplesPerMiniX[108]=  7;
    samplesPerMiniX[109]= 11;
    samplesPerMiniX[110]=  9;
    samplesPerMiniX[111]=  8;
    samplesPerMiniX[112]=  5;
    samplesPerMiniX[113]=  9;
    samplesPerMiniX[114]=  7;
    samplesPerMiniX[115]=  6;
    samplesPerMiniX[116]=  9;
    samplesPerMiniX[117]=  13;
    samplesPerMiniX[118]=  11;
    samplesPerMiniX[119]=  10;
    samplesPerMiniX[120]=  7;
    samplesPerMiniX[121]=  11;
    samplesPerMiniX[122]=  9;
    samplesPerMiniX[123]=  8;
    samplesPerMiniX[124]=  6;
    samplesPerMiniX[125]=  10;
    samplesPerMiniX[126]=  8;
    samplesPerMiniX[127]=  7;
    samplesPerMiniX[128]=  2;
    samplesPerMiniX[129]=  6;
    samplesPerMiniX[130]=  4;
    samplesPerMiniX[131]=  3;
    samplesPerMiniX[132]=  6;
    samplesPerMiniX[133]= 10;
    samplesPerMiniX[134]=  8;
    samplesPerMiniX[135]=  7;
    samplesPerMiniX[136]=  4;
    samplesPerMiniX[137]=  8;
    samplesPerMiniX[138]=  6;
    samplesPerMiniX[139]=  5;
    samplesPerMiniX[140]=  3;
    samplesPerMiniX[141]=  7;
    samplesPerMiniX[142]=  5;
    samplesPerMiniX[143]=  4;
    samplesPerMiniX[144]=  6;
    samplesPerMiniX[145]= 10;
    samplesPerMiniX[146]=  8;
    samplesPerMiniX[147]=  7;
    samplesPerMiniX[148]= 10;
    samplesPerMiniX[149]= 14;
    samplesPerMiniX[150]= 12;
    samplesPerMiniX[151]= 11;
    samplesPerMiniX[152]=  8;
    samplesPerMiniX[153]= 12;
    samplesPerMiniX[154]= 10;
    samplesPerMiniX[155]=  9;
    samplesPerMiniX[156]=  7;
    samplesPerMiniX[157]= 11;
    samplesPerMiniX[158]=  9;
    samplesPerMiniX[159]=  8;
    samplesPerMiniX[160]=  4;
    samplesPerMiniX[161]=  8;
    samplesPerMiniX[162]=  6;
    samplesPerMiniX[163]=  5;
    samplesPerMiniX[164]=  8;
    samplesPerMiniX[165]=  12;
    samplesPerMiniX[166]=  10;
    samplesPerMiniX[167]=  9;
    samplesPerMiniX[168]=  6;
    samplesPerMiniX[169]=  10;
    samplesPerMiniX[170]=  8;
    samplesPerMiniX[171]=  7;
    samplesPerMiniX[172]=  5;
    samplesPerMiniX[173]=  9;
    samplesPerMiniX[174]=  7;
    samplesPerMiniX[175]=  6;
    samplesPerMiniX[176]=  3;
    samplesPerMiniX[177]=  7;
    samplesPerMiniX[178]=  5;
    samplesPerMiniX[179]=  4;
    samplesPerMiniX[180]=  7;
    samplesPerMiniX[181]=  11;
    samplesPerMiniX[182]=  9;
    samplesPerMiniX[183]=  8;
    samplesPerMiniX[184]=  5;
    samplesPerMiniX[185]=  9;
    samplesPerMiniX[186]=  7;
    samplesPerMiniX[187]=  6;
    samplesPerMiniX[188]=  4;
    samplesPerMiniX[189]=  8;
    samplesPerMiniX[190]=  6;
    samplesPerMiniX[191]=  5;
    samplesPerMiniX[192]=  1;
    samplesPerMiniX[193]=  5;
    samplesPerMiniX[194]=  3;
    samplesPerMiniX[195]=  2;
    samplesPerMiniX[196]=  5;
    samplesPerMiniX[197]=  9;
    samplesPerMiniX[198]=  7;
    samplesPerMiniX[199]=  6;
    samplesPerMiniX[200]=  3;
    samplesPerMiniX[201]=  7;
    samplesPerMiniX[202]=  5;
    samplesPerMiniX[203]=  4;
    samplesPerMiniX[204]=  2;
    samplesPerMiniX[205]=  6;
    samplesPerMiniX[206]=  4;
    samplesPerMiniX[207]=  3;
    samplesPerMiniX[208]=  5;
    samplesPerMiniX[209]=  9;
    samplesPerMiniX[210]=  7;
    samplesPerMiniX[211]=  6;
    samplesPerMiniX[212]=  9;
    samplesPerMiniX[213]=  13;
    samplesPerMiniX[214]=  11;
    samplesPerMiniX[215]=  10;
    samplesPerMiniX[216]=  7;
    samplesPerMiniX[217]=  11;
    samplesPerMiniX[218]=  9;
    samplesPerMiniX[219]=  8;
    samplesPerMiniX[220]=  6;
    samplesPerMiniX[221]=  10;
    samplesPerMiniX[222]=  8;
    samplesPerMiniX[223]=  7;
    samplesPerMiniX[224]=  3;
    samplesPerMiniX[225]=  7;
    samplesPerMiniX[226]=  5;
    samplesPerMiniX[227]=  4;
    samplesPerMiniX[228]=  7;
    samplesPerMiniX[229]=  11;
    samplesPerMiniX[230]=  9;
    samplesPerMiniX[231]=  8;
    samplesPerMiniX[232]=  5;
    samplesPerMiniX[233]=  9;
    samplesPerMiniX[234]=  7;
    samplesPerMiniX[235]=  6;
    samplesPerMiniX[236]=  4;
    samplesPerMiniX[237]=  8;
    samplesPerMiniX[238]=  6;
    samplesPerMiniX[239]=  5;
    samplesPerMiniX[240]=  2;
    samplesPerMiniX[241]=  6;
    samplesPerMiniX[242]=  4;
    samplesPerMiniX[243]=  3;
    samplesPerMiniX[244]=  6;
    samplesPerMiniX[245]=  10;
    samplesPerMiniX[246]=  8;
    samplesPerMiniX[247]=  7;
    samplesPerMiniX[248]=  4;
    samplesPerMiniX[249]=  8;
    samplesPerMiniX[250]=  6;
    samplesPerMiniX[251]=  5;
    samplesPerMiniX[252]=  3;
    samplesPerMiniX[253]=  7;
    samplesPerMiniX[254]=  5;
    samplesPerMiniX[255]=  4;
  }

  /** Construct from byte buffer.
   *
   * @param guts see OSN spec for internal format.
   * @param sequenceNumber oldest sequence number to store with the packet
   * @exception InvalidInputException when packet has invalid length
   */
  public DataPacket(byte[] guts, int sequenceNumber) throws InvalidInputException {
    // The base constructor calls isLengthOk, which dispatches to the override below, so data
    // packets get the stricter length check. The array is kept, not copied.
    super(guts, sequenceNumber);
  }

  /** Construct from byte buffer.
   *
   * @param guts the bytes of the packet to construct
   * @param offset offset to bytes
   * @param length length of contiguous block of data
   * @exception InvalidInputException when packet has invalid length
   */
  public DataPacket(byte[] guts, int offset, int length) throws InvalidInputException {
    // The base readFrom strips the 4 byte oldest sequence number first, so length here includes
    // it, and only the rest must pass the check below.
    super(guts, offset, length);
  }

  /** Checks that the packet length is more than one bundle, at most 1020
    * bytes and a multiple of two bundles.
    */
  protected boolean isLengthOk(int length) {
    // Valid lengths are 34 to 1020 in steps of 34, which is the header bundle plus an odd number
    // of data bundles from 1 to 59.
    if (length <= BUNDLE_SIZE || length > 1020) {
      return false;
    }
    if (length % 34 != 0) {
      return false;
    }
    return true;
  }

  public int getChannel() {
    return guts[13] & CHANNEL_MASK;
  }

  public String getSubTypeName() {
    return DataPacket.SUBTYPE_NAME;
  }

  /** Gets time in fractions of a second (units are ten-thousandths).
    */
  public int getTimeFraction() {
    // Overrides the base version, which returns 0, so getPacketTime includes the fraction only for
    // data packets.
    return LittleEndian.readShort(guts, OFFSET_TO_TIMEFRAC);
  }

  /** Gets the approximate sampling rate of this packet in Hz.
    */
  public int getSampleRate() {
    // The 5 bit index is at most 31, inside the 33 entry rate table.
    return SampleRateTable.getSampleRate(
        (guts[13] & RATE_MASK)  >> RATE_SHIFT);
  }

  /** Gets the number of samples packed into this packet.
    */
  public int getNumSamples() {
    int total = 0; // total # of samples found so far
    // Bundle 0 is the header, so data bundle i starts at byte i * 17 with its code byte.
    int lim = getNumBundles() + 1;  // bundles are numbered from 1
    for (int i = 1; i < lim; ++i) {
      int tag = guts[i * BUNDLE_SIZE] & 0xff;  // 0 <= tag <= 255
      // A null bundle ends the data and later bundles are not counted. getSamples stops at the
      // same place, so the count and the decoded array stay the same size.
      if (tag == NULL_BUNDLE) {
        break;
      }
      total += samplesPerMiniX[tag];
    }
    return total;
  }

  /** Gets the time of a specified sample within packet assuming sample sps
    * is valid and ignores fact that samples may be not be contiguous
    * (full of gaps).
    *
    * @param indexWantingTime (counting from 1).
    * @return 0 when the packet has no time
    */
  public double getSampleTime(int indexWantingTime) {
    // Packets with a time of 0 or less, such as ones made by makeNullPacket, report 0 for every
    // sample.
    if (getTimeSeconds() > 0) {
      // The packet time is the time of the reference sample in the header, and sample k lies k
      // sample periods later. For example time 100.25 at 50 sps puts sample 1 at 100.27.
      return getPacketTime() + ((double) indexWantingTime) / getSampleRate();
    }
    else return 0;
  }

  /** Gets the time of first sample in packet.
    */
  public double getStartTime() {
    return getSampleTime(1);
  }

  /** Gets the computed time of end of data in this packet.
    */
  public double getEndTime() {
    // With no samples this is getSampleTime(0), the packet time itself.
    return getSampleTime(getNumSamples());
  }
 
  int getDataSample() {
    // Bytes 14 to 16 of the header bundle hold the reference sample. Decoded samples are
    // differences added to it, and it is not itself returned by getSamples.
    return LittleEndian.readInt24(guts, 14);
  }

  /**
   * Nibble 0 is the top two bits. For example xcodes 0x1B (00 01 10 11) gives codes 0, 1, 2, 3 for
   * nibbles 0 to 3.
   */
  int getXCode(int xcodes, int xNibble) {  // xcodes is [0, 255],  xNibble is [0, 3]
    return (xcodes >> (2 * (3 - xNibble))) & 3;
  }

  /** Decodes the difference-compressed samples of this packet.
    * Each bundle starts with a code byte holding four 2 bit codes:
    * 1 = four byte differences, 2 = two short differences, 3 = one int difference.
    * Decoding stops at the first null bundle.
    */
  public int[] getSamples() {
    int numSamples = getNumSamples();
    if (numSamples < 0) {
      numSamples = 0;
    }

    int numBundles = getNumBundles();

    // Sized from the same table and stop rule as the loop below, so currentSample never runs past
    // the end.
    int[] storage = new int[numSamples];

    int bigSample = getDataSample(); // first sample in packet
    int key;
    int currentSample = 0;
    for (int i = 1; i <= numBundles; ++i) {
      // key points at the first of the 16 data bytes after the code byte; codes 1 to 3 each
      // consume 4 of them.
      key = i * NmxPacket.BUNDLE_SIZE + 1;
      int xcodes = 0xff & guts[key - 1];
      if (xcodes == NULL_BUNDLE) {
        break;
      }
      for (int xNibble = 0; xNibble <= 3; ++xNibble) {
        switch (getXCode(xcodes, xNibble)) {
          case 1:
             // Java bytes are signed, so each byte difference ranges from -128 to 127. Each stored
             // value is the previous one plus the difference, and int overflow wraps.
             bigSample += guts[key++];
             storage[currentSample++] = bigSample;
             bigSample += guts[key++];
             storage[currentSample++] = bigSample;
             bigSample += guts[key++];
             storage[currentSample++] = bigSample;
             bigSample += guts[key++];
             storage[currentSample++] = bigSample;
             break;
           case 2:
             bigSample += LittleEndian.readShort(guts, key);
             storage[currentSample++] = bigSample;
             key += 2;
             bigSample += LittleEndian.readShort(guts, key);
             storage[currentSample++] = bigSample;
             key += 2;
             break;
           case 3:
             bigSample += LittleEndian.readInt(guts, key);
             storage[currentSample++] = bigSample;
             key += 4;
             break;
           default:
             break;
        }
      }
    }
    return storage;
  }

  public String toString() {
    return new StringBuffer()
          .append(getInstrumentID())
          .append("-")
          .append(getChannel())
          .append(":")
          .append(getSequenceNumber())
          .append(" @ ")
          .append(Realtime.getMinSecString(getStartTime()))
          .append("  ")
          .append(getNumSamples())
          .append(" samples at ")
          .append(getSampleRate())
          .append(" sps")
          .toString();
  }

}
