package cern.fesa.model.entity;

import cern.fesa.model.exception.FesaException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper methods for class design elements.
 * 
 *
 */
public class DesignClassUtils {
	
	// Tags that carry the data type of a value item
	public static Set<String> VALUE_ITEM_TYPE_TAGS = new HashSet<String>(
			Arrays.asList("scalar", "array", "array2D", 
					      "builtin-type-scalar", "builtin-type-array", 
					      "custom-type-scalar", "custom-type-array", "custom-type-array2D", 
					      "function", "function-list"));
	
	/**
	 * Gets the property category from a field category.
	 * @param fieldCategory the field category
	 * @return the property category
	 * @throws FesaException if the field category is not supported
	 */
	public static DesignClass.PropertyCategory getFieldPropertyCategory(
			DesignClass.FieldCategory fieldCategory)
			throws FesaException {
		// fieldCategory must not be null. Acquisition and configuration fields both map to
		// ACQUISITION; any other category throws.
		DesignClass.PropertyCategory category;
		if (fieldCategory.equals(DesignClass.FieldCategory.AQUISITION_FIELD)
				|| fieldCategory.equals(DesignClass.FieldCategory.CONFIGURATION_FIELD)) {
			category = DesignClass.PropertyCategory.ACQUISITION;
		} else if (fieldCategory.equals(DesignClass.FieldCategory.SETTING_FIELD)) {
			category = DesignClass.PropertyCategory.SETTING;
		} else {
			throw new FesaException("Unsupported field type: " + fieldCategory);
		}
		return category;
	}	
	
	
	/**
	 * Gets the GSI property category from a field category.
	 * @param fieldCategory the field category
	 * @return the property category
	 * @throws FesaException if the field category is not supported
	 */
	public static DesignClass.PropertyCategory getFieldGSIPropertyCategory(
			DesignClass.FieldCategory fieldCategory)
			throws FesaException {
		// Same mapping as getFieldPropertyCategory, but into the GSI categories.
		DesignClass.PropertyCategory category;
		if (fieldCategory.equals(DesignClass.FieldCategory.AQUISITION_FIELD)
				|| fieldCategory.equals(DesignClass.FieldCategory.CONFIGURATION_FIELD)) {
			category = DesignClass.PropertyCategory.GSI_ACQUISITION;
		} else if (fieldCategory.equals(DesignClass.FieldCategory.SETTING_FIELD)) {
			category = DesignClass.PropertyCategory.GSI_SETTING;
		} else {
			throw new FesaException("Unsupported field type: " + fieldCategory);
		}
		return category;
	}	

	
	/**
	 * Searches if an element contains a value item with the given name.
	 * @param name the name of the value item
	 * @param propertyElement the element to search in
	 * @return true if a corresponding value item has been found
	 */
	public static boolean containsValueItem(String name, Element propertyElement) {
		// getElementsByTagName searches all descendants, not only direct children; every
		// value-item must carry a name attribute, or getNamedItem gives null here.
		NodeList n = propertyElement.getElementsByTagName("value-item");
		for (int i = 0; i < n.getLength(); i++) {
			String nodeName = n.item(i).getAttributes().getNamedItem("name").getNodeValue();
			if (nodeName.equals(name))
				return true;
		}
		return false;
	}

    /**
     * Checks whether two value items have the same data types.
     * @param valueItem1
     * @param valueItem2
     * @return true if equal
     */
    public static boolean haveSameDataType(Element valueItem1, Element valueItem2) {
        // The set has no fixed order; the first tag found exactly once in both items decides the
        // result, and no such tag gives false.
        for (String dataTypeTag : VALUE_ITEM_TYPE_TAGS) {
            NodeList nodeList1 = valueItem1.getElementsByTagName(dataTypeTag);
            NodeList nodeList2 = valueItem2.getElementsByTagName(dataTypeTag);
            if (nodeList1.getLength() == 1 && nodeList2.getLength() == 1) {
                String type1 = getDataTypeFromElement((Element) nodeList1.item(0));
                String type2 = getDataTypeFromElement((Element) nodeList2.item(0));
                return type1.equals(type2);
            }
        }
        
        return false;
    }

	private static String getDataTypeFromElement(Element valueItemType) {
		NamedNodeMap attributes = valueItemType.getAttributes();
		for (int i=0;i<attributes.getLength();i++) {
			Node attributeNode = attributes.item(i);			
			// The first attribute whose name contains "type" is used; DOM defines no attribute
			// order. With none, IllegalArgumentException propagates out of haveSameDataType.
			if (attributeNode.getNodeName().contains("type")) {
				return attributeNode.getNodeValue();
			}
		}
		throw new IllegalArgumentException("Data type not found in element");
	}
}
