/*
 * Checks that the subset interfaces of a class design agree with the rest of the design, and
 * reports each mismatch as an error-level document error. execute stops early for anything that is
 * not a DesignClass and for designs with no subset elements. Otherwise it runs six checks in a
 * fixed sequence and joins their error lists. Each check reads the design through XPath queries on
 * DesignClass, catches and logs its own exceptions so that a failing check still leaves the other
 * checks' results, and returns its own list. Helpers turn DOM elements into name lists, or into
 * maps from a property to its value-item names, for the comparisons.
 */
package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.document.FesaDocumentError.ErrorLevel;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubsetRules implements ValidationRule {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubsetRules.class);
    private final String NAME_ATTR = "name";
    private final String TYPE_ATTR = "type";

    private final String XPATH_NAME_START = "[@name='";
    private final String PROPERTY_NAME_REF_ATTR = "property-name-ref";
    private final String VALUE_ITEM_NAME_REF_ATTR = "value-item-name-ref";

    /**
     * The first "*" matches any interface section and the second "*" matches any property element
     * under its setting block; the acquisition query works the same way.
     */
    private final String XPATH_SETTING_PROPERTY = "/equipment-model/interface/*/setting/*";
    private final String XPATH_ACQUISITION_PROPERTY = "/equipment-model/interface/*/acquisition/*";

    private final String XPATH_SUBSET_INTERFACE = "/equipment-model/interface/subset-interfaces";
    private final String XPATH_SUBSET_INTERFACE_SUBSET = "/equipment-model/interface/subset-interfaces/subset";
    /**
     * The "/default" child of this field holds the chosen subset name as text, which
     * checkSubsetNameExistsInClassDesign reads.
     */
    private final String XPATH_SUBSET_CONFIGURATION = "/equipment-model/data/device-data/configuration"
                    + "/subset-configuration-field";
    private final String XPATH_END = "']/*";

    private final String TYPE_SETTING = "setting";
    private final String TYPE_ACQUISITION = "acquisition";

    @Override
    public List<FesaDocumentError> execute(File projectPath, FesaEntity entity) {
        // The list is returned even when an exception is caught below, so errors added before the
        // failure are still reported.
        List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
        try {
            // just a quick exit - not a class design - do not continue
            if (!(entity instanceof DesignClass)) {
                return errors;
            }

            DesignClass design = (DesignClass) entity;

            List<Element> subsets = design.getElements(XPATH_SUBSET_INTERFACE_SUBSET);
            if (subsets.isEmpty()) {
                // no subsets declared - no further checking necessary
                return errors;
            }

            // This check takes no subset list because it only tests that the configuration field
            // exists; the later checks each walk the subsets themselves.
            errors.addAll(checkSubsetDefinitionExistsInClassDesign(design));

            errors.addAll(checkSubsetNameExistsInClassDesign(design, subsets));

            errors.addAll(checkSubsetPropertiesExistInClassDesign(design, subsets));

            errors.addAll(checkPropertyFromSubsetExistsInClassDesign(design, subsets));

            errors.addAll(checkPropertyTypesOfPropertiesInSubset(design, subsets));

            errors.addAll(checkPropertiesValueItemsFromSubsetExistInClassDesign(design, subsets));
        } catch (Exception e) {
            // Only the exception message is logged; the errors gathered so far are still returned.
            LOGGER.error("Could not execute subset validation rule: {}", e.getMessage());
        }
        return errors;
    }

    /**
     * For each subset, every property reference is compared with where that name is declared. A
     * name found among setting properties needs type "setting", and one found among acquisition
     * properties needs "acquisition". Example: a reference to "Volt_A" with type="acquisition",
     * where Volt_A is declared under setting, adds one error. A name declared in neither section
     * adds nothing here, and a name declared in both can add an error from each loop.
     */
    private List<FesaDocumentError> checkPropertyTypesOfPropertiesInSubset(DesignClass design, List<Element> subsets) {
        List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
        try {
            for (Element subset : subsets) {
                String subsetName = subset.getAttribute(NAME_ATTR);

                List<Element> subsetProperties =
                        design.getElements(XPATH_SUBSET_INTERFACE_SUBSET + XPATH_NAME_START + subsetName + XPATH_END);

                if (!subsetProperties.isEmpty()) {
                    for (Element p : subsetProperties) {

                        String pName = p.getAttribute(PROPERTY_NAME_REF_ATTR);
                        String pType = p.getAttribute(TYPE_ATTR);

                        // Both property queries are run again for every subset property, so the
                        // cost grows with references times declared properties.
                        List<Element> settingProperties = design.getElements(XPATH_SETTING_PROPERTY);
                        for (Element settingProperty : settingProperties) {

                            String spName = settingProperty.getAttribute(NAME_ATTR);
                            if (spName.equals(pName)) {
                                if (!pType.equals(TYPE_SETTING)) {
                                    if (pName.equals(spName)) {
                                        errors.add(new FesaDocumentError(ErrorLevel.ERROR,
                                                "Subsets: Wrong type for setting property '" + pName
                                                        + "' referenced in subset definition. Type must be setting.",
                                                -1, -1, null));
                                    }
                                }
                            }
                        }

                        List<Element> acquisitionProperties = design.getElements(XPATH_ACQUISITION_PROPERTY);
                        for (Element acquisitionProperty : acquisitionProperties) {
                            String apName = acquisitionProperty.getAttribute(NAME_ATTR);
                            if (apName.equals(pName)) {
                                if (!pType.equals(TYPE_ACQUISITION)) {
                                    if (pName.equals(apName)) {
                                        errors.add(new FesaDocumentError(ErrorLevel.ERROR,
                                                "Subsets: Wrong type for acquisition property '" + pName
                                                        + "' referenced in subset definition. Type must be acquisition.",
                                                -1, -1, null));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Could not execute subset validation rule: {}", e.getMessage());
        }

        return errors;
    }

    /**
     * Builds two maps: declared property name to its value-item names, and "subset/property" to
     * the value-item-name-ref values of that reference. It then reports every referenced item
     * missing from the matching property's list. Example: if Volt_A declares items "value" and
     * "unit" and subset S_1 references "status" for Volt_A, the error reads "property 'Volt_A'
     * does not contain value-item status in subset S_1.". A subset reference to a property absent
     * from the device interface adds no error here.
     */
    private List<FesaDocumentError> checkPropertiesValueItemsFromSubsetExistInClassDesign(DesignClass design, List<Element> subsets) {
        List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
        try {
            // extract all properties and their value-items
            Map<String, List<String>> propertyValueItems =
                    getPropertyValueItemsAsStringList(design.getDeviceInterfacePropertyElements());

            // extract the value-items from subsets
            List<Element> subsetInterfaces = design.getElements(XPATH_SUBSET_INTERFACE);
            // Only the first subset-interfaces element is read. execute reaches this point only
            // when subset elements exist under that path, so the list has at least one entry.
            Map<String, List<String>> valueItemsPerSubsetProperty = getSubsetValueItemsAsStringList(subsetInterfaces.get(0));

            for (Entry<String, List<String>> propertyEntry : propertyValueItems.entrySet()) {
                String propertyName = propertyEntry.getKey();
                List<String> list = propertyEntry.getValue();

                for (Entry<String, List<String>> subsetEntry : valueItemsPerSubsetProperty.entrySet()) {
                    String key = subsetEntry.getKey();
                    // Keys are built as subset name + "/" + property-name-ref, and names hold no
                    // "/", so the two parts give both back; "S_1/Volt_A" yields subset "S_1" and
                    // property "Volt_A".
                    String subsetName = key.split("/")[0];
                    String subsetPropertyName = key.split("/")[1];
                    List<String> listSubsetItems = subsetEntry.getValue();

                    // Entries are matched by property name alone, so one declared property is
                    // checked against its references in every subset.
                    if (propertyName.equals(subsetPropertyName)) {
                        for (String valueItemName : listSubsetItems) {
                            if (!list.contains(valueItemName)) {
                                errors.add(new FesaDocumentError(ErrorLevel.ERROR,
                                        "Subsets: property '" + propertyName + "' does not contain value-item "
                                                + valueItemName + " in subset " + subsetName + ".",
                                        -1, -1, null));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Could not execute subset validation rule: {}", e.getMessage());
        }

        return errors;
    }

    /**
     * One error is added per subset whose property-name-ref values are not all among the design's
     * property names, however many are missing. Example: with properties A and B, a subset
     * referencing A and C adds one error.
     */
    private List<FesaDocumentError> checkPropertyFromSubsetExistsInClassDesign(DesignClass design, List<Element> subsets) {
        List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
        try {
            List<Element> properties = design.getPropertyElements();
            for (Element subset : subsets) {
                String name = subset.getAttribute(NAME_ATTR);

                List<Element> subsetProperties =
                        design.getElements(XPATH_SUBSET_INTERFACE_SUBSET + XPATH_NAME_START + name + XPATH_END);

                if (!subsetProperties.isEmpty()) {
                    // containsAll ignores order and counts, so a reference repeated within a
                    // subset passes as long as the name exists.
                    if (!getStringList(properties, NAME_ATTR).containsAll(getStringList(subsetProperties, PROPERTY_NAME_REF_ATTR))) {
                        errors.add(new FesaDocumentError(ErrorLevel.ERROR,
                                "Property selected for subset " + name + " does not exist",
                                -1, -1, null));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Could not execute subset validation rule: {}", e.getMessage());
        }
        return errors;
    }

    /**
     * Only the first default element is read, and its full text content must equal the name
     * attribute of one of the declared subsets. Example: default "S_2" with only subset S_1
     * declared gives "Subset S_2 not defined".
     */
    private List<FesaDocumentError> checkSubsetNameExistsInClassDesign(DesignClass design, List<Element> subsets) {
        List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
        try {
            List<Element> subsetCfgDefault = design.getElements(XPATH_SUBSET_CONFIGURATION + "/default");

                if (subsetCfgDefault.isEmpty()) {
                    // no subset definition for the configuration means that no subset has been chosen for the
                    // class design.
                    return errors;
                }
                List<String> subsetsStrings = getStringList(subsets, NAME_ATTR);
                String name = subsetCfgDefault.get(0).getTextContent();
                if (!subsetsStrings.contains(name)) {
                    String message = "Subset " + name + " not defined";
                    errors.add(new FesaDocumentError(ErrorLevel.ERROR, message, -1, -1, null));
                }
        } catch (Exception e) {
            LOGGER.error("Could not execute subset validation rule: {}", e.getMessage());
        }

        return errors;
    }

    /**
     * Runs the same containment test, with the same message, as
     * checkPropertyFromSubsetExistsInClassDesign. Because execute calls both, a subset with an
     * unknown property reference gets that message twice.
     */
    private List<FesaDocumentError> checkSubsetPropertiesExistInClassDesign(DesignClass design, List<Element> subsets) {
        List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();

        try {
            List<Element> properties = design.getPropertyElements();
            // execute calls this only after finding subset elements, so this branch is reached
            // only by other callers.
            if (subsets.isEmpty()) {
                // no subsets defined - no checking of the subset properties is necessary
                return errors;
            }
            String subsetName = "";
            for (Element subset : subsets) {
                subsetName = subset.getAttribute(NAME_ATTR);

                List<Element> subsetProperties =
                        design.getElements(XPATH_SUBSET_INTERFACE_SUBSET + XPATH_NAME_START + subsetName + XPATH_END);

                if (!subsetProperties.isEmpty()) {
                    // check if the selected properties exist in the class design
                    if (!getStringList(properties, NAME_ATTR).containsAll(getStringList(subsetProperties, PROPERTY_NAME_REF_ATTR))) {
                        errors.add(new FesaDocumentError(ErrorLevel.ERROR,
                                "Property selected for subset " + subsetName + " does not exist",
                                -1, -1, null));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Could not execute subset validation rule: {}", e.getMessage());
        }

        return errors;
    }

    /**
     * Only the presence of the subset configuration field is tested. execute calls this only when
     * subsets are declared, which matches the wording of the message.
     */
    private List<FesaDocumentError> checkSubsetDefinitionExistsInClassDesign(DesignClass design) {
        List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
        try {

                List<Element> subsetCfg = design.getElements(XPATH_SUBSET_CONFIGURATION);
                if (subsetCfg.isEmpty()) {
                    String message = "Subset configuration mandatory if subset interfaces are defined.";
                    errors.add(new FesaDocumentError(ErrorLevel.ERROR, message, -1, -1, null));
                }
        } catch (Exception e) {
            LOGGER.error("Could not execute subset validation rule: {}", e.getMessage());
        }
        return errors;
    }

    @Override
    public boolean fix(File projectPath, FesaEntity entity) {
        // Subset problems are never repaired automatically; false reports that no change was made.
        return false;
    }

    /**
     * Returns one entry per element, in input order, with duplicates kept, which the containsAll
     * and contains tests above rely on.
     */
    private List<String> getStringList(List<Element> elements, String attribute) {
        List<String> list = new ArrayList<String>();
        for (Element e : elements) {
            list.add(e.getAttribute(attribute));
        }

        return list;
    }

    private Map<String, List<String>> getPropertyValueItemsAsStringList(List<Element> properties) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (Element property : properties) {
            if (property.hasChildNodes()) {
                NodeList items = property.getChildNodes();
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < items.getLength(); i++) {
                    Node item = items.item(i);
                    // Text and comment nodes between the value items are skipped by this test.
                    if (item instanceof Element) {
                        String nodeName = ((Element) item).getTagName();
                        if (nodeName.equals("value-item") || nodeName.equals("min-value-item")
                                || nodeName.equals("max-value-item") || nodeName.equals("units-value-item")) {
                            if (item.hasAttributes()) {
                                NamedNodeMap attributes = item.getAttributes();
                                if (attributes.getLength() > 0) {
                                    Node a = attributes.getNamedItem("name");
                                    if (a != null) {
                                        String valueItemName = a.getNodeValue();
                                        list.add(valueItemName);
                                    }
                                }
                            }
                        }
                    }
                }
                String propertyName = property.getAttributes().getNamedItem("name").getNodeValue();
                // If two properties share a name, HashMap.put keeps only the list of the later
                // one.
                map.put(propertyName, list);
            }
        }
        return map;
    }


    /**
     * Walks four levels below subset-interfaces: subset, property reference, a nested child, and
     * then that child's children. A value-item-name-ref is taken only from the last level, not
     * from the property reference's direct children. Each result is keyed by subset name, "/", and
     * property-name-ref.
     */
    private Map<String, List<String>> getSubsetValueItemsAsStringList(Element subsetDefinition) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        if (subsetDefinition.hasChildNodes()) {
            NodeList subsets = subsetDefinition.getChildNodes();
            for (int i = 0; i < subsets.getLength(); i++) {
                Node subset = subsets.item(i);
                // Whitespace text nodes between subsets keep the empty name, but they have no
                // children and so add no map entry.
                String subsetName = "";
                if (subset instanceof Element) {
                    subsetName = subset.getAttributes().getNamedItem("name").getNodeValue();
                }

                if (subset.hasChildNodes()) {
                    NodeList properties = subset.getChildNodes();
                    for (int j = 0; j < properties.getLength(); j++) {
                        Node property = properties.item(j);

                        // A property reference with no child nodes gets no map entry, so its value
                        // items are never compared in
                        // checkPropertiesValueItemsFromSubsetExistInClassDesign.
                        if (property.hasChildNodes()) {
                            NodeList items = property.getChildNodes();
                            List<String> list = new ArrayList<String>();
                            for (int k = 0; k < items.getLength(); k++) {
                                Node valueItem = items.item(k);
                                if (valueItem.hasChildNodes()) {
                                    NodeList vi = valueItem.getChildNodes();
                                    for (int l = 0; l < vi.getLength(); l++) {
                                        Node v = vi.item(l);

                                        if (v.hasAttributes()) {
                                            NamedNodeMap attributes = v.getAttributes();
                                            if (attributes.getLength() > 0) {
                                                Node a = attributes.getNamedItem(VALUE_ITEM_NAME_REF_ATTR);
                                                if (a != null) {
                                                    String valueItemNameRef = a.getNodeValue();
                                                    list.add(valueItemNameRef);
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                            // A property node without property-name-ref makes getNamedItem return
                            // null, and this line throws; the exception is caught and logged by
                            // the caller.
                            String propertyNameRef =
                                    property.getAttributes().getNamedItem(PROPERTY_NAME_REF_ATTR).getNodeValue();
                            // A property referenced twice in the same subset yields the same key,
                            // so the later list replaces the earlier one.
                            map.put(subsetName + "/" + propertyNameRef, list);
                        }
                    }
                }
            }
        }

        return map;
    }
}
