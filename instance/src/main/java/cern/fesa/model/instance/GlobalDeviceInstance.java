package cern.fesa.model.instance;

/**
 * The global device of a FESA class.
 */
public interface GlobalDeviceInstance extends DeviceInstance {
}
