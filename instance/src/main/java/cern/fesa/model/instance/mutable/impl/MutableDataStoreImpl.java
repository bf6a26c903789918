package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableDeviceFieldInstance;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder of the plain fields of a device or of timing domain data.
 */
public abstract class MutableDataStoreImpl {

  protected List<MutableDeviceFieldInstance> fields = new ArrayList<>();

  public List<MutableDeviceFieldInstance> getFields() {
    return Collections.unmodifiableList(this.fields);
  }

  public void addField(MutableDeviceFieldInstance field) {
    if (!this.fields.contains(field)) {
      this.fields.add(field);
    }
  }
}
