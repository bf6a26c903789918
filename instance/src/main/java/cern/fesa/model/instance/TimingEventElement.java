package cern.fesa.model.instance;

/**
 * A hardware timing event.
 */
public interface TimingEventElement {

  String getEventName();
}
