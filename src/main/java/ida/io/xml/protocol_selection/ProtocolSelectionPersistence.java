/*
 * Declares the storage contract for protocol selections: listing the stored ones, saving, deleting
 * and notifying change listeners. It also fixes the shared directory, the file extension and the
 * limit on temporary selections.
 */
package ida.io.xml.protocol_selection;

import ida.core.ConfigFolderInfo;
import ida.gui.base_components.protocol.ProtocolSelection;

import java.io.File;

import javax.swing.event.ChangeListener;

public interface ProtocolSelectionPersistence {
	public static final File PROTOCOL_SELECTION_DIRECTORY = ConfigFolderInfo.getInfo().getProtocolSelectionDirectory();
	public static final String PROTOCOL_SELECTION_FILE_EXTENSION  = ".ps.xml";
	/**
	 * At most this many temporary selections are kept; the implementation deletes every temporary
	 * beyond the five newest.
	 */
	public static final int MAXIMUM_TEMPORARY_SELECTIONS = 5;
	
	public ProtocolSelection[] getStoredProtocolSelections();
	
	public boolean save(ProtocolSelection ps);
	
	public boolean delete(ProtocolSelection ps);
	
	public void addChangeListener(ChangeListener listener);
	
	public boolean removeChangeListener(ChangeListener listener);
}
