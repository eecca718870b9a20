package ida.gui.open_beans.instrument;

import ida.ApplicationArguments;
import ida.base.gui.basement.UMH;
import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfig;
import ida.config.user.UserData;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.gui.open_beans.BeanViewer;
import ida.gui.open_beans.instrument.iview.GraphFrame;
import ida.gui.processes.ExportProtocol;
import ida.io.persistence.PersistenceMakros;
import ida.iview.LineDrawInfo;
import ida.measurementObjects.CurveAdjustmentService;
import ida.measurementObjects.CurveCorrection;
import ida.measurementObjects.CurveCorrectionSequence;
import ida.measurementObjects.MeasurementObjectDefinition;
import ida.measurementObjects.MeasurementObjectsDefinition;
import ida.measurementObjects.SegmentDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Controller that handles the reaction of the user triggered by the ArchingsPanel. 
 */
@SuppressWarnings("serial")
public class ArchingsController implements ActionListener,BeanViewer<Instrument> {
	private final static Logger log=Logger.getLogger(ArchingsController.class);
	
	private final static Trans ALL_GRAPHS_OF_SEGMENT=new Trans("ALL_GRAPHS_OF_SEGMENT", "Alle W\u00f6lbungslinien des Segments %s");
	private final static Trans ALL_MAIN_GROUP_ARCHINGS=new Trans("ALL_MAIN_GROUP_ARCHINGS", "Alle %s");
	private final static Trans REALLY_DELETE_GRAPH=new Trans("REALLY_DELETE_GRAPH", "W\u00f6lbungslinie '%s' wirklich l\u00f6schen?");	
	
	private final static Trans EXPORT_NOT_ALLOWED=new Trans("EXPORT_NOT_ALLOWED","Export von Daten mit Pr\u00e4fix '%s' ist aus urheberrechtlichen Gr\u00fcnden nicht erlaubt.");	
		
	private final static Trans CANNOT_CORRECT_UNDEFINED_MEASURMENT_OBJECT=new Trans("CANNOT_CORRECT_UNDEFINED_MEASURMENT_OBJECT", "Korrektur von %s nicht m\u00f6glich: Die W\u00f6lbungslinie ist nicht vordefiniert.");
	
	private final static Trans CORRECTION=new Trans("CORRECTION","Korrektur");
	private final static Trans ORIGINAL=new Trans("ORIGINAL","Original");
	
	private ArchingsPanel view;
	private Instrument instrument;
	
	public void setView(ArchingsPanel view){
		this.view=view;
	}

	/**
	 * Handles actions from the GUI. 
	 * @param e The ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!((e.getSource()) instanceof JButton)) {
			return;
		}
		// The button name carries the ID. It is a graph key for the per-graph buttons, and the
		// segment definition ID for the slide and main-group buttons; that ID is also the key of
		// the segment's checkbox.
		String modID = ((JButton)e.getSource()).getName();
		String actionCommand=e.getActionCommand();
	
		if(actionCommand.equals(ArchingsPanel.DRAW_ORIGINAL.getKey())){
			drawOriginal(modID);
		}else if(actionCommand.equals(ArchingsPanel.DRAW_CORRECTION.getKey())){
			drawCorrection(modID);
		}else if(actionCommand.equals(ArchingsPanel.SLIDE_ALL_GRAPHS.getKey())){
			// The correction flag comes from the segment's checkbox. Without the "corr" option no
			// checkbox exists and the flag is false.
			slideSegment(MeasurementObjectsDefinition.getInstance().getSegment(modID),view.isCorrectBeforeShow(modID));
		}else if(actionCommand.equals(ArchingsPanel.SHOW_ALL_MAIN_GROUP_ARCHINGS.getKey())){
			drawAllMainGroup(MeasurementObjectsDefinition.getInstance().getSegment(modID),view.isCorrectBeforeShow(modID));
		}
		else if (actionCommand.equals(ArchingsPanel.DELETE.getKey())){
			// Deletion is refused when the panel is not editable; the flag is set from
			// UserData.isAllowedEdit in ArchingsPanel.setBean.
			if(!view.isEditable()){
				UMH.warn(PersistenceMakros.EDIT_NOT_ALLOWED.getTranslation(getBean().getDisplayName()));
				return;
			}
			MeasurementObjectDefinition mod=MeasurementObjectsDefinition.getInstance().getDefinition(modID);
			if(mod!=null){
				int option = JOptionPane.showConfirmDialog(
						Application.getApp().getMainFrame(), REALLY_DELETE_GRAPH
								.getTranslation(mod.getFullName()));
				if (option == JOptionPane.YES_OPTION) {
					// The graph leaves the instrument's map before saving. When no graph has this
					// key, nothing is saved and the view is not rebuilt.
					Graph graph=instrument.getGraphs().remove(modID);
					if(graph!=null){
						PersistenceMakros.getInstance().saveBean(
								instrument, false,new BeanPart[]{BeanPart.MEASUREMENT_OBJECTS});
						// ArchingsPanel.setBean returns at once for the instance it already holds,
						// so passing null first forces a rebuild. The instrument is kept in a
						// local first because setBean(null) also sets this controller's instrument
						// to null through the panel.
						Instrument refreshed=instrument;
						view.setBean(null); // FIXME ViewReset Hack
						view.setBean(refreshed);
					}
				}
			}
			
		}
		else if (actionCommand.equals(ArchingsPanel.EXPORT.getKey())){
			if(!UserData.isAllowedForExport(instrument)){
				UMH.warn(EXPORT_NOT_ALLOWED.getTranslation(instrument.getIDPrefix()));
				return;
			}
			Graph graph=instrument.getMeasurementObject(modID);
			if(graph!=null){
				exportWL(graph);
			}
		}
		
	}
	
	/**
	 * Export a graph from the instrument (if command line option "corr" is set, it is corrected before
	 * with the configured correction sequence).
	 * @param graph The graph.
	 */
	private void exportWL(Graph graph) {
		// Only with the "corr" command line option is a corrected copy exported; otherwise the
		// stored graph itself is exported.
		if(ApplicationArguments.hasOption("corr")){
			graph=correctGraph(instrument, graph);
		}
		// A ':' in the full name becomes '-' in the export title, e.g. full name 'A:B' on
		// instrument 'X' gives 'X - A-B'.
		ExportProtocol.exportArching(graph,instrument.getDisplayName()+" - "+graph.getMeasurementObjectDefinition().getFullName().replace(':', '-'));		
	}

	/**
	 * Displays the non modified arching curve.
	 * @param modID
	 */
	private void drawOriginal(String modID) {
		MeasurementObjectDefinition mod=MeasurementObjectsDefinition.getInstance().getDefinition(modID);
		// Without a definition, the raw ID is used in place of the full name.
		String name=instrument.getDisplayName()+": "+((mod!=null)?mod.getFullName():modID)+"("+ORIGINAL.getTranslation()+")";
		log.trace("draw original arching:"+name);
		LineDrawInfo lineDrawInfo=new LineDrawInfo(instrument.getGraphs().get(modID),name,"0",instrument);
		new GraphFrame(name,lineDrawInfo);
	}	

	/**
	 * Returns a corrected (if a correction sequence is configured, else not changed) copy of the arching.
	 * @param instrument The instrument.
	 * @param toCorrect The graph that will be corrected.
	 * @return The corrected copy of the graph.
	 */
	public static Graph correctGraph(Instrument instrument,Graph toCorrect){
		toCorrect=toCorrect.copy();
		// Corrections work on the result of copy(), not on the graph passed in. computeProperties
		// runs after all of them, so derived values match the corrected points.
		correctGraph(instrument, toCorrect, MeasurementConfig.get(MCKeys.CORRECTION_SEQUENCE));
		toCorrect.computeProperties();
		return toCorrect;
	}
	
	/**
	 * Correct the graph according to the curve correction sequence.
	 * @param instrument The instrument.
	 * @param toCorrect The graph that will be corrected.
	 * @param sequence The correction sequence.
	 */
	public static void correctGraph(Instrument instrument,Graph toCorrect,CurveCorrectionSequence sequence){
		CurveAdjustmentService adjustmentService = new CurveAdjustmentService();
		// A null sequence leaves the graph as it is. Corrections run in the configured order, each
		// on the result of the previous one, and a correction listed twice is applied twice.
		if(sequence != null) {
			for( CurveCorrection correction : sequence.getCorrections() ) {
				switch(correction) {
					case SMOOTH: adjustmentService.smooth(toCorrect); break;
					case FIX_GRADIENT_ERROR: adjustmentService.fixGradientError(toCorrect); break;
					case ROTATION: adjustmentService.rotate(instrument, toCorrect); break;
				}
			}
		}
		
	}

	/**
	 * Correct the arching of a measurement object and displays it.
	 * @param modID ID of the MeasurementObjectDefinition the arching belongs to.
	 */
	private void drawCorrection(final String modID) {
		// The correction runs on its own thread named CurveCorrectionThread, so actionPerformed
		// returns without waiting for it.
		new Thread( () -> {drawCorrection2(modID); }, "CurveCorrectionThread").start();
	}	

	private void drawCorrection2(final String modID) {
		Graph orig = instrument.getMeasurementObject( modID );
		if ( orig == null )
			return;
		MeasurementObjectDefinition mod = MeasurementObjectsDefinition.getInstance().getDefinition( modID );
		// A stored graph without a definition cannot be corrected; this is logged and reported. A
		// missing graph instead returns silently.
		if ( mod == null ) {
			log.error( CANNOT_CORRECT_UNDEFINED_MEASURMENT_OBJECT.getTranslationLog( modID ) );
			UMH.error( CANNOT_CORRECT_UNDEFINED_MEASURMENT_OBJECT.getTranslationLog( modID ) );
			return;
		}
		Graph corrected=correctGraph(instrument, orig);
		String name = instrument.getDisplayName() + ": " + mod.getFullName() + "(" + CORRECTION.getTranslation()+ ")"; 
		LineDrawInfo lineDrawInfo = new LineDrawInfo( corrected , name, "0", instrument ); 
		new GraphFrame(name, lineDrawInfo );
	}

	/**
	 * Shows all measurement objects in the definition and their arching curve in a GraphFrame. 
	 * @param segmentDefinition The definition.
	 * @param correct If to show the corrected curve.
	 */
	private void slideSegment(SegmentDefinition segmentDefinition, boolean correct) {
		if(segmentDefinition==null){
			return;
		}
		List<MeasurementObjectDefinition> mods=segmentDefinition.getMeasurementObjectDefinitions();
		List<LineDrawInfo> lineDrawInfosList=new ArrayList<LineDrawInfo>(mods.size());
		for(MeasurementObjectDefinition mod:mods){
			Graph graph=instrument.getMeasurementObject(mod.getID());
			// Definitions without a stored graph are skipped. Unlike drawAllMainGroup, a frame
			// opens even when no curve remains.
			if(graph==null){
				continue;
			}
			if(correct){
				graph=correctGraph(instrument, graph);
			}
			LineDrawInfo lineDrawInfo=new LineDrawInfo(graph,mod.getFullName(),mod.getFullName(),instrument);
			lineDrawInfosList.add(lineDrawInfo);
		}
		String title=instrument.getDisplayName()+": "+ALL_GRAPHS_OF_SEGMENT.getTranslation(segmentDefinition.getName());
		LineDrawInfo[] lineDrawInfos=lineDrawInfosList.toArray(new LineDrawInfo[0]);		
		new GraphFrame(title,lineDrawInfos);
	}

	/**
	 * Shows all measurement objects that have the same main group as the segment definition in a GraphFrame.
	 * @param sd The segment definition.
	 * @param correct If the arching curve should be corrected before.
	 */
	private void drawAllMainGroup(SegmentDefinition sd, boolean correct) {
		if(sd==null){
			return;
		}
		List<MeasurementObjectDefinition> mainGroupMods=sd.getMainGroupMeasurementObjectDefinitions();
		if(mainGroupMods==null || mainGroupMods.isEmpty()){
			return;
		}
		List<LineDrawInfo> lineDrawInfos=new ArrayList<LineDrawInfo>(mainGroupMods.size());
		for(MeasurementObjectDefinition mod:mainGroupMods){
			Graph graph=instrument.getMeasurementObject(mod.getID());
			if(graph==null){
				continue;
			}
			if(correct){
				graph=correctGraph(instrument, graph);
			}
			String group=ALL_MAIN_GROUP_ARCHINGS.getTranslation(sd.getMainGroupName());
			lineDrawInfos.add(new LineDrawInfo(graph,mod.getFullName(), group, instrument));
		}
		// No frame is opened when none of the main group's definitions has a stored graph.
		if(lineDrawInfos.isEmpty()){
			return;
		}
		new GraphFrame(instrument.getDisplayName() + ": " + ALL_MAIN_GROUP_ARCHINGS.getTranslation(sd.getMainGroupName()),
			lineDrawInfos.toArray(new LineDrawInfo[0]));
		
	}

	@Override
	public Instrument getBean() {
		return instrument;
	}

	@Override
	public void setBean(Instrument newInstrument) {
		instrument=newInstrument;
	}
}
