package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.DesignClassUtils;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This rule checks that META value-items are used instead of separate min, max and units
 * value-items in the design class.
 */
public class MetaValueItemsRule implements ValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(MetaValueItemsRule.class);

  // value-item name suffixes that must be expressed with META value-items
  private static Set<String> FORBIDDEN_SUFFIXES = new HashSet<>(Arrays.asList(
          "_max", "_min", "_units", "_max_x", "_min_x", "_units_x"
  ));

  // UNIT value-items must be String, MIN/MAX value-items must be scalar
  private static Set<String> UNITS_SUFFIXES = new HashSet<>(Arrays.asList(
          "_units", "_units_x"
  ));

  /**
   * The list of errors encountered, it must be cleared and filled at every parsing rule execution.
   */
  private List<FesaDocumentError> errors;

  /**
   * The rule checks all FESA version greater or equals of asOfVersion.
   */
  private Version asOfVersion;

  /**
   * The errors field is replaced on every call, so each call returns a new list.
   */
  @Override
  public List<FesaDocumentError> execute(File projectPath, FesaEntity entity) {
    errors = new LinkedList<>();
    try {
      // Only DesignClass entities whose FESA version is at least asOfVersion are checked.
      if (entity instanceof DesignClass) {
        DesignClass design = (DesignClass) entity;
        // check only new FESA versions
        if (design.getFesaVersion().greaterOrEqual(asOfVersion)) {
          // get acquisition and setting properties
          List<Element> acquisitionAndSettingProperties =
                  getAcquisitionAndSettingProperties(design);
          for (Element propertyElement : acquisitionAndSettingProperties) {

            // while analyzing a property, get all its value-items
            List<Element> valueItems = getValueItemsFromProperty(propertyElement);

            // process only out elements with underscore in their names
            Set<Element> elementsWithUnderscoreInName =
                    valueItems.stream()
                            .filter(e -> DesignClass.Direction.OUT.equalsValue(e.getAttribute("direction")) &&
                                         e.getAttribute("name").contains("_"))
                                         .collect(Collectors.toSet());

            // Collectors.toSet gives no defined order, so errors for one property come out in no
            // particular order.
            for (Element valueItemElement : elementsWithUnderscoreInName) {
              processValueItem(valueItemElement, valueItems);
            }
          }
        }
      }
    } catch (Exception e) {
      LOGGER.error("Could not execute rule", e);
      throw new RuntimeException("Could not execute rule", e);
    }

    return errors;
  }

  /**
   * Example: a scalar "current_max" with a sibling "current" of the same data type gives an error.
   * A char array "current_units" gives an error whenever a sibling "current" exists, whatever its
   * type.
   */
  private void processValueItem(Element valueItem, List<Element> propertyValueItems) {
    String valueItemName = valueItem.getAttribute("name");

    // No name can end with two of these suffixes, so the unspecified iteration order of the set
    // does not change the result.
    for (String suffix : FORBIDDEN_SUFFIXES) {
      if (valueItemName.endsWith(suffix) ) {

        // units value-items are expected to be char arrays and min/max value-items scalars,
        // otherwise no error is generated
        boolean isUnits = UNITS_SUFFIXES.contains(suffix);
        boolean isString = false;

        Element stringDef = XmlUtils.getFirstChildElement(valueItem, "array");
        if (stringDef != null && DesignClass.ScalarType.CHAR.equalsValue(stringDef.getAttribute("type"))) {
          isString = true;
        }

        boolean isScalar = XmlUtils.getFirstChildElement(valueItem, "scalar") != null;

        // A units item that is not a char array, or a min/max item that is not scalar, matches no
        // other suffix either, so it gets no error.
        if ( (isUnits && !isString) || (!isUnits && !isScalar)  ) {
          // it isn't the suffix we are looking for
          continue;
        }

        // extract the REGULAR value-item name without the suffix
        String nameWithoutSuffix = valueItemName.substring(0, valueItemName.length() - suffix.length());

        // get the corresponding REGULAR value-items
        Optional<Element> referredElement = propertyValueItems.stream()
                .filter(e -> e.getAttribute("name").equals(nameWithoutSuffix)).findFirst();

        // if the value item does not exist or the existing one has not the same datatype, then
        // it is not relative to this value-item
        if (referredElement.isPresent() &&
                (isUnits || DesignClassUtils.haveSameDataType(valueItem, referredElement.get()))) {
            // Units items are reported regardless of the base item's type; min/max items only when
            // both have the same data type.
            errors.add(buildElementError(valueItem, suffix));
        }

        // check only one suffix
        return;
      }
    }
  }

  /**
   * @param design the FESA design class model.
   * @return the acquisition and setting properties of the design.
   */
  private List<Element> getAcquisitionAndSettingProperties(DesignClass design) {
    List<Element> properties = new ArrayList<>();
    // If reading acquisition properties throws, setting properties are not added either, and the
    // rule checks nothing for this design.
    try {
      properties.addAll(design.getAcquisitionPropertyElements());
      properties.addAll(design.getSettingPropertyElements());
    } catch (FesaException e) {
      LOGGER.error("MetaValueItemsRule: Unable to get properties from design", e);
    }
    return properties;
  }

  /**
   * @param propertyElement the FESA property element from which getting the value items from.
   * @return the value items list of the property element.
   */
  private List<Element> getValueItemsFromProperty(Element propertyElement) {
    List<Element> valueItems = new ArrayList<>();
    // Includes value-items nested anywhere below the property.
    NodeList nodeList = propertyElement.getElementsByTagName("value-item");
    for (int i = 0; i < nodeList.getLength(); i++) {
      valueItems.add((Element) nodeList.item(i));
    }
    return valueItems;
  }

  private FesaDocumentError buildElementError(Element valueItem, String suffix) {
    String name = valueItem.getAttribute("name");
    // Example: "_max_x" gives "max-x-value-item" and "_units" gives "units-value-item".
    String properItem = suffix.substring(1).replaceAll("_", "-") + "-value-item";
    String message = "FesaRule: Value item '" + name + "' must use the specific "
            + properItem + " type.";
    return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message,
        -1, -1, XmlUtils.xPathFromNode(valueItem));
  }

  @Override
  public boolean fix(File projectPath, FesaEntity entity) {
    // not implemented
    return false;
  }

  /**
   * Until this is called asOfVersion is null.
   */
  public void setAsOfVersion(String asOfVersion) throws FesaException {
    this.asOfVersion = new Version(asOfVersion);
  }

}
