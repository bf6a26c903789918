package cern.fesa.model.instance.mutable;

/**
 * A timing field of timing domain data.
 */
public interface MutableTimingFieldInstance extends MutableFieldInstance {

  void setTimingDomainData(MutableTimingDomainDataInstance timingDomainData);
}
