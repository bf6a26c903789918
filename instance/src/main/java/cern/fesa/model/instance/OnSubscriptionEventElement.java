package cern.fesa.model.instance;

/**
 * A subscription to a property of a device.
 */
public interface OnSubscriptionEventElement {

  String getContext();

  String getDeviceName();

  String getProperty();
}
