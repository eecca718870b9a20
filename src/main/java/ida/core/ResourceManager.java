/*
 * Gathers static helpers for the desktop UI: JPEG export and scaling of images, a set of file
 * filters, file-chooser dialogs for importing instruments and other data, and CSV export of a
 * graph. Filters for single files are created on first request and then shared through static
 * fields, so every dialog gets the same instances. The choosers start in a remembered folder taken
 * from FileConfig or VariousConfig, and return null when the user cancels. Captions come from
 * Trans objects: extension filters translate them once at creation, while the custom filters
 * translate on each getDescription call.
 */
package ida.core;

import ida.config.filepaths.FCKeys;
import ida.config.filepaths.FileConfig;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.data.instrument.Graph;
import ida.data.instrument.Instrument;
import ida.properties.PropertyKey;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class ResourceManager {

	private final static Logger log = Logger.getLogger(ResourceManager.class);
	
	/**
	 * Translatable labels, each with a key and a German default text, used for filter descriptions
	 * and approve-button captions.
	 */
	private final static Trans IDA_XML_FORMAT = new Trans("IDA_XML_FORMAT","IDA-XML-Format (*.xml)");
	private final static Trans IDA_DB_FILE = new Trans("IDA_DB_FILE","IDA Datenbankdatei (*.sqlite)");
	private static final Trans ALL_SUPPORTED_IMPORT_FORMATS= new Trans("ALL_SUPPORTED_IMPORT_FORMATS","Alle unterstützten Formate (xml,xls,xlsx,idp,sqlite,csv,txt,dat,szi)");
	private static final Trans SDA_FILE = new Trans("SDA_FILE","SDA-Datei (12345678.dat)");
	private static final Trans SERIALIZED_INSTRUMENT_FILE = new Trans("SERIALIZED_INSTRUMENT_FILE","Datei mit serialisiertem Instrument");
	private static final Trans EXCEL_TABLE_FILE= new Trans("EXCEL_TABLE_FILE","Personen/Instrumente aus Exceltabelle (*.xls, *.xlsx)");
	private static final Trans CSV_TABLE_FILE= new Trans("CSV_TABLE_FILE","Personen aus CSV-Tabelle (*.csv)");
	private static final Trans TXT_TABLE_FILE= new Trans("TXT_TABLE_FILE","Personen aus Unicode-Tabelle (*.txt)");
	private static final Trans READ_INSTRUMENT_BUTTON=new Trans("READ_INSTRUMENT_BUTTON","Instrument einlesen");
	private static final Trans READ_INSTRUMENTS_BUTTON=new Trans("READ_INSTRUMENTS_BUTTON","Instrumente einlesen");
	private static final Trans SDA_DATA_DIRECTORY = new Trans("SDA_DATA_DIRECTORY","SDA-Daten-Verzeichnis");
	private static final Trans INSTRUMENT_DATA_DIRECTORY = new Trans("INSTRUMENT_DATA_DIRECTORY","Instrument-Daten-Verzeichnis");
	private static final Trans XML_DATA_DIRECTORY = new Trans("XML_DATA_DIRECTORY", "Verzeichnis mit XML-Dateien");
	private static final Trans INSTRUMENT_FILE_OR_DIRECTORY = new Trans("INSTRUMENT_FILE_OR_DIRECTORY", "Instrumentdateien oder Verzeichnisse");
		
	public static final Pattern FILE_WITH_EXTENSION_PATTERN = Pattern.compile(".*[\\.][.]{1,4}"); 

	
	/**
	 * Encodes img as JPEG into dest using the first JPEG writer ImageIO offers. quality is the
	 * explicit compression quality, which ImageWriteParam accepts only from 0 to 1, e.g. 0.8f. The
	 * streams are closed by try-with-resources, and the writer is disposed in finally even when
	 * writing fails; an IOException propagates to the caller.
	 */
	public static void writeImage(BufferedImage img,float quality,File dest) throws IOException{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();


		try (FileOutputStream fos = new FileOutputStream(dest);
				ImageOutputStream ios = ImageIO.createImageOutputStream(fos)) {
			writer.setOutput(ios);

			ImageWriteParam iwparam = new JPEGImageWriteParam(Locale.getDefault());

			// Explicit mode must be set first, since setCompressionQuality throws an
			// IllegalStateException in any other mode.
			iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			iwparam.setCompressionQuality(quality); 

			// Only the pixels are written, with no stream metadata, thumbnails or image metadata.
			writer.write(null, new IIOImage(img, null, null), iwparam);


			// Flush before closing and disposing so that buffered bytes reach the file.
			ios.flush();
		} finally {
			writer.dispose();
		}

	}
	
	/**
	 * Draws i stretched onto a new ARGB image of exactly newWidth by newHeight, so transparency is
	 * kept; both sizes must be positive or the BufferedImage constructor throws. With a null
	 * observer, an image that is not fully loaded is drawn only as far as it is available.
	 */
	public static BufferedImage getScaledBufferedImage(Image i,int newWidth, int newHeight) {
		    BufferedImage scaledImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		    scaledImage.getGraphics().drawImage(i, 0, 0, newWidth, newHeight, null); 
		    return scaledImage;
		}
	
	/**
	 * Filter instances shared by all dialogs; each getter builds its filter on the first call and
	 * returns the same object afterwards.
	 */
	private static FileFilter sdaFileFilter=null;
	private static FileFilter allSupportedFormats=null;
	private static FileFilter sziFileFilter=null;
	private static FileFilter xmlFileFilter=null;
	private static FileFilter sqlLiteDBFileFilter=null;
	private static FileFilter xlsFileFilter=null;
	private static FileFilter txtFileFilter=null;
	private static FileFilter csvFileFilter=null;
	private static FileFilter instrumentsFileFilter = null;
	
	public static FileFilter getSDAFileFilter(){
		if (sdaFileFilter==null){
			sdaFileFilter = new SDAFileFilter();
		}
		return sdaFileFilter;
	}
	private static FileFilter getAllSupportedFormatsFilter() {
		if (allSupportedFormats==null){
			allSupportedFormats = new FileNameExtensionFilter(ALL_SUPPORTED_IMPORT_FORMATS.getTranslation(), "xml","idp","sqlite","xls","xlsx","csv","txt","szi","dat");
		}
		return allSupportedFormats;
	}
	
	public static FileFilter getXMLFileFilter(){
		if (xmlFileFilter==null){
			xmlFileFilter = new FileNameExtensionFilter(IDA_XML_FORMAT.getTranslation(), "xml");
		}
		return xmlFileFilter;
	}
	
	public static FileFilter getSQLLiteDBFileFilter(){
		if (sqlLiteDBFileFilter==null){
			sqlLiteDBFileFilter = new FileNameExtensionFilter(IDA_DB_FILE.getTranslation(), "sqlite");
		}
		return sqlLiteDBFileFilter;
	}
	
	public static FileFilter getAllInstrumentsFileFilter() {
		if (instrumentsFileFilter == null) {
			instrumentsFileFilter = new InstrumentFileFilter();
		}
		return instrumentsFileFilter;
	}
	
	/**
	 * Accepts directories, so the user can navigate, and files whose lowercased name ends in szi
	 * or xml, or consists of digits followed by .dat, e.g. 12345678.dat but not a1.dat.
	 */
	static public class InstrumentFileFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			String fname = f.getName().toLowerCase();
			return fname.endsWith("szi") || fname.endsWith("xml") || fname.matches("[0-9]+\\.dat");
		}
		@Override
		public String getDescription() {
			return INSTRUMENT_FILE_OR_DIRECTORY.getTranslation();
		}
	}
	
	/**
	 * Accepts directories and names made of one or more digits, a dot and three characters drawn
	 * from d, a and t in either case, e.g. 12345678.dat or 12345678.DAT.
	 */
	static class SDAFileFilter extends FileFilter{
		@Override
		public boolean accept(File f) {
			return f.isDirectory() || f.getName().matches("[0-9]+\\.[datDAT]{3}");
		}

		@Override
		public String getDescription() {
			return SDA_FILE.getTranslation();
		}

	}
	
	public static FileFilter getSZIFileFilter(){
		if (sziFileFilter==null){
			sziFileFilter = new FileNameExtensionFilter(SERIALIZED_INSTRUMENT_FILE.getTranslation(), "szi");
		}
		return sziFileFilter;
	}
	
	public static FileFilter getXLSFileFilter(){
		if (xlsFileFilter==null){
			xlsFileFilter = new FileNameExtensionFilter(EXCEL_TABLE_FILE.getTranslation(), "xls");
		}
		return xlsFileFilter;
	}
	
	
	
	public static FileFilter getCSVFileFilter(){
		if (csvFileFilter==null){
			csvFileFilter = new FileNameExtensionFilter(CSV_TABLE_FILE.getTranslation(), "csv");
		}
		return csvFileFilter;
	}
	
	public static FileFilter getTXTFileFilter(){
		if (txtFileFilter==null){
			txtFileFilter = new FileNameExtensionFilter(TXT_TABLE_FILE.getTranslation(), "txt");
		}
		return txtFileFilter;
	}
	
	/**
	 * Opens a multi-selection dialog for files and folders in the remembered external-instruments
	 * folder. Each setFileFilter call adds its filter to the choosable list and selects it, so the
	 * combined instruments filter, set last, is the one shown first; the accept-all filter is
	 * removed. Returns the selected files, or null on cancel or error.
	 */
	public static File[] chooseExternalFilesOrDirectories(Component parent){
		JFileChooser fc = getExternalInstrumentsFileChooser();
		fc.setApproveButtonText(READ_INSTRUMENTS_BUTTON.getTranslation());
		fc.setFileFilter(getSDAFileFilter());
		fc.setFileFilter(getSZIFileFilter());
		fc.setFileFilter(getXMLFileFilter());
		fc.setFileFilter(getAllInstrumentsFileFilter());
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);		
		fc.setMultiSelectionEnabled(true);
		int state = fc.showOpenDialog(parent);
		if (state==JFileChooser.APPROVE_OPTION){
			return fc.getSelectedFiles();
		} else {
			return null;
		}
	}
	
	
	/**
	 * Single-selection variant that adds only the SDA filter next to the chooser's accept-all
	 * filter; returns null on cancel.
	 */
	public static File chooseSDAFile(Component parent){
		JFileChooser fc = getExternalInstrumentsFileChooser();
		fc.setApproveButtonText(READ_INSTRUMENT_BUTTON.getTranslation());
		fc.setFileFilter(getSDAFileFilter());
		int state = fc.showOpenDialog(parent);
		if (state==JFileChooser.APPROVE_OPTION){
			return fc.getSelectedFile();
		} else {
			return null;
		}
	}
	
	/**
	 * Opens a dialog in the file stored under pk if it still exists, otherwise in the default
	 * directory. ff must not be null, and its last filter ends up selected. An approved choice is
	 * saved back under pk so the next call starts there; a veto is only logged and the file is
	 * still returned.
	 */
	public static File chooseFile(Component parent, FileFilter[] ff, Trans buttonText, PropertyKey<File> pk) {
		File init = FileConfig.get(pk);
		JFileChooser fc;
		if (init != null && init.exists()) {
			fc = new JFileChooser(init);
		} else {
			fc = new JFileChooser();
		}

		fc.setApproveButtonText(buttonText.getTranslation());
		for (FileFilter f : ff) {
			fc.setFileFilter(f);
		}
		int state = fc.showOpenDialog(parent);
		if (state==JFileChooser.APPROVE_OPTION){
			File f = fc.getSelectedFile();
			try {
				FileConfig.getInstance().setPropertyValue(pk, f);
			} catch (PropertyVetoException e) {
				log.warn("veto when set chosen file to FileConfig",e);
			}
			return f;
		} else {
			return null;
		}
	}
	
	public static File[] chooseBeanFiles(){
		// A null stored path makes JFileChooser start in the user's default directory.
		JFileChooser fc = new JFileChooser(FileConfig.get(FCKeys.BEAN_IMPORT_PATH));

		fc.setAcceptAllFileFilterUsed(true);
		fc.setFileFilter(getCSVFileFilter());
		fc.setFileFilter(getTXTFileFilter());
		fc.setFileFilter(getSZIFileFilter());
		fc.setFileFilter(getSDAFileFilter());
		fc.setFileFilter(getXLSFileFilter());
		fc.setFileFilter(getSQLLiteDBFileFilter());
		fc.setFileFilter(getXMLFileFilter());
		// Set last, so this combined filter is selected when the dialog opens; the accept-all
		// filter stays available.
		fc.setFileFilter(getAllSupportedFormatsFilter());

		fc.setMultiSelectionEnabled(true);
		// A null parent centres the dialog on the screen rather than over a window.
		int state = fc.showOpenDialog(null);
		if (state==JFileChooser.APPROVE_OPTION){
			return fc.getSelectedFiles();
		} else {
			return null;
		}
	}
	
	
	/**
	 * Folder the external-instruments choosers start in. It is filled from VariousConfig on first
	 * use while still null, and any caller can overwrite it to change later starting points.
	 */
	public static File lastExternalInstrumentsFolder=null;
	
	/**
	 * Returns a new chooser on each call, so settings made by one caller do not carry over to the
	 * next; only the starting folder is shared.
	 */
	public static JFileChooser getExternalInstrumentsFileChooser(){
		if (lastExternalInstrumentsFolder==null){
			lastExternalInstrumentsFolder=VariousConfig.get(VRCKeys.EXTERNAL_INSTRUMENTS_DIRECTORY);
		}
		JFileChooser fc;
		if (lastExternalInstrumentsFolder!=null&&lastExternalInstrumentsFolder.exists()){
			fc = new JFileChooser(lastExternalInstrumentsFolder);
		} else {
			fc = new JFileChooser();
		}
		return fc;
	}
	
	public static File chooseExternalInstrumentsDirectory(Component parent){	
		JFileChooser dc = getExternalInstrumentsFileChooser();		
		dc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);		
		int state = dc.showOpenDialog(parent);
		if (state==JFileChooser.APPROVE_OPTION){
			return dc.getSelectedFile();
		} else {
			return null;
		}
	}
	
	/**
	 * Accepts only directories that hold at least one entry whose name matches
	 * Instrument.SDA_FILE_PATTERN; plain files are rejected. A null from f.list(), which happens
	 * on an I/O error, is treated as an empty folder.
	 */
	public static FileFilter SDA_DIRECTORY_FILTER = new FileFilter() {
		
		@Override
		public String getDescription() {
			return SDA_DATA_DIRECTORY.getTranslation();
		}

		@Override
		public boolean accept(File f) {
			if (f==null||!f.isDirectory()){
				return false;
			} else {
				String[] names = f.list();
				for (String s:names!=null?names:new String[0]){
					if (s!=null){
						if (Instrument.SDA_FILE_PATTERN.matcher(s).matches()){
							return true;
						}
					}
				}
				return false;
			}
		}
	};
	
	/**
	 * Name filter for listing instrument files: it matches the SDA pattern against the name as
	 * given, or accepts an .xml or .szi extension in any case. dir is ignored.
	 */
	public static FilenameFilter INSTRUMENT_FILE_FILTER = (dir, s) -> {
		if (Instrument.SDA_FILE_PATTERN.matcher(s).matches()) {
			return true;
		}
		final String nlc = s.toLowerCase();
		if (nlc.endsWith(".xml")) {
			return true;
		}
		if (nlc.endsWith(".szi")) {
			return true;
		}
		return false;
	};
	
	/**
	 * Same directory test as SDA_DIRECTORY_FILTER, but it also accepts a folder once any entry
	 * ends in .xml or .szi, ignoring case; the scan stops at the first hit.
	 */
	public static final FileFilter INSTRUMENT_DIRECTORY_FILTER = new FileFilter() {
		
		@Override
		public String getDescription() {
			return INSTRUMENT_DATA_DIRECTORY.getTranslation();
		}

		@Override
		public boolean accept(File f) {
			if (f==null||!f.isDirectory()){
				return false;
			} else {
				String[] names = f.list();
				for (String s:names!=null?names:new String[0]){
					if (s!=null){
						if (Instrument.SDA_FILE_PATTERN.matcher(s).matches()){
							return true;
						}
						String nlc = s.toLowerCase();
						if (nlc.endsWith(".xml")){
							return true;
						}
						if (nlc.endsWith(".szi")){
							return true;
						}
					}
				}
				return false;
			}
		}
	};
	
	/**
	 * Accepts a directory only if some entry ends in .xml, ignoring case.
	 */
	public static FileFilter XML_DIRECTORY_FILTER = new FileFilter() {

		@Override
		public String getDescription() {
			return XML_DATA_DIRECTORY.getTranslation();
		}

		@Override
		public boolean accept(File f) {
			if (f==null||!f.isDirectory()){
				return false;
			} else {
				String[] names = f.list();
				for (String s:names!=null?names:new String[0]){
					if (s!=null){
						if (s.toLowerCase().endsWith(".xml")){
							return true;
						}
					}
				}
				return false;
			}
		}
	};
	
	/**
	 * Returns the fixed folder C:\sda\daten if it exists, otherwise null.
	 */
	public static File searchSDADirectory() {
		File dir = new File("C:" + File.separatorChar + "sda" + File.separatorChar + "daten");
		if (dir.exists()) {
			return dir;
		} else {
			return null;
		}
	}
	
	/**
	 * Shared chooser created on first request; because it is reused, it keeps its current
	 * directory and any settings left by earlier callers.
	 */
	private static JFileChooser fc;
	
	public static JFileChooser getFileChooser(){
		if (fc==null){
			fc=new JFileChooser();
		}
		return fc;
	}
	
	/**
	 * Writes one line per graph point as x;y with CRLF line endings, in ascending x order because
	 * the map is a TreeMap; e.g. the entry 1.5 to 2.0 gives 1.5;2.0. An existing target is
	 * overwritten. Returns true after all lines are written, or false after logging an I/O error;
	 * a failure while closing is only logged.
	 */
	public static boolean writeCSVFile(Graph graph,File target){
		BufferedWriter bw=null;
		try {
			String lineEnd = "\r\n";
			bw = new BufferedWriter(new FileWriter(target));
			TreeMap<Float, Float> line = graph.getMap();
			for (Float x:graph.getMap().keySet()){
				// A null value is written as the text null.
				Float y = line.get(x);
				bw.write(""+x+";"+y+lineEnd);
			}
			return true;
		} catch (IOException e) {
			log.error("I/O-Error when trying to write to file '" +target.getAbsolutePath()+"'",e);
			return false;
		} finally {
			if (bw!=null){
				try {
					bw.close();
				} catch (IOException e) {
					log.error("I/O-Error when closing write access to file '" +target.getAbsolutePath()+"'",e);
				}				
			}
		}
	}
	
}
