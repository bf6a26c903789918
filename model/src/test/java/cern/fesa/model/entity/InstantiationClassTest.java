/*
 * Reads the fec1.instance fixture as an InstantiationClass and checks its lookups of class names,
 * devices, timing domains and notification threads. It then changes the FEC, server, deploy unit,
 * timestamp, global device name and version, and reads them back. An unknown class name given to
 * setClassGlobalDeviceName must raise FesaException.
 */
package cern.fesa.model.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.fesa.model.TestFiles;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstantiationClassTest {

	@TempDir
	File workspace;

	@Test
	void gettersAndSetters() throws Exception {
		// The fixture is copied to PowerDU/src/test/fec1/fec1.instance inside the temporary
		// workspace before it is read.
		InstantiationClass instance = (InstantiationClass) TestFiles
				.copy(workspace, "fec1.instance", "PowerDU/src/test/fec1/fec1.instance").read();
		// The instance's name is the deploy unit's name, and its version is the deploy unit's
		// version.
		assertEquals("PowerDU", instance.getName());
		assertEquals(new Version(0, 1, 0), instance.getDeployUnitVersion());
		assertEquals(instance.getDeployUnitVersion(), instance.getVersion());
		assertEquals("fec1", instance.getFecName());
		assertEquals(List.of("Power"), instance.getClassNames());
		assertEquals(2, instance.getDeviceInstanceElements("Power").size());
		// A null class name searches every class, which here gives the same two devices as Power
		// alone.
		assertEquals(2, instance.getDeviceInstanceElements(null).size());
		// The third device element is the global device PowerGlobal, which getAnyDeviceElement
		// also finds by name.
		assertEquals(3, instance.getAllDeviceElements().size());
		assertEquals("PowerGlobal", instance.getAnyDeviceElement("PowerGlobal").getAttribute("name"));
		assertNull(instance.getDeviceInstanceElement("none"));
		assertEquals(2, instance.getTimingDomainElements().size());
		assertEquals(1, instance.getClientNotificationThreadsElements("").size());

		instance.setFecName("fec2");
		instance.setServerName("srv");
		instance.setDeployUnitName("OtherDU");
		instance.setTimestamp("now");
		instance.setClassGlobalDeviceName("Power", "G");
		instance.setVersion(new Version(1, 0, 0));
		assertEquals("fec2", instance.getFecName());
		assertEquals("srv", instance.getServerNameOrEmpty());
		assertEquals("OtherDU", instance.getDeployUnitName());
		assertEquals("G", instance.getGlobalInstanceElements().get(0).getAttribute("name"));
		// The version setter writes its text into the node found at XPATH_DU_VERSION.
		assertEquals("1.0.0", instance.getSingleNode(InstantiationClass.XPATH_DU_VERSION).getTextContent());
		assertThrows(FesaException.class, () -> instance.setClassGlobalDeviceName("None", "G"));
	}
}
