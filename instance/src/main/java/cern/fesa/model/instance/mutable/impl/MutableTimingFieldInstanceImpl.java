/*
 * Timing domain data field with no category or device; the link to its data is given after
 * construction.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableTimingDomainDataInstance;
import cern.fesa.model.instance.mutable.MutableTimingFieldInstance;

/**
 * A timing field of timing domain data.
 */
public class MutableTimingFieldInstanceImpl extends MutableFieldInstanceImpl implements MutableTimingFieldInstance {

  private MutableTimingDomainDataInstance timingDomainData;

  public MutableTimingFieldInstanceImpl(String name, String value) {
    super(name, value);
  }

  /**
   * Replaces any earlier link; nothing here adds the field to that data's timing field list.
   */
  @Override
  public void setTimingDomainData(MutableTimingDomainDataInstance timingDomainData) {
    this.timingDomainData = timingDomainData;
  }
}
