package cern.fesa.model.exception;

import org.w3c.dom.Node;

/**
 * A fault in an XML document, with the node where it lies when it is known.
 */
public class FesaXmlException extends FesaException {

	private static final long serialVersionUID = 1L;

	private final transient Node node;

	public FesaXmlException(String message, Node node) {
		this(message, node, null);
	}

	public FesaXmlException(String message, Throwable cause) {
		this(message, null, cause);
	}

	public FesaXmlException(String message, Node node, Throwable cause) {
		super(message, cause);
		this.node = node;
	}

	/**
	 * @return The node where the fault lies, or null.
	 */
	public Node getNode() {
		return node;
	}
}
