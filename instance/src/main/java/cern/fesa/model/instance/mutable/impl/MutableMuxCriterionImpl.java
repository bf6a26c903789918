/*
 * Mux criterion held as one fixed string, read through the inherited getValue.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableMuxCriterion;

public class MutableMuxCriterionImpl extends MutableValueImpl implements MutableMuxCriterion {

  public MutableMuxCriterionImpl(String value) {
    super(value);
  }
}
