/*
 * Shows a fixed-layout status window with three text lines and a Cancel button. setLabel1 to
 * setLabel3 replace the placeholder texts, and each hides its line when given null or empty text.
 * Cancel or closing the window sets isCanceled, then hides and disposes the dialog. addNotify
 * grows the window and shifts components by the insets once, and setVisible centres it over its
 * parent.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class PrintingDialog extends Dialog
{

	public PrintingDialog(Frame parent)
	{
		super(parent);
		//{{INIT_CONTROLS
		setLayout(null);
		setSize(390,298);
		// Built hidden, so it appears only through the centring setVisible.
		setVisible(false);
		label1.setText("Next print job schdeled for:");
		add(label1);
		label1.setBounds(74,49,281,21);
		// Placeholder text; setLabel2 is how this line gets real content.
		label2.setText("1999-09-01 hh:mm:ss  (GMT)");
		add(label2);
		label2.setBounds(146,79,196,21);
		label3.setText("Time to next print job:    hh:mm:ss");
		add(label3);
		label3.setBounds(74,145,281,21);
		buttonCancel.setLabel("Cancel");
		add(buttonCancel);
		buttonCancel.setBackground(java.awt.Color.lightGray);
		buttonCancel.setBounds(164,205,102,40);
		setTitle("Scheduled  Printing");
		//}}
		label1.setForeground(Color.black);
                label1.setBackground(Color.lightGray);
		label2.setForeground(Color.black);
                label2.setBackground(Color.lightGray);
		label3.setForeground(Color.black);
                label3.setBackground(Color.lightGray);
		//{{REGISTER_LISTENERS
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		buttonCancel.addActionListener(lSymAction);
		//}}
	}

	public PrintingDialog(Frame parent, boolean modal)
	{
		this(parent);
		setModal(modal);
	}

	/**
	 * Null or empty text hides the label, but nothing here shows it again, so a later non-empty
	 * value stays hidden.
	 */
	public void setLabel1(String str1)
	{
          if(str1 == null || str1.length() == 0)
              label1.setVisible(false);
          label1.setText(str1);
        }
	public void setLabel2(String str2)
        {
            if(str2 == null || str2.length() == 0)
              label2.setVisible(false);
            label2.setText(str2);
            }
	public void setLabel3(String str3)
        {
            if(str3 == null || str3.length() == 0)
              label3.setVisible(false);
            label3.setText(str3);
        }

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		// Guard so a recreated peer does not add the insets a second time.
		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
		Insets ins = getInsets();
		// Adds the insets to the size recorded before the peer existed: insets 4, 4, 23, 4 turn
		// 390x298 into 398x325.
		setSize(ins.left + ins.right + d.width, ins.top + ins.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(ins.left, ins.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;
	//{{DECLARE_CONTROLS
	java.awt.Label label1 = new java.awt.Label();
	java.awt.Label label2 = new java.awt.Label();
	java.awt.Label label3 = new java.awt.Label();
	java.awt.Button buttonCancel = new java.awt.Button();
	//}}

	public PrintingDialog(Frame parent, String title, boolean modal)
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
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private final PrintingDialog dialog;

		SymWindow(PrintingDialog dialog)
		{
			this.dialog = dialog;
		}

		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == dialog)
				dialog.PrintingDialog_WindowClosing(event);
		}
	}

	/**
	 * Closing the window counts as cancelling, the same as the Cancel button.
	 */
	void PrintingDialog_WindowClosing(java.awt.event.WindowEvent event)
	{
		isCanceled= true;
		this.setVisible(false );
		dispose();
	}


	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == buttonCancel)
				buttonCancel_ActionPerformed(event);
		}
	}

	void buttonCancel_ActionPerformed(java.awt.event.ActionEvent event)
	{
                buttonCancel_ActionPerformed_Interaction1(event);
	}

	void buttonCancel_ActionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		// Exceptions from hiding or disposing are swallowed; isCanceled is set first, so it stays
		// true even if they fail.
		try {
			this.isCanceled = true;
			this.setVisible(false );
			this.dispose();
		} catch (Exception e) {
		}

	}

	/**
	 * The only result the dialog exposes; it starts false, and the cancel paths only ever set it
	 * to true.
	 */
	public boolean isCanceled= false;
}
