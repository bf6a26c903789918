package cern.fesa.model.instance;

/**
 * The accelerator zone of a device.
 */
public interface AcceleratorZone {

  String getValue();
}
