/*
 * Checks that a DesignClass read from the Power.design fixture answers its queries and writes its
 * changes back into the XML. Before each test the fixture is copied into a fresh temporary
 * workspace and read again. As a result, tests that rename actions, change the header or replace
 * the include node never see one another's edits. The tests cover the header and FESA version, the
 * relationship lists, name and element lookups, action renaming, raw XPath lookups, the schema and
 * include node, and the static mappings in DesignClassUtils.
 */
package cern.fesa.model.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.TestFiles;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class DesignClassTest {

	@TempDir
	File workspace;

	private DesignClass design;

	@BeforeEach
	void read() throws Exception {
		// The fixture is placed at Power/src/Power.design inside the workspace and then read. The
		// cast is needed because read returns a general document type.
		design = (DesignClass) TestFiles.copy(workspace, "Power.design", "Power/src/Power.design").read();
	}

	@Test
	void headerReadsAndWrites() throws Exception {
		DesignClassHeader header = (DesignClassHeader) design.getHeader();
		// The header prints as the class name followed by its version, here "Power 1.2.3".
		assertEquals("Power 1.2.3", header.toString());
		assertEquals(new Version("7.0.0"), design.getFesaVersion());
		// A header without a path gives the empty string, while an absent device presence gives
		// null.
		assertEquals("", header.getPath());
		assertNull(header.getDevicePresence());

		// The setters write straight into the XML. The new name is therefore seen through the
		// design itself, and the new FESA version appears as the text "8.1.0" of the fesa-version
		// node.
		header.setName("Other");
		design.setFesaVersion(new Version(8, 1, 0));
		header.setPath("/released/Other");
		header.setDevicePresence(DesignClassHeader.DevicePresence.OPTIONAL);
		assertEquals("Other", design.getName());
		assertEquals("8.1.0", design.getSingleNode("/equipment-model/information/fesa-version").getTextContent());
		assertEquals("/released/Other", header.getPath());
		assertEquals(DesignClassHeader.DevicePresence.OPTIONAL, header.getDevicePresence());
	}

	@Test
	void relationships() throws Exception {
		assertEquals("Base", design.getInheritance().getName());
		assertEquals("Part", design.getCompositions().get(0).getName());
		// In this fixture the class dependencies are exactly the compositions, in the same order.
		assertEquals(design.getCompositions(), design.getClassDependencies());
		assertEquals(new Version(3, 0, 0), design.getAssociations().get(0).getVersion());
		assertEquals(3, design.getRelationships().size());
	}

	@Test
	void queries() throws Exception {
		// The collections are copied into lists so that their iteration order is compared as well
		// as their contents.
		assertEquals(List.of("Acquisition", "Hidden", "Setting"), List.copyOf(design.getPropertyNames()));
		// Subscribable properties carry the class name as a prefix, and Hidden is not among them.
		assertEquals(List.of("Power::Acquisition", "Power::Setting"), design.getSubscribableProperties());
		assertEquals(List.of("Compute", "GetAcquisition", "SetSetting"), List.copyOf(design.getActionNames()));
		assertEquals(List.of("SetSetting"), List.copyOf(design.getCustomServerActionNames()));
		// The custom rt-action Compute is no server action.
		assertEquals(List.of("SetSetting"), design.getCustomServerActionElements().stream().map(e -> e.getAttribute("name")).toList());
		assertEquals(List.of("Mode", "State"), List.copyOf(design.getEnumNames()));
		assertEquals("x", design.getStructItems("Point").get(0).getAttribute("name"));
		assertEquals("raw", design.getField("raw").getAttribute("name"));
		// An unknown field name gives null rather than an exception.
		assertNull(design.getField("none"));
		assertTrue(design.isSettingProperty("Setting"));
		assertFalse(design.isSettingProperty("Acquisition"));
		assertEquals(4, design.getItemElements().size());
		assertEquals(1, design.getNotifiedPropertyElements().size());
		assertTrue(design.isMultiThreadedEventSource(design.getCustomEventSourceElements().get(0)));
		assertEquals(List.of("TickUnit"), List.copyOf(design.getSchedulingUnitNames()));
		assertEquals(2, design.getEventSourceElements().size());
		// The Setting property's filter references SetSetting, while no property references
		// GetAcquisition, which gives null.
		assertEquals("Setting", design.getFilteredPropertyNameReferencingServerAction("SetSetting"));
		assertNull(design.getFilteredPropertyNameReferencingServerAction("GetAcquisition"));
	}

	@Test
	void renamesActionReferences() throws Exception {
		// Renaming rewrites the references in place. The old server action name then no longer
		// finds Setting, and exactly one element refers to Apply.
		design.renameServerActionRefs("SetSetting", "Apply");
		design.renameRtActionRefs("Compute", "Run");
		assertEquals("Setting", design.getFilteredPropertyNameReferencingServerAction("Apply"));
		assertNull(design.getFilteredPropertyNameReferencingServerAction("SetSetting"));
		assertEquals(1, design.getElements("//*[@server-action-name-ref='Apply']").size());
	}

	@Test
	void xPathLookups() throws Exception {
		Element property = design.getPropertyByName("Hidden");
		// The XPath is evaluated relative to the given element, and the union picks whichever
		// value-item child exists; for Hidden that child is an array.
		assertEquals("array", design.getSingleElement(property, "value-item/array|value-item/scalar").getTagName());
		// A path that matches nothing gives null.
		assertNull(design.getSingleElement("/equipment-model/none"));
		// Tag names come back in the order of the matched elements.
		assertEquals(List.of("information", "relationship"),
				design.getTagNames("/equipment-model/information | /equipment-model/relationship"));
		// A malformed expression is reported as FesaXmlException.
		assertThrows(FesaXmlException.class, () -> design.getElements("/equipment-model/["));
	}

	@Test
	void schemaAndIncludeNode() throws Exception {
		assertEquals(new File("/schemas/design.xsd"), design.getSchema());
		design.setSchema(new File("/other/design.xsd"));
		assertEquals(new File("/other/design.xsd"), design.getSchema());

		// The fixture has no include node, and the first one set becomes the first child of the
		// root element.
		assertNull(design.getIncludeNode());
		Element include = design.getXmlDocument().createElement("include");
		include.appendChild(design.getXmlDocument().createElement("xi:include"));
		design.setIncludeNode(include);
		assertEquals(design.getXmlDocument().getDocumentElement().getFirstChild(), design.getIncludeNode());
		// Setting a second include node replaces the first one. This leaves a single include
		// element, and it has no children.
		design.setIncludeNode(design.getXmlDocument().createElement("include"));
		assertEquals(1, design.getElements("/equipment-model/include").size());
		assertFalse(design.getIncludeNode().hasChildNodes());
	}

	@Test
	void designClassUtils() throws Exception {
		// A configuration field maps to the acquisition property category, and a setting field
		// maps to the GSI setting category.
		assertEquals(DesignClass.PropertyCategory.ACQUISITION,
				DesignClassUtils.getFieldPropertyCategory(DesignClass.FieldCategory.CONFIGURATION_FIELD));
		assertEquals(DesignClass.PropertyCategory.GSI_SETTING,
				DesignClassUtils.getFieldGSIPropertyCategory(DesignClass.FieldCategory.SETTING_FIELD));
		// getValue matches the category text exactly as written, mixed case for the GSI kinds and
		// lower case for setting-property.
		assertEquals(DesignClass.PropertyCategory.GSI_ACQUISITION, DesignClass.PropertyCategory.getValue("GSI-Acquisition-Property"));
		assertEquals(DesignClass.PropertyCategory.GSI_SETTING, DesignClass.PropertyCategory.getValue("GSI-Setting-Property"));
		assertEquals(DesignClass.PropertyCategory.SETTING, DesignClass.PropertyCategory.getValue("setting-property"));
		Element setting = design.getPropertyByName("Setting");
		assertTrue(DesignClassUtils.containsValueItem("current", setting));
		assertFalse(DesignClassUtils.containsValueItem("raw", setting));
		List<Element> items = design.getValueItemElements();
		// In the fixture the first two value items share a data type, and the third has a
		// different one.
		assertTrue(DesignClassUtils.haveSameDataType(items.get(0), items.get(1)));
		assertFalse(DesignClassUtils.haveSameDataType(items.get(0), items.get(2)));
	}
}
