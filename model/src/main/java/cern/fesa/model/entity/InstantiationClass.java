package cern.fesa.model.entity;

import cern.fesa.model.entity.header.Header;
import cern.fesa.model.entity.header.InstantiationClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wrapper for XML document representing instanciation list.
 */
public class InstantiationClass extends FesaEntity {

	/**
	 * Every absolute XPath below starts from this root element, so renaming it changes every query
	 * in the class.
	 */
	public static final String ROOT_TAG = "instantiation-unit";

	public static final String ID_REF_ATTR = "idref";

	public static final String DEVICE_ID_ATTR = "ID";

	public static final String TIMING_DOMAIN_TAG = "timingDomain";

	public static final String ACCELERATOR_TAG = "accelerator";

	public static final String ACCELERATOR_ZONE_TAG = "acceleratorZone";

	public static final String TIMING_DOMAIN_DATA_TAG = "timing-domain-data";

	public static final String MAIN_MUX_CRITERION_TAG = "mainMuxCriterion";

	public static final String CYCLE_BOUND_TAG = "cycleBound";

	public static final String EVENT_CONFIGURATION_TAG = "event-configuration";

	public static final String NONE_VALUE = "NONE";

	public static final String EVENT_CONFIGURATION_REF_TAG = "event-configuration-ref";

	public static final String TIMING_FIELD_XSD_TYPE = "TimingFieldNameType";

	/**
	 * For example, this yields "/instantiation-unit/information/fec-name".
	 */
	public static final String XPATH_FEC_NAME = "/" + ROOT_TAG + "/information/fec-name";

	public static final String XPATH_DU_NAME = "/" + ROOT_TAG + "/information/deploy-unit-name";

	public static final String XPATH_DU_VERSION = "/" + ROOT_TAG + "/information/deploy-unit-version";

	public static final String XPATH_INFORMATION = "/" + ROOT_TAG + "/information";

	public static final String XPATH_CLASSES = "/" + ROOT_TAG + "/classes";

	public static final String XPATH_SERVER_NAME = "/" + ROOT_TAG + "/information/server-name";

	public static final String XPATH_TIMESTAMP = "/" + ROOT_TAG + "/information/timestamp";

	public static final String XPATH_PRIO_MANAGEMENT_CLASS = "/" + ROOT_TAG + "/prio-management/classes";

	/**
	 * The first wildcard matches any class element under classes. The second matches any child of
	 * that class, such as a device-instance or a global-instance, whose configuration holds a
	 * timingDomain.
	 */
	public static final String XPATH_TIMING_DOMAIN = "/" + ROOT_TAG + "/classes/*/*/configuration/" + TIMING_DOMAIN_TAG;
	
	public static final String DEVICE_INSTANCE_TAG = "device-instance";

	public static final String GLOBAL_DEVICE_TAG = "global-instance";

	public static final String XPATH_DEVICE_PATTERN = "/" + ROOT_TAG + "/classes/*/" + DEVICE_INSTANCE_TAG + "[@name='%s']";

	public static final String XPATH_GLOBAL_DEVICE_PATTERN = "/" + ROOT_TAG + "/classes/*/" + GLOBAL_DEVICE_TAG	+ "[@name='%s']";

	public static final String XPATH_DEVICES = "/" + ROOT_TAG + "/classes/*/" + DEVICE_INSTANCE_TAG;

	public static final String XPATH_GLOBAL_DEVICES = "/" + ROOT_TAG + "/classes/*/" + GLOBAL_DEVICE_TAG;

	/**
	 * The XPath union operator lets one query select both device and global instances across all
	 * classes.
	 */
	public static final String XPATH_ALL_DEVICES = XPATH_DEVICES + "|" + XPATH_GLOBAL_DEVICES;

	public static final String CLIENT_NOTIFICATION_THREADS_TAG = "client-notification-threads";
	
	/**
	 * The constructor.
	 * 
	 * @param xmlDocument -
	 */
	public InstantiationClass(Document xmlDocument) {
		super(xmlDocument);
	}

	@Override
	public Header getHeader() throws FesaException {
		// A missing information element is reported as an exception, never as a null header.
		Element headerRoot = getSingleElement(XPATH_INFORMATION);
		if (headerRoot != null) {
			return new InstantiationClassHeader(headerRoot);
		}
		throw new FesaXmlException("Could not extract instantiation class informations", xmlDocument);
	}

	/**
	 * Return the fec name of the instantiation document.
	 * 
	 * @return the fec name of the instantiation document.
	 * @throws FesaException -
	 */
	public String getFecName() throws FesaException {
		// Only a missing node throws. A present but empty fec-name element returns an empty
		// string.
		Node node = getSingleNode(XPATH_FEC_NAME);
		if (node != null) {
			return node.getTextContent();
		}
		throw new FesaException("Could not find fec-name node");
	}

	/**
	 * Return the deploy unit name of the instantiation document.
	 * 
	 * @return the deploy unit name of the instantiation document
	 * @throws FesaException -
	 */
	public String getDeployUnitName() throws FesaException {
		Node node = getSingleNode(XPATH_DU_NAME);
		if (node != null) {
			return node.getTextContent();
		}
		throw new FesaException("Could not find deploy-unit-name node");
	}
	
	/**
	 * Return the deploy unit version of the instantiation document.
	 * 
	 * @return the deploy unit version of the instantiation document
	 * @throws FesaException -
	 */
	public Version getDeployUnitVersion() throws FesaException {
		Node node = getSingleNode(XPATH_DU_VERSION);
		if (node != null) {
			return new Version(node.getTextContent());
		}
		throw new FesaException("Could not find deploy-unit-version node");
	}

	/**
	 * Return the server name of the instantiation document.
	 * 
	 * @return the server name of the instantiation document
	 * @throws FesaException -
	 */
	public String getServerName() throws FesaException {
		Node node = getSingleNode(XPATH_SERVER_NAME);
		if (node != null) {
			return node.getTextContent();
		}
		throw new FesaException("Could not find server-name node");
	}

	/**
	 * Returns the server name of the instantiation document, always returns a String object i.e. it never returns a null value.
	 * 
	 * @return the server name of the instantiation document
	 */
	public String getServerNameOrEmpty() {
		// Both a failed lookup and a missing node collapse to "". Callers therefore cannot tell
		// them apart from a server-name element that is present but empty.
		Node node;
		try {
			node = getSingleNode(XPATH_SERVER_NAME);
		}
		catch (FesaException x) {
			return "";
		}
		
		if(node!=null) {
			return node.getTextContent();
		}
		
		return "";
	}

	/**
	 * Return list of the names of the classes included in this instantiation doc.
	 * 
	 * @return a list of the names of the classes included in this instantiation doc
	 * @throws FesaException -
	 */
	public List<String> getClassNames() throws FesaException {
		// These are the direct children of classes, and each child's tag name is taken as a class
		// name.
		return getTagNames(XPATH_CLASSES + "/*");
	}

	/**
	 * Return the list of elements corresponding to the classes included in this instantiation document.
	 * 
	 * @return list of class elements
	 * @throws FesaException -
	 */
	public List<Element> getClassElements() throws FesaException {
		return getElements(XPATH_CLASSES + "/*");
	}

	/**
	 * Set the information deploy unit name.
	 * 
	 * @param deployUnitName -
	 * @throws FesaException -
	 */
	public void setDeployUnitName(String deployUnitName) throws FesaException {
		// The setters only overwrite existing nodes and never create a missing one, so a document
		// without the element makes them throw.
		Node node = getSingleNode(XPATH_DU_NAME);
		if (node != null) {
			XmlUtils.setNodeValue(node, deployUnitName);
		} else {
			throw new FesaException("Could not set instance's deploy-unit name");
		}
	}

	/**
	 * Set the fec of the FESA instance.
	 * 
	 * @param fecName -
	 * @throws FesaException -
	 */
	public void setFecName(String fecName) throws FesaException {
		Node node = getSingleNode(XPATH_FEC_NAME);
		if (node != null) {
			XmlUtils.setNodeValue(node, fecName);
		} else {
			throw new FesaException("Could not set instance FEC name");
		}
	}

	/**
	 * Sets the server name of this FESA instance to <code>serverName</code>.
	 * 
	 * @param serverName -
	 * @throws FesaException -
	 */
	public void setServerName(String serverName) throws FesaException {
		Node node = getSingleNode(XPATH_SERVER_NAME);
		if (node != null) {
			XmlUtils.setNodeValue(node, serverName);
		} else {
			throw new FesaException("Could not set instance server name");
		}
	}

	/**
	 * Sets the timestamp of this FESA instance to <code>timestamp</code>.
	 * 
	 * @param timestamp -
	 * @throws FesaException -
	 */
	public void setTimestamp(String timestamp) throws FesaException {
		Node node = getSingleNode(XPATH_TIMESTAMP);
		if (node != null) {
			XmlUtils.setNodeValue(node, timestamp);
		} else {
			throw new FesaException("Could not set instance timestamp " + timestamp);
		}
	}

	/**
	 * Set the global device name belonging to the specified class.
	 * 
	 * @param className -
	 * @param globalDeviceName -
	 * @throws FesaException -
	 */
	public void setClassGlobalDeviceName(String className, String globalDeviceName) throws FesaException {
		// className is spliced into the path as an element step, so it must be a plain XML element
		// name.
		Element globalDevice = getSingleElement(XPATH_CLASSES + "/" + className + "/" + GLOBAL_DEVICE_TAG);
		if (globalDevice != null) {
			globalDevice.setAttribute("name", globalDeviceName);
		} else {
			throw new FesaException("Could not set global device name for class " + className);
		}
	}

	/**
	 * Returns the element corresponding to the specified device instance, <code>null</code> if the element has not been found.
	 * 
	 * @param deviceName -
	 * @return the device element
	 * @throws FesaException -
	 */
	public Element getDeviceInstanceElement(String deviceName) throws FesaException {
		// A null result comes back when no device-instance carries this name attribute.
		String xPathQuery = String.format(XPATH_DEVICE_PATTERN, deviceName);
		return getSingleElement(xPathQuery);
	}
	
	/**
	 * Returns a list of descriptive elements corresponding to the device instance elements in the document. If <code>className</code>
	 * is neither null nor empty only the device instances described in the specified class will be returned; otherwise
	 * all the device instances described in this file will be returned.
	 * 
	 * @param className name of the class
	 * @return a list of elements corresponding to the device instances. Empty list if no device instances have been found.
	 * @throws FesaException -
	 */
	public List<Element> getDeviceInstanceElements(String className) throws FesaException {
		String xPathQuery = null;
		// A null className and an empty className both mean all classes.
		if (className != null && !className.isEmpty()) {
			// Example: class "Foo" gives "/instantiation-unit/classes/Foo/device-instance".
			xPathQuery = XPATH_CLASSES + "/" + className + "/" + DEVICE_INSTANCE_TAG;
		} else {
			// This path covers device-instance elements only. Global instances need
			// getGlobalInstanceElements or getAllDeviceElements.
			xPathQuery = XPATH_DEVICES;
		}

		return getElements(xPathQuery);
	}

	/**
	 * Returns the element indicating the FEC node, <code>null</code> if the element has not been found.
	 * 
	 * @return the FEC name
	 * @throws FesaException -
	 */
	public Element getFECNameElement() throws FesaException {
		return getSingleElement(XPATH_FEC_NAME);
	}

	/**
	 * Returns the element corresponding to the specified global device instance, <code>null</code> if the element has not been found.
	 * 
	 * @param globalDeviceName -
	 * @return the global device element
	 * @throws FesaException -
	 */
	public Element getGlobalInstanceElement(String globalDeviceName) throws FesaException {
		String xPathQuery = String.format(XPATH_GLOBAL_DEVICE_PATTERN, globalDeviceName);
		return getSingleElement(xPathQuery);
	}

	/**
	 * Returns a list of descriptive elements corresponding to the global device instance elements in the document.
	 * 
	 * @return a list of elements corresponding to the global device instances. Empty list if no global device instances have been found.
	 * @throws FesaException -
	 */
	public List<Element> getGlobalInstanceElements() throws FesaException {
		return getElements(XPATH_GLOBAL_DEVICES);
	}

	/**
	 * Returns the element corresponding to the specified device instance, <code>null</code> if the element has not been found. Will first try to
	 * get a device instance element and then a global device instance element.
	 * 
	 * @param deviceName -
	 * @return the instance element
	 * @throws FesaException -
	 */
	public Element getAnyDeviceElement(String deviceName) throws FesaException {
		// A device instance takes precedence over a global instance with the same name. The global
		// lookup runs only when no device instance matched.
		Element result = getDeviceInstanceElement(deviceName);
		if (result == null) {
			result = getGlobalInstanceElement(deviceName);
		}
		return result;
	}

	/**
	 * Returns a list of elements corresponding to the device instance or global device instance elements in the document.
	 * 
	 * @return a list of elements corresponding to the device and the global device instances. Empty list if no device or global device
	 *         instances have been found.
	 * @throws FesaException -
	 */
	public List<Element> getAllDeviceElements() throws FesaException {
		return getElements(XPATH_ALL_DEVICES);
	}

	/**
	 * Returns a list of elements corresponding to the client notification threads of the prio management. If <code>className</code> is
	 * neither null nor empty a list of elements corresponding to the client notification threads belonging to the provided class is returned,
	 * otherwise a list of elements will be returned that corresponds to all the client notification threads in the doc.
	 * 
	 * @param className name of the class
	 * @return empty list if no suitable elements have been found.
	 * @throws FesaException -
	 */
	public List<Element> getClientNotificationThreadsElements(String className) throws FesaException {
		String xPathQuery = null;
		if (className != null && !className.isEmpty()) {
			// className becomes a path step under prio-management/classes. Each child of its
			// client-notification-threads element is returned.
			xPathQuery = XPATH_PRIO_MANAGEMENT_CLASS + "/" + className + "/" + CLIENT_NOTIFICATION_THREADS_TAG + "/*";
		} else {
			// Without a class name, the wildcard collects the thread elements of every class under
			// prio-management.
			xPathQuery = XPATH_PRIO_MANAGEMENT_CLASS + "/*/" + CLIENT_NOTIFICATION_THREADS_TAG + "/*";
		}

		return getElements(xPathQuery);
	}

	/**
	 * Returns a list of elements corresponding to the timingDomain entries in the document.
	 * 
	 * @return a list of timingDomain elements in the document.
	 * @throws FesaException -
	 */
	public List<Element> getTimingDomainElements() throws FesaException {
		return getElements(XPATH_TIMING_DOMAIN);
	}

}
