/*
 * Exercises each validation rule directly on designs built from inline XML, which a
 * namespace-aware DOM builder parses and FesaEntityFactory turns into an entity. The helpers
 * compose fragments. design wraps a body in an equipment-model for class Power at a chosen FESA
 * version, settingProperty and field build the interface and data parts, and levels flattens
 * errors to "LEVEL xpath" strings so a whole list compares in one assertion. Version-gated rules
 * get their thresholds through setters before execute, and every call passes null as the first
 * argument. Each test pairs failing inputs with at least one input that yields an empty list.
 */
package cern.fesa.control.validation.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.document.FesaDocumentError.ErrorLevel;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.FesaEntityFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class ValidationRulesTest {

  /**
   * The fesa-version given here is what the version-gated rules compare with their thresholds; the
   * body follows the information element, so every expected XPath starts at /equipment-model[1].
   */
  private static FesaEntity design(String fesaVersion, String body) throws Exception {
    return parse("<equipment-model><information><class-name>Power</class-name><fesa-version>" + fesaVersion
        + "</fesa-version></information>" + body + "</equipment-model>");
  }

  /**
   * The string is encoded as UTF-8, which is the XML default when no declaration names an
   * encoding, so the parser decodes it as written.
   */
  private static FesaEntity parse(String xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return FesaEntityFactory.newFesaEntity(factory.newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
  }

  /**
   * Keeps the order in which the rule reported the errors, so assertions on this list also check
   * that order, e.g. "WARNING x" before "ERROR x".
   */
  private static List<String> levels(List<FesaDocumentError> errors) {
    return errors.stream().map(e -> e.getLevel() + " " + e.getXPath()).toList();
  }

  /**
   * Setting property S, whose set action refers to server action SetS, sits next to acquisition
   * property A, whose OUT item reads field f; any value item passed in that also refers to f makes
   * both properties share f.
   */
  private static String settingProperty(String attributes, String valueItems) {
    return "<interface><device-interface><setting><setting-property name='S' " + attributes + ">" + valueItems
        + "<set-action><server-action-ref server-action-name-ref='SetS'/></set-action></setting-property></setting>"
        + "<acquisition><acquisition-property name='A'><value-item name='a' direction='OUT'><scalar type='double'/>"
        + "<data-field-ref field-name-ref='f'/></value-item></acquisition-property></acquisition></device-interface></interface>";
  }

  /**
   * An INOUT value item bound to field f; the mixing test always pairs it with a multiplexed
   * property or attribute to provoke the rule.
   */
  private static final String MIXED_ITEM = "<value-item name='v' direction='INOUT'><scalar type='double'/><data-field-ref field-name-ref='f'/></value-item>";

  /**
   * multiplexed is passed as text so a test can make field f either "true" or "false".
   */
  private static String field(String multiplexed) {
    return "<data><device-data><setting><field name='f' multiplexed='" + multiplexed + "'><scalar type='double'/></field>"
        + "</setting></device-data></data>";
  }

  @Test
  void forbiddenMixingValueItemRule() throws Exception {
    ForbiddenMixingValueItemRule rule = new ForbiddenMixingValueItemRule();
    rule.setInvalidAfterFesaVersion("7.0.0");
    String property = "/equipment-model[1]/interface[1]/device-interface[1]/setting[1]/setting-property[1]";
    // With the threshold at 7.0.0, a multiplexed property over a non-multiplexed field gives one
    // ERROR at the property for a 7.0.0 design, and only a WARNING for 6.0.0.
    assertEquals(List.of("ERROR " + property),
        levels(rule.execute(null, design("7.0.0", settingProperty("multiplexed='true'", MIXED_ITEM) + field("false")))));
    assertEquals(List.of("WARNING " + property),
        levels(rule.execute(null, design("6.0.0", settingProperty("multiplexed='true'", MIXED_ITEM) + field("false")))));
    // Adding inconsistent-multiplexing='true' and operational visibility adds a WARNING that is
    // reported before the ERROR, both at the same property.
    assertEquals(List.of("WARNING " + property, "ERROR " + property), levels(rule.execute(null, design("7.0.0",
        settingProperty("multiplexed='true' inconsistent-multiplexing='true' visibility='operational'", MIXED_ITEM) + field("false")))));
    // The property has no multiplexed attribute here, yet inconsistent-multiplexing='false' alone
    // still yields the ERROR.
    assertEquals(List.of("ERROR " + property),
        levels(rule.execute(null, design("7.0.0", settingProperty("inconsistent-multiplexing='false'", MIXED_ITEM) + field("false")))));
    // Once field f is multiplexed as well, the same property gives no error at all.
    assertEquals(List.of(), rule.execute(null, design("7.0.0", settingProperty("multiplexed='true'", MIXED_ITEM) + field("true"))));
  }

  @Test
  void forbiddenNamesRule() throws Exception {
    ForbiddenNamesRule rule = new ForbiddenNamesRule();
    // The acquisition property Alarm, the get-server-action GetAlarmProperty and the on-demand
    // source OnDemandEventSource are each expected to be rejected.
    List<FesaDocumentError> errors = rule.execute(null, design("7.0.0", "<interface><device-interface><acquisition>"
        + "<acquisition-property name='Alarm'/></acquisition></device-interface></interface>"
        + "<actions><get-server-action name='GetAlarmProperty'/></actions>"
        + "<events><sources><on-demand-event-source name='OnDemandEventSource'/></sources></events>"));
    // The list is compared in order: the action comes first although the interface precedes it in
    // the body.
    assertEquals(List.of("ERROR /equipment-model[1]/actions[1]/get-server-action[1]",
        "ERROR /equipment-model[1]/interface[1]/device-interface[1]/acquisition[1]/acquisition-property[1]",
        "ERROR /equipment-model[1]/events[1]/sources[1]/on-demand-event-source[1]"), levels(errors));
    // Names that merely resemble those above, such as GetAcquisition and Source, pass.
    assertEquals(List.of(), rule.execute(null, design("7.0.0", "<actions><get-server-action name='GetAcquisition'/></actions>"
        + "<events><sources><on-demand-event-source name='Source'/></sources></events>")));
  }

  @Test
  void metaValueItemsRule() throws Exception {
    MetaValueItemsRule rule = new MetaValueItemsRule();
    rule.setAsOfVersion("7.0.0");
    // Only current_min and current_units are expected to be flagged; no error is expected for
    // current_max, typed int32_t, or for other_min, which has no plain item named other.
    String items = "<value-item name='current' direction='OUT'><scalar type='double'/></value-item>"
        + "<value-item name='current_min' direction='OUT'><scalar type='double'/></value-item>"
        + "<value-item name='current_units' direction='OUT'><array type='char'><dim>8</dim></array></value-item>"
        + "<value-item name='current_max' direction='OUT'><scalar type='int32_t'/></value-item>"
        + "<value-item name='other_min' direction='OUT'><scalar type='double'/></value-item>";
    String body = "<interface><device-interface><acquisition><acquisition-property name='A'>" + items
        + "</acquisition-property></acquisition></device-interface></interface>";
    List<FesaDocumentError> errors = rule.execute(null, design("7.0.0", body));
    // The messages are sorted before comparison, so the order in which the rule reports them is
    // not checked.
    assertEquals(List.of("FesaRule: Value item 'current_min' must use the specific min-value-item type.",
        "FesaRule: Value item 'current_units' must use the specific units-value-item type."),
        errors.stream().map(FesaDocumentError::getMessage).sorted().toList());
    // At 6.9.9, below the 7.0.0 threshold, the same body gives nothing.
    assertEquals(List.of(), rule.execute(null, design("6.9.9", body)));
  }

  @Test
  void missingNotificationRule() throws Exception {
    MissingNotificationRule rule = new MissingNotificationRule();
    rule.setUntilVersion("8.0.0");
    // The IN item writes f while A's OUT item reads it, so S and A share a field.
    String body = settingProperty("", "<value-item name='v' direction='IN'><scalar type='double'/><data-field-ref field-name-ref='f'/></value-item>");
    // SetS declares no notified property, which gives one WARNING naming both properties.
    List<FesaDocumentError> errors = rule.execute(null, design("7.0.0", body + "<actions><set-server-action name='SetS'/></actions>"));
    assertEquals(List.of(ErrorLevel.WARNING), errors.stream().map(FesaDocumentError::getLevel).toList());
    assertEquals("FesaRule: Setting property 'S' should notify property 'A' because they share some fields.", errors.get(0).getMessage());
    // Notifying A from SetS clears the warning.
    assertEquals(List.of(), rule.execute(null, design("7.0.0",
        body + "<actions><set-server-action name='SetS'><notified-property property-name-ref='A'/></set-server-action></actions>")));
    // With the until version at 8.0.0, a design at exactly 8.0.0 is no longer checked.
    assertEquals(List.of(), rule.execute(null, design("8.0.0", body + "<actions><set-server-action name='SetS'/></actions>")));
  }

  @Test
  void multiplexedDeviceRule() throws Exception {
    MultiplexedDeviceRule rule = new MultiplexedDeviceRule();
    rule.setAsOfVersion("7.0.0");
    // The %s sets cycleBound of device d1, which is multiplexed on USER; the global instance stays
    // non cycle-bound but has criterion NONE.
    String instance = "<instantiation-unit><information><fesa-version>7.0.0</fesa-version></information><classes><Power>"
        + "<device-instance name='d1'><configuration><mainMuxCriterion value='USER'/><cycleBound value='%s'/></configuration></device-instance>"
        + "<global-instance name='g'><configuration><mainMuxCriterion value='NONE'/><cycleBound value='false'/></configuration></global-instance>"
        + "</Power></classes></instantiation-unit>";
    List<FesaDocumentError> errors = rule.execute(null, parse(String.format(instance, "false")));
    // Only d1's cycleBound is reported: the global instance with NONE and false yields no error.
    assertEquals(List.of("ERROR /instantiation-unit[1]/classes[1]/Power[1]/device-instance[1]/configuration[1]/cycleBound[1]"), levels(errors));
    assertEquals("Device d1 can't be both multiplexed and non cycle-bound.", errors.get(0).getMessage());
    // Making d1 cycle-bound leaves no error.
    assertEquals(List.of(), rule.execute(null, parse(String.format(instance, "true"))));
  }

  @Test
  void variableDimArrayRule() throws Exception {
    VariableDimArrayRule rule = new VariableDimArrayRule();
    // The three placeholders are, in order, v's min, w's maximum number of points and field f's
    // max; v's max is 8 and its default 4.
    String body = "<interface><device-interface><setting><setting-property name='S'>"
        + "<value-item name='v'><array type='double'><variable-dim><min>%s</min><max>8</max><default>4</default></variable-dim></array>"
        + "<data-field-ref field-name-ref='f'/></value-item>"
        + "<value-item name='w'><function-list><variable-number-of-functions><min>1</min></variable-number-of-functions>"
        + "<variable-number-of-points><max>%s</max></variable-number-of-points></function-list></value-item>"
        + "</setting-property></setting></device-interface></interface>"
        + "<data><device-data><setting><field name='f'><array type='double'><variable-dim><min>1</min><max>%s</max><default>4</default>"
        + "</variable-dim></array></field></setting></device-data></data>";
    // Tracing v with 9, 0, 6: min 9 exceeds default 4, min 9 exceeds max 8, and max 8 lies outside
    // f's range, which ends at 6; this gives the three messages in that order.
    List<FesaDocumentError> errors = rule.execute(null, design("7.0.0", String.format(body, "9", "0", "6")));
    assertEquals(List.of("Invalid dimensions found in variable-dim, min must be smaller or equal to default",
        "Invalid dimensions found in variable-dim, min must be smaller or equal to max",
        "Invalid dimensions found in variable-dim, value of max must belong to the range set in f of the data field referenced"),
        errors.stream().map(FesaDocumentError::getMessage).toList());
    // With 2, 5, 8: v's min 2 is at most default 4 and max 8, and f's max 8 covers v's max 8.
    assertEquals(List.of(), rule.execute(null, design("7.0.0", String.format(body, "2", "5", "8"))));
    // A one-dimensional value-item on a field of two dimensions is compared on the first only.
    assertEquals(List.of("Invalid dimensions found in variable-dim, value of max must belong to the range set in g of the data field referenced"),
        rule.execute(null, design("7.0.0", "<interface><device-interface><setting><setting-property name='S'><value-item name='v'>"
            + "<array type='double'><variable-dim><max>9</max></variable-dim></array><data-field-ref field-name-ref='g'/></value-item>"
            + "</setting-property></setting></device-interface></interface><data><device-data><setting><field name='g'><array2D type='double'>"
            + "<variable-dim1><max>8</max></variable-dim1></array2D></field></setting></device-data></data>"))
            .stream().map(FesaDocumentError::getMessage).toList());
  }

  @Test
  void subsetRules() throws Exception {
    SubsetRules rule = new SubsetRules();
    String subsets = "<interface><subset-interfaces><subset name='basic'/></subset-interfaces></interface>";
    // Declaring a subset interface without a subset configuration field is reported on its own.
    assertEquals(List.of("Subset configuration mandatory if subset interfaces are defined."),
        rule.execute(null, design("7.0.0", subsets)).stream().map(FesaDocumentError::getMessage).toList());
    String configuration = "<data><device-data><configuration><subset-configuration-field><default>%s</default>"
        + "</subset-configuration-field></configuration></device-data></data>";
    // A configuration whose default names subset full, which is not declared, is rejected.
    assertEquals(List.of("Subset full not defined"), rule.execute(null, design("7.0.0", subsets + String.format(configuration, "full")))
        .stream().map(FesaDocumentError::getMessage).toList());
    assertEquals(List.of(), rule.execute(null, design("7.0.0", subsets + String.format(configuration, "basic"))));
    // Subset basic refers to a setting property by the %s name and selects its value item v; the
    // configuration default is basic, so only the reference is under test.
    String properties = "<interface><device-interface><setting><setting-property name='S'><value-item name='v'/></setting-property>"
        + "</setting></device-interface><subset-interfaces><subset name='basic'><property-ref property-name-ref='%s' type='setting'>"
        + "<value-items><value-item-ref value-item-name-ref='v'/></value-items></property-ref></subset></subset-interfaces></interface>"
        + String.format(configuration, "basic");
    assertEquals(List.of(), rule.execute(null, design("7.0.0", String.format(properties, "S"))));
    // A reference to the missing property Ghost yields the same message twice, and the assertion
    // requires exactly two.
    assertEquals(List.of("Property selected for subset basic does not exist", "Property selected for subset basic does not exist"),
        rule.execute(null, design("7.0.0", String.format(properties, "Ghost"))).stream().map(FesaDocumentError::getMessage).toList());
    // replace also renames the configuration default to basic_set, so the default stays valid and
    // the only fault left is the unknown item x.
    assertEquals(List.of("Subsets: property 'S' does not contain value-item x in subset basic_set."), rule.execute(null,
        design("7.0.0", String.format(properties, "S").replace("basic", "basic_set").replace("name-ref='v'", "name-ref='x'")))
        .stream().map(FesaDocumentError::getMessage).toList());
    // An empty body, with no subsets, gives no errors.
    assertEquals(List.of(), rule.execute(null, design("7.0.0", "")));
  }
}
