package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>This rule returns a warning if a setting property does not notify the other acquisition or
 * setting properties that share some fields with it.
 */
public class MissingNotificationRule implements ValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(MissingNotificationRule.class);

  /**
   * The version until which this rule is applied.
   */
  private Version untilVersion;

  /**
   * Only designs older than untilVersion are checked. Failures are logged and rethrown wrapped,
   * with no partial list.
   */
  @Override
  public List<FesaDocumentError> execute(File projectPath, FesaEntity entity) {
    List<FesaDocumentError> errors = new LinkedList<>();
    try {
      if (entity instanceof DesignClass) {
        DesignClass design = (DesignClass) entity;
        // check only old FESA versions
        if (design.getFesaVersion().lowerThan(untilVersion)) {
          for (Element settingProperty : design.getSettingPropertyElements()) {
            Set<String> refNames = getFieldRefNames(settingProperty);
            Set<String> propertiesToNotify = getPropertiesToNotify(design, refNames);
            // Removed first because a property with any field reference always shares fields with
            // itself.
            propertiesToNotify.remove(settingProperty.getAttribute("name"));
            // Properties notified by the set-action's server action are removed as well. Each
            // remaining name yields one warning.
            updatePropertiesRemaining(design, settingProperty, propertiesToNotify);
            for (String property : propertiesToNotify) {
              errors.add(buildWarning(settingProperty, property));
            }
          }
        }
      }
    } catch (Exception e) {
      String message = "Could not execute missing notification rule: " + e.getMessage();
      LOGGER.error(message, e);
      throw new RuntimeException(message, e);
    }
    return errors;
  }

  /**
   * Removes from <code>propertiesToNotify</code> all properties notified by the server action
   * referenced in the set-action of the setting property.
   *
   * @param design the design.
   * @param settingProperty the property to check.
   * @param propertiesToNotify the list of properties to notify, will be update by this method
   * @throws FesaException in case an error occurs when manipulating the XML file.
   */
  private void updatePropertiesRemaining(DesignClass design, Element settingProperty,
      Set<String> propertiesToNotify) throws FesaException {
    // The server action named by the set-action's server-action-ref decides which notifications
    // count.
    Element setAction = XmlUtils.getFirstChildElement(settingProperty, "set-action");
    Element actionRef = XmlUtils.getFirstChildElement(setAction, "server-action-ref");
    String setActionName = actionRef.getAttribute("server-action-name-ref");
    NodeList notifiedProperties =
        design.getActionByName(setActionName).getElementsByTagName("notified-property");
    // Searches the whole action element. A name that is not in the set is ignored.
    for (int i = 0; i < notifiedProperties.getLength(); i++) {
      Element e = (Element) notifiedProperties.item(i);
      propertiesToNotify.remove(e.getAttribute("property-name-ref"));
    }
  }

  /**
   * Compute the set of field-ref-names that are used in this property
   * @param settingProperty our property
   * @return a set of field names (all value-item's field-ref-name)
   */
  private Set<String> getFieldRefNames(Element settingProperty) {
    // A value-item without a data-field-ref adds nothing. Repeated field names collapse into one
    // entry.
    NodeList valueItems = settingProperty.getElementsByTagName("value-item");
    Set<String> fieldRefs = new HashSet<>();
    for (int i = 0; i < valueItems.getLength(); i++) {
      Element vi = (Element) valueItems.item(i);
      Element dataFieldRef = XmlUtils.getFirstChildElement(vi, "data-field-ref");
      if (dataFieldRef != null) {
        String fieldRef = dataFieldRef.getAttribute("field-name-ref");
        fieldRefs.add(fieldRef);
      }
    }
    return fieldRefs;
  }

  /**
   * <p>Compute the set of properties that they are referencing at least one field in
   * <code>refNames</code>.
   * @param design the design.
   * @param refNames a set of field names (all value-item's field-ref-name) for a property.
   * @return a set of property names that contain at least one field name in <code>refNames</code>
   * @throws FesaException in case of an error manipulating the XML model.
   */
  private Set<String> getPropertiesToNotify(DesignClass design, Set<String> refNames)
      throws FesaException {
    // Example: refNames {a, b} and a property referring to {b, c} give the intersection {b}, so
    // that property is included. Only acquisition and setting properties are candidates.
    Set<String> properties = new HashSet<>();
    for (Element e : design.getPropertyElements()) {
      if (e.getTagName().equals("acquisition-property")
          || e.getTagName().equals("setting-property")) {
        Set<String> propertyRefNames = getFieldRefNames(e);
        // Works on a copy so that retainAll does not shrink refNames, which is reused for every
        // property.
        Set<String> intersection = new HashSet<>(refNames);
        intersection.retainAll(propertyRefNames);
        if (!intersection.isEmpty()) {
            properties.add(e.getAttribute("name"));
        }
      }
    }
    return properties;
  }

  /**
   * Always a warning, never an error.
   */
  private FesaDocumentError buildWarning(Element settingProperty, String otherProperty) {
    String name = settingProperty.getAttribute("name");
    String message = "FesaRule: Setting property '" + name + "' should notify property '"
        + otherProperty + "' because they share some fields.";
    return new FesaDocumentError(FesaDocumentError.ErrorLevel.WARNING, message,
        -1, -1, XmlUtils.xPathFromNode(settingProperty));
  }

  @Override
  public boolean fix(File projectPath, FesaEntity entity) {
    // not implemented
    return false;
  }

  public void setUntilVersion(String untilVersion) throws FesaException {
    this.untilVersion = new Version(untilVersion);
  }

}
