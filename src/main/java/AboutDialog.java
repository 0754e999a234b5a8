/*
 * Shows a fixed-layout dialog with three caller-supplied text lines and an OK button.
 * display(seconds) makes it modeless and repeatedly packs and shows it in a timed loop. The loop
 * ends early when OK or the window close sets isDisposed, and display sets timeout when the full
 * time elapses. addNotify shifts every component by the window insets once, and setVisible centres
 * the dialog over its parent whenever it is shown.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;

public class AboutDialog extends Dialog
{
    /**
     * Set by display only when its loop ran every tick without an OK press or a window close.
     */
    public boolean timeout= false;

    /**
     * Set by the OK and window-close handlers; display reads it to stop its loop and to avoid
     * disposing a second time.
     */
    boolean isDisposed= false;

	public AboutDialog(Frame parent, boolean modal, String str1, String str2,String str3)
	{
		super(parent, modal);

		//{{INIT_CONTROLS
		setLayout(null);
		setSize(300,200);
		//}}

                label1= new Label(str1);
                label2= new Label(str2);
                label3= new Label(str3);
                label1.setBounds(40,35,266,21);
                label2.setBounds(40,65,266,21);
                label3.setBounds(40,95,266,21);
                label1.setForeground(Color.black);
                label1.setBackground(Color.lightGray);
                label2.setForeground(Color.black);
                label2.setBackground(Color.lightGray);
                label3.setForeground(Color.black);
                label3.setBackground(Color.lightGray);
                add(label1);
                add(label2);
                add(label3);

		okButton = new Button("OK");
		okButton.setBounds(117,150,66,27);
		add(okButton);

		setTitle("About Syberia and LaserView");
                setResizable(false);

		//{{REGISTER_LISTENERS
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		//}}
	}

	public AboutDialog(Frame parent, String title, boolean modal, String str1, String str2, String str3)
	{
		this(parent, modal, str1, str2, str3);
		setTitle(title);
	}

	public void addNotify()
	{
		super.addNotify();

		// addNotify can run again after the peer is recreated; the flag keeps the insets from
		// being added twice.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + getSize().width, getInsets().top + getInsets().bottom + getSize().height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	public void setVisible(boolean b)
	{
		if(b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = this.getBounds();
			// Centres over the parent: a parent at x 100 with width 800 and a 300-wide dialog
			// gives x 100 + (800 - 300)/2 = 350.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,	bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

    public void display(int seconds)
    {
	int i;

        // A modal dialog would block in the first setVisible, so it is shown modeless here.
        setModal(false);

        // Each tick sleeps 1000/60 = 16 ms by integer division, so seconds = 5 gives 300 ticks and
        // roughly 4.8 s of sleep in total.
        for(i= 0; i<seconds*60; i++)
        {
                if(isDisposed)
                   break;
                // Packing and showing on every tick also re-centres the dialog through the
                // overridden setVisible.
                pack();
                this.setVisible(true);
                try
                { Thread.sleep(1000/60); }
                catch(Exception e) {}
        }
        // i reaches seconds*60 only when the loop was not broken by isDisposed.
        if(i >= seconds*60) 
           timeout= true;
        if(!isDisposed)   
        {
            dispose();
        }
     }

        Label label1;
        Label label2;
        Label label3;
	Button okButton;

	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private final AboutDialog dialog;

		SymWindow(AboutDialog dialog)
		{
			this.dialog = dialog;
		}

		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == dialog)
				dialog.AboutDialog_WindowClosing(event);
		}
	}

	void AboutDialog_WindowClosing(java.awt.event.WindowEvent event)
	{
		isDisposed= true;
		dispose();
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Clicked(event);
		}
	}

	void okButton_Clicked(java.awt.event.ActionEvent event)
	{	
                 isDisposed= true;
                 dispose();
        }
}
