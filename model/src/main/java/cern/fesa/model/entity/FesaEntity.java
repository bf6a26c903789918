package cern.fesa.model.entity;

import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class of the FESA documents: a design class, a deploy unit, an instantiation or a
 * documentation class, wrapping its XML document.
 */
public abstract class FesaEntity {

	/**
	 * An enumeration whose constants stand for attribute or element values of the document.
	 */
	public interface AttributeValue {
		boolean equalsValue(String value);
	}

	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

	private static final String SCHEMA_ATTR = "xsi:noNamespaceSchemaLocation";

	private static final String FILE_PREFIX = "file:";

	private static final String INCLUDE_TAG = "include";

	protected final Document xmlDocument;

	protected FesaEntity(Document xmlDocument) {
		this.xmlDocument = xmlDocument;
	}

	public Document getXmlDocument() {
		return xmlDocument;
	}

	public abstract Header getHeader() throws FesaException;

	/**
	 * @return The headers of the classes this document depends on; none unless a subclass says so.
	 */
	public List<? extends Header> getClassDependencies() throws FesaException {
		return Collections.emptyList();
	}

	public String getName() throws FesaException {
		return getHeader().getName();
	}

	public Version getVersion() throws FesaException {
		return getHeader().getVersion();
	}

	public void setVersion(Version version) throws FesaException {
		getHeader().setVersion(version);
	}

	public Version getFesaVersion() throws FesaException {
		return getHeader().getFesaVersion();
	}

	public void setFesaVersion(Version version) throws FesaException {
		getHeader().setFesaVersion(version);
	}

	/**
	 * @return The schema named by the root element, or null when it names none.
	 */
	public File getSchema() throws FesaException {
		String location = xmlDocument.getDocumentElement().getAttribute(SCHEMA_ATTR);
		if (location.isEmpty()) {
			return null;
		}
		return new File(location.startsWith(FILE_PREFIX) ? location.substring(FILE_PREFIX.length()) : location);
	}

	public void setSchema(File schema) throws FesaException {
		Element root = xmlDocument.getDocumentElement();
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", XSI_NAMESPACE);
		root.setAttributeNS(XSI_NAMESPACE, SCHEMA_ATTR, FILE_PREFIX + schema.getPath());
	}

	/**
	 * @return The root's include element, or null.
	 */
	public Node getIncludeNode() throws FesaException {
		return getSingleNode("/*/" + INCLUDE_TAG);
	}

	/**
	 * Replaces the root's include element, or makes the given one the root's first child.
	 */
	public void setIncludeNode(Node includeNode) throws FesaException {
		Element root = xmlDocument.getDocumentElement();
		Node imported = includeNode.getOwnerDocument() == xmlDocument ? includeNode
				: xmlDocument.importNode(includeNode, true);
		Node current = getIncludeNode();
		if (current != null) {
			root.replaceChild(imported, current);
		} else {
			root.insertBefore(imported, root.getFirstChild());
		}
	}

	public List<Element> getElements(String xPath) throws FesaException {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = selectNodes(xmlDocument, xPath);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				elements.add((Element) nodes.item(i));
			}
		}
		return elements;
	}

	public Element getSingleElement(String xPath) throws FesaException {
		return getSingleElement(xmlDocument, xPath);
	}

	/**
	 * @return The first element that the XPath selects relative to the given node, or null.
	 */
	public Element getSingleElement(Node context, String xPath) throws FesaException {
		Node node = selectSingleNode(context, xPath);
		return node instanceof Element ? (Element) node : null;
	}

	public Node getSingleNode(String xPath) throws FesaException {
		return selectSingleNode(xmlDocument, xPath);
	}

	/**
	 * @return The sorted name attributes of the selected elements.
	 */
	public SortedSet<String> getNameAttributes(String xPath) throws FesaException {
		SortedSet<String> names = new TreeSet<String>();
		for (Element e : getElements(xPath)) {
			names.add(e.getAttribute("name"));
		}
		return names;
	}

	/**
	 * @return The tag names of the selected elements, in document order.
	 */
	public List<String> getTagNames(String xPath) throws FesaException {
		List<String> names = new ArrayList<String>();
		for (Element e : getElements(xPath)) {
			names.add(e.getTagName());
		}
		return names;
	}

	private static NodeList selectNodes(Node context, String xPath) throws FesaXmlException {
		try {
			return XPathAPI.selectNodeList(context, xPath);
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not evaluate " + xPath + ": " + e.getMessage(), context, e);
		}
	}

	private static Node selectSingleNode(Node context, String xPath) throws FesaXmlException {
		try {
			return XPathAPI.selectSingleNode(context, xPath);
		} catch (TransformerException e) {
			throw new FesaXmlException("Could not evaluate " + xPath + ": " + e.getMessage(), context, e);
		}
	}
}
