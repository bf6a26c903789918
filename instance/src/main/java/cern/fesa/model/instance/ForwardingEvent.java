package cern.fesa.model.instance;

/**
 * An event configuration of another class that an event configuration forwards to.
 */
public interface ForwardingEvent {

  String getClassName();

  String getEventConfigurationName();
}
