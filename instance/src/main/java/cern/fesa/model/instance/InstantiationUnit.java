package cern.fesa.model.instance;

import java.util.List;

/**
 * The instantiation of a deploy unit: its information, priorities and classes.
 */
public interface InstantiationUnit {

  Information getInformation();

  PrioManagement getPrioManagement();

  List<? extends FesaClassInstance> getFesaClassInstances();
}
