/*
 * Tests FesaDocument on files in a temporary workspace. It checks that reading picks the entity
 * class from the document and that reads are cached. Only what was written, or a changed file,
 * reaches later reads. Bad or missing files must fail, and project facts and the Makefile check
 * are worked out from paths and modification times.
 */
package cern.fesa.model.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.TestFiles;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.DocumentationClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FesaDocumentTest {

	@TempDir
	File workspace;

	@Test
	void readsEachKindIntoItsEntity() throws Exception {
		assertInstanceOf(DesignClass.class, TestFiles.copy(workspace, "Power.design", "Power/src/Power.design").read());
		assertInstanceOf(DeployUnit.class, TestFiles.copy(workspace, "PowerDU.deploy", "PowerDU/src/PowerDU.deploy").read());
		assertInstanceOf(InstantiationClass.class,
				TestFiles.copy(workspace, "fec1.instance", "PowerDU/src/test/fec1/fec1.instance").read());
		// The documentation file is written inline with only the root and information elements,
		// which is enough to be read as a DocumentationClass.
		assertInstanceOf(DocumentationClass.class, TestFiles.write(workspace, "Power/Power.xmldoc",
				"<class-documentation><information><class-name>Power</class-name></information></class-documentation>").read());
	}

	@Test
	void writesAndReadsBackWithTheCache() throws Exception {
		// The folder name holds a space, so writing and reading back go through a path with a
		// space in it.
		FesaDocument document = TestFiles.copy(workspace, "Power.design", "my work/Power/src/Power.design");
		FesaEntity entity = document.read();
		entity.setVersion(new Version(2, 0, 0));
		// Edits to a returned entity do not reach the cache.
		assertEquals(new Version(1, 2, 3), document.read().getVersion());

		document.write(entity);
		// A new FesaDocument on the same path has no cache, so this reads what write put on disk.
		assertEquals(new Version(2, 0, 0), new FesaDocument(document.getPath()).read().getVersion());
		entity.setVersion(new Version(3, 0, 0));
		// The cache keeps what was written, not the entity object, so later edits to that object
		// stay invisible.
		assertEquals(new Version(2, 0, 0), document.read().getVersion());

		// A file changed after the last read is parsed again.
		String text = Files.readString(document.toPath()).replace("<class-name>Power<", "<class-name>Other<");
		Files.writeString(document.toPath(), text);
		// Setting the time one minute ahead marks the file as changed since the last read,
		// whatever the clock resolution.
		document.setLastModified(System.currentTimeMillis() + 60_000);
		assertEquals("Other", document.read().getName());
	}

	@Test
	void unknownRootBadXmlOrMissingFileFails() throws Exception {
		assertThrows(FesaXmlException.class, () -> TestFiles.write(workspace, "A/src/A.design", "<unknown/>").read());
		assertThrows(FesaXmlException.class, () -> TestFiles.write(workspace, "B/src/B.design", "<equipment-model>").read());
		assertThrows(FesaException.class, () -> new FesaDocument(workspace.getPath(), "C.design").read());
	}

	@Test
	void fileFacts() throws Exception {
		// None of these files exist; every fact here is derived from the path alone.
		FesaDocument design = new FesaDocument(new File(workspace, "Power/src/Power.design"));
		assertEquals("Power", design.getProjectName());
		assertEquals(ProjectType.CLASS_PROJECT, design.getProjectType());
		assertEquals(new File(workspace, "Power"), design.getProjectPath());
		FesaDocument deploy = new FesaDocument(new File(workspace, "PowerDU/src/PowerDU.deploy"));
		assertEquals(ProjectType.DEPLOY_UNIT_PROJECT, deploy.getProjectType());
		FesaDocument instance = new FesaDocument(new File(workspace, "PowerDU/src/test/fec1/fec1.instance"));
		assertEquals(new File(workspace, "PowerDU"), instance.getProjectPath());
		assertTrue(instance.isInstantiationClass());
		// An instance file has no project type of its own, and a name without an extension such as
		// Makefile has none to return; both throw unchecked exceptions.
		assertThrows(RuntimeException.class, instance::getProjectType);
		assertThrows(RuntimeException.class, () -> new FesaDocument(workspace, "Makefile").getExtension());
	}

	@Test
	void synchronizedOnlyWhenTheMakefileIsWellNewer() throws Exception {
		FesaDocument design = TestFiles.copy(workspace, "Power.design", "Power/src/Power.design");
		// Without a Makefile the design is not synchronized.
		assertFalse(design.isSynchronized());
		File makefile = new File(workspace, "Power/Makefile");
		Files.writeString(makefile.toPath(), "all:\n");
		// A Makefile 5000 ms newer than the design is not enough, while 6000 ms is, so the
		// required lead lies between the two.
		makefile.setLastModified(design.lastModified() + 5000);
		assertFalse(design.isSynchronized());
		makefile.setLastModified(design.lastModified() + 6000);
		assertTrue(design.isSynchronized());
	}
}
