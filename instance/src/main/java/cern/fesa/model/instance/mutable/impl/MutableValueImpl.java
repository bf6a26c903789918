package cern.fesa.model.instance.mutable.impl;

/**
 * Base of the small value types of a device.
 */
abstract class MutableValueImpl {

  private final String value;

  protected MutableValueImpl(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }
}
