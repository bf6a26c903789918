/*
 * Builds an error for each reserved action, property or on-demand event source name found in a
 * design class; any other entity kind gets an empty list. Action and property names are tested
 * against the design's name sets, and the matching element is then looked up only to give the
 * error its XPath. After the built-in checks, performLabSpecificChecks receives the same error
 * list to append to. Any exception is logged and rethrown as a RuntimeException, so a caller gets
 * either the whole list or none.
 */
package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * A generic rule to check that reserved names of actions, properties or on-demand event sources
 * are not used in the design class.
 */
public class ForbiddenNamesRule implements ValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(ForbiddenNamesRule.class);

  /**
   * Compared with equals against the name attribute, so case and spacing must match exactly.
   */
  public static final String ON_DEMAND_EVENT_SOURCE_NAME_RESERVED = "OnDemandEventSource";

  @Override
  public List<FesaDocumentError> execute(File projectPath, FesaEntity entity) {
    List<FesaDocumentError> errors = new LinkedList<>();
    try {
      if (entity instanceof DesignClass) {
        DesignClass design = (DesignClass) entity;
        String[] forbiddenActionNames =
            {"GetAlarmProperty", "GetGlobalAlarmProperty", "GetAlarmDetailsProperty"};
        String[] forbiddenPropertyNames = {"Alarm", "GlobalAlarm", "AlarmDetails"};

        Set<String> actionNames = design.getActionNames();
        Set<String> propertyNames = design.getUserPropertyNames();

        // check action names
        for (String name : forbiddenActionNames) {
          if (actionNames.contains(name)) {
            errors.add(generateError("action", design.getActionByName(name), name));
          }
        }

        // check property names
        for (String name : forbiddenPropertyNames) {
          if (propertyNames.contains(name)) {
            errors.add(generateError("property", design.getPropertyByName(name), name));
          }
        }

        // check event source names
        List<Element> eventSources = design.getEventSourceElements();
        // Only elements tagged on-demand-event-source are checked, so other event-source kinds may
        // use this name.
        for (Element eventSource : eventSources) {
          // on-demand event source with the reserved name
          if (eventSource.getNodeName().equals("on-demand-event-source") &&
              eventSource.getAttribute("name").equals(ON_DEMAND_EVENT_SOURCE_NAME_RESERVED)) {
            errors.add(generateError("on-demand-event-source",
                design.getEventSourceByName(ON_DEMAND_EVENT_SOURCE_NAME_RESERVED),
                ON_DEMAND_EVENT_SOURCE_NAME_RESERVED));
          }
        }
        performLabSpecificChecks(design, errors);
      }
    } catch (Exception e) {
      LOGGER.error("Could not execute forbidden names rule: " + e.getMessage());
      throw new RuntimeException("Could not execute forbidden names rule", e);
    }
    return errors;
  }

  /**
   * Empty hook that subclasses can override to add errors to the shared list; it runs only for
   * design classes and inside the try, so a FesaException it throws is rethrown as a
   * RuntimeException.
   */
  protected void performLabSpecificChecks(DesignClass design, List<FesaDocumentError> errors)
      throws FesaException {}

  @Override
  public boolean fix(File projectPath, FesaEntity entity) {
    // No automatic correction exists, so this always reports that nothing was fixed.
    return false;
  }

  /**
   * For nodeKind "property" and name "Alarm" the message is the line saying "Alarm" is a reserved
   * property name, then "Please rename this property."; line and column are -1 and the element's
   * XPath locates it.
   */
  protected FesaDocumentError generateError(String nodeKind, Element element, String name) {
    String message = "";
    message += "\"" + name + "\" is a reserved " + nodeKind + " name.\n";
    message += "Please rename this " + nodeKind + ".";
    return new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1,
        XmlUtils.xPathFromNode(element));
  }
}
