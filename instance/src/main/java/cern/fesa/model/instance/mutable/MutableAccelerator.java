package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.Accelerator;

/**
 * The Accelerator of a device, as the editable model holds it.
 */
public interface MutableAccelerator extends Accelerator {
}
