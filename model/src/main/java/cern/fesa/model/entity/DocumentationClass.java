/*
 * Wraps a class-documentation XML document as a FESA entity whose header is the root's information
 * element, wrapped in a DesignClassHeader. Without that element, getHeader throws FesaXmlException
 * pointing at the whole document, so the inherited name and version methods, which all go through
 * getHeader, fail too.
 */
package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The documentation document of a class.
 */
public class DocumentationClass extends FesaEntity {

	public static final String ROOT_TAG = "class-documentation";

	static final String XPATH_INFORMATION = "/" + ROOT_TAG + "/information";

	public DocumentationClass(Document xmlDocument) {
		super(xmlDocument);
	}

	@Override
	public Header getHeader() throws FesaException {
		Element headerRoot = getSingleElement(XPATH_INFORMATION);
		if (headerRoot != null) {
			return new DesignClassHeader(headerRoot);
		}
		throw new FesaXmlException("Could not extract class documentation information", xmlDocument);
	}
}
