/*
 * Another stateless BaseException subtype, separate only by type so callers can catch it on its
 * own. Its constructors delegate one-to-one, and only the message-only one fills the description.
 */
package com.norvelin.core.error;

public class SdCardNotAvailableException extends BaseException {

	private static final long serialVersionUID = -2743718059057235893L;

	public SdCardNotAvailableException() {
		super();
	}

	public SdCardNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public SdCardNotAvailableException(String detailMessage) {
		super(detailMessage);
	}

	public SdCardNotAvailableException(Throwable cause) {
		super(cause);
	}
}
