package cern.fesa.model.exception;

/**
 * Base exception of the FESA document model.
 */
public class FesaException extends Exception {

	private static final long serialVersionUID = 1L;

	public FesaException(String message) {
		super(message);
	}

	public FesaException(String message, Throwable cause) {
		super(message, cause);
	}
}
