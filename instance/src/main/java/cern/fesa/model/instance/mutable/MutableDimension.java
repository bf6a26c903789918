package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.Dimension;
import java.util.Optional;

/**
 * An editable dimension: a value or a field, never both.
 */
public interface MutableDimension extends Dimension {

  @Override
  Optional<MutableFieldInstance> getField();

  void setField(MutableFieldInstance field);

  void setDimension(int dimension);

  void clear();
}
