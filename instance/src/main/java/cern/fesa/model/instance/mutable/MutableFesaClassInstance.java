/*
 * Editable view of one FESA class in an instantiation: the getters narrow the read-only
 * interface's return types to mutable ones, and the add and set methods fill the class's devices,
 * events, timing domain data, rolling buffer and three thread lists.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.FesaClassInstance;
import cern.fesa.model.instance.RollingBuffer;
import cern.fesa.model.instance.Thread;
import java.util.List;

/**
 * An editable FESA class of an instantiation.
 */
public interface MutableFesaClassInstance extends FesaClassInstance {

  /**
   * Narrowed to mutable devices so callers can edit them without casting.
   */
  @Override
  List<MutableDeviceInstance> getDeviceInstances();

  @Override
  MutableGlobalDeviceInstance getGlobalDeviceInstance();

  @Override
  List<MutableEventInstance> getEventInstances();

  @Override
  List<MutableTimingDomainDataInstance> getTimingDomainData();

  void addDeviceInstance(MutableDeviceInstance device);

  void setGlobalDeviceInstance(MutableGlobalDeviceInstance globalDevice);

  void addEventInstance(MutableEventInstance event);

  void addTimingDomainData(MutableTimingDomainDataInstance timingDomainData);

  void setRollingBuffer(RollingBuffer rollingBuffer);

  void addClientNotificationThread(Thread thread);

  void addCustomEventSourceThread(Thread thread);

  void addOnDemandEventSourceThread(Thread thread);
}
