package cern.fesa.model.instance;

import java.util.List;

/**
 * A FESA class in an instantiation: its devices, global device, events, timing domain data and threads.
 */
public interface FesaClassInstance {

  String getName();

  List<? extends DeviceInstance> getDeviceInstances();

  GlobalDeviceInstance getGlobalDeviceInstance();

  List<? extends EventInstance> getEventInstances();

  List<? extends TimingDomainDataInstance> getTimingDomainData();

  RollingBuffer getRollingBuffer();

  List<? extends Thread> getClientNotificationThreads();

  List<? extends Thread> getCustomEventSourceThreads();

  List<? extends Thread> getOnDemandEventSourceThreads();
}
