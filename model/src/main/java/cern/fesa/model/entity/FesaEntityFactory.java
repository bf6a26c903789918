/*
 * Builds the entity that matches a parsed XML document by checking the tag of its root element.
 * FesaDocument.read passes in a deep copy of its cached DOM, so the entity can change its tree
 * without touching the cache.
 */
package cern.fesa.model.entity;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class FesaEntityFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(FesaEntityFactory.class);

	public static FesaEntity newFesaEntity(Document xmlDocument) throws FesaException {
		FesaEntity fesaEntity = null;
		// A null document or a missing root only logs an error, so callers receive null rather
		// than an exception.
		if (xmlDocument != null) {
			// Get the XML file root element
			Element root = xmlDocument.getDocumentElement();
			if (root != null) {
				// Instantiates a FesaObject according to its type
				String rootTag = root.getTagName();
				if (rootTag.equals(DesignClass.ROOT_TAG)) {
					fesaEntity = new DesignClass(xmlDocument);
				} else if (rootTag.equals(DeployUnit.ROOT_TAG)) {
					fesaEntity = new DeployUnit(xmlDocument);
				} else if (rootTag.equals(DocumentationClass.ROOT_TAG)) {
					fesaEntity = new DocumentationClass(xmlDocument);
				} else if (rootTag.equals(InstantiationClass.ROOT_TAG)) {
					fesaEntity = new InstantiationClass(xmlDocument);
				} else {
					// Any other root tag is rejected, with the root element attached to the
					// exception.
					throw new FesaXmlException(
							"Unknown entity type: " + rootTag, root);
				}
			} else {
				LOGGER.error("Could not determine root element from XML document.");
			}
		} else {
			LOGGER.error("Could not retrieve document tree from editor.");
		}
		return fesaEntity;
	}
}
