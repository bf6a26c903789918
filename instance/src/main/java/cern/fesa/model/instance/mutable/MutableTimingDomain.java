package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.TimingDomain;

/**
 * The TimingDomain of a device, as the editable model holds it.
 */
public interface MutableTimingDomain extends TimingDomain {
}
