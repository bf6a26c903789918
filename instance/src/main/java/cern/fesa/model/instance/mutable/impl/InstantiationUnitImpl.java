/*
 * Immutable record joining a deploy unit's header, its thread priority data and its class
 * instances.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.Information;
import cern.fesa.model.instance.InstantiationUnit;
import cern.fesa.model.instance.PrioManagement;
import cern.fesa.model.instance.mutable.MutableFesaClassInstance;
import java.util.List;

/**
 * The instantiation of a deploy unit.
 */
public record InstantiationUnitImpl(Information information, PrioManagement prioManagement, List<MutableFesaClassInstance> fesaClassInstances) implements InstantiationUnit {

  @Override
  public Information getInformation() {
    return this.information;
  }

  @Override
  public PrioManagement getPrioManagement() {
    return this.prioManagement;
  }

  /**
   * Returns the list given to the constructor itself, not a copy or view, so changes made through
   * it reach this record.
   */
  @Override
  public List<MutableFesaClassInstance> getFesaClassInstances() {
    return this.fesaClassInstances;
  }
}
