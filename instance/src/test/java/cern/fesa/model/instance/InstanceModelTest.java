/*
 * Unit tests that drive the mutable implementation classes directly: a class with devices, fields
 * and event mappings, field-backed versus value-backed dimensions, ordered structured attributes,
 * and name lookup across plain and timing fields. Each test builds its own objects, so no state is
 * shared.
 */
package cern.fesa.model.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableEventInstance;
import cern.fesa.model.instance.mutable.MutableFieldInstance;
import cern.fesa.model.instance.mutable.impl.MutableDeviceFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDimensionImpl;
import cern.fesa.model.instance.mutable.impl.MutableEventInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableFesaClassInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableStructuredDeviceFieldImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimerEventConfigImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingDomainDataInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingFieldInstanceImpl;
import cern.fesa.model.instance.util.DeviceFieldCategory;

import java.util.List;

import org.junit.jupiter.api.Test;

class InstanceModelTest {

  @Test
  void buildAndEditADevice() {
    MutableFesaClassInstanceImpl power = new MutableFesaClassInstanceImpl("Power");
    MutableEventInstance tick = new MutableEventInstanceImpl("tick", power);
    // Created for the same class but never added to it, so the device gets no mapping key for it;
    // it only serves to own the foreign configuration.
    MutableEventInstance other = new MutableEventInstanceImpl("other", power);
    power.addEventInstance(tick);
    // The device is made after tick was added, which is why its mappings start with exactly one
    // key.
    MutableDeviceInstance device = new MutableDeviceInstanceImpl("dev1", power);
    power.addDeviceInstance(device);

    device.addField(new MutableDeviceFieldInstanceImpl("mode", "1", DeviceFieldCategory.CONFIGURATION, device));
    device.addField(new MutableDeviceFieldInstanceImpl("current", "2", DeviceFieldCategory.SETTING, device));
    device.addField(new MutableDeviceFieldInstanceImpl("voltage", "3", DeviceFieldCategory.ACQUISITION, device));
    assertEquals("mode", device.getConfigurationFields().get(0).getName());
    assertEquals("current", device.getSettingFields().get(0).getName());
    assertEquals(List.of("voltage"), device.getAcquisitionFields().stream().map(FieldInstance::getName).toList());
    assertNull(device.getField("none"));
    // A second field named mode, in another category; the test expects the name lookup to throw
    // once a name is ambiguous, even across categories.
    device.addField(new MutableDeviceFieldInstanceImpl("mode", "4", DeviceFieldCategory.SETTING, device));
    assertThrows(RuntimeException.class, () -> device.getField("mode"));

    // The mappings have one key per event the class had when the device was made.
    assertEquals(1, device.getEventMappings().size());
    assertTrue(device.getEventMappings().containsKey(tick));
    MutableTimerEventConfigImpl fast = new MutableTimerEventConfigImpl("fast", tick);
    tick.addEventConfig(fast);
    // Adding the same configuration object again must not create a second entry, as the size check
    // of one shows.
    tick.addEventConfig(fast);
    assertEquals(1, tick.getEventConfigs().size());
    assertSame(fast, tick.getEventConfig("fast"));
    device.setEventMapping(tick, fast);
    MutableTimerEventConfigImpl foreign = new MutableTimerEventConfigImpl("foreign", other);
    // A configuration owned by another event is expected to be rejected as a mapping for tick.
    assertThrows(RuntimeException.class, () -> device.setEventMapping(tick, foreign));

    // Removing the configuration is expected to clear the device's mapping to null while keeping
    // tick as a key.
    tick.removeEventConfig(fast);
    assertTrue(device.getEventMappings().containsKey(tick));
    assertNull(device.getEventMappings().get(tick));
    assertNull(tick.getEventConfig("fast"));
  }

  @Test
  void dimensions() {
    MutableFieldInstance size = new MutableFieldInstanceImpl("size", "8");
    MutableDimensionImpl byField = new MutableDimensionImpl(size);
    // The field-backed dimension reads its size from the field's value text, here 8 from the
    // string 8.
    assertEquals(8, byField.getDimension());
    // A field-backed dimension is expected to refuse a fixed number, and a number-backed one to
    // refuse a field, until clear empties it; an empty one then has no size to return.
    assertThrows(RuntimeException.class, () -> byField.setDimension(3));

    MutableDimensionImpl byValue = new MutableDimensionImpl(4);
    assertThrows(RuntimeException.class, () -> byValue.setField(size));
    byValue.clear();
    assertTrue(byValue.isEmpty());
    assertThrows(RuntimeException.class, byValue::getDimension);
    byValue.setField(size);
    assertSame(size, byValue.getField().get());
  }

  @Test
  void structuredFields() {
    MutableStructuredDeviceFieldImpl field = new MutableStructuredDeviceFieldImpl("point", DeviceFieldCategory.CONFIGURATION, null);
    field.setAttribute("y", "2");
    field.setAttribute("x", "1");
    field.setAttribute("y", "3");
    // Attributes keep first-insertion order: y stays before x although it was set again after x.
    assertEquals(List.of("y", "x"), field.getAttributes());
    assertEquals("3", field.getValue("y"));
    // A null value is expected to remove the attribute, so both its name and value are gone.
    field.setAttribute("y", null);
    assertEquals(List.of("x"), field.getAttributes());
    assertNull(field.getValue("y"));
  }

  @Test
  void timingDomainDataFields() {
    MutableTimingDomainDataInstanceImpl data = new MutableTimingDomainDataInstanceImpl("SPS", new MutableFesaClassInstanceImpl("Power"));
    MutableDeviceFieldInstanceImpl plain = new MutableDeviceFieldInstanceImpl("delay", "1", DeviceFieldCategory.CONFIGURATION, null);
    MutableTimingFieldInstanceImpl timing = new MutableTimingFieldInstanceImpl("start", "EVT");
    data.addField(plain);
    data.addTimingField(timing);
    // getField is expected to find a name among the plain and the timing fields alike, and return
    // null when neither has it.
    assertSame(plain, data.getField("delay"));
    assertSame(timing, data.getField("start"));
    assertNull(data.getField("none"));
    // A timing field reusing the plain field's name makes the lookup ambiguous, which is expected
    // to throw.
    data.addTimingField(new MutableTimingFieldInstanceImpl("delay", "EVT"));
    assertThrows(RuntimeException.class, () -> data.getField("delay"));
  }
}
