/*
 * Holds the data of one timing domain for a class instance: ordinary fields in the inherited field
 * list plus a separate list of timing fields. getField searches both lists as one, so a name must
 * be unique across them. Timing fields are added without duplicates and exposed read-only.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableFesaClassInstance;
import cern.fesa.model.instance.mutable.MutableFieldInstance;
import cern.fesa.model.instance.mutable.MutableTimingDomainDataInstance;
import cern.fesa.model.instance.mutable.MutableTimingFieldInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MutableTimingDomainDataInstanceImpl extends MutableDataStoreImpl implements MutableTimingDomainDataInstance {

  private String name;

  private MutableFesaClassInstance classInstance;

  private List<MutableTimingFieldInstance> timingFields = new ArrayList<MutableTimingFieldInstance>();

  public MutableTimingDomainDataInstanceImpl(String name, MutableFesaClassInstance classInstance) {
    super();

    this.setName(name);
    this.setClassInstance(classInstance);
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public List<MutableTimingFieldInstance> getTimingFields() {
    return Collections.unmodifiableList(this.timingFields);
  }

  @Override
  public MutableFieldInstance getField(String fieldName) {
    // Concat with the explicit MutableFieldInstance type merges both lists into one stream. A
    // plain field and a timing field both named "t" count as two matches and raise a
    // RuntimeException, while no match returns null.
    List<MutableFieldInstance> matchingFields =
        Stream.<MutableFieldInstance>concat(this.fields.stream(), this.timingFields.stream())
            .filter(x -> x.getName().equals(fieldName)).collect(Collectors.toList());

    if (matchingFields.size() > 1) {
      throw new RuntimeException("Found two fields in timing domain data with same name (" + matchingFields.get(0).getName() + ")");
    }

    return matchingFields.isEmpty() ? null : matchingFields.get(0);
  }

  @Override
  public MutableFesaClassInstance getClassInstance() {
    return this.classInstance;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void addTimingField(MutableTimingFieldInstance timingField) {
    // The duplicate check uses equals, keeping one entry per equal timing field. Removal also uses
    // equals and does nothing if the field is absent.
    if (!this.timingFields.contains(timingField)) {
      this.timingFields.add(timingField);
    }
  }

  @Override
  public void removeTimingField(MutableTimingFieldInstance timingField) {
    this.timingFields.remove(timingField);
  }

  @Override
  public void setClassInstance(MutableFesaClassInstance classInstance) {
    this.classInstance = classInstance;
  }

}
