package cern.fesa.model.instance;

/**
 * A thread with its optional priority, CPU affinity and id reference.
 */
public interface Thread {

  String getName();

  Integer getPriority();

  Long getAffinity();

  String getIdRef();
}
