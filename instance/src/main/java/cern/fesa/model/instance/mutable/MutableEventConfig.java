/*
 * Editable event configuration: its event getter returns the mutable event, and elements and
 * forwarding events can be added.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.EventConfig;
import cern.fesa.model.instance.ForwardingEvent;

/**
 * An editable event configuration.
 */
public interface MutableEventConfig<E> extends EventConfig<E> {

  @Override
  MutableEventInstance getEventInstance();

  void addElement(E element);

  void addForwardingEvent(ForwardingEvent forwardingEvent);
}
