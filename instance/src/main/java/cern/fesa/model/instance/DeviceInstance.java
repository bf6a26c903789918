/*
 * Read-only view of a device: name, id, state, timing domain, accelerator and zone, multiplexing
 * criterion and cycle-bound flag, fields in total and by category, event-to-configuration
 * mappings, and a back reference to the owning class instance. MutableDeviceInstance narrows these
 * getters and adds setters.
 */
package cern.fesa.model.instance;

import cern.fesa.model.instance.util.DeviceState;
import java.util.List;
import java.util.Map;

/**
 * A device of a FESA class, with its configuration, setting and acquisition fields and its event mappings.
 */
public interface DeviceInstance {

  String getName();

  String getDescription();

  DeviceId getId();

  DeviceState getState();

  TimingDomain getTimingDomain();

  Accelerator getAccelerator();

  AcceleratorZone getAcceleratorZone();

  MuxCriterion getMuxCriterion();

  Boolean getCycleBound();

  List<? extends DeviceFieldInstance> getFields();

  List<? extends DeviceFieldInstance> getConfigurationFields();

  List<? extends DeviceFieldInstance> getSettingFields();

  List<? extends DeviceFieldInstance> getAcquisitionFields();

  DeviceFieldInstance getField(String fieldName);

  Map<? extends EventInstance, ? extends EventConfig<?>> getEventMappings();

  FesaClassInstance getFesaClassInstance();
}
