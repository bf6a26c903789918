/*
 * Reads and writes the information header of an instantiation document, where the deploy unit's
 * version is one "major.minor.tiny" text element rather than three numbers.
 */
package cern.fesa.model.entity.header;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;

/**
 * Class representing the header present in instantiation documents: the name and the version are
 * those of the deploy unit, the version being one "major.minor.tiny" text.
 */
public class InstantiationClassHeader extends Header {

	public static final String NAME_TAG = "deploy-unit-name";

	public static final String VERSION_TAG = "deploy-unit-version";

	public InstantiationClassHeader(Node headerRoot) {
		super(headerRoot);
	}

	@Override
	public Version getVersion() throws FesaException {
		try {
			// Takes the string value of the deploy-unit-version child; when it is missing or is
			// not three dot-separated numbers, the Version constructor throws FesaException.
			return new Version(XPathAPI.eval(headerRoot, VERSION_TAG).str());
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not extract version", headerRoot, e);
		}
	}

	@Override
	public void setVersion(Version version) throws FesaException {
		try {
			// Creates the child when absent, appending it to the header, then writes the whole
			// text, so version 2.0.1 is stored as "2.0.1".
			XmlUtils.setNodeValue(XmlUtils.getOrCreateChildElement(null, headerRoot, VERSION_TAG), version.toString());
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not set version", headerRoot, e);
		}
	}

	@Override
	public int getMajorVersion() throws FesaException {
		// Each part parses the whole version text again, so a malformed text makes all three
		// getters throw.
		return getVersion().major;
	}

	@Override
	public int getMinorVersion() throws FesaException {
		return getVersion().minor;
	}

	@Override
	public int getTinyVersion() throws FesaException {
		return getVersion().tiny;
	}

	@Override
	protected String getNameTag() {
		return NAME_TAG;
	}

	@Override
	protected String getMajorVersionTag() {
		// All three tag getters name the same element, because the parts are not stored apart.
		return VERSION_TAG;
	}

	@Override
	protected String getMinorVersionTag() {
		return VERSION_TAG;
	}

	@Override
	protected String getTinyVersionTag() {
		return VERSION_TAG;
	}
}
