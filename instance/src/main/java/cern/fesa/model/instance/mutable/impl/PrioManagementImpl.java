/*
 * Immutable record holding a deploy unit's three thread lists: concurrency layer, common event
 * source and common management threads.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.PrioManagement;
import cern.fesa.model.instance.Thread;
import java.util.List;

/**
 * The threads of a deploy unit.
 */
public record PrioManagementImpl(List<Thread> concurrencyLayerThreads, List<Thread> commonEventSourceThreads, List<Thread> commonManagementThreads) implements PrioManagement {

  /**
   * Returns the list passed in, not a copy, so edits through it reach this record.
   */
  @Override
  public List<Thread> getConcurrencyLayerThreads() {
    return this.concurrencyLayerThreads;
  }

  @Override
  public List<Thread> getCommonEventSourceThreads() {
    return this.commonEventSourceThreads;
  }

  @Override
  public List<Thread> getCommonManagementThreads() {
    return this.commonManagementThreads;
  }
}
