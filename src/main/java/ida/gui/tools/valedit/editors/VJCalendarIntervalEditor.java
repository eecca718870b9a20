/*
 * Edits a calendar interval as two date choosers, begin and end, laid out side by side with labels
 * and shared tooltips. Both choosers are registered with the validatable container handed to the
 * superclass, and each carries a condition requiring begin to be on or before end, so either field
 * reports the error. setVal splits an interval or its string form into the two choosers, and
 * getVal builds a fresh interval from them.
 */
package ida.gui.tools.valedit.editors;

import ida.data.BeanPart;
import ida.data.properties.CalendarInterval;
import ida.data.properties.IDADate;
import ida.expressions.Condition;
import ida.expressions.Operator;
import ida.gui.tools.valedit.tools.DefaultValidatableContainer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;

import tf.base.Trans;

public class VJCalendarIntervalEditor extends VJPanel{
	
	private static final long serialVersionUID = 1L;
	
	private static final Trans CALENDAR_INTERVAL = new Trans("CALENDAR_INTERVAL","Zeitintervall");
	
	private static final Trans BEGIN = new Trans("BEGIN","von");
	private static final Trans COMPARE_INVALID_BEGIN = new Trans("COMPARE_INVALID_BEGIN","Das Beginndatum darf nicht nach dem Enddatum liegen.");
	private static final Trans COMPARE_INVALID_END = new Trans("COMPARE_INVALID_END","Das Enddatum muss nach dem Beginndatum liegen.");
	private static final Trans BEGIN_TOOLTIP = new Trans("BEGIN_TOOLTIP", "Wann begann der Zeitraum?");
	private static final Trans END = new Trans("END","bis");
	private static final Trans END_TOOLTIP = new Trans("END_TOOLTIP", "Wann endete der Zeitraum?");
	
	private final VJDateChooser beginEditor = VJDateChooser.createDateChooser();
	private final VJDateChooser endEditor;
	public  VJCalendarIntervalEditor() {
		super(new DefaultValidatableContainer(null,BeanPart.PROPERTIES));
		beginEditor.setValidationDisplayName(BEGIN.getTranslation());
		endEditor = VJDateChooser.createDateChooser();
		endEditor.setValidationDisplayName(END.getTranslation());
		DefaultValidatableContainer valCont = (DefaultValidatableContainer) super.getDelegate();
		valCont.addValidatable(beginEditor);
		valCont.addValidatable(endEditor);
		// Left argument begin, right argument end, so the condition holds when begin is less than
		// or equal to end; equal dates pass, and a begin on the 5th with an end on the 3rd fails.
		Condition vc = new Condition(null, null, null, Operator.LESS_EQUALS , false);
		vc.setErrorMessage(COMPARE_INVALID_BEGIN.getTranslation());
		vc.setLeftArg(beginEditor);vc.setRightArg(endEditor);
		beginEditor.setValidationCondition(vc);
		// The end chooser gets a clone of the condition so that it can show its own message while
		// keeping the same arguments and operator.
		Condition vc2 = vc.clone();vc2.setErrorMessage(COMPARE_INVALID_END.getTranslation());
		endEditor.setValidationCondition(vc2);
		
		// Four columns hold label, editor, label, editor: labels take their preferred width and
		// the two editors split the remaining space.
		double [] cols = {TableLayoutConstants.PREFERRED,TableLayoutConstants.FILL,TableLayoutConstants.PREFERRED,TableLayoutConstants.FILL};
		double [] rows = {TableLayoutConstants.PREFERRED};
		setLayout(new TableLayout(new double[][]{cols,rows}));
		
		add(this, "0,0", "1,0",BEGIN,BEGIN_TOOLTIP,beginEditor);
		add(this, "2,0","3,0",END,END_TOOLTIP,endEditor);
	}
	/** Returns the displayed name of this field on validation */
	@Override
	public String getValidationDisplayName() {
		// Falls back to the translated interval name while no display name has been set.
		return validationDisplayName == null ? CALENDAR_INTERVAL.getTranslation() : validationDisplayName;
	}
	
	/**
	 * Puts the label and the editor at the given layout cells of the container; when a tooltip is
	 * given, both get the same text.
	 */
	private void add(Container cont,String labelLayout, String editorLayout, Trans labelText, Trans ttTrans,JComponent editor) {
		JLabel label = new JLabel(labelText.getTranslation());
		if(ttTrans != null) {
			String tt = ttTrans.getTranslation();
			label.setToolTipText(tt);editor.setToolTipText(tt);
		}
		cont.add(label,labelLayout); cont.add(editor,editorLayout);
	}

	@Override
	public JComponent getMainComponent() {
		return this;
	}

	@Override
	public void setVal(Object o) {
		if (o == null) {
			beginEditor.setVal(null);
			endEditor.setVal(null);
			return;
		}
		// Values of any other type are turned into a string and parsed by the CalendarInterval
		// string constructor.
		CalendarInterval ci;
		if (o instanceof CalendarInterval)
			ci = (CalendarInterval) o;
		else
			ci = new CalendarInterval(String.valueOf(o));
		// Each chooser gets a clone of the interval's date rather than the interval's own object;
		// a null date clears that chooser.
		IDADate beg = ci.getBegin();
		if (beg != null)
			beg = beg.clone();
		beginEditor.setVal(beg);
		IDADate end = ci.getEnd();
		if (end != null)
			end = end.clone();
		endEditor.setVal(end);
	}

	@Override
	public CalendarInterval getVal() {
		// The dates are cloned again on the way out, so the returned interval does not hold the
		// choosers' date objects.
		CalendarInterval ci = new CalendarInterval();
		IDADate beg = beginEditor.getVal();
		if (beg != null)
			beg = beg.clone();
		ci.setBegin(beg);
		IDADate end = endEditor.getVal();
		if (end != null)
			end = end.clone();
		ci.setEnd(end);
		// An interval with neither date set is reported as null rather than as an empty object.
		return ci.isEmpty() ? null : ci;
	}

	@Override
	public void setEditable(boolean editable) {
		beginEditor.setEditable(editable);
		endEditor.setEditable(editable);
	}

}
