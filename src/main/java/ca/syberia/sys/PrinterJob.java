/*
 * Implements OutputJob by passing most calls to native methods from the nmxsysj library, which is
 * loaded once when the class is initialized. The constructor hands the dialog flag to the native
 * PrinterJobConstructor. After that, getHandle and isValid read pdcHandle, and a nonzero value
 * counts as valid. Through a PrinterJob reference, the field status (1) hides the interface
 * constant status (0).
 */
package ca.syberia.sys;

public class PrinterJob
  implements OutputJob
{
  public int numberOfWindowsInOtherPage;
  public int numberOfWindowsInFirstPage;
  private int pdcHandle;
  private int pdlgHandle;
  private int docInfoHandle;
  private int oldFontHandle;
  private int currentFontHandle;
  public int status = 1;

  static
  {
    System.loadLibrary("nmxsysj");
  }

  public OutputJob getCurrentPrinterJob()
  {
    return null;
  }

  public boolean isScreenJob()
  {
    return false;
  }

  public PrinterJob(boolean isDialog)
  {
    // Only Exception subclasses are caught and printed, so construction still returns an object.
    // An Error such as UnsatisfiedLinkError reaches the caller.
    try
    {
      PrinterJobConstructor(isDialog);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("ERROR in DLL");
    }
  }

  public native void PrinterJobConstructor(boolean isDialog);

  public native void end();

  public native void finalize();

  public int getHandle()
  {
    return this.pdcHandle;
  }

  public native int getHpixels();

  public native int getVpixels();

  public native int getHsize();

  public native int getVsize();

  public native boolean startDoc();

  public native boolean endDoc();

  public native boolean startPage();

  public native boolean endPage();

  public native void drawLine(int x1, int y1, int x2, int y2);

  public native void drawString(int x, int y, String text);

  public native int setFont(int font, boolean flag);

  public native int restoreFont();

  public native int stringHeight(String text);

  public native int stringWidth(String text);

  public boolean isValid()
  {
    return this.pdcHandle != 0;
  }
}
