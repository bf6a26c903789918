/*
 * Checks synchronizing a class project and then a deploy unit that uses it, and that a design with
 * an error is refused. Before each test a DocumentFixer is registered with ServiceLocator, with
 * ids enabled for FESA 7.0.0 to 7.9.9 and a release area inside the temporary workspace.
 * Synchronizing the class must write the Makefile, which includes Makefile.specific, the specific
 * file itself and the generated views. The deploy unit is synchronized after the class, because
 * its fixing looks for the class views that this first step writes into the project.
 */
package cern.fesa.control.synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.control.Workspace;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.validation.DocumentFixer;
import cern.fesa.control.version.VersionManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.version.VersionRange;
import cern.fesa.model.xml.XmlUtils;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SynchronizerTest {

	@TempDir
	File workspace;

	@BeforeEach
	void registerFixer() {
		DocumentFixer fixer = new DocumentFixer();
		fixer.setVersionManager(new VersionManager(new VersionRange(new Version(7, 0, 0), new Version(7, 9, 9))));
		// The release area sits inside the temporary workspace, so no real release area is
		// searched.
		fixer.setReleaseManager(new ReleaseManager(new File(workspace, "release").getPath()));
		// ServiceLocator keeps services in a static map, so this replaces any fixer an earlier
		// test registered.
		ServiceLocator.registerService(DocumentFixer.class, fixer);
	}

	@Test
	void synchronizesAClassThenItsDeployUnit() throws Exception {
		FesaDocument design = Workspace.write(workspace, "Power/src/Power.design", Workspace.design("Power", "1.0.0", "7.0.0",
				"<scheduling-units><scheduling-unit name='Tick'/></scheduling-units>"));
		Synchronizer synchronizer = SynchronizerFactory.getInstance().getSynchronizer(new Version(7, 0, 0));
		// Six generated files are expected for a class with one scheduling unit.
		assertEquals(6, synchronizer.synchronize(design).size());
		File project = new File(workspace, "Power");
		assertTrue(Files.readString(new File(project, "Makefile").toPath()).contains("include Makefile.specific\n"));
		assertTrue(new File(project, "Makefile.specific").isFile());
		// The scheduling view must carry the scheduling unit declared in the design, here Tick.
		assertEquals("Tick", XmlUtils.buildDocument(new File(project, "generated/xml/Power-scheduling.xml"))
				.getElementsByTagName("scheduling-unit").item(0).getAttributes().getNamedItem("name").getNodeValue());
		assertEquals("Power", XmlUtils.buildDocument(new File(project, "generated/xml/Power-composed.xml"))
				.getElementsByTagName("class-name").item(0).getTextContent());

		FesaDocument deploy = Workspace.write(workspace, "PowerDU/src/PowerDU.deploy", "<deploy-unit><information><deploy-unit-name>"
				+ "PowerDU</deploy-unit-name><fesa-version>7.0.0</fesa-version></information>" + Workspace.header("class", "Power", "1.0.0")
				+ "</deploy-unit>");
		// Two files for the deploy unit; its class is found in the local Power project at version
		// 1.0.0, not in the release area.
		assertEquals(2, synchronizer.synchronize(deploy).size());
		DeployUnit unit = (DeployUnit) deploy.read();
		// The class path is expected in canonical form, while the include href below is expected
		// in absolute form.
		assertEquals(project.getCanonicalPath(), unit.getClasses().get(0).getPath());
		assertEquals(new File(project, "generated/xml/Power-scheduling.xml").getAbsolutePath(),
				unit.getSingleElement("/deploy-unit/include/*").getAttribute("href"));
		assertTrue(new File(workspace, "PowerDU/Makefile").isFile());
	}

	@Test
	void aDocumentWithAnErrorIsNotSynchronized() throws Exception {
		FesaDocument design = Workspace.write(workspace, "Power/src/Power.design", Workspace.design("Power", "1.0.0", "7.0.0",
				"<relationship>" + Workspace.header("composition", "Part", "1.0.0") + "</relationship>"));
		// Built directly rather than through the factory, since getSynchronizer only calls this
		// constructor.
		FesaException e = assertThrows(FesaException.class, () -> new Synchronizer(new Version(7, 0, 0)).synchronize(design));
		// The composed class Part exists nowhere, so the error must name it.
		assertTrue(e.getMessage().contains("Part"), e.getMessage());
		// No Makefile: the error stops synchronization before anything is generated.
		assertFalse(new File(workspace, "Power/Makefile").exists());
	}
}
