/*
 * Device field whose content is a set of named string attributes rather than a single value.
 * Attribute names are kept in an ordered list and their values in a map, and setAttribute and
 * removeAttribute keep the two in step.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableStructuredDeviceField;
import cern.fesa.model.instance.util.DeviceFieldCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MutableStructuredDeviceFieldImpl extends MutableDeviceFieldInstanceImpl
    implements MutableStructuredDeviceField {

  /**
   * Keeps the order of first insertion. Setting "a", then "b", then "a" again gives [a, b], with
   * a's newer value stored in values.
   */
  private List<String> attributes = new ArrayList<String>();

  private Map<String, String> values = new HashMap<String, String>();

  public MutableStructuredDeviceFieldImpl(String name, DeviceFieldCategory category, MutableDeviceInstance deviceInstance) {
    super(name, null, category, deviceInstance);
  }

  @Override
  public List<String> getAttributes() {
    return Collections.unmodifiableList(this.attributes);
  }

  @Override
  public String getValue(String attribute) {
    return this.values.get(attribute);
  }

  @Override
  public void setValue(String value) {
  }

  @Override
  public String toString() {
    return this.name + " " + values.toString();
  }

  @Override
  public String getValueAsString() {
    // Lists attribute names only, for example "f: [a, b]", whereas toString shows the values map.
    return this.name + ": " + this.attributes.toString();
  }

  @Override
  public void setAttribute(String attribute, String value) {
    // A null value is treated as removal, so the map never holds a null value.
    if (value == null) {
      this.removeAttribute(attribute);
    } else {
      if (!this.attributes.contains(attribute)) {
        this.attributes.add(attribute);
      }
      this.values.put(attribute, value);
    }
  }

  @Override
  public void removeAttribute(String attribute) {
    this.attributes.remove(attribute);
    this.values.remove(attribute);
  }
}
