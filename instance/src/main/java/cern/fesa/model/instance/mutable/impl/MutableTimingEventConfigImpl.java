/*
 * Event configuration whose elements are hardware timing events; all state and behaviour come from
 * MutableEventConfigImpl, and this class only fixes the element type.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.TimingEventConfig;
import cern.fesa.model.instance.TimingEventElement;
import cern.fesa.model.instance.mutable.MutableEventInstance;

public class MutableTimingEventConfigImpl extends MutableEventConfigImpl<TimingEventElement>
    implements TimingEventConfig<TimingEventElement> {

  public MutableTimingEventConfigImpl(String name, MutableEventInstance eventInstance) {
    super(name, eventInstance);
  }
}
