import ca.syberia.sys.PrinterJob;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Top-level window and owner of the shared state: menu items, configuration flags, the printer job
 * and the form's widget fields. The widget fields are filled in by InputFrame's constructor, so
 * any method reading a TextField, Checkbox or the list relies on an InputFrame having been built
 * first. In state 0 the menu enablement keeps the actions that read them unreachable until New,
 * Open or the last-file item has run.
 */
public class Frame1 extends Frame
{
  /**
   * Set once addNotify has grown the frame by its insets and shifted the children, so that a
   * second peer creation does not apply the adjustment twice.
   */
  boolean fComponentsAdjusted = false;

  
  MenuBar mainMenuBar;
  Menu    fileMenu;
  MenuItem miNew;
  MenuItem miOpen;
  MenuItem miClose;

  MenuItem miSave;
  MenuItem miSaveAs;

  MenuItem miPrinterSetup;

  MenuItem miLastFile;
  MenuItem miExit;
  Menu printMenu;
  MenuItem miStartPrinting;
  Menu previewMenu;
  MenuItem miStartPreviewing;
  MenuItem miPageUp;
  MenuItem miPageDown;
  MenuItem miPrintCurrentPage;
  MenuItem miStopPreviewing;
  Menu helpMenu;
  MenuItem miTopic;
  MenuItem miAbout;
  int currentState;  // 0 initial state, nothing selected;
  // 1 any of new, open was pressed. 
  boolean newPressed;
  /**
   * newPressed and openPressed select how endProcessing stores unsaved edits. New sets only
   * newPressed (Save As dialog), Open and the last-file item set only openPressed (save in place),
   * and Close clears both. Since the actions assign them together, at most one is true.
   */
  boolean openPressed;
  String  currentFileName;
  /**
   * True while there is nothing unsaved. New, MyTextListener (in state 1) and MyItemListener clear
   * it; loading a file, saving and closing set it again. endProcessing and miSave_Action return
   * immediately while it is true.
   */
  boolean nothingToStore = true;
  InputFrame inputFrame;
  /**
   * Suffix for generated names: starts at 0 and is incremented after each New, giving
   * NewLaserView0.cfg, then NewLaserView1.cfg, within one run.
   */
  int   newFileNumber;
  PrinterJob printerJob;
  /**
   * Page shown in the preview, counted from 1. miStartPreviewing_Action resets it to 1, the page
   * actions step it, and both MyCanvas and printCurrentPage read it to choose the page.
   */
  int   previewPageNumber;
    /**
     * Snapshot of the form, taken each time an argument array is built (startPrinting,
     * printCurrentPage, MyCanvas.paintAction). Numeric entries get a leading "0", so an empty
     * field becomes "0" and 40 becomes "040", which parses to the same number; the two start times
     * and the margin are only trimmed.
     */
    public String heightOfTrace;
    public String distanceBetweenTraces;
    public String durationPerWindow;
    public String clipLevel;
    public String startTimeOfSamples;
    public String durationOfSamples;
    public String startTimeOfPrintJob;
    public String timesOfPrintJob;
    public String intervalOfPrintJob;
    public String leftMargin;
    public boolean         separateTitlePage;
    /**
     * List items copied at the same moment; each item is a path followed by '#' and its clip
     * level.
     */
    String[] filenames;
  /////////////////////////////////////////////////////
  TextField TextHeightOfTrace;
  TextField TextDistanceBetweenTraces;
  TextField TextDurationPerWindow;
  TextField TextClipLevel;
  TextField TextStartTimeOfSamples;
  TextField TextDurationOfSamples;
  TextField TextStartTimeOfPrintJob;
  TextField TextTimesOfPrintJob;
  TextField TextIntervalOfPrintJob;
  TextField TextLeftMargin;
  Checkbox   wholeFile;
  Checkbox   scheduled;
  Checkbox   separatedTitle;
  Checkbox   checkbox;
  /**
   * Single-select list of chosen files, each shown as path#clip. saveInputFrame joins these items,
   * and the argument arrays take them as file names.
   */
  List       list;
  Button     add;
  Button     delete;
  Button     change;
  Canvas     canvas;
  /**
   * Constraints object shared by all layout steps. InputFrame mutates it field by field and leaves
   * it on the preview cell (gridx 1, gridy 0, gridwidth 10, weight 10, fill BOTH). Later calls
   * that swap the canvas and pass gbc therefore put the replacement in that same cell; changing
   * gbc between those points would move the canvas.
   */
  GridBagConstraints gbc = new GridBagConstraints();
  /////////////////////////////////////////////////////
  ScreenJob screenJob;
  /**
   * screenJob, previousPageNumber and previousCanvasSize form MyCanvas's render cache: a repaint
   * with the same page and size reuses screenJob instead of reading the files again. screenJob
   * starts null and is set back to null on stop, which forces a full render on the next paint.
   */
  int       previousPageNumber = -1;
  String    previousData = "";
  Dimension previousCanvasSize = new Dimension(0, 0);
  int       displaying;
  /**
   * Set by MyCanvas when LaserView cannot read the files during a preview; miStopPreviewing_Action
   * shows the runtime-error dialog once and clears it.
   */
  boolean   errorInPaint = false;
  /**
   * When true, miStopPreviewing_Action resets the cursor, shows a warning about too few samples
   * per line, and clears it.
   */
  boolean   lessSamplePerPixel = false;
  /**
   * Builds the menus, reads history.nmx to label the last-configuration item, puts the menus into
   * state 0, registers listeners and sizes the window. The menu items must exist before
   * startStateInitialization and the listener wiring, because both touch them.
   */
  public Frame1()
  {
    setMenuBar(mainMenuBar);
    // Created before startStateInitialization, which asks this job whether it is valid and
    // disables Printer Setup and Print Current Page if not.
    printerJob = new PrinterJob(false);
    mainMenuBar = new MenuBar();
    fileMenu = new Menu("File");
    
    // add items
    miNew = new MenuItem("New   ");
    fileMenu.add(miNew);
    miOpen = new MenuItem("Open...  ");
    fileMenu.add(miOpen);
    miClose = new MenuItem("Close");
    fileMenu.add(miClose);
    miSave  = new MenuItem("Save  ");
    fileMenu.add(miSave);
    miSaveAs = new MenuItem("Save As...");
    fileMenu.add(miSaveAs);
    fileMenu.addSeparator();
    miPrinterSetup = new MenuItem("Printer Setup...");
    fileMenu.add(miPrinterSetup);
    fileMenu.addSeparator();
    fileMenu.addSeparator();
    // Only the first line of history.nmx is used as the label. If the file cannot be opened, the
    // catch labels the item NONE and disables it; when it opens, the item stays enabled with
    // whatever that first line held.
    String lastFileName = null;
    try
    {
      LineNumberReader reader;
      reader = new LineNumberReader(new FileReader("history.nmx"));
      lastFileName = reader.readLine();
      miLastFile = new MenuItem("Last Opened Configuration: " + lastFileName);
    }
    catch (Exception e)
    {
      if (lastFileName == null || lastFileName.equals(""))
      {
        lastFileName  = "NONE";
      }
      miLastFile = new MenuItem("Last Opened Configuration: " + lastFileName);
      miLastFile.setEnabled(false);
    }
    fileMenu.add(miLastFile);
    fileMenu.addSeparator();
    miExit = new MenuItem("Exit");
    fileMenu.add(miExit);
    
    mainMenuBar.add(fileMenu);
    printMenu = new Menu("Print");
    
    miStartPrinting = new MenuItem("Start Printing ");
    printMenu.add(miStartPrinting);
    miPrintCurrentPage = new MenuItem("Print Current Page  ");
    printMenu.add(miPrintCurrentPage);
    
    mainMenuBar.add(printMenu);
    previewMenu = new Menu("Preview");
    
    miStartPreviewing = new MenuItem("Start Previewing ");
    previewMenu.add(miStartPreviewing);
    miStopPreviewing = new MenuItem("Stop Previewing ");
    previewMenu.add(miStopPreviewing);
    miPageUp = new MenuItem("PageUp ");
    previewMenu.add(miPageUp);
    miPageDown = new MenuItem("PageDown ");
    previewMenu.add(miPageDown);
    
    mainMenuBar.add(previewMenu);
    helpMenu = new Menu("Help");
    
    mainMenuBar.setHelpMenu(helpMenu); // Needed for help menu to be pulled right
    miTopic = new MenuItem("Help Topics ...");
    helpMenu.add(miTopic);
    helpMenu.addSeparator();
    miAbout = new MenuItem("About LaserView ...");
    helpMenu.add(miAbout);
    
    mainMenuBar.add(helpMenu);
    setMenuBar(mainMenuBar);
    
    // attach listeners
    startStateInitialization();
    // SymWindow handles the close button, and SymWindowSizeMonitor enforces the minimum window
    // size on each resize.
    SymWindow aSymWindow = new SymWindow(this);
    this.addWindowListener(aSymWindow);
    this.addComponentListener(new SymWindowSizeMonitor(this));
    // A single SymAction serves all menu items and tells them apart by comparing the event source
    // with each item field.
    SymAction lSymAction = new SymAction();
    miNew.addActionListener(lSymAction);
    miOpen.addActionListener(lSymAction);
    miClose.addActionListener(lSymAction);
    miSave.addActionListener(lSymAction);
    miSaveAs.addActionListener(lSymAction);
    miPrinterSetup.addActionListener(lSymAction);
    miLastFile.addActionListener(lSymAction);
    miExit.addActionListener(lSymAction);
    miStartPrinting.addActionListener(lSymAction);
    miStartPreviewing.addActionListener(lSymAction);
    miStopPreviewing.addActionListener(lSymAction);
    miPageUp.addActionListener(lSymAction);
    miPageDown.addActionListener(lSymAction);
    miPrintCurrentPage.addActionListener(lSymAction);
    miTopic.addActionListener(lSymAction);
    miAbout.addActionListener(lSymAction);
     
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Two thirds of the screen, placed one sixth in from the top-left so it sits near the centre.
    // Example: a 1920x1080 screen gives (1918*2/3, 1080*2/3) = 1278x720 at (320, 180).
    // SymWindowSizeMonitor keeps the window from shrinking to this size or below.
    setSize((screenSize.width - 2) * 2 / 3, (screenSize.height) * 2 / 3);
    setTitle("Examplesoft LaserView");
    // move the frame to near center of the screen.
    setLocation(screenSize.width / 6, screenSize.height / 6);
  }



  /**
   * Puts the menus into state 0: Close, Save and Save As are disabled, and the Print and Preview
   * menus are disabled as a whole. New, Open, Printer Setup, the last-file item, Exit and Help
   * keep whatever enabled state they had. If the printer job is not valid, Printer Setup and Print
   * Current Page are disabled as well.
   */
  private void startStateInitialization()
  {
    currentState = 0;
    miClose.setEnabled(false);
    miSave.setEnabled(false);
    miSaveAs.setEnabled(false);
    printMenu.setEnabled(false);
    previewMenu.setEnabled(false);
    if (!printerJob.isValid())
    {
      miPrinterSetup.setEnabled(false);
      miPrintCurrentPage.setEnabled(false);
    }
    
  }


  /**
   * Same as the default constructor, then replaces the fixed title with the given one.
   */
  public Frame1(String title)
  {
    this();
    setTitle(title);
  }

  public synchronized void setVisible(boolean b)
  {
    super.setVisible(b);
  }

  /**
   * Entry point. With no arguments it opens the editor window. With exactly one argument it takes
   * that argument as a configuration file path, prints it without the editor, and then exits. With
   * two or more arguments main returns without doing anything.
   */
  static public void main(String args[])
  {
    
    if (args.length == 0)
    {
      Frame1 self = new Frame1();
      self.setVisible(true);
    }
    else if (args.length == 1)
    {
      try
      {
        LineNumberReader inputReader;
        inputReader = new LineNumberReader(new FileReader(args[0]));
        // Reads the 14 lines in the order saveInputFrame writes them. A shorter file makes
        // readLine return null, the trim throws, and the catch below exits.
        boolean wholeFileChbox        = inputReader.readLine().trim().equals("1");
        String  startTimeOfSamples_   = inputReader.readLine().trim();
        String  durationOfSamples_    = inputReader.readLine().trim();
        String  clipLevel_            = inputReader.readLine().trim();
        String filenames_             = inputReader.readLine().trim();
        String  durationPerWindow_    = inputReader.readLine().trim();
        String   heightOfTrace_ = inputReader.readLine().trim();
        String  distanceBetweenTraces_ = inputReader.readLine().trim();
        String leftMargin_            = inputReader.readLine().trim();
        boolean separateTitlePage     = inputReader.readLine().trim().equals("1");
        boolean scheduled_            = inputReader.readLine().trim().equals("1");
        String  startTimeOfPrintJob_  = inputReader.readLine().trim();
        String  timesOfPrintJob_      = inputReader.readLine().trim();
        String  intervalOfPrintJob_   = inputReader.readLine().trim();
        StringTokenizer strt;
        // Filenames may be separated by commas, semicolons or line breaks. saveInputFrame joins
        // them with commas.
        strt = new StringTokenizer(filenames_, ",;\r\n");
        // Slots: height, window duration and clip, then one per file, two for -t when only part of
        // the data is used, and three for -s when scheduled. The + 2 + 1 below leaves room for -m,
        // -d and -x. Commas, semicolons and line breaks all separate file names here.
        int length = 3 + strt.countTokens();
        if (!wholeFileChbox)
          length += 2;
        if (scheduled_)
          length += 3;
        
        // Example: two files, Entire ringbuffer off, not scheduled gives length = 3 + 2 + 2 = 7.
        // The array then has 10 slots, filled as height, duration, clip, file1, file2, -t<start>,
        // sample duration, -m.., -d., -x...
        String argv_[] = new String[length + 2 + 1];
        argv_[0] = heightOfTrace_;
        argv_[1] = durationPerWindow_;
        argv_[2] = clipLevel_;
        for (int i = 3; strt.hasMoreTokens(); i++)
          argv_[i] = strt.nextToken();
        // strt was used up by the loop above, so a fresh tokenizer recounts the files to find the
        // first slot after them.
        int length_ = new StringTokenizer(filenames_, ",;\r\n").countTokens();
        int index = 3 + length_;
        if (!wholeFileChbox)
        {
          // The start time is glued onto the flag in one slot and the duration takes the next. -s
          // likewise glues its start onto the flag and adds repeats and interval as two more
          // slots.
          argv_[index] = new StringBuffer("-t").append(startTimeOfSamples_).toString();
          argv_[index + 1] = durationOfSamples_;
          index += 2;
        }
        if (scheduled_)
        {
          argv_[index] = new StringBuffer("-s").append(startTimeOfPrintJob_).toString();
          argv_[index + 1] = timesOfPrintJob_;
          argv_[index + 2] = intervalOfPrintJob_;
          index += 3;
        }
        // An empty margin falls back to -m20. Otherwise a 0 is put before the value, so 15 gives
        // -m015, which still parses as 15.
        if (leftMargin_.equals(""))
        {
          argv_[index] = "-m20";
        }
        else
        {
          argv_[index] = new StringBuffer("-m0").append(leftMargin_).toString();
        }
        // The last two slots carry the title-page choice as -dy or -dn and the trace distance
        // after -x.
        argv_[index + 1] = separateTitlePage ? "-dy" : "-dn";
        argv_[index + 2] = new StringBuffer("-x").append(distanceBetweenTraces_).toString();
        // A temporary frame with a wait cursor stands in for the editor window while
        // LaserView.main prints synchronously. Afterwards the frame is disposed, the printer job
        // is finalized if it is valid, and the process exits with status 0.
        PrinterJob printer = new PrinterJob(false);
        Frame printingFrame = new Frame("LaserView Printing");
        printingFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        printingFrame.setVisible(true);
        LaserView.main(argv_, printer, printingFrame, new PrintingDialog(printingFrame));
        printingFrame.dispose();
        if (printer.isValid())
          printer.finalize();
        System.out.println("Printing completed and LaserView exits");
        System.exit(0);
      }
      catch (Exception e)
      {
        // Any exception, from a missing file to an unparsable number, prints one line and exits
        // with status 0, the same status as success.
        System.out.println("Exception happened. System exit");
        System.exit(0);
      }
    }
  }

  /**
   * Grows the frame by its insets and shifts each existing child down and right by the top-left
   * inset, so sizes and positions set earlier describe the client area. Insets are known only once
   * the peer exists, so this work follows super.addNotify; the flag makes it a one-time step.
   */
  public void addNotify()
  {
    // Size is captured before the peer is created, so the inset growth is added to the size the
    // constructor set.
    Dimension size = getSize();
    
    super.addNotify();
    if (fComponentsAdjusted)
      return;
    // Adjust components according to the insets
    setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
    Component components[] = getComponents();
    for (int i = 0; i < components.length; i++)
    {
      Point p = components[i].getLocation();
      
      p.translate(getInsets().left, getInsets().top);
      components[i].setLocation(p);
    }
    fComponentsAdjusted = true;
  }

  // Used by SymWindow for WINDOW_CLOSING event
  void wdWindowClosing()
  {
    // endProcessing runs first so that unsaved edits are written, or offered through Save As for a
    // new configuration, before the window is disposed and the process exits.
    endProcessing();
    dispose();
    System.exit(0);
  }
  
  // Used by SymAction
  void miNew_Action()
  {
    // Only acts from state 0, when no configuration is open.
    if (currentState != 0 )
      return;
    // set state
    miNew.setEnabled(false);
    // Switches the menus to the open-configuration state. New, Open and the last-file item go off;
    // Close, Save, Save As, Start Printing and Start Previewing go on. Stop, page navigation and
    // Print Current Page stay off until a preview starts.
    miOpen.setEnabled(false);
    miClose.setEnabled(true);
    miLastFile.setEnabled(false);
    printMenu.setEnabled(true);
    miStartPrinting.setEnabled(true);
    previewMenu.setEnabled(true);
    miStartPreviewing.setEnabled(true);
    miStopPreviewing.setEnabled(false);
    miPageUp.setEnabled(false);
    miPageDown.setEnabled(false);
    miPrintCurrentPage.setEnabled(false);
    newPressed = true;
    openPressed = false;
    miSave.setEnabled(true);
    miSaveAs.setEnabled(true);
    // The generated name is relative to the working directory, and nothing is written to it here;
    // it becomes a file only on a later save. Example: the first New of a run gives
    // NewLaserView0.cfg.
    currentFileName = "NewLaserView" + newFileNumber + ".cfg";
    newFileNumber++;
    this.setTitle("New Laserview setting: " + currentFileName);
    // Creating InputFrame rebuilds all widget fields on this frame and places a MyCanvas in the
    // preview cell. The next lines take that MyCanvas out and put a plain Canvas in the same gbc
    // cell, so no preview rendering runs until Start Previewing.
    inputFrame = new InputFrame(this, this);
    if (canvas != null)
    {
      inputFrame.remove(canvas);
    }
    canvas = new Canvas();
    inputFrame.add(canvas, gbc);
    add(inputFrame);

    // validate the structure is needed. 
    inputFrame.validate();
    validate();
    
    // The no-argument overload ticks Entire ringbuffer and disables the sample-range and schedule
    // fields; it needs the widgets InputFrame just created.
    initializeInputFrame();
    currentState = 1;
    // Unlike Open, a new configuration starts out unsaved, so Close or Exit will route it through
    // Save As.
    nothingToStore = false;
    try
    {
      // history.nmx is overwritten with just the current path, with no line break. The label
      // update sits after the write inside the try, so it is skipped when writing fails.
      FileOutputStream fstream = new FileOutputStream("history.nmx");
      DataOutputStream dstream = new DataOutputStream(fstream);
      
      dstream.write(currentFileName.getBytes());
      miLastFile.setLabel("Last Opened Configuration: " + currentFileName);
      fstream.close();
    }
    catch (Exception e)
    {
      
      // A failure shows a dialog with the exception text and beeps three times; the method then
      // carries on.
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      aboutDialog.setVisible(true);
    }
    
    this.setVisible(true);
  }

  // Used by SymAction
  void miOpen_Action()
  {
    // Only acts from state 0. Cancelling the file dialog yields a null directory or file name, and
    // the method returns with nothing changed.
    if (currentState != 0)
      return;
    FileDialog l_1FileDialog = new FileDialog(this, "Open a LaserView Config file [*.cfg]", FileDialog.LOAD);
    l_1FileDialog.setVisible(true);
    
    if (l_1FileDialog.getDirectory() == null || l_1FileDialog.getFile() == null)
      return;
    this.currentFileName = l_1FileDialog.getDirectory() + l_1FileDialog.getFile();
    this.setTitle("Old Laserview setting:" + currentFileName);
    currentState = 1;
    miNew.setEnabled(false);
    miOpen.setEnabled(false);
    miClose.setEnabled(true);
    miLastFile.setEnabled(false);
    printMenu.setEnabled(true);
    miStartPrinting.setEnabled(true);
    previewMenu.setEnabled(true);
    miStartPreviewing.setEnabled(true);
    miStopPreviewing.setEnabled(false);
    miPageUp.setEnabled(false);
    miPageDown.setEnabled(false);
    miPrintCurrentPage.setEnabled(false);
    miSave.setEnabled(true);
    miSaveAs.setEnabled(true);
    inputFrame = new InputFrame(this, this);
    if (canvas != null)
      inputFrame.remove(canvas);
    canvas = new Canvas();
    inputFrame.add(canvas, gbc);
    add(inputFrame);
    // State is held at 0 while the file fills the fields, because MyTextListener marks edits only
    // in state 1; it becomes 1 again after loading.
    currentState = 0;
    inputFrame.validate();
    validate();
    // This should be called after validate()
    initializeInputFrame(currentFileName);
    try
    {
      FileOutputStream fstream = new FileOutputStream("history.nmx");
      DataOutputStream dstream = new DataOutputStream(fstream);
      dstream.write(currentFileName.getBytes());
      miLastFile.setLabel("Last Opened Configuration: " + currentFileName);
      fstream.close();
    }
    catch (Exception e)
    {
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      aboutDialog.setVisible(true);
    }
    
    // Open starts clean and sets openPressed, so endProcessing later saves edits back to this same
    // path without a dialog.
    currentState = 1;
    nothingToStore  =true;
    openPressed = true;
    newPressed = false;
    this.setVisible(true);
  }

  /**
   * Writes the 14-line configuration, each line ended by CRLF, in the order
   * initializeInputFrame(String) and main read it. Check boxes are written as 1 or 0, text fields
   * as typed, and the list as one comma-joined line. Any exception shows a dialog, and the write
   * is not retried.
   */
  public void saveInputFrame(String fileName)
  {
    try
    {
      FileOutputStream fstream = new FileOutputStream(fileName);
      DataOutputStream dstream = new DataOutputStream(fstream);
      
      if (wholeFile.getState())
      {
        dstream.write("1\r\n".getBytes());
      }
      else
      {
        dstream.write("0\r\n".getBytes());
      }
      dstream.write((TextStartTimeOfSamples.getText() + "\r\n").getBytes());
      dstream.write((TextDurationOfSamples.getText() + "\r\n").getBytes());
      dstream.write((TextClipLevel.getText() + "\r\n").getBytes());
      // Joins list items with commas and no trailing comma. Example: items a#500 and b#300 give
      // a#500,b#300; an empty list writes an empty line.
      String items[] = list.getItems();
      String listItem = "";
      for (int i = 0; i < items.length; i++)
      {
        if (listItem.length() != 0)
        {
          listItem = listItem + "," + items[i];
        }
        else
        {
          listItem = items[i];
        }
      }
      dstream.write((listItem + "\r\n").getBytes());
      dstream.write((TextDurationPerWindow.getText() + "\r\n").getBytes());
      dstream.write((TextHeightOfTrace.getText() + "\r\n").getBytes());
      dstream.write((TextDistanceBetweenTraces.getText() + "\r\n").getBytes());
      dstream.write((TextLeftMargin.getText() + "\r\n").getBytes());
      if (separatedTitle.getState())
      {
        dstream.write("1\r\n".getBytes());
      }
      else
      {
        dstream.write("0\r\n".getBytes());
      }
      if (scheduled.getState())
      {
        dstream.write("1\r\n".getBytes());
      }
      else
      {
        dstream.write("0\r\n".getBytes());
      }
      dstream.write((TextStartTimeOfPrintJob.getText() + "\r\n").getBytes());
      dstream.write((TextTimesOfPrintJob.getText() + "\r\n").getBytes());
      dstream.write((TextIntervalOfPrintJob.getText() + "\r\n").getBytes());
      
      dstream.close();
      fstream.close();
    }
    catch (Exception e)
    {
      
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      aboutDialog.setVisible(true);
    }
  }

  /**
   * Reads a configuration into the form in saveInputFrame's order; the widgets must already exist.
   * The check box states also decide which fields are enabled: the sample range only without
   * Entire ringbuffer, and the schedule fields only with scheduling. On a short or unreadable file
   * the catch shows a dialog, and the fields keep whatever was read so far.
   */
  public void initializeInputFrame(String fileName)
  {
    try
    {
      // State 0 during loading keeps MyTextListener from counting the loaded text as edits; the
      // callers set state 1 afterwards.
      currentState = 0;
      LineNumberReader reader = new LineNumberReader(new FileReader(fileName));
      wholeFile.setState(reader.readLine().trim().equals("1"));
      TextStartTimeOfSamples.setEnabled(!wholeFile.getState());
      TextDurationOfSamples.setEnabled(!wholeFile.getState());
      TextStartTimeOfSamples.setText(reader.readLine().trim());
      TextDurationOfSamples.setText(reader.readLine().trim());
      TextClipLevel.setText(reader.readLine().trim());
      TextStartTimeOfSamples.setEnabled(!wholeFile.getState());
      TextDurationOfSamples.setEnabled(!wholeFile.getState());
      // List items may be separated by commas, semicolons or line breaks. Each item keeps its
      // "#clip" suffix.
      String configStr = reader.readLine().trim();
      // Callers build a fresh InputFrame first, so the list starts empty. The first added item is
      // selected so the Scale and Deselect buttons have a default target.
      StringTokenizer stok = new StringTokenizer(configStr, ",;\n\r");
      while (stok.hasMoreTokens())
      {
        list.add(stok.nextToken());
      }
      if (list.getItemCount() != 0)
      {
        list.select(0);
      }
      TextDurationPerWindow.setText(reader.readLine().trim());
      TextHeightOfTrace.setText(reader.readLine().trim());
      TextDistanceBetweenTraces.setText(reader.readLine().trim());
      TextLeftMargin.setText(reader.readLine().trim());
      separatedTitle.setState(reader.readLine().trim().equals("1"));
      // toggle the checkbox before loading the stored state
      scheduled.setState(true);
      scheduled.setState(false);
      scheduled.setState(reader.readLine().trim().equals("1"));
      // Previewing refuses scheduled configurations, so Start Previewing is turned off for them.
      if (scheduled.getState())
      {
        miStartPreviewing.setEnabled(false);
      }
      String  thetime = reader.readLine().trim();
      // schedule fields are only editable when scheduling is enabled
      TextStartTimeOfPrintJob.setEnabled(scheduled.getState());
      TextTimesOfPrintJob.setEnabled(scheduled.getState());
      TextIntervalOfPrintJob.setEnabled(scheduled.getState());
      TextStartTimeOfPrintJob.setText(thetime);
      TextTimesOfPrintJob.setText(reader.readLine().trim());
      TextIntervalOfPrintJob.setText(reader.readLine().trim());
      TextStartTimeOfPrintJob.setEnabled(scheduled.getState());
      TextTimesOfPrintJob.setEnabled(scheduled.getState());
      TextIntervalOfPrintJob.setEnabled(scheduled.getState());
      reader.close();
      
      // Set last so that the loaded form counts as saved.
      nothingToStore = true;
    }
    catch (Exception e)
    {
      
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      aboutDialog.setVisible(true);
    }
  }

  // Used by SymAction
  void miClose_Action()
  {
    // checkInput runs with messages off, which makes it return false whatever the fields hold, so
    // closing is not blocked.
    if (checkInput(false)) return;
    displaying = 0;
    // Re-enables the form in case a preview locked it; endProcessing then stores pending edits
    // before the form is torn down.
    enableInput(true);
    endProcessing();
    this.setTitle("LaserView");
    newPressed = false;
    openPressed = false;
    miNew.setEnabled(true);
    miOpen.setEnabled(true);
    miLastFile.setEnabled(true);
    miStartPreviewing.setEnabled(true);
    // A plain Canvas replaces any preview MyCanvas before the form is removed from the frame. The
    // frame then returns to state 0 with nothing to store.
    if (canvas != null) inputFrame.remove(canvas);
    canvas = new Canvas();
    inputFrame.add(canvas);
    miClose.setEnabled(false);
    miSave.setEnabled(false);
    miSaveAs.setEnabled(false);
    printMenu.setEnabled(false);
    previewMenu.setEnabled(false);
    currentState = 0;
    nothingToStore = true;
    this.remove(inputFrame);
    inputFrame.validate();
    validate();
    this.setVisible(true);
  }

  // Used by SymAction
  void miSave_Action(boolean generateErrorMessages)
  {
    // Saves in place to currentFileName without asking for a file. Returns at once when nothing is
    // unsaved, or when checkInput reports an error, which with messages on also shows the dialogs.
    if (nothingToStore)
      return;
    if (checkInput(generateErrorMessages))
      return;
    FileDialog fileDialog = new FileDialog(this, "Save File: " + currentFileName, FileDialog.SAVE);
    
    try
    {
      // history.nmx is updated before the configuration is written, so the last-file item points
      // at this path even if the save itself fails.
      FileOutputStream fs = new FileOutputStream("history.nmx");
      DataOutputStream ds = new DataOutputStream(fs);
      ds.write(currentFileName.getBytes());
      miLastFile.setLabel("Last Opened Configuration: " + currentFileName);
      fs.close();
    }
    catch (Exception e)
    {
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      aboutDialog.setVisible(true);
    }
    fileDialog.dispose();
    nothingToStore = true;
    miSave.setEnabled(false);
    // After saving, Save is disabled until the next edit re-enables it through a listener.
    saveInputFrame(currentFileName);
    nothingToStore  =true;
    openPressed  =false;
  }

  // Used by SymAction
  void miSaveAs_Action(boolean generateErrorMessages)
  {
    // Unlike Save, this does not check nothingToStore first.
    if (checkInput(generateErrorMessages))
      return;
    FileDialog fileDialog = new FileDialog(this, "Save " + currentFileName + " As... ", FileDialog.SAVE);
    fileDialog.setVisible(true);
    
    // Cancelling the dialog returns before anything is written or changed.
    if (fileDialog.getDirectory() == null || fileDialog.getFile() == null)
      return;
    String l_sFileName = fileDialog.getDirectory() + fileDialog.getFile();
    saveInputFrame(l_sFileName);
    // The chosen path becomes the current file and is recorded in history.nmx. If that record
    // fails, the method returns before the title and Save state are updated.
    currentFileName = l_sFileName;
    try
    {
      FileOutputStream fs = new FileOutputStream("history.nmx");
      DataOutputStream ds = new DataOutputStream(fs);
      ds.write(l_sFileName.getBytes());
      miLastFile.setLabel("Last Opened Configuration: " + currentFileName);
      fs.close();
    }
    catch (Exception e)
    {
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      aboutDialog.setVisible(true);
      return;
    }
    fileDialog.dispose();
    
    nothingToStore = true;
    miSave.setEnabled(false);
    this.setTitle("LaserView Setting: " + currentFileName);
  }

  // Used by SymAction
  void miPrinterSetup_Action()
  {
    
    // Opens a new printer job with setup (argument true). Status -1 returns silently and any other
    // nonzero status shows a failure dialog. Status 0 replaces the current job, but only when the
    // current job is itself valid with status 0.
    PrinterJob l_newPrinterJob = new PrinterJob(true);
    if (l_newPrinterJob.status == -1)
    {
      return;
    }
    else if (l_newPrinterJob.status != 0)
    {
      AboutDialog aboutDialog = new AboutDialog(this, "Printer SetUp Failer", true, "Failed to setup printer", "Try later on", "");
      
      aboutDialog.setVisible(true);
    }
    else
    {
      if (printerJob.isValid() && printerJob.status == 0)
      {
        printerJob = l_newPrinterJob;
      }
    }
  }

  /** 
 * Write the inputframe info to the appropriate
 * configuration file if the config changed.
 * If the state is new the fileDialog will be used
 */
  public void endProcessing()
  {
    if (nothingToStore)return;
    // Both saves pass false, so checkInput shows nothing and returns false, and invalid fields do
    // not stop the save. With neither flag set, nothing is written.
    if (newPressed)
    {
      miSaveAs_Action(false);
    }
    else if (openPressed)
    {
      miSave_Action(false);
    }
  }

  // Used by SymAction
  void miLastFile_Action()
  {
    // Same steps as miOpen_Action, except that the path comes from the first line of history.nmx
    // instead of a file dialog.
    if (currentState != 0)
      return;
    
    String lastFileName = null;
    try
    {
      LineNumberReader reader = new LineNumberReader(new FileReader("history.nmx"));
      lastFileName = reader.readLine();
      reader.close();
    }
    catch (Exception e)
    {
      
      AboutDialog aboutDialog = new AboutDialog(this, "Error Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      aboutDialog.setVisible(true);
      return;
    }
    // An empty history file makes readLine return null; that case gets its own message instead of
    // an attempt to open a null path.
    if (lastFileName == null)
    {
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "history.nmx content Error.", "Can not find the lastest used file!", "Try to open an old file. ");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      aboutDialog.setVisible(true);
      return;
    }
    
    currentFileName = lastFileName;
    this.setTitle("Laserview setting:" + currentFileName);
    currentState = 1;
    miNew.setEnabled(false);
    miOpen.setEnabled(false);
    miClose.setEnabled(true);
    miLastFile.setEnabled(false);
    printMenu.setEnabled(true);
    miStartPrinting.setEnabled(true);
    previewMenu.setEnabled(true);
    miStartPreviewing.setEnabled(true);
    miStopPreviewing.setEnabled(false);
    miPageUp.setEnabled(false);
    miPageDown.setEnabled(false);
    miPrintCurrentPage.setEnabled(false);
    // Save starts disabled here, while Save As stays enabled.
    miSave.setEnabled(false);
    miSaveAs.setEnabled(true);
    inputFrame = new InputFrame(this, this);
    if (canvas != null)
      inputFrame.remove(canvas);
    canvas = new Canvas();
    inputFrame.add(canvas, gbc);
    add(inputFrame);
    // State is 0 while loading and then 1, for the same reason as in miOpen_Action.
    currentState = 0;
    inputFrame.validate();
    validate();
    // This should be called after validate()
    initializeInputFrame(currentFileName);
    currentState = 1;
    nothingToStore = true;
    openPressed = true;
    newPressed = false;
    try
    {
      FileOutputStream fstream = new FileOutputStream("history.nmx");
      DataOutputStream dstream = new DataOutputStream(fstream);
      dstream.write(currentFileName.getBytes());
      miLastFile.setLabel("Last Opened Configuration: " + currentFileName);
      fstream.close();
    }
    catch (Exception e)
    {
      AboutDialog aboutDialog = new AboutDialog(this, "Exception Message", true, "Exception" + e, "", "LaserView Will shutdown.");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      aboutDialog.setVisible(true);
    }
    this.setVisible(true);
  }

  // Used by SymAction
  void miExit_Action()
  {
    // Pending edits are stored before the quit dialog appears, so declining to quit leaves them
    // already saved.
    endProcessing();
    QuitDialog l_QuitDialog = new QuitDialog(this, true);
    l_QuitDialog.setVisible(true);
    
    if (l_QuitDialog.saysClose())
    {
      this.dispose();
      System.exit(0);
    }
  }

  /** Check the validity of textfield in InputFrame. 
  * return true indicates there is some errors.
  */
  boolean checkInput(boolean generateErrorMessages)
  {
    // l_bHasAnyError is set only inside the branches that also show a dialog. With
    // generateErrorMessages false the method therefore returns false whatever the fields hold;
    // with true it returns true when any check failed. Each failing check shows its own non-modal
    // dialog, so several can appear at once.
    boolean l_bHasAnyError = false;
    int errorOccurred = 0;  // checking start time of samples.
    
    StringTokenizer strok = new StringTokenizer(TextStartTimeOfSamples.getText().trim(), "-:_, \r\n");
    // The start time must split into exactly six integers on '-', ':', '_', ',', space or line
    // breaks. The bounds are loose: month 0-12, day 0-31, hour 0-24, minute and second 0-60, and
    // the year need only be non-negative. A non-numeric part jumps to the catch.
    if (strok.countTokens() != 6)errorOccurred = 1;
    else try
    {
      String stringY = strok.nextToken();
      String stringM = strok.nextToken();
      String stringD = strok.nextToken();
      String stringh = strok.nextToken();
      String stringm = strok.nextToken();
      String strings = strok.nextToken();
      if (new Integer(stringY).intValue() < 0)errorOccurred = 1;
      if (new Integer(stringM).intValue() < 0 || new Integer(stringM).intValue() > 12)errorOccurred = 1;
      if (new Integer(stringD).intValue() < 0 || new Integer(stringD).intValue() > 31)errorOccurred = 1;
      if (new Integer(stringh).intValue() < 0 || new Integer(stringh).intValue() > 24)errorOccurred = 1;
      if (new Integer(stringm).intValue() < 0 || new Integer(stringm).intValue() > 60)errorOccurred = 1;
      if (new Integer(strings).intValue() < 0 || new Integer(strings).intValue() > 60)errorOccurred = 1;
    }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false,
          "StartTime format error.", "The format is:", "       year-month-da_hour:minute:second");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    // The schedule start uses the same six-part rule and is checked whether or not scheduling is
    // enabled.
    errorOccurred = 0;  //checking start time of scheduled print job.
    strok = new StringTokenizer(TextStartTimeOfPrintJob.getText().trim(), "-:_, \r\n");
    if (strok.countTokens() != 6)errorOccurred = 1;
    else try
    {
      String stringY = strok.nextToken();
      String stringM = strok.nextToken();
      String stringD = strok.nextToken();
      String stringh = strok.nextToken();
      String stringm = strok.nextToken();
      String strings = strok.nextToken();
      if (new Integer(stringY).intValue() < 0)errorOccurred = 1;
      if (new Integer(stringM).intValue() < 0 || new Integer(stringM).intValue() > 12)errorOccurred = 1;
      if (new Integer(stringD).intValue() < 0 || new Integer(stringD).intValue() > 31)errorOccurred = 1;
      if (new Integer(stringh).intValue() < 0 || new Integer(stringh).intValue() > 24)errorOccurred = 1;
      if (new Integer(stringm).intValue() < 0 || new Integer(stringm).intValue() > 60)errorOccurred = 1;
      if (new Integer(strings).intValue() < 0 || new Integer(strings).intValue() > 60)errorOccurred = 1;
    }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, "StartTime of scheduled print job formar error.",
          "The format is:", "       year-month-day-hour-minute");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    errorOccurred = 0;  // checking duration of samples
    // Durations take three integers, and '_' is not a separator here. Example: the default
    // 20-00-00 splits into 20, 00, 00 and passes, while 20-00 has two parts and fails. Hours have
    // no upper bound.
    strok = new StringTokenizer(TextDurationOfSamples.getText().trim(), "-:, \r\n");
    if (strok.countTokens() != 3)errorOccurred = 1;
    else try
    {
      String stringh = strok.nextToken();
      String stringm = strok.nextToken();
      String strings = strok.nextToken();
      if (new Integer(stringh).intValue() < 0)errorOccurred = 1;
      if (new Integer(stringm).intValue() < 0 || new Integer(stringm).intValue() > 60)errorOccurred = 1;
      if (new Integer(strings).intValue() < 0 || new Integer(strings).intValue() > 60)errorOccurred = 1;
    }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, "Duration Of Samples format error.",
          "The format is:", "        hour-minute-second");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    // Same three-part rule for the time covered by one trace line.
    errorOccurred = 0;  // checking duration of a trace line
    strok = new StringTokenizer(TextDurationPerWindow.getText().trim(), "-:, \r\n");
    if (strok.countTokens() != 3)errorOccurred = 1;
    else try
    {
      String stringh = strok.nextToken();
      String stringm = strok.nextToken();
      String strings = strok.nextToken();
      if (new Integer(stringh).intValue() < 0)errorOccurred = 1;
      if (new Integer(stringm).intValue() < 0 || new Integer(stringm).intValue() > 60)errorOccurred = 1;
      if (new Integer(strings).intValue() < 0 || new Integer(strings).intValue() > 60)errorOccurred = 1;
    }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, "Duration Of of line format error.", "The format is:",
          "        hour-minute-second");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    errorOccurred = 0;  // checking interval of print jobs
    // Interval check: same three-part rule, but '_' is accepted as a separator.
    strok = new StringTokenizer(TextIntervalOfPrintJob.getText().trim(), "-:_, \r\n");
    if (strok.countTokens() != 3)errorOccurred = 1;
    else try
    {
      String stringh = strok.nextToken();
      String stringm = strok.nextToken();
      String strings = strok.nextToken();
      if (new Integer(stringh).intValue() < 0)errorOccurred = 1;
      if (new Integer(stringm).intValue() < 0 || new Integer(stringm).intValue() > 60)errorOccurred = 1;
      if (new Integer(strings).intValue() < 0 || new Integer(strings).intValue() > 60)errorOccurred = 1;
    }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, "Interval between two print Job format error.",
          "The format is:", "        hour-minute-second");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    errorOccurred = 0;  // checking clip level.
    // Clip level, trace height and trace distance must be above zero. Left margin and repeat
    // count may be zero.
    try { if ((new Integer(TextClipLevel.getText())).intValue() <= 0)errorOccurred = 1; }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, "Default clip level error.",
          "Default clip level is a non-negative number.", "");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    // Single-number fields are parsed without trim, so a space around the digits counts as an
    // error. The height must be above zero.
    errorOccurred = 0;  // checking height of a trace line.
    try { if ((new Integer(TextHeightOfTrace.getText())).intValue() <= 0)errorOccurred = 1; }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, "Height of a trace line error.",
          "Height of a trace line is a non-negative number.", "");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    errorOccurred = 0;  // checking distance between two traces
    try { if ((new Integer(TextDistanceBetweenTraces.getText())).intValue() <= 0)errorOccurred = 1; }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false,
          "Distance Between two Traces error.", "Distance Between two Traces is a non-negative number.", " if less than height of line, traces overlats");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    errorOccurred = 0;  // Checking left margin.
    // Left margin and repeat count accept zero; negative values fail.
    try { if ((new Integer(TextLeftMargin.getText())).intValue() < 0)errorOccurred = 1; }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, "Left Margin error.",
          "Left margin is a positive number(mm).", "");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    errorOccurred = 0;  //Checking Times of Print Jobs
    try { if ((new Integer(TextTimesOfPrintJob.getText())).intValue() < 0)errorOccurred = 1; }
    catch (NumberFormatException e) { errorOccurred = 1; }
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, " Times of Print Jobs error.",
          "Times of Print Jobs is a positive number.", "");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    
    errorOccurred = 0;
    // At least one file must be listed.
    if (list.getItems() == null || list.getItems().length == 0)  //checking whether file(s) are selected
      errorOccurred = 1;
    if (errorOccurred != 0 && generateErrorMessages)
    {
      AboutDialog l_ErrorMessageDialog = new AboutDialog(this, "Error Message", false, " No ringbuffer file specified!",
          "At least one file needed!", "");
      this.getToolkit().beep();
      this.getToolkit().beep();
      this.getToolkit().beep();
      
      l_ErrorMessageDialog.setVisible(true);
      l_bHasAnyError = true;
    }
    return l_bHasAnyError;
  }

  // Used by SymAction
  void miStartPrinting_Action()
  {
    
    // The print runs on a worker thread while the dialog is shown here. The thread disposes the
    // dialog when printing ends, unless it was cancelled.
    PrintingDialog dialog = new PrintingDialog(this);
    StartPrinting_ActionThread thr = new StartPrinting_ActionThread(this, dialog);
    thr.start();
    dialog.setVisible(true);
  }

  /**
   * Runs on StartPrinting_ActionThread. It validates with messages on, snapshots the form into the
   * public fields, builds the same argument layout as main, and passes it to LaserView.main with
   * this frame's printerJob and the dialog. A validation failure returns before the cursor or
   * title change.
   */
  void startPrinting(PrintingDialog dialog )
  {
    String[] argv_;
    if (checkInput(true))
      return;
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    this.setTitle("LaserView: " + currentFileName);
    // Zero-prefixing keeps empty fields numeric: 40 becomes 040 and an empty field becomes 0. The
    // duration 1-0-0 becomes 01-0-0, which splits into the same hours.
    heightOfTrace = new StringBuffer("0").append(TextHeightOfTrace.getText()).toString();
    distanceBetweenTraces = new StringBuffer("0").append(TextDistanceBetweenTraces.getText()).toString();
    durationPerWindow = new StringBuffer("0").append(TextDurationPerWindow.getText()).toString();
    clipLevel = new StringBuffer("0").append(TextClipLevel.getText()).toString();
    startTimeOfSamples = TextStartTimeOfSamples.getText().trim();
    durationOfSamples = new StringBuffer("0").append(TextDurationOfSamples.getText().trim()).toString();
    startTimeOfPrintJob = TextStartTimeOfPrintJob.getText().trim();
    timesOfPrintJob = new StringBuffer("0").append(TextTimesOfPrintJob.getText().trim()).toString();
    intervalOfPrintJob = new StringBuffer("0").append(TextIntervalOfPrintJob.getText().trim()).toString();
    leftMargin = TextLeftMargin.getText().trim();
    separateTitlePage = this.separatedTitle.getState();
    filenames = list.getItems();
    
    // Sized exactly as in main: 3 plus the files, +2 without Entire ringbuffer, +3 when scheduled,
    // then 3 trailing flag slots.
    int length = 3 + filenames.length;
    if (!wholeFile.getState())
      length += 2;
    if (scheduled.getState())
      length += 3;
    
    argv_ = new String[length + 2 + 1];
    argv_[0] = heightOfTrace;
    argv_[1] = durationPerWindow;
    argv_[2] = clipLevel;
    for (int i = 3; i < 3 + filenames.length; i++)
      argv_[i] = filenames[i - 3];
    int index = 3 + filenames.length;
    if (!wholeFile.getState())
    {
      argv_[index] = new StringBuffer("-t").append(startTimeOfSamples).toString();
      argv_[index + 1] = durationOfSamples;
      index += 2;
    }
    if (scheduled.getState())
    {
      argv_[index] = new StringBuffer("-s").append(startTimeOfPrintJob).toString();
      argv_[index + 1] = timesOfPrintJob;
      argv_[index + 2] = intervalOfPrintJob;
      index += 3;
    }
    if (leftMargin.equals(""))
    {
      argv_[index] = "-m20";
    }
    else
    {
      // The margin slot uses the raw field text; only the emptiness test uses the trimmed copy.
      argv_[index] = new StringBuffer("-m0").append(this.TextLeftMargin.getText()).toString();
    }
    argv_[index + 1] = separateTitlePage ? "-dy" : "-dn";
    argv_[index + 2] = new StringBuffer("-x").append(distanceBetweenTraces).toString();
    try
    {
        LaserView.main(argv_, printerJob, this, dialog );
    }
    catch (IOException e)
    {
      new AboutDialog(this, false, "Exception", String.valueOf(e), "").setVisible(true);
    }
    // Title and cursor are restored after LaserView.main returns or throws IOException.
    this.setTitle("LaserView :" + currentFileName);
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  // Used by SymAction
  void miTopic_Action()
  {
    // Starts an external program on laserview.hlp in the working directory without waiting for it;
    // a failure to start only prints to standard output.
    try
    {
      Runtime.getRuntime().exec("notepad laserview.hlp");
    }
    catch (IOException e)
    {
      System.out.println("Missing Laserview.hlp file. ");
      return;
    }
  }

  /** enable or disable #inputframe components */
  public void enableInput(boolean state)
  {
    // Called with false when a preview starts, and with true when it stops or the configuration
    // closes. With true it enables every listed field, including the sample-range and schedule
    // fields that the check boxes otherwise keep disabled.
    this.TextHeightOfTrace.setEnabled(state);
    this.TextDistanceBetweenTraces.setEnabled(state);
    this.TextDurationPerWindow.setEnabled(state);
    this.TextClipLevel.setEnabled(state);
    
    this.TextStartTimeOfSamples.setEnabled(state);
    
    this.TextDurationOfSamples.setEnabled(state);
    
    this.TextStartTimeOfPrintJob.setEnabled(state);
    
    this.TextTimesOfPrintJob.setEnabled(state);
    
    this.TextIntervalOfPrintJob.setEnabled(state);
    
    this.TextLeftMargin.setEnabled(state);
    
    this.wholeFile.setEnabled(state);
    this.scheduled.setEnabled(state);
    this.separatedTitle.setEnabled(state);
    this.checkbox.setEnabled(state);
    this.list.setEnabled(state);
    this.add.setEnabled(state);
    this.delete.setEnabled(state);
    this.change.setEnabled(state);
  }

  // Used by SymAction
  void miStartPreviewing_Action()
  {
    
    // The form is locked before validation and unlocked again on each early return, so a preview
    // only starts with the form locked.
    enableInput(false);
    if (checkInput(true))
    {
      enableInput(true);
      return;
    }
    // Scheduled configurations cannot be previewed. Start Previewing is disabled here, and
    // MyItemListener re-enables it when scheduling is switched off.
    if (scheduled.getState())
    {
      miStartPreviewing.setEnabled(false);
      new AboutDialog(this, "Warning", false , "", "Scheduled printing job can't be previewed!", "").setVisible(true);
      
      enableInput(true);
      return;
    }
    if (canvas != null)
      inputFrame.remove(canvas);
    // MyCanvas goes into the preview cell through the shared gbc. previewPageNumber is set to 1
    // before validate, so the first paint renders page 1.
    canvas = new MyCanvas(this);
    inputFrame.add(canvas, gbc);
    previewPageNumber = 1;
    inputFrame.validate();
    validate();
    this.setVisible(true);
    miStartPreviewing.setEnabled(false);
    // Printing the previewed page needs a valid printer job.
    if (printerJob.isValid())
    {
      miPrintCurrentPage.setEnabled(true);
    }
    else
    {
      miPrintCurrentPage.setEnabled(false);
    }
    miStopPreviewing.setEnabled(true);
    // PageUp is left disabled; moving forward with PageDown enables it.
    miPageDown.setEnabled(true);
  }

  // Used by SymAction
  void miStopPreviewing_Action()
  {
    // Unlocks the form, swaps MyCanvas for a plain Canvas in the same cell, resets the preview
    // menu items, and drops screenJob so the next preview renders from scratch. MyCanvas also
    // calls this itself when the files fail to load.
    enableInput(true);
    inputFrame.remove(canvas);
    displaying = 0;
    if (canvas != null)
      remove(canvas);
    
    miPageUp.setEnabled(false);
    canvas = new Canvas();
    inputFrame.add(canvas, gbc);
    miPageDown.setEnabled(false);
    
    miStopPreviewing.setEnabled(false);
    miStartPreviewing.setEnabled(true);
    miPrintCurrentPage.setEnabled(false);
    this.setTitle("LaserView   " + currentFileName);
    screenJob = null;

    validate();
    this.setVisible(true);
    
    // report an error flagged while painting the preview
    if (errorInPaint)
    {
      // Each flag is reported once and is cleared before its dialog appears.
      errorInPaint = false;
      new AboutDialog(this, "Error at runtime", false, "", "Dynamic error", "Exit Laserview and try again.").setVisible(true);
    }
    if (lessSamplePerPixel)
    {
      lessSamplePerPixel = false;
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      new AboutDialog(this, "Warning ", false, "Because there are less samples,", "Correceness is not guranteed", "Please increase time duration per line").setVisible(true);
      
    }
    validate();
    this.setVisible(true);
  }

  // Used by SymAction
  void miPageDown_Action()
  {
    // No upper bound here; MyCanvas disables PageDown when LaserView reports there is no such
    // page. The repaint renders again because the page number no longer matches
    // previousPageNumber.
    previewPageNumber++;
    this.canvas.repaint();
    this.setVisible(true);
    miPageUp.setEnabled(true);
  }

  // Used by SymAction
  void miPageUp_Action()
  {
    // No lower bound here; MyCanvas disables PageUp when the page number is 1.
    previewPageNumber--;
    this.canvas.repaint();
    miPageDown.setEnabled(true);
  }

  // Used by SymAction
  void miPrintCurrentPage_Action()
  {
    
    // The dialog text is set before the worker thread starts, and the dialog is then shown while
    // printCurrentPage runs.
    PrintingDialog dialog = new PrintingDialog(this);
    dialog.setTitle("Printing Current Page");
    dialog.setLabel1("");
    dialog.setLabel2("");
    dialog.setLabel3(" To Cancel printing press the button:");
    PrintCurrentPage_ActionThread thr = new PrintCurrentPage_ActionThread(this, dialog);
    thr.start();
    dialog.setVisible(true);
  }

  /**
   * Runs on PrintCurrentPage_ActionThread and prints just previewPageNumber. It builds the same
   * argument array as MyCanvas and parses it back into numbers. It then opens a document on
   * printerJob, builds a LaserView, prints the one page and closes the document. It does not call
   * checkInput, so it relies on the validation done when the preview started.
   */
  void printCurrentPage(PrintingDialog dialog)
  {
    String argv_[];
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    this.setTitle("LaserView: " + currentFileName);
    heightOfTrace = new StringBuffer("0").append(TextHeightOfTrace.getText()).toString();
    distanceBetweenTraces = new StringBuffer("0").append(TextDistanceBetweenTraces.getText()).toString();
    durationPerWindow = new StringBuffer("0").append(TextDurationPerWindow.getText()).toString();
    clipLevel = new StringBuffer("0").append(TextClipLevel.getText()).toString();
    startTimeOfSamples = TextStartTimeOfSamples.getText().trim();
    durationOfSamples = new StringBuffer("0").append(TextDurationOfSamples.getText().trim()).toString();
    startTimeOfPrintJob = TextStartTimeOfPrintJob.getText().trim();
    timesOfPrintJob = new StringBuffer("0").append(TextTimesOfPrintJob.getText().trim()).toString();
    intervalOfPrintJob = new StringBuffer("0").append(TextIntervalOfPrintJob.getText().trim()).toString();
    leftMargin = TextLeftMargin.getText().trim();
    separateTitlePage = this.separatedTitle.getState();
    filenames = list.getItems();
    
    int length = 3 + filenames.length;
    if (!wholeFile.getState())
      length += 2;
    if (scheduled.getState())
      length += 3;
    
    // The layout must match what the parser below and LaserView.main expect: trace height,
    // window duration, clip, files, optional -t pair, optional -s triple, then -m, -d and -x.
    argv_ = new String[length + 2 + 1];
    argv_[0] = heightOfTrace;
    argv_[1] = durationPerWindow;
    argv_[2] = clipLevel;
    for (int i = 3; i < 3 + filenames.length; i++)
      argv_[i] = filenames[i - 3];
    int index = 3 + filenames.length;
    if (!wholeFile.getState())
    {
      argv_[index] = new StringBuffer("-t").append(startTimeOfSamples).toString();
      argv_[index + 1] = durationOfSamples;
      index += 2;
    }
    if (scheduled.getState())
    {
      argv_[index] = new StringBuffer("-s").append(startTimeOfPrintJob).toString();
      argv_[index + 1] = timesOfPrintJob;
      argv_[index + 2] = intervalOfPrintJob;
      index += 3;
    }
    if (leftMargin.equals(""))
    {
      argv_[index] = "-m20";
    }
    else
    {
      argv_[index] = new StringBuffer("-m0").append(TextLeftMargin.getText()).toString();
    }
    argv_[index + 1] = separateTitlePage ? "-dy" : "-dn";
    argv_[index + 2] = new StringBuffer("-x").append(distanceBetweenTraces).toString();
    
    
    int DistanceBetweenTraces = 0;  // distance between two traces
    int MarginLeft = 0;
    boolean titleOnSeparatePage = false;
    // The array has at least six slots (three values plus three trailing flags), so this branch
    // runs for any form.
    if (argv_.length >= 4)
    {
      int heightOfTraceInMM = (new Integer(argv_[0])).intValue();
      // Window duration in seconds, with 'h', 'm', 's', '-', ':' and whitespace separating the
      // parts. Example: 01-0-0 gives 1*3600 = 3600, and 0-30-15 gives 15 + 30*60 = 1815.
      StringTokenizer t = new StringTokenizer(argv_[1], "-: hmsHMS\n\t\r");
      String ht = t.nextToken();
      String mt = t.nextToken();
      String st = t.nextToken();
      int tDurationOfWindow = (new Integer(st)).intValue() + (new Integer(mt)).intValue() * 60 + (new Integer(ht)).intValue() * 3600;
      int clipLevel = (new Integer(argv_[2])).intValue();
      int i = 3;
      // File names run from slot 3 up to the first entry starting with '-', which is where the
      // flags begin.
      while (i < argv_.length && !argv_[i].substring(0, 1).equals("-"))
        ++i;
      String[] tFileNames = new String[i - 3];
      for (int j = 3; j < i; j++)
        tFileNames[j - 3] = argv_[j];
      //timecommand is optional
      boolean enterAll = true;
      String time = "";
      double totalDuration = 0;
      // -t needs its value slot after it, hence the bound. The flag is recognised by its first two
      // characters, and the time text after it is kept for the date parse below.
      if (i < argv_.length - 1)
      {
        String command = argv_[i].substring(0, 2);
        if (command.equals("-t"))
        {
          enterAll = false;
          time = argv_[i].substring(2, argv_[i].length());
          StringTokenizer t1 = new StringTokenizer(argv_[i + 1], "-: hmsHMS\n\t\r");
          String h = t1.nextToken();
          String m = t1.nextToken();
          String s = t1.nextToken();
          // Example: the default sample duration 020-00-00 gives 20*3600 = 72000 seconds.
          totalDuration = (new Integer(s)).intValue() + (new Integer(m)).intValue() * 60 + (new Integer(h)).intValue() * 3600;
          i += 2;
        }
      }
      //scheduling command is optional
      int nTimes = 0;
      String startTimeofSchedule = "";
      boolean noSchedule = true;
      long timeOfSchedule = 0;
      // -s occupies three slots; stepping i past them keeps the -m, -d and -x lookups aligned.
      if (i < argv_.length - 2)
      {
        String command = argv_[i].substring(0, 2);
        if (command.equals("-s"))
        {
          noSchedule = false;
          startTimeofSchedule = argv_[i].substring(2, argv_[i].length());
          nTimes = (new Integer(argv_[i + 1])).intValue();
          StringTokenizer t1 = new StringTokenizer(argv_[i + 2], "-: hmsHMS\n\t\r");
          String h = t1.nextToken();
          String m = t1.nextToken();
          String s = t1.nextToken();
          timeOfSchedule = (new Integer(s)).intValue() + (new Integer(m)).intValue() * 60 + (new Integer(h)).intValue() * 3600;
          i += 3;
        }
      }
      //left margin is optional
      if (i < argv_.length)
      {
        // Example: -m020 gives MarginLeft 20, and the default -m20 gives the same.
        String command = argv_[i].substring(0, 2);
        if (command.equals("-m"))
        {
          String temp = argv_[i].substring(2, argv_[i].length());
          MarginLeft = (new Integer(temp)).intValue();
          i++;
        }
      }
      // separate title page command is optional
      if (i < argv_.length)
      {
        // The -d branch does not advance i, so the -x flag is looked for at i + 1, one slot past
        // -d.
        String command = argv_[i].substring(0, 2);
        if (command.equals("-d"))
        {
          String titleArg = argv_[i].substring(2, argv_[i].length());
          if (titleArg.trim().equals("y") || titleArg.trim().equals("Y"))
          {
            titleOnSeparatePage = true;
          }
          else
          {
            titleOnSeparatePage = false;
          }
        }
      }
      // distance between lines is optional, default 0
      int k = i + 1;
      if (k < argv_.length)
      {
        String command = argv_[k].substring(0, 2);
        if (command.equals("-x"))
        {
          String number = argv_[k].substring(2, argv_[k].length());
          DistanceBetweenTraces = (new Integer(number)).intValue();
        }
      }
      
      long DateMillis = 0;
      
      // With a -t range, the start time must split into six numbers. The month is made 0-based for
      // GregorianCalendar, and the resulting instant is later passed as seconds (DateMillis /
      // 1000). A wrong count prints a message and returns.
      if (!enterAll)
      {
        StringTokenizer dateTokens = new StringTokenizer(time, "-:_@ \t");
        if (dateTokens.countTokens() != 6)
        {
          System.out.println("Time Format Error. ");
          System.out.println("Time Format: year-month-date-hour-minute, e.g.: 1998-5-30-16-38");
          
          return;
        }
        int y = (new Integer(dateTokens.nextToken())).intValue();
        int m = (new Integer(dateTokens.nextToken())).intValue();
        m = m - 1;
        int d = (new Integer(dateTokens.nextToken())).intValue();
        int h = (new Integer(dateTokens.nextToken())).intValue();
        int minu = (new Integer(dateTokens.nextToken())).intValue();
        int s = (new Integer(dateTokens.nextToken())).intValue();
        Calendar c = new GregorianCalendar(y, m, d, h, minu, s);
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = c.getTime();
        DateMillis = date.getTime();
      }
      // startDoc opens the document. Each error exit below calls endDoc before returning, and the
      // normal path ends the document after the page.
      printerJob.startDoc();
      LaserView lv;
      // Whole-file data uses the constructor without a time range; otherwise the start and the
      // duration, both in seconds, are passed.
      if (enterAll)
      {
        try
        {
          lv = new LaserView(this,printerJob, heightOfTraceInMM, tDurationOfWindow, clipLevel, tFileNames, DistanceBetweenTraces, titleOnSeparatePage);
        }
        catch (IOException ex)
        {
          setTitle("Preview " + currentFileName);
          this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          
          new AboutDialog(this, "File Format Error", false, "", "Please check whether you select", "correct RingBuffer file(s) ").setVisible(true);
          printerJob.endDoc();
          return;
        }
        // Converts the margin into device units in proportion to lv.dimension.width /
        // lv.pjob.getHsize(). Example: MarginLeft 20, width 4800 and getHsize 200 give vSpace 480
        // and widthOfWindow 4320.
        lv.vSpace = MarginLeft * lv.dimension.width / lv.pjob.getHsize();
        lv.widthOfWindow = lv.dimension.width - lv.vSpace;
        
      }
      else
      {
        try
        {
          lv = new LaserView(this,printerJob, heightOfTraceInMM, tDurationOfWindow, clipLevel, tFileNames, DateMillis / 1000L, totalDuration, DistanceBetweenTraces, titleOnSeparatePage);
        }
        catch (IOException ex)
        {
          setTitle("Preview " + currentFileName);
          this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          
          new AboutDialog(this, "File Format Error", false, "", "Please check whether you select", "correct RingBuffer file(s) ").setVisible(true);
          printerJob.endDoc();
          
          return;
        }
        lv.vSpace = MarginLeft * lv.dimension.width / lv.pjob.getHsize();
        lv.widthOfWindow = lv.dimension.width - lv.vSpace;
      }
      try
      {
          // Prints only the page the preview is showing, passing the dialog along.
          lv.printPage(previewPageNumber, dialog);
      }
      catch (IOException ex)
      {
        new AboutDialog(this, "Error in printing", false, "", "Exception in run time", String.valueOf(ex)).setVisible(true);
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        printerJob.endDoc();
        return;
      }
      lv.finalize();
      printerJob.endDoc();
    }
    this.setTitle("Preview " + currentFileName);
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // The worker thread also disposes the dialog after this returns, unless it was cancelled.
    if (!dialog.isCanceled) dialog.dispose();
  }

  
  
  // Used by SymAction
  void miAbout_Action()
  {
    AboutDialog aboutDialog = new AboutDialog(this, "About LaserView", false, "LaserView " + 1.7, "Copyright (C) 1998, 1999, 2000 Examplesoft Inc.", "");
    aboutDialog.setVisible(true);
  }

  /**
   * Defaults for a new configuration: the whole data file, so the sample-range fields are off, and
   * no schedule, so the schedule fields are off.
   */
  public void initializeInputFrame()
  {
    wholeFile.setState(true);
    TextStartTimeOfSamples.setEnabled(false);
    TextDurationOfSamples.setEnabled(false);
    TextStartTimeOfPrintJob.setEnabled(false);
    TextTimesOfPrintJob.setEnabled(false);
    TextIntervalOfPrintJob.setEnabled(false);
  }

  /**
   * Dispatches each menu event by comparing its source with the menu item fields. Save and Save As
   * are invoked with error messages on, unlike the silent calls from endProcessing.
   */
  class SymAction implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();
      
      if (object == miNew)
      {
        miNew_Action();
      }
      else if (object == miOpen)
      {
        miOpen_Action();
      }
      else if (object == miClose)
      {
        miClose_Action();
      }
      else if (object == miSave)
      {
        miSave_Action(true);
      }
      else if (object == miSaveAs)
      {
        miSaveAs_Action(true);
      }
      else if (object == miPrinterSetup)
      {
        miPrinterSetup_Action();
      }
      else if (object == miLastFile)
      {
        miLastFile_Action();
      }
      else if (object == miStartPrinting)
      {
        miStartPrinting_Action();
      }
      else if (object == miStartPreviewing)
      {
        miStartPreviewing_Action();
      }
      else if (object == miStopPreviewing)
      {
        miStopPreviewing_Action();
      }
      else if (object == miPageUp)
      {
        miPageUp_Action();
      }
      else if (object == miPageDown)
      {
        miPageDown_Action();
      }
      else if (object == miPrintCurrentPage)
      {
        miPrintCurrentPage_Action();
      }
      else if (object == miTopic)
      {
        miTopic_Action();
      }
      else if (object == miAbout)
      {
        miAbout_Action();
      }
      else if (object == miExit)
      {
        miExit_Action();
      }
    }
  }

  /**
   * Finalizes a valid printer job on any closing event it receives. It then lets wdWindowClosing
   * save and exit only when the event comes from the frame.
   */
  static class SymWindow extends WindowAdapter
  {
    private final Frame1 frame;

    public void windowClosing(WindowEvent event)
    {
      // clean up printerjob when the window is closed
      if (frame.printerJob.isValid())
        frame.printerJob.finalize();
      Object object = event.getSource();
      if (object == frame)
        frame.wdWindowClosing();
    }

    SymWindow(Frame1 frame)
    {
        this.frame = frame;
    }
  }

  /**
   * Runs startPrinting off the event thread and disposes the dialog afterwards, unless the user
   * cancelled it.
   */
  static class StartPrinting_ActionThread extends Thread
  {
      private final Frame1 frame;
      PrintingDialog dialog;
      StartPrinting_ActionThread(Frame1 frame, PrintingDialog dialog) 
      {
          this.frame = frame;
          this.dialog = dialog;
      }
      public void run()
      {
           frame.startPrinting(dialog);
           if (!dialog.isCanceled) dialog.dispose(); 
           
      }
  }
  /**
   * Same pattern, for printing the current preview page.
   */
  static class PrintCurrentPage_ActionThread extends Thread
  {
      private final Frame1 frame;
      PrintingDialog dialog;
      PrintCurrentPage_ActionThread(Frame1 frame, PrintingDialog dialog) 
      {
          this.frame = frame;
          this.dialog = dialog;
      }
      public void run()
      {
           frame.printCurrentPage(dialog);
           if (!dialog.isCanceled) dialog.dispose(); 
           
      }
  }
  /**
   * Any change of a check box or of the list selection marks the form as edited, whatever the
   * state, and recomputes enablement. Entire ringbuffer disables the sample start and duration.
   * Enable scheduling enables the three schedule fields and disables Start Previewing.
   */
  class MyItemListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent event)
    {
      nothingToStore = false;
      miSave.setEnabled(true);
      if (wholeFile.getState())
      {
        TextStartTimeOfSamples.setEnabled(false);
        
        TextDurationOfSamples.setEnabled(false);
      }
      else
      {
        TextStartTimeOfSamples.setEnabled(true);
        
        TextDurationOfSamples.setEnabled(true);
      }
      if (scheduled.getState())
      {
        miStartPreviewing.setEnabled(false);
        TextStartTimeOfPrintJob.setEnabled(true);
        TextTimesOfPrintJob.setEnabled(true);
        TextIntervalOfPrintJob.setEnabled(true);
      }
      else
      {
        miStartPreviewing.setEnabled(true);
        TextStartTimeOfPrintJob.setEnabled(false);
        TextTimesOfPrintJob.setEnabled(false);
        TextIntervalOfPrintJob.setEnabled(false);
      }
    }
  }

  /**
   * Text changes count as unsaved only in state 1, so loaders that fill fields in state 0 leave
   * nothingToStore alone; Save is enabled in either case.
   */
  class MyTextListener implements TextListener
  {
    public void textValueChanged(TextEvent event)
    {
      if (currentState == 1)
      {
        nothingToStore = false;
      }
      miSave.setEnabled(true);
    }
  }

  /**
   * Form panel. Its constructor creates the input widgets and stores them into the owning Frame1's
   * fields, then lays out a data column on the left and the preview canvas on the right. A new
   * InputFrame therefore replaces the widgets the frame refers to. It also handles the Select,
   * Deselect and Scale buttons.
   */
  static public class InputFrame extends Panel implements ActionListener
  {
    private final Frame1 frame;
    Frame parent;
    Canvas space;
    /**
     * Directory last used by Select, so the next file dialog opens there; it starts at the working
     * directory.
     */
    private String currentDir;

    public InputFrame(Frame1 frame, Frame parent)
    {
        this.frame = frame;
      space = new Canvas();
      currentDir = ".";
      this.parent = parent;
      //////////////////////////////////////////////
      MyTextListener listener = frame.new MyTextListener();
      {
        // Defaults: height and distance 40, window 1-0-0, clip 500, sample duration 20-00-00,
        // repeats 1, interval 00-00-00, margin 20.
        frame.TextHeightOfTrace = new TextField("40", 2);
        frame.TextHeightOfTrace.addTextListener(listener);
        frame.TextDistanceBetweenTraces = new TextField("40", 2);
        frame.TextDistanceBetweenTraces.addTextListener(listener);
        frame.TextDurationPerWindow = new TextField("1-0-0", 8);
        frame.TextDurationPerWindow.addTextListener(listener);
        frame.TextClipLevel = new TextField("500", 8);
        frame.TextClipLevel.addTextListener(listener);
        // Current time in GMT as year-month-day_hour:minute:second. This six-part form is one
        // checkInput accepts, and it serves as the default start of both the samples and the
        // schedule.
        Calendar c = new GregorianCalendar();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timenow = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE)
          + ":" + c.get(Calendar.SECOND);
        
        frame.TextStartTimeOfSamples = new TextField(timenow);
        frame.TextStartTimeOfSamples.addTextListener(listener);
        frame.TextDurationOfSamples = new TextField("20-00-00", 8);
        frame.TextDurationOfSamples.addTextListener(listener);
        frame.TextStartTimeOfPrintJob = new TextField(timenow);
        frame.TextStartTimeOfPrintJob.addTextListener(listener);
        frame.TextTimesOfPrintJob = new TextField("1");
        frame.TextTimesOfPrintJob.addTextListener(listener);
        frame.TextIntervalOfPrintJob = new TextField("00-00-00", 8);
        frame.TextIntervalOfPrintJob.addTextListener(listener);
        frame.TextLeftMargin = new TextField("20", 2);
        frame.TextLeftMargin.addTextListener(listener);
        frame.wholeFile = new Checkbox();
        frame.scheduled = new Checkbox();
        frame.separatedTitle = new Checkbox();
        
        // One item listener watches both check boxes and the list.
        MyItemListener l = frame.new MyItemListener();
        frame.scheduled.addItemListener(l);
        frame.wholeFile.addItemListener(l);
        frame.checkbox = new Checkbox();
        // This MyCanvas is placed in the preview cell below; callers such as miNew_Action replace
        // it with a plain Canvas straight away.
        frame.canvas = new MyCanvas(frame);
        frame.list = new List(5, false);
        frame.list.addItemListener(l);
        frame.add = new Button(" Select ");
        frame.delete = new Button("Deselect");
        frame.change = new Button("Scale");
        frame.add.addActionListener(this);
        frame.delete.addActionListener(this);
        frame.change.addActionListener(this);
      }
      //////////////////////////////////////////////
      Panel dp; // dataPanel
      {
        // Each cell reuses gbc as the previous one left it, so only the fields that differ are
        // set. Moving a block therefore changes the constraints of what follows it.
        dp = new Panel();
        dp.setLayout(new GridBagLayout());
        frame.gbc.gridwidth = 1;
        frame.gbc.gridheight = 1;
        frame.gbc.fill = GridBagConstraints.VERTICAL;
        frame.gbc.weightx = 1.0;
        frame.gbc.weighty = 1.0;
        // data label;
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 0;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(new Label("    DATA:", Label.LEFT), frame.gbc);
        // whole log file; 
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 1;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Entire ringbuffer: ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 1;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.wholeFile, frame.gbc);
        // start time of data segment
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 2;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("StartTime(y-m-d-h-m) of Data Segment: ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 2;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextStartTimeOfSamples, frame.gbc);
        // Duration of data segment
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 3;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Duration(h-m-s) of Data Segment: ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 3;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextDurationOfSamples, frame.gbc);
        // Default clip level
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 4;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Default Vertical Scale(counts): ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 4;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextClipLevel, frame.gbc);
        // "Selected ringbuffer(s): "
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 5;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Selected ringbuffer(s): ", Label.RIGHT), frame.gbc);
        // list
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 6;
        // The list spans rows 6 to 10 across both columns; gridheight and gridwidth are then reset
        // for the button row.
        frame.gbc.gridheight = 5;
        frame.gbc.gridwidth = 2;
        frame.gbc.anchor = GridBagConstraints.CENTER;
        dp.add(frame.list, frame.gbc);
        // button panel
        Panel bp = new Panel();
        bp.add(frame.add);
        bp.add(frame.delete);
        bp.add(frame.change);
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 11;
        frame.gbc.anchor = GridBagConstraints.CENTER;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 2;
        dp.add(bp, frame.gbc);
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 12;
        frame.gbc.gridwidth = 2;
        dp.add(new Label(" ", Label.CENTER), frame.gbc);
        // "    Page Layout:"
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 13;
        frame.gbc.anchor = GridBagConstraints.WEST;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        dp.add(new Label("    Page Layout:", Label.LEFT), frame.gbc);
        // Trace duration(hms)
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 14;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Trace duration(h-m-s): ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 14;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextDurationPerWindow, frame.gbc);
        // Trace height (mm)
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 15;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Trace height(mm): ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 15;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextHeightOfTrace, frame.gbc);
        // Distance between two lines (mm)
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 16;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Distance between traces(mm): ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 16;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextDistanceBetweenTraces, frame.gbc);
        // Page left margin (mm)
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 17;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Page left margin(mm): ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 17;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextLeftMargin, frame.gbc);
        // Title on a separate page
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 18;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Title on a separate page: ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 18;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.separatedTitle, frame.gbc);
        // filler
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 19;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label(" ", Label.RIGHT), frame.gbc);
        // label Print schedule:
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 20;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(new Label("    Print schedule: ", Label.LEFT), frame.gbc);
        // Enable scheduling
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 21;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Enable scheduling: ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 21;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.scheduled, frame.gbc);
        // Schedule start time
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 22;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Start time(y-m-d-h-m): ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 22;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextStartTimeOfPrintJob, frame.gbc);
        // Number of repeats
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 23;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Number of repeats: ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 23;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextTimesOfPrintJob, frame.gbc);
        // Repeat interval(h-m-s)
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 24;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label("Repeat interval(h-m-s): ", Label.RIGHT), frame.gbc);
        frame.gbc.gridx = 1;
        frame.gbc.gridy = 24;
        frame.gbc.gridheight = 1;
        frame.gbc.gridwidth = 1;
        frame.gbc.anchor = GridBagConstraints.WEST;
        dp.add(frame.TextIntervalOfPrintJob, frame.gbc);
        frame.gbc.gridx = 0;
        frame.gbc.gridy = 25;
        frame.gbc.anchor = GridBagConstraints.EAST;
        dp.add(new Label(" ", Label.RIGHT), frame.gbc);
      }
      setLayout(new GridBagLayout());
      // The data column keeps its natural size, with no x weight and no fill. The canvas cell then
      // takes weight 10 and fill BOTH and absorbs the spare space.
      frame.gbc.weightx = 0.0;
      frame.gbc.fill = GridBagConstraints.NONE;
      // First InputPanel
      frame.gbc.gridx = 0;
      frame.gbc.gridy = 0;
      frame.gbc.gridheight = 1;
      frame.gbc.gridwidth = 1;
      frame.gbc.anchor = GridBagConstraints.WEST;
      add(dp, frame.gbc);
      // preview canvas
      frame.gbc.weightx = 10;
      frame.gbc.weighty = 10;
      frame.gbc.gridx = 1;
      frame.gbc.gridy = 0;
      frame.gbc.gridwidth = 10;
      frame.gbc.fill = GridBagConstraints.BOTH;
      frame.gbc.anchor = GridBagConstraints.CENTER;
      add(frame.canvas, frame.gbc);
      this.setVisible(true);
    }

    /**
     * Buttons are identified by their action command, which defaults to the label, so these
     * strings must match the labels exactly, including the spaces in " Select ".
     */
    public void actionPerformed(ActionEvent event)
    {
      String action = event.getActionCommand();
      if (action.equals(" Select "))  //  add
      {
        // Adds the chosen file as directory + name + '#' + the current clip level. Example: clip
        // 500 and file a.rb give <dir>a.rb#500.
        FileDialog fDialog = new FileDialog(parent, "Select a RingBuffer File", FileDialog.LOAD);
        fDialog.setDirectory(currentDir);
        fDialog.setVisible(true);
        currentDir = fDialog.getDirectory();
        String name = fDialog.getFile();
        String directory = fDialog.getDirectory();
        String clip = frame.TextClipLevel.getText();
        if (name != null && !name.equals(""))
          frame.list.add(directory + name + "#" + clip);
        frame.list.select(0);
      }
      else if (action.equals("Deselect")) // Delete
      {
        // The list was created single-select, so at most one index is removed; the first remaining
        // item is then selected.
        int[] indexes = frame.list.getSelectedIndexes();
        if (indexes != null)
        {
          for (int i = 0; i < indexes.length; i++)
            frame.list.remove(indexes[i]);
        }
        if (frame.list.getItemCount() != 0) frame.list.select(0);
      }
      else
          
        if (action.equals("Scale")) // Change
        {
          // Scale needs a selected item. The item is split at '#' into its label and integer scale
          // for the dialog. When the dialog returns a result, the item becomes label#result and
          // the result also becomes the default clip level; with no result, the original text is
          // written back.
          if (frame.list.getSelectedItems() == null ||
          frame.list.getSelectedItems().length == 0)
            return;
          String item = "";
          int[] indexes = frame.list.getSelectedIndexes();
          if (indexes == null)return;
          item = frame.list.getItem(indexes[0]);
          
          ScaleDialog dlg = new ScaleDialog(parent, "Change Scale", true);
          StringTokenizer t = new StringTokenizer(item, "#");
          dlg.setLabel(t.nextToken());
          dlg.setScale((new Integer(t.nextToken())).intValue());
          dlg.setVisible(true);
          
          if (dlg.getResult() != null)
          {
            item = dlg.getLabel() + "#" + dlg.getResult();
            frame.TextClipLevel.setText(dlg.getResult());
          }
          frame.list.replaceItem(item, indexes[0]);
          if (frame.list.getItemCount() != 0) frame.list.select(0);
        }
        else if (action.equals("Cancel"))
        {
        }
    }
  }

  /**
   * Preview canvas. paint renders the current page through LaserView onto a ScreenJob built on
   * this canvas, and reuses the last render when neither the page nor the size has changed.
   */
  static class MyCanvas extends Canvas
  {
      private final Frame1 frame;
    

    public void paint(Graphics g)
    {
        // Every exception stops here and is printed, so a failed render, including the file-format
        // IOException below, never reaches AWT.
        try
        {
            paintAction(g);
        }
        catch (Exception e)
        {
            System.out.println("Exception in paint thread:" + e);
        }
    }
    
    public void paintAction(Graphics g) throws IOException
    {
      String argv_[];
      int previewPageNumber_ = frame.previewPageNumber;
      Dimension size = this.getSize();
      // Cache test: with an existing screenJob, the same page and the same canvas size, only
      // endPage is called and the files are not read again. Otherwise a new ScreenJob is built
      // while a wait cursor is shown.
      if (!(frame.screenJob != null && previewPageNumber_ == frame.previousPageNumber && size.equals(frame.previousCanvasSize)))
      {
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        frame.screenJob = new ScreenJob(this, frame.printerJob);
      }
      else
      {
        frame.screenJob.endPage();
        return;
      }
      Dimension canvasSize = this.getSize();
      // Border on the top, left and bottom edges; the right edge is drawn at width - 4 after the
      // page.
      frame.screenJob.drawLine(0, 0, canvasSize.width - 1, 0);
      frame.screenJob.drawLine(0, 0, 0, canvasSize.height - 1);
      frame.screenJob.drawLine(0, canvasSize.height - 1, canvasSize.width - 1, canvasSize.height - 1);
      
      frame.setTitle("LaserView: " + frame.currentFileName);
      frame.heightOfTrace = new StringBuffer("0").append(frame.TextHeightOfTrace.getText()).toString();
      frame.distanceBetweenTraces = new StringBuffer("0").append(frame.TextDistanceBetweenTraces.getText()).toString();
      frame.durationPerWindow = new StringBuffer("0").append(frame.TextDurationPerWindow.getText()).toString();
      frame.clipLevel = new StringBuffer("0").append(frame.TextClipLevel.getText()).toString();
      frame.startTimeOfSamples = frame.TextStartTimeOfSamples.getText().trim();
      frame.durationOfSamples = new StringBuffer("0").append(frame.TextDurationOfSamples.getText().trim()).toString();
      frame.startTimeOfPrintJob = frame.TextStartTimeOfPrintJob.getText().trim();
      frame.timesOfPrintJob = new StringBuffer("0").append(frame.TextTimesOfPrintJob.getText().trim()).toString();
      frame.intervalOfPrintJob = new StringBuffer("0").append(frame.TextIntervalOfPrintJob.getText().trim()).toString();
      frame.leftMargin = frame.TextLeftMargin.getText().trim();
      frame.separateTitlePage = frame.separatedTitle.getState();
      frame.filenames = frame.list.getItems();
      
      // The argument layout and the parsing below match printCurrentPage, except that LaserView
      // draws onto screenJob instead of printerJob.
      int length = 3 + frame.filenames.length;
      if (!frame.wholeFile.getState())
        length += 2;
      if (frame.scheduled.getState())
        length += 3;
      
      // The layout must match the parser below: trace height, window duration, clip, files,
      // optional -t pair, optional -s triple, then -m, -d and -x.
      argv_ = new String[length + 2 + 1];
      argv_[0] = frame.heightOfTrace;
      argv_[1] = frame.durationPerWindow;
      argv_[2] = frame.clipLevel;
      for (int i = 3; i < 3 + frame.filenames.length; i++)
        argv_[i] = frame.filenames[i - 3];
      int index = 3 + frame.filenames.length;
      if (!frame.wholeFile.getState())
      {
        argv_[index] = new StringBuffer("-t").append(frame.startTimeOfSamples).toString();
        argv_[index + 1] = frame.durationOfSamples;
        index += 2;
      }
      if (frame.scheduled.getState())
      {
        argv_[index] = new StringBuffer("-s").append(frame.startTimeOfPrintJob).toString();
        argv_[index + 1] = frame.timesOfPrintJob;
        argv_[index + 2] = frame.intervalOfPrintJob;
        index += 3;
      }
      if (frame.leftMargin.equals(""))
      {
        argv_[index] = "-m20";
      }
      else
      {
        argv_[index] = new StringBuffer("-m0").append(frame.TextLeftMargin.getText()).toString();
      }
      argv_[index + 1] = frame.separateTitlePage ? "-dy" : "-dn";
      argv_[index + 2] = new StringBuffer("-x").append(frame.distanceBetweenTraces).toString();
      
      int DistanceBetweenTraces = 0;  // distance between two traces
      int MarginLeft = 0;
      boolean titleOnSeparatePage = false;
      if (argv_.length >= 4)
      {
        int heightOfTraceInMM = (new Integer(argv_[0])).intValue();
        StringTokenizer t = new StringTokenizer(argv_[1], "-: hmsHMS\n\t\r");
        String ht = t.nextToken();
        String mt = t.nextToken();
        String st = t.nextToken();
        int tDurationOfWindow = (new Integer(st)).intValue() + (new Integer(mt)).intValue() * 60 + (new Integer(ht)).intValue() * 3600;
        int clipLevel = (new Integer(argv_[2])).intValue();
        int i = 3;
        while (i < argv_.length && !argv_[i].substring(0, 1).equals("-"))
          ++i;
        String[] tFileNames = new String[i - 3];
        for (int j = 3; j < i; j++)
          tFileNames[j - 3] = argv_[j];
        //timecommand is optional
        boolean enterAll = true;
        String time = "";
        double totalDuration = 0;
        if (i < argv_.length - 1)
        {
          String command = argv_[i].substring(0, 2);
          if (command.equals("-t"))
          {
            enterAll = false;
            time = argv_[i].substring(2, argv_[i].length());
            StringTokenizer t1 = new StringTokenizer(argv_[i + 1], "-: hmsHMS\n\t\r");
            String h = t1.nextToken();
            String m = t1.nextToken();
            String s = t1.nextToken();
            totalDuration = (new Integer(s)).intValue() + (new Integer(m)).intValue() * 60 + (new Integer(h)).intValue() * 3600;
            i += 2;
          }
        }
        //scheduling command is optional
        int nTimes = 0;
        String startTimeofSchedule = "";
        boolean noSchedule = true;
        long timeOfSchedule = 0;
        if (i < argv_.length - 2)
        {
          String command = argv_[i].substring(0, 2);
          if (command.equals("-s"))
          {
            noSchedule = false;
            startTimeofSchedule = argv_[i].substring(2, argv_[i].length());
            nTimes = (new Integer(argv_[i + 1])).intValue();
            StringTokenizer t1 = new StringTokenizer(argv_[i + 2], "-: hmsHMS\n\t\r");
            String h = t1.nextToken();
            String m = t1.nextToken();
            String s = t1.nextToken();
            timeOfSchedule = (new Integer(s)).intValue() + (new Integer(m)).intValue() * 60 + (new Integer(h)).intValue() * 3600;
            i += 3;
          }
        }
        //left margin is optional
        if (i < argv_.length)
        {
          String command = argv_[i].substring(0, 2);
          if (command.equals("-m"))
          {
            String temp = argv_[i].substring(2, argv_[i].length());
            MarginLeft = (new Integer(temp)).intValue();
            i++;
          }
        }
        // separate title page command is optional
        if (i < argv_.length)
        {
          String command = argv_[i].substring(0, 2);
          if (command.equals("-d"))
          {
            String titleArg = argv_[i].substring(2, argv_[i].length());
            if (titleArg.trim().equals("y") || titleArg.trim().equals("Y"))
            {
              titleOnSeparatePage = true;
            }
            else
            {
              titleOnSeparatePage = false;
            }
          }
        }
        // distance between lines is optional, default 0
        int k = i + 1;
        if (k < argv_.length)
        {
          String command = argv_[k].substring(0, 2);
          if (command.equals("-x"))
          {
            String number = argv_[k].substring(2, argv_[k].length());
            DistanceBetweenTraces = (new Integer(number)).intValue();
            
          }
        }
        
        long DateMillis = 0;
        
        if (!enterAll)
        {
          StringTokenizer dateTokens = new StringTokenizer(time, "-:_@ \t");
          if (dateTokens.countTokens() != 6)
          {
            System.out.println("Time Format Error. ");
            System.out.println("Time Format: year-month-date-hour-minute, e.g.: 1998-5-30-16-38");
            return;
          }
          int y = (new Integer(dateTokens.nextToken())).intValue();
          int m = (new Integer(dateTokens.nextToken())).intValue();
          m = m - 1;
          int d = (new Integer(dateTokens.nextToken())).intValue();
          int h = (new Integer(dateTokens.nextToken())).intValue();
          int minu = (new Integer(dateTokens.nextToken())).intValue();
          int s = (new Integer(dateTokens.nextToken())).intValue();
          Calendar c = new GregorianCalendar(y, m, d, h, minu, s);
          c.setTimeZone(TimeZone.getTimeZone("GMT"));
          Date date = c.getTime();
          DateMillis = date.getTime();
        }
        LaserView lv;
        if (enterAll)
        {
          try
          {
            lv = new LaserView(frame,frame.screenJob, heightOfTraceInMM, tDurationOfWindow, clipLevel, tFileNames, DistanceBetweenTraces, titleOnSeparatePage);
          }
          catch (IOException ex)
          {
            // On unreadable files: show the error in the title, set errorInPaint, and stop
            // previewing, which reports the error and resets the menus. Then throw, so that paint
            // abandons the render.
            frame.setTitle("Error in File format, only ringbuffer file(s) can be selected!");
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            
            getToolkit().beep();
            getToolkit().beep();
            
            frame.errorInPaint = true;
            frame.miStopPreviewing_Action();
            
            throw new IOException("file format error");
          }
          lv.vSpace = MarginLeft * lv.dimension.width / lv.pjob.getHsize();
          lv.widthOfWindow = lv.dimension.width - lv.vSpace;
        }
        else
        {
          try
          {
            lv = new LaserView(frame,frame.screenJob, heightOfTraceInMM, tDurationOfWindow, clipLevel, tFileNames, DateMillis / 1000L, totalDuration, DistanceBetweenTraces, titleOnSeparatePage);
          }
          catch (IOException ex)
          {
            frame.setTitle("Error in File format, only ringbuffer file(s) can be selected!");
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            
            getToolkit().beep();
            getToolkit().beep();
            
            frame.errorInPaint = true;
            frame.miStopPreviewing_Action();
            throw new IOException("file format error");
          }
          lv.vSpace = MarginLeft * lv.dimension.width / lv.pjob.getHsize();
          lv.widthOfWindow = lv.dimension.width - lv.vSpace;
        }
        try
        {
            // printingPage returning false disables PageDown; an exception while drawing is
            // printed and the method goes on.
            if (lv.printingPage(frame.previewPageNumber) == false) frame.miPageDown.setEnabled(false);
        }
        catch (Exception ex)
        {
          System.out.println("Error here in paint!");
        }
        // Page 1 has no previous page.
        if (frame.previewPageNumber == 1)
          frame.miPageUp.setEnabled(false);
        
      }
      // Records what was drawn, so an identical repaint can reuse screenJob.
      frame.previousPageNumber = frame.previewPageNumber;
      frame.previousCanvasSize = this.getSize();
      Dimension canvasSize_ = this.getSize();
      frame.screenJob.drawLine(canvasSize_.width - 4, 0, canvasSize_.width - 4, canvasSize_.height - 1);
      frame.setTitle("Preview " + frame.currentFileName);
      frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    MyCanvas(Frame1 frame)
    {
        this.frame = frame;
    }
  }

  /**
   * Enforces a minimum frame size after each resize of the frame itself.
   */
  static class SymWindowSizeMonitor extends ComponentAdapter
  {
      private final Frame1 frame;
    public void componentResized( ComponentEvent event)
    {
      Object object = event.getSource();
      if (object == frame)
        wd_WindowSizing(event);
    }

    // keep the window at least two thirds of the screen size
    void wd_WindowSizing( ComponentEvent event)
    {
      // A width at or below (screen width - 2) * 2/3, or a height at or below two thirds of the
      // screen height, is set back to that value. Example on 1920x1080: a resize to 1000x900
      // becomes 1278x900.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = frame.getSize();
      boolean bNotResized = false;
      if (size.width <= (screenSize.width - 2) * 2 / 3)
      {
        frame.setSize((screenSize.width - 2) * 2 / 3, size.height);
        bNotResized = true;
      }
      if (size.height <= (screenSize.height) * 2 / 3)
      {
        frame.setSize(frame.getSize().width, (screenSize.height) * 2 / 3);
        bNotResized = true;
      }
      if (!bNotResized)super.componentResized(event);
    }
    SymWindowSizeMonitor(Frame1 frame)
    {
        this.frame = frame;
    }
  }
}
