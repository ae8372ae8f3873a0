/*
 * Checked base exception that keeps a separate description field. Only the message-only
 * constructor fills it, so getDescription returns null for the other three constructors unless a
 * subclass calls setDescription.
 */
package com.norvelin.core.error;

public class BaseException extends Exception {

	private static final long serialVersionUID = -5514287093051368522L;


	String description = null;

	public BaseException() {
		super();
	}

	public BaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BaseException(String detailMessage) {
		super(detailMessage);
		description = detailMessage;
	}

	public BaseException(Throwable throwable) {
		super(throwable);
	}

	public String getDescription() {
		return this.description;
	}

	protected void setDescription(String value) {
		this.description = value;
	}
}
