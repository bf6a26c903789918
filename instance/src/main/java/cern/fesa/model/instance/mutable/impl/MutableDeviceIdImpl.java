/*
 * Device id held as one fixed string; getId is an alias for the inherited getValue.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableDeviceId;

public class MutableDeviceIdImpl extends MutableValueImpl implements MutableDeviceId {

  public MutableDeviceIdImpl(String id) {
    super(id);
  }

  @Override
  public String getId() {
    return getValue();
  }
}
