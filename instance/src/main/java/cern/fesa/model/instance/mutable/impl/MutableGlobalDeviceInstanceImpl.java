/*
 * Global device, built like an ordinary device; only its type differs, and a class keeps it in its
 * own slot, not in its device list.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableFesaClassInstance;
import cern.fesa.model.instance.mutable.MutableGlobalDeviceInstance;

/**
 * The global device of a FESA class.
 */
public class MutableGlobalDeviceInstanceImpl extends MutableDeviceInstanceImpl implements MutableGlobalDeviceInstance {

  public MutableGlobalDeviceInstanceImpl(String name, MutableFesaClassInstance classInstance) {
    super(name, classInstance);
  }
}
