package cern.fesa.model.entity.header;

import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.xml.XmlUtils;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;

/**
 * Class representing the header present in FESA design class documents.
 */
public class DesignClassHeader extends Header {

	public static final String NAME_TAG = "class-name";

	public static final String MAJOR_VERSION_TAG = "class-major-version";

	public static final String MINOR_VERSION_TAG = "class-minor-version";

	public static final String TINY_VERSION_TAG = "class-tiny-version";

	public static final String DEVICE_INSTANCE_TAG = "device-instance";

	public static final String PATH_TAG = "path";

	/**
	 * @see FesaEntity.AttributeValue
	 */
	public enum DevicePresence implements FesaEntity.AttributeValue {

		/**
		 * The constructor argument is the exact text stored in the device-instance header element.
		 */
		NONE("none"), OPTIONAL("optional"), REQUIRED("required");

		private final String name;

		private DevicePresence(String name) {
			this.name = name;
		}

		@Override
		public boolean equalsValue(String name) {
			// This is an exact, case-sensitive match. A null argument gives false.
			return this.name.equals(name);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public DesignClassHeader(Node headerRoot) {
		super(headerRoot);
	}

	@Override
	protected String getNameTag() {
		return NAME_TAG;
	}

	@Override
	protected String getMajorVersionTag() {
		return MAJOR_VERSION_TAG;
	}

	@Override
	protected String getMinorVersionTag() {
		return MINOR_VERSION_TAG;
	}

	@Override
	protected String getTinyVersionTag() {
		return TINY_VERSION_TAG;
	}

	/**
	 * Sets the class's path.
	 * 
	 * @param path -
	 * @throws FesaException -
	 */
	public void setPath(String path) throws FesaException {
		try {
			// The path element is created when absent, so the setter also works on headers that
			// never had one.
			Node pathNode = XmlUtils.getOrCreateChildElement(null, headerRoot, PATH_TAG);
			XmlUtils.setNodeValue(pathNode, path);
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not set class path to " + path, headerRoot, e);
		}
	}

	/**
	 * Returns the class's path.
	 * 
	 * @return The class's path.
	 * @throws FesaException -
	 */
	public String getPath() throws FesaException {
		try {
			// This is a relative XPath, so it selects the child element named path directly under
			// headerRoot.
			Node pathNode = XPathAPI.selectSingleNode(headerRoot, PATH_TAG);
			if (pathNode == null) {
				// A missing path element yields an empty string, not null.
				return "";
			}
			return pathNode.getTextContent();
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not extract class path", headerRoot, e);
		}
	}

	/**
	 * Sets the device presence.
	 * 
	 * @param presence -
	 * @throws FesaException -
	 */
	public void setDevicePresence(DevicePresence presence) throws FesaException {
		try {
			Node presenceNode = XmlUtils.getOrCreateChildElement(null, headerRoot, DEVICE_INSTANCE_TAG);
			XmlUtils.setNodeValue(presenceNode, presence.toString());
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not set device presence to " + presence, headerRoot, e);
		}
	}

	/**
	 * Returns the device presence, <code>null</code> if it is not set. Unknown values are treated as required.
	 * 
	 * @return The device presence.
	 * @throws FesaException -
	 */
	public DevicePresence getDevicePresence() throws FesaException {
		try {
			// Unlike getPath, a missing element yields null here, so callers can tell "not set"
			// apart from a set value.
			Node presenceNode = XPathAPI.selectSingleNode(headerRoot, DEVICE_INSTANCE_TAG);
			if (presenceNode == null) {
				return null;
			}

			String value = presenceNode.getTextContent();

			if (DevicePresence.NONE.equalsValue(value)) {
				return DevicePresence.NONE;
			} else if (DevicePresence.OPTIONAL.equalsValue(value)) {
				return DevicePresence.OPTIONAL;
			} else {
				// Any other text falls back to REQUIRED, including an empty string or a different
				// case such as "None".
				return DevicePresence.REQUIRED;
			}
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not extract device presence", headerRoot, e);
		}
	}

	/**
	 * Returns a string being a result of the method class name + " " + version string, i.e. will look as follows: "test 0.1.0"
	 */
	@Override
	public String toString() {
		try {
			// toString cannot throw checked exceptions, so a FesaException from an unreadable
			// header is rethrown unchecked.
			return getName() + " " + getVersion();
		} catch (FesaException e) {
			// if sth is wrong with the header this is something
			// FesaExceptions should capture
			throw new RuntimeException(e);
		}
	}
}
