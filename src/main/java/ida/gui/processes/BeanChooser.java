/*
 * Shows a modal option dialog over the main frame so the user can pick which beans a process
 * should run on, and returns them as one IDABean array. Before the dialog opens, it reads the full
 * and selected instruments and persons from the main frame's two persistent table panels, and the
 * button labels show those counts. The index the dialog returns is then mapped back to the
 * matching array. The order in which options are added must therefore match the branches that read
 * the choice.
 */
package ida.gui.processes;

import ida.base.IDAIcons;
import ida.core.Application;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.person.Person;
import ida.gui.basement.MainFrame;
import ida.gui.persistent_objects.instruments.PersistentInstrumentsTablePanel;
import ida.gui.persistent_objects.persons.PersistentPersonsTablePanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import tf.base.Trans;

/**
 * Klasse, die den Bean-Chooser für einige BeansProcesses füllt.
 *
 */
public class BeanChooser {

    /**
     * Label templates for the dialog buttons; the %d is filled with the number of beans that
     * option would return.
     */
    private static final Trans ALL_OBJECTS = new Trans("ALL_OBJECTS", "Alle Objekte (%d)");
    private static final Trans ALL_PERSONS = new Trans("ALL_PERSONS", "Alle Personen (%d)");
    private static final Trans ALL_INSTRUMENTS = new Trans("ALL_INSTRUMENTS", "Alle Instrumente (%d)");
    private static final Trans SELECTED_PERSONS = new Trans("SELECTED_PERSONS", "Selektierte Personen (%d)");
    private static final Trans SELECTED_INSTRUMENTS = new Trans("SELECTED_INSTRUMENTS", "Selektierte Instrumente (%d)");
    
    /**
     * Fragt zunächst ab, ob selektierte oder alle.
     * bzw person/instrument
     * @return ausgewaehlte Parameterobjekte oder null
     */
    public static IDABean[] chooseIDABeans(String message, String title) {
        return chooseIDABeans(message,title, false);
    }

    /**
     * Fragt zunächst ab, ob selektierte oder alle.
     * bzw person/instrument
     * @return ausgewählte Parameterobjekte oder null
     */
    public static IDABean[] chooseIDABeans(String message, String title, boolean onlyInstruments) {
        int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
        int messageType = JOptionPane.QUESTION_MESSAGE;
        Icon icon = IDAIcons.getIconLED("find");
        MainFrame mainFrame = Application.getApp().getMainFrame();
        PersistentInstrumentsTablePanel instrumentsPanel = mainFrame.getPersistentInstrumentsPanel();
        Instrument[] selectedInstruments = instrumentsPanel.getSelectedObjects();
        IDABean[] allInstruments = instrumentsPanel.getAllObjects();
        PersistentPersonsTablePanel personsPanel = mainFrame.getPersistentPersonsPanel();
        Person[] selectedPersons = personsPanel.getSelectedObjects();
        IDABean[] allPersons = personsPanel.getAllObjects();

        // Without onlyInstruments the order is all objects, all instruments, selected instruments,
        // all persons, selected persons (indices 0 to 4); with it only all instruments (0) and
        // selected instruments (1) remain.
        List<String> options = new ArrayList<String>(5);
        if (!onlyInstruments) {
            options.add(ALL_OBJECTS.getTranslation(allPersons.length+allInstruments.length));
        }
        options.add(ALL_INSTRUMENTS.getTranslation(allInstruments.length));
        options.add(SELECTED_INSTRUMENTS.getTranslation(selectedInstruments.length));
        if (!onlyInstruments) {
            options.add(ALL_PERSONS.getTranslation(allPersons.length));
            options.add(SELECTED_PERSONS.getTranslation(selectedPersons.length));
        }

        String[] optionNames = options.toArray(new String[0]);
        
        int choice = JOptionPane.showOptionDialog(Application.getApp().getMainFrame(),
                message, title,
                optionType, messageType, icon, optionNames, optionNames[0]);
        // Closing the dialog without pressing a button yields CLOSED_OPTION, and the caller then
        // gets null rather than an empty array.
        if (choice == JOptionPane.CLOSED_OPTION) {
            return null;
        }

        IDABean[] beans = null;
        if (!onlyInstruments && choice == 0) {
            // Instruments come first and persons after them: with 3 instruments and 2 persons the
            // result has 5 entries, and the persons sit at indices 3 and 4.
            beans = new IDABean[allPersons.length + allInstruments.length];
            System.arraycopy(allInstruments, 0, beans, 0, allInstruments.length);
            System.arraycopy(allPersons, 0, beans, 0 + allInstruments.length, allPersons.length);
        } else if (!onlyInstruments && choice == 1 || onlyInstruments && choice == 0) {
            beans = new IDABean[allInstruments.length];
            System.arraycopy(allInstruments, 0, beans, 0, allInstruments.length);
        } else if (!onlyInstruments && choice == 2 || onlyInstruments && choice == 1) {
            beans = new IDABean[selectedInstruments.length];
            System.arraycopy(selectedInstruments, 0, beans, 0, selectedInstruments.length);
        } else if (!onlyInstruments && choice == 3) {
            beans = new IDABean[allPersons.length];
            System.arraycopy(allPersons, 0, beans, 0, allPersons.length);
        } else if (!onlyInstruments && choice == 4) {
            beans = new IDABean[selectedPersons.length];
            System.arraycopy(selectedPersons, 0, beans, 0, selectedPersons.length);
        }
        // Each branch fills a new array holding the same bean objects, so resizing or reordering
        // it leaves the panels' arrays untouched.
        return beans;
    }
}
