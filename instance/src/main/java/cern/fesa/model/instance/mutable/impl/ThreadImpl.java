package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.Thread;

/**
 * A thread; priority, affinity and id reference may be null.
 */
public record ThreadImpl(String name, Integer priority, Long affinity, String idRef) implements Thread {

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public Integer getPriority() {
    return this.priority;
  }

  @Override
  public Long getAffinity() {
    return this.affinity;
  }

  @Override
  public String getIdRef() {
    return this.idRef;
  }
}
