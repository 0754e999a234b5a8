package ca.syberia.packet;

/** Marks a type that can be written to and read from a block of bytes. */
public interface Packable {
}
