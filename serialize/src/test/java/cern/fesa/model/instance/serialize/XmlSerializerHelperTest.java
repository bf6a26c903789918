/*
 * Builds an instantiation unit in memory from two FESA classes, Power and Other, and serializes it
 * with XmlSerializerHelper. It then formats the result, writes it at the usual fec1.instance path
 * and reads it back as an InstantiationClass. The assertions trace each built part into the XML:
 * devices and global devices, field dimensions, event configurations and mappings, timing domain
 * data, rolling buffer and threads. The schema location is checked as well. A second test checks
 * the indentation and error behaviour of XmlSerializerUtils.formatXml.
 */
package cern.fesa.model.instance.serialize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableEventInstance;
import cern.fesa.model.instance.mutable.impl.CustomEventElementImpl;
import cern.fesa.model.instance.mutable.impl.ForwardingEventImpl;
import cern.fesa.model.instance.mutable.impl.InformationImpl;
import cern.fesa.model.instance.mutable.impl.InstantiationUnitImpl;
import cern.fesa.model.instance.mutable.impl.MutableAcceleratorImpl;
import cern.fesa.model.instance.mutable.impl.MutableAcceleratorZoneImpl;
import cern.fesa.model.instance.mutable.impl.MutableCustomEventConfigImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceIdImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDimensionImpl;
import cern.fesa.model.instance.mutable.impl.MutableEventInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableFesaClassInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableGlobalDeviceInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableMultiDimFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableMuxCriterionImpl;
import cern.fesa.model.instance.mutable.impl.MutableOnDemandEventConfigImpl;
import cern.fesa.model.instance.mutable.impl.MutableOnSubscriptionEventConfigImpl;
import cern.fesa.model.instance.mutable.impl.MutableStructuredDeviceFieldImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimerEventConfigImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingDomainDataInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingDomainImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingEventConfigImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.OnDemandEventElementImpl;
import cern.fesa.model.instance.mutable.impl.OnSubscriptionEventElementImpl;
import cern.fesa.model.instance.mutable.impl.PrioManagementImpl;
import cern.fesa.model.instance.mutable.impl.RollingBufferImpl;
import cern.fesa.model.instance.mutable.impl.ThreadImpl;
import cern.fesa.model.instance.mutable.impl.TimerEventElementImpl;
import cern.fesa.model.instance.mutable.impl.TimingEventElementImpl;
import cern.fesa.model.instance.serialize.util.DeviceAttribute;
import cern.fesa.model.instance.serialize.util.XmlSerializerUtils;
import cern.fesa.model.instance.util.DeviceFieldCategory;
import cern.fesa.model.instance.util.MultiDimensionalFieldType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlSerializerHelperTest {

  /**
   * Resolved against the working folder when the class loads. The same absolute path must come
   * back as the written file's schema location at 743.
   */
  static final String SCHEMA = new File("src/test/resources/schemas/PowerDU-InstantiationSchemaFEC.xsd").getAbsolutePath();

  @TempDir
  File folder;

  /**
   * Sets five of the attributes listed in DeviceAttribute. cycleBound is left unset, so only the
   * device that sets it separately gets that element. The same device is returned so that calls
   * can be chained.
   */
  private static MutableDeviceInstance configure(MutableDeviceInstance device) {
    device.setTimingDomain(new MutableTimingDomainImpl("SPS"));
    device.setMainMuxCriterion(new MutableMuxCriterionImpl("USER"));
    device.setAcceleratorZone(new MutableAcceleratorZoneImpl("ZONE"));
    device.setAccelerator(new MutableAcceleratorImpl("SPS"));
    device.setDescription("a device");
    return device;
  }

  /**
   * Power has two events, a global device, two devices, SPS timing domain data, a rolling buffer
   * and two threads. dev1 carries the fields whose dimensions the test checks.
   */
  private static MutableFesaClassInstanceImpl power() {
    MutableFesaClassInstanceImpl power = new MutableFesaClassInstanceImpl("Power");
    MutableEventInstance tick = new MutableEventInstanceImpl("tick", power);
    tick.setIdRef("_e");
    MutableTimerEventConfigImpl fast = new MutableTimerEventConfigImpl("fast", tick);
    fast.addElement(new TimerEventElementImpl(100));
    // Forwards to the configuration cust, which is defined in Other at 709; it appears as the
    // forward-event's event-configuration at 764.
    fast.addForwardingEvent(new ForwardingEventImpl("Other", "cust"));
    tick.addEventConfig(fast);
    MutableTimingEventConfigImpl hw = new MutableTimingEventConfigImpl("hw", tick);
    hw.addElement(new TimingEventElementImpl("SX.START"));
    tick.addEventConfig(hw);
    MutableEventInstance request = new MutableEventInstanceImpl("request", power);
    // dev1 maps only tick explicitly. Its mapping for request still names NOTHING at 752, and the
    // event itself lists it as its unused configuration at 767.
    request.setUnusedEventConfigName("NOTHING");
    MutableOnDemandEventConfigImpl onDemand = new MutableOnDemandEventConfigImpl("od", request);
    onDemand.addElement(new OnDemandEventElementImpl("source"));
    request.addEventConfig(onDemand);
    power.addEventInstance(tick);
    power.addEventInstance(request);

    MutableGlobalDeviceInstanceImpl global = new MutableGlobalDeviceInstanceImpl("PowerGlobal", power);
    // Only the global device is cycle-bound, giving the cycleBound value "true" at 753. dev1 has
    // no cycleBound element at all.
    configure(global).setCycleBound(true);
    // gsize belongs to the global device; the values array references it through a dimension,
    // written as global-config-field-name-ref.
    MutableDeviceFieldInstanceImpl gsize = new MutableDeviceFieldInstanceImpl("gsize", "2", DeviceFieldCategory.CONFIGURATION, global);
    global.addField(gsize);
    power.setGlobalDeviceInstance(global);

    MutableDeviceInstance dev1 = configure(new MutableDeviceInstanceImpl("dev1", power));
    dev1.setId(new MutableDeviceIdImpl("7"));
    dev1.setEventMapping(tick, fast);
    MutableDeviceFieldInstanceImpl gain = new MutableDeviceFieldInstanceImpl("gain", "1.5", DeviceFieldCategory.CONFIGURATION, dev1);
    gain.setIdRef("_g");
    dev1.addField(gain);
    MutableMultiDimFieldInstanceImpl values = new MutableMultiDimFieldInstanceImpl("values", "1 2", DeviceFieldCategory.SETTING, dev1, MultiDimensionalFieldType.ARRAY);
    values.addDimension(Optional.of(new MutableDimensionImpl(gsize)));
    dev1.addField(values);
    MutableMultiDimFieldInstanceImpl matrix = new MutableMultiDimFieldInstanceImpl("matrix", "0", DeviceFieldCategory.CONFIGURATION, dev1, MultiDimensionalFieldType.ARRAY);
    // The first dimension is a fixed 2, and the second references the device field gain, written
    // as config-field-name-ref on dim2.
    matrix.addDimension(Optional.of(new MutableDimensionImpl(2)));
    matrix.addDimension(Optional.of(new MutableDimensionImpl(gain)));
    dev1.addField(matrix);
    MutableMultiDimFieldInstanceImpl curve = new MutableMultiDimFieldInstanceImpl("curve", "0 0", DeviceFieldCategory.CONFIGURATION, dev1, MultiDimensionalFieldType.FUNCTION);
    // For a function field, the second dimension 4 becomes number-of-points with value 4.
    curve.addDimension(Optional.of(new MutableDimensionImpl(1)));
    curve.addDimension(Optional.of(new MutableDimensionImpl(4)));
    dev1.addField(curve);
    MutableStructuredDeviceFieldImpl point = new MutableStructuredDeviceFieldImpl("point", DeviceFieldCategory.CONFIGURATION, dev1);
    // A structured field becomes an element named after the field, with its items as attributes,
    // so point gets x="1".
    point.setAttribute("x", "1");
    dev1.addField(point);
    power.addDeviceInstance(dev1);
    // dev2 has no fields. Serialization still gives it an acquisition element, but no setting
    // element, because of the class schema.
    power.addDeviceInstance(configure(new MutableDeviceInstanceImpl("dev2", power)));

    MutableTimingDomainDataInstanceImpl sps = new MutableTimingDomainDataInstanceImpl("SPS", power);
    // This field is built without an owning device.
    sps.addField(new MutableDeviceFieldInstanceImpl("count", "3", DeviceFieldCategory.CONFIGURATION, null));
    sps.addTimingField(new MutableTimingFieldInstanceImpl("start", "SX.START"));
    power.addTimingDomainData(sps);
    power.setRollingBuffer(new RollingBufferImpl(4));
    // The affinity 255 is written in hexadecimal as "0xFF", as checked at 742.
    power.addClientNotificationThread(new ThreadImpl("notify", 5, 255L, "_n"));
    // With no priority given, the thread's prio attribute comes back as the empty string, as
    // checked at 773.
    power.addCustomEventSourceThread(new ThreadImpl("custom", null, null, null));
    return power;
  }

  private static MutableFesaClassInstanceImpl other() {
    MutableFesaClassInstanceImpl other = new MutableFesaClassInstanceImpl("Other");
    MutableEventInstance any = new MutableEventInstanceImpl("any", other);
    MutableCustomEventConfigImpl custom = new MutableCustomEventConfigImpl("cust", any);
    custom.addElement(new CustomEventElementImpl("Source", "ready"));
    any.addEventConfig(custom);
    MutableOnSubscriptionEventConfigImpl subscription = new MutableOnSubscriptionEventConfigImpl("subs", any);
    // Refers to dev1 and its Acquisition property, which is written as the on-subscription-event's
    // property at 769.
    subscription.addElement(new OnSubscriptionEventElementImpl("USER", "dev1", "Acquisition"));
    any.addEventConfig(subscription);
    other.addEventInstance(any);
    MutableGlobalDeviceInstanceImpl global = new MutableGlobalDeviceInstanceImpl("OtherGlobal", other);
    configure(global);
    other.setGlobalDeviceInstance(global);
    other.addDeviceInstance(configure(new MutableDeviceInstanceImpl("dev3", other)));
    return other;
  }

  @Test
  void serializesAUnitThatReadsBack() throws Exception {
    // The information gives the deploy unit name PowerDU, version 1.0.0 and FEC fec1. The single
    // thread in the first list of the priority management becomes a concurrency layer.
    InstantiationUnitImpl unit = new InstantiationUnitImpl(
        new InformationImpl("PowerDU", "1.0.0", "fec1", "PowerDU_S", 0L, "7.0.0"),
        new PrioManagementImpl(List.of(new ThreadImpl("layer", 10, null, null)), List.of(), List.of()),
        List.of(power(), other()));
    StringBuilder sb = new StringBuilder();
    // Every DeviceAttribute value is passed, together with the schema path that ends up as the
    // document's schema location.
    new XmlSerializerHelper(DeviceAttribute.values(), SCHEMA).serializeInstance(sb, unit);

    // The file is written at the project layout path PowerDU/src/test/fec1/fec1.instance and then
    // read back with FesaDocument.
    File file = new File(folder, "PowerDU/src/test/fec1/fec1.instance");
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), XmlSerializerUtils.formatXml(sb.toString()));
    InstantiationClass instance = (InstantiationClass) new FesaDocument(file).read();
    assertEquals("fec1", instance.getFecName());
    assertEquals("1.0.0", instance.getVersion().toString());
    // Classes keep the order of the list given to the unit, Power before Other.
    assertEquals(List.of("Power", "Other"), instance.getClassNames());
    // The three devices are dev1, dev2 and dev3, and the two global devices are PowerGlobal and
    // OtherGlobal.
    assertEquals(3, instance.getDeviceInstanceElements(null).size());
    assertEquals(2, instance.getGlobalInstanceElements().size());
    assertEquals(5, instance.getTimingDomainElements().size());
    assertEquals("0xFF", instance.getClientNotificationThreadsElements("Power").get(0).getAttribute("affinity"));
    assertEquals(SCHEMA, XmlSerializerUtils.getInstantiationSchemaLocation(instance.getXmlDocument()));

    String dev1 = "/instantiation-unit/classes/Power/device-instance[@name='dev1']";
    assertEquals("7", instance.getSingleElement(dev1).getAttribute("ID"));
    assertEquals("gsize", instance.getSingleElement(dev1 + "/setting/values/dim").getAttribute("global-config-field-name-ref"));
    assertEquals("gain", instance.getSingleElement(dev1 + "/configuration/matrix/dim2").getAttribute("config-field-name-ref"));
    assertEquals("4", instance.getSingleElement(dev1 + "/configuration/curve/number-of-points").getAttribute("value"));
    assertEquals("1", instance.getSingleElement(dev1 + "/configuration/point").getAttribute("x"));
    assertEquals("fast", instance.getSingleElement(dev1 + "/events-mapping/tick/event-configuration-ref").getAttribute("name"));
    assertEquals("NOTHING", instance.getSingleElement(dev1 + "/events-mapping/request/event-configuration-ref").getAttribute("name"));
    assertEquals("true", instance.getSingleElement("//global-instance[@name='PowerGlobal']/configuration/cycleBound").getAttribute("value"));
    assertNull(instance.getSingleElement(dev1 + "/configuration/cycleBound"));

    // The class schema makes acquisition mandatory for Power's devices and setting for Other's.
    assertEquals(1, instance.getElements("//device-instance[@name='dev2']/acquisition").size());
    assertEquals(0, instance.getElements("//device-instance[@name='dev2']/setting").size());
    assertEquals(1, instance.getElements("//device-instance[@name='dev3']/setting").size());
    // Global devices get neither a setting nor an acquisition element.
    assertEquals(0, instance.getElements("//global-instance/setting | //global-instance/acquisition").size());

    String events = "/instantiation-unit/classes/Power/events-mapping/";
    // Each event configuration is written under its event by name, with its elements nested by
    // kind, such as Timer and Timing.
    assertEquals("100", instance.getSingleElement(events + "tick/event-configuration[@name='fast']/Timer/timer-event").getAttribute("period"));
    assertEquals("cust", instance.getSingleElement(events + "tick/event-configuration/Timer/forward-event").getAttribute("event-configuration"));
    assertEquals("SX.START", instance.getSingleElement(events + "tick/event-configuration[@name='hw']/Timing/hardware-event").getAttribute("name"));
    assertEquals("source", instance.getSingleElement(events + "request//on-demand-event-source-ref").getAttribute("name"));
    assertEquals("NOTHING", instance.getSingleElement(events + "request/unused-event-configuration").getAttribute("name"));
    assertEquals("ready", instance.getSingleElement("//Other/events-mapping/any//Source").getAttribute("custom-event"));
    assertEquals("Acquisition", instance.getSingleElement("//Other/events-mapping/any//on-subscription-event").getAttribute("property"));
    // The timing field's value SX.START is written as the text of a value child under the domain's
    // configuration.
    assertEquals("SX.START", instance.getSingleElement("//Power/timing-domain-data[@name='SPS']/configuration/start/value").getTextContent());
    assertEquals("4", instance.getSingleElement("//Power/rolling-buffer").getAttribute("depth"));
    // Concurrency layers come from the first list given to PrioManagementImpl.
    assertEquals(List.of("layer"), instance.getTagNames("/instantiation-unit/prio-management/deploy-unit/concurrency-layers/*"));
    assertEquals("", instance.getSingleElement("//Power/custom-event-sources/custom").getAttribute("prio"));
  }

  @Test
  void formatsXml() {
    // Each nesting level is indented by four spaces.
    assertTrue(XmlSerializerUtils.formatXml("<a><b/></a>").contains("<a>\n    <b/>\n</a>"));
    // Input that is not well-formed, such as an unclosed element, makes formatXml throw a
    // RuntimeException.
    assertThrows(RuntimeException.class, () -> XmlSerializerUtils.formatXml("<a>"));
  }
}
