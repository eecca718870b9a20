/*
 * Builds and drives the drawing shown in an instrument view window, reacting to the window's
 * button commands and to changes of the zoom factor. prepareImage deep-copies the empty SVG
 * template held by ad into view.viewSVG and appends one text element per draw list entry, choosing
 * the text by the current customizing mode. refresh, zoom, saveView, print and callInSquiggle all
 * work on that shared view.viewSVG, so prepareImage must have run before any of them. The
 * constructor sets the initial zoom factor and builds the image before it registers for zoom
 * events.
 */
package ida.gui.open_beans.instrument.iview;

import ida.base.FileOperations;
import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;
import ida.base.gui.basement.WindowTools;
import ida.config.filepaths.FileConfig;
import ida.data.instrument.InstrumentType;
import ida.data.instrument.MeasuredValue;
import ida.gui.open_beans.instrument.iview.rastersave.SVGRasterSaveManager;
import ida.iview.DrawRegulation;
import ida.iview.InstrumentViewData;
import ida.properties.PropertyKey;
import ida.protocols.ProtocolConfigs;
import ida.protocols.ProtocolEntry;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.apache.commons.math3.util.Pair;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tf.base.Trans;

/**
 * Controller für {@link InstrumentViewFrame}-Instanzen.
 */
public class InstrumentViewController implements ActionListener, PropertyChangeListener {
	
	/** Logger für diese Klasse. */
	private static final Logger log = Logger.getLogger(InstrumentViewController.class);
	
	/**
	 * Each Trans pairs a key with a German fallback text; getTranslationLog is used for log output
	 * and getTranslation for dialogs.
	 */
	private static final Trans ERROR_SVG_SAVE = new Trans("ERROR_SVG_SAVE", "Fehler beim speichern als SVG-Datei");
	private static final Trans ERROR_DURING_PRINT = new Trans("ERROR_DURING_PRINT", "Fehler beim Drucken");
	public final static Trans SAVE_VIEW = new Trans("SAVE_VIEW", "Ansicht speichern"); 
	private static final Trans REALLY_OVERRIDE_FILE_QUESTION = new Trans("REALLY_OVERRIDE_FILE_QUESTION", "%s wirklich überschreiben?");
	private static final Trans FILE_ALREADY_EXISTS = new Trans("FILE_ALREADY_EXISTS", "Datei existiert bereits!"); 
	private static final Trans ERROR_DURING_SAVE_OPERATION = new Trans("ERROR_DURING_SAVE_OPERATION", "Fehler beim Speichern");
	private static final Trans ERROR_RUNNING_SQUIGGLE = new Trans("ERROR_RUNNING_SQUIGGLE", "Squiggle konnte nicht geöffnet werden");
	
	/** Die View, wo alle Operationen ausgeführt werden. */
	private final InstrumentViewFrame view;
	
	final InstrumentViewData ad;
	
	/** modus: ID anstelle von Messwert, Name, ID + Name oder Messwert */
	private CustomizingMode customizingMode;
	
	/**
	 * Set on the first zoom only; every later zoom scales from this size, so factors do not
	 * compound: 400x300 at 150 gives 600x450, then 50 gives 200x150.
	 */
	private Dimension origSize = null;
	
	/**
	 * customizingMode must be set before prepareImage, which reads it, and the zoom listener is
	 * added last so the initial setZoomFactor call cannot reach zoom().
	 */
	public InstrumentViewController(InstrumentViewFrame view, InstrumentViewData ad) {
		this.view = view;
		this.ad = ad;
		view.getZoomPanel().setZoomFactor(ad.getInitZoom());
		
		this.customizingMode = CustomizingMode.VALUE;
		this.prepareImage();
		view.getZoomPanel().addPropertyChangeListener("zoomFactor", this);
	}
	
	/** 
	 * zoomt in das Template.
	 */
	public void zoom() {
		if(origSize == null) {
			origSize = view.svgCanvas.getSize();
		}
		int zf = view.getZoomPanel().getZoomFactor();
		// The zoom factor is a percentage; float division turns 150 into 1.5.
		double factor = zf / 100F;
		
		log.trace("zoom to factor " + zf);
		AffineTransform at = new AffineTransform();
		final JSVGCanvas c = view.svgCanvas;
		// Resets the canvas's own rendering transform to identity, so all scaling comes from the
		// component size set below.
		c.setRenderingTransform(at, true);
		if(origSize != null) {
			// The cast truncates: a width of 333 at factor 1.5 gives 499.5, stored as 499.
			int newWidth = (int) (origSize.getWidth() * factor);
			int newHeight = (int) (origSize.getHeight() * factor);
			Dimension newSize = new Dimension(newWidth, newHeight);
			c.setSize(newSize);
			c.setPreferredSize(newSize);
			c.updateUI();
			c.repaint();
			// Copies the new canvas size into the picture panel and the border, then validate lays
			// out the scroll pane again so its scroll bars match.
			updateBildPanelSize();
			view.getBildPanelScrollPane().validate();
		}
	}
	
	/**
	 * Writes the current view to <temp>/svg/<window title>.svg and opens that file; a failed mkdir
	 * is only logged, and a failed save ends the method without launching anything.
	 */
	private void callInSquiggle() {
		File dir = new File(PathResolver.getTempDir() + File.separator + "svg");
		if(!dir.exists()) {
			// Folder existiert noch nicht, also versuchen, diesen anzulegen
			if(!dir.mkdir()) {
				log.warn("Could not create folder " + dir.getAbsolutePath());
			}
		}
		// The window title is used unchanged as the file name, so views with the same title
		// overwrite each other's export.
		File svgFile = new File(dir, view.getTitle() + ".svg");
		
		log.info("Saving SVG view to " + svgFile.getAbsolutePath());
		try {
			saveSVG(view.viewSVG, svgFile);
		} catch (Throwable ex) {
			log.warn("Couldn't save svg file: " + svgFile.getAbsolutePath());
			return;
		}

		callInSquiggle(svgFile);
	}
	
	/**
	 * Öffne <code>svgFile</code> direkt in Squiggle  
	 */
	private void callInSquiggle(File svgFile) {
		if(svgFile == null) {
			return;
		}
		if(!svgFile.exists()) {
			log.warn("SVG file not found: " + svgFile.getAbsolutePath());
			return;
		}
		
		String jh = System.getProperty("java.home");
		if (jh == null || jh.isEmpty()) {
			return;
		}
		
		// Starts a separate process with the same Java installation that runs this application.
		String javaCmd = jh + "/bin/java"; 
		
		File squiggleFile = null;
		File libDir = PathResolver.getLibDir();
		if(libDir != null) {
			squiggleFile = new File(libDir, "batik-squiggle-ext-1.11.jar");
		}
		// path stays null in the log message when no library directory is known.
		if (squiggleFile == null || !squiggleFile.exists()) {
			String path = squiggleFile != null ? squiggleFile.getAbsolutePath() : null;
			log.warn("Squiggle file not found in: " + path);
			return;
		}
		
		List<String> cmdList = new ArrayList<>();
		cmdList.add(javaCmd);
		cmdList.add("-jar");
		cmdList.add(squiggleFile.getPath());
		cmdList.add(svgFile.getAbsolutePath());
		String[] cmdarray = cmdList.toArray(new String[0]);

		try {
			log.info("Opening squiggle with Runtime: " + Arrays.toString(cmdarray));
			// exec does not wait for the child process, and its output is never read; only a
			// failure to start it is reported.
			Runtime.getRuntime().exec(cmdarray);
		} catch (IOException e) {
			log.error(ERROR_RUNNING_SQUIGGLE.getTranslationLog(), e);
			UMH.error(ERROR_RUNNING_SQUIGGLE.getTranslation(), e);
		}
	}
	
	private void print() {
		if (view.viewSVG != null) {
			// Printing runs on its own thread so the page and printer dialogs and the transcoding
			// do not block the Swing event thread; a PrinterException is only logged.
			new Thread(() -> {
				PrintTranscoder pt = new PrintTranscoder();
				pt.addTranscodingHint(PrintTranscoder.KEY_SHOW_PAGE_DIALOG, true);
				pt.addTranscodingHint(PrintTranscoder.KEY_SHOW_PRINTER_DIALOG, true);
				// The output is null because PrintTranscoder sends the pages to the printer in
				// print() rather than to a stream.
				pt.transcode(new TranscoderInput(view.viewSVG), null);
				try {
					pt.print();
				} catch (PrinterException ex) {
					log.warn(ERROR_DURING_PRINT.getTranslation(), ex);
				}
				
			}).start();
		}
	}
	
	/**
	 * Expects destFile to have a parent directory, which is created if needed; an IOException is
	 * logged and shown here, so callers see only other exceptions.
	 */
	public void saveSVG(Document document, File destFile) throws Exception {
		File dir = destFile.getParentFile();
		if(!dir.exists()) {
			dir.mkdirs();
		}
		try (FileWriter fileWriter = new FileWriter(destFile); ) {
			SVGGraphics2D g = new SVGGraphics2D(document);
			// The two flags ask Batik to write style as CSS and to escape text content.
			g.stream(document.getDocumentElement(), fileWriter, true, true);
		} catch (IOException e) {
			log.error(ERROR_SVG_SAVE.getTranslationLog(), e);
			UMH.error(ERROR_SVG_SAVE.getTranslation(), e);
		}
	}
	 
	 /**
	  * Clears the cached data in ad and rebuilds the image; any Throwable, such as the
	  * IllegalArgumentException prepareImage throws for an unknown protocol key, is logged and
	  * shown instead of propagating.
	  */
	 protected void refresh() {
		 try {
			 // Vorbereiten SVG-Image
			 ad.clear();
			 prepareImage();
			 setWindowProperties();
			 view.repaint();
		 } catch (Throwable t) {
			 log.error("problem during refresh", t);
			 UMH.error("problem during refresh", t);
		 }
	 }

	 //## Methoden ##//
	 private void updateBildPanelSize(){
		 // The border gets a margin of 50 by 65 around the canvas: a 600x450 canvas gives a border
		 // of 650x515.
		 if(view.svgCanvas!=null && view.imagePanelBorder!=null){
			 view.imagePanelBorder.setPreferredSize(new Dimension(view.svgCanvas.getPreferredSize().width+50,view.svgCanvas.getPreferredSize().height+65)) ;
			 } 
		 else if(view.imagePanelBorder!=null){
			 view.imagePanelBorder.setPreferredSize(new Dimension(100,100));
		 }

		 if(view.svgCanvas!=null){
			 // Copies the canvas's actual size into its own preferred size and the picture
			 // panel's, which right after zoom equals the size just set.
			 Dimension newPref = new Dimension(view.svgCanvas.getWidth(), view.svgCanvas.getHeight());
			 view.svgCanvas.setPreferredSize(newPref);
			 view.bildPanel.setPreferredSize(newPref);
		 } else {
			 // Placeholder size used when there is no canvas.
			 Dimension empty = new Dimension(200, 20);
			 view.bildPanel.setPreferredSize(empty);
		 }
	 }

	 /**
	  * Sizes are recomputed first so the window is centered using the current preferred sizes.
	  */
	 public void setWindowProperties(){
		 updateBildPanelSize();

		 WindowTools.centerWindow(view, 0.9, 0.95);
	 }
	 
	 /**
	  * Returns true only when the file was written; a cancelled dialog, a declined overwrite or a
	  * failed write give false.
	  */
	 private boolean saveView() {
		 JFileChooser fc = new JFileChooser();
		 PropertyKey<File> pk = new PropertyKey<>(File.class, "VIEW_SAVE_PATH");
		 File init = FileConfig.get(pk);
		 if (init != null) {
			 fc.setCurrentDirectory(init);
		 }
		 
		 // setFileFilter also adds each filter to the list, and the last one set, PNG, is the
		 // filter preselected when the dialog opens.
		 fc.setAcceptAllFileFilterUsed(false);
		 fc.setFileFilter(new FileNameExtensionFilter("Scalable Vector Graphic (*.svg)", "svg"));
		 // Call setFileFilter for more FileFilter instances
		 fc.setFileFilter(new FileNameExtensionFilter("JPEG File Interchange Format (*.jpg,*.jpeg)", "jpg", "jpeg"));
		 fc.setFileFilter(new FileNameExtensionFilter("Portable Network Graphics (*.png)", "png"));
		 
		 // Proposes the window title with double quotes turned into single quotes; as a relative
		 // path it is checked against the working directory, and it is proposed only if no such
		 // file exists there.
		 File f = new File(view.getTitle().replace('"', '\''));
		 if (!f.exists()) {
			 fc.setSelectedFile(f);
		 }
		 fc.setApproveButtonText(SAVE_VIEW.getTranslation());
		 int state = fc.showSaveDialog(view);
		 if (state == JFileChooser.APPROVE_OPTION) {
			 File dest = fc.getSelectedFile();
			 // The cast holds because the accept-all filter is disabled and only
			 // FileNameExtensionFilters were added.
			 FileNameExtensionFilter usedFilter = (FileNameExtensionFilter) fc.getFileFilter();

			 // Checks the lower-cased name against the chosen filter's extensions: "chart.JPEG"
			 // under the JPEG filter is kept, "chart" under PNG becomes "chart.png", and
			 // "chart.png" under JPEG becomes "chart.png.jpg".
			 String fileName = dest.getName().toLowerCase();
			 boolean endungGefunden = false;
			 for (String s : usedFilter.getExtensions()) {
				 if (fileName.endsWith("." + s)) {
					 endungGefunden = true;
					 break;
				 }
			 }
			 // Die Filter verwenden unterschiedliche Bilddateiendeungen. Falls der Benutzer keine vergeben hat,
			 // diese erzeugen
			 if (!endungGefunden) {
				 // Endung erzeugen und das File entsprechend ersetzen
				 dest = new File(dest.getAbsolutePath() + "." + usedFilter.getExtensions()[0]);
			 }

			 // Runs after the extension is appended, so it checks the real target; only an
			 // explicit No cancels, and closing the dialog continues with the save.
			 if (dest.exists()) {
				 // Gebe dem User die Chance, das File nicht zu überschreiben
				 if (JOptionPane.showConfirmDialog(null, 
						 REALLY_OVERRIDE_FILE_QUESTION.getTranslation(dest.getAbsolutePath()),
						 FILE_ALREADY_EXISTS.getTranslation(), 
						 JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					 return false;
				 }
			 }

			 try {
				 // The directory is remembered before writing, so it is kept even if the write
				 // then fails; a veto is ignored.
				 FileConfig.getInstance().setPropertyValue(pk, dest.getParentFile());
			 } catch (PropertyVetoException e1) {
			 }
			 // The format comes from the filter's first extension, not from the typed name:
			 // "a.jpeg" under the JPEG filter is written with "jpg".
			 String ext = usedFilter.getExtensions()[0];
			 try {
				 if (ext.equalsIgnoreCase("JPEG") || ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("PNG")) {
					 new SVGRasterSaveManager().saveRaster(view.viewSVG, dest, ext);
				 } else if (ext.equalsIgnoreCase("SVG")) {
					 saveSVG(view.viewSVG, dest);
				 }
				 return true;
			 } catch (Exception e) {
				 log.warn(ERROR_DURING_SAVE_OPERATION.getTranslationLog(), e);
				 UMH.warn(ERROR_DURING_SAVE_OPERATION.getTranslation(), e);
			 }
		 } 
		 return false;
	 }
	 
	 @Override
	 public void actionPerformed(ActionEvent e) {
		 // Commands are matched against translated labels, so buttons must use the same Trans
		 // texts; the checks run in order, and SAVE uses startsWith so any command beginning with
		 // the save label matches.
		 String ac = e.getActionCommand();
		 if (ac.equals(InstrumentViewFrame.SQUIGGLE.getTranslation())){
			callInSquiggle();
		 }
		 else if(ac.equals(InstrumentViewFrame.PRINT.getTranslation())){
			print();
		 }
		 else if(ac.equals(InstrumentViewFrame.REFRESH.getTranslation())){
			 refresh();
		 }
		 else if(ac.startsWith(InstrumentViewFrame.SAVE.getTranslation())){
			 saveView();
		 }
		 else if(ac.equals(InstrumentViewFrame.CLOSE.getTranslation())){
			 view.dispose();
		 }
		 else if(ac.equals(InstrumentViewFrame.SETTINGS.getTranslation())){
			 FileOperations.editOrOpenFile(ad.getPropertiesFile()); 
		 }
		 else if(ac.equals(InstrumentViewFrame.GRAPHIC.getTranslation())){
			 FileOperations.startURL(ad.getImageURL());	 
		 }
	 }

	 /**
	  * The source must be a JComboBox of CustomizingMode; the image is rebuilt only when the
	  * selection really changes.
	  */
	 public void customizingModeChanged(ActionEvent e) {
		 JComboBox<CustomizingMode> cModeBox=(JComboBox<CustomizingMode>)e.getSource();
		 CustomizingMode newMode=(CustomizingMode)cModeBox.getSelectedItem();
		 if (newMode!=customizingMode){
			 customizingMode=newMode;
			 refresh();
		 }
	 }

	 /**
	  * Keeps only digits and maps '.' or ',' to '.', dropping units and signs: "210mm" gives 210,
	  * "12,5cm" gives 12.5, "-3" gives 3; a string without digits makes parseFloat throw
	  * NumberFormatException.
	  */
	 public float getFloat(String input){
		 StringBuilder sb = new StringBuilder();
		 for(int i = 0; i<input.length();i++){
			 char curChar = input.charAt(i);
			 if (Character.isDigit(curChar))
				 sb.append(curChar);
			 if(curChar == '.'|| curChar == ',')
				 sb.append(".");
		 }
		 return Float.parseFloat(sb.toString());
	 }

	 private void logDocument(Document document){
		 Element root = document.getDocumentElement();
		 log.trace("Document:"+toString("", root));
	 }

	 /**
	  * Serializes the tree depth-first into one line, writing each node's attributes as
	  * name='value'.
	  */
	 private String toString(String prefix, Node node){
		 StringBuilder sb = new StringBuilder();
		 sb.append("<").append(node.getNodeName());
		 NamedNodeMap attributes = node.getAttributes();
		 if(attributes != null){
			 for(int i = 0; i < attributes.getLength(); i++){
				 Node attribute = attributes.item(i);
				 sb.append(" ").append(attribute.getNodeName()).append("='").append(attribute.getNodeValue()).append("'");
			 }
		 }
		 sb.append(">");

		 // Only nodes such as text carry a value; values that are blank after trimming are left
		 // out.
		 String nodeValue = node.getNodeValue();
		 if(nodeValue != null && !nodeValue.isEmpty()){
			 nodeValue = nodeValue.trim();
			 if(!nodeValue.isEmpty())
				 sb.append(nodeValue);
		 }

		 NodeList childNodes = node.getChildNodes();
		 if(childNodes != null && childNodes.getLength()>0){
			 for(int i = 0; i < childNodes.getLength(); i++){
				 sb.append(this.toString(prefix+"---", childNodes.item(i)));
			 }
		 }

		 sb.append("</").append(node.getNodeName()).append(">");
		 return sb.toString();
	 }

	 /**
	  * Works on a deep copy so the text elements appended below never reach the template in ad,
	  * and each refresh starts from an unmarked drawing; without a template viewSVG becomes null,
	  * and print then does nothing.
	  */
	 public void prepareImage(){
		 if(ad.getEmptySVG() == null){

			 view.viewSVG = null;
			 return;
		 }

		 // copy SVGDoc from intView for remove child elements
		 DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
		 view.viewSVG = DOMUtilities.deepCloneDocument(ad.getEmptySVG(),impl);

		 String svgNS = "http://www.w3.org/2000/svg";

		 // document im ImageViewer setzen
		 view.getSVGCanvas().setDocument(view.viewSVG);

		 // get root element
		 Element svgRoot = view.viewSVG.getDocumentElement();

		 // X-Y-Translationen
		 Float translX = ad.getTranslX();
		 // Translations are added before the coordinate scale is applied.
		 Float translY = ad.getTranslY();

		 //Höhe und Breite muss für das iview entsprechend gesetzt werden
		 String wStr = svgRoot.getAttribute("width");
		 String hStr = svgRoot.getAttribute("height");

		 // getAttribute liefert einen leeren String, wenn das Attribut fehlt
		 if(wStr != null && !wStr.isEmpty()){
			 // "210mm" gives 210 * 3.78095 = 793.9, stored as 793.
			 float w = getFloat(wStr);
			 //1mm entspricht in etwa 3.78095px
			 view.stdWidth = (int) (w*3.78095);
		 }

		 if(hStr != null && !hStr.isEmpty()){
			 // A height of "297mm" gives 297 * 3.738 = 1110.2, stored as 1110.
			 float h = getFloat(hStr);
			 //1mm entspricht in etwa  3.738px
			 view.stdHeight = (int) (h*3.738);
		  }

		 // measured values for this instrument
		 InstrumentType type = view.instrument.getType();
		 Map<String, MeasuredValue> mvMap = view.instrument.getMeasuredValues();
		 // The key "id" prints the instrument's display name; other keys look up a measured value,
		 // and one whose protocol entry is not shown for this instrument type is skipped in every
		 // mode.
		 for(Pair<String, DrawRegulation> pair : ad.getDrawList()){
			 String key = pair.getKey();
			 String value = null;
			 boolean remarked = false;

			 if(key.equalsIgnoreCase("id")){
				 value = view.instrument.getDisplayName();
			 } else{
				 MeasuredValue mw = mvMap != null ? mvMap.get(key) : null;
				 if(mw != null){
					 if (type != null && !mw.getProtocolEntry().showForType(type)){
						 continue;
					 }
					 value = mw.getStringValue();
					 remarked = mw.getRemarks() != null;
				 }
			 }

			 // here are only entries which have measured values or have to display their name
			 if(value == null && customizingMode == CustomizingMode.VALUE){
				 // Entries without a value are dropped only in VALUE mode; the other modes still
				 // label them.
				 continue;
			 }
			 
			 DrawRegulation dr = pair.getValue();
			 // Translate first, then scale: x 10 with translX 5 and scale 2 gives 30.
			 float x = dr.getX() + translX;
			 float y = dr.getY() + translY;
			 Float sf = ad.getCoordScale();
			 // A null scale or a scale of exactly 1 leaves the coordinates unchanged.
			 if(sf != null && !sf.equals(1F)){
				 x *= sf;
				 y *= sf;
			 }

			 // Werte mit Bemerkungen rot und mit Stern markieren
			 String colorStr;
			 // A value with remarks is drawn red with a trailing "*"; all others use the
			 // configured font color.
			 if(remarked){
				 colorStr = "red";
				 value += "*";
			 } else{
				 colorStr = ad.getFontColor();
			 }

			 Element text = view.viewSVG.createElementNS(svgNS, "text");
			 text.setAttributeNS(null, "x", String.valueOf(x));
			 text.setAttributeNS(null, "y", String.valueOf(y));
			 text.setAttributeNS(null, "font-family", ad.getFontname());
			 text.setAttributeNS(null, "font-size", ad.getFontsize()+"px");
			 text.setAttributeNS(null, "fill", colorStr);
			 text.setAttributeNS(null, "text-anchor", "middle");
			 // Rotates about the text's own anchor point, such as "rotate(90 30.0 40.0)"; a null
			 // or zero angle adds no transform.
			 if((dr.getAngle()!= null) && (dr.getAngle() != 0)){
				 text.setAttributeNS(null, "transform", "rotate("+dr.getAngle()+" "+x+" "+y+")");
			 }

			 String printText = null;
			 // In every mode other than VALUE, non-id keys take their text from the protocol
			 // configuration, and a key missing there aborts the whole image; "id" entries and
			 // VALUE mode print the value.
			 if(customizingMode != CustomizingMode.VALUE && !key.equalsIgnoreCase("id")){
				 ProtocolEntry entry = ProtocolConfigs.getInstance().getEntry(key);
				 if(ProtocolConfigs.getInstance().getEntry(key)==null) throw new IllegalArgumentException("no entry with ID '"+key+"' is defined in protocol configuration");

				 switch(customizingMode){
					 case ID:
						 printText = key;
						 break;
					 case NAME_BEGIN:
						 printText = getShortName(entry);
						 break;
					 case NAME:
						 printText = entry.getName();
						 break;
					 case ID_NAME:
						 printText = key+"/"+getShortName(entry);
						 break;
					 case RANDOM_VAL:
						 // Prints a random number from 0 to under 100 with two decimals, formatted
						 // in the default locale, so the separator may be a comma.
						 printText = String.format("%.2f", Math.random() * 100);
						 break;
					 // Any other mode leaves printText null.
					 default:
						 break;
				 }
			 } else{
				 printText = value;
			 }

			 text.setTextContent(printText);
			 svgRoot.appendChild(text);

		 }
	}

	/**
	 * Names longer than five characters are cut to five plus ".": "Temperature" becomes "Tempe.";
	 * shorter names stay as they are.
	 */
	private String getShortName(ProtocolEntry entry){
		String sn = entry.getName();
		if(sn.length()>5) sn = sn.substring(0, 5)+".";
	 
		return sn;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only zoom factor changes trigger a rescale.
		if (evt.getPropertyName().equals("zoomFactor")) {
			zoom();
		}
	}

}
