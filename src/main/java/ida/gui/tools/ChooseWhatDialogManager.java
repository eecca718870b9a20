package ida.gui.tools;

import ida.base.IDAIcons;
import ida.base.gui.basement.UMH;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import tf.base.Trans;

/**
 * Diese Klasse verwaltet Dialoge in der Form: "Soll diese Datei in das Verzeichnis-Y kopiert werden?"
 * Die Klasse speichert welche 'Immer Ja' bzw. 'Immer Nein' Antwort gegeben wurde und liefert dann direkt true oder false
 */
public class ChooseWhatDialogManager {
	/**
	 * The icon is static, so setMessageType changes it for every instance.
	 */
	private static Icon		icon			= IDAIcons.getIconLED("stop");
	private List<String>	alwaysno		= null;
	private String			alwaysNoText;
	private List<String>	alwaysyes		= null;
	private String			alwaysYesText;
	private String			initialOption;
	private String			meldung;
	private String			meldungTitle;
	private int				messageType		= JOptionPane.WARNING_MESSAGE;
	private String			noText;
	private String[]			options;
	/**
	 * Default positions are Yes 0, No 1, Always Yes 2, Always No 3. Each of 0 to 3 must be used
	 * exactly once, because options has four slots.
	 */
	private int				posAlwaysNo		= 3;
	private int				posAlwaysYes	= 2;
	private int				posNo			= 1;
	private int				posYes			= 0;
	private boolean 		returnWhenCancel ;
	private String			yesText;

	public ChooseWhatDialogManager() {
		this(false);
	}

	/**
	 * Without defaults, all texts and initialOption stay null. The text setters call
	 * initialOption.equals, so initialOption must be set before them.
	 */
	public ChooseWhatDialogManager(boolean initWithDefaults) {
		if (initWithDefaults) {
			this.initWithDefaults();
		}
		else initOptions();
	}

	public List<String> getAlwaysno() {
		return alwaysno;
	}

	public String getAlwaysNoText() {
		return alwaysNoText;
	}

	public List<String> getAlwaysyes() {
		return alwaysyes;
	}

	public String getAlwaysYesText() {
		return alwaysYesText;
	}

	public String getInitialOption() {
		return initialOption;
	}

	public String getMeldung() {
		return meldung;
	}

	public String getMeldungTitle() {
		return meldungTitle;
	}

	public String getNoText() {
		return noText;
	}

	public String[] getOptions() {
		return options;
	}

	public boolean getReturnWhenCancel() {
		return returnWhenCancel ;
	}
	
	
	public String getYesText() {
		return yesText;
	}

	/**
	 * Copies the current texts into a new four-slot array at the configured positions.
	 */
	private void initOptions() {
		options = new String[4];

		options[posYes] = yesText;
		options[posNo] = noText;
		options[posAlwaysYes] = alwaysYesText;
		options[posAlwaysNo] = alwaysNoText;

	}
	
	public static final Trans YES = UMH.YES;
	public static final Trans NO = UMH.NO;	
	public static final Trans ALWAYS_NO = new Trans("ALWAYS_NO", "Immer Nein");
	public static final Trans ALWAYS_YES = new Trans("ALWAYS_YES", "Immer Ja");
	/**
	 * Initialisiert den ChooseWhatDialogManager mit den Defaultwerten
	 */
	public void initWithDefaults() {
		yesText = YES.getTranslation();
		noText = NO.getTranslation();
		alwaysNoText = ALWAYS_NO.getTranslation();
		alwaysYesText = ALWAYS_YES.getTranslation();
		initialOption = yesText;
		returnWhenCancel =false;
		initOptions();
	}

	/**
	 * Gibt die Antwort des Users (als boolean) auf die Frage "text" zurück
	 *
	 */
	public boolean isOk(String text) {
		return isOk(text, null);
	}

	/**
	 * Gibt die Antwort des Users (als boolean) auf die Frage "text" zurück
	 * @param choice - falls null wird der User befragt. falls nicht null wird choice als result angenommen und keine Frage gestellt!,
	 * choice muss dann jedoch laut Beschreibung der Optionen verwendet werden (also choice == options[posYes] für JA...)
	 */
	public boolean isOk(String text, Object choice) {
		int chosen;
		// Wurde gemerkt, dass Fragen mit text immer mit JA bzw. immer mit NEIN beantwortet werden sollen?
		if (alwaysno != null) for (String alwaysNoEntry : alwaysno) if (text.equals(alwaysNoEntry)) return false;
		if (alwaysyes != null) for (String alwaysYesEntry : alwaysyes) if (text.equals(alwaysYesEntry)) return true;
			
		if( choice == null ) {
			if (options == null) initOptions();
			// When any option text exceeds 15 characters, a selection list replaces the buttons.
			// No option may be null here, because every length is read.
			if (getMaximumOptionTextLength() > 15) {
				choice = JOptionPane.showInputDialog(null,meldung,meldungTitle,messageType,icon,options,initialOption);
			} else {
				chosen = JOptionPane.showOptionDialog(null,meldung,meldungTitle,JOptionPane.DEFAULT_OPTION,messageType,icon,options,initialOption);
				// Closing the dialog returns CLOSED_OPTION, which leaves choice null.
				if (chosen != JOptionPane.CLOSED_OPTION) choice = options[chosen];				
			}
		} 
		
		// Cancelling or closing the dialog returns returnWhenCancel.
		if (choice == null) return returnWhenCancel;		
		// Compared by identity. choice must be the very String object held in options; an equal
		// copy ends in IllegalStateException.
		if( choice == options[posYes] ) { // "Ja"
			// The chosen answer becomes the preselected option of the next dialog.
			initialOption = yesText;
			return true;
		} else if( choice == options[posNo] ) { // "Nein"
			initialOption = noText;
			return false;
		} else if( choice == options[posAlwaysYes] ) { // "Immer Ja"
			initialOption = alwaysYesText;
			if( alwaysyes == null ) {
				alwaysyes = new LinkedList<>();
			}
			// Remembered so that later calls with an equal text return at once without asking.
			alwaysyes.add(text);
			return true;
		} else if( choice == options[posAlwaysNo] ) { // "Immer Nein"
			initialOption = alwaysNoText;
			if( alwaysno == null ) {
				alwaysno = new LinkedList<>();
			}
			alwaysno.add(text);
			return false;
		}
		throw new IllegalStateException("Unknown state, options: " + Arrays.toString(options));
	}

	private int getMaximumOptionTextLength() {
		int max = 0;
		for  (String s : options) max = Math.max(max, s.length());
		return max;
	}

	public void setAlwaysno(List<String> alwaysno) {
		this.alwaysno = alwaysno;
	}

	public void setAlwaysNoText(String newAlwaysNoText) {
		// Keeps the preselection on this option after it is renamed.
		if( initialOption.equals(alwaysNoText) ) {
			initialOption = newAlwaysNoText;
		}
		alwaysNoText = newAlwaysNoText;
		options[posAlwaysNo] = alwaysNoText;
	}

	public void setAlwaysyes(List<String> alwaysyes) {
		this.alwaysyes = alwaysyes;
	}

	public void setAlwaysYesText(String newAlwaysYesText) {
		if( initialOption.equals(alwaysYesText) ) {
			initialOption = newAlwaysYesText;
		}
		alwaysYesText = newAlwaysYesText;
		options[posAlwaysYes] = alwaysYesText;
	}

	public void setInitialOption(String initialOption) {
		this.initialOption = initialOption;
	}

	public void setMeldung(String meldung) {
		this.meldung = meldung;
	}

	public void setMeldungTitle(String meldungTitle) {
		this.meldungTitle = meldungTitle;
	}

	public void setNoText(String newNoText) {
		if( initialOption.equals(noText) ) {
			initialOption = newNoText;
		}
		noText = newNoText;
		options[posNo] = noText;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	/**
	 * Setzt die Positionen der Optionen im Dialog und baut die Optionen neu auf.
	 */
	public void setReihenfolge(int posYes, int posNo, int posAlwaysYes, int posAlwaysNo) {
		this.posYes = posYes;
		this.posNo = posNo;
		this.posAlwaysYes = posAlwaysYes;
		this.posAlwaysNo = posAlwaysNo;
		initOptions();
	}

	public void setReturnWhenCancel(boolean returnWhenCancel) {
		this.returnWhenCancel = returnWhenCancel;
	}
	
	public void setYesText(String newYesText) {
		if( initialOption.equals(yesText) ) {
			initialOption = newYesText;
		}
		yesText = newYesText;
		options[posYes] = yesText;
	}
	

	public void setMessageType(int messageType) {
		this.messageType  = messageType;
		// Any other message type keeps the current icon.
		if (messageType == JOptionPane.WARNING_MESSAGE) icon = IDAIcons.getIconLED("stop");
		else if (messageType == JOptionPane.QUESTION_MESSAGE) icon = IDAIcons.getIcon("question");

	}
	
}
