package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.AcceleratorZone;

/**
 * The AcceleratorZone of a device, as the editable model holds it.
 */
public interface MutableAcceleratorZone extends AcceleratorZone {
}
