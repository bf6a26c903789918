/*
 * Checks Updater in three ways: migrating a design up and down through registered migrators,
 * keeping the file as it was when a migrator fails, and rewriting class versions in a design and a
 * deploy unit. Fake migrators append their version and direction to calls, then stamp the root
 * element with a migrated attribute and write the document back, or throw when built to fail.
 * Before each test a DocumentFixer with ids enabled only for FESA 9.0.0 to 9.9.9 is registered
 * with ServiceLocator. That range leaves out the 7.x documents used here.
 */
package cern.fesa.control.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cern.fesa.control.Workspace;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.validation.DocumentFixer;
import cern.fesa.control.version.VersionManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.version.VersionRange;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterTest {

	@TempDir
	File workspace;

	/**
	 * Shared by all migrators of a test, in call order; cleared between the upgrade and the
	 * downgrade.
	 */
	private final List<String> calls = new ArrayList<>();

	/**
	 * Builds a migrator to the given version; when fail is true it records its call and then
	 * throws without writing.
	 */
	private Migrator migrator(String version, boolean fail) {
		return new Migrator() {
			@Override
			public String getFesaVersion() {
				return version;
			}

			@Override
			public void migrate(FesaDocument document, boolean downgrade) throws FesaException {
				FesaEntity entity = document.read();
				// The fixer has run before any migrator.
				assertNotNull(entity.getSchema());
				calls.add(version + (downgrade ? " down" : " up"));
				if (fail) {
					throw new FesaException("failed");
				}
				entity.getXmlDocument().getDocumentElement().setAttribute("migrated", version);
				// Written back so that the next migrator in the chain reads this one's change.
				document.write(entity);
			}
		};
	}

	@BeforeEach
	void registerFixer() {
		DocumentFixer fixer = new DocumentFixer();
		fixer.setVersionManager(new VersionManager(new VersionRange(new Version(9, 0, 0), new Version(9, 9, 9))));
		fixer.setReleaseManager(new ReleaseManager(new File(workspace, "release").getPath()));
		ServiceLocator.registerService(DocumentFixer.class, fixer);
	}

	@Test
	void upgradesAndDowngradesThroughTheMigrators() throws Exception {
		FesaDocument document = Workspace.write(workspace, "Power/src/Power.design", Workspace.design("Power", "1.0.0", "7.0.0", ""));
		Updater updater = new Updater();
		// Set.of gives no order, so the expected call order must come from the versions: from
		// 7.0.0 to 7.2.0 only 7.1.0 and 7.2.0 run, upwards; 6.0.0 lies below the start and 8.0.0
		// above the target.
		updater.setMigrators(Set.of(migrator("7.2.0", false), migrator("7.1.0", false), migrator("6.0.0", false), migrator("8.0.0", false)));

		updater.update(document, new Version(7, 2, 0));
		assertEquals(List.of("7.1.0 up", "7.2.0 up"), calls);
		// A new FesaDocument on the same path rereads the file instead of reusing what was read
		// before.
		FesaEntity entity = new FesaDocument(document).read();
		assertEquals(new Version(7, 2, 0), entity.getFesaVersion());
		assertEquals("7.2.0", entity.getXmlDocument().getDocumentElement().getAttribute("migrated"));

		calls.clear();
		// Going back from 7.2.0 to 7.0.0 runs the same two migrators in reverse, each with
		// downgrade true.
		updater.update(document, new Version(7, 0, 0));
		assertEquals(List.of("7.2.0 down", "7.1.0 down"), calls);
		assertEquals(new Version(7, 0, 0), new FesaDocument(document).read().getFesaVersion());
	}

	@Test
	void aFailingMigratorLeavesTheDocumentAsRead() throws Exception {
		FesaDocument document = Workspace.write(workspace, "Power/src/Power.design", Workspace.design("Power", "1.0.0", "7.0.0", ""));
		Updater updater = new Updater();
		updater.setMigrators(Set.of(migrator("7.1.0", false), migrator("7.2.0", true)));
		// 7.1.0 migrates and writes, then 7.2.0 throws.
		assertThrows(FesaException.class, () -> updater.update(document, new Version(7, 2, 0)));
		FesaEntity entity = new FesaDocument(document).read();
		// The file must still hold version 7.0.0 and no migrated attribute, so the write made by
		// 7.1.0 must not remain.
		assertEquals(new Version(7, 0, 0), entity.getFesaVersion());
		// DOM getAttribute returns an empty string for an absent attribute.
		assertEquals("", entity.getXmlDocument().getDocumentElement().getAttribute("migrated"));
	}

	@Test
	void updatesProductVersions() throws Exception {
		FesaDocument design = Workspace.write(workspace, "Power/src/Power.design", Workspace.design("Power", "1.0.0", "7.0.0",
				"<relationship>" + Workspace.header("composition", "Part", "1.0.0") + Workspace.header("association", "Peer", "1.0.0")
						+ "</relationship>"));
		FesaDocument deploy = Workspace.write(workspace, "PowerDU/src/PowerDU.deploy", "<deploy-unit><information><deploy-unit-name>PowerDU"
				+ "</deploy-unit-name><fesa-version>7.0.0</fesa-version></information>" + Workspace.header("class", "Power", "1.0.0") + "</deploy-unit>");
		Updater updater = new Updater();
		// The map names Power and Part but not Peer, so the association must keep 1.0.0.
		Map<String, Version> versions = Map.of("Power", new Version(1, 1, 0), "Part", new Version(2, 0, 0));

		updater.updateProductVersions(design, versions);
		DesignClass updated = (DesignClass) new FesaDocument(design).read();
		assertEquals(new Version(1, 1, 0), updated.getVersion());
		assertEquals(new Version(2, 0, 0), updated.getCompositions().get(0).getVersion());
		assertEquals(new Version(1, 0, 0), updated.getAssociations().get(0).getVersion());

		// The target FESA version equals the current one and no migrators are set, so only the
		// class versions change.
		updater.update(deploy, new Version(7, 0, 0), versions);
		assertEquals(new Version(1, 1, 0), ((DeployUnit) new FesaDocument(deploy).read()).getClasses().get(0).getVersion());
		long stamp = deploy.lastModified();
		updater.updateProductVersions(deploy, versions);
		// The versions are already applied, so the file must not be written again and its
		// modification time stays the same.
		assertEquals(stamp, deploy.lastModified());
	}
}
