package cern.fesa.model.instance;

/**
 * The rolling buffer of a FESA class.
 */
public interface RollingBuffer {

  int getDepth();
}
