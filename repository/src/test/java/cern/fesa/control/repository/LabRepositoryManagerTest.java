/*
 * Runs LabRepositoryManager against a Git server that is started once for the whole class and
 * keeps its bare repositories in a temporary folder. System properties point the manager's remote
 * bases and repository creation URLs at that server. Before each test, a DocumentFixer and a fixed
 * credential provider are registered. Tests share projects and then open the bare repositories
 * directly through JGit to check commits, tags and files. Because the server outlives each test,
 * every shared project name ends with System.nanoTime, so no two tests reuse a repository.
 */
package cern.fesa.control.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.control.validation.DocumentFixer;
import cern.fesa.control.version.VersionManager;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;
import cern.fesa.model.version.VersionRange;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.StreamSupport;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.gitserver.GitServerStub;

class LabRepositoryManagerTest {

	/**
	 * Folder of the server's bare repositories, which remoteCommit and remoteHolds open directly.
	 */
	private static File server;

	private static GitServerStub stub;

	@TempDir
	File workspace;

	private final LabRepositoryManager manager = new LabRepositoryManager();

	@BeforeAll
	static void startServer() throws Exception {
		// Created outside the per-test workspace so that it survives from the first test to the
		// last, and deleted in stopServer.
		server = Files.createTempDirectory("git-server").toFile();
		stub = new GitServerStub(server, 0).start();
		// These properties must be set before any test runs, because the manager builds its
		// repository URLs from them; the test at 442 expects the classes base followed by the
		// project name and ".git".
		System.setProperty("git.remote.base.classes", stub.getUrl() + "/git/fesa-classes/");
		System.setProperty("git.remote.base.deployunits", stub.getUrl() + "/git/fesa-deploy-units/");
		System.setProperty("git.create.url.classes", stub.getUrl() + "/api/v1/org/fesa-classes/repos");
		System.setProperty("git.create.url.deployunits", stub.getUrl() + "/api/v1/org/fesa-deploy-units/repos");
	}

	@AfterAll
	static void stopServer() throws Exception {
		// The server is closed before its folder is deleted recursively.
		stub.close();
		FileUtils.delete(server, FileUtils.RECURSIVE);
	}

	@BeforeEach
	void configure() {
		DocumentFixer fixer = new DocumentFixer();
		// The accepted FESA versions span 7.0.0 to 7.9.9, which covers the 7.0.0 written into each
		// project shared here.
		fixer.setVersionManager(new VersionManager(new VersionRange(new Version(7, 0, 0), new Version(7, 9, 9))));
		fixer.setReleaseManager(new ReleaseManager(new File(workspace, "release").getPath()));
		// The fixer is registered globally through ServiceLocator and replaced before each test.
		ServiceLocator.registerService(DocumentFixer.class, fixer);
		// Fixed credentials for every operation; credentials at 541 checks this same user name and
		// password.
		manager.setCredentialProvider(new CredentialProvider() {
			@Override
			public String getUserName() {
				return "developer";
			}

			@Override
			public String getEmail() {
				return "developer@localhost";
			}

			@Override
			public String getPassword() {
				return "secret";
			}
		});
	}

	/**
	 * Creates any missing parent folders, so that nested paths such as src/<name>/Server/UserCode
	 * can be written in one call.
	 */
	private File write(String path, String content) throws Exception {
		File file = new File(workspace, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		return file;
	}

	/**
	 * Writes a minimal design with one scheduling unit and shares it as a class project using a
	 * single repository. The shared project root is the folder named after the class.
	 */
	private File shareClass(String name) throws Exception {
		write(name + "/src/" + name + ".design", "<equipment-model><information><class-name>" + name + "</class-name>"
				+ "<class-major-version>1</class-major-version><class-minor-version>0</class-minor-version><class-tiny-version>0"
				+ "</class-tiny-version><fesa-version>7.0.0</fesa-version></information>"
				+ "<scheduling-units><scheduling-unit name='Tick'/></scheduling-units></equipment-model>");
		File project = new File(workspace, name);
		manager.shareProject(project, ProjectType.CLASS_PROJECT, true);
		return project;
	}

	/**
	 * @return the commit of that ref in the stand-in's repository, or null
	 */
	private static RevCommit remoteCommit(String repository, String ref) throws Exception {
		// Opens the bare repository at the given path under the server folder and resolves the
		// ref. A ref that does not exist resolves to null, and null is returned.
		try (Repository bare = new FileRepositoryBuilder().setGitDir(new File(server, repository)).setBare().build();
				RevWalk walk = new RevWalk(bare)) {
			ObjectId id = bare.resolve(ref);
			return id == null ? null : walk.parseCommit(id);
		}
	}

	private static boolean remoteHolds(String repository, String path) throws Exception {
		try (Repository bare = new FileRepositoryBuilder().setGitDir(new File(server, repository)).setBare().build()) {
			// Looks the path up in the tree of master's head commit; a non-null walk means the
			// file was pushed.
			return TreeWalk.forPath(bare, path, remoteCommit(repository, "refs/heads/master").getTree()) != null;
		}
	}

	@Test
	void sharesAClassProjectAndItsDeployUnit() throws Exception {
		String name = "Share" + System.nanoTime();
		File project = shareClass(name);
		// Sharing produces one commit named "Initial commit" on master.
		assertEquals("Initial commit", remoteCommit("fesa-classes/" + name + ".git", "refs/heads/master").getFullMessage());
		assertTrue(remoteHolds("fesa-classes/" + name + ".git", "src/" + name + ".design"));
		assertTrue(remoteHolds("fesa-classes/" + name + ".git", ".gitignore"));
		// Makefile is left out because it is in the default ignore list shown at 533, while
		// Makefile.specific is not and is pushed.
		assertFalse(remoteHolds("fesa-classes/" + name + ".git", "Makefile"));
		assertTrue(remoteHolds("fesa-classes/" + name + ".git", "Makefile.specific"));
		// Sharing also generates the scheduling XML into the local generated folder, which is
		// likewise ignored.
		assertTrue(new File(project, "generated/xml/" + name + "-scheduling.xml").isFile());

		assertTrue(manager.doesProjectExist(project, name, ProjectType.CLASS_PROJECT));
		assertFalse(manager.doesProjectExist(project, name, ProjectType.DEPLOY_UNIT_PROJECT));
		String url = manager.getProjectsRepositoryLocation(project, ProjectType.CLASS_PROJECT);
		assertEquals(stub.getUrl() + "/git/fesa-classes/" + name + ".git", url);
		assertTrue(manager.doesProjectExist(project, url));
		// Appending "x" to the URL names a repository that does not exist.
		assertFalse(manager.doesProjectExist(project, url + "x"));
		assertTrue(manager.isProjectWorkingCopy(project));
		assertFalse(manager.isProjectWorkingCopy(new File(workspace, "none")));
		assertEquals("master", manager.getProjectBranch(project));

		// The deploy file lies in <name>DU/src, so two getParentFile calls give the project root
		// <name>DU.
		File deploy = write(name + "DU/src/" + name + "DU.deploy", "<deploy-unit><information><deploy-unit-name>" + name + "DU"
				+ "</deploy-unit-name><fesa-version>7.0.0</fesa-version></information><class><class-name>" + name
				+ "</class-name><class-major-version>1</class-major-version><class-minor-version>0</class-minor-version>"
				+ "<class-tiny-version>0</class-tiny-version></class></deploy-unit>").getParentFile().getParentFile();
		manager.shareProject(deploy, ProjectType.DEPLOY_UNIT_PROJECT, true);
		assertTrue(remoteHolds("fesa-deploy-units/" + name + "DU.git", "src/" + name + "DU.deploy"));
		assertTrue(manager.doesProjectExist(deploy, name + "DU", ProjectType.DEPLOY_UNIT_PROJECT));
	}

	@Test
	void tagsAndVersionBranches() throws Exception {
		String name = "Tag" + System.nanoTime();
		File project = shareClass(name);
		Version version = new Version(1, 0, 0);
		assertFalse(manager.doesTagExist(project, ProjectType.CLASS_PROJECT, version));

		// createTag also pushes the tag, as seen in the server's refs/tags/1.0.0.
		manager.createTag(project, ProjectType.CLASS_PROJECT, "1.0.0");
		assertNotNull(remoteCommit("fesa-classes/" + name + ".git", "refs/tags/1.0.0"));
		assertTrue(manager.doesTagExist(project, ProjectType.CLASS_PROJECT, version));

		// Tagging the same version again moves the tag and its branch to the new commit.
		File notes = write(name + "/notes.txt", "notes");
		manager.add(project, new File[] { notes });
		manager.commit(project, project, "Second", true);
		manager.createTag(project, ProjectType.CLASS_PROJECT, "1.0.0");
		assertEquals("Second", remoteCommit("fesa-classes/" + name + ".git", "refs/tags/1.0.0").getFullMessage());
		assertEquals("Second", remoteCommit("fesa-classes/" + name + ".git", "refs/heads/1.0.0").getFullMessage());
		// deleteTag removes the tag so that doesTagExist no longer finds version 1.0.0.
		manager.deleteTag(project, ProjectType.CLASS_PROJECT, version, name);
		assertFalse(manager.doesTagExist(project, ProjectType.CLASS_PROJECT, version));
		manager.createTag(project, ProjectType.CLASS_PROJECT, "1.0.10");
		// The tag 1.0.10 must not count as 1.0.1: tags match the whole version, not a prefix of
		// it.
		assertFalse(manager.doesTagExist(project, ProjectType.CLASS_PROJECT, new Version(1, 0, 1)));
	}

	@Test
	void workingCopyChanges() throws Exception {
		String name = "Change" + System.nanoTime();
		File project = shareClass(name);
		File notes = write(name + "/notes.txt", "notes");
		File types = write(name + "/src/" + name + "/Common/" + name + "Types.h", "types");
		File code = write(name + "/src/" + name + "/Server/UserCode/Server.cpp", "code");
		// The three new files are untracked. Sorting by path puts notes.txt before src, and Common
		// before Server, which gives notes, types, code.
		assertEquals(List.of(notes, types, code), manager.getMissingFiles(project).stream().sorted().toList());
		assertTrue(manager.projectStatus(project).contains(notes));

		manager.add(project, new File[] { notes, types });
		// Adding the UserCode folder adds the Server.cpp inside it.
		manager.addSingleDirectory(project, code.getParentFile());
		assertEquals(List.of(), manager.getMissingFiles(project));
		manager.commit(project, project, "Add notes", true);
		assertEquals(List.of(), manager.projectStatus(project));

		manager.delete(project, types);
		// A deleted file stays in the status until the deletion is committed.
		assertEquals(List.of(types), manager.projectStatus(project));
		manager.commit(project, project, "Remove types", true);
		write(name + "/more.txt", "more");
		// A commit made outside the manager also clears the status, and the log lists it before
		// the earlier commit, newest first.
		GitUtils.commitAll(project, "Add more");
		assertEquals(List.of(), manager.projectStatus(project));
		try (Git git = Git.open(project)) {
			assertEquals(List.of("Add more", "Remove types"),
					StreamSupport.stream(git.log().setMaxCount(2).call().spliterator(), false).map(RevCommit::getFullMessage).toList());
		}

		File copy = new File(workspace, "copy");
		// A fresh checkout is on master and does not count as a branch working copy. After a
		// branch named 1.0.0 is created and checked out, it does.
		manager.checkout(project, manager.getProjectsRepositoryLocation(project, ProjectType.CLASS_PROJECT), copy);
		assertTrue(new File(copy, "src/" + name + ".design").isFile());
		assertFalse(manager.isProjectBranchWorkingCopy(copy));
		try (Git git = Git.open(copy)) {
			git.checkout().setCreateBranch(true).setName("1.0.0").call();
		}
		assertTrue(manager.isProjectBranchWorkingCopy(copy));
	}

	@Test
	void ignoreSettings() throws Exception {
		File project = new File(workspace, "Ignored");
		project.mkdirs();
		// An empty folder has no .gitignore and so is not configured.
		assertFalse(manager.isIgnoreConfigured(project));
		manager.configureIgnore(project);
		assertTrue(manager.isIgnoreConfigured(project));

		File ignore = new File(project, ".gitignore");
		Files.writeString(ignore.toPath(), "bin\nown\n");
		// Overwriting .gitignore with only bin and own makes it count as unconfigured again.
		assertFalse(manager.isIgnoreConfigured(project));
		manager.configureIgnore(project, "Ignored");
		assertTrue(manager.isIgnoreConfigured(project));
		// Reconfiguring keeps the project's own entry and adds the missing defaults.
		assertTrue(Files.readAllLines(ignore.toPath()).containsAll(List.of("own", "generated", ".settings")));
		assertEquals("bin\nbuild\nprecompiled\ngenerated\nMakefile\nMakefile.dep\n.settings", manager.getDefaultIgnoreSettings());
	}

	@Test
	void credentials() throws Exception {
		String name = "Credentials" + System.nanoTime();
		File project = shareClass(name);
		// Records the current folder's entries so that the test can check at 547 that the
		// credential checks left nothing behind there.
		String before = String.join(",", new File(".").list());
		manager.checkCredential(project, "developer", "secret");
		String url = manager.getProjectsRepositoryLocation(project, ProjectType.CLASS_PROJECT);
		// Each check clones into a folder of its own and removes it, so a second one works too.
		assertTrue(manager.isUserAuthenticated(project, url));
		assertTrue(manager.isUserAuthenticated(project, url));
		// A repository the server does not hold counts as not authenticated rather than raising an
		// error.
		assertFalse(manager.isUserAuthenticated(project, stub.getUrl() + "/git/fesa-classes/missing.git"));
		assertEquals(before, String.join(",", new File(".").list()));
		// A null URL is reported as FesaException.
		assertThrows(FesaException.class, () -> manager.doesProjectExist(project, null));
	}
}
