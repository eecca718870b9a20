/*
 * Builds each message as a Msg, turns it into a list of option labels and shows it through
 * JOptionPane.showOptionDialog, returning the label of the pressed button. show picks the thread.
 * On the event thread it runs the dialog directly. When the caller must not wait it uses
 * invokeLater, otherwise invokeAndWait. The static supportHandler is shared by all callers and
 * decides whether errors with an exception get a support-mail button.
 */
package ida.base.gui.basement;

import ida.ApplicationArguments;
import ida.base.Env;
import ida.base.IDAStringOperations;
import ida.base.gui.tools.mail.SupportMessage;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * User message handler: shows messages and questions as modal dialogs on the event thread. A call
 * from another thread waits for the answer unless the message says otherwise. With the argument
 * -no_user_input, in test runs or without a display, messages are only logged and questions take
 * their default answer (the first option).
 */
public final class UMH {

	private static final Logger log = Logger.getLogger(UMH.class);

	public static final Trans OK = new Trans("OK", "OK");
	public static final Trans YES = new Trans("YES", "Ja");
	public static final Trans NO = new Trans("NO", "Nein");
	public static final Trans CANCEL = new Trans("CANCEL", "Abbrechen");
	public static final Trans CONTINUE = new Trans("CONTINUE", "Fortsetzen");

	private static final Trans TITLE_INFO = new Trans("UMH_TITLE_INFO", "Information");
	private static final Trans TITLE_WARN = new Trans("UMH_TITLE_WARN", "Warnung");
	private static final Trans TITLE_ERROR = new Trans("UMH_TITLE_ERROR", "Fehler");
	private static final Trans TITLE_QUESTION = new Trans("UMH_TITLE_QUESTION", "Frage");
	private static final Trans SUPPORT_MAIL = new Trans("UMH_SUPPORT_MAIL", "Supportmail");

	/**
	 * The application, so it can be closed from here without a dependency on it. Set by
	 * Application.getApp().
	 */
	public static Closeable globalAppCloseable;

	/**
	 * Sends a message to the support; error dialogs with an exception offer it. Set by the start.
	 */
	public static Consumer<SupportMessage> supportHandler;

	private UMH() {
	}

	/**
	 * A message with its options, built fluently by {@link UMH#msg(String)}.
	 */
	public static final class Msg {
		private final String text;
		private String title;
		private boolean blockCurrentThread = true;
		private String[] extraOptions = new String[0];
		private Component tempParent;
		private Level level = Level.INFO;
		private Throwable error;
		private boolean yesNo;
		private boolean question;

		private Msg(String text) {
			this.text = text;
		}

		public Msg title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * false: a call from outside the event thread shows the dialog later and returns null at
		 * once.
		 */
		public Msg blockCurrentThread(boolean block) {
			this.blockCurrentThread = block;
			return this;
		}

		/**
		 * Options offered after OK (or after Yes/No).
		 */
		public Msg extraOptions(String... options) {
			// A null array is stored as empty, so show can append it without a check.
			this.extraOptions = options == null ? new String[0] : options;
			return this;
		}

		/**
		 * Parent window of this message only.
		 */
		public Msg tempParent(Component parent) {
			this.tempParent = parent;
			return this;
		}
	}

	public static Msg msg(String text) {
		return new Msg(text);
	}

	/**
	 * Sets level and error directly, since Msg has no public setters for them.
	 */
	private static Msg msg(Level level, String text, Throwable t) {
		Msg m = new Msg(text);
		m.level = level;
		m.error = t;
		return m;
	}

	/**
	 * @return the text of the pressed button, null if the dialog was closed
	 */
	public static String error(String msg) {
		return show(msg(Level.ERROR, msg, null));
	}

	public static String error(String msg, Throwable t) {
		return show(msg(Level.ERROR, msg, t));
	}

	public static void warn(String msg) {
		show(msg(Level.WARN, msg, null));
	}

	public static void warn(String msg, Throwable t) {
		show(msg(Level.WARN, msg, t));
	}

	public static void info(String msg) {
		show(msg(Level.INFO, msg, null));
	}

	public static void info(String msg, Throwable t) {
		show(msg(Level.INFO, msg, t));
	}

	public static void info(Msg m) {
		show(m);
	}

	/**
	 * Shows the message and returns only when it has been closed.
	 */
	public static void blockingInfo(String msg) {
		show(msg(Level.INFO, msg, null).blockCurrentThread(true));
	}

	/**
	 * @return true if the user answers Yes
	 */
	public static boolean askBool(String question) {
		Msg m = msg(Level.INFO, question, null);
		m.yesNo = true;
		m.question = true;
		// Null from a closed dialog compares unequal, so it counts as No. Without user input the
		// first option, Yes, is returned and the result is true.
		return YES.getTranslation().equals(show(m));
	}

	/**
	 * @param yesNo
	 *            true: Yes/No buttons, false: OK; the extra options follow
	 * @return the text of the pressed button, null if the dialog was closed
	 */
	public static String ask(Level level, String msg, Throwable t, boolean yesNo, String... extraOptions) {
		Msg m = msg(level, msg, t).extraOptions(extraOptions);
		m.yesNo = yesNo;
		m.question = true;
		return show(m);
	}

	/**
	 * Offers OK and the extra options of the message.
	 * 
	 * @return the text of the pressed button, null if the dialog was closed
	 */
	public static String ask(Msg m) {
		m.question = true;
		return show(m);
	}

	private static boolean isNoUserInput() {
		return Env.TEST_RUN || ApplicationArguments.hasOption(ApplicationArguments.OPTION_NO_USER_INPUT)
				|| GraphicsEnvironment.isHeadless();
	}

	private static String show(Msg m) {
		List<String> options = new ArrayList<>();
		// The order of the options fixes the default: the first label is preselected and is
		// returned without user input. Example: yesNo with extra option "Later" and an exception
		// at level ERROR gives Yes, No, Later and the support-mail label.
		if (m.yesNo) {
			options.add(YES.getTranslation());
			options.add(NO.getTranslation());
		} else {
			options.add(OK.getTranslation());
		}
		options.addAll(Arrays.asList(m.extraOptions));
		// isGreaterOrEqual(ERROR) also admits FATAL; warnings and infos never offer the support
		// mail.
		if (supportHandler != null && m.error != null && m.level.isGreaterOrEqual(Level.ERROR)) {
			options.add(SUPPORT_MAIL.getTranslation());
		}
		String[] opts = options.toArray(new String[0]);

		if (isNoUserInput()) {
			// The message is logged at its own level with its exception, and the first option
			// stands in for the user's answer.
			log.log(m.level, m.text, m.error);
			return opts[0];
		}
		log.debug("user message: " + m.text);
		if (SwingUtilities.isEventDispatchThread()) {
			return showDialog(m, opts);
		}
		if (!m.blockCurrentThread) {
			// The answer of this dialog is discarded.
			SwingUtilities.invokeLater(() -> showDialog(m, opts));
			return null;
		}
		AtomicReference<String> answer = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> answer.set(showDialog(m, opts)));
		} catch (InterruptedException e) {
			// The interrupt flag is set again; answer was never filled, so null is returned.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// The dialog threw; answer stays null.
			log.error("cannot show user message: " + m.text, e);
		}
		return answer.get();
	}

	private static String showDialog(Msg m, String[] opts) {
		List<Object> content = new ArrayList<>();
		// Each entry of content becomes a separate part of the dialog body: first the text after
		// insertLineBreaks with 120, then the exception's simple class name and message.
		if (m.text != null && !m.text.isEmpty()) {
			content.add(IDAStringOperations.insertLineBreaks(m.text, 120));
		}
		if (m.error != null) {
			content.add(m.error.getClass().getSimpleName() + ": " + m.error.getLocalizedMessage());
		}
		int type;
		String title;
		// The level wins over the question flag, so a question at ERROR gets the error icon and
		// title. Only levels other than ERROR, FATAL and WARN reach the question type.
		if (m.level == Level.ERROR || m.level == Level.FATAL) {
			type = JOptionPane.ERROR_MESSAGE;
			title = TITLE_ERROR.getTranslation();
		} else if (m.level == Level.WARN) {
			type = JOptionPane.WARNING_MESSAGE;
			title = TITLE_WARN.getTranslation();
		} else if (m.question) {
			type = JOptionPane.QUESTION_MESSAGE;
			title = TITLE_QUESTION.getTranslation();
		} else {
			type = JOptionPane.INFORMATION_MESSAGE;
			title = TITLE_INFO.getTranslation();
		}
		// A title set through Msg.title replaces the one derived from the level.
		if (m.title != null) {
			title = m.title;
		}
		// Without a temporary parent the active window is used, else the main frame; if both are
		// null, null is passed as parent.
		Component parent = m.tempParent != null ? m.tempParent : WindowTools.getCurrentUserWindow();
		int idx = JOptionPane.showOptionDialog(parent, content.toArray(), title, JOptionPane.DEFAULT_OPTION, type, null,
				opts, opts[0]);
		// showOptionDialog returns -1 when the window is closed, so the support mail is sent only
		// for a real press. Its label is still returned to the caller.
		if (idx >= 0 && opts[idx].equals(SUPPORT_MAIL.getTranslation())) {
			supportHandler.accept(new SupportMessage(m.level, m.text, m.error));
		}
		return idx < 0 ? null : opts[idx];
	}
}
