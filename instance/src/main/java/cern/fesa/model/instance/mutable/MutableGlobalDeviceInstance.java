package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.GlobalDeviceInstance;

/**
 * The editable global device of a FESA class.
 */
public interface MutableGlobalDeviceInstance extends MutableDeviceInstance, GlobalDeviceInstance {
}
