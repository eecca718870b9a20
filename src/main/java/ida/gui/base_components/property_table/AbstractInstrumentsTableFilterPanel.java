/*
 * Adds a measured-value filter to the property-object table filter panel: its panel sits above the
 * general detail filters, its settings are stored alongside the base settings, and getDetailFilter
 * returns the filter it builds. When the filter is expanded on a DefaultInstrumentsTablePanel,
 * building row filters also moves the table's measured-value column to the first chosen entry.
 */
package ida.gui.base_components.property_table;

import ida.base.gui.basement.UMH;
import ida.protocols.ProtocolEntry;

import java.util.List;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.RowFilter;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Filter Panel für Messgeräte-Tabellen. Der Filter besitzt neben den allgemeinen Detailfiltern einen Messwertfilter
 * {@link InstrumentsMeasuredValuesFilterPanel}
 */
public class AbstractInstrumentsTableFilterPanel extends AbstractPropertyObjectTableFilterPanel
{
    private static final Logger log = Logger
            .getLogger(AbstractInstrumentsTableFilterPanel.class);

    private static final Trans ERROR_WHEN_OVERTAKING_DETAIL_FILTER = new Trans(
            "ERROR_WHEN_OVERTAKING_DETAIL_FILTER",
            "Fehler bei Übernahme der Filterkriterien des Messwertfilters");

    private InstrumentsMeasuredValuesFilterPanel mvFilterPanel;

    private static final long serialVersionUID = 1L;

    /**
     * Konstruktor zum setzen der Panel Attribute Es wird die übergebene {@link AbstractPropertyObjectTablePanel}
     * gesetzt.
     * 
     * @param tablePanel
     *            die Tabelle für die dieses Filterpanel hinzugefügt werden soll
     */
    public AbstractInstrumentsTableFilterPanel(AbstractPropertyObjectTablePanel<?> tablePanel)
    {
        super(tablePanel);
    }

    /**
     * Liefert das DetailFilterPanel der Klasse. Dieses besteht aus dem Messwertfilter und den allgemeinen
     * Detailfiltern
     */
    @Override
    protected JPanel getDetailFilterPanel()
    {
        // Built once; the measured-value filter is added first, so the vertical BoxLayout puts it
        // above the general detail filters.
        if (detailFilterPanel == null)
        {
            detailFilterPanel = new JPanel();
            detailFilterPanel.setLayout(new BoxLayout(detailFilterPanel, BoxLayout.Y_AXIS));
            mvFilterPanel = getMVFilterPanel();
            mvFilterPanel.init();
            detailFilterPanel.add(mvFilterPanel);

            detailFilterPanel.add(super.getGeneralInfoDetailFilterPanels());
        }
        return detailFilterPanel;
    }

    /**
     * Lazily creates the measured-value panel without calling init; init is only called when
     * getDetailFilterPanel builds the detail area.
     */
    public InstrumentsMeasuredValuesFilterPanel getMVFilterPanel()
    {
        if (mvFilterPanel == null)
        {
            mvFilterPanel = new InstrumentsMeasuredValuesFilterPanel(this);
        }
        return mvFilterPanel;
    }

    @Override
    public void setFilterSettings(POFilterSettings settings)
    {
        // The base settings are applied even for null, which then skips the measured-value part.
        super.setFilterSettings(settings);

        if (settings == null)
        {
            return;
        }

        // A failure in the measured-value part is logged and reported but keeps the base settings
        // already applied.
        try
        {
            POFilterSettings.DetailFilterProperties mv = settings.getMvDetailFilter();
            if (mv != null)
            {
                getMVFilterPanel().setFilterSettings(mv);
            }
        }
        catch (Exception e)
        {
            log.error(ERROR_WHEN_OVERTAKING_DETAIL_FILTER.getTranslationLog(), e);
            UMH.error(ERROR_WHEN_OVERTAKING_DETAIL_FILTER.getTranslationLog(), e);
        }
    }

    @Override
    public POFilterSettings getFilterSettings()
    {
        POFilterSettings settings = super.getFilterSettings();

        POFilterSettings.DetailFilterProperties mv = getMVFilterPanel().getFilterSettings();
        // A null measured-value filter leaves the measured-value entry in settings untouched. The
        // base gives null for otherwise empty settings, so a measured-value filter alone gets new ones.
        if (mv != null)
        {
            if (settings == null)
            {
                settings = new POFilterSettings();
            }
            settings.setMvDetailFilter(mv);
        }

        return settings;
    }

    @Override
    protected List<RowFilter<Object, Object>> createFilter()
    {
        List<RowFilter<Object, Object>> filter = super.createFilter();

        boolean expanded = isFilterExpanded();

        // Only an expanded filter on an instruments table drives the measured-value column; the
        // base row filter list is returned unchanged.
        if (expanded && tablePanel instanceof DefaultInstrumentsTablePanel)
        {
            DefaultInstrumentsTablePanel instTablePanel = (DefaultInstrumentsTablePanel) tablePanel;

            ProtocolEntry oldMvEntry = instTablePanel.getMVColumnEntry();
            ProtocolEntry newMvEntry = null;

            ProtocolEntry[] mvArr1 = mvFilterPanel.getMVArray();

            // Only the first selected entry becomes the column; with none chosen the new entry is
            // null.
            if (mvArr1 != null && mvArr1.length > 0)
            {
                newMvEntry = mvArr1[0];
            }

            // Objects.equals treats two nulls as equal, so the column is set only on a real
            // change.
            if (!Objects.equals(oldMvEntry, newMvEntry))
            {
                instTablePanel.setMVColumn(newMvEntry);
            }
        }

        return filter;
    }

    public ProtocolEntry[] getMV1Entries()
    {
        return getMVFilterPanel().getMVArray();
    }

    protected String toString(List<ProtocolEntry> list)
    {
        StringBuilder sb = new StringBuilder();

        // More than one entry gives comma-separated IDs, e.g. IDs 4 and 7 give "4,7"; exactly one
        // gives "ID:name". An empty list is not allowed, since get(0) throws
        // IndexOutOfBoundsException.
        if (list.size() > 1)
        {
            for (int i = 0; i < list.size(); i++)
            {
                ProtocolEntry e = list.get(i);

                sb.append(e.getID());

                if (i < list.size() - 1)
                {
                    sb.append(',');
                }
            }
        }
        else
        {
            ProtocolEntry e = list.get(0);

            sb.append(e.getID());
            sb.append(":");
            sb.append(e.getName());
        }

        return sb.toString();
    }

    @Override
    protected MVFilter getDetailFilter()
    {
        // The detail filter comes only from the measured-value panel, which is created here if
        // needed.
        return getMVFilterPanel().getDetailFilter();
    }
}
