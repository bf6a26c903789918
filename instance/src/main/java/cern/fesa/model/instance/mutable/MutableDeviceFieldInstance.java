package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.DeviceFieldInstance;

/**
 * An editable field of a device.
 */
public interface MutableDeviceFieldInstance extends DeviceFieldInstance, MutableFieldInstance {

  @Override
  MutableDeviceInstance getDeviceInstance();
}
