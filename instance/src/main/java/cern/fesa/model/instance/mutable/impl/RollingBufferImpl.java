package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.RollingBuffer;

/**
 * The rolling buffer of a FESA class.
 */
public record RollingBufferImpl(int depth) implements RollingBuffer {

  @Override
  public int getDepth() {
    return this.depth;
  }
}
