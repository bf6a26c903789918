package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.TimerEventElement;

/**
 * A timer element of a timer event configuration.
 */
public record TimerEventElementImpl(Integer period) implements TimerEventElement {

  @Override
  public Integer getPeriod() {
    return this.period;
  }
}
