/*
 * Runs a graph measurement screen: it wires the panel's buttons, checkboxes and speed slider to
 * one dispatcher, and on start it initializes an IK220 counter card (real or simulated) once,
 * picks the first card and its first two axes, and launches a background GraphReader. The reader
 * polls both axes at the slider rate, feeds each complete x/y pair to the model and mirrors values
 * and LED states in the view. Stopping ends the loop, waits for the thread, turns the LEDs off and
 * has the model recompute markers and intervals. Saving and leaving go through the model's beans
 * and the owning process; the card object and axis choice are static and shared.
 */
package ida.gui.processes.graph_measurement;

import hp.IK220;
import hp.IK220Wrapper;
import hp.IK220WrapperFake;

import ida.base.Env;
import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;
import ida.config.measurement.MCKeys;
import ida.config.measurement.MeasurementConfig;
import ida.config.measurement.MeasurementHardware;
import ida.core.Application;
import ida.data.BeanPart;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.gui.base_components.chart.SquarePlot;
import ida.gui.tools.valedit.ValidationState;
import ida.gui.tools.valedit.tools.DefaultControlledCloseable;
import ida.io.ik220.IK220Makros;
import ida.io.ik220.LedMode;
import ida.io.persistence.PersistenceMakros;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jfree.chart.plot.Plot;

import tf.base.Trans;

/**
 * The class <code>MeasurementController</code> controls the action inside the
 * <code>MeasurementPanel</code>.
 *
 */
public class MeasurementController implements ActionListener, ChangeListener {

	private static final boolean X_IS_TIME = false;
	private static final boolean PERFORMANCE_TEST_MODE = false;
	
	private static final Trans ARCHING_MEASUREMENT = new Trans("ARCHING_MEASUREMENT","Wölbungslinienvermessung %s");
	private static final Trans ARCHING_CORRECTION = new Trans("ARCHING_CORRECTION","Wölbungslinienkorrektur %s");
	private static final Trans SIMULATED_MEASUREMENT = new Trans("SIMULATED_MEASUREMENT","Simulierte Messung %s");
	private static final Trans SIMULATED_CORRECTION = new Trans("SIMULATED_CORRECTION","Simulierte Korrektur %s");
	private static final Trans SAVE_BEFORE_LEAVE_QUESTION = new Trans(
			"SAVE_BEFORE_LEAVE_QUESTION",
					"Sollen die %d gemessenen Wertepaare vor dem Verlassen gespeichert werden?\n" +
					"Dies ist auch später noch möglich.");
	private static final Trans SAVE_BEFORE_LEAVE_QUESTION2 = new Trans(
			"SAVE_BEFORE_LEAVE_QUESTION2",
			"Sollen die Änderungen vor dem Verlassen gespeichert werden?\n" +
			"Dies ist auch später noch möglich.");
	private static final Trans READ_IN = new Trans(
			"READ_IN", "Neu:%03d, Stellen ges.: %03d");
	private static final Trans COULD_NOT_INITIALIZE_AXES = new Trans("COULD_NOT_INITIALIZE_AXES", "Die Eingänge der Messkarte IK220 konnten nicht initialisiert werden. Beenden Sie eventuell laufende Messungen und versuchen Sie es erneut!");
	
	
	/** logger for this class */
	private static final Logger log = Logger.getLogger(MeasurementController.class);
	
	
	/**
	 * Initialized axes keyed by card number, each mapping axis number to a Long; filled by
	 * initialize() and passed back to the LED macros on start and stop.
	 */
	private static Map<Integer, Map<Integer, Long>> axes;
	
	/**
	 * Created once by getIK220(boolean) and then reused for every later call, whichever flag is
	 * passed.
	 */
	private static IK220 ik220;
	
	private static final IK220Makros makros = new IK220Makros();

	//Card that is used for the measurement (first initialized card)
	private static int card;
	
	//Axis of the card used as x axis
	public static int xAx;

	//Axis of the card used as y axis
	public static int yAx;
	
	//Measurement will be done in an own thread
	private Thread readThread;
	
	private GraphReader reader;
	
	private final MeasurementPanel view;
	
	private final MeasurementModel model;
	
	private final GraphMeasurementProcess process;
	
	/**
	 * Decides whether read x values are negated; a simulated measurement ignores the configuration
	 * and always keeps x as read.
	 */
	private final boolean xGrowsToRight;
	
	/**
	 * Fixed at construction from the configured hardware; selects the real wrapper, DLL loading
	 * and the dialog title.
	 */
	private final boolean realMeasurement;
	
	
	/**
	 * True only when the configured measurement hardware is the IK220 card; anything else means
	 * simulation.
	 */
	public static boolean isRealHardware() {
		return MeasurementConfig.get(MCKeys.MEASUREMENT_HARDWARE) == MeasurementHardware.IK220;
	}
		

	/**
	 * Creates a <code>MeasurementController</code> that controls the
	 * <code>MeasurementPanel</code>.
	 * 
	 * @param view the <code>MeasurementPanel</code> that is to be controlled
	 */
	public MeasurementController(final MeasurementModel model, final MeasurementPanel view, final GraphMeasurementProcess process) {
		log.debug("Initialiting MeasurementController");
		realMeasurement = isRealHardware();
		
		this.view = view;
		this.model = model;
		// setButtonState(false) enables save and delete-unsaved, so the two calls below switch
		// them off again because nothing has been measured yet.
		setButtonState(false);
		//Disable 'Delete unsaved data' button
		view.getDeleteUnsavedMeasurementButton().setEnabled(false);
		//Disable 'Save data' button
		view.getSaveMeasurementButton().setEnabled(false);
		updateDeleteButtonEnability();
		this.process = process;
		//In a simulated measurement the x axis always grows to the right
		xGrowsToRight = (!realMeasurement || MeasurementConfig.get(MCKeys.X_GROWS_TO_RIGHT).booleanValue());

		// Register as ActionListener at the buttons.
		view.getStartMeasurementButton().addActionListener(this);
		view.getStopMeasurementButton().addActionListener(this);
		view.getSaveMeasurementButton().addActionListener(this);
		view.getDeleteMeasurementButton().addActionListener(this);
		view.getDeleteUnsavedMeasurementButton().addActionListener(this);
		view.getBackToMainButton().addActionListener(this);
		view.getMeasurementSpeedSlider().addChangeListener(this);
		view.getResetXButton().addActionListener(this);
		view.getResetYButton().addActionListener(this);
		view.getShowCrosshairCheckBox().addActionListener(this);
		view.getShowInaccurateCheckBox().addActionListener(this);
		//Show result
		this.model.setShowResult(view.getShowResultCheckBox().isSelected());
		view.getProportionalCheckBox().addActionListener(this);
		view.getShowResultCheckBox().addActionListener(this);

		// Initialize Data Set
		GraphInfo gi = model.getActiveGraphInfo();
		// An active graph that already exists means its data is being corrected rather than
		// measured from scratch; together with the hardware flag this picks one of four titles.
		boolean correction = gi.getGraph() != null;
		Trans name;
		if (realMeasurement)
			name = correction ? ARCHING_CORRECTION : ARCHING_MEASUREMENT;
		else
			name = correction ? SIMULATED_CORRECTION : SIMULATED_MEASUREMENT;
		
		view.setData(name.getTranslation(gi.getMeasurementObjectDefinition().getFullName()), model.getData());
		// Passes the index of the last series in the model's data, i.e. the newest one.
		view.measurementAdded(model.getData().getSeriesCount() - 1);
		
		boolean prop = view.getProportionalCheckBox().isSelected();
		// Only a checked box is applied here; later changes arrive through the SQUARE action.
		if (prop) setProportional(prop);
	}
	
	
	
	
	
	
	/**
	 * Checks whether there is corrected data in the model and updates
	 * 'Delete data'-button's enabilty accordingly.
	 *
	 */
	private void updateDeleteButtonEnability() {
		// The delete button applies only to data already stored on the graph, so it is enabled
		// exactly when such a graph exists.
		boolean isCorrection = model.getActiveGraphInfo().getGraph() != null;
		view.getDeleteMeasurementButton().setEnabled(isCorrection);		
	}
	
	
	
	
	public static IK220 getIK220(final boolean realMeasurement) {
		// Lazily creates the shared card object; if the fake lookup yields null, the field stays
		// null and the next call tries again.
		if(ik220 == null) {
			ik220 = realMeasurement ? new IK220Wrapper() : getFakeIK220();
		}
		return ik220;
	}
	
	
	private static IK220WrapperFake getFakeIK220() {
		IK220WrapperFake ik220 = null;
		// Simulation source, in order: a CSV file in the config directory, then the "BAL" object
		// of instrument "ES301", then the same of "TD0"; null if none is found.
		File f = new File(PathResolver.getConfigDir().getAbsolutePath()+ File.separator + "virtualMeasurement_.csv" );
		if(f.exists()) {
			ik220 = new IK220WrapperFake(f);
		} else {
			Instrument es301 = PersistenceMakros.getInstance().loadBean(Instrument.class, "ES301" , BeanPart.MEASUREMENT_OBJECTS);			
			if(es301 != null) {
				Graph g = es301.getMeasurementObject("BAL");
				if(g != null) { 
					ik220 = new IK220WrapperFake(g.getAsArray());
				}
			}
			if(ik220 == null) { 
				Instrument td0 = PersistenceMakros.getInstance().loadBean(Instrument.class, "TD0" , BeanPart.MEASUREMENT_OBJECTS);			
				if(td0 != null) {
					Graph g = td0.getMeasurementObject("BAL");
					if(g != null) ik220 = new IK220WrapperFake(g.getAsArray());
				}
			}
		}
		return ik220;
	}
	
	
	
	public static IK220 getIK220() {
		// Falls back to the configured hardware choice when nothing has created the card object
		// yet.
		if(ik220 == null) getIK220(isRealHardware());
		return ik220;
	}
	
	/** for performance test */
	private long startTime = 0;
	/** if false measurement has to be initialized. */
	private boolean initialized = false;
	
	/**
	 * This method contains the implementation of the functionality of the start
	 * measurement button. The reading of the values will be done cyclically
	 * in an own thread by a <code>GraphReader</code>.
	 */
	private boolean startMeasurement() {
		if (!initialized) {
			// initialized is set only after a successful initialize(), so a failed attempt is
			// retried on the next start press.
			if (!initialize()) return false;
			initialized = true;
		}
		model.checkCrosshairPresent();
		// Each start creates a new reader and thread; the reader takes its wait time from the
		// slider's value at this moment.
		reader = new GraphReader();
		readThread = new Thread(reader);
		log.debug("Start measurement, Number of measurements taken: "+model.getNewValues());
		readThread.start();
		//Activate Leds
		makros.activeLeds(axes, ik220);
		view.setCardLedState(IK220Makros.CARD_LED_ACTIVE);
		view.setXAxisLedState(IK220Makros.AXIS_LED_ACTIVE);
		view.setYAxisLedState(IK220Makros.AXIS_LED_ACTIVE);
		return true;
	}
	
	
	
	
	private boolean initialize() {
		// Measurement is refused outside Windows; startMeasurement then returns false and the
		// buttons stay unchanged.
		if (!Env.isWindows()) return false;
		//Read IK220 Dll
		getIK220(this.realMeasurement);
		if (realMeasurement) {
			// Only real hardware needs the DLL; the fake object works without it.
			if (!makros.loadDll()) return false;
		}
		// Initialize all the axes eg.
		// axes = [[12][6,7]]
		axes = makros.initAxes(ik220);
		if (axes == null || axes.isEmpty()) {
			log.error(COULD_NOT_INITIALIZE_AXES.getTranslationLog());
			UMH.error(COULD_NOT_INITIALIZE_AXES.getTranslation());
			return false;
		} else {
			// The first card returned by the map's iterator becomes the measurement card; any
			// further cards are ignored.
			card = axes.keySet().iterator().next();
			Map<Integer, Long> cardAxes = axes.get(card);

			// The first two axes of the card are used as x and y axis
			if (cardAxes.size() > 2) {
				log.warn("more than two axes initialized on card!?");
			}
			if (cardAxes.size() < 2) {
				log.warn("less than two axes initialized on card!");
				return false;
			}
			Iterator<Integer> it = cardAxes.keySet().iterator();
			// x and y take the first and second axis keys in the map's iteration order.
			xAx = it.next().intValue();
			log.debug("Assigned axis " + xAx + " as x axis");
			yAx = it.next().intValue();
			log.debug("Assigned axis " + yAx + " as y axis");
			view.getIk220Panel().updateSignalModes();
		}
		return true;
	}


	/**
	 * Counts pairs the model accepted in this controller's lifetime; it is not reset between
	 * start/stop cycles and drives the count label and the leave question.
	 */
	int newValues = 0;
	
	/**
	 * Polling loop run on its own thread until stop() or an interrupt; each cycle reads x then y
	 * from the shared card and axes.
	 */
	class GraphReader implements Runnable {
		
		private boolean stopped = false;
		/**
		 * Cycle length in ms from the slider, using integer division: a value of 4 gives 250 ms, 7
		 * gives 142 ms.
		 */
		private int waitTime = 1000/view.getMeasurementSpeedSlider().getValue();
		
		
		public void run() {
			while(!stopped) {
				long beginTime = System.currentTimeMillis();
				//X
				Double x = makros.readData(card, xAx, ik220);
				// Negating x mirrors the curve when the configured x direction does not grow to
				// the right.
				if (!xGrowsToRight && x != null) x = x * -1;
				//Y
				Double y = makros.readData(card, yAx, ik220);
				//Tell view values read in
				view.setXValue(x);
				view.setYValue(y);
				if(x != null && y != null) {
					// A pair the model rejects is not counted, though the label still refreshes
					// with the model's total x count.
					if(model.addPair(x, y)) newValues++;
					updateCountLabel();
					//Show data ready in view
					LedMode ledState = makros.switchCardLedState(card, ik220);
					view.setCardLedState(ledState);
				}
				long duration = System.currentTimeMillis() - beginTime;
				try {
					// Subtracts the time spent reading so cycles keep the target rate: with 250 ms
					// and a 40 ms read it sleeps 210 ms; a read longer than the cycle means no
					// sleep.
					long wait = waitTime - duration;
					if(wait > 0) Thread.sleep(wait);
				} catch (InterruptedException e) {
					log.debug("Measurement got interrupted by exception");
					stopped = true;
				}
			}
			log.debug("End of measurement thread execution, Number of new values: "+model.getNewValues());
		}
		
		public void stop(){
			// Only sets the flag; the loop finishes its current cycle before it sees it, which is
			// why stopMeasurement joins afterwards.
			stopped = true;
			log.debug("Received signal to stop measurement, Number of new values: "+model.getNewValues());
		}
		
		public void setWaitTime(int waitTime){
			this.waitTime = waitTime;
		}
		
	}
	
	private void updateCountLabel() {
		// Shows this controller's accepted-pair count next to the model's total number of x
		// values.
		view.getCountLabel().setText(READ_IN.getTranslation(newValues,model.getXValueSize()));
	}
	
	/**
	 * Method that is called from actionPerformed(...) method for setting
	 * enabled/disabled states of buttons
	 * 
	 * @param measurementEnabled If <code>true</code>, measurement buttons
	 *            except for Start Measurement will be enabled, else other
	 *            components will be enabled
	 */
	private void setButtonState(boolean measurementEnabled) {
		// During measurement only stop and the two axis resets are usable; when idle the reverse
		// holds, so start, back, save and delete-unsaved come back.
		view.getBackToMainButton().setEnabled(!measurementEnabled);
		view.getStartMeasurementButton().setEnabled(!measurementEnabled);
		view.getResetXButton().setEnabled(measurementEnabled);
		view.getResetYButton().setEnabled(measurementEnabled);
		view.getStopMeasurementButton().setEnabled(measurementEnabled);
		view.getSaveMeasurementButton().setEnabled(!measurementEnabled);
		view.getDeleteUnsavedMeasurementButton().setEnabled(!measurementEnabled);		
	}

	/**
	 * Implementation of the <code>ActionListener</code> interface for handling
	 * the events that are fired by the <code>MeasurementPanel</code>.
	 * 
	 * @param e <code>ActionEvent</code> that defines which action is to be
	 *            performed
	 */
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();
		// Commands are compared against the panel's keys; an unknown command falls through every
		// branch and does nothing.
		if (ac.equals(MeasurementPanel.START_MEASUREMENT.getKey())) {
			if (startMeasurement()) {
				setButtonState(true);
			}
		} else if (ac.equals(MeasurementPanel.STOP_MEASUREMENT.getKey())) {
			if(stopMeasurement()) {
				setButtonState(false);
			}
		} else if (ac.equals(MeasurementPanel.SAVE_MEASUREMENT.getKey())) {
			if (saveMeasurement()){
				// After a successful save the data is on the graph, so the delete button is
				// re-evaluated.
				view.getSaveMeasurementButton().setEnabled(false);
				updateDeleteButtonEnability();
			}
		} else if (ac.equals(MeasurementPanel.DELETE_UNSAVED.getKey())) {
			// The button is disabled only when the model reports an undo actually happened.
			if (model.undo()) {
				view.getDeleteUnsavedMeasurementButton().setEnabled(false);
			}
		} else if (ac.equals(MeasurementPanel.DELETE.getKey())) {
			if (model.deleteAll()) {
				view.getDeleteMeasurementButton().setEnabled(false);
			}
		} else if (ac.equals(MeasurementPanel.RESET_X.getKey())) {
			reset(xAx);
			// Resetting x also restarts the startTime clock.
			startTime = System.currentTimeMillis();
		} else if (ac.equals(MeasurementPanel.RESET_Y.getKey())) {
			reset(yAx);
		} else if (ac.equals(MeasurementPanel.BACK_TO_MAIN.getKey())) {
			backToMain();
		} else if (ac.equals(MeasurementPanel.SQUARE.getKey())) {
			boolean proportional = view.getProportionalCheckBox().isSelected();
			setProportional(proportional);
		} else if (ac.equals(MeasurementPanel.RESULT.getKey())) {
			model.setShowResult(view.getShowResultCheckBox().isSelected());
		} else if (ac.equals(MeasurementPanel.SHOW_CROSSHAIR.getKey())) {
			model.setShowCrosshair(view.getShowCrosshairCheckBox().isSelected());
		} else if (ac.equals(MeasurementPanel.SHOW_INACCURATE.getKey())) {
			model.setShowInaccurateIntervals(view.getShowInaccurateCheckBox().isSelected());
		}
	}


	private void setProportional(boolean proportional) {
		log.debug("setting plot proportional:"+proportional);
		Plot plot = view.getChartPanel().getChart().getPlot();
		// Only a SquarePlot supports this; other plot types are left untouched. Proportional mode
		// turns automatic range off, and the reverse.
		if(plot instanceof SquarePlot) {
			SquarePlot sp = (SquarePlot)plot;
			sp.setSquareEnabled(proportional);
			sp.setAutoRangeEnabled(!proportional);
			sp.setProportional(proportional);
		}	
	}

	/**
	 * Asks for saving the data.
	 */
	private void backToMain() {
		// Any change asks first; the count message is chosen when this controller accepted pairs,
		// otherwise a generic one. OK saves and leaves only if saving succeeded, No leaves
		// unsaved, Cancel or closing the dialog stays.
		if (model.getValidationState() != ValidationState.NothingChanged) {
			String message =
				newValues > 0 ?
					SAVE_BEFORE_LEAVE_QUESTION.getTranslation(newValues) :
					SAVE_BEFORE_LEAVE_QUESTION2.getTranslation();
			int option = JOptionPane.showConfirmDialog(Application.getApp().getMainFrame(), message);
			if (option == JOptionPane.OK_OPTION) {
				if(saveMeasurement()) process.backToMain(model.getMOD());
			} else if (option == JOptionPane.NO_OPTION) {
				process.backToMain(model.getMOD());
			}
		} else {
			process.backToMain(model.getMOD());
		}
	}
	
	private boolean saveMeasurement() {
		// Writes the beans built by the model into both the measurement object and measurement
		// value parts and reports whether that succeeded.
		return DefaultControlledCloseable.saveBeans(model.saveToBeans(), BeanPart.MEASUREMENT_OBJECTS, BeanPart.MEASUREMENT_VALUES);
	}

	
	/**
	 * Reset one of both axes of the IK220
	 * @param axis
	 */
	private void reset(int axis) {
		// Does nothing before a card object has been created.
		if (ik220 != null) {
			ik220.IK220Reset(axis);
		}
	}
	
	/**
	 * Stops the measurement.
	 * 
	 * @return returns successful stopping.
	 */
	private boolean stopMeasurement() {
		reader.stop();
		try {
			// Waits at most 2000 ms for the reader's current cycle to end; after that the LEDs are
			// switched off regardless.
			readThread.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//Deactivate Leds
		makros.deactiveLeds(axes, ik220);
		view.setXAxisLedState(IK220Makros.AXIS_LED_INACTIVE);
		view.setYAxisLedState(IK220Makros.AXIS_LED_INACTIVE);
		view.setCardLedState(IK220Makros.CARD_LED_INACTIVE);
		// Markers and intervals are recomputed once per stop from all collected pairs, not per
		// reading.
		model.recalcuateMarkers();
		model.calculateIntervals();
		return true;
	}

	/**
	 * Implementation of the <code>ChangeListener</code> interface for handling
	 * changes in the JSlider for the measurement speed.
	 * 
	 * @param e <code>ChangeEvent</code>
	 */
	public void stateChanged(ChangeEvent e) {
		Object src = e.getSource();
		// Slider moves before the first start are ignored here; the next reader reads the slider
		// when it is built.
		if (reader == null) {
			return;
		} else if (!(src instanceof JSlider)) {
			return;
		} else {
			JSlider s = (JSlider) src;
			int val = s.getValue();
			// Rounds instead of truncating: a value of 3 gives 333 ms, 7 gives 143 ms; the running
			// reader picks it up on its next cycle.
			reader.setWaitTime( Math.round(1000f / val) );
		}
	}
}
