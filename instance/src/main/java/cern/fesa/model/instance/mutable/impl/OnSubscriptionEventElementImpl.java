/*
 * Immutable record naming one subscription by context, device name and property; the getters
 * return the components unchanged for OnSubscriptionEventElement.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.OnSubscriptionEventElement;

/**
 * A subscription of an on-subscription event configuration.
 */
public record OnSubscriptionEventElementImpl(String context, String deviceName, String property) implements OnSubscriptionEventElement {

  @Override
  public String getContext() {
    return this.context;
  }

  @Override
  public String getDeviceName() {
    return this.deviceName;
  }

  @Override
  public String getProperty() {
    return this.property;
  }
}
