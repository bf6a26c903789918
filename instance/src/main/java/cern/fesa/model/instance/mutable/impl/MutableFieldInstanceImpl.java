/*
 * Base field with a name, a text value that setValue can replace, and an id reference that stays
 * null until setIdRef.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableFieldInstance;

/**
 * A named field with its value as text.
 */
public class MutableFieldInstanceImpl implements MutableFieldInstance {

  /**
   * Protected and not final, so subclasses can rename the field; no public setter exists here.
   */
  protected String name;

  private String value;

  private String idRef;

  public MutableFieldInstanceImpl(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getValueAsString() {
    return this.value;
  }

  @Override
  public String getIdRef() {
    return this.idRef;
  }

  @Override
  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public void setIdRef(String idRef) {
    this.idRef = idRef;
  }
}
