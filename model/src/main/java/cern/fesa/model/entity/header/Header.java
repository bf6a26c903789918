package cern.fesa.model.entity.header;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Base class for FESA document header. FESA design classes and instantiations have several pieces of information located in the document header
 * such as name, version and FESA version.
 */
public abstract class Header implements Comparable<Header> {

	private static final Logger LOGGER = LoggerFactory.getLogger(DesignClassHeader.class);

	public static final String FESA_VERSION_TAG = "fesa-version";

	private static final String STATE_TAG = "state";

	/**
	 * Root node of the specific header.
	 */
	protected final Node headerRoot;

	/**
	 * All tag lookups in this class are XPath expressions evaluated relative to this node.
	 */
	protected Header(Node headerRoot) {
		this.headerRoot = headerRoot;
	}

	/**
	 * Return the root node of the specific header.
	 * 
	 * @return root node of the specific header
	 */
	public Node getHeaderRoot() {
		return headerRoot;
	}

	/**
	 * Returns header's name. E.g. for class headers it is the class name, for instantiation it is the deploy unit name.
	 * 
	 * @return The name.
	 * @throws FesaException -
	 */
	public String getName() throws FesaException {
		try {
			// The XPath string value of an empty node-set is "". A missing name element therefore
			// yields an empty name rather than an exception.
			return XPathAPI.eval(headerRoot, getNameTag()).str();
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not extract name", headerRoot, e);
		}
	}

	/**
	 * Sets header name.
	 * {@link Header#getName}
	 * 
	 * @param name -
	 * @throws FesaException -
	 */
	@SuppressWarnings("deprecation")
	public void setName(String name) throws FesaException {
		try {
			final Node node = XmlUtils.getOrCreateChildElement(null, headerRoot, getNameTag());
			XmlUtils.setNodeValue(node, name);
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not set name", headerRoot, e);
		}
	}

	/**
	 * Returns header version.
	 * 
	 * @return The version.
	 * @throws FesaException -
	 */
	public Version getVersion() throws FesaException {
		// Each component is read separately. A missing or non-numeric component makes the whole
		// call fail.
		return new Version(getMajorVersion(), getMinorVersion(), getTinyVersion());
	}

	/**
	 * Sets header version.
	 * {@link Header#getVersion}
	 * 
	 * @param version -
	 * @throws FesaException -
	 */
	@SuppressWarnings("deprecation")
	public void setVersion(Version version) throws FesaException {
		try {
			// All three nodes are obtained before any value is written, so a lookup failure leaves
			// the existing version values untouched.
			final Node major = XmlUtils.getOrCreateChildElement(null, headerRoot, getMajorVersionTag());
			final Node minor = XmlUtils.getOrCreateChildElement(null, headerRoot, getMinorVersionTag());
			final Node tiny = XmlUtils.getOrCreateChildElement(null, headerRoot, getTinyVersionTag());
			XmlUtils.setNodeValue(major, String.valueOf(version.major));
			XmlUtils.setNodeValue(minor, String.valueOf(version.minor));
			XmlUtils.setNodeValue(tiny, String.valueOf(version.tiny));
		} catch (DOMException | TransformerException e) {
			throw new FesaXmlException("Could not set version", headerRoot, e);
		}
	}

	/**
	 * Returns header's major version.
	 * 
	 * @return The major version.
	 * @throws FesaException -
	 */
	public int getMajorVersion() throws FesaException {
		try {
			// The broad catch covers two cases. A missing element gives a null node, and text that
			// is not a plain integer fails parsing: " 1" or "1.0" is rejected.
			return Integer.parseInt(XPathAPI.selectSingleNode(headerRoot, getMajorVersionTag()).getTextContent());
		} catch (Exception e) {
			throw new FesaXmlException("Could not extract major version", headerRoot, e);
		}
	}

	/**
	 * Returns header's minor version.
	 * 
	 * @return The minor version.
	 * @throws FesaException -
	 */
	public int getMinorVersion() throws FesaException {
		try {
			return Integer.parseInt(XPathAPI.selectSingleNode(headerRoot, getMinorVersionTag()).getTextContent());
		} catch (Exception e) {
			throw new FesaXmlException("Could not extract minor version", headerRoot, e);
		}
	}

	/**
	 * Returns header's tiny version.
	 * 
	 * @return The tiny version.
	 * @throws FesaException -
	 */
	public int getTinyVersion() throws FesaException {
		try {
			return Integer.parseInt(XPathAPI.selectSingleNode(headerRoot, getTinyVersionTag()).getTextContent());
		} catch (Exception e) {
			throw new FesaXmlException("Could not extract tiny version", headerRoot, e);
		}
	}

	/**
	 * Returns the version of the FESA side of this serialized instance of the design class.
	 * 
	 * @return The FESA version of the serialized design class.
	 * @throws FesaException -
	 */
	public Version getFesaVersion() throws FesaException {
		try {
			// A missing fesa-version element gives an empty string, which is passed to Version
			// unchanged.
			return new Version(XPathAPI.eval(headerRoot, FESA_VERSION_TAG).str());
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not extract FESA version", headerRoot, e);
		}
	}

	/**
	 * Sets the FESA version of this header
	 * 
	 * @param version -
	 * @throws FesaException -
	 */
	@SuppressWarnings("deprecation")
	public void setFesaVersion(Version version) throws FesaException {
		try {
			final Node node = XmlUtils.getOrCreateChildElement(null, headerRoot, FESA_VERSION_TAG);
			XmlUtils.setNodeValue(node, version.toString());
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not set FESA version", headerRoot, e);
		}
	}

	protected String getStateTag() {
		return Header.STATE_TAG;
	}
	
	public String getState() throws FesaException {
		try {
			// A missing state element yields an empty string.
			Node pathNode = XPathAPI.selectSingleNode(headerRoot, STATE_TAG);
			if (pathNode == null) {
				return "";
			}
			return pathNode.getTextContent();
		} catch (TransformerException e) {
			throw new FesaException("Could not get state of FESA design document",e);
		}
	}
	
	
	/**
	 * Returns the name of the name tag which is the first data read from any serialized FESA document.
	 * Its value is constant and depends on the implementer of any of the derived classes.
	 * 
	 * @return The path to the header's name.
	 */
	protected abstract String getNameTag();

	/**
	 * Returns the major version tag name, value is serialization specific.
	 * 
	 * @return The major version tag path.
	 */
	protected abstract String getMajorVersionTag();

	/**
	 * 
	 * @see cern.fesa.model.entity.header.Header#getMinorVersion()
	 */
	protected abstract String getMinorVersionTag();

	/**
	 * @see cern.fesa.model.entity.header.Header#getTinyVersion()
	 */
	protected abstract String getTinyVersionTag();

	@Override
	public int compareTo(Header o) {
		try {
			// Headers are ordered by name first and by version only when names are equal. Read
			// failures become unchecked because compareTo cannot declare FesaException.
			int nameComparison = getName().compareTo(o.getName());
			if (nameComparison != 0) {
				return nameComparison;
			}
			return getVersion().compareTo(o.getVersion());
		} catch (FesaException e) {
			// oops should not happen since header should be usable
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Header) {
			Header other = (Header) obj;
			try {
				// Equality uses only name and version, matching compareTo and hashCode.
				if ((getName().equals(other.getName()))
						&& (getVersion().equals(other.getVersion()))){
					return true;
				}
				return false;
			} catch (FesaException e) {
				LOGGER.error("Error checking equality of class tags", e);
				// oops should not happen since header should be usable
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/**
	 * @see cern.fesa.model.version.Version#hashCode()
	 */
	@Override
	public int hashCode() {
		try {
			// XOR combines the two hashes. On a read failure this returns the constant 1 instead
			// of throwing, whereas equals rethrows.
			return getName().hashCode() ^ getVersion().hashCode();
		} catch (FesaException e) {
			LOGGER.error("Error calculating hash code", e);
			return 1;
		}
	}
}
