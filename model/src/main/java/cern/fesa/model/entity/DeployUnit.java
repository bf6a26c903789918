package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DeployUnitHeader;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.xml.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents the model of a deploy unit.
 * 
 */

public class DeployUnit
		extends
		FesaEntity
{
	// DeployUnit tags and attributes
	public static final String	ROOT_TAG						= "deploy-unit";
	public static final String	EXECUTABLE_TAG					= "executable";
	public static final String	MODE_ATTR_TAG					= "extension";
	public static final String	RT_MODE_TAG						= "rt";
	public static final String	SERVER_MODE_TAG					= "server";
	public static final String	MIXED_MODE_TAG					= "mixed";
	public static final String	CLASS_TAG						= "class";
	public static final String	SCHEDULER_TAG					= "scheduler";
	public static final String	CONCURRENCY_LAYER_TAG			= "concurrency-layer";
	public static final String	SCHEDULING_UNIT_TAG				= "scheduling-unit";
	public static final String	SCHEDULING_UNIT_REF_ATTR		= "scheduling-unit-name-ref";
	public static final String	CONCURRENCY_LAYER_THREAD_POLICY_ATTR	= "threading-policy";

	// max length of the DU name
	public static final int		DU_NAME_MAX_LENGTH					= 32;

	// Concurrency layer &  scheduling unit attributes
	public static final String PRIO_DEFAULT = "10";
	public static final String PRIO_ATTR = "prio";

	// Data access xPath
	static final String			XPATH_OWNERSHIP				= "/" + ROOT_TAG + "/ownership";
	static final String			XPATH_INFORMATION				= "/" + ROOT_TAG + "/information";
	static final String			XPATH_CLASS				= "/" + ROOT_TAG + "/class";
	static final String			XPATH_EXECUTABLE					= "/" + ROOT_TAG + "/" + EXECUTABLE_TAG + "/*";
	static final String			XPATH_CONCURRENCY_LAYER			= "/" + ROOT_TAG + "/" + SCHEDULER_TAG + "/" + CONCURRENCY_LAYER_TAG;
	static final String			XPATH_SCHEDULING_UNIT			= "/" + ROOT_TAG + "/" + SCHEDULER_TAG + "/" + CONCURRENCY_LAYER_TAG + "/" + SCHEDULING_UNIT_TAG;

	// Data access xPath for subsets
	static final String			XPATH_INCLUDED_SCHEDULING_UNIT				= "/" + ROOT_TAG + "/" + "include" + "/" + "class-scheduling-view" + "/" + "scheduling-units" + "/" + "scheduling-unit";
	static final String			XPATH_INCLUDED_CLIENT_NOTIFICATION			= "/" + ROOT_TAG + "/" + "include" + "/" + "class-scheduling-view" + "/" + "prio-management" + "/" + "client-notifications" + "/" + "client-notification";
	static final String			XPATH_CLIENT_NOTIFICATION			= "/" + ROOT_TAG + "/" + "prio-management" + "/" + "classes" + "/" + "client-notifications" + "/" + "client-notification";

	// DU creation
	public static final String	DU_PROJECTNAME_SUFFIX			= "_DU";
	private static final String		DEFAULT_CL_NAME			= "Default";	
	
	// All attribute values
	public enum ThreadingPolicy implements AttributeValue
	{
		SINGLE("single"),
		PER_DEVICE_GROUP("per-device-group");

		// Value
		private final String threadingPolicy;

		ThreadingPolicy(String threadingPolicy)
		{
			this.threadingPolicy = threadingPolicy;
		}

		@Override
		public boolean equalsValue(String otherThreadingPolicy)
		{
			// Null never matches; the comparison is exact and case-sensitive.
			return (otherThreadingPolicy == null) ? false : threadingPolicy.equals(otherThreadingPolicy);
		}

		@Override
		public String toString()
		{
			return threadingPolicy;
		}
	}



	public DeployUnit(Document xmlDocument)
			throws
			FesaException
	{
		super(xmlDocument);
	}

	/**
	 * @return the information header for this entity.
	 * @throws FesaException
	 */
	@Override
	public Header getHeader()
			throws
			FesaException
	{
		// A deploy unit without an information element has no header, so this throws instead of
		// returning null.
		Element headerRoot = getSingleElement(XPATH_INFORMATION);
		if (headerRoot != null)
		{
			return new DeployUnitHeader(headerRoot);
		}
		else
		{
			throw new FesaXmlException("Could not extract deploy-unit information", xmlDocument);
		}
	}

	/**
	 * @return The list of class elements in this DU
	 * @throws FesaException
	 */
	public List<Element> getClassElements()
			throws
			FesaException
	{
		return getElements(XPATH_CLASS);
	}

	/**
	 * @return The list of classes used by this deploy unit.
	 * @throws FesaException
	 */
	public List<DesignClassHeader> getClasses()
			throws
			FesaException
	{
		List<Element> classNodes = getElements(XPATH_CLASS);
		List<DesignClassHeader> classes = new ArrayList<>(classNodes.size());

		for (Element e : classNodes)
		{
			classes.add(new DesignClassHeader(e));
		}
		return classes;
	}

	/**
	 * This method is implemented for names consistency only.<br/>
	 * It is the same as getClasses().
	 * 
	 * @return The list of classes used by this deploy unit.
	 * @throws FesaException
	 */
	@Override
	public List<DesignClassHeader> getClassDependencies()
			throws
			FesaException
	{
		return getClasses();
	}

	/**
	 * @param className
	 * @return The header of the given class.
	 * @throws FesaException If the class is not found.
	 */
	public DesignClassHeader getClassHeader(String className)
			throws
			FesaException
	{
		List<DesignClassHeader> classes = getClasses();

		for (DesignClassHeader fesaClass : classes)
		{
			// The first class with a matching name wins; no match throws rather than returning
			// null.
			if (fesaClass.getName()
					.equals(className))
			{
				return fesaClass;
			}
		}
		throw new FesaException("Class " + className + " not found in deploy-unit " + getName());
	}

	public void addClass(DesignClassHeader classHeader)
			throws
			FesaException
	{
		// New classes are placed right after ownership, so a document without ownership cannot
		// take one and throws.
		Node ownershipNode = getSingleNode(XPATH_OWNERSHIP);
		if (ownershipNode != null)
		{
			// create class child nodes
			Element classElement = xmlDocument.createElement(CLASS_TAG);
			Element classNameElement = xmlDocument.createElement("class-name");
			classNameElement.setTextContent(classHeader.getName());
			Element classMajorElement = xmlDocument.createElement("class-major-version");
			classMajorElement.setTextContent(Integer.toString(classHeader.getMajorVersion()));
			Element classMinorElement = xmlDocument.createElement("class-minor-version");
			classMinorElement.setTextContent(Integer.toString(classHeader.getMinorVersion()));
			Element classTinyElement = xmlDocument.createElement("class-tiny-version");
			classTinyElement.setTextContent(Integer.toString(classHeader.getTinyVersion()));
			Element classDeviceElement = xmlDocument.createElement("device-instance");
			DesignClassHeader.DevicePresence devicePresence = classHeader.getDevicePresence();

			// A header without device presence is written as REQUIRED.
			if (devicePresence == null)
			{
				devicePresence = DesignClassHeader.DevicePresence.REQUIRED;
			}

			classDeviceElement.setTextContent(devicePresence.toString());

			// append each child to the class element
			classElement.appendChild(classNameElement);
			classElement.appendChild(classMajorElement);
			classElement.appendChild(classMinorElement);
			classElement.appendChild(classTinyElement);
			classElement.appendChild(classDeviceElement);

			// insert the class element to the deploy unit DOM
			XmlUtils.insertAfter(classElement, ownershipNode);
		}
		else
		{
			throw new FesaException("Could not add class to deploy unit");
		}
	}

	public boolean removeClass(String className)
			throws
			FesaException
	{
		List<DesignClassHeader> classes = getClasses();
		for (DesignClassHeader fesaClass : classes)
		{
			// Only the first class with this name is removed; false is returned when none matches.
			if (fesaClass.getName()
					.equals(className))
			{
				// Class elements are direct children of the root, as XPATH_CLASS selects them, so
				// they are detached from the document element.
				xmlDocument.getDocumentElement()
						.removeChild(fesaClass.getHeaderRoot());
				return true;
			}
		}
		return false;
	}

	public boolean removeDefaultClass()
			throws
			FesaException
	{
		// Removes the entry whose class name is literally "class-name"; other classes are left
		// alone.
		return removeClass("class-name");
	}
	
	
	public void replaceDefaultClass(DesignClassHeader classHeader)
			throws
			FesaException
		{
			// The removal result is ignored, so the class is added even when no such entry exists.
			removeDefaultClass();
			addClass(classHeader);
		}	

	public List<String> getExecutables()
			throws
			FesaException
	{
		return getTagNames(XPATH_EXECUTABLE);
	}
	
	
	/**
	 * @return List of included scheduling unit elements in this DU
	 * @throws FesaException
	 */
	public List<Element> getIncludedSchedulingUnitElements()
			throws
			FesaException
	{
		return getElements(XPATH_INCLUDED_SCHEDULING_UNIT);
	}
	
	/**
	 * @return List of included client notification elements in this DU
	 * @throws FesaException
	 */
	public List<Element> getIncludedClientNotificationElements()
			throws
			FesaException
	{
		return getElements(XPATH_INCLUDED_CLIENT_NOTIFICATION);
	}
	
	/**
	 * @return List of client notification elements in this DU
	 * @throws FesaException
	 */
	public List<Element> getClientNotificationElements()
			throws
			FesaException
	{
		return getElements(XPATH_CLIENT_NOTIFICATION);
	}
	
	
	/**
	 * @return List of concurrency layer elements in this DU
	 * @throws FesaException
	 */
	public List<Element> getConcurrencyLayerElements()
			throws
			FesaException
	{
		return getElements(XPATH_CONCURRENCY_LAYER);
	}
	
	
	/**
	 * Fetch a concurrency layer element from a list by name
	 * 
	 * @param name The name of the concurrency layer element as in a DU
	 * @return The element with the given name or null if no such element
	 * @throws FesaException
	 */
	public Element getConcurrencyLayerByName(String name)
			throws
			FesaException
	{
		for (Element e : getConcurrencyLayerElements())
		{
			// getAttribute gives an empty string for a missing name, so a null name never matches
			// and null is returned.
			if (e.getAttribute("name").equals(name))
			{
				return e;
			}
		}
		return null;
	}	
	
	
	/**
	 * Add a list scheduling units in the default concurrency layer
	 * 
	 * @param schedulingUnitElements List of scheduling unit elements to be added
	 * @throws FesaException
	 */
	public void addConcurrencyLayer(List<Element> schedulingUnitElements)
			throws
			FesaException
	{
		// List of scheduling unit names without duplicates as a TreeSet is a SortedSet
		SortedSet<String> schedulingUnits;
		// The TreeSet drops duplicate names and sorts them, so each scheduling unit is referenced
		// once, in alphabetical order; elements without a name collapse into one empty name.
		schedulingUnits = schedulingUnitElements.stream().map(x -> x.getAttribute("name")).collect(Collectors.toCollection(TreeSet::new));

		// Initial
		Node root = getSingleNode(ROOT_TAG);

		List<Element> classes = getElements(XPATH_CLASS);
		// At least one class element is required; an empty list makes get() throw.
		Element lastClass = classes.get(classes.size() - 1);

		// New element
		Node scheduler = XmlUtils.createChildElement(root, SCHEDULER_TAG);
		// The scheduler goes right after the last class element.
		XmlUtils.insertAfter(scheduler, lastClass);

		// CL mode
		Node concurrencyLayer = XmlUtils.createChildElement(scheduler, CONCURRENCY_LAYER_TAG);

		((Element) concurrencyLayer).setAttribute("name", DEFAULT_CL_NAME);
		((Element) concurrencyLayer).setAttribute(CONCURRENCY_LAYER_THREAD_POLICY_ATTR, ThreadingPolicy.SINGLE.toString());
		
		// Only if PRIO attributes were found in at least one of the scheduling units
		if (schedulingUnitElements.stream().filter(x -> x.hasAttribute("prio-order")).count() > 0)
			((Element) concurrencyLayer).setAttribute(PRIO_ATTR, PRIO_DEFAULT);
		
		scheduler.appendChild(concurrencyLayer);

		// Reference each scheduling unit through the first class of the DU
		for (String schedulingUnit : schedulingUnits)
		{				

			// Each reference is the first class name, then ::, then the unit name, so class Foo
			// and unit Acq give Foo::Acq.
			Node schedulingUnitNode = XmlUtils.createChildElement(concurrencyLayer, SCHEDULING_UNIT_TAG);
			((Element) schedulingUnitNode).setAttribute(SCHEDULING_UNIT_REF_ATTR, getClasses().get(0).getName() + "::" + schedulingUnit);

			concurrencyLayer.appendChild(schedulingUnitNode);
		}
		
		// Executable node
		Node executable = getSingleNode(XPATH_EXECUTABLE).getParentNode();

		// Clean the executables nodes
		List<Element> executableNodes = getElements(XPATH_EXECUTABLE);
		// The executable element must already hold at least one mode child, since it is found as
		// the parent of one; every existing mode is removed and a single mixed mode with extension
		// _M takes their place.
		for (Element executableNode : executableNodes)
		{
			executable.removeChild(executableNode);
		}

		// Unique mixed mode
		Node mixed = XmlUtils.createChildElement(executable, MIXED_MODE_TAG);
		((Element) mixed).setAttribute(MODE_ATTR_TAG, "_M");
		executable.appendChild(mixed);
	}	

}
