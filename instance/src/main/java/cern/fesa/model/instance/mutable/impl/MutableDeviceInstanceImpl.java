/*
 * Models one device of a class instance as a mutable record: name, description, state, id, timing
 * domain, accelerator data, main mux criterion and cycle-bound flag, plus a field list and an
 * event-to-config map. The field list is filtered by category or searched by name on each call,
 * never cached. The event map starts with a null config for each event instance the class has when
 * the device is built. setEventMapping and removeEventMapping are the only ways to change the map.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableAccelerator;
import cern.fesa.model.instance.mutable.MutableAcceleratorZone;
import cern.fesa.model.instance.mutable.MutableDeviceFieldInstance;
import cern.fesa.model.instance.mutable.MutableDeviceId;
import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableEventConfig;
import cern.fesa.model.instance.mutable.MutableEventInstance;
import cern.fesa.model.instance.mutable.MutableFesaClassInstance;
import cern.fesa.model.instance.mutable.MutableMuxCriterion;
import cern.fesa.model.instance.mutable.MutableTimingDomain;
import cern.fesa.model.instance.util.DeviceFieldCategory;
import cern.fesa.model.instance.util.DeviceState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MutableDeviceInstanceImpl extends MutableDataStoreImpl implements MutableDeviceInstance {

  /**
   * Keyed by event instance. A null value means no config is chosen for that event yet. A missing
   * key means the mapping was removed.
   */
  private Map<MutableEventInstance, MutableEventConfig<?>> eventMappings;

  private MutableFesaClassInstance classInstance;

  private String name;

  private String description;

  private DeviceState state;

  private MutableDeviceId id;

  private MutableTimingDomain timingDomain;

  private MutableAccelerator accelerator;

  private MutableAcceleratorZone acceleratorZone;

  private MutableMuxCriterion mainMuxCriterion;

  /**
   * Boxed so it can stay null when never set, as distinct from true and false.
   */
  private Boolean cycleBound;

  public MutableDeviceInstanceImpl(String name, MutableFesaClassInstance classInstance) {
    super();

    this.setName(name);
    this.setFesaClassInstance(classInstance);

    this.fields = new ArrayList<>();
    this.eventMappings = new HashMap<MutableEventInstance, MutableEventConfig<?>>();
    // Each event instance the class has at this point gets a key with a null config, so
    // getEventMappings lists them all from the start. getEventInstances is called on
    // classInstance, so a null class instance fails here with a NullPointerException.
    for (MutableEventInstance event : classInstance.getEventInstances()) {
      this.eventMappings.put(event, null);
    }
  }

  @Override
  public String getDescription() {
    return this.description;
  }

  @Override
  public List<MutableDeviceFieldInstance> getConfigurationFields() {
    // Each call filters the current field list into a new unmodifiable list, so a list already
    // returned does not reflect later field changes. The acquisition and setting getters work the
    // same way.
    return Collections.unmodifiableList(this.fields.stream().filter(f -> f.getCategory().equals(DeviceFieldCategory.CONFIGURATION))
        .collect(Collectors.toList()));
  }

  @Override
  public List<MutableDeviceFieldInstance> getAcquisitionFields() {
    return Collections.unmodifiableList(this.fields.stream().filter(f -> f.getCategory().equals(DeviceFieldCategory.ACQUISITION))
        .collect(Collectors.toList()));
  }

  @Override
  public List<MutableDeviceFieldInstance> getSettingFields() {
    return Collections.unmodifiableList(this.fields.stream().filter(f -> f.getCategory().equals(DeviceFieldCategory.SETTING))
        .collect(Collectors.toList()));
  }

  @Override
  public MutableDeviceFieldInstance getField(String fieldName) {
    // Collects every field whose name matches exactly. No match gives null and one match gives
    // that field. Two fields both named, say, "x" raise a RuntimeException instead of picking one.
    List<MutableDeviceFieldInstance> matchingFields =
        this.getFields().stream().filter(f -> f.getName().equals(fieldName)).collect(Collectors.toList());

    if (matchingFields.size() > 1) {
      throw new RuntimeException("Found two fields in device with same name (" + matchingFields.get(0).getName() + ")");
    }

    return matchingFields.isEmpty() ? null : matchingFields.get(0);
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public MutableDeviceId getId() {
    return this.id;
  }

  @Override
  public DeviceState getState() {
    return this.state;
  }

  @Override
  public Map<MutableEventInstance, MutableEventConfig<?>> getEventMappings() {
    // Read-only view; change the mappings through setEventMapping and removeEventMapping.
    return Collections.unmodifiableMap(this.eventMappings);
  }

  @Override
  public MutableFesaClassInstance getFesaClassInstance() {
    return this.classInstance;
  }

  @Override
  public MutableTimingDomain getTimingDomain() {
    return this.timingDomain;
  }

  @Override
  public MutableAccelerator getAccelerator() {
    return this.accelerator;
  }

  @Override
  public MutableAcceleratorZone getAcceleratorZone() {
    return this.acceleratorZone;
  }

  @Override
  public MutableMuxCriterion getMuxCriterion() {
    return this.mainMuxCriterion;
  }

  @Override
  public Boolean getCycleBound() {
    return this.cycleBound;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public void setId(MutableDeviceId id) {
    this.id = id;
  }

  @Override
  public void setState(DeviceState state) {
    this.state = state;
  }

  @Override
  public void setEventMapping(MutableEventInstance eventInstance, MutableEventConfig<?> eventMapping) {
    // A null config is accepted unchecked, which clears the choice but keeps the key. A non-null
    // config must report an event instance equal to the given one; otherwise a RuntimeException is
    // thrown before the map is touched.
    if (eventMapping != null && !eventInstance.equals(eventMapping.getEventInstance())) {
      throw new RuntimeException("Event and event config doesn't match (" + eventInstance.getName() + " - "
          + eventMapping.getEventInstance().getName());
    }

    this.eventMappings.put(eventInstance, eventMapping);
  }

  @Override
  public void setFesaClassInstance(MutableFesaClassInstance classInstance) {
    this.classInstance = classInstance;
  }

  @Override
  public void setTimingDomain(MutableTimingDomain timingDomain) {
    this.timingDomain = timingDomain;
  }

  @Override
  public void setAccelerator(MutableAccelerator accelerator) {
    this.accelerator = accelerator;
  }

  @Override
  public void setAcceleratorZone(MutableAcceleratorZone acceleratorZone) {
    this.acceleratorZone = acceleratorZone;
  }

  @Override
  public void setMainMuxCriterion(MutableMuxCriterion mainMuxCriterion) {
    this.mainMuxCriterion = mainMuxCriterion;
  }

  @Override
  public void setCycleBound(Boolean cycleBound) {
    this.cycleBound = cycleBound;
  }

  @Override
  public void removeEventMapping(MutableEventInstance eventInstance) {
    // Drops the key entirely, unlike setEventMapping with null, so the event no longer appears in
    // getEventMappings.
    this.eventMappings.remove(eventInstance);
  }

}
