/*
 * A panel editor for a java.awt.Font: a label previews the current font and shows its name and
 * size, and a button opens a modal dialog containing a JFontChooser. The label is the value store:
 * setVal sets its font and text and revalidates, and getVal returns the label's font only when one
 * is explicitly set. The dialog is built lazily and seeded with the current value. OK or Cancel
 * discards it, so the next opening starts from the current value again; OK also applies the chosen
 * font through setVal.
 */
package ida.gui.tools.valedit.editors;

import com.l2fprod.common.swing.JFontChooser;

import ida.base.gui.tools.valedit.ValidationType;
import ida.gui.tools.valedit.ValidatableElement;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tf.base.Trans;

/**
 * A validating font chooser editor.
 * 
 * 
 */
public class VJFontChooser extends VJPanel implements ValidatableElement, ActionListener
{
    private static final long serialVersionUID = 1L;
    private static final Trans EXAMPLE_TEXT = new Trans("EXAMPLE_TEXT", "Beispieltext");
    private static final Trans NO_CHOICE = new Trans("NO_CHOICE", "keine Auswahl");
    private JButton changeButton = null;
    private JLabel fontnameLabel = null;

    /**
     * Constructor
     */

    public VJFontChooser(String errMsg, String emptyMsg, boolean optional)
    {
        super(ValidationType.ALL, errMsg, emptyMsg, optional);
        init();
    }

    public void init()
    {
        // The getters create the label and button on first use and reuse them afterwards.
        add(getFontnameLabel());
        add(getChangeButton());
    }

    /**
     * This method initializes changeButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getChangeButton()
    {
        if (changeButton == null)
        {
            changeButton = new JButton(CHANGE.getTranslation());
            changeButton.setOpaque(true);
            // The panel itself is the listener, so a click reaches actionPerformed, which opens
            // the dialog.
            changeButton.addActionListener(this);
        }
        return changeButton;
    }

    /**
     * @return The example label
     */
    private JLabel getFontnameLabel()
    {
        if (fontnameLabel == null)
        {
            fontnameLabel = new JLabel(EXAMPLE_TEXT.getTranslation());
        }
        return fontnameLabel;
    }

    public VJFontChooser()
    {
        this(null, null, true);
    }


    /** {@inheritDoc} */
    @Override
    public JComponent getMainComponent()
    {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void setVal(Object o)
    {
        if (o == null)
        {
            // Setting the font to null makes isFontSet false, so getVal returns null afterwards.
            getFontnameLabel().setFont(null);
            getFontnameLabel().setText(NO_CHOICE.getTranslation());
            getValidator().validateContent();
            return;
        }
        if (o instanceof Font)
        {
            Font f = (Font) o;
            getFontnameLabel().setFont(f);
            // A font whose getFontName is X with size 12 is shown as "X,12", rendered in that
            // font.
            getFontnameLabel().setText(f.getFontName() + "," + f.getSize());
            getValidator().validateContent();
            return;
        }
        // Any type other than Font or null is rejected.
        throw new IllegalArgumentException("o must be from type java.awt.Color");
    }

    /** {@inheritDoc} */
    @Override
    public Font getVal()
    {
        // isFontSet ignores a font inherited from a parent, so only a font set through setVal
        // counts as a value.
        return getFontnameLabel().isFontSet() ? getFontnameLabel().getFont() : null;
    }

    /**
     * Null whenever no dialog is open, because OK and Cancel both reset it; getFontChooserDialog
     * then builds a fresh one.
     */
    private JDialog fontChooserDialog = null;
    private JFontChooser jFontChooser = null;

    private JDialog getFontChooserDialog()
    {
        if (fontChooserDialog == null)
        {
            fontChooserDialog = new JDialog();
            JPanel contentPane = new JPanel();
            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

            jFontChooser = new JFontChooser();
            // Seeds the chooser with the current value, which is null when no font is set.
            jFontChooser.setSelectedFont(getVal());

            contentPane.add(jFontChooser);
            JPanel buttonPanel = new JPanel();
            JButton okButton = new JButton(OK.getTranslation());
            okButton.addActionListener(e -> {
                // setVal revalidates with the new font, and clearing the field makes the next
                // opening rebuild the dialog from this value.
                setVal(jFontChooser.getSelectedFont());
                fontChooserDialog.dispose();
                fontChooserDialog = null;
            });
            JButton cancelButton = new JButton(CANCEL.getTranslation());
            cancelButton.addActionListener(e -> {
                // Cancel closes the dialog without touching the value.
                fontChooserDialog.dispose();
                fontChooserDialog = null;
            });
            JButton backButton = new JButton(UNDO.getTranslation());
            backButton.addActionListener(e -> {
                // Resets the chooser's selection to the current value and leaves the dialog open.
                jFontChooser.setSelectedFont(getVal());
            });
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            buttonPanel.add(backButton);
            contentPane.add(buttonPanel);
            fontChooserDialog.setContentPane(contentPane);
            // Because the dialog is modal, setVisible in actionPerformed blocks until OK or Cancel
            // closes it.
            fontChooserDialog.setModal(true);
            fontChooserDialog.pack();
            // Places the dialog at the panel's on-screen position; the panel must be showing,
            // which holds when the dialog is opened from its button.
            fontChooserDialog.setLocation(getLocationOnScreen());
        }
        return fontChooserDialog;
    }

    /**
     * This method is called if the button is pushed. It opens a font chooser
     * window and applies the selected font to the example text.
     */

    public void actionPerformed(ActionEvent e)
    {
        getFontChooserDialog().setVisible(true);
    }

    /** {@inheritDoc} */
    @Override
    public void setEditable(boolean editable)
    {
        // init creates changeButton, so it is never null here; the label stays as it is.
        changeButton.setEnabled(editable);
    }

}
