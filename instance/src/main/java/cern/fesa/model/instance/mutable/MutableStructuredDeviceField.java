package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.StructuredDeviceField;

/**
 * An editable structured field; a null value removes the attribute.
 */
public interface MutableStructuredDeviceField extends StructuredDeviceField, MutableDeviceFieldInstance {

  void setAttribute(String attribute, String value);

  void removeAttribute(String attribute);
}
