package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.OnDemandEventElement;

/**
 * An on-demand event source of an on-demand event configuration.
 */
public record OnDemandEventElementImpl(String eventRef) implements OnDemandEventElement {

  @Override
  public String getEventRef() {
    return this.eventRef;
  }
}
