/*
 * Checks XmlSerializerUtils against schema files under src/test/resources/schemas. It covers four
 * things: finding a class's design schema from an instantiation schema, reading a document's
 * schema location, mapping event names to EventInstanceType, and building the timing-domain data
 * fields for a class. Each test calls the static methods with the shared "Power" class instance.
 * The last test attaches a global device first, so that a dimension referring to a global field
 * can be resolved.
 */
package cern.fesa.model.instance.serialize.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.instance.mutable.MutableFieldInstance;
import cern.fesa.model.instance.mutable.MutableMultiDimFieldInstance;
import cern.fesa.model.instance.mutable.impl.MutableDeviceFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableFesaClassInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableGlobalDeviceInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingFieldInstanceImpl;
import cern.fesa.model.instance.util.DeviceFieldCategory;
import cern.fesa.model.instance.util.EventInstanceType;
import cern.fesa.model.instance.util.MultiDimensionalFieldType;

import java.io.File;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class XmlSerializerUtilsTest {

  /**
   * Relative paths resolve against the working directory, so these tests expect to run from the
   * module folder that holds src/test/resources.
   */
  private static final String SCHEMA = new File("src/test/resources/schemas/PowerDU-InstantiationSchemaFEC.xsd").getAbsolutePath();

  /**
   * Under JUnit's default per-method lifecycle each test gets a fresh instance, so the global
   * device set in the timing test does not reach the others.
   */
  private final MutableFesaClassInstanceImpl power = new MutableFesaClassInstanceImpl("Power");

  @Test
  void findsTheClassSchemaThroughTheIncludes() {
    assertEquals(new File("src/test/resources/schemas/Power.xsd").getAbsoluteFile(), XmlSerializerUtils.getDesignInstantiationSchema(SCHEMA, power));
    // A class name that no included schema matches gives null rather than an exception.
    assertNull(XmlSerializerUtils.getDesignInstantiationSchema(SCHEMA, new MutableFesaClassInstanceImpl("Missing")));
    // A null schema path also gives null.
    assertNull(XmlSerializerUtils.getDesignInstantiationSchema(null, power));
  }

  @Test
  void readsTheSchemaLocationAfterAComment() throws Exception {
    // The leading comment means the root element is not the document's first child, and the
    // expected value shows the "file:" prefix is dropped.
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
        "<!-- fec1 --><instantiation-unit xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='file:a.xsd'/>")));
    assertEquals("a.xsd", XmlSerializerUtils.getInstantiationSchemaLocation(document));
  }

  @Test
  void parsesEventTypes() {
    File schemas = new File("src/test/resources/schemas");
    assertEquals(Map.of("tick", EventInstanceType.TIMER, "request", EventInstanceType.ON_DEMAND),
        XmlSerializerUtils.parseEventTypes(new File(schemas, "Power.xsd"), power));
    // The map comes from the given schema file, so Other.xsd gives a different map for the same
    // class.
    assertEquals(Map.of("any", EventInstanceType.GENERIC), XmlSerializerUtils.parseEventTypes(new File(schemas, "Other.xsd"), power));
    // PowerDU.xsd gives null, not an empty map.
    assertNull(XmlSerializerUtils.parseEventTypes(new File(schemas, "PowerDU.xsd"), power));
  }

  @Test
  void readsTheTimingDomainDataFields() {
    assertTrue(XmlSerializerUtils.isTimingField(SCHEMA, "start", power));
    assertFalse(XmlSerializerUtils.isTimingField(SCHEMA, "count", power));

    MutableGlobalDeviceInstanceImpl global = new MutableGlobalDeviceInstanceImpl("PowerGlobal", power);
    MutableDeviceFieldInstanceImpl gsize = new MutableDeviceFieldInstanceImpl("gsize", "2", DeviceFieldCategory.CONFIGURATION, global);
    global.addField(gsize);
    // Registering the global device lets curve's first dimension resolve to gsize below.
    power.setGlobalDeviceInstance(global);

    List<MutableFieldInstance> fields = XmlSerializerUtils.getTimingDomainDataFields(SCHEMA, power);
    // The fields come back in this fixed order, each carrying the id reference checked on the next
    // line.
    assertEquals(List.of("samples", "count", "curve", "start"), fields.stream().map(MutableFieldInstance::getName).toList());
    assertEquals(List.of("_s", "_c", "_f", "_t"), fields.stream().map(MutableFieldInstance::getIdRef).toList());
    MutableMultiDimFieldInstance samples = (MutableMultiDimFieldInstance) fields.get(0);
    assertEquals(MultiDimensionalFieldType.ARRAY, samples.getFieldType());
    // The first dimension of samples points at the same count object returned in the list, not at
    // a copy.
    assertSame(fields.get(1), samples.getDimensions().get(0).get().getField().get());
    MutableMultiDimFieldInstance curve = (MutableMultiDimFieldInstance) fields.get(2);
    assertEquals(MultiDimensionalFieldType.FUNCTION, curve.getFieldType());
    assertSame(gsize, curve.getDimensions().get(0).get().getField().get());
    // The second curve dimension carries the plain value 0.
    assertEquals(0, curve.getDimensions().get(1).get().getDimension());
    // start, for which isTimingField reports true, comes back as a timing field instance.
    assertInstanceOf(MutableTimingFieldInstanceImpl.class, fields.get(3));

    // A class with no timing-domain data gives an empty list, not null.
    assertEquals(List.of(), XmlSerializerUtils.getTimingDomainDataFields(SCHEMA, new MutableFesaClassInstanceImpl("Other")));
  }
}
