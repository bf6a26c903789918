/*
 * Finds the XSD design schema for a class instance and reads from it the timing domain data
 * fields, the event types and whether a device tag is mandatory; it also pretty-prints XML and
 * reads a document's schema location. getDesignInstantiationSchema resolves the design schema by
 * following the instantiation schema's first include to a deploy-unit schema, then checking each
 * of that schema's includes for the class's events-mapping type. isTimingField,
 * getTimingDomainDataFields and isDeviceTagMandatory all start from that lookup and re-parse the
 * files on every call. The only shared state is the logger, and most failures are logged and
 * turned into false, null or empty results.
 */
package cern.fesa.model.instance.serialize.util;

import cern.fesa.model.instance.FesaClassInstance;
import cern.fesa.model.instance.mutable.MutableDimension;
import cern.fesa.model.instance.mutable.MutableFieldInstance;
import cern.fesa.model.instance.mutable.MutableMultiDimFieldInstance;
import cern.fesa.model.instance.mutable.impl.MutableDeviceFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDimensionImpl;
import cern.fesa.model.instance.mutable.impl.MutableMultiDimFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingFieldInstanceImpl;
import cern.fesa.model.instance.util.DeviceFieldCategory;
import cern.fesa.model.instance.util.EventInstanceType;
import cern.fesa.model.instance.util.MultiDimensionalFieldType;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utilities class for the instance xml serializer
 */
public class XmlSerializerUtils {

    /**
     * Most parse failures are logged here instead of thrown; formatXml is the one method that
     * throws.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(XmlSerializerUtils.class);

    /**
     * Tag names include the literal "xsd:" prefix because DOM getElementsByTagName matches the
     * qualified name, so these lookups only find schemas that use this prefix.
     */
    private static final String XSD_ATTRIBUTE_TAG = "xsd:attribute";
    private static final String XSD_ELEMENT_TAG = "xsd:element";
    private static final String XSD_CHOICE_TAG = "xsd:choice";
    private static final String XSD_COMPLEX_TYPE_TAG = "xsd:complexType";
    private static final String XSD_INCLUDE_TAG = "xsd:include";
    private static final String XSD_SEQUENCE_TAG = "xsd:sequence";

    /**
     * Returns true when the first xsd:element named timingDomainDataFieldName has, as its first
     * nested xsd:element, one whose type attribute is exactly "TimingFieldNameType".
     */
    public static boolean isTimingField(String instanceSchemaLocation, String timingDomainDataFieldName,
            FesaClassInstance classInstance) {


        File fDesignSchema = getDesignInstantiationSchema(instanceSchemaLocation, classInstance);
        try {
            Document schema = XmlUtils.buildDocument(fDesignSchema);

            NodeList nl = schema.getElementsByTagName(XSD_ELEMENT_TAG);
            Element eField = null;
            int i = 0;
            // Scans in document order and stops at the first element whose name matches, or when
            // the list runs out.
            do {
                Element e = (Element) nl.item(i);
                if (e.getAttribute("name").equals(timingDomainDataFieldName)) {
                    eField = e;
                }
                i++;
            } while (i < nl.getLength() && eField == null);

            if (eField != null) {
                // The first descendant xsd:element of the field definition is treated as its value
                // element, and its type decides the result.
                Element eValue = (Element) eField.getElementsByTagName(XSD_ELEMENT_TAG).item(0);
                if (eValue.getAttribute("type").equals("TimingFieldNameType")) {
                    return true;
                }
            }

            return false;

        } catch (IllegalArgumentException | ParserConfigurationException | SAXException | IOException e) {
            LOGGER.error(String.format("Unable to determine type of timing domain data field (design class of %s)",
                    classInstance.getName()));
            return false;
        }

    }

    /**
     * Works in two passes: every field is built first, then dimensions that point at other fields
     * by name are bound. This order lets a dimension refer to a field that appears later in the
     * sequence.
     */
    public static List<MutableFieldInstance> getTimingDomainDataFields(String instanceSchemaLocation,
            FesaClassInstance classInstance) {
        List<MutableFieldInstance> fields = new ArrayList<>();

        // A null sequence means either the timing domain type is absent or the schema failed to
        // parse; both cases yield an empty list.
        Element eFieldSequence = getXsdTimingFieldSequenceElement(instanceSchemaLocation, classInstance);
        if (eFieldSequence == null) {
            return fields;
        }

        // Filled by parseDimensionFromXsd with each unbound dimension and the name of the field it
        // refers to.
        Map<MutableDimension, String> dimFieldRefs = new HashMap<>();

        /* Parse the field Sequence */
        NodeList nl = eFieldSequence.getChildNodes();
        // Only element children become fields, so whitespace text nodes between them are skipped.
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                fields.add(parseXsdTimingField((Element) n, dimFieldRefs, classInstance, instanceSchemaLocation));
            }
        }

        /* Create a map of the mutable fields for the field references in the dimensions */
        Map<String, MutableFieldInstance> fieldByName = new HashMap<>();
        // When two fields share a name, the later one overwrites the earlier in this map.
        fields.stream().forEach(x -> fieldByName.put(x.getName(), x));

        for (Map.Entry<MutableDimension, String> entry : dimFieldRefs.entrySet()) {
            // A reference to a name with no matching field gives null from the map, and that null
            // is what the dimension receives.
            MutableFieldInstance field = fieldByName.get(entry.getValue());
            entry.getKey().setField(field);
        }

        return fields;

    }

    /**
     * Looks for the complexType named after the class plus "TimingDomainDataType"; for a class
     * "Foo" that is "FooTimingDomainDataType". Returns null when that type is missing or the
     * schema cannot be parsed.
     */
    private static Element getXsdTimingFieldSequenceElement(String instanceSchemaLocation,
            FesaClassInstance classInstance) {

        File fDesignSchema = getDesignInstantiationSchema(instanceSchemaLocation, classInstance);

        Element fieldSequence = null;

        try {
            Document schema = XmlUtils.buildDocument(fDesignSchema);

            /* Find the complexType corresponding to the timing domain data type */
            NodeList nl = schema.getElementsByTagName(XSD_COMPLEX_TYPE_TAG);
            Element eTimingDomain = null;
            int i = 0;
            do {
                Element e = (Element) nl.item(i);
                if (e.getAttribute("name").equals(classInstance.getName() + "TimingDomainDataType")) {
                    eTimingDomain = e;
                }
                i++;
            } while (i < nl.getLength() && eTimingDomain == null);

            if (eTimingDomain == null) {
                return fieldSequence;
            }

            /* Get the field sequence of the first element of the complex type */
            Element eConfiguration = (Element) eTimingDomain.getElementsByTagName(XSD_ELEMENT_TAG).item(0);
            fieldSequence = (Element) eConfiguration.getElementsByTagName(XSD_SEQUENCE_TAG).item(0);

            return fieldSequence;

        } catch (IllegalArgumentException | ParserConfigurationException | SAXException | IOException e) {
            LOGGER.error(String.format("Unable to retrieve the timing domain data fields (design class of %s)",
                    classInstance.getName()));
        }

        return fieldSequence;
    }

    /**
     * Builds one field from its xsd:element definition. Timing fields become
     * MutableTimingFieldInstanceImpl; all others are shaped by parseXsdFieldAttributes. Both kinds
     * get their id reference from the schema.
     */
    private static MutableFieldInstance parseXsdTimingField(Element eField,
            Map<MutableDimension, String> dimFieldRefs, FesaClassInstance classInstance, String instanceSchemaLocation) {

        String fieldName = eField.getAttribute("name");

        NodeList attrChildren = eField.getElementsByTagName(XSD_ATTRIBUTE_TAG);
        // The id reference is the "fixed" value of the last xsd:attribute descendant; with three
        // attribute descendants that is item(2).
        String idRef = ((Element) attrChildren.item(attrChildren.getLength() - 1)).getAttribute("fixed");

        MutableFieldInstance field;
        // isTimingField resolves and parses the design schema again for each field.
        if (isTimingField(instanceSchemaLocation, fieldName, classInstance)) {
            field = new MutableTimingFieldInstanceImpl(fieldName, "");
        } else {
            // getElementsByTagName searches all descendants, so nested xsd:element entries under
            // the first sequence are counted too, and this count drives the field shape.
            NodeList attributes = ((Element) eField.getElementsByTagName(XSD_SEQUENCE_TAG).item(0))
                    .getElementsByTagName(XSD_ELEMENT_TAG);
            field = parseXsdFieldAttributes(fieldName, attributes, dimFieldRefs, classInstance);
        }
        field.setIdRef(idRef);

        return field;
    }

    /**
     * The number of xsd:element entries picks the shape. One gives a plain configuration device
     * field. Two gives a multi-dimensional field with one dimension parsed from item 0. Three adds
     * a second dimension parsed from item 1. The last entry is never parsed as a dimension.
     */
    private static MutableFieldInstance parseXsdFieldAttributes(String fieldName, NodeList attributes,
            Map<MutableDimension, String> dimFieldRefs, FesaClassInstance classInstance) {

        /* Create a single device field instance if there is only 1 attribute ("value") */
        if (attributes.getLength() == 1) {
            return new MutableDeviceFieldInstanceImpl(fieldName, "",
                    DeviceFieldCategory.CONFIGURATION, null);
        }

        /*
         * Else, create a multi dimensional device field instance - Initialize the multi dim field instance and set the
         * first dimension
         */
        MutableMultiDimFieldInstance field = initializeMultiDimFieldFromXsd(fieldName, attributes);
        String firstDimensionName = ((Element) attributes.item(0)).getAttribute("name");

        /* Add specific handling for Arrays when using the dim2 (array of 1st dimension) */
        if (firstDimensionName.equals("dim2")) {
            // When the first entry is "dim2", an empty dimension is added first, so the parsed
            // dimension occupies the second position.
            field.addDimension(Optional.empty());
        }

        field.addDimension(Optional.of(parseDimensionFromXsd((Element) attributes.item(0), dimFieldRefs, classInstance)));

        if (attributes.getLength() == 3) {
            field.addDimension(Optional.of(parseDimensionFromXsd((Element) attributes.item(1), dimFieldRefs, classInstance)));
        }

        return field;

    }

    /**
     * Chooses the field type from the first entry's name: "dim", "dim1" and "dim2" give ARRAY;
     * "number-of-points" and "number-of-functions" give FUNCTION; any other name leaves the result
     * null.
     */
    private static MutableMultiDimFieldInstance initializeMultiDimFieldFromXsd(String fieldName,
            NodeList attributes) {
        MutableMultiDimFieldInstance field = null;

        Element firstDimension = (Element) attributes.item(0);
        String firstDimensionName = firstDimension.getAttribute("name");

        switch (firstDimensionName) {
        case "dim":
            field = new MutableMultiDimFieldInstanceImpl(fieldName, "",
                    DeviceFieldCategory.CONFIGURATION, null, MultiDimensionalFieldType.ARRAY);
            break;

        case "dim1":
        case "dim2":
            field = new MutableMultiDimFieldInstanceImpl(fieldName, "",
                    DeviceFieldCategory.CONFIGURATION, null, MultiDimensionalFieldType.ARRAY);
            break;

        case "number-of-points":
        case "number-of-functions":
            field = new MutableMultiDimFieldInstanceImpl(fieldName, "",
                    DeviceFieldCategory.CONFIGURATION, null, MultiDimensionalFieldType.FUNCTION);
            break;

        default:
            break;
        }

        return field;
    }

    /**
     * The dimension kind comes from the name of the first xsd:attribute inside the element.
     * "value" gives a dimension built with 0. "global-config-field-name-ref" binds at once to the
     * global device field named by "fixed". "config-field-name-ref" leaves the dimension unbound
     * and records it for later binding. Any other name is logged and returns null.
     */
    private static MutableDimension parseDimensionFromXsd(Element dimensionElement,
            Map<MutableDimension, String> dimFieldRefs, FesaClassInstance classInstance) {
        MutableDimension dim = null;

        Element attribute = (Element) dimensionElement.getElementsByTagName(XSD_ATTRIBUTE_TAG).item(0);
        switch (attribute.getAttribute("name")) {
        case "value":
            dim = new MutableDimensionImpl(0);
            break;

        case "global-config-field-name-ref":
            String globalFieldName = attribute.getAttribute("fixed");
            // The global device's field is cast to MutableFieldInstance, so that field must be a
            // mutable instance.
            dim = new MutableDimensionImpl((MutableFieldInstance) classInstance.getGlobalDeviceInstance().getField(globalFieldName));
            break;

        case "config-field-name-ref":
            String fieldName = attribute.getAttribute("fixed");
            dim = new MutableDimensionImpl();
            // The dimension object is the map key, so binding later relies on this same instance
            // being kept in the field.
            dimFieldRefs.put(dim, fieldName);
            break;

        default:
            LOGGER.error("Unknown dimension type while parsing from xsd");
            return dim;
        }

        return dim;
    }

    /**
     * Method parsing all the event types from an xsd schema.
     *
     * @param designSchema The xsd schema file
     * @return the event types by event name, or <code>null</code> if no events mapping sequence is found
     */
    public static Map<String, EventInstanceType> parseEventTypes(File designSchema, FesaClassInstance classInstance) {

        // Returns an empty map when the schema is null or parsing fails, but null when no
        // events-mapping type or sequence exists, so callers must handle both.
        Map<String, EventInstanceType> eventTypes = new HashMap<>();

        if (designSchema == null) {
            return eventTypes;
        }

        try {
            Document dClassSchema = XmlUtils.buildDocument(designSchema);

            /* Get the desired complex type */
            NodeList nd = dClassSchema.getElementsByTagName(XSD_COMPLEX_TYPE_TAG);
            Element eEvtMappings = null;
            for (int i = 0; i < nd.getLength(); i++) {
                Element e = (Element) nd.item(i);

                // The first complexType whose name ends with "EventsMappingType" is used, whatever
                // class prefix it carries.
                if (e.getAttribute("name").endsWith("EventsMappingType")) {
                    eEvtMappings = e;
                    break;
                }
            }

            if (eEvtMappings == null) {
                return null;
            }

            /* From the complex type, get the sequence element list */
            nd = eEvtMappings.getElementsByTagName(XSD_SEQUENCE_TAG);
            if (nd.getLength() == 0) {
                return null;
            }

            // Each element child of the first sequence describes one event, keyed by its name
            // attribute.
            nd = nd.item(0).getChildNodes();
            /* Go through all the element of the list (associated to each event) and determine the event name + type */
            for (int i = 0; i < nd.getLength(); i++) {

                /* Check that it is an Element (and not a strange space added in xml parsing) */
                if (nd.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                Element eEvent = (Element) nd.item(i);
                // The event's first xsd:choice holds its allowed type elements.
                Element eChoice = (Element) eEvent.getElementsByTagName(XSD_CHOICE_TAG).item(0);
                String eventName = eEvent.getAttribute("name");

                // A choice with two or more elements is classed as GENERIC; with exactly one, that
                // element's name is passed to EventInstanceType.getEnum.
                if (eChoice.getElementsByTagName(XSD_ELEMENT_TAG).getLength() > 1) { /* If it is a generic */
                    eventTypes.put(eventName, EventInstanceType.GENERIC);
                }

                else { /* Otherwise the type is the name of the single choice element */
                    Element eType = (Element) eChoice.getElementsByTagName(XSD_ELEMENT_TAG).item(0);
                    String type = eType.getAttribute("name");
                    eventTypes.put(eventName, EventInstanceType.getEnum(type));
                }
            }

            return eventTypes;

        } catch (ParserConfigurationException | SAXException | IOException e) {
            LOGGER.error(String.format("Unable to parse events type information from xsd design schema (design class of %s)",
                    classInstance.getName()));
            return eventTypes;
        }

    }

    /**
     * Check with the xsd XML schema if the global configuration or control device has the field tag added by default.
     *
     * @param instanceSchemaLocation the schema for the instance file
     * @param tagName             the tag to look for
     * @return <code>true</code> if the tag is mandatory, <code> false</code> otherwise
     */
    public static boolean isDeviceTagMandatory(String instanceSchemaLocation, String tagName,
            FesaClassInstance classInstance, boolean globalDevice) {
        // Returns false both when the design schema cannot be found and when parsing fails, so a
        // missing schema reads as "not mandatory".
        File designSchema = getDesignInstantiationSchema(instanceSchemaLocation, classInstance);
        if (designSchema == null) {
            LOGGER.warn("Design schema not found, field tags may be incorrect for the device when writing the instance file.");
            return false;
        }

        try {
            Document document = XmlUtils.buildDocument(designSchema);
            // Builds the type name from the class name: for class "Foo", a global device gives
            // "FooGlobalDeviceInstanceType" and any other device gives "FooDeviceInstanceType".
            String tag = "DeviceInstanceType";
            if (globalDevice) {
                tag = "Global" + tag;
            }
            tag = classInstance.getName() + tag;
            Element e = XmlUtils.getFirstChildElement(document.getDocumentElement(), XSD_COMPLEX_TYPE_TAG, tag);

            // The tag counts as mandatory only when XmlUtils.getFirstChildElement finds an
            // xsd:element named tagName under the complexType it returned.
            if (XmlUtils.getFirstChildElement(e, XSD_ELEMENT_TAG, tagName) != null) {
                return true;
            } else {
                return false;
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            LOGGER.error("Unable to parse design schema for class " + classInstance.getName() + ".");
        }
        return false;
    }

    /**
     * Re-serializes the XML through an identity Transformer with indentation turned on; any
     * failure is wrapped in a RuntimeException.
     */
    public static String formatXml(String xml) {
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StringWriter stringWriter = new StringWriter();
            StreamResult xmlOutput = new StreamResult(stringWriter);
            TransformerFactory transformerFactory = TransformerFactory.newDefaultInstance();
            /* Do not resolve external DTDs or stylesheets */
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty("indent", "yes");
            // The standard "indent" property does not set a width; this processor-specific key
            // sets it to four spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(xmlInput, xmlOutput);
            return xmlOutput.getWriter().toString();
        } catch (Exception e) {
            throw new RuntimeException("Error formatting XML", e);
        }
    }

    /**
     * Reads the root's xsi:noNamespaceSchemaLocation and removes every "file:", so "file:/a/b.xsd"
     * becomes "/a/b.xsd". A missing attribute gives an empty string, because DOM getAttribute
     * returns "" when the attribute is absent.
     */
    public static String getInstantiationSchemaLocation(Document instantiationDocument) {
        Element instantiationUnit = instantiationDocument.getDocumentElement();
        return instantiationUnit.getAttribute("xsi:noNamespaceSchemaLocation").replace("file:", "");
    }

    /**
     * Get the FESA xsd Class schema <code>File</code>.
     *
     * @param instanceSchemaLocation the location of the FESA instantiation Schema.
     * @param classInstance          The <code>FesaClassInstance</code>.
     *
     * @return xsdFile, the xsd Class schema <code>File</code>.
     */
    public static File getDesignInstantiationSchema(String instanceSchemaLocation,
            FesaClassInstance classInstance) {

        // A null location short-circuits to null; the other methods then log or return their
        // default result.
        if (instanceSchemaLocation == null) {
            return null;
        }

        File fecInstantiationSchema = new File(instanceSchemaLocation);

        try {
            Document documentInstantiationSchema = XmlUtils.buildDocument(fecInstantiationSchema);
            NodeList nodeList = documentInstantiationSchema.getElementsByTagName(XSD_INCLUDE_TAG);
            // Only the first xsd:include of the instantiation schema is treated as the deploy-unit
            // schema.
            Element schemaDU = (Element) nodeList.item(0);
            String schemaDUName = schemaDU.getAttribute("schemaLocation");

            // Splits off the file name to get the folder, keeping its trailing slash:
            // "/x/y/inst.xsd" gives fileName "inst.xsd" and folder "/x/y/".
            String[] pathParts = instanceSchemaLocation.split("/");
            String fileName = pathParts[pathParts.length - 1];

            String folder = instanceSchemaLocation.substring(0, instanceSchemaLocation.lastIndexOf(fileName));
            File deployUnitSchema = new File(folder + schemaDUName);
            nodeList = XmlUtils.buildDocument(deployUnitSchema).getElementsByTagName(XSD_INCLUDE_TAG);

            File designSchema = null;

            for (int i = 0; i < nodeList.getLength(); i++) {
                String location = ((Element) nodeList.item(i)).getAttribute("schemaLocation");

                /* Check if the path is absolute */
                String schemaLocation;
                // Relative includes are resolved against the instantiation schema's folder, not
                // the deploy-unit schema's folder.
                if (location.startsWith("/")) {
                    schemaLocation = location;
                } else {
                    schemaLocation = folder + location;
                }

                File schemaFile = new File(schemaLocation);
                // Includes that point at non-existent files are skipped instead of failing the
                // search.
                if (schemaFile.exists()) {

                    Document documentClassSchema = XmlUtils.buildDocument(schemaFile);
                    NodeList complexTypes = documentClassSchema.getElementsByTagName(XSD_COMPLEX_TYPE_TAG);

                    Element eventMappings = null;
                    for (int j = 0; j < complexTypes.getLength(); j++) {
                        Element e = (Element) complexTypes.item(j);
                        if (e.getAttribute("name").endsWith("EventsMappingType")) {
                            eventMappings = e;
                            break;
                        }
                    }

                    if (eventMappings != null) {
                        String nodeName = eventMappings.getAttribute("name");
                        // The prefix before "EventsMappingType" must equal the class name;
                        // "FooEventsMappingType" matches class "Foo", and the first matching
                        // include wins.
                        int subIndex = nodeName.lastIndexOf("EventsMappingType");
                        if (nodeName.substring(0, subIndex).equals(classInstance.getName())) {
                            designSchema = schemaFile;
                            break;
                        }
                    }
                }
            }

            if (designSchema == null) {
                // A failed search is raised as an IOException so that the same catch logs the
                // warning and returns null.
                throw new IOException();
            }

            return designSchema;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            LOGGER.warn(String.format("Unable to locate xsd class schema (design class of %s), try to re-synchronize the code",
                    classInstance.getName()));
            return null;
        }
    }

}
