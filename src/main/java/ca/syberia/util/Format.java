package ca.syberia.util;

import java.util.Locale;

/** printf-style formatting of one value, for example new Format("%03d").form(7) gives "007". */
public class Format
{
  private String pattern;

  public Format(String pattern)
  {
    this.pattern = pattern;
  }

  public String form(int value)
  {
    return String.format(Locale.ROOT, pattern, value);
  }

  public String form(double value)
  {
    return String.format(Locale.ROOT, pattern, value);
  }
}
