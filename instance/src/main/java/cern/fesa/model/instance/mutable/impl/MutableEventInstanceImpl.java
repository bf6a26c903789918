/*
 * Represents one event of a class instance, together with the event configs that devices may map
 * it to. Configs are added without duplicates and looked up by name. Removing a config walks the
 * class instance's devices and clears each mapping that pointed to that config object, so device
 * event maps stay in step with this list.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableEventConfig;
import cern.fesa.model.instance.mutable.MutableEventInstance;
import cern.fesa.model.instance.mutable.MutableFesaClassInstance;
import cern.fesa.model.instance.util.EventInstanceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MutableEventInstanceImpl implements MutableEventInstance {

  private String name;

  private String idRef;

  /**
   * Starts as "NONE" until setUnusedEventConfigName replaces it.
   */
  private String unusedEventConfigName = "NONE";

  private EventInstanceType type;

  private MutableFesaClassInstance classInstance;

  private List<MutableEventConfig<?>> eventConfigs = new ArrayList<MutableEventConfig<?>>();

  /**
   * Leaves the class instance null; set it before calling removeEventConfig.
   */
  public MutableEventInstanceImpl(String name) {
    super();

    this.setName(name);
  }

  public MutableEventInstanceImpl(String name, MutableFesaClassInstance classInstance) {
    this(name);
    this.setFesaClassInstance(classInstance);
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public EventInstanceType getEventType() {
    return this.type;
  }

  @Override
  public MutableFesaClassInstance getFesaClassInstance() {
    return this.classInstance;
  }

  @Override
  public List<MutableEventConfig<?>> getEventConfigs() {
    // Read-only view; change the list through addEventConfig and removeEventConfig.
    return Collections.unmodifiableList(this.eventConfigs);
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void setFesaClassInstance(MutableFesaClassInstance classInstance) {
    this.classInstance = classInstance;
  }

  @Override
  public void addEventConfig(MutableEventConfig<?> eventConfig) {
    // The contains check uses equals, so adding an equal config twice keeps a single entry.
    if (!this.eventConfigs.contains(eventConfig)) {
      this.eventConfigs.add(eventConfig);
    }
  }

  @Override
  public void removeEventConfig(MutableEventConfig<?> eventConfig) {
    // Devices mapped to the removed config are reset to null. The comparison is by identity, and
    // the device keeps the event key. This needs a class instance.
    this.eventConfigs.remove(eventConfig);

    for (MutableDeviceInstance device : this.getFesaClassInstance().getDeviceInstances()) {
      if (device.getEventMappings().get(this) == eventConfig) {
        // setEventMapping skips its event check for a null config, so this reset cannot throw.
        device.setEventMapping(this, null);
      }
    }
  }

  @Override
  public String getIdRef() {
    return this.idRef;
  }

  @Override
  public void setIdRef(String idRef) {
    this.idRef = idRef;
  }

  @Override
  public String getUnusedEventConfigName() {
    return this.unusedEventConfigName;
  }

  @Override
  public void setUnusedEventConfigName(String name) {
    this.unusedEventConfigName = name;
  }

  @Override
  public void setEventType(EventInstanceType type) {
    this.type = type;
  }

  @Override
  public MutableEventConfig<?> getEventConfig(String eventConfigName) {
    // Scans in insertion order and returns the first config whose name equals the argument, or
    // null when none matches.
    for (MutableEventConfig<?> eventConfig : this.getEventConfigs()) {
      if (eventConfig.getName().equals(eventConfigName)) {
        return eventConfig;
      }
    }

    return null;
  }

}
