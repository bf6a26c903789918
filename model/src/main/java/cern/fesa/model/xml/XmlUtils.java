package cern.fesa.model.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reading, writing and editing of XML documents.
 */
public class XmlUtils {

	private XmlUtils() {
	}

	/**
	 * Parses a file; its XIncludes are left as they are.
	 */
	public static Document buildDocument(File file) throws ParserConfigurationException, SAXException, IOException {
		return newFactory(false).newDocumentBuilder().parse(file);
	}

	/**
	 * Parses a file with its XIncludes expanded.
	 */
	public static Document buildXIncludeDocument(File file)
			throws ParserConfigurationException, SAXException, IOException {
		return newFactory(true).newDocumentBuilder().parse(file);
	}

	private static DocumentBuilderFactory newFactory(boolean xInclude) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		if (xInclude) {
			factory.setXIncludeAware(true);
			factory.setFeature("http://apache.org/xml/features/xinclude/fixup-base-uris", false);
		}
		return factory;
	}

	public static void writeDocument(File file, Document document) throws TransformerException {
		// The JDK's own factory: Xalan's, once on the class path, opens the escaped path of a StreamResult(File).
		Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(document), new StreamResult(file));
	}

	/**
	 * Returns the first node that the path selects under the parent, or a new element of that name
	 * appended to it.
	 *
	 * @param document Unused: the element is made by the parent's own document.
	 * @deprecated the document argument is not needed.
	 */
	@Deprecated
	public static Node getOrCreateChildElement(Document document, Node parent, String tagName)
			throws TransformerException {
		Node node = XPathAPI.selectSingleNode(parent, tagName);
		if (node == null) {
			node = createChildElement(parent, tagName);
		}
		return node;
	}

	public static void setNodeValue(Node node, String value) {
		node.setTextContent(value);
	}

	/**
	 * Makes an element in the parent's document and appends it to the parent.
	 */
	public static Node createChildElement(Node parent, String tagName) {
		Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		return parent.appendChild(document.createElement(tagName));
	}

	public static void insertAfter(Node newNode, Node reference) {
		reference.getParentNode().insertBefore(newNode, reference.getNextSibling());
	}

	/**
	 * @return The first direct child element with this tag, or null.
	 */
	public static Element getFirstChildElement(Element parent, String tagName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tagName)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * @return The first element below the parent, at any depth, with this tag and name attribute,
	 *         or null; null too when the parent is null.
	 */
	public static Element getFirstChildElement(Element parent, String tagName, String name) {
		if (parent != null) {
			NodeList nodes = parent.getElementsByTagName(tagName);
			for (int i = 0; i < nodes.getLength(); i++) {
				if (((Element) nodes.item(i)).getAttribute("name").equals(name)) {
					return (Element) nodes.item(i);
				}
			}
		}
		return null;
	}

	/**
	 * @return An XPath that selects this node again, such as /a[1]/b[2]/@c.
	 */
	public static String xPathFromNode(Node node) {
		if (node == null || node instanceof Document) {
			return "";
		}
		if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return xPathFromNode(((Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
		}
		if (!(node instanceof Element)) {
			return xPathFromNode(node.getParentNode());
		}
		int index = 1;
		for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
			if (n instanceof Element && n.getNodeName().equals(node.getNodeName())) {
				index++;
			}
		}
		return xPathFromNode(node.getParentNode()) + "/" + node.getNodeName() + "[" + index + "]";
	}
}
