package cern.fesa.model.instance;

/**
 * A reference to an on-demand event source.
 */
public interface OnDemandEventElement {

  String getEventRef();
}
