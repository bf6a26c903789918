package cern.fesa.model.instance;

import cern.fesa.model.instance.util.EventInstanceType;
import java.util.List;

/**
 * An event of a FESA class, with the configurations that its devices can map to it.
 */
public interface EventInstance {

  String getName();

  String getIdRef();

  String getUnusedEventConfigName();

  EventInstanceType getEventType();

  FesaClassInstance getFesaClassInstance();

  List<? extends EventConfig<?>> getEventConfigs();
}
