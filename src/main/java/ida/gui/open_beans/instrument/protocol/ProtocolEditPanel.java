/*
 * Builds an editor form from a protocol definition tree for an instrument's measured values.
 * Nested groups become bordered sub-panels. Entries become edit components made by
 * ProtocolEditSupport, registered with the inherited validatable container and recorded in fList.
 * Saving first copies input into the instrument through ProtocolEditSupport, then persists its
 * measurement values. The same tree also yields dot-filled text lines for printing. The panel
 * follows outside changes to the measured values, and when a field gains focus it scrolls that
 * field into view.
 */
package ida.gui.open_beans.instrument.protocol;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.base.IDAStringOperations;
import ida.base.gui.ColorHelper;
import ida.config.user.UserData;
import ida.data.BeanPart;
import ida.data.IDABean;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.data.instrument.MeasuredValue;
import ida.gui.base_components.editors.EditorPanel;
import ida.gui.base_components.editors.PropertyTableLayoutTools;
import ida.gui.base_components.protocol.ProtocolEditSupport;
import ida.gui.tools.valedit.ValidatableElement;
import ida.gui.tools.valedit.editors.VJTextArea;
import ida.gui.tools.valedit.editors.VJTextField;
import ida.io.persistence.PersistenceMakros;
import ida.protocols.ProtocolElement;
import ida.protocols.ProtocolElementGroup;
import ida.protocols.ProtocolEntry;
import ida.protocols.ProtocolEntryType;
import ida.protocols.definition.ProtocolDefinition;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tf.base.Trans;

public class ProtocolEditPanel extends EditorPanel implements FocusListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Spalte, bis zu der die Zeilen beim Protokolldruck mit dem Füllzeichen
	 * aufgefüllt werden
	 */
	private static final int FILL_CHAR_COL = 35;

	/**
	 * Zeichen, mit dem die Zeilen bei Protokolldruck auf das Ende der Zeile
	 * aufgefüllt werden
	 */
	private static final char FILL_CHAR = '.';

	public static final Trans MEASUREMENT_PROTOCOL = new Trans(
			"MEASUREMENT_PROTOCOL", "Vermessungsprotokoll");

	public static final Trans FOR = new Trans("FOR", "für");

	public static final Trans CLOSE = new Trans("CLOSE", "Schließen");

	public static final Trans REMARKS = new Trans("REMARKS", "Anmerkungen");

	private static final Trans NOTES = new Trans("NOTES", "Anm.:");

	private static final Trans NOTES_DESC = new Trans("NOTES_DESC",
			"Anmerkungen zu dem/den Messwerten, z.B. Hinweise auf Ungenauigkeiten");

	/**
	 * Always true, so entries without a value still get a print line with a blank to fill in by
	 * hand.
	 */
	private final boolean printNoValueLines = true;

	private final Instrument instrument;
	private final boolean editable;
	private final ProtocolEditSupport protocolEditSupport = new ProtocolEditSupport();
	private final ProtocolDefinition vpDef;
	private final JTaskPaneGroup task;

	/**
	 * Konstruktor mit nachträglicher Überprüfung auf schreibgeschützte Daten
	 * 
	 * @param bean
	 *            Das Instrument, zu dem das Vermessungsprotokoll bearbeitet wird
	 * @param definition
	 *            Die ProtokolDefinition
	 */
	public ProtocolEditPanel(Instrument bean, ProtocolDefinition definition,
			JTaskPaneGroup task) {
		// Scrolling is always enabled here, and editability depends on whether the current user
		// may edit this instrument.
		this(bean, definition, task, true, UserData.isAllowedEdit(bean));
	}

	/**
	 * Konstruktor mit parametrischer Überprüfung auf schreibgeschützte Daten,
	 * bei readonly komplett nicht editierbar: keine Kontrollbuttons, keine
	 * Eingabefelder
	 * 
	 * @param bean
	 *            Das Instrument, zu dem das Vermessungsprotokoll bearbeitet wird
	 * @param definition
	 *            Die ProtokolDefinition
	 * @param editable
	 *            Ob die Panel-Inhalte editierbar sein sollen
	 */
	public ProtocolEditPanel(Instrument bean, ProtocolDefinition definition,
			JTaskPaneGroup task, boolean scroll, boolean editable) {
		instrument = bean;
		// Registered before the form is built; the component listener below removes it again when
		// the panel is hidden.
		instrument.addBeanPartChangeListener(BeanPart.MEASUREMENT_VALUES, this);
		this.editable = editable;
		protocolEditSupport.setInstrument(bean);
		protocolEditSupport.setValidatableContainer(valCont);
		this.task = task;
		this.vpDef = definition;
		// With the default German texts and a definition named "A", the name becomes
		// "Vermessungsprotokoll A für " followed by the instrument's display name; an empty
		// definition name drops that part.
		if (!definition.getName().isEmpty())
			setName(MEASUREMENT_PROTOCOL.getTranslation() + " "
					+ definition.getName() + " " + FOR.getTranslation() + " "
					+ instrument.getDisplayName());
		else
			setName(MEASUREMENT_PROTOCOL.getTranslation() + " "
					+ FOR.getTranslation() + " " + instrument.getDisplayName());
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentHidden(ComponentEvent e) {
				instrument.removeBeanPartListener(BeanPart.MEASUREMENT_VALUES,
						ProtocolEditPanel.this);
			}

		});
		super.init(scroll);
		// Validation starts only after super.init has run.
		startValidating();
	}

	@Override
	protected JPanel getButtonsPanel() {
		JPanel buttonsPanel = super.getButtonsPanel();
		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(buttonsPanel, BorderLayout.CENTER);
		// The Close button exists only when the panel sits in a task pane group, and it collapses
		// that group instead of closing anything.
		if (task != null) {
			final JButton minimizeButton = new JButton(CLOSE.getTranslation());
			minimizeButton.addActionListener(e -> task.setExpanded(false));
			mainPanel.add(minimizeButton, BorderLayout.EAST);
		}
		return mainPanel;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Setzt für nicht editierbare Komponenten nur den Druck-Button
	 */
	@Override
	protected LinkedList<JButton> createButtons() {
		// Read-only panels offer nothing but printing.
		if (editable)
			return super.createButtons();
		LinkedList<JButton> ll = new LinkedList<JButton>();
		ll.add(getPrintButton());
		return ll;
	}

	@Override
	protected String getEditorName() {
		return getValidationDisplayName();
	}

	@Override
	protected String getPrintJobName() {
		return instrument.getDisplayName() + " - " + getEditorName();
	}

	@Override
	public void setName(String s) {
		super.setName(s);
	}

	@Override
	protected JComponent getEditComp() {
		return getEditComp(vpDef, false);
	}

	/**
	 * Recursive build of JPanel with protocol groups and entries
	 * 
	 * @param vpGroup
	 *            ProtocolGroup to build JPanel for
	 * @return The JPanel with edit components
	 */
	protected JComponent getEditComp(ProtocolElementGroup vpGroup,
			boolean withBorder) {
		// The root call passes withBorder false; nested groups get a titled border for a non-empty
		// name, a plain line border for a null name, and none for an empty name.
		JPanel jp = new JPanel();
		jp.setName("groupPanel");
		if (withBorder) {
			if (vpGroup.getName() != null) {
				String panelName = vpGroup.getName();
				if (!panelName.isEmpty())
					jp.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createLineBorder(Color.black),
							panelName));
			} else
				jp.setBorder(BorderFactory.createLineBorder(Color.black));
		}
		final List<ProtocolElement> childList = vpGroup.getChildren();
		final PropertyTableLayoutTools layoutTool = new PropertyTableLayoutTools(
				jp);
		// Rows are reserved for all children, including those later skipped for the instrument
		// type.
		layoutTool.initTableLayout(childList.size(), 10, 10, true);

		jp.setFocusCycleRoot(false);
		// Without an instrument the group panel stays empty.
		if (instrument == null) {
			return jp;
		}
		// Makes sure the measured-value map exists, because addEntryComponent and the print lines
		// look values up in it.
		if (instrument.getMeasuredValues() == null)
			instrument.initMeasurement();
		InstrumentType type = instrument.getType();
		for (ProtocolElement vpElement : childList) {
			if (type != null && !vpElement.showForType(type))
				continue;
			if (vpElement instanceof ProtocolEntry) {
				ProtocolEntry vpEntry = (ProtocolEntry) vpElement;
				addEntryComponent(vpEntry, layoutTool);
			} else if (vpElement instanceof ProtocolElementGroup) {
				// Sub-groups recurse and each takes a whole line, so the tree is laid out depth
				// first.
				layoutTool.addLineComponent(getEditComp(
						(ProtocolElementGroup) vpElement, true));
			}
		}
		return jp;
	}

	private void addEntryComponent(ProtocolEntry pe,
			PropertyTableLayoutTools layoutTool) {
		final JComponent editComp = protocolEditSupport.createEditComponent(pe,
				instrument);
		// The cast assumes ProtocolEditSupport returns components that are also
		// ValidatableElement.
		final ValidatableElement ve = (ValidatableElement) editComp;
		if (!editable) {
			ve.setEditable(editable);
		}
		valCont.addValidatable(ve);
		// fList ends up in depth-first definition order, which focusGained uses to tell the
		// direction of tabbing.
		fList.add(editComp);
		String name = pe.getName();
		JLabel jl = null;
		// Blank entry names give no label, and a null label is passed on to addPropertyPair.
		if (name != null && !name.trim().isEmpty()) {
			jl = protocolEditSupport.createLabel(pe, true);
		}
		JLabel descLabel = null;
		if (pe.getDescription() != null) {
			descLabel = new JLabel(IDAStringOperations.toHTML(pe
					.getDescription()));
			descLabel.setForeground(ColorHelper.littleDarkerThan(descLabel
					.getForeground()));
		}
		JComponent[] added;
		if (editComp instanceof VJTextArea) {
			added = layoutTool.addPropertyPair(jl,
					encapsulate((VJTextArea) editComp), descLabel);
		} else if (pe.getType().isWithRemarks()) {
			// Columns hold the value editor, a 20 px gap, the notes label, and the remarks field,
			// which takes the remaining width.
			double[] cols = { TableLayout.PREFERRED, 20,
					TableLayout.PREFERRED, TableLayout.FILL };
			double[][] layout = { cols, { TableLayout.PREFERRED } };
			final JPanel panel = new JPanel(new TableLayout(layout));
			panel.setName("remarkedEditCompPanel");
			panel.add(editComp, "0,0");
			panel.setFocusCycleRoot(false);
			final VJTextField remarks = new VJTextField();
			remarks.setEditable(editable);
			remarks.setColumns(10);
			final MeasuredValue initial = instrument.getMeasuredValues().get(
					pe.getID());
			// The remarks field starts with any remarks already stored on this entry's measured
			// value.
			if (initial != null && initial.getRemarks() != null) {
				remarks.setVal(initial.getRemarks());
			}
			// The remarks field is named with the entry ID behind an "r*" prefix, set apart from
			// the value field of the same entry.
			remarks.setName("r*" + pe.getID());
			remarks.setValidationDisplayName(pe.getName() + " "
					+ REMARKS.getTranslation());
			valCont.addValidatable(remarks);
			final JLabel notesLabel = new JLabel(NOTES.getTranslation());
			notesLabel.setToolTipText(NOTES_DESC.getTranslation());
			panel.add(notesLabel, "2,0");
			panel.add(remarks, "3,0");
			added = layoutTool.addPropertyPair(jl, panel, descLabel);
		} else
			added = layoutTool.addPropertyPair(jl, editComp, descLabel);
		if (added != null) {
			JComponent toDecorate = added[0];
			// The first component returned by addPropertyPair is shaded 15 steps off the base
			// background, with a border 5 steps further off; decorate applies that shade to the
			// component and all of its nested children.
			Color bg = ColorHelper.changeRGB(ColorHelper.getBackground(), 15);
			toDecorate.setBorder(BorderFactory.createLineBorder(ColorHelper
					.changeRGB(bg, 5)));
			decorate(toDecorate, bg);
		}
		editComp.addFocusListener(this);
	}

	private void decorate(JComponent toDecorate, Color bg) {
		toDecorate.setOpaque(true);
		toDecorate.setBackground(bg);
		for (Component c : toDecorate.getComponents()) {
			if (c instanceof JComponent) {
				decorate((JComponent) c, bg);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * Speichert alle verwendeten Beans mittels PersistenceMakros
	 */
	@Override
	public boolean save() {
		// Nothing is persisted when copying the input into the instrument fails, and false is
		// returned.
		if (protocolEditSupport.saveToInstrument()) {
			return PersistenceMakros.getInstance().saveBean(instrument, false,
					BeanPart.MEASUREMENT_VALUES);
		}
		return false;
	}

	/**
	 * Recursive add of strings to print from protocol definition group that
	 * have values in instrument beans
	 * 
	 * @param rootGroup
	 * @param prefix
	 * @return The list of strings to print
	 */
	private List<String> getPrintLinesFromModel(ProtocolElementGroup rootGroup,
			String prefix) {
		// Group names are indented by the prefix plus four spaces, and their children by the
		// prefix plus seven spaces.
		InstrumentType itype = instrument.getType();
		List<String> plist = new LinkedList<String>();
		for (ProtocolElement child : rootGroup.getChildren()) {
			if (itype != null && !child.showForType(itype))
				continue;
			if (child instanceof ProtocolElementGroup) {
				ProtocolElementGroup childGroup = (ProtocolElementGroup) child;
				String line = prefix + "    " + childGroup.getName();
				plist.add(line);
				plist.addAll(getPrintLinesFromModel(childGroup, prefix
						+ "       "));
			} else if (child instanceof ProtocolEntry) {
				ProtocolEntry childEntry = (ProtocolEntry) child;
				ProtocolEntryType type = childEntry.getType();

				final MeasuredValue mw = instrument.getMeasuredValues().get(
						childEntry.getID());

				// A missing measured value and a null or empty string value are all printed as
				// having no value.
				final String value = mw != null ? mw.getStringValue() : "";
				String notes = null;
				if (mw != null) {
					notes = mw.getRemarks();
					if (notes != null) {
						// Remarks that are only whitespace count as absent.
						notes = notes.trim();
						if (notes.isEmpty()) {
							notes = null;
						}
					}
				}

				StringBuilder sb = new StringBuilder(prefix);
				sb.append(childEntry.getName());
				// Boolean entries end with "?" and all others with ":" before the dot fill.
				if (type == ProtocolEntryType.BOOLEAN) {
					sb.append("?");
				} else {
					sb.append(":");
				}
				if (value == null || value.isEmpty()) {
					if (printNoValueLines) {
						// Dots pad the line to column 35; e.g. "Länge:" has 6 characters and gets
						// 29 dots, and a line already 35 or more characters long gets none.
						sb.append(String.valueOf(FILL_CHAR).repeat(Math.max(0, FILL_CHAR_COL - sb.length())));
						sb.append("________");
						// On an empty line the notes follow the underscores in parentheses with no
						// space in between.
						if (notes != null) {
							sb.append("(");
							sb.append(notes);
							sb.append(")");
						}
						plist.add(sb.toString());
					}
				} else {
					// Text values print the label alone, then each value line indented four
					// spaces; remarks are not printed for text entries.
					if (childEntry.getType() == ProtocolEntryType.TEXT) {
						String[] lines = value.split("\n");
						plist.add(sb.toString());
						for (String line : lines) {
							plist.add(prefix + "    " + line);
						}
					} else {
						sb.append(String.valueOf(FILL_CHAR).repeat(Math.max(0, FILL_CHAR_COL - sb.length())));
						// Set values are printed in bold after the dots, e.g. "Länge:" plus 29
						// dots plus "<b>12.5</b>", with remarks after a space in parentheses.
						sb.append("<b>");
						sb.append(value);
						sb.append("</b>");
						if (notes != null) {
							sb.append(" (");
							sb.append(notes);
							sb.append(")");
						}
						plist.add(sb.toString());
					}
				}
			}
		}
		return plist;
	}

	protected Font getPrintFont() {
		// Both lookups use Font.getFont, so the result is null when neither gives a font.
		Font f = Font.getFont("Courier");
		if (f == null) {
			f = Font.getFont("Consolas");
		}
		return f;
	}

	@Override
	public List<String> createPrintLines() {
		List<String> linesList = getPrintLinesFromModel(vpDef, "");
		// A "</page>" line is appended after all protocol lines.
		linesList.add("</page>");
		return linesList;
	}

	@Override
	public void focusGained(FocusEvent e) {
		Component c = e.getComponent();
		Rectangle b = c.getBounds();
		int maxLevels = 10;
		Component p = c;
		JComponent target = null;
		// Adds the locations of up to ten ancestors to the field's bounds, up to and including the
		// first enclosing ProtocolEditPanel.
		while (maxLevels > 0 && p.getParent() != null) {
			p = p.getParent();
			maxLevels--;
			Point pl = p.getLocation();
			b.x += pl.x;
			b.y += pl.y;
			if (p instanceof ProtocolEditPanel) {
				target = (ProtocolEditPanel) p;
				break;
			}
		}
		int fi = -1;
		for (int i = 0; i < this.fList.size(); i++) {
			if (fList.get(i) == c) {
				fi = i;
				break;
			}
		}
		if (fi != -1) {
			// Arriving from the previous field means tabbing forward, so with at least three more
			// fields after it the target moves 100 px down to show what comes next; e.g. fList
			// size 10 and index 4 gives 10 > 7.
			if (fi > 0 && fList.get(fi - 1) == e.getOppositeComponent()) {
				if (fList.size() > fi + 3)
					b.y += 100;
			} else if (fList.size() > fi + 1
					&& fList.get(fi + 1) == e.getOppositeComponent()) {
				// Arriving from the next field means tabbing backward, and past index 2 the target
				// moves 100 px up.
				if (fi > 2)
					b.y -= 100;
			}
		}
		// Without an enclosing ProtocolEditPanel within ten levels, no scrolling happens.
		if (target != null)
			target.scrollRectToVisible(b);
		repaint();
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	public ProtocolDefinition getVPDefinition() {
		return this.vpDef;
	}

	@Override
	public String getValidationDisplayName() {
		// The full definition name also serves as the editor name and the second part of the print
		// job name.
		return vpDef.getFullName(true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Outside changes to the measured values reload the edit components before the event goes
		// on to the superclass.
		if (evt.getPropertyName().equals(BeanPart.MEASUREMENT_VALUES.toString())) {
			protocolEditSupport.initFromBean();
		}
		super.propertyChange(evt);
	}

	@Override
	public Set<IDABean> saveToBeans() {
		// Returns null when copying into the instrument fails; otherwise a set holding only the
		// instrument, which this method does not persist itself.
		if (!protocolEditSupport.saveToInstrument())
			return null;
		Set<IDABean> s = new HashSet<IDABean>();
		s.add(instrument);
		return s;
	}

	@Override
	public boolean checkLeaveOk() {
		return valCont.checkLeaveOk();
	}

	@Override
	protected BeanPart getRelevantBeanPart() {
		return BeanPart.MEASUREMENT_VALUES;
	}

}
