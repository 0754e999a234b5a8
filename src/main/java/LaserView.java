/*
 * Turns time-stamped sample data held in ring buffer files into printed or previewed pages: the
 * requested time span is cut into windows of a fixed number of seconds, each window stacks one
 * trace per ring buffer, and windows are stacked down pages sized from the OutputJob's pixel
 * dimensions. main parses the arguments, optionally waits for a scheduled GMT start, builds a
 * LaserView and calls printing(), which walks the pages and calls print(); print() draws the
 * title, the scale bars and each window through printTraceWindow() and printTrace(). All drawing
 * methods share the mutable cursor point, the advancing currentTime, currentPageNumber and
 * numberOfWindowsPerPage, which print() and emptyPrint() swap to the first-page count while page 1
 * is laid out. printPage() and printingPage() reach one page by replaying the earlier pages
 * through emptyPrint(), which moves currentTime exactly as print() would without drawing.
 */
import ca.syberia.acq.YFile;
import ca.syberia.packet.DecompDataPacket;
import ca.syberia.sys.OutputJob;
import ca.syberia.sys.PrinterJob;
import ca.syberia.util.Format;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////
class LaserView
{
    /**
     * @return the number of pages in the section specified.
     */
    public int getNumberOfPages()
    {
        // Set by LaserViewGenerator as a ceiling over the number of windows, plus one when the
        // title has its own page.
        return numberOfPages;
    } 
    
    /**
     * @return the time of the start of the next page.
     */
    public double getCurrentTime()
    {
        // Seconds on the same scale as actualStartTime (print multiplies it by 1000 to build a
        // Date); print() and emptyPrint() add durationPerWindow to it for every window they pass.
        return currentTime;
    }
    
    /**
     * modify the value of current time.
     */
    public void setCurrentTime(double s)
    {
        // Moving this changes where the next print(), emptyPrint() or printing() call starts
        // reading the ring buffers.
        currentTime = s;
    }
    
    /**
     * @return the Duration in seconds of the time interval which will be processed
     * in one printing or in one pass of print().
     */
    public double getDurationPerPage()
    {
        // Uses the other-page window count, so for 600 s windows and 8 windows per page this gives
        // 4800 s even when page 1 holds fewer windows.
        return durationPerWindow * numberOfWindowsPerPage; 
    }  
    
    /**
     * @return the current page number
     */
    public int getCurrentPageNumber()
    {
        // Incremented by printing(), printPage() and printingPage() as each page is reached;
        // print() draws the title when it equals 1.
        return currentPageNumber;
    }
    
    /**
     * keep consistent with the current page you are printing.
     */
    public void setCurrentPageNumber(int n)
    {
        // print() and emptyPrint() treat page 1 specially, so this value decides which window
        // count and title handling the next call uses.
        currentPageNumber = n;
    }
    
    public boolean noDataLeft()
    {
        // The span is half-open: with actualStartTime 1000 and durationInTotal 3600 this turns
        // true once currentTime reaches 4600.
        if(currentTime >= actualStartTime + durationInTotal )
        return true;
        else return false;
    }
     
    /*
     * Output: true if none of the ring buffers has data between s and e.
     */
    boolean emptyPage(double s, double e) throws IOException
    {
        // Stays true unless some ring buffer reports data; both bounds are cut to whole seconds
        // before the check.
        boolean noData2 = true;
        
        // Stops at the first ring buffer with data, so later buffers are not queried.
        for(int j = 0; j < rbfs.length; j++)
        if(rbfs[j].check((long)s, (long)e) == true)//if there is data, make sure it's not empty
        {
            noData2 = false;
            break;
        }
        
        return(noData2);
        
    }
      

    /*
     * Output: true if the window lies past the end of the requested period
     * or none of the ring buffers has data between s and e. Used by print().
     */
    boolean emptyWindow(double s, double e) throws IOException
    {
        boolean noData1 = true;
        
        // A window starting at or beyond the span end counts as empty without reading any ring
        // buffer.
        if(s >= actualStartTime + durationInTotal)
        {
            return(true);
        }
        
        // Same scan as emptyPage(), run only for windows that start inside the requested span.
        for(int j = 0; j < rbfs.length; j++)
        if(rbfs[j].check((long)s, (long)e) == true)//if there is data, make sure it's not empty
        {
            noData1 = false;
            break;
        }
        
        return(noData1);
        
    }
      
    /**
     * Drawing cursor in page pixels; print() and emptyPrint() reset it to the top-left corner plus
     * the margin, and every drawing method moves point.y downward.
     */
    Point point;
    int numberOfPages;
    double currentTime;
    /**
     * Whole seconds: LaserViewGenerator casts the requested start to long before storing it.
     */
    double actualStartTime;
    double durationInTotal;
    /**
     * Seconds covered by one window, taken from the numberOfSeconds argument.
     */
    double durationPerWindow;
    /**
     * Default amplitude scale; printTrace() swaps in the trace's own value from clipLevels while
     * it draws and puts this one back afterwards.
     */
    int clipLevel;
    /**
     * After LaserViewGenerator these hold the ring buffer names with any "@", "#" or "%" clip
     * suffix removed; index i matches rbfs[i] and clipLevels[i].
     */
    String   filenames [];
    /**
     * One reader wrapper per entry of filenames, in the same order; each window draws one trace
     * per element.
     */
    MinMaxRbf rbfs [];  
    
    /**
     * Page size in pixels, one less than the job's pixel counts in each direction.
     */
    Dimension dimension;
    int resolution;
    
    OutputJob pjob;

    /**
     * Window count for pages after the first; print() and emptyPrint() replace it with
     * numberOfWindowsInFirstPage while page 1 is laid out and restore it before returning.
     */
    int numberOfWindowsPerPage;
    /**
     * Equals the number of ring buffers, so every window shows every buffer once.
     */
    int numberOfTracesPerWindow;
    /**
     * Trace height plus spacing for the extra traces plus one text line for the time label when
     * there are several traces; a single-trace window is just the trace height.
     */
    int heightOfWindow;
    int widthOfWindow;
    /**
     * Pixel height of one trace; the amplitude range ±clip maps onto it.
     */
    int heightOfTrace;
    /**
     * Vertical pixel offset from one trace's top to the next; it may be smaller than
     * heightOfTrace, so traces can overlap.
     */
    int distanceBetweenTraces;
    int hSpace; /* Horizental Spacing between lines of traces*/
    
    /**
     * LaserViewGenerator sets both spacings to 0.
     */
    int hhSpace; /* the Horizental Spacing between two trace windows*/
    /**
     * Zero unless main sets it from the -m option; it is the left offset of every drawing and is
     * subtracted from widthOfWindow.
     */
    int vSpace; /* the margin size*/
    
    int distanceBetweenTracesInMM;
    int heightOfTraceInMM;
    
    /**
     * Set to true just before LaserViewGenerator throws on a bad clip suffix or a null job;
     * printing(), printPage() and printingPage() then do nothing.
     */
    boolean noRingBufferFilesSelected = false;
    
    /**
     * Pixel height of one text line in the body font, used as the unit for margins, labels and
     * title height.
     */
    int heightOfLine;
    
    /**
     * pageNumbers, StartTimeOfThisPage and DurationOfThisPage are parallel: printingPage() appends
     * one entry to each the first time a page is requested and looks up the same index on later
     * requests.
     */
    Vector pageNumbers = new Vector();
    int currentPageNumber;
    int currentWindowNumber;
    Vector StartTimeOfThisPage = new Vector();
    Vector DurationOfThisPage = new Vector(); /*used for re-printing a page */
    
    boolean separatedTitle; /*for user request of -d option */
    /**
     * Starts true and is cleared by printPage() or printingPage() once any ring buffer has a
     * packet in the span; nothing in this class sets it back to true.
     */
    boolean noData = true;
    
    private Date previousDate; //for find when date changes to print the date
    /**
     * Lets a single-trace view print the station ID beside its first drawn trace only.
     */
    boolean isPrintedEver = false;
    
    boolean printerDialog = false;
    
    /////////////////////////////////////////////////////////////////////////////////////
    // Stretches the traces when the page has more room than the windows use.
    private void adjustPreviewScale(int pageNumber)
    {
        // Page 1 is stretched only when it also holds windows; a title-only page 1 is left
        // unchanged.
        if(pageNumber == 1 && separatedTitle == false)
        {
            int spare = dimension.height - heightOfTitle - 2 * (2 * heightOfLine) - (2 * heightOfLine)
                  - numberOfWindowsInFirstPage*heightOfWindow;
            // Stretching happens only when at least one more window's worth of height would
            // otherwise stay unused.
            if((spare) > heightOfWindow ) 
            {
                // The spare height is shared evenly; with 280 spare over 4 windows each window
                // grows by 70.
                int sp = spare/numberOfWindowsInFirstPage;
                
                if(numberOfTracesPerWindow == 1)
                {
                    heightOfWindow += sp;
                    heightOfTrace += sp;
                }
                else
                {
                    double ratio = (double)(heightOfWindow + sp - heightOfLine)/(heightOfWindow - heightOfLine);//make sure that adjust the distance between traces
                    heightOfWindow += sp;
                    heightOfTrace *= ratio;
                    distanceBetweenTraces *= ratio; 
                }    
            }
        }
        else if(pageNumber != 1)
        {
            int spare = dimension.height - 2 * (2 * heightOfLine) - (2 * heightOfLine)
                  - numberOfWindowsInOtherPage * heightOfWindow;
            if((spare) > heightOfWindow ) 
            {
                // The fields are changed in place, so a later call measures spare height against
                // windows that are already stretched.
                int sp = spare/numberOfWindowsInOtherPage;
                
                if(numberOfTracesPerWindow == 1)
                {
                    heightOfWindow += sp;
                    heightOfTrace += sp;
                }
                else
                {
                    double ratio = (double)(heightOfWindow + sp - heightOfLine)/(heightOfWindow - heightOfLine);//make sure that adjust the distance between traces
                    heightOfWindow += sp;
                    heightOfTrace *= ratio;
                    distanceBetweenTraces *= ratio; 
                }    
            } 
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    
    
    /**
     * Height of the title block on the first page.
     **/
    int heightOfTitle;
    
    /**
     * Number of trace windows on the first page (0 when the title has its own page).
     **/  
    int numberOfWindowsInFirstPage;
    
    /**
     * Number of trace windows on the other pages.
     */
    int numberOfWindowsInOtherPage;

/////////////////////////////////////////////////////////////////////////////////////////

    public void finalize()
    {
        // Passes the finalize call on to each ring buffer's reader; main calls this itself once a
        // printing run ends.
        for(int i=0;i<rbfs.length;i++)
            rbfs[i].rbfReader.finalize();   
    }
/////////////////////////////////////////////////////////////////////////////////////////  
        
    public LaserView
    (
	Frame parent
	, OutputJob pjob1
	, int heightOfTraceInMM//vertical size of each trace (mm)
	, int numberOfSeconds //length of time shown in each trace (sec)
	, int clipLevelIn10thMMCubed //scale for each trace (cubed 10ths of mm)
        , String filenames [] //ring buffers to print
	, double startTime //earliest time to show
	, double durationInTotal
        , int distanceBetweenTracesInMM//distance between traces in a window (in mm)
        , boolean separatedTitle)
    throws IOException//////////////////////////////////////////////////////
    {
	// Stored before the layout is built because LaserViewGenerator may construct a nested view
	// that needs the same parent frame.
	this.parent = parent;	
        // All validation, ring buffer opening and page geometry happen in LaserViewGenerator.
        LaserViewGenerator(pjob1, heightOfTraceInMM, numberOfSeconds,clipLevelIn10thMMCubed,filenames,    
        startTime,durationInTotal,distanceBetweenTracesInMM, separatedTitle);
    }

    //uses the whole time span covered by the ring buffers
    public LaserView
    (
	Frame parent
	, OutputJob pjob1
	, int heightOfTraceInMM
	, int numberOfSeconds
	, int clipLevelIn10thMMCubed
        , String filenames[]
        , int distanceBetweenTracesInMM
        , boolean separatedTitle)
    throws IOException//////////////////////////////////////////////////////
    {
        
	// This form reads the ring buffers first to find the span to print, then hands off to
	// LaserViewGenerator.
	this.parent = parent;
	
	// An empty list is rejected here because the first entry is read before LaserViewGenerator's
	// own check can run.
	if (filenames == null || filenames.length <= 0) 
	    throw new IOException("Parameter Error: No RingBuffer specified.");
      
	// Only the text before the first "@", "#", "%" or line break is the ring buffer name. The clip
	// suffix stays in filenames and is parsed later.
	StringTokenizer st = new StringTokenizer(filenames[0], "@#%\r\n");
	// An entry made only of delimiter characters yields no token, so nextToken() throws
	// NoSuchElementException.
	String filename = st.nextToken();
	
	// Opened only to read the time span it covers.
	RbfReader rbfReader = new RbfReader(filename);

	double endTime = rbfReader.getEndTime();
        double startTime = rbfReader.getStartTime();

	// Widens the span to the union of all buffers: the earliest start and the latest end among
	// them.
	for (int i = 1; i < filenames.length; i++) {
        st = new StringTokenizer(filenames[i], "@#%\r\n");
        filename = st.nextToken();
	    rbfReader = new RbfReader(filename);
	    if (endTime < rbfReader.getEndTime()) endTime = rbfReader.getEndTime();
	    if (startTime > rbfReader.getStartTime()) startTime = rbfReader.getStartTime();
	}
      
	// The start is rounded down to a multiple of numberOfSeconds and the duration grows by the
	// same remainder so the end stays covered; start 1000, end 4000 and 300 s windows give a start
	// of 900 and a duration of 3100.
	double durationInTotal = (endTime - startTime) + startTime % numberOfSeconds;
       
	// Passes the rounded start so windows begin on whole multiples of the window length.
	LaserViewGenerator(pjob1, heightOfTraceInMM, numberOfSeconds, clipLevelIn10thMMCubed,filenames,    
startTime - startTime % numberOfSeconds,durationInTotal,distanceBetweenTracesInMM, separatedTitle);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    public void LaserViewGenerator
    (
	OutputJob pjob1
	, int heightOfTraceInMM
	, int numberOfSeconds
	, int clipLevelIn10thMMCubed
        , String filenames[]
	, double actualStartTime1
	, double durationInTotal
        , int distanceBetweenTracesInMM
        , boolean separatedTitle)
    throws IOException
    {
        // Steps run in order: split off clip suffixes, open the ring buffers, then derive the
        // geometry from the job, because the geometry needs both the trace count and the job's
        // size.
        this.pjob = pjob1;
            
        this.separatedTitle=separatedTitle;
            
	if (filenames == null || filenames.length == 0) 
            throw new IOException("No RingBuffer file selected.");

	this.heightOfTraceInMM = heightOfTraceInMM;

	// The fractional part of the start is dropped.
	this.actualStartTime = (long)actualStartTime1; 
	this.durationInTotal = durationInTotal; 

	this.durationPerWindow = numberOfSeconds;
	// One trace per entry, so a window's height grows with the number of ring buffers.
	this.numberOfTracesPerWindow = filenames.length;
	this.clipLevel = clipLevelIn10thMMCubed;

	/***************************************************************/
	this.filenames = new String[filenames.length];
	// Parallel to filenames and rbfs; entries without a suffix take the shared clipLevel.
	clipLevels = new int[filenames.length];
      
	for (int i = 0; i < filenames.length; i++) {
	    // Unlike the constructor, line breaks are not delimiters here. "STA1" keeps clip
	    // clipLevelIn10thMMCubed, "STA1#50" becomes name STA1 with clip 50, and three or more
	    // pieces are rejected.
	    StringTokenizer st = new StringTokenizer(filenames[i], "@#%");
	    if (st.countTokens() == 1) {
		this.filenames[i] = filenames[i];
		this.clipLevels[i] = clipLevelIn10thMMCubed;
	    }
	    else if (st.countTokens() == 2) {
		this.filenames[i] = st.nextToken();
		// A suffix that is not an integer makes the Integer constructor throw
		// NumberFormatException.
		this.clipLevels[i] = (new Integer(st.nextToken())).intValue();
	    }
	    else {
		noRingBufferFilesSelected = true;
		throw new IOException("Error in format of filename and cliplevel");
	    }
	}
		
	// Each buffer is opened by its cleaned name, so the clip suffix never reaches RbfReader.
	rbfs = new MinMaxRbf[filenames.length];
	for (int i = 0; i < filenames.length; i++) {
	    RbfReader rbfReader = new RbfReader(this.filenames[i]);
	    MinMaxRbf mmrbf = new MinMaxRbf(rbfReader);
	    rbfs[i] = mmrbf;
	}

	// Printing begins at the (truncated) start of the requested span.
	currentTime = actualStartTime;
	
	/* 
	 * Initialize the page geometry from the printer job.
	*/
	this.pjob = pjob1;  
        // The job is checked only after the ring buffers have been opened.
        if (this.pjob == null){
            noRingBufferFilesSelected = true;
	    throw new IOException("Can't connect to Printer!");
        }
        
        // Width and height are the last pixel index in each direction, which keeps lines drawn at
        // the far edges on the page.
        dimension = new Dimension(this.pjob.getHpixels() - 1, this.pjob.getVpixels() - 1);
	
	// Body font size is a fixed fraction of the page width; the same expression is used everywhere
	// the body font is restored after a smaller label font.
	this.pjob.setFont(4 * dimension.width / 4799, false);
	// The sample string mixes tall letters and descenders, so the measured height covers a full
	// line of text.
	heightOfLine = this.pjob.stringHeight("ttbbhhHHyyyg");
        
	hSpace = 0;
	hhSpace = 0;
	
	// Four header lines plus four lines per trace, matching what printTitle() draws; with 3 traces
	// and 20 px lines this is 80 + 240 = 320.
	heightOfTitle = 4 * heightOfLine + 4 * heightOfLine * numberOfTracesPerWindow;

        PrinterJob realp = null;
            
        // realp stays null unless the job is a screen preview, and the second condition below only
        // runs in that case.
        if(this.pjob.isScreenJob())
            realp = ((ScreenJob)this.pjob).currentPrinterJob;
        
        /**
         * For a screen preview backed by a valid printer, the layout follows the
         * window counts of the real printer page.
         **/
        if(this.pjob.isScreenJob() && realp.isValid())
        {
            // The nested view is built on the printer job, so its window counts describe real
            // paper; they are copied here so the preview breaks pages at the same places.
            LaserView printerView = new LaserView(parent,realp,heightOfTraceInMM, numberOfSeconds, clipLevelIn10thMMCubed, filenames, actualStartTime1, durationInTotal, distanceBetweenTracesInMM, separatedTitle);
           
            // Locals shadow the fields of the same name; the fields are set further down.
            int numberOfWindowsInFirstPage = printerView.numberOfWindowsInFirstPage;
            int numberOfWindowsInOtherPage = printerView.numberOfWindowsInOtherPage;
                  
                // In Other Page...
            int heightOfWindowOther = (dimension.height - 2 * (2 * heightOfLine)) / numberOfWindowsInOtherPage;
            // Window height available on page 1, below the title block.
            int heightOfWindowFirst;

                // In First Page...
            if(numberOfWindowsInFirstPage == 0)
            {      
                // When the title sits on its own page, page 1 holds no windows, so it takes the
                // other-page height.
                heightOfWindowFirst = heightOfWindowOther;
            }
            else
            {    
                heightOfWindowFirst = (dimension.height - 2 * (2 * heightOfLine) - heightOfTitle) /numberOfWindowsInFirstPage;
            }    
                
                //get the ratio of heightOfTrace to distanceBetweenTraces; 
            double ratio = (double)printerView.heightOfTrace/printerView.distanceBetweenTraces;
            int htf = (int)(((double)heightOfWindowFirst - heightOfLine)/(1 + (numberOfTracesPerWindow - 1)/ratio));
            int hto = (int)(((double)heightOfWindowOther - heightOfLine)/(1 + (numberOfTracesPerWindow - 1)/ratio));
            int dtf = (int)(htf / ratio);
            int dto = (int)(hto / ratio); 
            
            // Keeps the smaller of the two sizes so one trace size fits both page 1 and the other
            // pages.
            if(htf < hto)
            {
                this.heightOfTrace = htf;
                this.distanceBetweenTraces = dtf;
            }
            else 
            {
                this.heightOfTrace = hto;
                this.distanceBetweenTraces = dto;
            }

                // Only the millimetre value is kept for the title; the pixel spacing comes from
                // the printer's proportions above.
                this.distanceBetweenTracesInMM = distanceBetweenTracesInMM;
                
                // The extra line under a multi-trace window holds its time label.
                if (numberOfTracesPerWindow > 1) heightOfWindow = heightOfTrace + distanceBetweenTraces * (numberOfTracesPerWindow - 1) + heightOfLine;
                else heightOfWindow = heightOfTrace;

                this.numberOfWindowsInOtherPage = numberOfWindowsInOtherPage; 
                
                if(separatedTitle == false)
                this.numberOfWindowsInFirstPage = numberOfWindowsInFirstPage;
                else this.numberOfWindowsInFirstPage = 0;

                // numberOfWindowsPerPage is the count for ordinary pages; print() switches it for
                // page 1.
                numberOfWindowsPerPage = this.numberOfWindowsInOtherPage;
                // Number of windows, rounded up: 3100 s with 300 s windows is 10 full windows plus
                // a partial one, so 11.
                int n1 = (int)(durationInTotal / numberOfSeconds) + (durationInTotal % numberOfSeconds == 0 ? 0 : 1);
                
                // Page 1 takes its windows first and the rest fill other pages, rounded up; 11
                // windows, 3 on page 1 and 5 per other page give 1 + 1 + 1 = 3 pages.
                if(n1 <= this.numberOfWindowsInFirstPage)
                    numberOfPages = 1;
                else
                    numberOfPages = 1 + (n1 - this.numberOfWindowsInFirstPage) / this.numberOfWindowsInOtherPage
                            + ((n1 - this.numberOfWindowsInFirstPage) % this.numberOfWindowsInOtherPage == 0 ? 0 : 1);
                
                // A separate title page adds one page that holds no windows.
                if(separatedTitle == true) numberOfPages++;  
                
                // vSpace is still 0 here unless already set; main recomputes both values after
                // construction.
                this.widthOfWindow = dimension.width - vSpace;
        }
        else 
        {
            // Converts the millimetre setting through the ratio dimension.height / getVsize();
            // e.g. 20 with 3300 px over a size of 275 gives 240 px.
            heightOfTrace = (int)((double)heightOfTraceInMM * dimension.height/this.pjob.getVsize() );
            distanceBetweenTraces = (int)((double)distanceBetweenTracesInMM * dimension.height/this.pjob.getVsize() );
        
            this.distanceBetweenTracesInMM = distanceBetweenTracesInMM;
        
            // Same window formula as the preview branch: a text line is added only when there are
            // several traces.
            if (numberOfTracesPerWindow > 1) heightOfWindow = heightOfTrace + distanceBetweenTraces * (numberOfTracesPerWindow - 1) + heightOfLine;
            else heightOfWindow = heightOfTrace;
        
            numberOfWindowsInOtherPage = (dimension.height - 2 * (2 * heightOfLine) - heightOfWindow ) / heightOfWindow  + 1;
      
            // Page 1 also gives up the title height, unless the title has its own page.
            if(separatedTitle == false)
                numberOfWindowsInFirstPage = (dimension.height - 2 * (2 * heightOfLine) - heightOfTitle - heightOfWindow ) /heightOfWindow + 1;
            else numberOfWindowsInFirstPage = 0;
        
            numberOfWindowsPerPage = numberOfWindowsInOtherPage;
            // Same rounding-up count as n1 in the preview branch.
            int n = (int)(durationInTotal / numberOfSeconds) + (durationInTotal % numberOfSeconds == 0 ? 0 : 1);
        
            if(n <= numberOfWindowsInFirstPage)
                numberOfPages = 1;
            else
                numberOfPages = 1 + (n - numberOfWindowsInFirstPage) / numberOfWindowsInOtherPage
                            + ((n - numberOfWindowsInFirstPage) % numberOfWindowsInOtherPage == 0 ? 0 : 1);
            
            if(separatedTitle == true) numberOfPages++;
        
            this.widthOfWindow = dimension.width - vSpace;
        }
  }

    //prints only page n; the pages before it are skipped through emptyPrint()
     public boolean printPage(int n, PrintingDialog cwd) throws IOException
    {
        // Any exception, including runtime ones, leaves this method as an IOException carrying its
        // text.
        try {
            // Looks for a packet anywhere in the requested span; one buffer with data is enough to
            // clear noData.
            for (int i = 0; i < rbfs.length; i++){
	        if(rbfs[i].rbfReader.extractFirstPacket((long)(actualStartTime), (long)(actualStartTime+durationInTotal))!= null)
                    noData = false;
            }

            if(noData) {
                if(pjob != null){
                    // The message is drawn at a fixed pixel position on the current page.
                    pjob.drawString(100, 100, "NO DATA in the time period you specified !");
                }
                
                return false;		
            }

	    if (noRingBufferFilesSelected) return false;

            // nowP counts pages walked from the beginning, so this expects currentTime and
            // currentPageNumber to still be at the start of the span.
            int nowP = 0;
            // Time covered by page 1's windows, used to spot an empty opening stretch.
            double dur = durationPerWindow * numberOfWindowsInFirstPage;

            while (nowP < numberOfPages && nowP < n) {
                    
                    // While page 1's stretch has no data, emptyPrint() moves currentTime ahead
                    // without counting a page, and the test repeats on the next stretch.
                    if(nowP == 0 && emptyPage( currentTime, currentTime + dur ) == true){
                        emptyPrint();
                        continue;
                    }
                        
                    // Counts only pages that are actually laid out, so page numbers stay
                    // consecutive across skipped stretches.
                    currentPageNumber++;

                    // Only the requested page is drawn, bracketed by startPage() and endPage().
                    if(currentPageNumber == n)
                    {
                        pjob.startPage();
                        print(cwd);
                        pjob.endPage();
                        break;
                    } 
                    else 
                    {
                        // Earlier pages are laid out without drawing so that currentTime lands
                        // where page n begins.
                        emptyPrint();
                    }

                nowP++;
            }

	    // The break leaves nowP at n-1, so false means page n was the last one; with 4 pages and n
	    // = 4, nowP is 3.
	    if (nowP == numberOfPages - 1) return false;

	    return true;
        }
        catch (Exception e) {
            throw new IOException("Exception: " + e);
        }
    }

    /**
     * Prints page n for a page-by-page view and records where it starts, so asking for the same
     * page again rebuilds it from the stored time.
     */
    public boolean printingPage(int n) throws IOException
    {
        // Searches from the current time rather than the span start, over a full span's length.
        for(int i = 0; i < rbfs.length; i++){
            if(rbfs[i].rbfReader.extractFirstPacket((long)currentTime, (long)(currentTime + durationInTotal))!= null)
                noData = false;
        }
        
        if(noData) { 
            if(pjob != null){
                pjob.drawString(100, 100, "NO DATA in the time period you specified !");
            }
            return false;
        }

        // Stretches the windows to fill page n before anything is recorded or drawn.
        adjustPreviewScale(n);
        
        // First request for this page: record it and walk forward to it.
        if(pageNumbers.indexOf(new Integer(n)) == -1) 
        {
            pageNumbers.addElement(new Integer(n));  
            // The recorded start is currentTime as it stands on entry.
            StartTimeOfThisPage.addElement(new Double(currentTime));
            
            // The stored duration is the nominal window count times the window length; windows
            // skipped as empty are not included.
            if(n == 1)
            DurationOfThisPage.addElement(new Double(durationPerWindow * numberOfWindowsInFirstPage) );
            else 
            DurationOfThisPage.addElement(new Double(durationPerWindow * this.numberOfWindowsInOtherPage));

             try {

            // Nothing is printed once the current time is past the span.
            if (currentTime >= actualStartTime + durationInTotal) return false;
                
	    if (noRingBufferFilesSelected) return false;
       
            // Pages are walked forward from currentPageNumber, and pages before n are laid out
            // without drawing.
            int nowP = 0;

            while (nowP < numberOfPages && nowP < n) {
		    currentPageNumber++;
            
		    if(currentPageNumber == n)
		    {            
			pjob.startPage();
			// A fresh PrintingDialog is passed, and print() checks its isCanceled flag between
			// windows.
			print(new PrintingDialog(parent));
			pjob.endPage();
                        break;
		    } 
		    else
			{
			    emptyPrint();
			}
                nowP++;
            }

	    // As in printPage(), false means page n was the last page.
	    if (nowP == numberOfPages - 1) return false;

	    return true;
        }
        catch (Exception e) {
            // Any exception leaves as an IOException carrying its text.
            throw new IOException("" + e);}
          
        }
        else
        {  
            //the page was printed before: rebuild it from its recorded start time and duration
            int j = pageNumbers.indexOf(new Integer(n));
            // Start time and duration recorded on the page's first visit, at index j of the
            // parallel vectors.
            double startT = ((Double)StartTimeOfThisPage.elementAt(j)).doubleValue();
            double durationT = ((Double)DurationOfThisPage.elementAt(j)).doubleValue();         	         
	    // The clip levels are put back as "#" suffixes so the new view parses them again; STA1
	    // with clip 50 becomes "STA1#50".
	    String fileEntries[] = new String[filenames.length];
            
            for (int i = 0; i < filenames.length; i++){
		fileEntries[i] = filenames[i] + "#" + clipLevels[i];
            }
            
	    LaserView pageView;
	  
            try {
                // The new view spans just this page's recorded time, so its page 1 is the
                // requested page.
                pageView = new LaserView(parent,pjob, heightOfTraceInMM, (int)durationPerWindow, clipLevel, fileEntries, startT, durationT, distanceBetweenTracesInMM, separatedTitle);
            }
            catch (IOException e) {
                throw new IOException("" + e);
            }   
                        
            // The rebuilt view prints as page 1, so print() also draws the title block on it.
            pageView.printingPage(1);
                   
            // The answer compares the rebuilt view's final time with the end of this view's whole
            // span.
            if(pageView.currentTime >= actualStartTime + durationInTotal) 
                return false;
            else return true;
 	}
      
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////
   
    //advances the time and layout state over a page without drawing it
    public void emptyPrint()  throws IOException
    {   
        // The cursor and date are reset exactly as print() does, so both methods consume the same
        // windows.
        point = new Point(0, 0);
        previousDate = new Date(0);
	// The body font is set as in print() so that any text measurement matches.
	pjob.setFont(4 * dimension.width / 4799, false);

        point.x += vSpace;
        
        // A title-only page 1 consumes no time.
        if(separatedTitle == true && currentPageNumber == 1) 
            return;
        
        // Saved so the other-page count can be restored at the end.
        int n = numberOfWindowsPerPage;

        // Page 1 uses the first-page window count only for this call; the end of this method restores it.
        if(currentPageNumber == 1)      
            numberOfWindowsPerPage = numberOfWindowsInFirstPage;
            
        int i = 0;
            
        // Windows with no data are skipped without using a slot, so a page always holds windows
        // with data or blanks past the end; with 600 s windows, 5 slots and 2 empty windows in
        // between, the page covers 4200 s.
        while(i < numberOfWindowsPerPage){
            
            currentWindowNumber = i;
            
            // Past the span end a slot is still used: time advances and the cursor moves down by
            // the trace heights without drawing.
            if(currentTime > actualStartTime + durationInTotal ){
                currentTime += durationPerWindow;
                printEmptyTraceWindow();
            }
            else if(emptyWindow( currentTime, currentTime + durationPerWindow ) == true)
            {
                //the window it reads in the RBF is empty.
                currentTime += durationPerWindow;
                continue;
            }      
            else {
                // A window with data only advances the time here; nothing is drawn.
                currentTime += durationPerWindow;
            }
            point.y += hhSpace;
            i++;       
        }
        numberOfWindowsPerPage = n;//restore the count for the other pages
    }
        
    /**
     * Full print run: walks every page from the current time, skipping empty stretches and drawing
     * the rest.
     */
    public void printing(PrintingDialog w) throws IOException
    {
        try{
            
          if (noRingBufferFilesSelected) return;
                  
          int nowP = 0;
          // Emptiness is tested over numberOfWindowsPerPage windows of time, the other-page count,
          // page 1 included.
          double dur = durationPerWindow * numberOfWindowsPerPage;
          
          while (nowP < numberOfPages) {
              
              // Cancellation is checked before each page; print() also checks it between windows.
              if(w.isCanceled == true) {
                  System.out.println("Canceled at page " + (nowP+1));
                  break;
              }
                  

              // Stops once the current time has reached the end of the span.
              if (currentTime >= actualStartTime + durationInTotal) break;

              // A stretch with no data in any buffer is jumped in one step; it counts toward nowP
              // but not toward currentPageNumber, so printed page numbers stay consecutive.
              if(emptyPage( currentTime, currentTime + dur ) == true)
              {
                 currentTime += dur;
                 nowP++;
                 continue;
              }      
            
              // Incremented before print() so page 1 gets its title.
              currentPageNumber++;
                    
              pjob.startPage();
	      print(w);
                            
              // When the flag is set it is cleared and a modal warning dialog is shown before the
              // page is closed.
              if(this.isLessSamplePerPixel())
              {
                  resetLessSamplePerPixel();
                  AboutDialog aboutDialog = new AboutDialog(parent, "Warning", true,
				    "Because there are less samples",
				    "correctness is not guranteed.",
				    "Try to increase the time duration per line.");
		  aboutDialog.setVisible(true);
                  
              }
              
              pjob.endPage();             
              nowP++;
        }
        }
        catch(IOException e)
        {
            // The IOException is rewrapped with only its text.
            throw new IOException("" + e);
        }
    
    }
 
    public void print(PrintingDialog w) throws IOException
    {
                             
        // Every page starts its cursor at the top-left corner; previousDate is set to time 0 so
        // the first time label on a page shows the full date.
        point = new Point(0, 0);
        previousDate = new Date(0);
        
        pjob.setFont(4 * dimension.width / 4799, false);

        point.x += vSpace;
        
        // Page 1 always carries the title; with a separate title page it carries nothing else.
        if(currentPageNumber == 1)  {
            printTitle();
        }
        
        if(separatedTitle == true && currentPageNumber == 1) 
            return;
         
        // The upper scale bar moves point.y down by two lines before the first window.
        printUpperScaleBar();
            
        int n = numberOfWindowsPerPage;
  
        // Page 1 holds fewer windows when the title shares it; the saved count is restored after
        // the loop.
        if(currentPageNumber == 1)
            numberOfWindowsPerPage = numberOfWindowsInFirstPage;
        
        int i = 0;
            
        while(i < numberOfWindowsPerPage){

            // Cancelling stops the page between windows; the bottom scale bar is still drawn.
            if(w.isCanceled == true){
                System.out.println("Break inside a page");
                break;
            }
                
            currentWindowNumber = i;
            
           // Past the span end the slot is filled with blank space.
           if(currentTime > actualStartTime + durationInTotal )
           {
               currentTime += durationPerWindow;
               printEmptyTraceWindow();
           }
           else if(emptyWindow( currentTime, currentTime + durationPerWindow ) == true) 
           {
                //the window it reads in the RBF is empty.
                currentTime += durationPerWindow;
                continue;
           }      
           else //if there is something to be processed...
           {
                // Drawn before the time advances because printTraceWindow() and printTrace() read
                // currentTime as the window start.
                printTraceWindow(w);
                currentTime += durationPerWindow;     
           }
                
	   point.y += hhSpace;
           i++;
        }
        
        // Restores the other-page window count changed for page 1.
        numberOfWindowsPerPage = n;
        // The bottom bar is placed from the page height, not from where the windows ended.
        printScaleBar();
    }
        
    void printTraceWindow(PrintingDialog w) throws IOException
    {
        // Each printTrace() call moves point.y down by the trace spacing; a cancel returns before
        // the time label is drawn.
        for (int i = 0; i <= numberOfTracesPerWindow - 1; i++) {
                if(w.isCanceled == true)
                    {
                        System.out.println("Break inside a dataWin");
                        return;
                    }
	        printTrace(i);
	        point.y += hhSpace;
	}
        
        // Full date-time, time only, and date only, all in GMT.
        DateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dfmt1 = new SimpleDateFormat("HH:mm:ss");
        DateFormat dfmt2 = new SimpleDateFormat("yyyy-MM-dd");
      
        dfmt1.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
        dfmt.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
        dfmt2.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
        
        // currentTime is still the window's start here, so the label gives the start of the
        // window.
        Date date = new Date((long)(currentTime * 1000));
        
	// The smaller label font; the body font is restored at the end of this method.
	pjob.setFont(3 * dimension.width / 4799, false);
        
        // After the loop point.y sits one spacing below the last trace's top; this moves it to
        // that trace's bottom, e.g. top T with 3 traces and spacing d goes from T+3d to
        // T+2d+heightOfTrace.
        point.y = point.y - distanceBetweenTraces + heightOfTrace;//reset Y pointer to the bottom of the exact one trace.  
        
        
        int height = 0;
        // Only multi-trace windows reserve the extra text line the label sits in.
        if (numberOfTracesPerWindow > 1) height = heightOfLine;
        point.y += height;

        // Compares calendar days: a window on the same day as the previous label shows only the
        // time, the first window of a new day shows the full date with "(GMT)".
        if (dfmt2.format(previousDate).equals(dfmt2.format(date)))
        {
            pjob.drawString(point.x+10, point.y-heightOfLine, dfmt1.format(date));
        } 
         else
        { //when date changes
            pjob.drawString(point.x+10, point.y-heightOfLine, dfmt.format(date)+"(GMT)");
            previousDate = date;       
        }
            
	pjob.setFont(4 * dimension.width / 4799, false);
    }
        
    void printTitle() throws IOException
    {   
        
        // Paper jobs shift the box down by 2 px and adjust the box height by half a line minus 3
        // px.
        if(!pjob.isScreenJob()) 
        {
          point.y = point.y+2;
          heightOfTitle = heightOfTitle - heightOfLine/2 + 3;
        }
        
        // The box is shorter than the reserved title height by one and a half lines; since the
        // field itself changes, a second call on the same view shrinks it again.
        heightOfTitle = heightOfTitle - heightOfLine - heightOfLine/2;
        
        // Outline of the title box, as wide as the windows.
        pjob.drawLine(point.x, point.y, point.x + widthOfWindow, point.y);//draw upper line
        pjob.drawLine(point.x, point.y, point.x, point.y + heightOfTitle);//draw left line;  					       
        pjob.drawLine(point.x, point.y+ heightOfTitle, point.x + widthOfWindow, point.y + heightOfTitle);//draw bottom line;  
        pjob.drawLine(point.x+ widthOfWindow, point.y, point.x + widthOfWindow, point.y + heightOfTitle);//draw right line;  

        DateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dfmt.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
        // actualStartTime is in seconds, so it is scaled to milliseconds for Date.
        Date date = new Date((long)(actualStartTime * 1000));
       	     
        point.y += heightOfLine;
        
        if(!pjob.isScreenJob()) point.y -= heightOfLine/2;
        
        String title = "LaserView parameters:";        
	    title += "    Trace height(mm): " + heightOfTraceInMM;
	    // Splits seconds into hours, minutes and seconds; the cast applies before the division, so
	    // 5400 prints as 1h30m0s.
	    title += "  Trace duration: " + (int)durationPerWindow/3600 + "h"
                +    (int)durationPerWindow%3600/60 + "m" + (int)durationPerWindow%3600%60 + "s";
	    title += "  Distance between Traces: " + distanceBetweenTracesInMM;
        
        // Characters are dropped from the end one at a time until the line fits the window width.
        while(pjob.stringWidth(title) > widthOfWindow) 
        {
            title = title.substring(0, title.length()-1);
        } 
    
        pjob.drawString(point.x + 10, point.y, title);
        point.y += heightOfLine;
        title = "Default Vertical Scale(mm): " + clipLevel;
        title += "  Start Time: " + dfmt.format(date) + "GMT";
        title += "     Duration: " +((int)durationInTotal/3600) + "h"
                +    (int)durationInTotal%3600/60 + "m" + (int)durationInTotal%3600%60 + "s";

        while(pjob.stringWidth(title) > widthOfWindow){
            title = title.substring(0,title.length()-1);
        } 

        // The second line is indented by the width of the word "LaserView".
        pjob.drawString(point.x + 10 + pjob.stringWidth("LaserView"), point.y + hhSpace, title);
     
        
        point.y += heightOfLine/2;
        
        // Four line advances per trace, matching the four lines per trace reserved in
        // heightOfTitle.
        for (int i = 0; i < numberOfTracesPerWindow; i++) {
            String s = "";
            YFile yFile = rbfs[i].getYFileHeader();
            String filename = filenames[i];
	    // The station ID must have at least 10 characters; a shorter one makes substring throw
	    // StringIndexOutOfBoundsException.
	    s = "StationID: " + yFile.getStationID().substring(0, 10) + " File name: " + filename + "  NetworkID: " + yFile.getNetworkID();
            while(pjob.stringWidth(s) > widthOfWindow-3) {
	        s = s.substring(0,s.length()-1);
            } 
   	    
            // printf-style patterns fix the decimals: three for coordinates and sensitivity, two
            // for elevation, one for depth, dip and azimuth.
            Format f = new Format("%.3f");
            String latitude = f.form(yFile.getLatitude());

            f = new Format("%.3f");
            String longitude = f.form(yFile.getLongitude());

            f = new Format("%.2f");
            String elevation = f.form(yFile.getElevation());

            f = new Format("%.1f");
            String depth = f.form(yFile.getDepth());

            f = new Format("%.1f");
            String dip = f.form(yFile.getDip());

            f = new Format("%.1f");
            String azimuth = f.form(yFile.getAzimuth());
            
	    f = new Format("%.3f");
            String  sensitivity = f.form(yFile.getSensitivity());

	    String s1 = "";
	    s1 = "  Vertical Scale(mm): " + clipLevels[i];
            s1 += "  SensorType :" + yFile.getSensorType().trim();
            s1 += "  SensitivityUnits: " + yFile.getSensitivityUnits().trim() + "  Sensitivity: " + sensitivity;
            s1 += "  ResponseFile: " + yFile.getResponseFile();
            while(pjob.stringWidth(s1) > widthOfWindow-3) {
	        s1 = s1.substring(0,s1.length()-1);
            } 

            String s2 = "";
	    s2 = "  Latitude: " + latitude + "  Longitude: " + longitude + "  Elevation: " + elevation + "  Depth: " + depth
		+ "  Azimuth: " + azimuth + "  Dip: " + dip + "  Comments: " + yFile.getComments();

            while(pjob.stringWidth(s2) > widthOfWindow-3) {
	        s2 = s2.substring(0,s2.length()-1);
            } 

            // Each trace gets three text lines followed by one blank line.
            point.y += heightOfLine; 
            pjob.drawString(point.x + 10, point.y, "Trace " + (i + 1) + " : " + s);
	    point.y += heightOfLine; 
            pjob.drawString(point.x + 10, point.y, "           " + s1);
 	    point.y += heightOfLine; 
            pjob.drawString(point.x + 10, point.y, "           " + s2);
	    point.y += heightOfLine; 
        }

    }
    
    void printScaleBar() {
	
        // The bottom bar sits two lines above the page's lower edge, whatever the windows used.
        point.y = dimension.height - 2 * heightOfLine ;//has to have a little spaces above the bottom line

        pjob.setFont(3 * dimension.width / 4799, false);

	pjob.drawLine(point.x, point.y, point.x + widthOfWindow, point.y);
	
        
        /*draw a scale bar for the time axis under the window*/       
        double divider, ddiv;
        String end_letter;
        
	double sd = durationPerWindow;

        
	    // Picks the tick unit from the window length: over 4 hours one tick per hour, from 1000 s
	    // one tick per minute, otherwise one tick per second; e.g. 600 s gives 600 ticks spaced
	    // widthOfWindow/600 apart.
	    if (sd > 3600 * 4) {
		divider = sd / 3600;    
                ddiv = widthOfWindow/divider;
                end_letter = ""; 
	    }
	    else if (sd >= 1000) {
                divider = sd / 60;
		ddiv = widthOfWindow/divider;
		end_letter = "h"; 
		}
            else {
                divider = sd;
	        ddiv = widthOfWindow/divider;
		end_letter = "m"; 
                }
	    
	// Ticks grow upward from the line: every 60th is a full line high (not in hour mode), every
	// 10th half a line, the rest a quarter line.
	for (int i = 0; i <= divider; i++){
            if (i % 60 == 0 && end_letter.equals("") == false)
                pjob.drawLine((int)(point.x + i * ddiv), point.y, (int)(point.x + i * ddiv), point.y - heightOfLine);
            else if (i % 10 == 0)
                  pjob.drawLine((int)(point.x + i * ddiv), point.y, (int)(point.x + i * ddiv), point.y - heightOfLine / 2);
                  else
                  pjob.drawLine((int)(point.x + i * ddiv), point.y, (int)(point.x + i * ddiv), point.y - heightOfLine / 4);
        }

	pjob.setFont(4 * dimension.width / 4799, false);

        DateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dfmt.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
        // The footer shows the time of printing, not the data time.
        Date date = new Date();//now
      
        String subtitle = "LaserView Printed at " + dfmt.format(date) + "(GMT)" + "   Page:   " + currentPageNumber;

	point.y += heightOfLine;
        while(pjob.stringWidth(subtitle) > widthOfWindow) {
		subtitle = subtitle.substring(0,subtitle.length()-1);
        } 

        // Centred under the windows, offset by the same 10 px as other text.
        pjob.drawString(point.x + 10 + widthOfWindow / 2 - pjob.stringWidth(subtitle)/2, point.y, subtitle);
       
    }

    /**
     * Like the bottom bar, but ticks hang below the line and every 60th tick is labelled.
     */
    void printUpperScaleBar(){
        
	pjob.setFont(3 * dimension.width / 4799, false);
	// Moves down one line so the labels above the bar fit on the page.
	point.y += heightOfLine;//has to have a little spaces above the bottom line
	
	double divider, ddiv;
	String end_letter;
	double sd = durationPerWindow;

        // The unit choice matches printScaleBar(), except that under 60 s the labels end in "s"
        // instead of "m".
        if (sd > 3600 * 4) {
                divider = sd/3600;
		ddiv = widthOfWindow/divider;
		end_letter = ""; 
	    }
        else if (sd >= 1000) {
		// In this mode ticks are minutes, so each label i/60 counts hours and the first one ends
		// in "h".
		divider = sd/60;
		ddiv = widthOfWindow/divider;
		end_letter = "h"; 
	    }
	else if (sd >= 60) {
                // Ticks are seconds, so labels count minutes: a 600 s window gets labels 0m, 1, 2
                // … 10.
                divider = sd;
		ddiv = widthOfWindow/divider;
		end_letter = "m"; 
	    }
        else {
                // Below 60 s no tick index reaches 60, so only the first tick carries a label,
                // "0s".
                divider = sd;
		ddiv = widthOfWindow/divider;
		end_letter = "s"; 
	    }
	for (int i = 0; i <= divider; i++){
                      
                // Only unit-boundary ticks are labelled, and never in hour mode, where end_letter
                // is empty.
                if (i % 60 == 0 && end_letter.equals("") == false){
                
         	   pjob.drawLine((int)(point.x + i * ddiv), point.y,
				  (int)(point.x + i * ddiv), point.y + (int)(heightOfLine * 0.8));
         	   
                   // Half the label width, used below to keep labels inside the window.
                   int offset = pjob.stringWidth(String.valueOf(i/60)) / 2;
                   if(i != 0) 
                   {
                       int xx = (int) (point.x + i * ddiv);
                       
                       //keep the label inside the right edge
                       xx = xx >= point.x + widthOfWindow  - 2 * offset ? point.x + widthOfWindow - 2 * offset  : xx;
                       pjob.drawString(xx, point.y - 3 *heightOfLine / 4, String.valueOf(i/60));
                   }
                   else
                   {
                       int xx = (int) (point.x + i * ddiv);
                       // The first label starts at the left edge, so it only needs the plain edge
                       // limit.
                       xx = xx >= point.x + widthOfWindow  ? point.x + widthOfWindow : xx;
                       pjob.drawString(xx, point.y - 3 *heightOfLine / 4, String.valueOf(i/60) + end_letter);
                   }          
                }
                else if (i % 10 == 0)
                      pjob.drawLine((int)(point.x + i * ddiv), point.y, (int)(point.x + i * ddiv), point.y + heightOfLine / 2);
                      else
                      pjob.drawLine((int)(point.x + i * ddiv), point.y, (int)(point.x + i * ddiv), point.y + heightOfLine / 4);
                      
                       
	}

        // The bar's own line is drawn across the window after its ticks.
        pjob.drawLine(point.x, point.y, point.x + widthOfWindow, point.y);

	// Leaves one line of space between the bar and the first window.
	point.y += heightOfLine;
	pjob.setFont(4 * dimension.width / 4799, false);

    }
    
    private int min(int a, int b){
        // On equal values b is returned.
        if (a >= b) return b;
        else return a;
    }
 
    /**
     * Moves the cursor down one trace height per trace (plus hhSpace between) without drawing, so
     * a blank window advances by trace heights rather than the spacing printTrace() uses.
     */
    void printEmptyTraceWindow()
    {
        for(int i = 0; i < numberOfTracesPerWindow - 1; i++){ 
            printEmptyTrace();
            point.y += hhSpace;
        }
         
        printEmptyTrace();
    }
    
    void printTrace(int currentTrace) throws IOException
    {
	// Any exception raised while drawing leaves as an IOException; IOExceptions are rethrown by
	// the inner catch.
	try{
        // At or past the span end nothing is drawn and point.y stays where it was.
        if (noDataLeft()) return;
    	
    	// Left axis with small ticks at the top, middle and bottom; the tick length is a quarter
    	// of the width of "H" in the current font.
    	pjob.drawLine(point.x , point.y, point.x , point.y + heightOfTrace);//draw left line;  
	pjob.drawLine(point.x - pjob.stringWidth("H") / 4, point.y + heightOfTrace / 2, point.x , point.y + heightOfTrace / 2);//draw mid line of the time scale; 

        pjob.drawLine(point.x + pjob.stringWidth("H") / 4, point.y, point.x , point.y);
        pjob.drawLine(point.x + pjob.stringWidth("H") / 4, point.y + heightOfTrace, point.x , point.y + heightOfTrace);
        
	// The trace's own clip replaces the shared clip and is put back at the end.
	int globalClipLevel = clipLevel;// to make sure each trace's parameters will not affect the others
        // Replaces the shared clip for the whole trace; the restore below runs only when no
        // exception is thrown.
        clipLevel = clipLevels[currentTrace];
        
        try
        {
        YFile yFile = rbfs[currentTrace].getYFileHeader();
		
        if(yFile == null) throw new IOException("Error in getting YFile header. Can't print Title!");
	
        // The station label uses the first 10 characters of the ID.
        String stationID = yFile.getStationID().substring(0, 10);
 
        pjob.setFont(3 * dimension.width / 4799, false);
        
        // On screen the station label is right-aligned with four spaces of padding; on paper it
        // sits near the left edge. A single-trace view labels only its first drawn trace, a
        // multi-trace view labels every trace.
        if(pjob.isScreenJob())
        {
            if(numberOfTracesPerWindow == 1 && isPrintedEver == false)
            {
                pjob.drawString(point.x + widthOfWindow - pjob.stringWidth(stationID+"    "), point.y - hhSpace, stationID);
                isPrintedEver = true;
            }    
            
            if(numberOfTracesPerWindow > 1)
                pjob.drawString(point.x + widthOfWindow - pjob.stringWidth(stationID+"    "), point.y - hhSpace, stationID);
        }
        else 
        {
            if(numberOfTracesPerWindow == 1 && isPrintedEver == false)
            {
                pjob.drawString(point.x + pjob.stringWidth("8"), point.y - hhSpace, stationID);
                isPrintedEver = true;
            }    
            
            if(numberOfTracesPerWindow > 1)
                pjob.drawString(point.x + pjob.stringWidth("HH"), point.y - hhSpace, stationID);
                
        } 
        
        pjob.setFont(4 * dimension.width / 4799, false);
            
        // Sample rate is read from the first packet of the whole period and is taken as the rate
        // of this window. A ring buffer with no packet in the period gets rate 0, an empty trace.
        DecompDataPacket firstPacket = rbfs[currentTrace].rbfReader.extractFirstPacket((long)actualStartTime, (long)(currentTime + durationInTotal));
        long sampleRate = firstPacket == null ? 0 : firstPacket.getSampleRate();
        
        // Samples expected in one window; e.g. 100 Hz over 600 s is 60000.
        double durAll = sampleRate * durationPerWindow;
            
        // One column per horizontal pixel of the window.
        int numOfSamples = widthOfWindow;
        int yy = point.y + heightOfTrace / 2;//y of the trace's zero line
	
        // 60000 samples over 2000 columns is 30 per column, so the min/max branch runs; one sample
        // or fewer per column uses the step plot below.
        if(durAll / numOfSamples  > 1){/*If true, then we should use the min/max method. */
			
            /**
	     * The minimum and maximum of the samples falling on each pixel column.
	     */
            MinMax MinMaxes[] = new MinMax[widthOfWindow-1];
			
	    // Setting min 1 above max -1 marks a column as holding no samples yet.
	    for(int j = 0; j < MinMaxes.length; j++){
		MinMaxes[j] = new MinMax(1, -1);
	    }
	    
	    // Dashed zero line: a 3 px dash every 6 px.
	    for(int j = 1; j < widthOfWindow; j++){//dashed zero line
                if(j % 6 == 0)
                pjob.drawLine(point.x + j, yy, point.x + j + 3, yy);//x1,y1, x2,y2
            }
		
                // Packets are read with extractFirstPacket() and then extractNextPacket() using
                // the same window bounds until null is returned.
                DecompDataPacket packet = rbfs[currentTrace].rbfReader.extractFirstPacket((long)currentTime, (long)(currentTime + durationPerWindow));
                
                while(packet != null)
                {
                    double packetStartTime = packet.getStartTime();
                               
                    int[] samps = packet.getSamples();
                       
		    if(samps == null){
                        System.out.println("here is the Exception !");
                    }	
                       
                    int packetSampleRate = packet.getSampleRate();
                         
                    // A packet that starts after the window ends stops the read.
                    if(packetStartTime > currentTime + durationPerWindow ) 
                         break;
                    
                    for (int q = 0; q < samps.length; q++) {
                         // A sample's time is its packet's start plus its index divided by the
                         // packet's own rate.
                         double t1 = packetStartTime + (double)q/packetSampleRate;
                         // Both window ends are included.
                         if (t1 >= currentTime && t1 <= currentTime + durationPerWindow){
                             int column;
                             // A sample 300 s into a 600 s window on 2000 px goes to column 1000;
                             // one exactly at the end maps to column 2000, outside the array, and
                             // is dropped by the check below.
                             column = (int)((t1 - currentTime) * widthOfWindow / durationPerWindow); 
                             //column: the index for the min/max pair
                        if(column >= 0 && column < MinMaxes.length)
                        {
                            // The first sample in a column sets both extremes; later samples widen
                            // them.
                            if(MinMaxes[column].min > MinMaxes[column].max)
                                MinMaxes[column].min = MinMaxes[column].max = samps[q];
                            else
                            {
                                MinMaxes[column].min = MinMaxes[column].min > samps[q] ? samps[q] : MinMaxes[column].min;
                                MinMaxes[column].max = MinMaxes[column].max < samps[q] ? samps[q] : MinMaxes[column].max;
                            }
                        }  
                    }
                }

                    // Advances to the next packet within the same window bounds.
                    packet = rbfs[currentTrace].rbfReader.extractNextPacket((long)currentTime, (long)(currentTime + durationPerWindow));
                }

                
                //columns whose values reach the clip level
                Vector lineOverClipLevels = new Vector(MinMaxes.length);
                // A column is flagged when its extremes reach the clip level in either direction;
                // each flag starts as a one-column range.
                for (int pp = 0; pp < MinMaxes.length; pp++) 
                {
                    if(MinMaxes[pp].max >= clipLevel || MinMaxes[pp].min <= -clipLevel)
                        lineOverClipLevels.addElement(new MinMax(pp,pp));
                }
         
                // Merging needs at least two ranges.
                if (lineOverClipLevels.size() != 0 && lineOverClipLevels.size() != 1) 
                {
                    //merge the ranges which are near by...
                    int p = 0;
                    int q = 1;
				                                
                    // Neighbouring ranges closer than widthOfWindow/8 are merged and the merged
                    // range is compared again with the next one; with 2000 px the limit is 250, so
                    // columns 100 and 300 merge while 700 stays separate.
                    for(;;)
                    {
                        MinMax mm1 = (MinMax)lineOverClipLevels.elementAt(p);
                        MinMax mm2 = (MinMax)lineOverClipLevels.elementAt(q);  
 
                        if( mm2.min-mm1.max < widthOfWindow/8)
                        {
                            // The merged range spans from the first range's start to the second
                            // range's end, replacing both at index p.
                            int n1 = mm1.min;
                            int n2 = mm2.max; 
                            lineOverClipLevels.removeElementAt(p);
                            lineOverClipLevels.removeElementAt(p);
                            lineOverClipLevels.insertElementAt(new MinMax(n1,n2), p);
                            
                            // Stops when the merged range is now the last one.
                            if(p == lineOverClipLevels.size()-1)
                                break;
                        } 
			else if(q == lineOverClipLevels.size()-1)
                        {
                            // The last pair has been compared, so there is nothing left to merge.
                            break;
                        } 
                        else 
                        {
                            // No merge: move on to the next pair.
                            p++;  
                            q = p+1; 
                        }
                    }
                }

		//widen each range by a margin on both sides
                for(int g = 0; g < lineOverClipLevels.size(); g++)
                {
                    // Widens each range by widthOfWindow/25 on both sides (80 px on a 2000 px
                    // window), clamped to column 0 and to widthOfWindow-2, the last MinMaxes
                    // index.
                    MinMax mm = (MinMax)lineOverClipLevels.elementAt(g);
                    int m = mm.min;
                    int n = mm.max;
                    m -= widthOfWindow / 25;
                    n += widthOfWindow / 25;
                    
                    if(m < 0) m = 0;
                    if(n > widthOfWindow - 2) n = widthOfWindow-2;
                    
                    lineOverClipLevels.removeElementAt(g);
                    lineOverClipLevels.insertElementAt(new MinMax(m,n), g);
                }
                       
                //largest absolute value within each range
                Vector maximumClipLevels = new Vector(800);
                    
                // For each range, the largest absolute extreme inside it, never below the current
                // clip.
                for(int g = 0; g < lineOverClipLevels.size(); g++)
                {
                    MinMax mm = (MinMax)lineOverClipLevels.elementAt(g);
                    int m = mm.min;
                    int n = mm.max;
                    int maxLevel = clipLevel;
                    for(int tt = m; tt<= n; tt++){
                        int min; int ma;
                        min = MinMaxes[tt].min; ma = MinMaxes[tt].max;
                        min = min<0 ? -min : min;
                        ma = ma<0 ? -ma : ma;
                        if(min > maxLevel) maxLevel = min;
                        if(ma > maxLevel) maxLevel = ma;
                    }
                    maximumClipLevels.addElement(new Integer(maxLevel));
                }

                int newClipLevel;

                // Draws column imm from MinMaxes[imm-1]; ranges are used in order from the front
                // of the vector.
                for(int imm = 1; imm < widthOfWindow; imm++)
                {
                    newClipLevel = clipLevel;
                    
                    if(lineOverClipLevels.size() > 0){
                        MinMax mm = (MinMax)lineOverClipLevels.elementAt(0);
                        // Inside the current range the scale comes from Nice.getClipLevel()
                        // applied to that range's largest value.
                        if(mm.min <= imm && imm <= mm.max){
                            newClipLevel = Nice.getClipLevel(((Integer)maximumClipLevels.elementAt(0)).intValue());
                        }
                        else{
                           // Once a column passes the front range, that range and its maximum are
                           // removed so the next range is checked from the next column on.
                           if(mm.max <imm){
                               lineOverClipLevels.removeElementAt(0);
                               maximumClipLevels.removeElementAt(0);
                           }
                           newClipLevel = clipLevel;
                        } 

                        // At a range's first column, its clip value is written and a dotted box is
                        // drawn around it, from mm.min to mm.max+1.
                        if(imm-1 == mm.min){ 
                            //label the range and draw a dotted box around it
                            pjob.setFont(3 * dimension.width / 4799, false);
                            pjob.drawString(point.x + imm, point.y+heightOfLine, "Clip: " + newClipLevel);
                            pjob.setFont(4 * dimension.width / 4799, false);
                            dotLine(point.x+mm.min, point.y, point.x+mm.max+1, point.y);
                            dotLine(point.x+mm.min, point.y, point.x+mm.min, point.y + heightOfTrace);
                            dotLine(point.x+mm.min, point.y + heightOfTrace, point.x+mm.max+1, point.y + heightOfTrace);
                            dotLine(point.x+mm.max+1, point.y, point.x+mm.max+1, point.y + heightOfTrace);
                        }
                    } 
                         
                    MinMax mmp = MinMaxes[imm-1];
                    // Both extremes are clamped to ±newClipLevel so the line stays inside the
                    // trace.
                    if(mmp.min > newClipLevel) mmp.min = newClipLevel;
                    if(mmp.min < -newClipLevel) mmp.min = -newClipLevel;
                    if(mmp.max > newClipLevel) mmp.max = newClipLevel;
                    if(mmp.max < -newClipLevel) mmp.max = -newClipLevel;
                    
                    // Maps ±clip to ±half the trace height; with clip 100 and a 200 px trace, a
                    // value of 50 lands 50 px from the zero line.
                    int ya = (int)((double)mmp.min*heightOfTrace/(2*newClipLevel));
                    int yb = (int)((double)mmp.max*heightOfTrace/(2*newClipLevel));
                    // Keeps the upper end within half the trace height.
                    if(yb > heightOfTrace/2) yb = heightOfTrace/2;
                        if(yb > heightOfTrace/2) throw new IOException("Calculation error when ploting!");

                        // Columns still holding the empty marker (min above max) draw nothing.
                        if(mmp.min <= mmp.max)
                        pjob.drawLine(point.x + imm, yy - ya, point.x + imm, yy - yb);
                    }
                }
            
            else{ 
	
	    //below is some processing in case all data will fit the window;
            
	    pjob.drawLine(point.x , point.y, point.x , point.y + heightOfTrace);//draw left line;  
	    pjob.drawLine(point.x - pjob.stringWidth("H") / 4, point.y + heightOfTrace / 2, point.x , point.y + heightOfTrace / 2);//draw mid line of the time scale; 

	    pjob.drawLine(point.x + pjob.stringWidth("H") / 4, point.y, point.x , point.y);
            pjob.drawLine(point.x + pjob.stringWidth("H") / 4, point.y + heightOfTrace, point.x , point.y + heightOfTrace);
		 
            for (int i = 1; i < widthOfWindow; i++)
            {
                 if (i % 6 == 0) pjob.drawLine(point.x + i, yy, point.x + i + 3, yy);
            }
        
            // pp holds the previous plotted point, in window-relative x, starting at column 0 on
            // the zero line.
            Point pp = new Point();
            pp.x = 0;
            pp.y = yy;
            
            DecompDataPacket packet = rbfs[currentTrace].rbfReader.extractFirstPacket((long)currentTime, (long)(currentTime + durationPerWindow));
            
            while(packet != null){
                double packetStartTime = packet.getStartTime();
                int[] samps = packet.getSamples();
                int packetSampleRate = packet.getSampleRate();
                  
                if(packetStartTime > currentTime + durationPerWindow ) break;
                
                for (int q = 0; q < samps.length; q++) {
                double t1 = packetStartTime + (double)q/packetSampleRate;
                int column = (int)((t1 - currentTime) * widthOfWindow / durationPerWindow);
                
		// Unlike the min/max branch, a sample at column widthOfWindow is still drawn.
		if(column >= 0 && column <= widthOfWindow){
                    // Clamping overwrites the values inside the packet's sample array.
                    if(samps[q] > clipLevel) samps[q] = clipLevel;
                    if(samps[q] < -clipLevel) samps[q] = -clipLevel;
                
                    // Pixel y of the sample; with clip 100 and a 200 px trace, -40 is drawn 40 px
                    // below the zero line.
                    int amplitude = (int)(yy - (double)samps[q]/clipLevel*((double)heightOfTrace/2));
                
                    // Draws a staircase: across at the previous height to the new column, then up
                    // or down to the new amplitude.
                    pjob.drawLine(point.x + pp.x, pp.y, point.x + column, pp.y);//the previous point
                    pjob.drawLine(point.x + column, pp.y, point.x + column, amplitude);
                    pp = new Point(column, amplitude); 
                }
            
                }
                // Next packet inside the same window bounds.
                packet = rbfs[currentTrace].rbfReader.extractNextPacket((long)currentTime, (long)(currentTime + durationPerWindow));
            }
            } 
               
        // Moves to the next trace by the spacing, not the trace height.
        point.y = point.y + distanceBetweenTraces;
        }
	catch (IOException e) {
	      throw e;
	}
        
        // Restores the shared clip replaced for this trace.
        clipLevel = globalClipLevel;
	
    } 
    catch (Exception e)
    {
        throw new IOException(""+ e);
    }

   }

    void dotLine(int x1, int y1, int x2, int y2){
        // Only horizontal or vertical lines are drawn; a line that is neither draws nothing.
        if(x1 == x2)
        {//draw the vertical line
            int m = y1 >= y2 ? y2 : y1;
            int n = y1 >= y2 ? y1 : y2;

            for(int i = m; i <= n; i++)
            {
                // Dashes start where the coordinate is a multiple of 6, so dotted lines line up
                // with each other whatever their endpoints.
                if(i % 6 == 0)
                pjob.drawLine(x1, i, x1, i+3);
            }
        }

        if(y1 == y2)
        {//draw the horizontal line
            
            int m = x1 >= x2 ? x2 : x1;
            int n = x1 >= x2 ? x1 : x2;

            for(int i = m; i <= n; i++)
                if(i % 6 == 0)
               	    pjob.drawLine(i, y1, i+3, y1); 

            // A zero-length segment (x1 == x2 and y1 == y2) gets both the vertical and the
            // horizontal pass.
            return;
        }

        return;
    }

    void printEmptyTrace()
    {       
            // Leaves a blank trace-height gap.
            point.y += heightOfTrace;    
    }
    
    /**
     * Parses the print arguments (trace height, duration per trace, clip level,
     * ring buffers and the -t, -s, -m, -d, -x options) and prints the document(s).
     */
    public static void main (String[] args,OutputJob pjob, Frame parent,PrintingDialog w) throws IOException
    { 
        boolean separatedTitle = false;
        int distanceBetweenTracesInMM = 0;
        int marginRatio = 0;

        // Arguments: trace height in mm, seconds per window as hours:minutes:seconds, default
        // clip, the ring buffer names, then options in this fixed order: -t, -s, -m, -d, -x. With
        // fewer than four arguments nothing is printed.
        if (args.length >= 4) {
            int heightOfTraceInMM = (new Integer(args[0])).intValue();
            // The delimiters include "-", ":", spaces and the letters h, m, s, so "0:10:00" and
            // "0h10m0s" both read as 600 s; fewer than three numbers makes nextToken() throw.
            StringTokenizer st = new StringTokenizer(args[1], "-: hmsHMS\n\t\r");
            String strhour = st.nextToken();
            String strminu = st.nextToken();
            String strsec = st.nextToken();
            
            int numberOfSeconds = (new Integer(strsec)).intValue() + 
                                  (new Integer(strminu)).intValue() * 60 +
                                  (new Integer(strhour)).intValue() * 3600;
            
            int clipLevelIn10thMMCubed = (new Integer(args[2])).intValue();
            
            String startTime = "";
            double duration = 0;
            boolean wholeSpan = true;
            int i2 = 3;

            // The ring buffer list ends at the first argument that starts with "-".
            for (; i2 < args.length; i2++) {
                if (args[i2].substring(0, 1).equals("-"))
                   	break;
            }
            
            // Names keep any clip suffix here; LaserViewGenerator splits it off.
            String[] filenames = new String[i2 - 3];
            
            for (int i = 3; i < i2; i++) {
                  filenames[i - 3] = args[i];
            }

            // -t<start> must be followed by a duration argument; without it the whole span of the
            // ring buffers is printed.
            if (i2 < args.length - 1 && args[i2].substring(0, 2).equals("-t")) {
                  wholeSpan = false;
                  startTime = (args[i2].substring(2, args[i2].length()));
                  StringTokenizer st3 = new StringTokenizer(args[i2 + 1], "-: hmsHMS\n\t\r");
                  String hours = st3.nextToken();
                  String minutes = st3.nextToken();
                  String seconds = st3.nextToken();
                  duration = (new Integer(seconds)).intValue() + 
                          (new Integer(minutes)).intValue() * 60 +
                          (new Integer(hours)).intValue() * 3600;
                  // Skips past both the -t argument and its duration.
                  i2 += 2; 
            }

            String scheduleStart = "";
            int numberOfPrint = 1;
            int interval = 0;
            boolean scheduled = false;
            
            //special for scheduled printer; 
            if (i2 < args.length - 2 && args[i2].substring(0, 2).equals("-s")) {
                scheduled = true;
                scheduleStart = (args[i2].substring(2, args[i2].length()));
                numberOfPrint = (new Integer(args[i2+1])).intValue();
                StringTokenizer st4 = new StringTokenizer(args[i2+2], "-: hmsHMS\n\t\r");
                String hours = st4.nextToken();
                String minutes = st4.nextToken();
                String seconds = st4.nextToken();
                interval = (new Integer(seconds)).intValue() + 
                           (new Integer(minutes)).intValue() * 60 +
                           (new Integer(hours)).intValue() * 3600;
                i2 += 3;
            }
            
            //adding margin to the page;
            if (i2 < args.length && args[i2].substring(0, 2).equals("-m"))
            {
                // Margin number; main later turns it into vSpace = marginRatio · width /
                // getHsize().
                String ratio = args[i2].substring(2, args[i2].length());
                marginRatio = (new Integer(ratio)).intValue();
                i2 += 1;
            }

            //title on a separate page;
            if (i2 < args.length && args[i2].substring(0, 2).equals("-d"))
            {
                // Only "y" or "Y" after -d gives the title its own page.
                String titlep = args[i2].substring(2, args[i2].length());
                
                if(titlep.trim().equals("y") || titlep.trim().equals("Y"))
                separatedTitle = true;
                else 
                separatedTitle = false;
                i2 += 1;
            }

            //dist between traces;
            if (i2 <  args.length && args[i2].substring(0, 2).equals("-x"))
            {
                // Spacing between traces in mm, used when the job is not a screen preview.
                String s = args[i2].substring(2,args[i2].length());
                distanceBetweenTracesInMM = (new Integer(s)).intValue();
            }

            /***************************put the msg to the dialog*******************************/
        
            for(int run = 0; run < numberOfPrint; run++)
            {            
                // Each run is a separate document.
                pjob.startDoc();
                
                //if is not scheduled, the title message should be erased.
                if(!scheduled) { 
                    w.setTitle("Nonscheduled Printing");
                    w.setLabel1("");
                    w.setLabel2("");
                    w.setLabel3("");
                }
                
                if (scheduled) {//this is a scheduled printing job: wait until its time
                    // The start must split into exactly six pieces; only year, month, day, hour
                    // and minute are read, and any other count ends the whole program.
                    StringTokenizer st2 = new StringTokenizer(scheduleStart, "-:_@ \t");
                    
                    if(st2.countTokens() != 6) { 
                        System.out.println( "Time Format Error. ");
                        System.out.println( "Time Format: year-month-date_hour:minute:second, e.g.: 1998-5-30-16-38");
                        System.exit(0);
                    }   
                    
                    int yy = (new Integer(st2.nextToken())).intValue();        
                    // GregorianCalendar months count from 0, hence the minus one.
                    int mm = (new Integer(st2.nextToken())).intValue() - 1; 
                    int dd = (new Integer(st2.nextToken())).intValue();
                    int hh = (new Integer(st2.nextToken())).intValue();
                    int nn = (new Integer(st2.nextToken())).intValue();
                    
                    Calendar calendar1 = new GregorianCalendar(yy,mm,dd,hh,nn);
                    // The zone is set to GMT before getTime() so the entered fields are read as
                    // GMT.
                    calendar1.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
                    
                    Calendar calendar2 = new GregorianCalendar();
                    calendar2.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
                    
                    long scheduledTime = calendar1.getTime().getTime();
                    long now = calendar2.getTime().getTime();
                    
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
                    
                    // Two-digit fields for the countdown, e.g. 01:05:09.
                    NumberFormat nf = NumberFormat.getInstance();		     
                    nf.setMaximumIntegerDigits (2);
                    nf.setMinimumIntegerDigits (2);
                    
                    // Run k targets the scheduled start plus k intervals; with a 3600 s interval
                    // run 2 waits for start + 7200 s.
                    long secondsToWait = (scheduledTime + run * interval * 1000L - now)/1000;
                    
                    w.setLabel2( dateFormat.format(new java.util.Date(scheduledTime+run*interval * 1000L))+" GMT");
                    w.setLabel3(
                           "Time to next print job: " 
                           + nf.format(0)+ ":"
                    	   + nf.format(0) + ":"
                    	   + nf.format(0));	
                    
                    // Polls once per second and refreshes the countdown; a cancel ends the wait,
                    // and printing() then stops at its first cancel check.
                    while(now < scheduledTime + run * interval * 1000L) {	                   
                        secondsToWait = (scheduledTime + run * interval * 1000L - now)/1000;//time to next print
                        w.setLabel2(dateFormat.format(new java.util.Date(scheduledTime+run*interval * 1000L))+" GMT");
                        w.setLabel3(
                           "Time to next print job: " 
                           + nf.format(secondsToWait/3600) + ":" 
                           + nf.format((secondsToWait%3600)/60) + ":" 
                           + nf.format(secondsToWait%60));
                    	   
                        try{
                           Thread.sleep(1000);
                        }
                        catch(InterruptedException e){
                        }   
                    	   
                        Calendar calendar3 = new GregorianCalendar();
                        calendar3.setTimeZone(TimeZone.getTimeZone("GMT"));//let the user be aware it's GMT time
                        now = calendar3.getTime().getTime();
                            
                        if(w.isCanceled == true) break;
                    }    
                }   
                 
                long startMillis = 0;
                if (wholeSpan == false) {
                    // Same six-piece rule as the schedule start; the -t start is also read as GMT.
                    StringTokenizer st1 = new StringTokenizer(startTime, "-:_@ \t");
                    
                    if(st1.countTokens() != 6) { 
                        System.out.println( "Time Format Error. ");
                        System.out.println( "Time Format: year-month-date-hour-minute, e.g.: 1998-5-30-16-38");
                        System.exit(0);
                    }   
                    
                    int y = (new Integer(st1.nextToken())).intValue();        
                    int m = (new Integer(st1.nextToken())).intValue()-1; 
                    int d = (new Integer(st1.nextToken())).intValue();
                    int h = (new Integer(st1.nextToken())).intValue();
                    int n = (new Integer(st1.nextToken())).intValue();
 
		    Calendar calendar = new GregorianCalendar(y,m,d,h,n);
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

                    startMillis = calendar.getTime().getTime();
                }
            
                LaserView laserView;
                
		// Without -t the constructor works out the span from the ring buffers themselves.
		if (wholeSpan == true){
	    
                    try {
                        laserView = new LaserView(parent,pjob, heightOfTraceInMM, numberOfSeconds, clipLevelIn10thMMCubed, filenames, distanceBetweenTracesInMM,separatedTitle);
                    } catch (IOException e1)
	            {
                        throw new IOException("File Format Error:" + e1);
                    }   
            
                    // Set after construction because the layout was computed with no margin; e.g.
                    // 10 · 4800 / 200 gives a 240 px margin.
                    laserView.vSpace = marginRatio * laserView.dimension.width / laserView.pjob.getHsize();
                    laserView.widthOfWindow = laserView.dimension.width - laserView.vSpace;//other dimensions
                    laserView.printing(w);
                    // Releases the ring buffer readers before the document ends.
                    laserView.finalize();
                }
	        else {
		    try {
                        // Each scheduled run starts interval seconds after the previous one and
                        // covers duration seconds.
                        laserView = new LaserView(parent, pjob, heightOfTraceInMM, numberOfSeconds, clipLevelIn10thMMCubed, filenames, startMillis/1000 + run * interval, duration, distanceBetweenTracesInMM,separatedTitle);
                    } catch (IOException e1)
	            {
                        throw new IOException("File Format Error:" + e1);
                    }    
		    // Same margin handling as the whole-span case.
		    laserView.vSpace = marginRatio * laserView.dimension.width / laserView.pjob.getHsize();
                    laserView.widthOfWindow = laserView.dimension.width - laserView.vSpace;//other dimensions  
                    laserView.printing(w);
                    laserView.finalize();
                }
		    
	        pjob.endDoc();
                
                // After a cancel no further scheduled runs start.
                if(w.isCanceled) break;
                
            }//end of number of page print
        }//parameters correct
    }//end of main function...
	
    /////////////////////////////////////////////////////////////////////////////////////////
    int clipLevels [];

    /**
     * Owner frame for the warning dialog and the print dialogs, and passed on to nested views.
     */
    Frame parent;
    
    public void resetLessSamplePerPixel(){
        // printing() clears the flag after showing its warning, so the warning appears once each
        // time the flag is set.
        lessSamplePerPixel = false;
    }
    
    public boolean isLessSamplePerPixel(){
        return lessSamplePerPixel;
    }
    
    /**
     * printing() reads this after each page to decide whether to show the low-sample warning.
     */
    boolean lessSamplePerPixel = false;
}
