package cern.fesa.model.instance;

import java.util.List;

/**
 * The timing domain data of a FESA class: plain fields and timing fields.
 */
public interface TimingDomainDataInstance {

  String getName();

  List<? extends FieldInstance> getFields();

  List<? extends FieldInstance> getTimingFields();

  FieldInstance getField(String fieldName);
}
