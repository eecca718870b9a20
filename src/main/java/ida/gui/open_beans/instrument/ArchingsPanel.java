package ida.gui.open_beans.instrument;

import com.l2fprod.common.swing.JTaskPaneGroup;

import ida.ApplicationArguments;
import ida.base.gui.basement.UMH;
import ida.config.user.UserData;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.InstrumentType;
import ida.gui.open_beans.BeanViewer;
import ida.gui.processes.ProcessStarter;
import ida.gui.processes.graph_measurement.GraphMeasurementProcess;
import ida.io.persistence.PersistenceMakros;
import ida.measurementObjects.MeasurementObjectDefinition;
import ida.measurementObjects.MeasurementObjectsDefinition;
import ida.measurementObjects.SegmentDefinition;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import tf.base.Trans;

/**
 * Panel that shows the arching curves within a instrument segment ordered in group.
 * Allows the user to show, manipulate and delete arching curves.
 *
 */
public class ArchingsPanel extends JPanel implements BeanViewer<Instrument>,PropertyChangeListener{
	private static final long serialVersionUID = 1L;
	private final static boolean CORRECT_BEFORE_SHOW_DEFAULT=false;
	private final static Trans NO_GRAPHS_SAVED = new Trans("NO_GRAPHS_SAVED", "Keine W\u00f6lbungslinien gespeichert");
	private final static Trans XY_PAIRS = new Trans("XY_PAIRS", "XY-Paare");
	protected final static Trans DRAW_ORIGINAL = new Trans("DRAW_ORIGINAL", "Zeichne Original");
	protected final static Trans DRAW_CORRECTION = new Trans("DRAW_CORRECTION", "Zeichne Korrektur");
	public final static Trans SLIDE_ALL_GRAPHS=new Trans("SLIDE_ALL_GRAPHS", "Slide \u00fcber alle W\u00f6lbungslinien");
	public final static Trans SHOW_ALL_MAIN_GROUP_ARCHINGS=new Trans("SHOW_ALL_MAIN_GROUP_ARCHINGS", "Alle %s zusammen anzeigen");
	private final static Trans CORRECT_BEFORE_SHOW=new Trans("CORRECT_BEFORE_SHOW","Korrektur bei Gruppensicht anwenden?");
	public final static Trans DELETE = new Trans("DELETE", "l\u00f6schen");
	public final static Trans EXPORT = new Trans("EXPORT", "exportieren");
		
	public final static Trans START_MEASUREMENT=new Trans("START_MEASUREMENT","\u00d6ffne Vermessungsmodul");

	/**
	 * Nothing is built until the panel is expanded. init fills it on the first expansion, or on
	 * setBean while expanded.
	 */
	private boolean expanded = false;
	private boolean initialized = false;
	// according to the correct before show checkbox,
	// it is remembered for every segment, if the graph has to be corrected before showing it
	private final Map<String,JCheckBox> correctBeforeShowMap=new HashMap<>();
	
	private final ArchingsController controller;
	private final transient MeasurementObjectsDefinition mods=MeasurementObjectsDefinition.getInstance();

	public ArchingsPanel(ArchingsController controller) {
		this.controller=controller;		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));                
	}
	
	@Override
	public Instrument getBean() {
		return controller.getBean();
	}

	/**
	 * Sets this panel as expanded.
	 * @param expanded 
	 */
	public void isExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	private boolean editable=true;
	/**
	 * Use this method to change the bean, not the one from the controller!
	 */
	@Override
	public void setBean(Instrument newInstrument) {
		Instrument instrument=controller.getBean();
		// The same instance returns here without a rebuild or an editable update.
		// ArchingsController passes null first to force a refresh after a delete.
		if (instrument == newInstrument)
			return;
		setEditable(UserData.isAllowedEdit(newInstrument));
		controller.setBean(newInstrument);
		
		// A collapsed panel is not rebuilt here; propertyChange rebuilds it when the task pane
		// expands.
		if (expanded)
			reinit();
	}
	
	public void setEditable(boolean editable){
		this.editable=editable;
	}

	/**
	 * Initializes the panel (calls getSegmentPanel).
	 */
	private void init(){
		add(getMeasurementButton());
		Instrument instrument=controller.getBean();
		List<Segment> segments=(instrument!=null)?getSegmentList(instrument):null;
		if (segments == null || segments.isEmpty()){
			add(new JLabel(NO_GRAPHS_SAVED.getTranslation()));
			initialized=true;
			return;
		}		
		
		InstrumentType type=instrument.getType();
		for(Segment segment:segments){
			// With a null type every segment is shown; otherwise segments not shown for the type
			// are left out.
			if(type!=null && !segment.sd.showForType(type)){
				continue;
			}
			add(getSegmentPanel(segment,type));
		}
		initialized = true;
	}

	/**
	 * Returns a button that runs the graph measurement process.
	 * @return The GraphMeasurementProcess button.
	 */
	private Component getMeasurementButton() {
		JButton mButton=new JButton(START_MEASUREMENT.getTranslation());
		mButton.addActionListener(e -> {
			// editable is read at click time, so it follows the last setBean.
			if(!editable){
				UMH.warn(PersistenceMakros.EDIT_NOT_ALLOWED.getTranslation(controller.getBean().getDisplayName()));
				return;
			}
			new ProcessStarter<Instrument>(ProcessStarter.ProcessContainerType.TAB,new GraphMeasurementProcess(),new Instrument[]{controller.getBean()},null).startProcess();		
		});        
        return mButton;
	} 
	
	/**
	 * Updates/creates the gui for this panel.
	 */
	private void reinit() {
		// removeAll runs only after a first init, so the measurement button and segment panels are
		// not added twice.
		if (initialized)
			removeAll();
		init();
		revalidate();
		repaint();
	}
	
	/**
	 * Segment of the instrument. Is defined as a group of measurement objects which arching curves belongs together.
	 *
	 */
	private static class Segment{		 
		final SegmentDefinition sd;
		final List<Graph> list=new ArrayList<>(); // list of graph belonging to this segment
		public Segment(SegmentDefinition sd) {
			this.sd = sd;
		}
	}

	/**
	 * Find according to the definition of the MeasurementObjectsDefinition the segment structure in an instrument.
	 * @param instrument The instrument to corresponding to the ArchingsPanel.
	 * @return The list of segments.
	 */
	private List<Segment> getSegmentList(Instrument instrument) {
		List<Segment> segments=new ArrayList<>();
		Map<String,Graph> graphs=instrument.getGraphs();
		if(graphs==null){
			graphs=new TreeMap<>();
		}
		int archingsSize = graphs.size();
		
		if (archingsSize == 0){
			// An instrument without graphs, or with a null map, yields null, which init shows as
			// NO_GRAPHS_SAVED.
			return null;
		}
		
    	// done only keeps graphs out of the unknown segment. A graph whose ID appears in several
    	// segment definitions is listed in each of them.
    	Set<String> done = new HashSet<>();
    	for (SegmentDefinition sd:mods.getSegmentList()){
    		Segment segment=new Segment(sd);
    		for(MeasurementObjectDefinition mod:sd.getMeasurementObjectDefinitions()){
    			String id=mod.getID();
    			Graph graph=graphs.get(id);
    			if(graph==null){
    				continue;
    			}
				segment.list.add(graph);
				done.add(id);
    		}
    		if(!segment.list.isEmpty()){
    			segments.add(segment);
    		}
    	}

		// Graphs matched by no segment definition are gathered in the unknown segment, which
		// always comes last.
		Segment unknownSegment = new Segment(mods.getUnknownSegment());
		for (String key : graphs.keySet()) {
			if (done.contains(key))
				continue;
			unknownSegment.list.add(graphs.get(key));
		}
		if(!unknownSegment.list.isEmpty()){
			segments.add(unknownSegment);
		}
				
		return segments;
	}

	/**
	 * Creates the GUI of a segment of the instrument.
	 * @param segment The segment, whose panel is created.
	 * @param type Type of the instrument the segment belongs to.
	 * @return The segment gui component created by this method.
	 */
	private Component getSegmentPanel(Segment segment, InstrumentType type) {
		JPanel segmentPanel = new JPanel();
		segmentPanel.setName(segment.sd.getID());

		double[] cols = {TableLayout.FILL};
		// There are two rows per graph (panel, then a 5-pixel gap) plus one for the control panel.
		// For example, 3 graphs give 7 rows, with panels at 0, 2 and 4 and the controls at 6.
		double[] rows = new double[segment.list.size() * 2 + 1];
		for (int r = 0; r < rows.length -1; r += 2) {
			rows[r] = TableLayout.PREFERRED;  // buttons and label
			rows[r+1] = 5.;  // gap
		}
		rows[rows.length-1] = TableLayout.PREFERRED;	// corrections
		segmentPanel.setLayout(new TableLayout(new double[][] { cols, rows }));
		segmentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
			.createLineBorder(Color.black), segment.sd.getName()));

		graphLoop:
		for (int i = 0; i < segment.list.size(); i++) {
			Graph graph = segment.list.get(i);
			// The trimmed key is used to find the definition name and is the label when no
			// definition matches. The buttons carry the untrimmed key.
			String name = graph.getKey().trim();
			next: {
				for (MeasurementObjectDefinition mod:segment.sd.getMeasurementObjectDefinitions()) 
					if (mod.getID().equals(name)){
						// graphs of measurement objects not shown for this type get no panel
						if(type!=null && !mod.showForType(type)){
							// A skipped graph still advances i, so its row stays empty rather than
							// later graphs moving up.
							continue graphLoop;
						}
						name = mod.getName();
						break next;
					}
			}
			JPanel graphPanel = createGraphPanel(graph, name);
			segmentPanel.add(graphPanel, "0," + (i*2));
		}

		// Control buttons are named with the segment definition ID. The controller resolves it
		// with getSegment and looks up the checkbox with it.
		segmentPanel.add(createSegmentControlPanel(segment.sd, segmentPanel.getName()),"0,"+(rows.length-1));
		
		return segmentPanel;
	}

	public boolean isCorrectBeforeShow(String modID){
		// Without the "corr" option no checkbox is ever registered, so the default applies. An ID
		// with no checkbox also yields false.
		if(correctBeforeShowMap==null || correctBeforeShowMap.isEmpty()){
			return CORRECT_BEFORE_SHOW_DEFAULT;
		}
		JCheckBox box=correctBeforeShowMap.get(modID);
		if(box==null){
			return false;
		}
		return box.isSelected();
	}
	
	/**
	 * Creates the panel that allows the user to slide through the whole segment.
	 * @param segmentDef Segment definition of the segment.
	 * @param name Panel name.
	 * @return Panel
	 */
	private JPanel createSegmentControlPanel(SegmentDefinition segmentDef,String name) {		
		
		JPanel segmentControlPanel=new JPanel();

		
		if ( ApplicationArguments.hasOption("corr") ){			
			JCheckBox correctBeforeShow=new JCheckBox();
			correctBeforeShow.setName(CORRECT_BEFORE_SHOW.getTranslation());
			correctBeforeShow.setText(CORRECT_BEFORE_SHOW.getTranslation());
			correctBeforeShow.setSelected(CORRECT_BEFORE_SHOW_DEFAULT);
			// The checkbox is keyed by segment definition ID; a rebuild replaces the entry for the
			// same ID.
			correctBeforeShowMap.put(name, correctBeforeShow);
			segmentControlPanel.add(correctBeforeShow);
		}
		
		JButton slideAllButton=new JButton(SLIDE_ALL_GRAPHS.getTranslation());
		slideAllButton.addActionListener(controller);
		slideAllButton.setName(name);
		slideAllButton.setActionCommand(SLIDE_ALL_GRAPHS.getKey());
		segmentControlPanel.add(slideAllButton);
		
		JButton drawAllQWButton=new JButton(SHOW_ALL_MAIN_GROUP_ARCHINGS.getTranslation(segmentDef.getMainGroupName()));
		drawAllQWButton.setName(name);
		drawAllQWButton.addActionListener(controller);
		drawAllQWButton.setActionCommand(SHOW_ALL_MAIN_GROUP_ARCHINGS.getKey());
		segmentControlPanel.add(drawAllQWButton);
		
		return segmentControlPanel;
	}

	/**
	 * Checks if the expanded status is set through the TaskPane.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("expanded")){ 
			if (evt.getSource() instanceof JTaskPaneGroup){
				// Only expansion triggers a rebuild. Collapsing leaves expanded true, so later
				// setBean calls keep rebuilding.
				if (evt.getNewValue() == Boolean.TRUE) {
					expanded = true;
					reinit();                             
				}
			}
		}
	}
	
	private final int buttonGap = 5;

	/**
	 * Create the panel for the graph. Contains the button for the different actions on the graph and the key of the graph.
	 * @param graph The graph for this graph panel.
	 * @param name Name of the graph.
	 * @return The panel for the graph.
	 */
	private JPanel createGraphPanel(Graph graph, String name) {
		JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());

		String key = graph.getKey();

		// The count is the number of entries in the graph's map, e.g. 120 entries give the name,
		// then "(120 " and the XY_PAIRS text.
		String text = name + " (" + graph.getMap().size() + " " + XY_PAIRS.getTranslation() + ")";

		JLabel wlLabel = new JLabel(text);
		graphPanel.add(wlLabel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		
		JButton drawWLButton = new JButton(DRAW_ORIGINAL.getTranslation());
		drawWLButton.addActionListener(controller);
		drawWLButton.setActionCommand(DRAW_ORIGINAL.getKey());
		drawWLButton.setName(key);
		buttonPanel.add(drawWLButton);

		
		if ( ApplicationArguments.hasOption("corr") ){
			JButton correctButton = new JButton(DRAW_CORRECTION.getTranslation());
			correctButton.setEnabled(true);
			correctButton.addActionListener(controller);
			correctButton.setActionCommand(DRAW_CORRECTION.getKey());
			correctButton.setName(key);
			buttonPanel.add(correctButton);
		}
				
		JButton deleteWLButton = new JButton(DELETE.getTranslation());
		deleteWLButton.addActionListener(controller);
		deleteWLButton.setActionCommand(DELETE.getKey());
		deleteWLButton.setName(key);
		
		JButton exportWLButton=new JButton(EXPORT.getTranslation());
		exportWLButton.addActionListener(controller);
		exportWLButton.setActionCommand(EXPORT.getKey());
		exportWLButton.setName(key);
		
		buttonPanel.add(exportWLButton);
		
		buttonPanel.add(deleteWLButton );

		graphPanel.add(buttonPanel, BorderLayout.EAST);
		
		graphPanel.setOpaque(true);
		graphPanel.setBackground(graphPanel.getBackground().darker());
		
		Border b=BorderFactory.createLineBorder (Color.black);
		graphPanel.setBorder(b);

		return graphPanel;
	}

	public boolean isEditable() {
		return editable;
	}
	
	
}
