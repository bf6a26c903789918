/*
 * Editable array or function field; each dimension slot is an Optional, so an empty slot keeps its
 * place in the order.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.MultiDimFieldInstance;
import java.util.List;
import java.util.Optional;

/**
 * An editable array or function field.
 */
public interface MutableMultiDimFieldInstance extends MultiDimFieldInstance, MutableDeviceFieldInstance {

  @Override
  List<Optional<MutableDimension>> getDimensions();

  void addDimension(Optional<MutableDimension> dimension);
}
