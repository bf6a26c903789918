package cern.fesa.model.instance;

import cern.fesa.model.instance.util.DeviceFieldCategory;

/**
 * A field of a device, in one of the device's categories.
 */
public interface DeviceFieldInstance extends FieldInstance {

  DeviceFieldCategory getCategory();

  DeviceInstance getDeviceInstance();
}
