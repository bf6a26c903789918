/*
 * Base for every event configuration kind: it keeps the name and owning event fixed, and collects
 * elements and forwarding events in insertion order, exposing them only as read-only views.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.ForwardingEvent;
import cern.fesa.model.instance.mutable.MutableEventConfig;
import cern.fesa.model.instance.mutable.MutableEventInstance;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named configuration of an event, with its elements and forwarding events.
 */
public abstract class MutableEventConfigImpl<E> implements MutableEventConfig<E> {

  private final String name;

  private final MutableEventInstance eventInstance;

  private List<E> elements = new ArrayList<>();

  private List<ForwardingEvent> forwardingEvents = new ArrayList<>();

  protected MutableEventConfigImpl(String name, MutableEventInstance eventInstance) {
    this.name = name;
    this.eventInstance = eventInstance;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public MutableEventInstance getEventInstance() {
    return this.eventInstance;
  }

  /**
   * The view tracks later additions, but callers can only add through addElement.
   */
  @Override
  public List<E> getElements() {
    return Collections.unmodifiableList(this.elements);
  }

  @Override
  public List<ForwardingEvent> getForwardingEvents() {
    return Collections.unmodifiableList(this.forwardingEvents);
  }

  /**
   * No duplicate or null check, so adding the same element twice stores it twice, unlike
   * MutableDataStoreImpl.addField.
   */
  @Override
  public void addElement(E element) {
    this.elements.add(element);
  }

  @Override
  public void addForwardingEvent(ForwardingEvent forwardingEvent) {
    this.forwardingEvents.add(forwardingEvent);
  }
}
