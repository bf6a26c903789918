package cern.fesa.model.instance;

/**
 * A custom event of a custom event source.
 */
public interface CustomEventElement {

  String getCustomEventSourceName();

  String getCustomEventName();
}
