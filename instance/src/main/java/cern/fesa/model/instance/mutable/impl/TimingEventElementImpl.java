package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.TimingEventElement;

/**
 * A hardware event of a timing event configuration.
 */
public record TimingEventElementImpl(String eventName) implements TimingEventElement {

  @Override
  public String getEventName() {
    return this.eventName;
  }
}
