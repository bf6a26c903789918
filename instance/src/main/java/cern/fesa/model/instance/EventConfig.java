package cern.fesa.model.instance;

import java.util.List;

/**
 * A named configuration of an event: its elements and the events it forwards.
 */
public interface EventConfig<E> {

  String getName();

  EventInstance getEventInstance();

  List<E> getElements();

  List<? extends ForwardingEvent> getForwardingEvents();
}
