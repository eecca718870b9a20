/*
 * Unchecked exception for a value that cannot be converted to a target class; its message names
 * the value, its runtime class and the target class.
 */
package ida.io.persistence;

public class IllegalConversionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IllegalConversionException(Object toConvert, Class<?> to, Throwable cause) {
		// toConvert must not be null, because getClass() is called on it while the message is
		// built.
		super("cannot convert from object '" + toConvert + "' of class " + toConvert.getClass().getName() + " to class " + to.getName(), cause);
	}

	public IllegalConversionException(Object from, Class<?> toClass) {
		this(from, toClass, null);
	}
}
