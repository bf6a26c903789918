/*
 * Event configuration whose elements are on-demand event sources; name, owner, elements and
 * forwarding events are all stored by the inherited MutableEventConfigImpl.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.OnDemandEventConfig;
import cern.fesa.model.instance.OnDemandEventElement;
import cern.fesa.model.instance.mutable.MutableEventInstance;

public class MutableOnDemandEventConfigImpl extends MutableEventConfigImpl<OnDemandEventElement>
    implements OnDemandEventConfig<OnDemandEventElement> {

  public MutableOnDemandEventConfigImpl(String name, MutableEventInstance eventInstance) {
    super(name, eventInstance);
  }
}
