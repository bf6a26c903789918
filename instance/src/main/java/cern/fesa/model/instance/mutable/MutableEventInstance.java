package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.EventInstance;
import cern.fesa.model.instance.util.EventInstanceType;
import java.util.List;

/**
 * An editable event of a FESA class.
 */
public interface MutableEventInstance extends EventInstance {

  @Override
  MutableFesaClassInstance getFesaClassInstance();

  @Override
  List<MutableEventConfig<?>> getEventConfigs();

  /**
   * @return The configuration of this name, or null.
   */
  MutableEventConfig<?> getEventConfig(String eventConfigName);

  void setName(String name);

  void setIdRef(String idRef);

  void setUnusedEventConfigName(String name);

  void setEventType(EventInstanceType type);

  void setFesaClassInstance(MutableFesaClassInstance classInstance);

  void addEventConfig(MutableEventConfig<?> eventConfig);

  /**
   * Removes the configuration; the devices mapped to it are then mapped to none.
   */
  void removeEventConfig(MutableEventConfig<?> eventConfig);
}
