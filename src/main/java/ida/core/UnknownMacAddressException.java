/*
 * Checked exception carrying a message and, optionally, the cause behind it.
 */
package ida.core;

public class UnknownMacAddressException extends Exception{

	public UnknownMacAddressException(String message){
		super(message);
	}
	
	public UnknownMacAddressException(String message,Throwable t){
		super(message,t);
	}
}
