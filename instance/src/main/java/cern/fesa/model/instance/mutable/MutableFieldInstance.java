package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.FieldInstance;

/**
 * A field whose value and id reference can be set.
 */
public interface MutableFieldInstance extends FieldInstance {

  void setValue(String value);

  void setIdRef(String idRef);
}
