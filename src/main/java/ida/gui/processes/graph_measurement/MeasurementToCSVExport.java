package ida.gui.processes.graph_measurement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class MeasurementToCSVExport {

    private static final org.apache.log4j.Logger log = Logger.getLogger(MeasurementToCSVExport.class);
	private static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Writes the Points to the target CSVFile
	 * 
	 * @param xList X-Points
	 * 
	 * @param yList Y-Points
	 * 
	 * @param target file to be written to
	 * 
	 * @return the success of the writing operation 
	 */
	public static boolean writeCSVFile(List<Double> xList, List<Double> yList, File target) {

		// Writes one "x;y" pair per line. yList must be at least as long as xList; extra y values
		// are ignored.
		BufferedWriter bw = null;
		
		try {
			bw = new BufferedWriter(new FileWriter(target));
			for(int i = 0; i < xList.size(); i++) {
				Double x = xList.get(i);
				Double y = yList.get(i);
                // Duplikate weglassen
				if(i == 0 || !(xList.get(i-1).equals(x) && yList.get(i-1).equals(y))) {
					bw.write(x +";"+ y + lineSeparator);
				}
			}
			
		} catch (IOException ex) {
            log.error("I/O-Error when trying to write to file '" + target.getAbsolutePath() + "'", ex);
			// A failure while closing is only logged, and the method still returns true.
			return false;
		} finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ex) {
                    log.error("I/O-Error when closing write access to file '" + target.getAbsolutePath() + "'", ex);
                }
            }
		}
		return true;
		
	}
	
}
