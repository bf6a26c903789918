/*
 * Mutable FESA class backed by plain lists and fields: add methods append to a list, set methods
 * replace a single value, and list getters return read-only views of the live lists. Only the name
 * is fixed at construction; the global device and rolling buffer start as null until set. Adding a
 * device or event only appends it; its back reference to a class is whatever it was constructed
 * with.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.RollingBuffer;
import cern.fesa.model.instance.Thread;
import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableEventInstance;
import cern.fesa.model.instance.mutable.MutableFesaClassInstance;
import cern.fesa.model.instance.mutable.MutableGlobalDeviceInstance;
import cern.fesa.model.instance.mutable.MutableTimingDomainDataInstance;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A FESA class of an instantiation.
 */
public class MutableFesaClassInstanceImpl implements MutableFesaClassInstance {

  private final String name;

  private List<MutableDeviceInstance> devices = new ArrayList<>();

  /**
   * Null until setGlobalDeviceInstance is called; getGlobalDeviceInstance returns null before
   * that.
   */
  private MutableGlobalDeviceInstance globalDevice;

  private List<MutableEventInstance> events = new ArrayList<>();

  private List<MutableTimingDomainDataInstance> timingDomainData = new ArrayList<>();

  /**
   * Null until setRollingBuffer; replaced wholesale rather than edited.
   */
  private RollingBuffer rollingBuffer;

  private List<Thread> clientNotificationThreads = new ArrayList<>();

  private List<Thread> customEventSourceThreads = new ArrayList<>();

  private List<Thread> onDemandEventSourceThreads = new ArrayList<>();

  public MutableFesaClassInstanceImpl(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return this.name;
  }

  /**
   * An unmodifiable view, not a copy: devices added later show up in a list already handed out,
   * and calling add on it throws UnsupportedOperationException.
   */
  @Override
  public List<MutableDeviceInstance> getDeviceInstances() {
    return Collections.unmodifiableList(this.devices);
  }

  @Override
  public MutableGlobalDeviceInstance getGlobalDeviceInstance() {
    return this.globalDevice;
  }

  @Override
  public List<MutableEventInstance> getEventInstances() {
    return Collections.unmodifiableList(this.events);
  }

  @Override
  public List<MutableTimingDomainDataInstance> getTimingDomainData() {
    return Collections.unmodifiableList(this.timingDomainData);
  }

  @Override
  public RollingBuffer getRollingBuffer() {
    return this.rollingBuffer;
  }

  @Override
  public List<Thread> getClientNotificationThreads() {
    return Collections.unmodifiableList(this.clientNotificationThreads);
  }

  @Override
  public List<Thread> getCustomEventSourceThreads() {
    return Collections.unmodifiableList(this.customEventSourceThreads);
  }

  @Override
  public List<Thread> getOnDemandEventSourceThreads() {
    return Collections.unmodifiableList(this.onDemandEventSourceThreads);
  }

  /**
   * Appends without checking for duplicates or null, so the same device added twice appears twice,
   * and the order of calls is the list order.
   */
  @Override
  public void addDeviceInstance(MutableDeviceInstance device) {
    this.devices.add(device);
  }

  @Override
  public void setGlobalDeviceInstance(MutableGlobalDeviceInstance globalDevice) {
    this.globalDevice = globalDevice;
  }

  @Override
  public void addEventInstance(MutableEventInstance event) {
    this.events.add(event);
  }

  @Override
  public void addTimingDomainData(MutableTimingDomainDataInstance timingDomainData) {
    this.timingDomainData.add(timingDomainData);
  }

  @Override
  public void setRollingBuffer(RollingBuffer rollingBuffer) {
    this.rollingBuffer = rollingBuffer;
  }

  /**
   * Each of the three thread adders fills its own list; a thread passed to two of them is held in
   * both.
   */
  @Override
  public void addClientNotificationThread(Thread thread) {
    this.clientNotificationThreads.add(thread);
  }

  @Override
  public void addCustomEventSourceThread(Thread thread) {
    this.customEventSourceThreads.add(thread);
  }

  @Override
  public void addOnDemandEventSourceThread(Thread thread) {
    this.onDemandEventSourceThreads.add(thread);
  }
}
