package ida.io.persistence.migration;

import ida.core.Application;
import ida.data.IDABean;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.io.sda.ArchingBinder;
import ida.properties.PropertyKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Class for correctly migrating instruments to the current persistence formats. 
 * 
 *
 */
public class IDABeanMigrator {
	
	private static final Logger log = Logger.getLogger(IDABeanMigrator.class);
	
	/**
	 * migrates the bean to the current version
	 * @param bean
	 * @return true, if something was changed, false if not
	 */
	public static boolean migrate(IDABean bean) {
		if (bean instanceof Instrument) {
			return migrateInstrument((Instrument) bean);
		}
		return false;
	}
	
	/**
	 * Migrates the instrument to the current version. Depending on the version 
	 * of the instrument, old fields are migrated to new catalogs and new fields are initialized.
	 * @param instrument the instrument
	 * @return true, if any changes were made, false otherwise
	 */
	public static boolean migrateInstrument(Instrument instrument) {
		if (instrument == null) {
			return false;
		}
		
		// Without a version nothing is migrated, not even the photo album.
		if (instrument.getVersion() == null) {
			return false;
		}
		
		boolean photoAlbumMigrated = false;
		// The photo album is migrated before the version check, so it also runs for instruments
		// already at version 5.
		if (instrument.getPhotoAlbum(false) != null) {
			photoAlbumMigrated =  new PhotoAlbumMigrator().migrate(instrument);
		} 
		
		// build BAL2
		if (instrument.getID() != null && instrument.getID().equals("124")) {
			// Runs on every call for ID "124", replacing any existing BAL2 entry; the return value
			// does not count this change.
			Graph ba7 = instrument.getMeasurementObject("BA7");
			Graph bal = instrument.getMeasurementObject("BAL");
			if (ba7 != null && bal != null) {
				Graph g = ArchingBinder.bindArchings(instrument, bal, ba7, null, null, bal.getMeasurementObjectDefinition());
				instrument.getGraphs().put("BAL2", g);
			}
		}

		
		if (instrument.getVersion() == Instrument.CURRENT_VERSION) {
			// current version
			return photoAlbumMigrated;
		} else if (instrument.getVersion() < Instrument.CURRENT_VERSION) {
			log.debug("Migrate measured data of instrument '" + instrument.getDisplayName() + "' from version "
					+ instrument.getVersion() + " to current version 5");
			// The steps chain: version3to4 sets version 4, so the next check also runs
			// version4to5. Versions below 3 skip both steps but are still set to 5, and true is
			// returned. Versions above 5 report only the photo album result.
			if (instrument.getVersion() == 3) {
				version3to4(instrument);
			}
			if (instrument.getVersion() == 4) {
				version4to5(instrument);
			}
			
			instrument.setVersion(Instrument.CURRENT_VERSION);
			
			return true;
		}
		return photoAlbumMigrated;
	}

	private static void version4to5(Instrument instrument) {
		Map<String, Graph>  graphs = instrument.getGraphs();
		if (graphs == null) {
			return;
		}
		// Renames are collected and applied after the loop, because changing the map while
		// iterating its keySet throws ConcurrentModificationException. If two keys trim to the
		// same text, only one of their graphs is kept.
		Map<String, String> replaceMap = new HashMap<String, String>();
		
		for (String key : graphs.keySet()) {
			String keyt = key.trim();
			if (!keyt.equals(key)) {
				replaceMap.put(key, keyt);
			}
			Graph g = graphs.get(key);
			String gkey = g.getKey();
			String gkeyt = gkey.trim();
			if (!gkey.equals(gkeyt)) {
				g.setKey(gkeyt);
			}
		}
		
		for (String oldKey : replaceMap.keySet()) {
			Graph g = graphs.get(oldKey);
			graphs.remove(oldKey);
			String newKey = replaceMap.get(oldKey);
			graphs.put(newKey, g);
		}
	}

	private static void version3to4(Instrument instrument) {
		Map<String, MeasuredValue> mvs = instrument.getMeasuredValues();
		
		// copy the BA9R record to V265 if not already present
		if (mvs != null) {
			MeasuredValue protocolMV = mvs.get("V265");
			MeasuredValue sdaMV = mvs.get("BA9R");
			
			// An existing V265 is never overwritten; only the value is copied from BA9R.
			if (protocolMV == null && sdaMV != null) {
				protocolMV = new MeasuredValue();
				protocolMV.setId("V265");
				protocolMV.setValue(sdaMV.getValue());
				
				mvs.put("V265", protocolMV);
			}
		}

		// Setting version 4 here is what makes the following version-4 check in migrateInstrument
		// run.
		instrument.setVersion(4);
	}
	
	/**
	 * This static map is separate from the local replaceMap in version4to5; it only maps known
	 * spellings before the lookup in the possible values.
	 */
	private static final Map<String, String> replaceMap = new HashMap<String, String>();
	static {
		// replace the typographic apostrophe by the plain one
		replaceMap.put("Viola d’amore", "Viola d'amore");
	}

	/**
	 * Returns the integer value of a property. 
	 * If the value is no number the corresponding index in the possible values is searched,
	 * otherwise the user is asked to choose one of the possible values.
	 * @param currentValue the current value of the property
	 * @param pk the property key
	 * @return the integer representation or null if it could not be found or the user hits cancel
	 */
	private static String getIntegerVal(String currentValue, PropertyKey<?> pk) {
		// Numeric strings are returned unchanged. Any other text is turned into a 1-based index
		// into the possible values, either directly or from the user's choice. Cancel or an
		// unknown choice gives null.
		try {
			// if not a number it is a string
			Integer.parseInt(currentValue);
			return currentValue;
		} catch (Exception e) {
			String correctedValue = replaceMap.get(currentValue);
			if (correctedValue != null) {
				currentValue = correctedValue;
			}
			
			String[] pv = pk.getPossibleValuesStr();
			Integer idx = getIndexOfString(currentValue, pv);
			if (idx != null) {
				return idx.toString();
			} else {
				String msg = "cannot migrate instrument field. Value: " + currentValue 
						+ ", start user choide from possible values in current language:" + Arrays.toString(pv);
				log.warn(msg);
				Object input = JOptionPane.showInputDialog(Application.getApp().getMainFrame(), 
						"cannot detect instrument field. Value:" + currentValue + ". Please choose correct value!",
						"Unknown instrument field value", JOptionPane.QUESTION_MESSAGE,
						null, pv, pv[0]);
				log.debug("User input:" + input);
				if (input != null) {
					idx = getIndexOfString(input.toString(), pv);
					if (idx != null) {
						return idx.toString();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Returns a 1-based position: a match at arr[0] gives 1. Returns null if arr is null or has no
	 * match.
	 */
	private static Integer getIndexOfString(String s, String[] arr) {
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].equals(s)) {
					return i + 1;
				}
			}
		}
		return null;
	}

}
