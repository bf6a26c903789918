package cern.fesa.model.instance.mutable;

import cern.fesa.model.instance.TimingDomainDataInstance;
import java.util.List;

/**
 * Editable timing domain data of a FESA class.
 */
public interface MutableTimingDomainDataInstance extends TimingDomainDataInstance {

  @Override
  List<MutableTimingFieldInstance> getTimingFields();

  /**
   * @return The plain or timing field of this name, or null.
   */
  @Override
  MutableFieldInstance getField(String fieldName);

  MutableFesaClassInstance getClassInstance();

  void addField(MutableDeviceFieldInstance field);

  void setName(String name);

  void addTimingField(MutableTimingFieldInstance timingField);

  void removeTimingField(MutableTimingFieldInstance timingField);

  void setClassInstance(MutableFesaClassInstance classInstance);
}
