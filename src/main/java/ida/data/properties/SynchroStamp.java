/*
 * Records a file's absolute path, length and last-modified time together with the moment the
 * record was taken, so that a later check can tell whether the file has changed since. A stamp is
 * either captured from a live File or rebuilt from the text that toString writes, where the four
 * values are joined by the property separator in the order path, size, last-modified, save time.
 * isSynchron compares a stamp against the file as it is now, and compareTo orders stamps by when
 * they were taken.
 */
package ida.data.properties;

import java.io.File;
import java.io.Serializable;

public class SynchroStamp implements Comparable<SynchroStamp>, Serializable {
	
	
	private static final long serialVersionUID = 1L;
	//used to identify the synchronized file 
	private final String filepath;
	//used for equality check
	private final long filesize;
	//used for equality check
	private final long saveTimeLastModified;
	//used compareTo(), synchronize check
	private final long saveTime;
	
	public String getFilePath() {
		return filepath;
	}
	
	//checks the stamp against the current state of the file
	public boolean isSynchron(boolean mustExist) {
		File f = new File(filepath);
		// A missing file skips the time and size checks and simply returns mustExist as given.
		if(!f.exists()) {
			return mustExist;
		}
		// The file's current modification time is tested against saveTime, the moment of capture,
		// not against the stored last-modified value. A stamp taken at 1000 for a file later
		// touched at 1200 is therefore out of sync even when the size matches.
		long lm = f.lastModified();
		if(lm > saveTime) {
			return false;
		} else if(f.length() != filesize) {
			return false;
		}
		return true;
	}
	
	public SynchroStamp(File f) {
		filepath = f.getAbsolutePath();
		filesize = f.length();
		saveTimeLastModified = f.lastModified();
		saveTime = System.currentTimeMillis();
	}
	
	public SynchroStamp(String s) {
		// The path is the first of exactly four parts, so a path that contains the separator
		// splits into more than four parts and is rejected here.
		String[] parts = s.split(PropertySeparator.propertySplitter);
		if(parts.length != 4) {
			throw new IllegalArgumentException(
					"SynchroStamp String must contain 4 parts seperated by '" + PropertySeparator.propertySplitter + "': " +
					"'filepath;filesize;lastModified;saveDate(dd.MM.yyyy HH:mm:ss:SSSS)'");		
		}
		filepath = parts[0];
		// Each numeric part goes through Long.parseLong, so a non-numeric part throws
		// NumberFormatException.
		filesize = Long.parseLong(parts[1]);
		saveTimeLastModified = Long.parseLong(parts[2]);
		saveTime = Long.parseLong(parts[3]);
	}

	@Override
	public int compareTo(SynchroStamp o) {
		// Ordering looks only at saveTime while equals checks all four fields, so two different
		// stamps with the same save time compare as 0.
		return Long.compare(saveTime, o.saveTime);
	}
	
	@Override
	public String toString() {
		return filepath + PropertySeparator.propertySplitter + filesize + PropertySeparator.propertySplitter + 
				saveTimeLastModified + PropertySeparator.propertySplitter + saveTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((filepath == null) ? 0 : filepath.hashCode());
		result = prime * result + (int) (filesize ^ (filesize >>> 32));
		result = prime * result + (int) (saveTime ^ (saveTime >>> 32));
		result = prime * result + (int) (saveTimeLastModified ^ (saveTimeLastModified >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SynchroStamp other = (SynchroStamp) obj;
		if (filepath == null) {
			if (other.filepath != null)
				return false;
		} else if (!filepath.equals(other.filepath))
			return false;
		if (filesize != other.filesize)
			return false;
		if (saveTime != other.saveTime)
			return false;
		if (saveTimeLastModified != other.saveTimeLastModified)
			return false;
		return true;
	}

	public String getFilepath() {
		return filepath;
	}

	public long getFilesize() {
		return filesize;
	}

	public long getSaveTimeLastModified() {
		return saveTimeLastModified;
	}

	public long getSaveTime() {
		return saveTime;
	}
	

}
