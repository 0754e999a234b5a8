/*
 * Implements OutputJob for screen preview: drawing goes into an off-screen image sized to the
 * canvas minus a three-pixel strip, and endPage copies that image onto the canvas. When a printer
 * job is supplied, the constructor reshapes the canvas to the printer's page aspect so the preview
 * matches it. Document and page calls otherwise do nothing and report success, and physical sizes
 * are derived from the screen resolution.
 */
import ca.syberia.sys.OutputJob;
import ca.syberia.sys.PrinterJob;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An output job that renders to an off-screen image shown on a canvas.
 */
public
class ScreenJob implements OutputJob {
    public Canvas canvas = null;
    public Image image = null;
    public Graphics graph = null;
    public PrinterJob currentPrinterJob = null;
	Font font = null;
    
    public
    ScreenJob(Canvas canvas, PrinterJob printerJob) {

        // With no printer job the image keeps the canvas's own size and aspect.
        if ( printerJob == null ) {
			System.out.println("No printer. Please connect a printer.");
			this.canvas = canvas;
			image = canvas.createImage(getHpixels(),getVpixels());
			graph = image.getGraphics();
			return;
		}

        this.canvas = canvas;
		currentPrinterJob = printerJob;

		image = canvas.createImage(getHpixels(),getVpixels());
		graph = image.getGraphics();

		// Resize the canvas so its aspect ratio matches the printer's
		double screenAspect = (double)(canvas.getSize().width - 3)/
							   canvas.getSize().height;
		double printerAspect;
		if ( printerJob.isValid() ) {
			printerAspect = (double)printerJob.getHpixels()/
							 printerJob.getVpixels();
		} else {
			// An invalid printer job makes both ratios equal, so neither branch below runs and the
			// canvas keeps its size.
			printerAspect = screenAspect;
		}
		if ( printerAspect < screenAspect ) {
			canvas.setSize((int)(canvas.getSize().height*printerAspect+3),
							   canvas.getSize().height);
		} else if ( printerAspect > screenAspect ) {
			canvas.setSize(canvas.getSize().width,
				(int)((canvas.getSize().width-3)/printerAspect));
		}
    }

	public OutputJob getCurrentPrinterJob() {
		return currentPrinterJob;
	}

	public boolean isScreenJob() {
		return true;
	}

	public void PrinterJobConstructor(boolean debug) {}
	
    public void end() { graph.dispose(); }
    
    public void finalize() { graph.dispose(); }
    
    public int getHandle() { return 0; }
    
    public boolean startDoc() { return true; }
    
    public boolean endDoc() { return true; }
    
    public boolean startPage() { return true; }
    
    public boolean endPage() {
        Graphics g = canvas.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return true;
    }
	
    public int getHpixels() { return canvas.getSize().width - 3; }
    
    public int getVpixels () { return canvas.getSize().height; }
    
    public int getHsize() {
        int dpi = canvas.getToolkit().getScreenResolution();
        // Converts pixels to millimetres at 25.4 per inch, e.g. 400 pixels at 96 dpi gives 105.
        return (int)((double)getHpixels()/dpi*25.400000000000002);
    }
    
    public int getVsize() {
        int dpi = canvas.getToolkit().getScreenResolution();
        return (int)((double)getVpixels()/dpi*25.400000000000002);
    }
    
    public void drawLine(int x1, int y1, int x2, int y2) {
        graph.drawLine(x1, y1, x2, y2);
    }
    
    public void drawString(int x, int y, String text) {
        // Lowers the baseline by half the font height so y marks roughly the text's vertical
        // middle.
        graph.drawString(text,x,y+stringHeight("HY")/2);
    }

	/**
	 * Ignores both arguments and returns 0; the font field is never set.
	 */
	public int setFont(int pointSize, boolean bold) {
		return 0;
	}

	public int restoreFont() {
		setFont(12,false);
		return 0;
	}

    public int stringHeight(String text) {
        return graph.getFontMetrics().getHeight();
    }
    
    public int stringWidth(String text) {
        return graph.getFontMetrics().stringWidth(text);
    }
}
