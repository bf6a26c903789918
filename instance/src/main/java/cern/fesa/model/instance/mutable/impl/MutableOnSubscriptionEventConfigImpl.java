/*
 * Event configuration whose elements are subscriptions; everything it stores, the name, owning
 * event, elements and forwarding events, is inherited from MutableEventConfigImpl unchanged.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.OnSubscriptionEventConfig;
import cern.fesa.model.instance.OnSubscriptionEventElement;
import cern.fesa.model.instance.mutable.MutableEventInstance;

public class MutableOnSubscriptionEventConfigImpl extends MutableEventConfigImpl<OnSubscriptionEventElement>
    implements OnSubscriptionEventConfig<OnSubscriptionEventElement> {

  public MutableOnSubscriptionEventConfigImpl(String name, MutableEventInstance eventInstance) {
    super(name, eventInstance);
  }
}
