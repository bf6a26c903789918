package cern.fesa.model.instance;

/**
 * A field of a device or of timing domain data, with its value as text.
 */
public interface FieldInstance {

  String getName();

  String getValueAsString();

  String getIdRef();
}
