/*
 * Checks the min, max and default bounds declared on variable-size dimensions of value-items and
 * fields in a DesignClass, and reports each broken bound as an error carrying the XPath of the
 * offending element. execute walks the value-items first: it parses their dimensions, checks that
 * each dimension's own bounds are ordered, and groups the parsed dimensions by the field name they
 * reference. It then walks the fields, checks them the same way, and compares each field slot by
 * slot with every value-item grouped under its name. The value-item pass must run first because
 * the field pass reads the map it fills. Any exception stops the rule and is logged, and the
 * errors added so far are returned.
 */
package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class VariableDimArrayRule implements ValidationRule {

    private static final Logger LOGGER = LoggerFactory.getLogger(VariableDimArrayRule.class);

    /**
     * Parsed bounds of one variable dimension; a bound stays null when its min, max or default
     * child is absent, and null bounds are skipped by every check.
     */
    private static class VariableDimensionValues {
	private Element variableDimElement;
	private Integer minValue;
	private Integer maxValue;
	private Integer defaultValue;
    }

    /**
     * Parsed dimensions of one value-item or field, with parent kept so the field's name attribute
     * can be read when building reference errors.
     */
    private static class VariableDimensions {
	private final Element parent;
	/**
	 * One slot per dimension in a fixed order, filled by parseVariableDimensionValues and null
	 * before that; a slot is null when its variable-dim element is missing.
	 */
	List<VariableDimensionValues> dimensions;

	public VariableDimensions(Element parent) {
	    this.parent = parent;
	}
    }

    @Override
    public List<FesaDocumentError> execute(File projectPath, FesaEntity entity) {
	List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
	// Keyed by the field-name-ref text, so several value-items naming the same field share one
	// list, kept in document order.
	Map<String, List<VariableDimensions>> valueItemsReferencingFields = new HashMap<String, List<VariableDimensions>>();

	try {
	    // Any other entity type gets an empty list.
	    if (entity instanceof DesignClass) {
		DesignClass design = (DesignClass) entity;

		// Get all value-items and check that the dimensions are fine.
		// If they reference a data field, store the dimensions for that data field for later use
		List<Element> valueItems = design.getValueItemElements();
		for (Element valueItem : valueItems) {
		    VariableDimensions itemDimensions = getVariableDimensions(entity, valueItem);
		    // Null means the element has no array, 2D array, function or function-list child, so
		    // it has no variable dimensions to check.
		    if (itemDimensions == null) {
			continue;
		    }
		    errors.addAll(addDimErrors(entity, itemDimensions));
		    Element fieldRef = getDataFieldRef(entity, valueItem);
		    if (fieldRef != null) {
			// This value-item references a field, the dimensions of the item and the dimensions of the referenced
			// field are related.
			String fieldName = fieldRef.getAttribute("field-name-ref");
			List<VariableDimensions> valueItemsReferencingField = valueItemsReferencingFields.get(fieldName);
			if (valueItemsReferencingField == null) {
			    valueItemsReferencingField = new ArrayList<VariableDimensions>();
			    valueItemsReferencingFields.put(fieldName, valueItemsReferencingField);
			}
			valueItemsReferencingField.add(itemDimensions);
		    }
		}

		// Get all fields and check that the dimensions are fine.
		// Afterwards, check if there is any value-item referencing this field and do some checks as well.
		List<Element> fields = design.getFieldElements();
		for (Element field : fields) {
		    VariableDimensions fieldDimensions = getVariableDimensions(entity, field);
		    if (fieldDimensions == null) {
			continue;
		    }
		    errors.addAll(addDimErrors(entity, fieldDimensions));
		    // Matched on the field's name attribute. A field that no value-item references gets
		    // null here, and a value-item naming a field that does not exist is never compared
		    // with anything.
		    List<VariableDimensions> referencingValueItems = valueItemsReferencingFields.get(field.getAttribute("name"));
		    if (referencingValueItems != null) {
			errors.addAll(addDataFieldRefErrors(entity, fieldDimensions, referencingValueItems));
		    }
		}
		return errors;
	    }
	} catch (Exception e) {
	    LOGGER.error("Could not execute value-item range rule: " + e.getMessage(), e);
	}
	return errors;
    }

    /**
     * The shapes are tried in order (1D array, 2D array, function, function-list) and the first
     * match wins. This yields one slot for array and function, and two slots for array2D (dim1,
     * dim2) and function-list (number of functions, then number of points).
     */
    private VariableDimensions getVariableDimensions(FesaEntity entity, Element element) throws FesaException {
	VariableDimensions result = new VariableDimensions(element);
	Element arrayElement = getArray(entity, element);
	if (arrayElement != null) {
	    Element variableDim = getVariableDim(entity, arrayElement);
	    // variableDim may be null here; it then becomes a null slot rather than an error.
	    parseVariableDimensionValues(entity, result, variableDim);
	    return result;
	}

	Element array2DElement = getArray2D(entity, element);
	if (array2DElement != null) {
	    Element variableDim1 = getVariableDim1(entity, array2DElement);
	    Element variableDim2 = getVariableDim2(entity, array2DElement);
	    parseVariableDimensionValues(entity, result, variableDim1, variableDim2);
	    return result;
	}

	Element functionElement = getFunction(entity, element);
	if (functionElement != null) {
	    Element variableDim = getVariableNumberOfPoints(entity, functionElement);
	    parseVariableDimensionValues(entity, result, variableDim);
	    return result;
	}

	Element functionListElement = getFunctionList(entity, element);
	if (functionListElement != null) {
	    Element variableDim1 = getVariableNumberOfFunctions(entity, functionListElement);
	    Element variableDim2 = getVariableNumberOfPoints(entity, functionListElement);
	    parseVariableDimensionValues(entity, result, variableDim1, variableDim2);
	    return result;
	}
	return null;
    }

    /**
     * Integer.parseInt does not trim, so text such as " 3" throws, and the exception reaches
     * execute's catch.
     */
    private void parseVariableDimensionValues(FesaEntity entity, VariableDimensions dimensions, Element... elements) throws NumberFormatException,
	    FesaException {
	// Slots are added in argument order, so index i names the same dimension when a value-item and
	// a field are compared later.
	dimensions.dimensions = new ArrayList<VariableDimensionValues>(elements.length);
	for (Element element : elements) {
	    // The null placeholder keeps later slots at their positions.
	    if (element == null) {
		dimensions.dimensions.add(null);
		continue;
	    }
	    VariableDimensionValues values = new VariableDimensionValues();
	    values.variableDimElement = element;
	    Element minValue = getMinValue(entity, element);
	    Element maxValue = getMaxValue(entity, element);
	    Element defaultValue = getDefaultValue(entity, element);
	    if (minValue != null) {
		values.minValue = Integer.parseInt(minValue.getTextContent());
	    }
	    if (maxValue != null) {
		values.maxValue = Integer.parseInt(maxValue.getTextContent());
	    }
	    if (defaultValue != null) {
		values.defaultValue = Integer.parseInt(defaultValue.getTextContent());
	    }
	    dimensions.dimensions.add(values);
	}
    }

    /**
     * The bounds must satisfy min <= default <= max, and each pair is tested only when both are
     * present. Example: min 5, default 3, max 4 gives "min/default" and "min/max" errors, but no
     * "default/max" error since 3 <= 4. Equal values pass.
     */
    private List<FesaDocumentError> addDimErrors(FesaEntity entity, VariableDimensions dimensions) throws FesaException {
	List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
	for (VariableDimensionValues values : dimensions.dimensions) {
	    if (values != null) {
		Integer minValue = values.minValue;
		Integer maxValue = values.maxValue;
		Integer defaultValue = values.defaultValue;
		if (minValue != null && defaultValue != null) {
		    if (minValue > defaultValue) {
			errors.add(buildError(values.variableDimElement, "min", "default"));
		    }
		}
		if (minValue != null && maxValue != null) {
		    if (minValue > maxValue) {
			errors.add(buildError(values.variableDimElement, "min", "max"));
		    }
		}
		if (defaultValue != null && maxValue != null) {
		    if (defaultValue > maxValue) {
			errors.add(buildError(values.variableDimElement, "default", "max"));
		    }
		}
	    }

	}
	return errors;
    }

    /**
     * Evaluates the values in two specified dimensional elements and returns whether the first dimensional element holds a dimensional value that is
     * greater than the second dimensional element.
     * 
     * @param dim1 the first dimensional element
     * @param dim2 the second dimensional element
     * @return whether the first parameter holds a value that is larger than the value stored in the second parameter.
     */
    public boolean greaterThan(Element dim1, Element dim2) {
	int min = Integer.parseInt(dim1.getTextContent());
	int max = Integer.parseInt(dim2.getTextContent());

	// The comparison is strict, so equal texts such as "4" and "4" give false.
	if (min > max) {
	    return true;
	}
	return false;
    }

    private List<FesaDocumentError> addDataFieldRefErrors(FesaEntity entity, VariableDimensions fieldDimensions,
	    List<VariableDimensions> valueItemsDimensions) throws FesaException {
	List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
	// The name is read once from the field element and used in every reference message for this
	// field.
	String fieldName = fieldDimensions.parent.getAttribute("name");
	for (VariableDimensions valueItemDimensions : valueItemsDimensions) {
	    errors.addAll(addDimRefErrors(entity, valueItemDimensions, fieldDimensions, fieldName));
	}

	return errors;
    }

    /**
     * Checks one value-item against its field, slot by slot. A bound set on the value-item needs
     * the same bound on the field. The value-item's min must then be no lower than the field's
     * min, and its default and max no higher than the field's default and max.
     */
    private List<FesaDocumentError> addDimRefErrors(FesaEntity entity, VariableDimensions varDimValueItem, VariableDimensions varDimField,
	    String fieldName) throws FesaException {
	List<FesaDocumentError> errors = new LinkedList<FesaDocumentError>();
	// The loop runs over the dimensions that both have and pairs them by position, so a
	// one-dimensional value-item on a two-dimensional field is compared on the first only.
	for (int i = 0; i < Math.min(varDimField.dimensions.size(), varDimValueItem.dimensions.size()); i++) {
	    VariableDimensionValues valueItemDimensions = varDimValueItem.dimensions.get(i);
	    VariableDimensionValues fieldDimensions = varDimField.dimensions.get(i);

	    // These stay null when the value-item lacks this slot, so a missing slot on the value-item
	    // raises nothing.
	    Integer minVarDimValueItem = null;
	    Integer defaultVarDimValueItem = null;
	    Integer maxVarDimValueItem = null;
	    if (valueItemDimensions != null) {
		minVarDimValueItem = valueItemDimensions.minValue;
		defaultVarDimValueItem = valueItemDimensions.defaultValue;
		maxVarDimValueItem = valueItemDimensions.maxValue;
	    }

	    Integer minVarDimField = null;
	    Integer defaultVarDimField = null;
	    Integer maxVarDimField = null;
	    if (fieldDimensions != null) {
		minVarDimField = fieldDimensions.minValue;
		defaultVarDimField = fieldDimensions.defaultValue;
		maxVarDimField = fieldDimensions.maxValue;
	    }

	    // valueItemDimensions is non-null whenever one of its bounds is non-null, so dereferencing
	    // it in these branches is sound.
	    if (minVarDimValueItem != null && minVarDimField == null) {
		errors.add(buildErrorFieldRefNull(valueItemDimensions.variableDimElement, "min", fieldName));
	    }
	    if (defaultVarDimValueItem != null && defaultVarDimField == null) {
		errors.add(buildErrorFieldRefNull(valueItemDimensions.variableDimElement, "default", fieldName));
	    }
	    if (maxVarDimValueItem != null && maxVarDimField == null) {
		errors.add(buildErrorFieldRefNull(valueItemDimensions.variableDimElement, "max", fieldName));
	    }
	    // Example: a field with min 2, default 8, max 10 and a value-item with min 1, default 8,
	    // max 12 gives errors for min (2 > 1) and max (12 > 10), but none for default (8 is not
	    // above 8).
	    if (minVarDimValueItem != null && minVarDimField != null) {
		if (minVarDimField > minVarDimValueItem) {
		    errors.add(buildErrorFieldRef(valueItemDimensions.variableDimElement, "min", fieldName));
		}
	    }
	    if (defaultVarDimValueItem != null && defaultVarDimField != null) {
		if (defaultVarDimValueItem > defaultVarDimField) {
		    errors.add(buildErrorFieldRef(valueItemDimensions.variableDimElement, "default", fieldName));
		}
	    }
	    if (maxVarDimValueItem != null && maxVarDimField != null) {
		if (maxVarDimValueItem > maxVarDimField) {
		    errors.add(buildErrorFieldRef(valueItemDimensions.variableDimElement, "max", fieldName));
		}
	    }
	}
	return errors;
    }

    private FesaDocumentError buildError(Element element, String minName, String maxName) {
	// minName and maxName are the bound labels whose order was broken, for example "default" and
	// "max".
	String message = "Invalid dimensions found in " + element.getNodeName() + ", " + minName + " must be smaller or equal to " + maxName;
	// The two numeric arguments are fixed at -1 for every error built in this class; the XPath of
	// the variable-dim element is what points at the problem.
	return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1, XmlUtils.xPathFromNode(element));
    }

    private FesaDocumentError buildErrorFieldRef(Element element, String dimName, String fieldName) {
	// dimName is the bound that falls outside the field's bound; fieldName is the referenced
	// field's name attribute.
	String message = "Invalid dimensions found in " + element.getNodeName() + ", value of " + dimName
		+ " must belong to the range set in " + fieldName + " of the data field referenced";
	return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1, XmlUtils.xPathFromNode(element));
    }

    private FesaDocumentError buildErrorFieldRefNull(Element element, String dimName, String fieldName) {
	// Used when the value-item sets a bound that the field's matching slot lacks, or when the
	// field has no such slot at all.
	String message = "Invalid dimensions found in " + element.getNodeName() + " no " + dimName + " dimension exists in " + fieldName
		+ " of the data field referenced";
	return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1, XmlUtils.xPathFromNode(element));
    }

    private Element getFunction(FesaEntity entity, Element element) throws FesaException {
	// Every getter below passes its tag text to entity.getSingleElement; a null result is read by
	// callers as "absent".
	return entity.getSingleElement(element, "function");
    }

    private Element getFunctionList(FesaEntity entity, Element element) throws FesaException {
	return entity.getSingleElement(element, "function-list");
    }

    private Element getArray(FesaEntity entity, Element element) throws FesaException {
	// Three array forms are listed, and getVariableDimensions gives all of them the same single
	// variable-dim handling.
	return entity.getSingleElement(element, "array|custom-type-array|builtin-type-array");
    }

    private Element getArray2D(FesaEntity entity, Element element) throws FesaException {
	// Two 2D array forms are listed, and both are read through variable-dim1 and variable-dim2.
	return entity.getSingleElement(element, "array2D|custom-type-array2D");
    }

    private Element getVariableNumberOfPoints(FesaEntity entity, Element element) throws FesaException {
	// Used for both function and function-list elements, so it is the only slot of a function and
	// the second slot of a function-list.
	return entity.getSingleElement(element, "variable-number-of-points");
    }

    private Element getVariableNumberOfFunctions(FesaEntity entity, Element element) throws FesaException {
	return entity.getSingleElement(element, "variable-number-of-functions");
    }

    private Element getVariableDim(FesaEntity entity, Element element) throws FesaException {
	return entity.getSingleElement(element, "variable-dim");
    }

    private Element getVariableDim1(FesaEntity entity, Element element) throws FesaException {
	return entity.getSingleElement(element, "variable-dim1");
    }

    private Element getVariableDim2(FesaEntity entity, Element element) throws FesaException {
	return entity.getSingleElement(element, "variable-dim2");
    }

    private Element getMinValue(FesaEntity entity, Element element) throws FesaException {
	// min, max and default are read from the variable-dim element itself, and
	// parseVariableDimensionValues parses their text as integers.
	return entity.getSingleElement(element, "min");
    }

    private Element getMaxValue(FesaEntity entity, Element element) throws FesaException {
	return entity.getSingleElement(element, "max");
    }

    private Element getDefaultValue(FesaEntity entity, Element element) throws FesaException {
	return entity.getSingleElement(element, "default");
    }

    private Element getDataFieldRef(FesaEntity entity, Element element) throws FesaException {
	// A non-null result makes execute file the value-item's dimensions under the field-name-ref
	// attribute of this element.
	return entity.getSingleElement(element, "data-field-ref");
    }

    @Override
    public boolean fix(File projectPath, FesaEntity entity) {
	return false;
    }

}
