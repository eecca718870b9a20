/*
 * Edits an Address through eight child editors arranged in a five-row table: company, street with
 * house number, additional info with post office box, zip with city, and nation.
 * createEditorComponents fixes the order of the editors, and initLayout and getValForEdit both
 * pick editors by index in that order, so all three must change together. Paired fields share one
 * row through a nested panel, with the first field placed directly and the second added with its
 * own label. The nation field is an editable combo box filled from the Nationality choices.
 */
package ida.gui.tools.valedit.editors;

import ida.base.gui.tools.valedit.ValidationType;
import ida.data.properties.Address;
import ida.data.properties.Nationality;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import tf.base.Trans;

public class VJAddressEditor extends VJCombinedEditor<Address>{

	private static final long serialVersionUID = 1L;
	
	//trans
	private static final Trans COMPANY = new Trans("COMPANY", "Firma");
	private static final Trans COMPANY_TOOLTIP = new Trans("COMPANY_TOOLTIP", "Firma");
	
	private static final Trans ADDITIONAL_INFO = new Trans("ADDITIONAL_INFO", "Zusatz");
	private static final Trans ADDITIONAL_INFO_TOOLTIP = new Trans("ADDITIONAL_INFO_TOOLTIP", "Beliebiger Adresszusatz");
	
	private static final Trans POST_OFFICE_BOX = new Trans("POST_OFFICE_BOX", "Postfach");
	private static final Trans POST_OFFICE_BOX_TOOLTIP = new Trans("POST_OFFICE_BOX_TOOLTIP", "Postfach");
	
	private static final Trans STREET = new Trans("STREET", "Strasse");
	private static final Trans STREET_TOOLTIP = new Trans("STREET_TOOLTIP", "Strasse");
	
	private static final Trans HOUSENR = new Trans("HOUSENR", "Nr.");
	private static final Trans HOUSENR_TOOLTIP = new Trans("HOUSENR_TOOLTIP", "Hausnummer");
	
	private static final Trans ZIP = new Trans("ZIP", "PLZ");
	private static final Trans ZIP_TOOLTIP = new Trans("ZIP_TOOLTIP", "Postleitzahl");
	
	private static final Trans CITY = new Trans("CITY", "Ort");
	private static final Trans CITY_TOOLTIP = new Trans("CITY_TOOLTIP", "Ort");
	
	public static final Trans NATION = Address.NATION;
	private static final Trans NATION_TOOLTIP = new Trans("NATION_TOOLTIP", "Land");
	
	public static final Trans ADDRESS = new Trans("ADDRESS", "Adresse");

	public VJAddressEditor() {
		this(true);
	}
	
	/**
	 * The flag sets whether the panel starts expanded, and validation messages name the editor
	 * with the translated address label.
	 */
	public VJAddressEditor(boolean expanded) {
		super(Address.class);
		setExpanded(expanded);
		setValidationDisplayName(ADDRESS.getTranslation());
	}

	@Override
	protected void initLayout(JPanel p) {
		// A label column at preferred width and an editor column taking the remaining space, with
		// one row for each of the five address lines.
		double [] cols= {TableLayout.PREFERRED, TableLayout.FILL};
		double [] rows= {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED};
		p.setLayout(new TableLayout(new double[][] {cols, rows}));
		
		// Row 0 holds the company label and editor index 0.
		add(p, "0,0", "1,0", 
				COMPANY, COMPANY_TOOLTIP, editorComponents[0].c);
		
		// Street gets 80 percent and house number 20 percent of the nested row, with a
		// preferred-width column between them for the house number label.
		double[] l1cols = {0.8f, TableLayout.PREFERRED, 0.2f};
		JPanel line1Panel = new JPanel(new TableLayout(new double[][] {l1cols, {TableLayout.PREFERRED}}));
		// The street field goes straight into the nested panel instead of through the labelled
		// add, so its tooltip has to be set here by hand.
		editorComponents[1].c.setToolTipText(STREET_TOOLTIP.getTranslation());
		line1Panel.add(editorComponents[1].c, "0,0");
		add(line1Panel, "1,0", "2,0", 
				HOUSENR, HOUSENR_TOOLTIP, editorComponents[2].c);
		// The nested street and house number panel then fills the editor column of row 1 beside
		// the street label.
		add(p, "0,1", "1,1", 
				STREET, STREET_TOOLTIP, line1Panel);
		
		
		// Additional info gets 70 percent and post office box 30 percent of row 2.
		double [] addPostBoxCols= {0.7f, TableLayout.PREFERRED, 0.3f};
		JPanel aiPostBoxPanel = new JPanel(new TableLayout(new double[][] {addPostBoxCols, {TableLayout.PREFERRED}}));
		// Like the street field, additional info is placed directly and needs its tooltip set by
		// hand.
		editorComponents[3].c.setToolTipText(ADDITIONAL_INFO_TOOLTIP.getTranslation());
		aiPostBoxPanel.add(editorComponents[3].c, "0,0");
		add(aiPostBoxPanel, "1,0", "2,0", 
				POST_OFFICE_BOX, POST_OFFICE_BOX_TOOLTIP, editorComponents[4].c);
		
		add(p, "0,2", "1,2", 
				ADDITIONAL_INFO, ADDITIONAL_INFO_TOOLTIP, aiPostBoxPanel);
		
		
		// Zip gets 30 percent and city 70 percent of row 3.
		double[] l4cols = {0.3f, TableLayout.PREFERRED, 0.7f};
		JPanel line4Panel = new JPanel(new TableLayout(new double[][] {l4cols, {TableLayout.PREFERRED}}));
		editorComponents[5].c.setToolTipText(ZIP_TOOLTIP.getTranslation());
		line4Panel.add(editorComponents[5].c, "0,0");
		add(line4Panel, "1,0", "2,0", 
				CITY, CITY_TOOLTIP, editorComponents[6].c);
		add(p, "0,3", "1,3", 
				ZIP, ZIP_TOOLTIP, line4Panel);
		
		
		// Row 4 holds the nation combo box, editor index 7.
		add(p, "0,4", "1,4", 
				NATION, NATION_TOOLTIP, editorComponents[7].c);
	}

	@Override
	protected PropertyPair[] createEditorComponents() {
		// Every text field accepts any input; ValidationType.ALL is used for all seven.
		VJTextField companyEditor = new VJTextField(ValidationType.ALL);
		VJTextField additionalInfoEditor = new VJTextField(ValidationType.ALL);
		VJTextField streetEditor = new VJTextField(ValidationType.ALL);
		VJTextField houseNumberEditor = new VJTextField(ValidationType.ALL);
		VJTextField postOfficeBoxEditor = new VJTextField(ValidationType.ALL);
		VJTextField zipEditor = new VJTextField(ValidationType.ALL);
		VJTextField cityEditor = new VJTextField(ValidationType.ALL);
		VJComboBox<String> nationEditor = new VJComboBox<String>(
				Nationality.getChoices().toArray(new String[0]), null, null, true, false);
		nationEditor.setSuperEditable(true);
		// This order defines the indices used elsewhere: 0 company, 1 street, 2 house number, 3
		// additional info, 4 post office box, 5 zip, 6 city, 7 nation. It differs from the order
		// of the variable declarations above.
		return toPropertyPairArray(new JComponent[] {
				companyEditor, 
				streetEditor, 
				houseNumberEditor,
				additionalInfoEditor,
				postOfficeBoxEditor,
				zipEditor,
				cityEditor,
				nationEditor});
	}
	
	@Override
	protected Object getValForEdit(Address address, int idx) {
		// Index 7 is the nation combo box, which is filled from getNationVal instead of the
		// superclass's per-index lookup.
		if(idx == 7)
			return address.getNationVal();
		return super.getValForEdit(address, idx);
	}
}
