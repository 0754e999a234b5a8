/*
 * Declares what an output target offers: pixel and size queries, startDoc/endDoc and
 * startPage/endPage calls that return a boolean, line and string drawing, and font switching with
 * text measurement. The constant status is 0. PrinterJob declares its own instance field with the
 * same name.
 */
package ca.syberia.sys;

public interface OutputJob
{
  public static final int status = 0;

  public abstract void PrinterJobConstructor(boolean isDialog);

  public abstract void end();

  public abstract OutputJob getCurrentPrinterJob();

  public abstract boolean isScreenJob();

  public abstract void finalize();

  public abstract int getHandle();

  public abstract int getHpixels();

  public abstract int getVpixels();

  public abstract int getHsize();

  public abstract int getVsize();

  public abstract boolean startDoc();

  public abstract boolean endDoc();

  public abstract boolean startPage();

  public abstract boolean endPage();

  public abstract void drawLine(int x1, int y1, int x2, int y2);

  public abstract void drawString(int x, int y, String text);

  public abstract int setFont(int font, boolean flag);

  public abstract int restoreFont();

  public abstract int stringHeight(String text);

  public abstract int stringWidth(String text);
}
