/*
 * Checked exception that carries a message and, optionally, the throwable that caused it.
 */
package ua.com.calvanor.commons.web.exchange;

public class DataExchangeException extends Exception {
	private static final long serialVersionUID = 1;

	public DataExchangeException(final String msg) {
		super(msg);		
	}
	
	/**
	 * Keeps the cause attached so the original failure stays visible.
	 */
	public DataExchangeException(final String msg, final Throwable th) {
		super(msg, th);		
	}	
}
