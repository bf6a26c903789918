package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.MuxCriterion;

/**
 * The MuxCriterion of a device, as the editable model holds it.
 */
public interface MutableMuxCriterion extends MuxCriterion {
}
