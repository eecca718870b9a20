/*
 * Immutable holder that UMH hands to the support handler; only the text is changed on the way in,
 * a null becoming an empty string.
 */
package ida.base.gui.tools.mail;

import org.apache.log4j.Level;

/**
 * A message for the support: its level, text (never null) and the error, if any.
 */
public class SupportMessage {

	private final Level level;
	private final String message;
	private final Throwable error;

	public SupportMessage(Level level, String message, Throwable error) {
		this.level = level;
		this.message = message == null ? "" : message;
		this.error = error;
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getError() {
		return error;
	}
}
