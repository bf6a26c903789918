package cern.fesa.model.instance;

/**
 * The numeric identifier of a device.
 */
public interface DeviceId {

  String getId();
}
