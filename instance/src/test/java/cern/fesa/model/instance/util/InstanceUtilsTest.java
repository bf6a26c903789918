/*
 * Tests for InstanceUtils: cloning a device with its fields, dimensions and event mappings,
 * cloning a timing field, and finding a device of a class by name. The device helper sets timing
 * domain, accelerator, zone and main mux criterion, but does not add the device to the class.
 */
package cern.fesa.model.instance.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableDimension;
import cern.fesa.model.instance.mutable.MutableMultiDimFieldInstance;
import cern.fesa.model.instance.mutable.MutableStructuredDeviceField;
import cern.fesa.model.instance.mutable.MutableTimingFieldInstance;
import cern.fesa.model.instance.mutable.impl.MutableAcceleratorImpl;
import cern.fesa.model.instance.mutable.impl.MutableAcceleratorZoneImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDimensionImpl;
import cern.fesa.model.instance.mutable.impl.MutableEventInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableFesaClassInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableGlobalDeviceInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableMultiDimFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableMuxCriterionImpl;
import cern.fesa.model.instance.mutable.impl.MutableStructuredDeviceFieldImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimerEventConfigImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingDomainDataInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingDomainImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingFieldInstanceImpl;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class InstanceUtilsTest {

  /**
   * An instance field, so JUnit's default per-method lifecycle gives each test a fresh class and
   * no events or devices leak between tests.
   */
  private final MutableFesaClassInstanceImpl power = new MutableFesaClassInstanceImpl("Power");

  private MutableDeviceInstance device(String name) {
    MutableDeviceInstance device = new MutableDeviceInstanceImpl(name, power);
    device.setTimingDomain(new MutableTimingDomainImpl("SPS"));
    device.setAccelerator(new MutableAcceleratorImpl("SPS"));
    device.setAcceleratorZone(new MutableAcceleratorZoneImpl("ZONE"));
    device.setMainMuxCriterion(new MutableMuxCriterionImpl("USER"));
    return device;
  }

  @Test
  void cloneDevicePointsOwnDimensionsAtTheClone() {
    MutableEventInstanceImpl tick = new MutableEventInstanceImpl("tick", power);
    power.addEventInstance(tick);
    // The global device owns gsize, a field outside the device being cloned, so a dimension
    // pointing at it must stay shared.
    MutableGlobalDeviceInstanceImpl global = new MutableGlobalDeviceInstanceImpl("PowerGlobal", power);
    MutableDeviceFieldInstanceImpl globalSize = new MutableDeviceFieldInstanceImpl("gsize", "2", DeviceFieldCategory.CONFIGURATION, global);
    global.addField(globalSize);
    MutableDeviceInstance source = device("dev1");
    MutableTimerEventConfigImpl fast = new MutableTimerEventConfigImpl("fast", tick);
    // The clone is expected to map tick to this same configuration object, not a copy.
    source.setEventMapping(tick, fast);
    source.setCycleBound(true);

    MutableDeviceFieldInstanceImpl size = new MutableDeviceFieldInstanceImpl("size", "3", DeviceFieldCategory.CONFIGURATION, source);
    size.setIdRef("_1");
    MutableMultiDimFieldInstanceImpl values = new MutableMultiDimFieldInstanceImpl("values", "1 2 3", DeviceFieldCategory.SETTING, source, MultiDimensionalFieldType.ARRAY);
    // The four dimension slots cover each case the clone must handle: own field, another device's
    // field, an empty slot and a fixed number.
    values.addDimension(Optional.of(new MutableDimensionImpl(size)));
    values.addDimension(Optional.of(new MutableDimensionImpl(globalSize)));
    values.addDimension(Optional.empty());
    values.addDimension(Optional.of(new MutableDimensionImpl(5)));
    MutableStructuredDeviceFieldImpl point = new MutableStructuredDeviceFieldImpl("point", DeviceFieldCategory.CONFIGURATION, source);
    point.setAttribute("x", "1");
    // values is added before size, so the clone must resolve a dimension whose field comes later
    // in the field list.
    source.addField(values);
    source.addField(size);
    source.addField(point);

    MutableDeviceInstance clone = InstanceUtils.cloneDevice(source);
    assertNotSame(source, clone);
    // Scalar state such as timing domain, cycle bound and id reference is expected to carry over
    // by value.
    assertEquals("SPS", clone.getTimingDomain().getValue());
    assertEquals(Boolean.TRUE, clone.getCycleBound());
    assertSame(fast, clone.getEventMappings().get(tick));
    assertEquals("_1", clone.getField("size").getIdRef());
    assertEquals("1", ((MutableStructuredDeviceField) clone.getField("point")).getValue("x"));

    MutableMultiDimFieldInstance clonedValues = (MutableMultiDimFieldInstance) clone.getField("values");
    // The cloned multi-dimensional field must belong to the clone, not the source.
    assertSame(clone, clonedValues.getDeviceInstance());
    MutableDimension own = clonedValues.getDimensions().get(0).get();
    // Dimension 0 pointed at the source's size; in the clone it must point at the clone's own size
    // field and still read 3.
    assertSame(clone.getField("size"), own.getField().get());
    assertEquals(3, own.getDimension());
    // Dimension 1 pointed at the global device's field, which is not cloned, so the same object is
    // kept.
    assertSame(globalSize, clonedValues.getDimensions().get(1).get().getField().get());
    // The empty slot stays empty and the fixed size 5 is kept, so positions are preserved.
    assertEquals(Optional.empty(), clonedValues.getDimensions().get(2));
    assertEquals(5, clonedValues.getDimensions().get(3).get().getDimension());
  }

  @Test
  void cloneTimingField() {
    MutableTimingFieldInstanceImpl field = new MutableTimingFieldInstanceImpl("start", "EVT");
    field.setIdRef("_2");
    MutableTimingDomainDataInstanceImpl data = new MutableTimingDomainDataInstanceImpl("LHC", power);
    // The target data is passed separately; the test checks that name, value and id reference are
    // copied from the source field.
    MutableTimingFieldInstance clone = InstanceUtils.cloneTimingField(field, data);
    assertEquals("start", clone.getName());
    assertEquals("EVT", clone.getValueAsString());
    assertEquals("_2", clone.getIdRef());
  }

  @Test
  void getDeviceFromClass() {
    // The global device and an ordinary device share the name same; the lookup is expected to
    // return the global one.
    power.setGlobalDeviceInstance(new MutableGlobalDeviceInstanceImpl("same", power));
    MutableDeviceInstance named = device("same");
    MutableDeviceInstance other = device("other");
    power.addDeviceInstance(named);
    power.addDeviceInstance(other);
    assertSame(power.getGlobalDeviceInstance(), InstanceUtils.getDeviceFromClass(power, "same"));
    assertSame(other, InstanceUtils.getDeviceFromClass(power, "other"));
    // An unknown name gives null rather than an exception.
    assertNull(InstanceUtils.getDeviceFromClass(power, "none"));
  }
}
