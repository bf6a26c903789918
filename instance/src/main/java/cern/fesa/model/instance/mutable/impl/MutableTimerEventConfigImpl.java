/*
 * Event configuration whose elements are timer elements; all state and behaviour come from
 * MutableEventConfigImpl, and this class only fixes the element type.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.TimerEventConfig;
import cern.fesa.model.instance.TimerEventElement;
import cern.fesa.model.instance.mutable.MutableEventInstance;

public class MutableTimerEventConfigImpl extends MutableEventConfigImpl<TimerEventElement>
    implements TimerEventConfig<TimerEventElement> {

  public MutableTimerEventConfigImpl(String name, MutableEventInstance eventInstance) {
    super(name, eventInstance);
  }
}
