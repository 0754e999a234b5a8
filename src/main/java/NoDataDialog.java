/*
 * Shows a fixed-layout notice with a centred message and an OK button; OK or closing the window
 * disposes it, and nothing records which happened. addNotify widens the window and shifts every
 * component by the insets once, and setVisible centres it over its parent.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class NoDataDialog extends Dialog
{

	public NoDataDialog(Frame parent)
	{
		super(parent);
		//{{INIT_CONTROLS
		setLayout(null);
		setBackground(Color.lightGray);
		setForeground(Color.red);
		setSize(425,248);
		// Built hidden, so it appears only through setVisible(true), which centres it over the
		// parent.
		setVisible(false);
		label1.setText("There are no data in the time period you specified!");
		label1.setAlignment(java.awt.Label.CENTER);
		add(label1);
		label1.setFont(new Font("Dialog", Font.PLAIN, 14));
		label1.setBounds(36,36,360,48);
		OK.setLabel("OK");
		add(OK);
		OK.setBackground(Color.lightGray);
		OK.setForeground(Color.black);
		OK.setBounds(228,156,104,40);
		//}}

		//{{REGISTER_LISTENERS
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		OK.addActionListener(lSymAction);
		//}}
	}

	public NoDataDialog(Frame parent, boolean modal)
	{
		this(parent);
		setModal(modal);
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();
		super.addNotify();
		// A recreated peer calls addNotify again; the flag stops a second widening and shift.
		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
		Insets ins = getInsets();
		// Uses the size recorded before the peer existed: insets 4, 4, 23, 4 turn 425x248 into
		// 433x275.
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
	java.awt.Button OK = new java.awt.Button();
	//}}

	public NoDataDialog(Frame parent, String title, boolean modal)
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
			// Centring subtracts the dialog size from the parent's, so a dialog larger than its
			// parent is placed left of or above the parent.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2, bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

	static class SymWindow extends java.awt.event.WindowAdapter
	{
		private final NoDataDialog dialog;

		SymWindow(NoDataDialog dialog)
		{
			this.dialog = dialog;
		}

		public void windowClosing(java.awt.event.WindowEvent event)
		{
			Object object = event.getSource();
			if (object == dialog)
				dialog.NoDataDialog_WindowClosing(event);
		}
	}

	/**
	 * Hides before disposing; unlike the OK path, the window is not disabled first.
	 */
	void NoDataDialog_WindowClosing(java.awt.event.WindowEvent event)
	{
	            this.setVisible(false );
                    dispose();

	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == OK)
				OK_ActionPerformed(event);
		}
	}

	void OK_ActionPerformed(java.awt.event.ActionEvent event)
	{
		OK_ActionPerformed_Interaction1(event);
	}

	void OK_ActionPerformed_Interaction1(java.awt.event.ActionEvent event)
	{
		try {
			// Any exception from disabling or disposing is swallowed, so OK never propagates an
			// error.
			this.setEnabled(false );
	        	this.dispose();
		} catch (Exception e) {
		}
	}
}
