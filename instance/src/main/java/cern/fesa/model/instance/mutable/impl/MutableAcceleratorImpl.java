/*
 * Accelerator name held as one fixed string, read through the inherited getValue.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableAccelerator;

public class MutableAcceleratorImpl extends MutableValueImpl implements MutableAccelerator {

  public MutableAcceleratorImpl(String value) {
    super(value);
  }
}
