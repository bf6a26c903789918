package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * This rule checks that multiplexed devices are always cycle-bound from FESA versions greater or
 * equals to asOfVersion.
 *
 * The rule applies to FESA Instantiation file.
 */
public class MultiplexedDeviceRule implements ValidationRule {

  private static final Logger LOGGER = LoggerFactory.getLogger(MultiplexedDeviceRule.class);

  /**
   * The list of errors encountered, it must be cleared and filled at every parsing rule execution.
   */
  private List<FesaDocumentError> errors;

  /**
   * The rule checks all FESA versions greater or equal to this version.
   */
  private Version asOfVersion;

  /**
   * Exceptions here are only logged. The errors gathered before the failure are returned, and the
   * remaining devices are skipped.
   */
  @Override
  public List<FesaDocumentError> execute(File projectPath, FesaEntity entity) {
    errors = new LinkedList<>();
    try {
      if (entity instanceof InstantiationClass) {
        InstantiationClass instance = (InstantiationClass) entity;
        // check only new FESA versions
        if (instance.getFesaVersion().greaterOrEqual(asOfVersion)) {
          List<Element> deviceElements = instance.getAllDeviceElements();
          validateDevices(deviceElements);
        }
      }
    } catch (Exception e) {
      LOGGER.error("Could not execute multiplexed device rule: " + e.getMessage());
    }

    return errors;
  }

  private void validateDevices(List<Element> deviceElements) {
    for (Element deviceElement : deviceElements) {
      validateDevice(deviceElement);
    }
  }

  private void validateDevice(Element deviceElement) {
    String deviceName = deviceElement.getAttribute("name");
    // Only the first configuration, mainMuxCriterion and cycleBound found among descendants are
    // read. If one is absent, item(0) is null and the next call throws, which ends validation.
    Element configurationElement = (Element) deviceElement.getElementsByTagName("configuration").item(0);
    Element multiplexedElement = (Element) configurationElement.getElementsByTagName("mainMuxCriterion").item(0);
    // Any value other than exactly "NONE" counts as multiplexed.
    boolean multiplexed = !multiplexedElement.getAttribute("value").equals("NONE");
    if (multiplexed) {
      Element cycleBoundElement = (Element) configurationElement.getElementsByTagName("cycleBound").item(0);
      // True only for "true" ignoring case. A missing or other value counts as not cycle-bound.
      boolean cycleBound = Boolean.valueOf(cycleBoundElement.getAttribute("value"));
      if (!cycleBound) {
        buildError(deviceName, cycleBoundElement);
      }
    }
  }

  /**
   * Adds to the errors field rather than returning the error. The location points at the
   * cycleBound element.
   */
  private void buildError(String deviceName, Element cycleBoundElement) {
    String message = String.format("Device %s can't be both multiplexed and non cycle-bound.", deviceName);
    errors.add(new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, message, -1, -1, XmlUtils.xPathFromNode(cycleBoundElement)));
  }

  @Override
  public boolean fix(File projectPath, FesaEntity entity) {
    // not implemented
    return false;
  }

  public void setAsOfVersion(String asOfVersion) throws FesaException {
    this.asOfVersion = new Version(asOfVersion);
  }

}
