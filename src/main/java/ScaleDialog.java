import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog that shows a read-only ring buffer file name and an editable integer scale. Layout is
 * null, so every bounds value below is in pixels and is shifted by the insets in addNotify.
 */
public class ScaleDialog extends Dialog {
	boolean fComponentsAdjusted = false;
	Button okButton = new Button();
	Button cancelButton = new Button();
	Label fileLabel = new Label(); // "Ring Buffer File:" caption
	Label scaleLabel = new Label(); // "Scale:" caption
	TextField fileField = new TextField();
	TextField scaleField = new TextField();
	private String result; // Remembers the last result

	public ScaleDialog(Frame parent) {
		super(parent);
		setLayout(null);
		setBackground(java.awt.Color.lightGray);
		setSize(339, 229);
		setVisible(false);
		okButton.setLabel("OK");
		add(okButton);
		okButton.setBounds(89, 156, 66, 25);
		cancelButton.setLabel("Cancel");
		add(cancelButton);
		cancelButton.setBounds(181, 156, 66, 25);
		fileLabel.setText("Ring Buffer File:");
		add(fileLabel);
		fileLabel.setBounds(61, 36, 96, 29);
		scaleLabel.setText("Scale:");
		add(scaleLabel);
		scaleLabel.setBounds(217, 36, 96, 29);
		fileField.setText("text");
		add(fileField);
		fileField.setBounds(60, 72, 128, 29);
		fileField.setEditable(false);

		add(scaleField);
		scaleField.setBounds(217, 72, 70, 29);
		addWindowListener(new SymWindow(this));
		ScaleDialog.SymAction lSymAction = new SymAction();
		cancelButton.addActionListener(lSymAction);
		okButton.addActionListener(lSymAction);
	}

	public ScaleDialog(Frame parent, boolean modal) {
		this(parent);
		setModal(modal);
	}

	/**
	 * The size is read before super.addNotify(), because the insets are only known once the peer
	 * exists.
	 */
	public void addNotify() {
		Dimension size = getSize();
		super.addNotify();

		// The flag makes the inset growth and shift happen once. Without it, each later addNotify
		// would enlarge the dialog and move the components again.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	public ScaleDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	public void setVisible(boolean b) {
		if (b) {
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// Centres the dialog over its parent. For example, a parent at x=100 and 800 wide with
			// a 339-wide dialog gives x = 100 + 461/2 = 330.
			setLocation(bounds.x + (bounds.width - abounds.width) / 2,
					bounds.y + (bounds.height - abounds.height) / 2);
		}
		super.setVisible(b);
	}

	static class SymWindow extends java.awt.event.WindowAdapter {
		private final ScaleDialog aDialog;

		SymWindow(ScaleDialog aDialog) {
			this.aDialog = aDialog;
		}

		public void windowClosing(WindowEvent event) {
			// Only closing events from this dialog are handled.
			if (event.getSource() == aDialog) {
				aDialog.ScaleDialog_WindowClosing(event);
			}
		}
	}

	void ScaleDialog_WindowClosing(WindowEvent event) {
		dispose();
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == cancelButton) {
				cancelButton_ActionPerformed(event);
			} else if (object == okButton) {
				okButton_ActionPerformed(event);
			}
		}
	}

	void cancelButton_ActionPerformed(ActionEvent event) {
		// Sends the event to the appropriate event handler
		cancelButton_ActionPerformed_Interaction1(event);
	}

	/**
	 * Returns the text that was last entered by the user.
	 */
	public String getResult() {
		// Null until OK has been pressed. Cancel and window close leave the previous value.
		return result;
	}

	/**
	 * Sets the text of the read-only ring buffer file box.
	 */
	public void setLabel(String text) {
		fileField.setText(text);
	}

	/**
	 * Returns the text of the read-only ring buffer file box.
	 */
	public String getLabel() {
		return fileField.getText();
	}

	/**
	 * Sets the scale shown in the input text box.
	 */
	public void setScale(int scale) {
		scaleField.setText(String.valueOf(scale));
	}

	/**
	 * Returns the input text box content as an integer scale.
	 */
	public int getScale() {
		// Throws NumberFormatException when the box is empty or does not hold a whole number.
		return new Integer(scaleField.getText());
	}

	void cancelButton_ActionPerformed_Interaction1(ActionEvent event) {
		try {
			// The cancel button was pressed.
			// Just end the dialog.
			dispose();
		} catch (Exception e) {
		}
	}

	void okButton_ActionPerformed(ActionEvent event) {
		// Sends the event to the appropriate event handler
		okButton_ActionPerformed_Interaction1(event);
	}

	void okButton_ActionPerformed_Interaction1(ActionEvent event) {
		try {
			// The OK button was pressed.
			// Get the current text and end the dialog.
			result = scaleField.getText();
			// The text is stored before dispose so that it can still be read after a modal show
			// returns.
			dispose();
		} catch (Exception e) {
		}
	}
}
