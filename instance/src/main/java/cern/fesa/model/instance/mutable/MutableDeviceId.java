package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.DeviceId;

/**
 * The DeviceId of a device, as the editable model holds it.
 */
public interface MutableDeviceId extends DeviceId {
}
