package cern.fesa.model.instance;

import java.util.List;

/**
 * The threads of the deploy unit.
 */
public interface PrioManagement {

  List<? extends Thread> getConcurrencyLayerThreads();

  List<? extends Thread> getCommonEventSourceThreads();

  List<? extends Thread> getCommonManagementThreads();
}
