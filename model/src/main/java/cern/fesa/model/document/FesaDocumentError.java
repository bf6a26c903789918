package cern.fesa.model.document;

import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.xml.XmlUtils;

/**
 * A fault found in a FESA document: its level, message, place in the file and the XPath of the
 * node it concerns.
 */
public class FesaDocumentError {

	public enum ErrorLevel {
		ERROR, WARNING
	}

	private final ErrorLevel level;

	private final String message;

	private final int line;

	private final int column;

	private final String xPath;

	public FesaDocumentError(ErrorLevel level, String message) {
		this(level, message, -1, -1, null);
	}

	public FesaDocumentError(ErrorLevel level, String message, int line, int column, String xPath) {
		this.level = level;
		this.message = message;
		this.line = line;
		this.column = column;
		this.xPath = xPath;
	}

	/**
	 * An error at the node of the exception.
	 */
	public FesaDocumentError(FesaXmlException e) {
		this(ErrorLevel.ERROR, e.getMessage(), -1, -1, e.getNode() == null ? null : XmlUtils.xPathFromNode(e.getNode()));
	}

	public ErrorLevel getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public String getXPath() {
		return xPath;
	}

	@Override
	public String toString() {
		return level + ": " + message + (xPath == null ? "" : " at " + xPath);
	}
}
