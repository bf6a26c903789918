/*
 * Device field that adds a fixed category and owning device to a plain named field; name, value
 * and id reference handling are inherited.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableDeviceFieldInstance;
import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.util.DeviceFieldCategory;

/**
 * A field of a device, in one category.
 */
public class MutableDeviceFieldInstanceImpl extends MutableFieldInstanceImpl implements MutableDeviceFieldInstance {

  private final DeviceFieldCategory category;

  /**
   * Fixed at construction and may be null; the constructor does not register the field with this
   * device, so the device's addField has to be called separately.
   */
  private final MutableDeviceInstance deviceInstance;

  public MutableDeviceFieldInstanceImpl(String name, String value, DeviceFieldCategory category,
      MutableDeviceInstance deviceInstance) {
    super(name, value);
    this.category = category;
    this.deviceInstance = deviceInstance;
  }

  @Override
  public DeviceFieldCategory getCategory() {
    return this.category;
  }

  @Override
  public MutableDeviceInstance getDeviceInstance() {
    return this.deviceInstance;
  }
}
