package ida.gui.tools.valedit.editors;

import ida.base.Env;
import ida.base.config.IdaPathOrUrl;
import ida.base.config.PathVariableResolver;
import ida.base.gui.tools.valedit.ValidationType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

/**
 * Panel für die Auswahl von URLs. Kann Variablen auflösen oder direkt URLs annehmen. Es wird nicht auf Korrektheit von URLs oder Filepaths geprüft.
 *
 */
public class VURLEditorPanel extends VResourceEditorPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor
	 * @param validationType ValidationType
	 * @param errMsg Fehler Message
	 * @param emptyMsg -
	 * @param optional ob das Feld optional sein soll
	 */
	public VURLEditorPanel(
			ValidationType validationType,
			String errMsg,
			String emptyMsg,
			boolean optional)
			{
		// This panel always opens the chooser as an open dialog, never a save dialog.
		super(validationType,errMsg,emptyMsg,optional,false);
			}

	/**
	 * Setzt den Wert der URL.
	 * Bei einer file-URL wird der Dateipfad übernommen und dessen Variablen durch
	 * {@link ida.base.config.PathVariableResolver} aufgelöst, sonst wird der Text der URL bzw. des Objekts gesetzt.
	 *
	 * @param o {@link URL} oder direkt String
	 */
	@Override
	public void setVal(Object o)
	{
		String newValue = null;
		if(o != null){
			if(o instanceof URL){
				URL url = (URL) o;
				if(url.getProtocol().equals("file")){
					String filename = url.getFile();
					try {
						String path = url.toURI().getPath();
						if(path != null){
							filename = path;
						}
					} catch (URISyntaxException e) {
						// keep the raw file part of the URL
					}
					// On Windows a file URL path such as "/C:/x" becomes "C:/x" before its
					// variables are resolved.
					if(Env.isWindows() && filename.startsWith("/")){
						filename = filename.substring(1);
					}
					newValue = PathVariableResolver.resolveVariables(filename);
				}else{
					newValue = url.toString();
				}
			}else{
				// Objects other than URLs are shown through toString(), and null clears the field.
				newValue = o.toString();
			}
		}
		getTextField().setText(newValue);
	}

	/**
	 * Gibt den Wert als URL zurück, egal ob dieser eine URL oder Pfadangabe war.
	 * Die {@link ValidationType} wird hier nicht berücksichtigt.
	 * Falls der Wert nicht als URL interpretierbar ist, wird null zurückgegeben.
	 * @return -
	 */
	@Override
	public URL getVal(){
		String text = getTextField().getText();
		if(text != null && !text.isEmpty()){
			// The text is tried in this order: as a file, as a URL, parsed directly as a URL, and
			// finally as a file after resolving variables. Text without a protocol, such as
			// "data/x", therefore ends up as a file URL against the working directory.
			IdaPathOrUrl pathOrUrl = new IdaPathOrUrl(text);
			Optional<File> file = pathOrUrl.toFile();
			if(file.isPresent()){
				try {
					return file.get().toURI().toURL();
				} catch (MalformedURLException e) {
					return null;
				}
			}else{
				Optional<URL> url = pathOrUrl.toURL();
				if(url.isPresent()){
					return url.get();
				}else{
					// try to parse the text directly as URL
					try {
						return new URL(text);
					} catch (MalformedURLException e) {
						// try to resolve variables and make it to a file
						try {
							return new File(PathVariableResolver.resolveVariables(text)).toURI().toURL();
						} catch (MalformedURLException e1) {
							return null;
						}
					}
				}
			}
		}
		return null;
	}
}
