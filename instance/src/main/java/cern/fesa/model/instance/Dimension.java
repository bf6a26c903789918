package cern.fesa.model.instance;

import java.util.Optional;

/**
 * The size of one dimension of a field: a value, or a field that holds it.
 */
public interface Dimension {

  int getDimension();

  Optional<? extends FieldInstance> getField();

  boolean isEmpty();
}
