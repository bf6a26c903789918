package cern.fesa.model.instance;

import java.util.List;

/**
 * A field whose value is a set of named attributes.
 */
public interface StructuredDeviceField extends DeviceFieldInstance {

  List<String> getAttributes();

  String getValue(String attribute);
}
