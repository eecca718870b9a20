/*
 * Shows, in a six-column grid, one button per instrument view definition that applies to the
 * current instrument's type, or every definition when the type is unknown. Clicking a button finds
 * or builds an InstrumentViewFrame for that definition, centers and shows it, then clicks its
 * apply button. Frames are cached by the definition's properties file and reused while they are
 * still displayable, enabled and focusable. setBean and reinitialize rebuild all buttons, and
 * getViewFrame(String) lets the print code open a view by its name.
 */
package ida.gui.open_beans.instrument.iview;

import ida.base.gui.basement.WindowTools;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.gui.open_beans.BeanViewer;
import ida.iview.InstrumentViewData;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class DrawImagesButtonPanel extends JPanel implements BeanViewer<Instrument>, ActionListener {
    private static final long serialVersionUID = 1L;
    private final List<JButton> buttons = new LinkedList<>();
    private Instrument instrument;

    @Override
    public Instrument getBean() {
        return instrument;
    }

    /**
     * Once buttons exist, a rebuild first clears the list, the map and the child components, so
     * buttons are not duplicated.
     */
    private boolean initialized = false;

    public void reinitialize() {
        this.initialize();
    }

    private void initialize() {
        if (initialized) {
            buttons.clear();
            buttonMap.clear();
            this.removeAll();
        }
        // With 0 rows and 6 columns the grid adds rows as needed; for example, 8 views give two
        // rows.
        setLayout(new GridLayout(0, 6, 10, 10));
        InstrumentType type = instrument == null ? null : instrument.getType();
        for (InstrumentViewData ad : InstrumentViewData.getAllViewData()) {
            if (ad != null && (type == null || ad.showForType(type))) {
                String name = ad.getNameTranslated();
                JButton ansichtButton = new JButton(name);
                ansichtButton.setName(name);
                buttons.add(ansichtButton);
                addAction(ansichtButton, ad);
                this.add(ansichtButton);
            }
        }
        initialized = true;
    }

    @Override
    public void setBean(Instrument g) {
        instrument = g;
        initialize();
    }

    private final Map<JButton, InstrumentViewData> buttonMap = new HashMap<>();
    private final Map<File, InstrumentViewFrame> dialoge = new HashMap<>();
    private static final Logger log = Logger.getLogger(DrawImagesButtonPanel.class);

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any failure while building or showing a frame is logged here instead of propagating into
        // the event thread.
        try {
            JButton src = (JButton) e.getSource();
            InstrumentViewFrame af = this.getViewFrame(src);
            if (af != null) {
                WindowTools.centerWindow(af);
                af.setVisible(true);
                af.getApplyButton().doClick();
            }
        }
        catch (Throwable t) {
            log.error("problem during view intialization", t);
        }
    }

    private InstrumentViewFrame getViewFrame(JButton jb) {
        InstrumentViewData ad = buttonMap.get(jb);
        if (ad != null) {
            File f = ad.getPropertiesFile();
            // A definition without an existing properties file yields no frame and falls through
            // to the debug log and null.
            if (f != null && f.exists()) {
                // if we created a view of current instrument already, we just reopen it
                InstrumentViewFrame vorhandener = dialoge.get(f);
                if (vorhandener != null && vorhandener.isDisplayable() && vorhandener.isEnabled() && vorhandener.isFocusable()) {
                    vorhandener.requestFocus();
                    return vorhandener;
                }
                else {
                    // create a new frame, replacing one that has been closed in the meantime
                    InstrumentViewFrame agf = new InstrumentViewFrame(ad, instrument);
                    // The cache key is the properties file only, and the new frame replaces any
                    // stale frame stored under it.
                    dialoge.put(f, agf);
                    return agf;
                }
            }
        }
        log.debug("no view data found for " + jb.getText());
        return null;
    }

    public InstrumentViewFrame getViewFrame(String aname) {
        for (JButton jb : buttonMap.keySet()) {
            // A linear search over the map keys; the first button whose name matches ignoring case
            // wins, in HashMap order.
            if (jb.getName().equalsIgnoreCase(aname)) {
                return this.getViewFrame(jb);
            }
        }
        return null;
    }

    /**
     * Every button shares this panel as its listener, and buttonMap is how actionPerformed maps
     * the event source back to its view data.
     */
    public void addAction(JButton b, InstrumentViewData ad) {
        b.addActionListener(this);
        buttonMap.put(b, ad);
    }

    /**
     * Names come in HashMap order, not in on-screen button order.
     */
    public List<String> getViewNames() {
        List<String> list = new LinkedList<>();
        for (JButton jb : buttonMap.keySet()) {
            list.add(jb.getName());
        }
        return list;
    }
}
