/*
 * Holds one dimension size that is either a fixed integer or a reference to a field whose value
 * supplies the size, never both at once.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableDimension;
import cern.fesa.model.instance.mutable.MutableFieldInstance;

import java.util.Optional;

public class MutableDimensionImpl implements MutableDimension {

  private Integer dimension;

  /**
   * Starts empty rather than null, so the isPresent checks need no null test.
   */
  private Optional<MutableFieldInstance> field = Optional.empty();

  public MutableDimensionImpl(int dimension) {
    this.dimension = dimension;
  }

  public MutableDimensionImpl(MutableFieldInstance field) {
    this.field = Optional.of(field);
  }

  public MutableDimensionImpl() {
    super();
  }

  @Override
  public int getDimension() {
    if (this.dimension == null && !this.field.isPresent()) {
      throw new RuntimeException("Invocation of getDimension() in dimension without value or field set.");
    }

    // A field reference takes precedence and is re-read on every call. A field whose value string
    // is "16" yields 16, and a non-numeric value makes Integer.parseInt throw
    // NumberFormatException.
    return this.field.isPresent() ? Integer.parseInt(this.field.get().getValueAsString()) : this.dimension;
  }

  @Override
  public Optional<MutableFieldInstance> getField() {
    return this.field;
  }

  @Override
  public void setField(MutableFieldInstance field) {
    // The two setters guard each other, so switching from a value to a field, or back, needs
    // clear() first.
    if (this.dimension == null) {
      this.field = Optional.of(field);
    } else {
      throw new RuntimeException("Setting field in dimension with value already set.");
    }
  }

  @Override
  public void setDimension(int dimension) {
    if (this.field.isPresent()) {
      throw new RuntimeException("Setting value in dimension with field ref already set.");
    }

    this.dimension = dimension;
  }

  @Override
  public boolean isEmpty() {
    if (!this.field.isPresent() && this.dimension == null) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void clear() {
    this.field = Optional.empty();
    this.dimension = null;
  }
}
