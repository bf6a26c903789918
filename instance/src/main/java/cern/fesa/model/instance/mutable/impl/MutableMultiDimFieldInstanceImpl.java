/*
 * Device field that adds a fixed array or function kind and an ordered list of dimension slots;
 * category, owner and value come from MutableDeviceFieldInstanceImpl.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableDimension;
import cern.fesa.model.instance.mutable.MutableMultiDimFieldInstance;
import cern.fesa.model.instance.util.DeviceFieldCategory;
import cern.fesa.model.instance.util.MultiDimensionalFieldType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * An array or function field with its dimensions in order.
 */
public class MutableMultiDimFieldInstanceImpl extends MutableDeviceFieldInstanceImpl implements MutableMultiDimFieldInstance {

  private final MultiDimensionalFieldType fieldType;

  /**
   * Position in this list is the dimension's index; an empty Optional keeps a slot without a size,
   * as the clone test checks for index 2.
   */
  private List<Optional<MutableDimension>> dimensions = new ArrayList<>();

  public MutableMultiDimFieldInstanceImpl(String name, String value, DeviceFieldCategory category,
      MutableDeviceInstance deviceInstance, MultiDimensionalFieldType fieldType) {
    super(name, value, category, deviceInstance);
    this.fieldType = fieldType;
  }

  @Override
  public MultiDimensionalFieldType getFieldType() {
    return this.fieldType;
  }

  @Override
  public List<Optional<MutableDimension>> getDimensions() {
    return Collections.unmodifiableList(this.dimensions);
  }

  /**
   * Appends in call order with no check, so the first call sets the first dimension.
   */
  @Override
  public void addDimension(Optional<MutableDimension> dimension) {
    this.dimensions.add(dimension);
  }
}
