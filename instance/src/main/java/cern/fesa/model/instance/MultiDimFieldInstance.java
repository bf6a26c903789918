package cern.fesa.model.instance;

import cern.fesa.model.instance.util.MultiDimensionalFieldType;
import java.util.List;
import java.util.Optional;

/**
 * An array or function field, with its dimensions; an empty one stands for a dimension left out.
 */
public interface MultiDimFieldInstance extends DeviceFieldInstance {

  MultiDimensionalFieldType getFieldType();

  List<? extends Optional<? extends Dimension>> getDimensions();
}
