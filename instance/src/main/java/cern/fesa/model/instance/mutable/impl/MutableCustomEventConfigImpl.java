/*
 * Event configuration whose elements are custom events; all storage and lookup comes from
 * MutableEventConfigImpl, and this class only fixes the element type.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.CustomEventConfig;
import cern.fesa.model.instance.CustomEventElement;
import cern.fesa.model.instance.mutable.MutableEventInstance;

public class MutableCustomEventConfigImpl extends MutableEventConfigImpl<CustomEventElement>
    implements CustomEventConfig<CustomEventElement> {

  public MutableCustomEventConfigImpl(String name, MutableEventInstance eventInstance) {
    super(name, eventInstance);
  }
}
