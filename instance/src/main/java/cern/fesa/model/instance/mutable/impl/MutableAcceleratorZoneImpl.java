/*
 * Accelerator zone name held as one fixed string, read through the inherited getValue.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableAcceleratorZone;

public class MutableAcceleratorZoneImpl extends MutableValueImpl implements MutableAcceleratorZone {

  public MutableAcceleratorZoneImpl(String value) {
    super(value);
  }
}
