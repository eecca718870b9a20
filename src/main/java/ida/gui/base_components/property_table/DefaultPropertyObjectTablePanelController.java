/*
 * Base controller for a property-object table panel that turns the panel's action commands into
 * work on the selected rows. actionPerformed matches the command key against the panel's constants
 * for export, open, delete-all and invert-selection. For export and open, it collects the selected
 * beans and hands them to the abstract export and open methods that subclasses supply. Failures in
 * those two paths are logged and shown to the user with a translated message, while deleting and
 * inverting run without that handling.
 */
package ida.gui.base_components.property_table;

import ida.base.gui.basement.UMH;
import ida.data.IDABean;

import java.awt.event.ActionEvent;
import java.lang.reflect.Array;

import org.apache.log4j.Logger;

import tf.base.Trans;

public abstract class DefaultPropertyObjectTablePanelController<PO extends IDABean> extends AbstractPropertyObjectTablePanelController<PO>
{


	private static final Trans ERROR_WHEN_OPENING_INSTRUMENTS = new Trans(
			"ERROR_WHEN_OPENING_INSTRUMENTS",
			"Unbekannter Fehler beim Öffnen von Instrumenten");
	
	private static final Trans ERROR_WHEN_EXPORTING_INSTRUMENTS = new Trans(
			"ERROR_WHEN_EXPORTING_INSTRUMENTS",
			"Unbekannter Fehler beim Exportieren von Instrumenten");

	
	
	private static final Logger log = Logger.getLogger(DefaultPropertyObjectTablePanelController.class);

	public DefaultPropertyObjectTablePanelController(DefaultPropertyObjectTablePanel<PO> tablePanel)
	{
		super(tablePanel);
	}
	
	/**
	 * A command that matches none of the four keys is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		String ac = event.getActionCommand();
		
		if(DefaultPropertyObjectTablePanel.EXPORT.getKey().equals(ac))
		{
			try
			{
				// The whole selection is gathered first, so export sees a snapshot even if the
				// selection changes during the call.
				export(getAllSelectedPropertyObjects());
			}
			catch(Exception e)
			{
				log.error(ERROR_WHEN_EXPORTING_INSTRUMENTS.getTranslationLog(), e);
				UMH.error(ERROR_WHEN_EXPORTING_INSTRUMENTS.getTranslation(), e);
			}
		}
		else if(DefaultPropertyObjectTablePanel.OPEN_BEANS.getKey().equals(ac))
		{
			try
			{
				open(getAllSelectedPropertyObjects());
			}
			catch(Exception e)
			{
				log.error(ERROR_WHEN_OPENING_INSTRUMENTS.getTranslationLog(), e);
				UMH.error(ERROR_WHEN_OPENING_INSTRUMENTS.getTranslation(), e);
			}
		}
		else if(DefaultPropertyObjectTablePanel.DELETEALL.getKey().equals(ac))
		{
			deleteAllSelected();
		}
		else if(DefaultPropertyObjectTablePanel.INVERT_SELECTION.getKey().equals(ac))
		{
			invertSelection();
		}
	}


	
	private void invertSelection()
	{
		tablePanel.invertSelection();
	}
	
	

	
	/**
	 * An empty selection returns early, so the filter panel is never asked to hide nothing.
	 */
	protected void hideAllSelected()
	{
		PO[] sel = getAllSelectedPropertyObjects();
		if(sel == null || sel.length == 0)
			return;
		tablePanel.getFilterPanel().hideObjects(sel);
	}


	
	
	
	protected abstract void export(PO[] selected);
	
	protected abstract void open(PO[] selected);
	
	
	/**
	 * Maps each selected view row through convertRowIndexToModel, so sorting and filtering in the
	 * view do not change which beans are returned.
	 */
	private PO[] getAllSelectedPropertyObjects()
	{
		PropertyObjectTable<PO> t = tablePanel.getTable();
		
		int[] selectedViewIndices = t.getSelectedRows();
		// The array is created with the table's bean class, so its runtime type matches PO[] and
		// subclasses can use it as that array type.
		PO selectedObjects[] = (PO[]) Array.newInstance(t.getBeanClass(), selectedViewIndices.length);
		
		for(int i = 0; i < selectedViewIndices.length; i++)
		{
			int selViewIndex = selectedViewIndices[i];
			// A view index of -1 leaves that slot null, so callers may see null entries in an
			// otherwise full-length array.
			if(selViewIndex != -1)
			{
				selectedObjects[i] = t.getModel().getRow(t.convertRowIndexToModel(selViewIndex));
			}
		}
		return selectedObjects;
	}



}
