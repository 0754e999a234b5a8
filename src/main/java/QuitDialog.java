/*
 * Asks a yes/no quit question in a fixed-layout dialog and reports the answer through saysClose.
 * Only Yes sets yesPressed; Yes, No and closing the window all dispose the dialog, so No and close
 * read as false. The constructor offsets sizes and positions by the insets it sees at that point.
 * addNotify adds the insets once more after the peer exists, and setVisible centres the dialog
 * over its parent.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;

public class QuitDialog extends Dialog
{

	public QuitDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		//{{INIT_CONTROLS
		setLayout(null);
		setVisible(false);
		// The size includes whatever insets the dialog reports before it has a peer; addNotify
		// then adds the peer's insets on top.
		setSize(getInsets().left+getInsets().right+337,getInsets().top+getInsets().bottom+135);
		yesButton = new Button();
		yesButton.setLabel(" Yes ");
		yesButton.setBounds(getInsets().left+72,getInsets().top+80,79,22);
		yesButton.setFont(new Font("Dialog", Font.BOLD, 12));
		yesButton.setForeground(Color.black);
		yesButton.setBackground(Color.lightGray);
		add(yesButton);
		noButton =new Button();
		noButton.setLabel("  No  ");
		noButton.setBounds(getInsets().left+185,getInsets().top+80,79,22);
		noButton.setForeground(Color.black);
		noButton.setBackground(Color.lightGray);

		noButton.setFont(new Font("Dialog", Font.BOLD, 12));
		add(noButton);
		label1 = new Label("Do you want to quit LaserView?",Label.CENTER);
		label1.setBounds(getInsets().left+78,getInsets().top+33,180,23);
		label1.setForeground(Color.black);
		label1.setBackground(Color.lightGray);
		add(label1);
		setTitle("LaserView Printing System");
		//}}


		//{{REGISTER_LISTENERS
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		noButton.addActionListener(lSymAction);
		yesButton.addActionListener(lSymAction);
		//}}

	}


	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		// Keeps a recreated peer from widening the window and shifting the components again.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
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

	public QuitDialog(Frame parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if(b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = this.getBounds();
			// Centres over the parent: parent origin plus half the size difference, which is
			// negative when the dialog is larger.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private final QuitDialog dialog;

		SymWindow(QuitDialog dialog)
		{
			this.dialog = dialog;
		}

		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == dialog)
				dialog.QuitDialog_WindowClosing(event);
		}
	}

	/**
	 * Closing the window leaves yesPressed false, so it reads as No.
	 */
	void QuitDialog_WindowClosing(java.awt.event.WindowEvent event)
	{
		dispose();
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == noButton)
				noButton_Clicked(event);
			else if (object == yesButton)
				yesButton_Clicked(event);
		}
	}

	/**
	 * yesPressed is set before dispose, so saysClose already returns true once the dialog is gone.
	 */
	void yesButton_Clicked(java.awt.event.ActionEvent event)
	{
			yesPressed=true;
			dispose();
		 
	}

	void noButton_Clicked(java.awt.event.ActionEvent event)
	{
			dispose();
	}
	/**
	 * True only after Yes was pressed; false before any choice and after No or a close.
	 */
	public boolean saysClose()
	{
			return yesPressed;
	}
	public boolean yesPressed=false;
	Button yesButton;
	Button noButton;
	Label  label1;
}
