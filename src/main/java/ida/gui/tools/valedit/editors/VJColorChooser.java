/*
 * Shows a colour as the background of a bevelled label, next to a button that opens a modal
 * colour-chooser dialog. The label's opacity encodes whether a value is set: setVal(null) makes it
 * transparent, and getVal then returns null. The dialog is built lazily from the current value; OK
 * writes the chosen colour back through setVal and discards the dialog, so the next opening is
 * built again from the current value.
 */
package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.gui.tools.valedit.ValidatableElement;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class VJColorChooser extends VJPanel implements ValidatableElement, ActionListener{
		
	private static final long serialVersionUID = 1L;
	
	private JButton changeButton = null;
	private JLabel colorLabel = null;

	public VJColorChooser(String errMsg,String emptyMsg, boolean optional) {
		// Validation type ALL is passed to the superclass together with the messages and the
		// optional flag.
		super(ValidationType.ALL, errMsg, emptyMsg, optional);
		init();
	}
	
	public void init() {
		add(getColorLabel());
		add(getChangeButton());
	}
	
	private JButton getChangeButton() {
		if (this.changeButton == null) {
			this.changeButton = new JButton(CHANGE.getTranslation());
			
			changeButton.setOpaque(true);
			changeButton.addActionListener(this);

		}
		return this.changeButton;
	}

	private JLabel getColorLabel() {
		if (this.colorLabel == null) {
			this.colorLabel = new JLabel();
			
			colorLabel.setOpaque(true);
			// The label is 50 pixels wide and as tall as the button's preferred height, so it
			// calls getChangeButton, which creates the button first if needed.
			colorLabel.setSize(50, getChangeButton().getPreferredSize().height);
			colorLabel.setPreferredSize(colorLabel.getSize());
			colorLabel.setBorder(BorderFactory.createRaisedBevelBorder());
		}
		return this.colorLabel;
	}

	public VJColorChooser() {
		this(null,null,true);
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}

	@Override
	public void setVal(Object o) {
		if (o == null) {
			getColorLabel().setOpaque(false);
			getColorLabel().setBackground(null);
			// After each change the validator rechecks the content, so listeners see the new
			// state.
			getValidator().validateContent();
		} else if (o instanceof Color) {
			getColorLabel().setOpaque(true);
			getColorLabel().setBackground((Color) o);
			getValidator().validateContent();
		} else
			throw new IllegalArgumentException("o must be from type java.awt.Color");
	}

	@Override
	public Color getVal() {
		// A transparent label means no colour is set, so the background left behind is ignored.
		return getColorLabel().isOpaque() ? getColorLabel().getBackground() : null;
	}
	

	private JDialog colorChooserDialog = null;
	private JColorChooser jColorChooser = null;
	private JDialog getColorChooserDialog() {
		if(colorChooserDialog == null) {
			colorChooserDialog = new JDialog();
			JPanel contentPane = new JPanel();
			contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));
			jColorChooser = new JColorChooser();
			// The chooser starts from the current value; for a null value the chooser receives
			// null.
			jColorChooser.setColor(getVal());
			contentPane.add(jColorChooser);
			JPanel buttonPanel = new JPanel();
			JButton okButton = new JButton(OK.getTranslation());
			okButton.addActionListener((ActionEvent ae)-> { 
				setVal(jColorChooser.getColor());
				colorChooserDialog.dispose();
				// Clearing the field after dispose makes the next open build a new dialog from the
				// value then set.
				colorChooserDialog = null;
			});
			JButton cancelButton = new JButton(CANCEL.getTranslation());
			cancelButton.addActionListener((ActionEvent ae)-> {
				colorChooserDialog.dispose();
				colorChooserDialog = null;
			});
			JButton backButton = new JButton(UNDO.getTranslation());
			// The undo button resets the chooser to the field's current colour without closing the
			// dialog.
			backButton.addActionListener(e->jColorChooser.setColor(getVal()));
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			buttonPanel.add(backButton);
			contentPane.add(buttonPanel);
			colorChooserDialog.setContentPane(contentPane);
			// Modal, so setVisible(true) in actionPerformed blocks until OK or Cancel disposes the
			// dialog.
			colorChooserDialog.setModal(true);
			colorChooserDialog.pack();
			// getLocationOnScreen requires the panel to be showing, which holds when the dialog is
			// opened by a click on its button.
			colorChooserDialog.setLocation(getLocationOnScreen());
		}
		return colorChooserDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// When the field is not editable, clicks on the button do nothing; the button itself stays
		// enabled.
		if(editable)
			getColorChooserDialog().setVisible(true);
	}
	private boolean editable = true;
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

}
