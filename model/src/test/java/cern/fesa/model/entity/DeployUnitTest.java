/*
 * Tests DeployUnit editing on fresh copies of a deploy unit and a design class made before each
 * test. It covers header access, adding, removing and replacing classes, and building a
 * concurrency layer from the design's scheduling units.
 */
package cern.fesa.model.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.TestFiles;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class DeployUnitTest {

	@TempDir
	File workspace;

	private DeployUnit deploy;

	private DesignClass design;

	@BeforeEach
	void read() throws Exception {
		deploy = (DeployUnit) TestFiles.copy(workspace, "PowerDU.deploy", "PowerDU/src/PowerDU.deploy").read();
		design = (DesignClass) TestFiles.copy(workspace, "Power.design", "Power/src/Power.design").read();
	}

	@Test
	void header() throws Exception {
		assertEquals("PowerDU", deploy.getName());
		assertEquals(new Version(0, 1, 0), deploy.getVersion());
		deploy.setVersion(new Version(0, 2, 1));
		// Setting 0.2.1 writes each part to its own element, here the tiny part as "1".
		assertEquals("1", deploy.getSingleNode("/deploy-unit/information/deploy-unit-tiny-version").getTextContent());
		assertEquals(List.of("server", "rt"), deploy.getExecutables());
	}

	@Test
	void addRemoveAndReplaceClasses() throws Exception {
		DesignClassHeader other = design.getCompositions().get(0);
		deploy.addClass(other);
		// The added composition Part is listed before Power, which the file already held.
		assertEquals(List.of("Part", "Power"), deploy.getClasses().stream().map(this::name).toList());
		assertEquals("required", deploy.getClassHeader("Part").getDevicePresence().toString());
		// The deploy unit's class dependencies are exactly its classes.
		assertEquals(deploy.getClasses(), deploy.getClassDependencies());

		assertTrue(deploy.removeClass("Power"));
		// A second removal of the same class finds nothing and returns false.
		assertFalse(deploy.removeClass("Power"));
		assertThrows(FesaException.class, () -> deploy.getClassHeader("Power"));

		// Renamed to "class-name", the remaining class is swapped by replaceDefaultClass for the
		// design's header, leaving Power at 1.2.3 as the only class.
		deploy.getClassHeader("Part").setName("class-name");
		deploy.replaceDefaultClass((DesignClassHeader) design.getHeader());
		assertEquals(List.of("Power"), deploy.getClasses().stream().map(this::name).toList());
		assertEquals(new Version(1, 2, 3), deploy.getClassHeader("Power").getVersion());
	}

	@Test
	void addConcurrencyLayer() throws Exception {
		List<Element> units = design.getSchedulingUnits();
		units.get(0).setAttribute(DesignClass.PRIO_ORDER_ATTR, "1");
		deploy.addConcurrencyLayer(units);

		// The new layer is named Default, runs a single thread at the default priority, and refers
		// to the unit as class::unit.
		Element layer = deploy.getConcurrencyLayerByName("Default");
		assertEquals("single", layer.getAttribute(DeployUnit.CONCURRENCY_LAYER_THREAD_POLICY_ATTR));
		assertEquals(DeployUnit.PRIO_DEFAULT, layer.getAttribute(DeployUnit.PRIO_ATTR));
		assertEquals("Power::TickUnit", deploy.getSingleElement(layer, "scheduling-unit")
				.getAttribute(DeployUnit.SCHEDULING_UNIT_REF_ATTR));
		// The scheduler element is placed right after the class element, and the executables
		// become just "mixed".
		assertEquals("class", deploy.getSingleNode("/deploy-unit/scheduler").getPreviousSibling().getNodeName());
		assertEquals(List.of("mixed"), deploy.getExecutables());
	}

	/**
	 * Wraps the checked FesaException so the method can be used as a stream mapping function.
	 */
	private String name(DesignClassHeader header) {
		try {
			return header.getName();
		} catch (FesaException e) {
			throw new IllegalStateException(e);
		}
	}
}
