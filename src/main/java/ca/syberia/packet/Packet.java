package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/** Packet.
  * Base class of all packets. Subclasses typically wrap contiguous
  * blocks of bytes and provide methods to access the values
  * stored within them.
  */
public abstract class Packet implements Packable {

  /** Writes the packet into a new array of getDataLength() bytes.
    */
  public byte[] toBytes() {
    // Relies on writeTo filling exactly getDataLength() bytes from the offset.
    byte[] bytes = new byte[getDataLength()];
    writeTo(bytes, 0);
    return bytes;
  }

  public abstract int getDataType();

  public abstract int getDataLength();

  public abstract void writeTo(byte[] bytes, int offset);
  
  public abstract void readFrom(byte[] bytes, int offset, int length) throws InvalidInputException;

}
