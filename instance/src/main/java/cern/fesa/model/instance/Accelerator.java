package cern.fesa.model.instance;

/**
 * The accelerator of a device.
 */
public interface Accelerator {

  String getValue();
}
