package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.ForwardingEvent;

/**
 * An event configuration of another class that an event configuration forwards to.
 */
public record ForwardingEventImpl(String className, String eventConfigurationName) implements ForwardingEvent {

  @Override
  public String getClassName() {
    return this.className;
  }

  @Override
  public String getEventConfigurationName() {
    return this.eventConfigurationName;
  }
}
