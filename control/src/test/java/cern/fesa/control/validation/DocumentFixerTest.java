/*
 * Checks DocumentFixer on designs, deploy units and instantiation units laid out in a temporary
 * workspace that holds its own release area. Each test configures a fixer with ids enabled for
 * FESA 7.0.0 to 7.9.9 and registers it with ServiceLocator. The fixer is expected to set the
 * schema for the document's FESA version and add includes pointing to the generated views of
 * related classes, found locally or released. It must also give ids to properties that lack one,
 * and leave an already fixed file unwritten. Failures are returned in the result, with a message
 * and the XPath of the element at fault, rather than thrown.
 */
package cern.fesa.control.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.control.Workspace;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.resource.ResourceLocator;
import cern.fesa.control.version.VersionManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.version.Version;
import cern.fesa.model.version.VersionRange;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class DocumentFixerTest {

	@TempDir
	File workspace;

	/**
	 * JUnit 5 makes a new test instance for each test method, so every test starts with a fresh
	 * fixer.
	 */
	private final DocumentFixer fixer = new DocumentFixer();

	private File release;

	@BeforeEach
	void configure() {
		release = new File(workspace, "release");
		fixer.setVersionManager(new VersionManager(new VersionRange(new Version(7, 0, 0), new Version(7, 9, 9))));
		fixer.setReleaseManager(new ReleaseManager(release.getPath()));
		ServiceLocator.registerService(DocumentFixer.class, fixer);
	}

	/**
	 * Writes a stub view at generated/xml/<name>-<view>.xml under the project, the path
	 * ClassViewsFinder builds, with an element named after the view as its only content.
	 */
	private File view(File project, String name, String view) throws Exception {
		File file = new File(project, "generated/xml/" + name + "-" + view + ".xml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "<class-" + view + "-view/>");
		return file;
	}

	/**
	 * The href of each element under an include child of the root, in document order.
	 */
	private static List<String> hrefs(FesaEntity entity) throws Exception {
		return entity.getElements("/*/include/*").stream().map(e -> e.getAttribute("href")).toList();
	}

	@Test
	void fixesADesignWithItsRelations() throws Exception {
		// The release layout is <release>/<class>/<version>, as ReleaseManager describes it; Base
		// exists only there, while Part exists only in the workspace.
		File base = new File(release, "Base/1.0.0");
		Workspace.write(base, "src/Base.design", Workspace.design("Base", "1.0.0", "7.0.0", ""));
		Workspace.write(workspace, "Part/src/Part.design", Workspace.design("Part", "2.0.0", "7.0.0", ""));
		File inherited = view(base, "Base", "inherited");
		File composed = view(new File(workspace, "Part"), "Part", "composed");
		// Peer has no project and no view, and the expected includes name only the inherited and
		// composed views.
		FesaDocument document = Workspace.write(workspace, "Power/src/Power.design", Workspace.design("Power", "1.0.0", "7.0.0",
				"<relationship>" + Workspace.header("inheritance", "Base", "1.0.0") + Workspace.header("composition", "Part", "2.0.0")
						+ Workspace.header("association", "Peer", "3.0.0") + "</relationship>"
						+ "<interface><device-interface><setting><setting-property name='A'/><setting-property name='B' id='_7'/>"
						+ "</setting></device-interface></interface>"));

		assertTrue(fixer.fix(document).isOk());
		DesignClass design = (DesignClass) new FesaDocument(document).read();
		assertEquals(ResourceLocator.getInstance().getDesignClassSchema(new Version(7, 0, 0)), design.getSchema());
		assertEquals(List.of(inherited.getAbsolutePath(), composed.getAbsolutePath()), hrefs(design));
		List<Element> properties = design.getPropertyElements();
		// Property A had no id and gets a generated one matching the pattern; B keeps its existing
		// _7.
		assertTrue(properties.get(0).getAttribute("id").matches("_\\d{12}_\\d+"));
		assertEquals("_7", properties.get(1).getAttribute("id"));

		// Nothing left to fix: the file is not written again.
		String text = Files.readString(document.toPath());
		// Moving the timestamp 10 seconds back lets a rewrite show up even if it happens within
		// the same clock tick as the first write.
		document.setLastModified(document.lastModified() - 10_000);
		long stamp = document.lastModified();
		DocumentFixer.FixResult again = fixer.fix(document);
		assertTrue(again.isOk());
		// dirty false means this pass changed nothing in the document.
		assertFalse(again.dirty);
		assertEquals(stamp, document.lastModified());
		assertEquals(text, Files.readString(document.toPath()));
	}

	@Test
	void fixesADeployUnitWhoseClassIsReleased() throws Exception {
		File released = new File(release, "Power/1.2.3");
		Workspace.write(released, "src/Power.design", Workspace.design("Power", "1.2.3", "7.0.0", ""));
		// Power exists only in the release area, at 1.2.3, with both its scheduling and associated
		// views.
		File scheduling = view(released, "Power", "scheduling");
		view(released, "Power", "associated");
		FesaDocument document = Workspace.write(workspace, "PowerDU/src/PowerDU.deploy", "<deploy-unit><information><deploy-unit-name>"
				+ "PowerDU</deploy-unit-name><fesa-version>7.0.0</fesa-version></information>" + Workspace.header("class", "Power", "1.2.3")
				+ "</deploy-unit>");

		assertTrue(fixer.fix(document).isOk());
		DeployUnit deploy = (DeployUnit) new FesaDocument(document).read();
		assertEquals(ResourceLocator.getInstance().getDeployUnitSchema(new Version(7, 0, 0)), deploy.getSchema());
		// From 4.0.0 on, the associated view is not included.
		assertEquals(List.of(scheduling.getAbsolutePath()), hrefs(deploy));
		// The class path is expected as the plain release path joined with the class and version,
		// not in canonical form.
		assertEquals(release.getPath() + File.separator + "Power" + File.separator + "1.2.3", deploy.getClasses().get(0).getPath());
	}

	@Test
	void fixesAnInstantiation() throws Exception {
		// The instance file lies under PowerDU/src/test/fec1; its schema is expected at
		// PowerDU/generated/xml/fec1-InstantiationSchemaFEC.xsd, so the first fix fails until that
		// file exists.
		FesaDocument document = Workspace.write(workspace, "PowerDU/src/test/fec1/fec1.instance",
				"<instantiation-unit><information><fesa-version>7.0.0</fesa-version></information></instantiation-unit>");
		assertFalse(fixer.fix(document).isOk());
		File schema = new File(workspace, "PowerDU/generated/xml/fec1-InstantiationSchemaFEC.xsd");
		schema.getParentFile().mkdirs();
		Files.writeString(schema.toPath(), "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'/>");
		assertTrue(fixer.fix(document).isOk());
		// Once a minimal XSD is in place, fixing succeeds and the document's schema points at that
		// file.
		assertEquals(schema, new FesaDocument(document).read().getSchema());
	}

	@Test
	void reportsMissingViewsAndClasses() throws Exception {
		// Another version of the class, with its views, is no stand-in for the one composed.
		Workspace.write(workspace, "Part/src/Part.design", Workspace.design("Part", "2.0.0", "7.0.0", ""));
		view(new File(workspace, "Part"), "Part", "composed");
		// Part is local only at 2.0.0, so the lookup at 9.9.9 finds no design anywhere and
		// ClassViewsFinder falls back to the release path <release>/Part/9.9.9, where no view
		// exists.
		FesaDocument design = Workspace.write(workspace, "Power/src/Power.design", Workspace.design("Power", "1.0.0", "7.0.0",
				"<relationship>" + Workspace.header("composition", "Part", "9.9.9") + "</relationship>"));
		DocumentFixer.FixResult result = fixer.fix(design);
		assertFalse(result.isOk());
		assertTrue(result.error.getMessage().contains("Part-composed.xml for Part v9.9.9 not found"), result.error.getMessage());
		// The XPath points at the composition element that names the missing version.
		assertEquals("/equipment-model[1]/relationship[1]/composition[1]", result.error.getXPath());

		FesaDocument deploy = Workspace.write(workspace, "PowerDU/src/PowerDU.deploy", "<deploy-unit><information><fesa-version>7.0.0"
				+ "</fesa-version></information>" + Workspace.header("class", "Gone", "1.0.0") + "</deploy-unit>");
		// Gone exists nowhere, so its missing scheduling view is reported first.
		assertTrue(fixer.fix(deploy).error.getMessage().contains("Gone-scheduling.xml"));
		view(new File(release, "Gone/1.0.0"), "Gone", "scheduling");
		view(new File(release, "Gone/1.0.0"), "Gone", "associated");
		// With both views in the release folder but no src/Gone.design there, the error becomes
		// the missing class.
		assertTrue(fixer.fix(deploy).error.getMessage().contains("Class Gone v1.0.0 not found"));

		FesaDocument unknown = Workspace.write(workspace, "Old/src/Old.design", Workspace.design("Old", "1.0.0", "1.0.0", ""));
		// The test expects the resources to hold no schema for FESA 1.0.0, which ends fixing with
		// this message.
		assertEquals("Could not fix document: Schema not found", fixer.fix(unknown).error.getMessage());
	}
}
