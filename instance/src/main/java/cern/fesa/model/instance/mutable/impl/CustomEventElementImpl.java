/*
 * Immutable record pairing a custom event source name with an event name; the getters return the
 * record components unchanged for CustomEventElement.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.CustomEventElement;

/**
 * A custom event of a custom event configuration.
 */
public record CustomEventElementImpl(String customEventSourceName, String customEventName) implements CustomEventElement {

  @Override
  public String getCustomEventSourceName() {
    return this.customEventSourceName;
  }

  @Override
  public String getCustomEventName() {
    return this.customEventName;
  }
}
