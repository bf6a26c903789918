/*
 * Editable device: it overrides the read getters with mutable return types, so callers can change
 * what they get without casting. It also adds a setter for each attribute, a way to add a field
 * and calls to edit event mappings. The owning class instance, timing domain, accelerator, zone
 * and criterion are set as mutable objects, matching the types the getters return.
 */
package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.DeviceInstance;
import cern.fesa.model.instance.util.DeviceState;
import java.util.List;
import java.util.Map;

/**
 * An editable device of a FESA class.
 */
public interface MutableDeviceInstance extends DeviceInstance {

  @Override
  List<MutableDeviceFieldInstance> getConfigurationFields();

  @Override
  List<MutableDeviceFieldInstance> getSettingFields();

  @Override
  List<MutableDeviceFieldInstance> getAcquisitionFields();

  @Override
  MutableDeviceFieldInstance getField(String fieldName);

  @Override
  MutableDeviceId getId();

  /**
   * Keys and values are typed as the mutable event and configuration, the same types
   * setEventMapping takes, so entries read here can be passed back.
   */
  @Override
  Map<MutableEventInstance, MutableEventConfig<?>> getEventMappings();

  @Override
  MutableFesaClassInstance getFesaClassInstance();

  @Override
  MutableTimingDomain getTimingDomain();

  @Override
  MutableAccelerator getAccelerator();

  @Override
  MutableAcceleratorZone getAcceleratorZone();

  @Override
  MutableMuxCriterion getMuxCriterion();

  /**
   * getFields is not overridden, so the fields added here still come back from it under the
   * read-only element type.
   */
  void addField(MutableDeviceFieldInstance field);

  void setName(String name);

  void setDescription(String description);

  void setId(MutableDeviceId id);

  void setState(DeviceState state);

  /**
   * Maps the event to one of its configurations, or to none with null.
   */
  void setEventMapping(MutableEventInstance eventInstance, MutableEventConfig<?> eventMapping);

  void removeEventMapping(MutableEventInstance eventInstance);

  void setFesaClassInstance(MutableFesaClassInstance classInstance);

  void setTimingDomain(MutableTimingDomain timingDomain);

  void setAccelerator(MutableAccelerator accelerator);

  void setAcceleratorZone(MutableAcceleratorZone acceleratorZone);

  void setMainMuxCriterion(MutableMuxCriterion mainMuxCriterion);

  void setCycleBound(Boolean cycleBound);
}
