/*
 * Subtype of BaseException with no added state. Each constructor delegates to the matching parent
 * one, so only the message-only form sets a description.
 */
package com.norvelin.core.error;

public class SdCardFullException extends BaseException {

	private static final long serialVersionUID = -2743718059057235893L;
	public SdCardFullException() {
		super();
	}

	public SdCardFullException(String message, Throwable cause) {
		super(message, cause);
	}

	public SdCardFullException(String detailMessage) {
		super(detailMessage);
	}

	public SdCardFullException(Throwable cause){
		super(cause);
	}
}
