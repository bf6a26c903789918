package cern.fesa.model.instance;

/**
 * The timing domain of a device.
 */
public interface TimingDomain {

  String getValue();
}
