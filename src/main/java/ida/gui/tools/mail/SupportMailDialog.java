/*
 * Builds the support-mail form on top of AbstractMailDialog. createTableLayout supplies a grid of
 * 22 rows and seven columns, and addComponents fills it from top to bottom: a read-only notice,
 * nine labelled pairs placed through addPair, then the send button. The instrument and person
 * fields hold comma-separated IDs. Their table buttons load the beans for the current IDs as a
 * pre-selection, open a chooser dialog and write the accepted IDs back. SupportMailFiles reads the
 * package-visible check boxes, the date chooser and the ID getters when it gathers attachments, so
 * addComponents must have created them before that happens.
 */
package ida.gui.tools.mail;

import com.toedter.calendar.JDateChooser;

import ida.base.ReleaseInfos;
import ida.base.gui.basement.UMH;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.basement.MainFrameMenu;
import ida.gui.tools.choosebeans.ChooseInstrumentsDialog;
import ida.gui.tools.choosebeans.ChoosePersonsDialog;
import ida.io.persistence.PersistenceMakros;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * The sending logic and the fields not declared here (fromMailTextField, subjectTextField,
 * textTextArea, rowIndex, LABEL_COL, COMPONENT_COL) are inherited from AbstractMailDialog.
 */
public class SupportMailDialog extends AbstractMailDialog
{

    private static final Logger log = Logger.getLogger(SupportMailDialog.class);

    private static final long serialVersionUID = 1L;

    private static final Trans SEND_CONFIGURATION = new Trans("SEND_CONFIGURATION", "Konfigurationsdateien anhängen?");

    private static final Trans SEND_CONFIGURATION_TOOLTIP = new Trans("SEND_CONFIGURATION_TOOLTIP",
            "Ist dieses Häkchen gesetzt wird die gesamte relevante Konfiguration von mitgeschickt:\n"
            + " Programmeinstellungen, Protokoll und Ansichtsdefinitionen, Messobjectkdefinitionen usw.");

    protected static final Trans FROM_ADDRESS = new Trans("FROM_ADDRESS", "Ihre Mailadresse:");

    private static final Trans ERROR_OCCURED_IN_THIS_SESSION = new Trans("ERROR_OCCURED_IN_THIS_SESSION",
            "Der Fehler trat in dieser Session auf?");

    protected static final Trans SUBJECT = new Trans("SUBJECT", "Betreff:");

    private static final Trans ATTACHED_INSTRUMENTS = new Trans("ATTACHED_INSTRUMENTS", "Angehängte Instrumente (ID1,ID2,...)");

    private static final Trans ATTACHED_PERSONS = new Trans("ATTACHED_PERSONS", "Angehängte Personen (ID1,ID2,...)");

    protected static final Trans TEXT = new Trans("TEXT", "Text:");

    private static final Trans LAST_OCCURENCE = new Trans("LAST_OCCURENCE", "Datum des letzten Auftretens:");

    private static final Trans INSTRUMENTS_TOOLTIP = new Trans("INSTRUMENTS_TOOLTIP", "Bei Fehlern, die nur in Verbindung mit bestimmten "
            + "Instrumenten auftreten, ist es erforderlich wenigstens eines von diesen anzugeben.");

    private static final Trans PERSONS_TOOLTIP = new Trans("PERSONS_TOOLTIP", "Bei Fehlern, die nur in Verbindung mit bestimmten "
            + "Personen auftreten, ist es erforderlich wenigstens eine von diesen anzugeben.");

    /**
     * The %s is filled with the instruments tooltip text when addComponents builds the notice
     * area.
     */
    private static final Trans DETAILS = new Trans("DETAILS", "BITTE BEACHTEN: Falls Sie unerwünschtes Verhalten oder Fehlverhalten im Programm festgestellt haben"
            + " können Sie diese hier per Mail melden. %s");

    protected static final Trans OPEN_MAIL_CLIENT = new Trans("OPEN_MAIL_CLIENT", "In eMail-Client öffnen");

    private static final Trans WRONG_INSTRUMENT_ID = new Trans("WRONG_INSTRUMENT_ID", "%s ist kein valider Objekt-ID");

    private static final Trans CHOOSE_PERSONS_DIALOG_TITLE = new Trans("CHOOSE_PERSONS_DIALOG_TITLE", "Personen als Anhang für Supportmail");

    private static final Trans CHOOSE_INSTRUMENTS_DIALOG_TITLE = new Trans("CHOOSE_INSTRUMENTS_DIALOG_TITLE", "Instrumente als Anhang für Supportmail");

    private static final Trans UNKNOWN_ERROR_OPENING_TABLE = new Trans("UNKNOWN_ERROR_OPENING_TABLE", "Fehler beim Laden der Tabelle");
    private static final Trans TEXT_INITIAL = new Trans("TEXT_INITIAL", "Fehlerbeschreibung");

    /**
     * The %s receives the short software name from ReleaseInfos in getSubject.
     */
    private static final Trans SUBJECT_INITIAL = new Trans("SUBJECT_INITIAL", "Fehler in %s");

    /**
     * Protected so SupportMailFiles can reuse the same message when an ID has no stored object.
     */
    protected static final Trans OBJECT_X_DOES_NOT_EXIST = new Trans("OBJECT_X_DOES_NOT_EXIST", "Ein Objekt mit der ID %s ist nicht gespeichert");

    /**
     * Starts the dialog without a parent window, and closing it ends the JVM.
     */
    public static void main(String[] args)
    {
        try
        {
            // A persistence layer that is not initialized is only logged, and the dialog is shown
            // anyway.
            if (!PersistenceMakros.getInstance().isInitialized())
            {
                throw new RuntimeException();
            }
        }
        catch (Exception e1)
        {
            log.error("cannot initialize persistence", e1);
        }

        SupportMailDialog dialog = new SupportMailDialog(null);
        dialog.addWindowListener(new WindowAdapter()
        {

            @Override
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        dialog.setVisible(true);
    }

    /**
     * Starts selected. When selected, SupportMailFiles attaches the configuration folder
     * structure.
     */
    JCheckBox attachConfigBox;
    private JTextField instrumentsTextField;
    private JTextField personsTextField;
    /**
     * When selected, SupportMailFiles attaches only the current session's log file. Otherwise it
     * attaches the log files since logTimeChooser's date.
     */
    JCheckBox errorOccuredInThisSessionBox;
    JDateChooser logTimeChooser;

    public SupportMailDialog(final Window parent)
    {
        // Null subject and text are replaced by translated defaults in getSubject and
        // getInitialText.
        this(parent, null, null, null);
    }

    public SupportMailDialog(final Window parent, String initialMailFrom, String initialSubject, String initialText)
    {
        // Both helpers are static because they are called inside the super(...) argument list,
        // where Java allows no instance method calls.
        super(parent, initialMailFrom, getSubject(initialSubject), getInitialText(initialText));
        setTitle(MainFrameMenu.SUPPORT_MAIL.getTranslation());
    };

    /**
     * Only null is replaced, so an empty string passed by a caller stays empty.
     */
    private static String getInitialText(String initialText)
    {
        if (initialText == null)
        {
            initialText = TEXT_INITIAL.getTranslation();
        }
        return initialText;
    }

    /**
     * A non-null subject, even an empty one, is returned unchanged. Only null gets the formatted
     * default.
     */
    private static String getSubject(String initialSubject)
    {
        if (initialSubject == null)
        {
            return SUBJECT_INITIAL.getTranslation(ReleaseInfos.SOFTWARE_SHORT.getTranslation());
        }
        else
            return initialSubject;
    }

    @Override
    protected TableLayout createTableLayout()
    {
        // 11 pairs of rows: a preferred-height row followed by a
        // 5-pixel spacer. They hold the details text, nine labelled pairs and the send button.
        // Adding another row to the form needs two more entries here.
        double[] rows = new double[22];
        // The array length must stay even, otherwise rows[row + 1] runs past the end. With 22
        // entries the loop sets indexes 0, 2, …, 20 to PREFERRED and 1, 3, …, 21 to 5.
        for (int row = 0; row < rows.length; row += 2)
        {
            rows[row] = TableLayout.PREFERRED;
            rows[row + 1] = 5;
        }

        int gap = 10;
        // The columns are a 10-pixel margin, a flexible filler, a label column as wide as its
        // widest label, a 5-pixel gap (10 / 2 in int arithmetic), a 500-pixel component column, a
        // second filler and a 10-pixel margin. The two fillers share the leftover width and keep
        // the form centred.
        double[] cols = new double[] { gap, TableLayout.FILL, TableLayout.PREFERRED, gap / 2, 500,
                TableLayout.FILL, gap };
        // These inherited indexes must match the positions of PREFERRED (2) and 500 (4) in cols,
        // because addPair and the spanning constraints place components by them.
        LABEL_COL = 2;
        COMPONENT_COL = 4;
        return new TableLayout(new double[][] { cols, rows });
    }

    @Override
    protected void addComponents(JPanel cp, String initialMailFrom, String initialSubject, String initialText,
            final boolean initialErrorInThisSession)
    {
        // Resets the row so the notice area lands in row 0, the first PREFERRED row.
        this.rowIndex = 0;
        JTextArea detailsArea = new JTextArea(DETAILS.getTranslation(INSTRUMENTS_TOOLTIP.getTranslation()));
        detailsArea.setEditable(false);
        detailsArea.setLineWrap(true);
        detailsArea.setWrapStyleWord(true);
        // The TableLayout constraint "col1,row,col2,row" stretches the notice from the label
        // column across to the component column within one row.
        cp.add(new JScrollPane(detailsArea), this.LABEL_COL + "," + this.rowIndex + "," + this.COMPONENT_COL + "," + this.rowIndex);
        detailsArea.setRows(4);

        logTimeChooser = new JDateChooser();
        // default to the start of the current day
        Calendar c = new GregorianCalendar();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        logTimeChooser.setCalendar(c);
        // The date matters only when the error did not happen in this session, so the chooser
        // starts disabled when the session box starts checked.
        logTimeChooser.setEnabled(!initialErrorInThisSession);

        errorOccuredInThisSessionBox = new JCheckBox();
        errorOccuredInThisSessionBox.setSelected(initialErrorInThisSession);
        // Keeps the chooser's enabled state the inverse of the check box on every click.
        errorOccuredInThisSessionBox.addActionListener((e) -> {
            logTimeChooser.setEnabled(!errorOccuredInThisSessionBox.isSelected());
        });

        this.attachConfigBox = new JCheckBox();
        this.attachConfigBox.setSelected(true);

        // The addPair calls fix the display order. Together with the notice row and the send
        // button, the nine pairs fill exactly the 11 content rows of createTableLayout.
        addPair(cp, USE_OWN_MAILCLIENT, USE_OWN_MAILCLIENT_TOOLTIP, this.getUseOwnMailClient());
        addPair(cp, SEND_CONFIGURATION, SEND_CONFIGURATION_TOOLTIP, this.attachConfigBox);

        // The inherited mail fields are created here from the initial values the superclass passes
        // into addComponents.
        this.fromMailTextField = new JTextField(initialMailFrom);
        this.subjectTextField = new JTextField(initialSubject);
        this.textTextArea = new JTextArea(initialText);
        this.textTextArea.setColumns(40);
        this.textTextArea.setRows(10);

        addPair(cp, FROM_ADDRESS, this.fromMailTextField);
        addPair(cp, SUBJECT, this.subjectTextField);

        addPair(cp, ERROR_OCCURED_IN_THIS_SESSION, this.errorOccuredInThisSessionBox);
        addPair(cp, LAST_OCCURENCE, this.logTimeChooser);
        JPanel instrumentsPanel = new JPanel(new BorderLayout());
        this.instrumentsTextField = new JTextField();
        instrumentsPanel.add(this.instrumentsTextField, BorderLayout.CENTER);
        JButton chooseInstrumentsButton = new JButton("Tabelle");
        // Any exception from the chooser, including one from the pre-selection lookup, is logged
        // and shown to the user instead of escaping the event handler.
        chooseInstrumentsButton.addActionListener((e) -> {
            try
            {
                this.chooseInstruments();
            }
            catch (Exception e1)
            {
                log.error(UNKNOWN_ERROR_OPENING_TABLE.getTranslationLog(), e1);
                UMH.error(UNKNOWN_ERROR_OPENING_TABLE.getTranslation(), e1);
            }
        });
        instrumentsPanel.add(chooseInstrumentsButton, BorderLayout.EAST);

        addPair(cp, ATTACHED_INSTRUMENTS, INSTRUMENTS_TOOLTIP, instrumentsPanel);

        JPanel personsPanel = new JPanel(new BorderLayout());
        this.personsTextField = new JTextField();
        personsPanel.add(this.personsTextField, BorderLayout.CENTER);
        JButton choosePersonsButton = new JButton("Tabelle");
        choosePersonsButton.addActionListener((e) -> {
        	try
        	{
	        this.choosePersons();
        	}
            catch (Exception e1)
            {
                log.error(UNKNOWN_ERROR_OPENING_TABLE.getTranslationLog(), e1);
                UMH.error(UNKNOWN_ERROR_OPENING_TABLE.getTranslation(), e1);
            }
        });
        personsPanel.add(choosePersonsButton, BorderLayout.EAST);

        addPair(cp, ATTACHED_PERSONS, PERSONS_TOOLTIP, personsPanel);

        addPair(cp, TEXT, new JScrollPane(this.textTextArea));
        // Moves one content row and its spacer further down so the send button gets its own row
        // below the text area.
        this.rowIndex += 2;
        cp.add(this.getSendButton(), this.LABEL_COL + "," + this.rowIndex + "," + this.COMPONENT_COL + "," + this.rowIndex);
    }

    /**
     * The accepted persons are read right after setVisible(true) returns, which relies on the
     * chooser blocking until it is closed.
     */
    private void choosePersons()
    {
        Person[] preSelected = getPersonsFromField();
        ChoosePersonsDialog dialog = new ChoosePersonsDialog(this, preSelected, BeanPart.ALL);
        dialog.setTitle(CHOOSE_PERSONS_DIALOG_TITLE.getTranslation());
        dialog.setVisible(true);
        Person[] persons = dialog.getAcceptedPersons();
        // Cancelling or accepting nothing leaves the field untouched, so the field can only be
        // cleared by editing its text.
        if (persons == null || persons.length == 0)
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Persons with IDs 7 and 12 give "7,12", because the comma is written only between
        // entries, never after the last one.
        for (int i = 0; i < persons.length; i++)
        {
            Person person = persons[i];
            sb.append(person.getID());
            if (i < persons.length - 1)
            {
                sb.append(",");
            }
        }
        this.personsTextField.setText(sb.toString());

    }

    /**
     * Same flow as choosePersons, applied to the instruments field and chooser.
     */
    private void chooseInstruments()
    {
        Instrument[] preSelected = getInstrumentsFromField();
        ChooseInstrumentsDialog dialog = new ChooseInstrumentsDialog(this, preSelected, BeanPart.ALL);
        dialog.setTitle(CHOOSE_INSTRUMENTS_DIALOG_TITLE.getTranslation());
        dialog.setVisible(true);
        Instrument[] instruments = dialog.getAcceptedInstruments();
        if (instruments == null || instruments.length == 0)
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < instruments.length; i++)
        {
            Instrument inst = instruments[i];
            sb.append(inst.getID());
            if (i < instruments.length - 1)
            {
                sb.append(",");
            }
        }
        this.instrumentsTextField.setText(sb.toString());
    }

    /**
     * Returns all Persons from the persons text field. If the field is empty,
     * this method returns null.
     * 
     * @return Persons from text field or null.
     */
    private Person[] getPersonsFromField()
    {
        // getBeansFromField returns null for a blank field, and an empty list when none of the IDs
        // exist. Both cases map to null, so the chooser gets no pre-selection.
        List<Person> iList = this.getBeansFromField(this.personsTextField, Person.class);
        if (iList == null || iList.isEmpty())
        {
            return null;
        }
        return iList.toArray(new Person[0]);
    }

    /**
     * Returns all Instruments from the instruments text field. If the field is
     * empty, this method returns null.
     * 
     * @return Instruments from text field or null.
     */
    private Instrument[] getInstrumentsFromField()
    {
        // A blank field and a field whose IDs match no stored instrument both end as null here.
        List<Instrument> iList = this.getBeansFromField(this.instrumentsTextField, Instrument.class);
        if (iList == null || iList.isEmpty())
        {
            return null;
        }
        return iList.toArray(new Instrument[0]);

    }

    /**
     * Returns the beans with the ids listed in the text field.
     * 
     * @param <B>
     *            the generic type of the beans to load
     * @param field
     *            the field to load the beans from
     * @param beanClass
     *            the class of the beans to load
     * @return beans with the id given in the field
     */
    private <B extends IDABean> List<B> getBeansFromField(JTextField field, Class<B> beanClass)
    {
        String[] ids = this.getIDsFromField(field);
        if (ids == null || ids.length == 0)
        {
            return null;
        }
        // Returns null without warnings if no persistence instance is available.
        PersistenceMakros pm = PersistenceMakros.getInstance();
        if (pm == null)
        {
            return null;
        }
        List<B> iList = new ArrayList<>(ids.length);

        for (String id : ids)
        {
            // Loads only the PROPERTIES part for the pre-selection. SupportMailFiles loads
            // BeanPart.ALL when it exports the same IDs.
            B i = pm.loadBean(beanClass, id, BeanPart.PROPERTIES);
            if (i == null)
            {
                // Each unknown ID raises its own warning and is skipped, so the list can be
                // shorter than ids.
                UMH.warn(OBJECT_X_DOES_NOT_EXIST.getTranslation(id));
            }
            else
            {
                iList.add(i);
            }
        }
        return iList;
    }

    /**
     * Returns the IDs of all instruments given in the instrument text field.
     * 
     * @return the ids from the text field
     */
    String[] getInstrumentIDsFromField()
    {
        return this.getIDsFromField(this.instrumentsTextField);
    }

    /**
     * Returns the IDs of all persons given in the persons text field.
     * 
     * @return the ids from the text field
     */
    String[] getPersonIDsFromField()
    {
        return this.getIDsFromField(this.personsTextField);
    }

    /**
     * Returns the ids given in the text field.
     * 
     * @param field
     *            the field to get the ids from
     * @return the ids from the field
     */
    private String[] getIDsFromField(JTextField field)
    {
        // A blank or whitespace-only field gives null rather than an empty array, and callers
        // check for both.
        String iStr = field.getText().trim();
        if (iStr.isEmpty())
        {
            return null;
        }
        // The IDs stay strings and are not parsed. For example, " 3, 5 ," splits into " 3" and " 5
        // " because String.split drops trailing empty strings, and trimming yields "3" and "5". An
        // inner gap such as "3,,5" keeps an empty middle ID.
        String[] idsStr = iStr.split(",");
        String[] ids = new String[idsStr.length];
        for (int i = 0; i < idsStr.length; i++)
        {
            String idStr = idsStr[i];
            idStr = idStr.trim();
            try
            {
                ids[i] = idStr;
            }
            catch (NumberFormatException e)
            {
                UMH.warn(WRONG_INSTRUMENT_ID.getTranslation(idStr));
            }
        }
        return ids;
    }
}
