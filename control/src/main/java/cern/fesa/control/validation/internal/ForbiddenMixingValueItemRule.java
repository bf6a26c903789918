package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Rule to check if a property mixes multiplexed and non multiplexed value-items.
 *
 * <p>In case the property uses an inconsistent multiplexing, a simple warning will be returned.
 *
 * <p>The invalidAfterFesaVersion is a version from which these mixtures become FESA errors.
 */
public class ForbiddenMixingValueItemRule implements ValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(ForbiddenMixingValueItemRule.class);

  private Version invalidAfterFesaVersion;

  /**
   * Only DesignClass entities are checked; any other entity gives an empty list. Exceptions
   * escaping the per-property check are logged and rethrown wrapped, so the caller never gets a
   * partial list from this method.
   */
  @Override
  public List<FesaDocumentError> execute(File projectPath, FesaEntity entity) {
    List<FesaDocumentError> errors = new LinkedList<>();
    try {
      if (entity instanceof DesignClass) {
        DesignClass design = (DesignClass) entity;
        // Only setting properties are inspected; acquisition properties never produce these
        // errors.
        List<Element> properties = design.getSettingPropertyElements();
        for (Element propertyElement : properties) {
          errors.addAll(checkMixedMuxValueItems(propertyElement, design));
        }
      }
    } catch (Exception e) {
      LOGGER.error("Could not execute mixed multiplexed and non multiplexed rule: {}", e.getMessage());
      throw new RuntimeException("Could not execute mixed multiplexed and non multiplexed rule.", e);
    }
    return errors;
  }

  /**
   * Checks that in multiplexed properties, value items only refer to multiplexed or not multiplexed
   * fields.
   *
   * @param propertyElement the property element from which getting the value items
   * @param design the design containing this property
   * @return the list of errors found for this property, empty if none
   */
  private LinkedList<FesaDocumentError> checkMixedMuxValueItems(Element propertyElement,
      DesignClass design) {
    LinkedList<FesaDocumentError> errors = new LinkedList<>();
    // A missing attribute, or any value other than "true" ignoring case, counts as not
    // multiplexed.
    boolean propertyMultiplexed = Boolean.parseBoolean(propertyElement.getAttribute("multiplexed"));
    // Presence is tracked apart from the value, so on a consistent property the attribute is
    // reported even when it is set to false.
    boolean inconsistentMultiplexingAttributePresent =
        propertyElement.hasAttribute("inconsistent-multiplexing");
    // For a non-multiplexed property no value-item is examined.
    if (!propertyMultiplexed) {
      // Property not multiplexed, only the inconsistent-multiplexing attribute can be wrong
      if (inconsistentMultiplexingAttributePresent) {
        FesaDocumentError element = inconsistentMultiplexingAttributeError(propertyElement);
        errors.add(element);
      }
      return errors;
    }
    boolean inconsistentMultiplexing = Boolean.parseBoolean(propertyElement
        .getAttribute("inconsistent-multiplexing"));
    // Searches all descendants of the property, not only its direct children.
    NodeList valueItems = propertyElement.getElementsByTagName("value-item");
    try {
      for (int i = 0; i < valueItems.getLength(); i++) {
        Element valueItem = (Element) valueItems.item(i);
        String valueItemDirection = valueItem.getAttribute("direction");
        // Only INOUT value-items are checked; IN and OUT value-items are skipped whatever field
        // they reference.
        if (!DesignClass.Direction.INOUT.equalsValue(valueItemDirection)) {
          // value item is not inout, we can ignore it
          continue;
        }
        NodeList dataFieldRef = valueItem.getElementsByTagName("data-field-ref");
        if (dataFieldRef.getLength() == 0) {
          // this value item is not using a field, check next one
          continue;
        }
        // Only the first data-field-ref of a value-item is considered.
        String name = ((Element) dataFieldRef.item(0)).getAttribute("field-name-ref");
        Element dataField = design.getField(name);
        // An unknown field stops the loop for this property. The catch below logs it and returns
        // the errors collected so far, and the other properties are still checked.
        if (dataField == null) {
          // Field name not found
          throw new FesaException("Unable to get the field named " + name);
        }
        boolean fieldMultiplexed = Boolean.parseBoolean(dataField
            .getAttribute("multiplexed"));
        if (!fieldMultiplexed) {
          // this field is non multiplexed, generate corresponding error
          FesaDocumentError error =
              generateError(design, propertyElement, valueItem, dataField, invalidAfterFesaVersion,
                  inconsistentMultiplexing);
          errors.add(error);
        }
      }
      // At this point the list holds only mixing errors, so an empty list means every INOUT
      // value-item refers to a multiplexed field, and the attribute is superfluous.
      if (errors.size() == 0 && inconsistentMultiplexingAttributePresent) {
        FesaDocumentError element = inconsistentMultiplexingAttributeError(propertyElement);
        errors.add(element);
      }
      boolean operationalVisibility =
          DesignClass.Visibility.OPERATIONAL.equalsValue(propertyElement
              .getAttribute("visibility"));
      // This is checked on its own, so a property marked inconsistent and operational gets this
      // error even when it also got the superfluous-attribute error above.
      if (inconsistentMultiplexing && operationalVisibility) {
        FesaDocumentError element = visibilityError(propertyElement);
        errors.add(element);
      }
      return errors;
    } catch (FesaException e) {
      LOGGER.error("Could not get the design class for mixed values: {}", e.getMessage());
    }
    return errors;
  }

  @Override
  public boolean fix(File projectPath, FesaEntity entity) {
    return false;
  }

  /* Protected methods */

  /**
   * Generates an error if the design version is not lower than the version parameter and the
   * multiplexing of the property is consistent, a warning otherwise.
   *
   * @param entity the entity which is in error
   * @param propertyElement the property element that is in error
   * @param valueItemElement the value item part of the property that points to the field
   * @param dataField the field that is non multiplexed
   * @param configFesaVersion the threshold version for FESA
   * @param inconsistentMultiplexing true if the multiplexing of the property is inconsistent
   * @return the built error or warning
   */
  protected FesaDocumentError generateError(FesaEntity entity, Element propertyElement,
      Element valueItemElement, Element dataField, Version configFesaVersion,
      boolean inconsistentMultiplexing) throws FesaException {
    Version fesaEntityVersion = entity.getFesaVersion();
    String message = "Property \"" + propertyElement.getAttribute("name") + "\" is multiplexed, "
        + "but its value-item \"" + valueItemElement.getAttribute("name")
        + "\" has a reference to the field \"" + dataField.getAttribute("name")
        + "\" which is non-multiplexed.";
    // A warning is produced when the design is older than the threshold or the property declares
    // inconsistent multiplexing. Otherwise it is an error.
    if (fesaEntityVersion.lowerThan(configFesaVersion) || inconsistentMultiplexing) {
      return new FesaDocumentError(FesaDocumentError.ErrorLevel.WARNING, message, -1, -1,
          XmlUtils.xPathFromNode(propertyElement));
    }
    return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1,
        XmlUtils.xPathFromNode(propertyElement));
  }

  /**
   * Generates error in case the attribute inconsistent-multiplexing is set on a consistent
   * property.
   *
   * @param propertyElement the property element where the error is located
   * @return the built error
   */
  protected FesaDocumentError inconsistentMultiplexingAttributeError(Element propertyElement) {
    String message = "Attribute \"inconsistent-multiplexing\""
        + " cannot appear in consistent properties";
    return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1,
        XmlUtils.xPathFromNode(propertyElement));
  }

  protected FesaDocumentError visibilityError(Element propertyElement) {
    String message = "Property \"" + propertyElement.getAttribute("name")
        + "\" with attribute \"" + "inconsistent-multiplexing"
        + "\" set to true cannot be operational";
    return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1,
        XmlUtils.xPathFromNode(propertyElement));
  }

  /**
   * Until this is called the threshold passed to generateError is null.
   */
  public void setInvalidAfterFesaVersion(String invalidAfterFesaVersion) {
    this.invalidAfterFesaVersion = Version.createVersionNoCheck(invalidAfterFesaVersion);
  }
}
