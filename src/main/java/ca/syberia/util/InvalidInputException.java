package ca.syberia.util;

import java.io.IOException;

/** Thrown when bytes cannot be read as a packet. */
public class InvalidInputException extends IOException
{
  public InvalidInputException(String message)
  {
    super(message);
  }
}
