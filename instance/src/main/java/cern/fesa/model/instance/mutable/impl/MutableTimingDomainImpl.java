/*
 * Timing domain name held as one fixed string, read through the inherited getValue.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableTimingDomain;

public class MutableTimingDomainImpl extends MutableValueImpl implements MutableTimingDomain {

  public MutableTimingDomainImpl(String value) {
    super(value);
  }
}
