/*
 * Reads and writes integers, IEEE floats and zero-terminated strings in a byte array, with the
 * most significant byte at the lowest offset. No method checks bounds itself, so an index past the
 * end throws ArrayIndexOutOfBoundsException. Float and double go through the int and long routines
 * as raw bit patterns.
 */
package ca.syberia.util;

public class BigEndian
{
  public static int readInt(byte[] buffer, int offset)
  {
    // Each byte is masked with 0xFF because Java bytes are signed; without the mask, 0x80 would
    // spread ones into the upper bits. For example, bytes 12 34 56 78 (hex) give 0x12345678.
    return ((buffer[offset] & 0xFF) << 24) + ((buffer[(offset + 1)] & 0xFF) << 16) + ((buffer[(offset + 2)] & 0xFF) << 8) + (buffer[(offset + 3)] & 0xFF);
  }

  public static void writeInt(byte[] buffer, int offset, int value)
  {
    buffer[offset] = (byte)(value >> 24 & 0xFF);
    buffer[(offset + 1)] = (byte)(value >> 16 & 0xFF);
    buffer[(offset + 2)] = (byte)(value >> 8 & 0xFF);
    buffer[(offset + 3)] = (byte)(value & 0xFF);
  }

  public static short readShort(byte[] buffer, int offset)
  {
    return (short)(((buffer[offset] & 0xFF) << 8) + (buffer[(offset + 1)] & 0xFF));
  }

  public static void writeShort(byte[] buffer, int offset, short value)
  {
    buffer[offset] = (byte)(value >> 8 & 0xFF);
    buffer[(offset + 1)] = (byte)(value & 0xFF);
  }

  public static long readLong(byte[] buffer, int offset)
  {
    // Each byte is widened to long before shifting. Shifting an int by 56 would use only the low
    // five bits of the count, so it would shift by 24.
    return ((long)(buffer[offset] & 0xFF) << 56) + ((long)(buffer[(offset + 1)] & 0xFF) << 48) + ((long)(buffer[(offset + 2)] & 0xFF) << 40) + ((long)(buffer[(offset + 3)] & 0xFF) << 32) + ((long)(buffer[(offset + 4)] & 0xFF) << 24) + ((long)(buffer[(offset + 5)] & 0xFF) << 16) + ((long)(buffer[(offset + 6)] & 0xFF) << 8) + (buffer[(offset + 7)] & 0xFF);
  }

  public static void writeLong(byte[] buffer, int offset, long value)
  {
    buffer[offset] = (byte)(value >> 56 & 0xFF);
    buffer[(offset + 1)] = (byte)(value >> 48 & 0xFF);
    buffer[(offset + 2)] = (byte)(value >> 40 & 0xFF);
    buffer[(offset + 3)] = (byte)(value >> 32 & 0xFF);
    buffer[(offset + 4)] = (byte)(value >> 24 & 0xFF);
    buffer[(offset + 5)] = (byte)(value >> 16 & 0xFF);
    buffer[(offset + 6)] = (byte)(value >> 8 & 0xFF);
    buffer[(offset + 7)] = (byte)(value & 0xFF);
  }

  // The most significant byte is sign-extended.
  public static int readInt24(byte[] buffer, int offset)
  {
    // For bytes FF FF FE (hex), the first byte is -1, so the sum is -65536 + 65280 + 254 = -2.
    return (buffer[offset] << 16) + ((buffer[(offset + 1)] & 0xFF) << 8) + (buffer[(offset + 2)] & 0xFF);
  }

  public static void writeInt24(byte[] buffer, int offset, int value)
  {
    // Only the low 24 bits are stored. Values from -8388608 to 8388607 survive a round trip
    // through readInt24.
    buffer[offset] = (byte)(value >> 16 & 0xFF);
    buffer[(offset + 1)] = (byte)(value >> 8 & 0xFF);
    buffer[(offset + 2)] = (byte)(value & 0xFF);
  }

  public static float readFloat(byte[] buffer, int offset)
  {
    return Float.intBitsToFloat(readInt(buffer, offset));
  }

  public static void writeFloat(byte[] buffer, int offset, float value)
  {
    writeInt(buffer, offset, Float.floatToIntBits(value));
  }

  public static double readDouble(byte[] buffer, int offset)
  {
    return Double.longBitsToDouble(readLong(buffer, offset));
  }

  public static void writeDouble(byte[] buffer, int offset, double value)
  {
    writeLong(buffer, offset, Double.doubleToLongBits(value));
  }

  // Reads a zero-terminated string of at most maxLength bytes.
  public static String readString(byte[] buffer, int offset, int maxLength)
  {
    int length = 0;
    while ((length < maxLength) && (buffer[(offset + length)] != 0)) length++;
    // Bytes are decoded with the platform default charset. A zero byte at offset, or a maxLength
    // of 0, gives an empty string.
    if (length > 0) return new String(buffer, offset, length);
    return new String();
  }

  // Writes a zero-terminated string, truncated to fit in maxLength bytes.
  public static void writeString(byte[] buffer, int offset, String text, int maxLength)
  {
    byte[] bytes = text.getBytes();
    // One byte is kept for the terminator. For example, "hello" with maxLength 4 stores h, e, l
    // and then 0.
    int length = Math.min(bytes.length, maxLength - 1);
    if (length > 0) System.arraycopy(bytes, 0, buffer, offset, length);
    buffer[(offset + length)] = 0;
  }
}
