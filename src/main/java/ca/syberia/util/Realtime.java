package ca.syberia.util;

public class Realtime
{
  // Formats the minutes and seconds part of a time in seconds as "mm:ss.sss".
  public static String getMinSecString(double seconds)
  {
    Format minuteFormat = new Format("%02d");
    Format secondFormat = new Format("%06.3f");
    // Whole hours are dropped, so 3725.5 seconds gives minutes 2 and seconds 5.5.
    return String.valueOf(minuteFormat.form((int)seconds % 3600 / 60)) + ":" + secondFormat.form(seconds % 60.0D);
  }
}
