/*
 * Holds a block of decoded samples tagged with a stream key, start time and sample rate, and
 * serializes it big-endian as an int key, a double start time, an int count, an int rate and then
 * one int per sample. It can be built from a caller's array, by decoding a DataPacket, or from
 * bytes through readFrom. writeTo and readFrom use the same offsets, so bytes written by one read
 * back with the other.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;

 /** A block of decompressed samples. Each sample is stored in a 4 byte
  * signed integer. This packet is typically the result of decompressing
  * a data packet.
  */
 public class DecompDataPacket extends Packet {

  public static final int MSG_TYPE = 0x04;

  /**
   * Each offset is the previous one plus the field's size: 4 for the key, 8 for the double time,
   * then 4 each, so samples start at 20.
   */
  static final int KEY_POSITION   = 0; // int
  static final int TIME_POSITION  = 4; // double
  static final int COUNT_POSITION = 12; // int
  static final int RATE_POSITION  = 16; // int
  static final int DATA_POSITION  = 20; // (contiguous) array of samples of signed ints value

  int key; // identifier of the stream this packet belongs to
  double startTime; // time in seconds of first sample.
  int[] samples;

  int numSamples;
  int sampleRate;

  public DecompDataPacket(int key, double startTime, int[] sampleStorage,
    int numSamples, int sampleRate) {
    this.key = key;
    this.startTime = startTime;
    this.numSamples = numSamples;
    this.sampleRate = sampleRate;
    // Only the first numSamples values are copied, so sampleStorage must hold at least that many
    // or arraycopy throws.
    samples = new int[numSamples];
    System.arraycopy(sampleStorage, 0, samples, 0, numSamples);
  }

  public DecompDataPacket(DataPacket packet) {
    // The key, start time and rate come from the DataPacket's header, and the count is the length
    // of the decoded array.
    key = packet.getKey();
    startTime = packet.getStartTime();
    samples = packet.getSamples();
    numSamples = samples.length;
    sampleRate = packet.getSampleRate();
  }

  public DecompDataPacket(byte[] userOwnedBytes, int offset, int length)
    throws InvalidInputException {
    readFrom(userOwnedBytes, offset, length);
  }

  /**
   * The caller's array needs getDataLength() bytes from offset; nothing here checks its size.
   */
  public void writeTo(byte[] userOwnedBytes, int offset) {
    BigEndian.writeInt(userOwnedBytes, offset + KEY_POSITION, key);
    BigEndian.writeDouble(userOwnedBytes, offset + TIME_POSITION, startTime);
    BigEndian.writeInt(userOwnedBytes, offset + COUNT_POSITION, numSamples);
    BigEndian.writeInt(userOwnedBytes, offset + RATE_POSITION, sampleRate);
    offset += DATA_POSITION;

    for (int i = 0; i < numSamples; i ++) {
      BigEndian.writeInt(userOwnedBytes, offset, samples[i]);
      offset += 4;
    }
  }

  public void readFrom(byte[] userOwnedBytes, int offset, int length)
    throws InvalidInputException {
    key = BigEndian.readInt(userOwnedBytes, offset + KEY_POSITION);
    startTime = BigEndian.readDouble(userOwnedBytes, offset + TIME_POSITION);
    numSamples = BigEndian.readInt(userOwnedBytes, offset + COUNT_POSITION);
    sampleRate = BigEndian.readInt(userOwnedBytes, offset + RATE_POSITION);
    // The count must fit in the bytes after the header, and length must equal exactly what that
    // count implies; for example a length of 32 accepts only a count of 3 (20 + 4 × 3).
    if (numSamples < 0 || numSamples > (length - DATA_POSITION) / 4
        || length != getDataLength()) {
      throw new InvalidInputException("DecompDataPacket");
    }
    samples = new int[numSamples];
    offset += DATA_POSITION;
    for (int i = 0; i < numSamples; i++) {
      samples[i] = BigEndian.readInt(userOwnedBytes, offset);
      offset += 4;
    }
  }

  public int getDataType() {
    return MSG_TYPE;
  }

  public int getDataLength() {
    return DATA_POSITION + 4 * numSamples;
  }

  public int getKey() {
    return key;
  }

  public double getStartTime() {
    return startTime;
  }

  public int getNumSamples() {
    return numSamples;
  }

  public int getSampleRate() {
    return sampleRate;
  }

  public int[] getSamples() {
    // A copy is returned, so changing it leaves this packet's samples as they were.
    int[] buffer = new int[numSamples];
    System.arraycopy(samples, 0, buffer, 0, numSamples);
    return buffer;
  }

  // Debugging utility
  public String toString() {
    Format three, two, six;
    three = new Format("%03d");
    two = new Format("%02d");
    six = new Format("%06.3f");

    // The key holds the instrument ID in its top 16 bits and the channel in its low 8 bits, the
    // layout built by NmxPacket.getKeyOf.
    int key_instrument = getKey()>>16;
    int model = Instrument.getModelOf(key_instrument);
    int unit = Instrument.getUnitOf(key_instrument);
    int channel = getKey() & 0xFF;

    // channels are shown counting from 1
    channel += 1;
    // Hours are dropped from the shown time: a start time of 3725.5 seconds appears as 02:05.500.
    int seconds = (int)getStartTime();
    return new StringBuffer()
          .append(Instrument.getModelNameOf(model))
          .append(three.form(unit))
          .append("-")
          .append(channel)
          .append(" @ ")
          .append( two.form( (seconds % 3600)/ 60) )
          .append(":")
          .append( six.form( getStartTime() % 60) )
          .append("  ")
          .append(getNumSamples())
          .append(" samples at ")
          .append(getSampleRate())
          .append(" sps")          
          .toString();

  }

}
