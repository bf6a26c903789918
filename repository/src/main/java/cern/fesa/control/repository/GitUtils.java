/*
 * Wraps JGit operations on a project folder whose repository lives at <root>/.git: reading and
 * writing identity and origin settings, staging, committing, tagging, branching, pulling, cloning,
 * pushing and querying working-tree status. Nearly every method opens the repository through
 * getRepository, wraps it in a Git object, and catches every exception, logging its message and
 * returning a default (null, empty string, empty list or false) instead of throwing.
 * createRemoteAndPush first POSTs a JSON creation request to a REST endpoint chosen by project
 * type, then hands over to pushToRemote, which needs origin set beforehand by
 * setRemoteRepositoryURL or configureGitRemoteSettings. configureGitIgnoreSettings rewrites
 * .gitignore from IGNORE and then stages type-specific folders. Credential checks work by cloning
 * the remote into a temporary folder.
 */
package cern.fesa.control.repository;

import cern.fesa.model.type.ProjectType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.RemoteAddCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of utility methods for Git repository handling.
 *
 */
public class GitUtils {

	/**
	 * The logger is keyed to LabRepositoryManager, so output from this class shows up under that
	 * logger's name and follows its level settings.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(LabRepositoryManager.class);
	
	/**
	 * Locally ignored files (e.g. precompiled, user configuration). 
	 */
	public static final String IGNORE = "bin\nbuild\nprecompiled\ngenerated\nMakefile\nMakefile.dep\n.settings\n*.sh\n*.zip\n";
	/**
	 * Remote constant.
	 */
	private static final String REMOTE = "remote";
	/**
	 * URL const for remote.
	 */
	private static final String URL = "url";
	/**
	 * Passed to setUploadPack in isValidRemoteRepository before each ls-remote call.
	 */
	private static final String INFO_REFS_PATH = "info/refs";

	/**
	 * Endpoint for creating class-project repositories, overridable with the system property
	 * git.create.url.classes. It is read once when the class loads, so setting the property later
	 * has no effect.
	 */
	private static String PUSH_TO_GITEA_REST_URL_CLASSES = System.getProperty("git.create.url.classes", "https://git.fesa.example/api/v1/org/fesa-classes/repos");
	/**
	 * Endpoint for deploy-unit repositories, overridable with git.create.url.deployunits and
	 * likewise read once at class load.
	 */
	private static String PUSH_TO_GITEA_REST_URL_DEPLOYUNITS = System.getProperty("git.create.url.deployunits", "https://git.fesa.example/api/v1/org/fesa-deploy-units/repos");
	
	/**
	 * Local git directory.
	 * @param projectRoot
	 * @return
	 */
	public static String getLocalGitDirectory(File projectRoot) {
		// Joins the absolute root and ".git" with the platform separator, for example /home/p/Proj
		// gives /home/p/Proj/.git; whether the folder exists is not checked.
		return projectRoot.getAbsolutePath() + File.separator + ".git";
	}

	/**
	 * Returns the repository for the given path.
	 *
	 * @param workingDirectory
	 * @return
	 */
	public static Repository getRepository(String workingDirectory) {
		// Any failure while building is logged, and null is returned in place of an exception.
		// Callers such as getGitRepository pass that result on as it is.
		try {
			// The git directory is set before readEnvironment and findGitDir, so neither of them
			// replaces it. The result always refers to workingDirectory/.git.
			File gitFile = new File(workingDirectory + File.separator + ".git");
			return new FileRepositoryBuilder().setGitDir(gitFile).readEnvironment().findGitDir().build();
		} catch (Exception e) {
			// Only the exception message is logged; the stack trace is dropped.
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Get Git repository in given root project folder.
	 * @param projectRoot
	 * @return
	 */
	public static Git getGitRepository(File projectRoot) {
		// The Git wrapper is built around whatever getRepository returned, and the caller is
		// responsible for closing it.
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		return new Git(repository);
	}

	/**
	 * Return the user identity name provided in the git configuration file.
	 *
	 * @param projectRoot
	 * @return
	 */
	public static String getUserNameFromGitConfig(File projectRoot) {
		// Stays null when user.name is absent from the configuration or when reading fails, and
		// that null is what the caller gets.
		String name = null;
		try {
			LOGGER.debug("Get user name from configuration");
			Repository repository = getRepository(projectRoot.getAbsolutePath());
			StoredConfig config = repository.getConfig();
			name = config.getString("user", null, "name");
			String email = config.getString("user", null, "email");
			// The full identity is logged only when both name and email are set; otherwise only
			// the name, possibly null, is logged.
			if (name != null && email != null) {
				LOGGER.info("User identity is " + name + " <" + email + ">");
			} else {
				LOGGER.info("User identity {} is unknown.", name);
			}
			// The origin URL is only logged here and has no effect on the returned name.
			String url = config.getString(REMOTE, "origin", URL);
			if (url != null) {
				LOGGER.info("Origin comes from " + url);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return name;
	}

	/**
	 * Return the user identity password provided in the git configuration file.
	 *
	 * @param projectRoot
	 * @return
	 */
	private static String getPasswordFromGitConfig(File projectRoot) {
		// Reads the key "password" from the [user] section and returns it exactly as stored, or
		// null when it is absent or reading fails. Its only caller is checkCredentials(File).
		String pw = null;
		try {
			LOGGER.debug("Get password from configuration");
			Repository repository = getRepository(projectRoot.getAbsolutePath());
			StoredConfig config = repository.getConfig();
			String name = config.getString("user", null, "name");
			pw = config.getString("user", null, "password");
			if (name != null && pw != null) {
				// The log line reports the user name only, not the password value.
				LOGGER.info("User identity is " + name + " available");
			} else {
				LOGGER.info("User identity {} is unknown.", name);
			}
			String url = config.getString(REMOTE, "origin", URL);
			if (url != null) {
				LOGGER.info("Origin comes from " + url);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return pw;
	}

	/**
	 * Return the user identity eMail adress provided in the git configuration file.
	 *
	 * @param projectRoot
	 * @return
	 */
	public static String getEmailFromGitConfig(File projectRoot) {
		// Returns null when user.email is not set or the configuration cannot be read.
		String email = null;
		try {
			LOGGER.debug("Get email adress from configuration");
			Repository repository = getRepository(projectRoot.getAbsolutePath());
			StoredConfig config = repository.getConfig();
			email = config.getString("user", null, "email");
			if (email == null) {
				LOGGER.info("User identity is unknown.");
			} else {
				LOGGER.info("Email adress is <" + email + ">");
			}
			String url = config.getString(REMOTE, "origin", URL);
			if (url != null) {
				LOGGER.info("Origin comes from " + url);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return email;
	}

	/**
	 * Return the origin URL from the configuration.
	 *
	 * @param projectRoot
	 * @return
	 */
	public static String getOriginFromGitConfig(File projectRoot) {
		// Returns null both when no origin URL is configured and when reading fails.
		String url = null;
		try {
			LOGGER.debug("Get remote repository URL from configuration");
			Repository repository = getRepository(projectRoot.getAbsolutePath());
			StoredConfig config = repository.getConfig();
			url = config.getString(REMOTE, "origin", URL);
			if (url != null) {
				LOGGER.info("Origin comes from " + url);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return url;
	}

	/**
	 * Commit changes.
	 *
	 * @param projectRoot
	 * @param message
	 */
	public static void commit(File projectRoot, String message) {
		// Commits only what is already in the index, because setAll is not used. The author name
		// and email are looked up again through the two config helpers, and each lookup opens the
		// repository a second time.
		try {
			LOGGER.debug("Commit all staged files with commit message: {}", message);
			Repository repository = getRepository(projectRoot.getAbsolutePath());
			Git git = new Git(repository);
			RepositoryState state = repository.getRepositoryState();
			LOGGER.debug("STATE: " + state.name());
			// States such as an unresolved merge or a bare repository report false from canCommit.
			// In that case nothing is committed and no exception is raised.
			if (state.canCommit()) {			
				git.commit().setAuthor(getUserNameFromGitConfig(projectRoot), getEmailFromGitConfig(projectRoot)).setMessage(message).call();
			} else {
				LOGGER.info("Repository state not safe for commit.");
			}
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Commit all changes.
	 *
	 * @param projectRoot
	 * @param message
	 */
	public static void commitAll(File projectRoot, String message) {
		// The add of "." stages new and modified files. setAll(true) on the commit then also picks
		// up modifications and deletions of tracked files, so the commit holds new, changed and
		// deleted files together. No author is set, so JGit takes it from the configuration.
		try {
			LOGGER.debug("Add all and commit with commit message: {}", message);
			Repository repository = getRepository(projectRoot.getAbsolutePath());
			Git git = new Git(repository);
			git.add().addFilepattern(".").call();
			git.commit().setAll(true).setMessage(message).call();
			LOGGER.info("Committed all changes in to repository at {}.", repository.getDirectory());
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Add a new origin URL to the git configuration file.
	 * Display all configured remote repositories.
	 * @param projectRoot
	 * @param remoteRepositoryURL
	 */
	public static void setRemoteRepositoryURL(File projectRoot, String remoteRepositoryURL) {
		// Adds a remote named origin with the given URL, then logs every remote name the
		// repository now knows.
		LOGGER.debug("Set remote repository: {}", remoteRepositoryURL);
		Git git = getGitRepository(projectRoot);
		try {
			RemoteAddCommand remoteAddCommand = git.remoteAdd();
			remoteAddCommand.setName("origin");
			remoteAddCommand.setUri(new URIish(remoteRepositoryURL));
			remoteAddCommand.call();
			Set<String> remotes  = git.getRepository().getRemoteNames();
			for (String remoteName : remotes) {
				LOGGER.info(remoteName);
			}
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Return remote repository URL.
	 * @param projectRoot
	 */
	public static String getRemoteRepositoryURL(File projectRoot) {
		// url starts as "" but is replaced by getString, which yields null when no origin URL is
		// set. "" is returned only when an exception is thrown before that assignment, for example
		// when the repository is null.
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		String url = "";
		try {
			url = repository.getConfig().getString(REMOTE, "origin", URL);
			LOGGER.info("Remote URL: {}", url);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return url;
	}

	/**
	 *  Configure remote git repository.
	 *  <pre>
	 *  [remote "origin"]
	 *  	url = ...
	 *  	fetch = +refs/heads/*:refs/remotes/origin/*
	 *  </pre>
	 *  @param projectRoot
	 *  @param remoteRepositoryURL
	 */
	public static void configureGitRemoteSettings(File projectRoot, String remoteRepositoryURL) {
		// Saves the URL first, then builds a RemoteConfig from the same config object so it sees
		// that URL. It adds the fetch spec, writes the result back with update, and saves a second
		// time to persist the fetch line. addFetchRefSpec skips a spec that is already present, so
		// repeated calls do not duplicate it.
		LOGGER.debug("Configure remote settings: {}", remoteRepositoryURL);
		Git git = getGitRepository(projectRoot);
		try {
			StoredConfig config = git.getRepository().getConfig();
			config.setString("remote", "origin", "url", remoteRepositoryURL);
			config.save();
			// The leading "+" allows forced updates. The spec maps every remote branch
			// refs/heads/X to the local tracking ref refs/remotes/origin/X.
			RefSpec remoteRefSpec = new RefSpec("+refs/heads/*:refs/remotes/origin/*");
			RemoteConfig originConfig = new RemoteConfig(config, "origin") ;
			originConfig.addFetchRefSpec(remoteRefSpec);
			originConfig.update(config);
			config.save();
		} catch(Exception e) {
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Gets the input stream string.
	 *
	 * @param is
	 * @return
	 */
	private static String getStringFromInputStream(InputStream is) {
		// Lines are joined with their terminators removed, so a body of "a\nb" comes back as "ab".
		// Bytes are decoded with the platform default charset. A read error is printed and
		// whatever text was gathered so far is returned.
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Push to remote (private) helper. 
	 * First create a new repository on the server and push project to master branch. 
	 * 
	 * @param projectRoot
	 * @param remoteRepositoryURL
	 * @param userName
	 * @param password
	 */	
	public static void createRemoteAndPush(File projectRoot, ProjectType type, String remoteRepositoryURL, String userName, String password) {
		// Folder name, project type and credentials drive a REST request that creates the remote
		// repository. The local repository is pushed afterwards only when the server answered with
		// a status listed below.
		LOGGER.info("Push to remote repository: {}", remoteRepositoryURL);
		getGitRepository(projectRoot);
		String projectName = projectRoot.getName();

		// -1 means that no response was received. It matches none of the push conditions, so an
		// exception before the response also stops the push.
		int statusCode = -1;
		String pushURL ="";
		
		// A type other than the two handled here leaves pushURL as the empty string.
		if(type.equals(ProjectType.CLASS_PROJECT)) {
			pushURL = PUSH_TO_GITEA_REST_URL_CLASSES;
		}
		else if(type.equals(ProjectType.DEPLOY_UNIT_PROJECT)){
			pushURL = PUSH_TO_GITEA_REST_URL_DEPLOYUNITS;
		}

		// Http Post
		try {
			HttpClient httpclient = HttpClients.createDefault();
			// HTTP Basic authentication: "user:password" is turned into bytes with the platform
			// default charset and Base64-encoded. For example, user "ab" and password "cd" encode
			// the text "ab:cd".
			String encoding = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
			HttpPost httppost = new HttpPost(pushURL);
			httppost.setHeader("Authorization", "Basic " + encoding);
			// The repository name and description come from the project folder name. auto_init is
			// true, private is false and readme is "Default".
			String json = "{\"auto_init\":true, \"name\":\"" + projectName + "\"," + 
					"\"description\":\"Software Repository of " + projectName + "\"," +
					"\"private\":" + false + "," +
					"\"readme\":\"Default\"" +
					"}";
			LOGGER.debug("JSON parameters sent for remote repository creation: {}", json);
			httppost.setEntity(new StringEntity(json));
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			statusCode = response.getStatusLine().getStatusCode();
			LOGGER.info("Create remote repository for {}: HTTP status code: {}", projectName, statusCode);
			LOGGER.info("Create remote repository for {}: HTTP status: {}", projectName, response.getStatusLine().getReasonPhrase());
			// Both 200 and 201 are treated as a successful creation; any other status is logged as
			// an error, but the push decision below is made separately.
			if (statusCode == 200 || statusCode == 201) {
				LOGGER.info("Remote repository for {} successfully created: {}.", projectName, remoteRepositoryURL);
			} else {
				LOGGER.error("Could not create remote repository {}.", remoteRepositoryURL);
			}
			// The response body is read only to be logged at debug level; try-with-resources
			// closes the stream.
			if (entity != null) {
				try (InputStream instream = entity.getContent()) {
					String result = getStringFromInputStream(instream);
					LOGGER.debug(result);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		}
		// 422: repository already exists on the server
		if (statusCode == 422 || statusCode == 200 || statusCode == 201) {
			// Reached when the repository was created or already existed. Any other status,
			// including -1 after an exception, skips the push entirely.
			pushToRemote(projectRoot, userName, password);
		}
	}

	/**
	 * Push to remote repository.
	 * The local repository must have been configured with <strong>setRemoteRepositoryURL()</strong>
	 * 
	 * @param projectRoot
	 * @param userName
	 * @param password
	 */
	public static void pushToRemote(File projectRoot, String userName, String password) {
		// Pushes every local branch and every tag to origin with force, so remote branches are
		// overwritten even when the update is not a fast-forward. Credentials are sent as given;
		// failures are logged and printed.
		LOGGER.debug("Push {} to remote repository", projectRoot.getName());
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			CredentialsProvider credentialsProvider = new UsernamePasswordCredentialsProvider(userName, password);
			git.push()
			.setPushTags()
			.setForce(true)
			.setRemote("origin")
			.setPushAll()
			.setCredentialsProvider(credentialsProvider)
			.call();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Checkout.
	 * First create a new branch, check if new branch exist and delete it.
	 *
	 * @param projectRoot
	 */
	public static void checkout(File projectRoot) {
		// Creates a branch "anewBranch" at HEAD, switches to it, and logs every local and
		// remote-tracking branch (ListMode.ALL). It then returns to master and deletes the
		// temporary branch. If anewBranch already exists, creation throws and nothing else
		// happens. If master is missing, HEAD stays on anewBranch.
		LOGGER.debug("Checkout");
		Git git = getGitRepository(projectRoot);
		try {

			git.branchCreate().setName("anewBranch").call();
			git.checkout().setName("anewBranch").call();
			List<Ref> listRefsBranches = git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call();
			for (Ref refBranch : listRefsBranches) {
				LOGGER.info("Branch : " + refBranch.getName());
			}
			git.checkout().setName("master").call();
			git.branchDelete().setBranchNames("anewBranch").call();
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Create a tag.
	 *
	 * @param projectRoot
	 * @param tagName
	 */
	public static void createTag(File projectRoot, String tagName) {
		// Trace for tag T: delete any existing T, tag HEAD lightly, delete T, tag HEAD^ if it
		// exists and delete T again, then create an annotated T on HEAD. Only that annotated tag
		// on HEAD is left at the end. Deleting first lets the tag calls below succeed when T
		// already exists.
		LOGGER.debug("Create tag {}", tagName);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			// delete tag and recreate again
			git.tagDelete().setTags(tagName).call();
			Ref tag = git.tag().setName(tagName).call();
			LOGGER.info("Created tag " + tag + " to repository at " + repository.getDirectory());
			git.tagDelete().setTags(tagName).call();
			// HEAD^ is the first parent of HEAD; resolve returns null when HEAD has none.
			ObjectId id = repository.resolve("HEAD^");
			try (RevWalk walk = new RevWalk(repository)) {
				// A project with a single commit has no HEAD^ to tag.
				if (id != null) {
					RevCommit commit = walk.parseCommit(id);
					tag = git.tag().setObjectId(commit).setName(tagName).call();
					LOGGER.info("Created tag " + tag + " to repository at " + repository.getDirectory());
					git.tagDelete().setTags(tagName).call();
				}
				// Add an annotated tag using default configuration
				tag = git.tag().setName(tagName).setAnnotated(true).call();
				LOGGER.info("Created tag " + tag + " to repository at " + repository.getDirectory());
				List<Ref> tags = git.tagList().call();
				for (Ref t : tags) {
					LOGGER.info("Existing tags: " + t.getName());
				}
				walk.dispose();
			}catch (Exception e) {
				LOGGER.error(e.getMessage());
			}
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Add a file to repository.
	 *
	 * @param projectRoot
	 * @param fileName
	 */
	public static void addFile(File projectRoot, String fileName) {
		// The pattern is relative to the project root; naming a directory stages every file under
		// it.
		LOGGER.debug("Add file {}", fileName);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			git.add().addFilepattern(fileName).call();
			LOGGER.info("Added file " + fileName + " to repository at " + repository.getDirectory());
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Add all changed/modified tracked files to the index (like git add -u .).
	 *
	 * @param projectRoot
	 * @param projectName
	 */
	public static void addAll(File projectRoot, String projectName) {
		// setUpdate(true) stages only modifications and deletions of files already tracked, so new
		// files are left out. projectName is used only in the log message.
		LOGGER.debug("Add all in project {}", projectName);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			git.add().setUpdate(true).addFilepattern(".").call();
			LOGGER.info("Added all changes to repository at " + repository.getDirectory());
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Remove a file.
	 *
	 * @param projectRoot
	 * @param fileName
	 */
	public static void removeFile(File projectRoot, String fileName) {
		// Removes the path from the index and, since the cached-only option is not set, from the
		// working tree as well. myFile is built only for the log message.
		LOGGER.debug("Remove file {}", fileName);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			File myFile = new File(projectRoot.getAbsolutePath(), fileName);
			git.rm().addFilepattern(fileName).call();
			LOGGER.info("Removed file " + myFile + " from index in " + repository.getDirectory());
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Update from remote.
	 *
	 * @param projectRoot
	 * @param userName
	 * @param password
	 */
	public static void update(File projectRoot, String userName, String password) {
		// Fetches master from origin and merges it into the current branch using the given
		// credentials. isSuccessful is false, for example, when the merge stops on conflicts; in
		// both cases the fetch messages are logged.
		LOGGER.debug("Update from configured remote repository");
		Git git = getGitRepository(projectRoot);
		try {
			PullResult result = git.pull().setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, password))
			.setRemote("origin")
			.setRemoteBranchName("master")
			.call();
			if (result.isSuccessful()) {
				LOGGER.info("Update successfull. " + result.getFetchResult().getMessages());
			} else {
				LOGGER.info("Update failed. " + result.getFetchResult().getMessages());
			}
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Clone from remote repository.
	 *
	 * @param projectRoot
	 * @param userName
	 * @param password
	 */
	public static void clone(File projectRoot, String remoteRepositoryURL, String userName, String password) {
		// Fetches only refs/heads/master and checks it out into projectRoot. JGit refuses to clone
		// into a directory that already has content, and that refusal ends up in the catch block.
		LOGGER.debug("Clone from a remote repository");
		try {
			Git cloned = Git.cloneRepository()
					.setURI(remoteRepositoryURL)
					.setDirectory(projectRoot)
					.setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, password))
					.setBranchesToClone(Arrays.asList("refs/heads/master"))
					.setBranch("refs/heads/master").call();
			LOGGER.info("Cloned {} info {}. ", remoteRepositoryURL, projectRoot.getAbsolutePath());
			cloned.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Return all untracked files (Missing files in the index add them via git add).
	 *
	 * @param projectRoot
	 * @return file list or empty
	 */
	public static List<File> getMissingFiles(File projectRoot) {
		// Returns the paths that Status reports as untracked, each joined to the project root. The
		// list is empty when nothing is untracked or when the status call fails.
		LOGGER.debug("Get missing files in {}", projectRoot.getName());
		Git git = getGitRepository(projectRoot);
		List<File> missingFiles = new ArrayList<File>();
		try {
			Status status = git.status().call();
			Set<String> untracked = status.getUntracked();
			for (String untrack : untracked) {
				LOGGER.info("Untracked: " + untrack);
				missingFiles.add(new File(projectRoot.getAbsolutePath() + File.separator + untrack));
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		git.close();
		return missingFiles;
	}

	/**
	 * Get all added files in project.
	 *
	 * @param projectRoot
	 * @return
	 */
	public static List<File> getAddedFiles(File projectRoot) {
		// Status reports a path as added when it is in the index but not in HEAD; each such path
		// is joined to the project root.
		LOGGER.debug("Get added files in {}", projectRoot.getName());
		Git git = getGitRepository(projectRoot);
		List<File> addedFiles = new ArrayList<File>();
		try {
			Status status = git.status().call();
			Set<String> added = status.getAdded();
			for (String add : added) {
				LOGGER.info("Added: " + add);
				addedFiles.add(new File(projectRoot.getAbsolutePath() + File.separator + add));
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		git.close();
		return addedFiles;
	}

	/**
	 * Configure git ignored files in current project.
	 *
	 * @param projectRoot
	 */
	public static void configureIgnore(File projectRoot) {
		// Unlike configureGitIgnoreSettings, existing lines are kept and only missing entries are
		// appended. A match must equal the whole line, so " bin" or "bin/" do not count as "bin".
		// For example, a file holding "bin" and "build" gets the other seven entries appended.
		LOGGER.debug("Configure git ignore settings in {}", projectRoot.getName());
		try {
			// split drops the empty string after the final newline, which leaves nine tokens.
			String[] ignoredTokens = GitUtils.IGNORE.split("\n");
			File gitIgnore = new File(projectRoot.getAbsolutePath() + File.separator + ".gitignore");
			if (!gitIgnore.exists()) {
				gitIgnore.createNewFile();
			}
			List<String> list = new ArrayList<String>();
			Scanner input = new Scanner(gitIgnore);
			while (input.hasNextLine()) {
				String line = input.nextLine();
				LOGGER.trace("read from .gitignore: {}", line);
				list.add(line);
			}
			input.close();		
			for (String token : ignoredTokens) {
				// if no match write new entry in .gitignore
				if (!list.contains(token)) {
					// The file is reopened in append mode for each missing token, and every entry
					// ends with CRLF.
					try(PrintWriter output = new PrintWriter(new FileWriter(gitIgnore.getAbsolutePath(), true))) {
						output.printf("%s\r\n", token);
					}catch (Exception tryEx) {
						LOGGER.error(tryEx.getMessage());
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Add the files in the list to a file list of type File.
	 * 
	 * @param projectRoot
	 * @param filePaths
	 * @return
	 */
	private static List<File> addFiles(File projectRoot, Set<String> filePaths ) {		
		// Joins each slash-separated relative path from Status to the absolute project root.
		List<File> fileList = new ArrayList<>();
		for (String filePath : filePaths) {
			fileList.add(new File(projectRoot.getAbsolutePath() + File.separator + filePath));
		}
		return fileList;
	}

	/**
	 * Get status of changed files.
	 * 
	 * @param projectRoot
	 * @return
	 */
	public static List<File> getStatus(File projectRoot) {
		// Concatenates eight status categories without removing duplicates. A path that is both
		// added and then modified in the working tree therefore appears twice. Ignored paths and
		// conflict stage states are only logged. On failure the list holds whatever was collected
		// before the exception.
		LOGGER.debug("Get status of {}", projectRoot.getName());
		List<File> fileList = new ArrayList<>();
		Git git = getGitRepository(projectRoot);
		try {
			Status status = git.status().call();
			LOGGER.info("Added: " + status.getAdded());
			LOGGER.info("Changed: " + status.getChanged());
			LOGGER.info("Conflicting: " + status.getConflicting());
			LOGGER.info("ConflictingStageState: " + status.getConflictingStageState());
			LOGGER.info("IgnoredNotInIndexed: " + status.getIgnoredNotInIndex());
			LOGGER.info("Missing: " + status.getMissing());
			LOGGER.info("Modified: " + status.getModified());
			LOGGER.info("Removed: " + status.getRemoved());
			LOGGER.info("Untracked: " + status.getUntracked());
			LOGGER.info("UntrackedFolders: " + status.getUntrackedFolders());
			fileList.addAll(addFiles(projectRoot, status.getAdded()));
			fileList.addAll(addFiles(projectRoot, status.getChanged()));
			fileList.addAll(addFiles(projectRoot, status.getConflicting()));
			fileList.addAll(addFiles(projectRoot, status.getMissing()));
			fileList.addAll(addFiles(projectRoot, status.getModified()));
			fileList.addAll(addFiles(projectRoot, status.getRemoved()));
			fileList.addAll(addFiles(projectRoot, status.getUntracked()));
			fileList.addAll(addFiles(projectRoot, status.getUntrackedFolders()));
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return fileList;		
	}	

	/**
	 * Get list of untracked files.
	 * 
	 * @param projectRoot
	 * @return
	 */
	public static List<File> getUntrackedFiles(File projectRoot) {
		// Collects untracked files and untracked folders, files first. Both are joined to the
		// project root.
		LOGGER.debug("Get untracked files/folders in {}", projectRoot.getName());
		List<File> fileList = new ArrayList<>();
		Git git = getGitRepository(projectRoot);
		try {
			Status status = git.status().call();
			fileList.addAll(addFiles(projectRoot, status.getUntracked()));
			fileList.addAll(addFiles(projectRoot, status.getUntrackedFolders()));
			for (File file : fileList) {
				LOGGER.info("Untracked: " + file.getAbsolutePath());
			}
			return fileList;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return fileList;
	}	

	/**
	 * Show history.
	 * 
	 * @param projectRoot
	 */
	public static void showHistory(File projectRoot) {
		// Logs the id and full message of every commit reachable from HEAD, followed by their
		// count. The result of the status call is not used.
		LOGGER.debug("Get status {}", projectRoot.getName());
		Git git = getGitRepository(projectRoot);
		try {
			git.status().call();
			Iterable<RevCommit> logs = git.log().call();
			int count = 0;
			for (RevCommit rev : logs) {
				LOGGER.info("Commit:  id: " + rev.getId().getName() + " : " + rev.getFullMessage());
				count++;
			}
			LOGGER.info("Had " + count + " commits overall on current branch");
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}	

	/**
	 * Is valid repository? Checks local and remote repositories. 
	 * 
	 * @param repoUri
	 * @return boolean
	 */
	public static boolean isValidRepository(URIish repoUri) {
		// URIish.isRemote is true when the URI has a host, so such URIs are checked with ls-remote
		// and all others as a local path.
		if (repoUri.isRemote()) {
			return isValidRemoteRepository(repoUri);
		} 
		return isValidLocalRepository(repoUri);
	}

	/**
	 * Is valid local repository?
	 * 
	 * @param repoUri
	 * @return boolean
	 */
	public static boolean isValidLocalRepository(URIish repoUri) {
		boolean result;
		try {
			// FileRepository takes the path as the git directory itself, and exists() checks for
			// its object database. A working-tree path such as /p/Proj is therefore looked up as
			// /p/Proj/objects and gives false, while /p/Proj/.git gives true.
			result = new FileRepository(repoUri.getPath()).getObjectDatabase().exists();
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Is valid remote repository?
	 * 
	 * @param repoUri
	 * @return boolean
	 */
	public static boolean isValidRemoteRepository(URIish repoUri) {
		LOGGER.info("Is {} a valid remote repository?", repoUri.toASCIIString());
		boolean result = false;
		// Built without a local repository; the remote is supplied below as a URL.
		final LsRemoteCommand lsCmd = new LsRemoteCommand(null);
		// A single-element list, so the loop body runs exactly once.
		List<String> repos = Arrays.asList(repoUri.toASCIIString());
		try {
			for (String gitRepo : repos) {
				LOGGER.debug("Remote git repo configured: {}", gitRepo);
				lsCmd.setUploadPack(INFO_REFS_PATH);
				lsCmd.setRemote(gitRepo);
				// Any exception, such as an unreachable server, missing repository or required
				// authentication, leads to false through the catch. Any successful listing, even
				// an empty one, gives true.
				Collection<Ref> results = lsCmd.call();
				LOGGER.debug("Remote repository info: {}", results.toString());
				if (results != null) {
					result = true;
					LOGGER.info("Remote repository exists: {}", repoUri.toASCIIString());
				} else {
					LOGGER.info("No remote repository exists on server yet.");
				}
			}
		} catch (Exception e) {
			LOGGER.info("Remote repository {} does not exist on server yet.", repoUri.toASCIIString());
			LOGGER.error(e.getMessage());
		} return result;
	}

	/**
	 * Create a new local branch.
	 * 
	 * @param projectRoot
	 * @param branchName
	 */
	public static void createBranch(File projectRoot, String branchName) {
		// If a branch with the same name exists, it is force-deleted and then recreated at HEAD.
		// When that branch is the one checked out, JGit refuses the delete, the exception is
		// caught, and no branch is created.
		LOGGER.debug("Create branch " + branchName);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			// This first listing only logs each branch's name and commit id before any change.
			List<Ref> branches = git.branchList().call();
			for (Ref ref : branches) {
				LOGGER.info("Branch-Before: " + ref + " " + ref.getName() + " " + ref.getObjectId().getName());
			}
			List<Ref> refs = git.branchList().call();
			for (Ref ref : refs) {
				LOGGER.info("Had branch: " + ref.getName());
				if (ref.getName().equals("refs/heads/" + branchName)) {
					LOGGER.info("Removing branch before");
					git.branchDelete().setBranchNames("refs/heads/" + branchName).setForce(true).call();
					break;
				}
			}
			// Create the branch...
			git.branchCreate().setName(branchName).call();
			// List branches
			branches = git.branchList().call();
			for (Ref created : branches) {
				LOGGER.info("Branch created: " + created + " " + created.getName() + " " + created.getObjectId().getName());
			}
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Delete a local branch.
	 * 
	 * A local branch that is not fully merged yet is not deleted.
	 * 
	 * @param projectRoot
	 * @param branchName
	 * @param remote
	 * @param userName
	 * @param password
	 */
	public static void deleteBranch(File projectRoot, String branchName, boolean remote, String userName, String password) {
		// The local delete is not forced, so JGit throws for a branch that is not fully merged.
		// Because that happens in the same try block, the remote deletion is skipped as well.
		LOGGER.debug("Delete branch " + branchName);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			LOGGER.info("Delete branch {} locally", branchName);
			git.branchDelete().setBranchNames("refs/heads/" + branchName).call();
			if (remote) {
				LOGGER.info("Delete branch {} on remote '{}'", branchName, "origin");
				// A refspec with no source and destination refs/heads/<branch> is a delete refspec
				// (":refs/heads/<branch>"), so pushing it removes the branch on origin.
				RefSpec refSpec = new RefSpec().setSource(null).setDestination("refs/heads/" + branchName);
				git.push().setRefSpecs(refSpec).setRemote("origin")
						.setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, password)).call();
			}
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * List all remote branches.
	 * 
	 * @param projectRoot
	 * @return
	 */
	public static List<String> listAllRemoteBranches(File projectRoot) {
		// Lists the heads on the configured origin URL without credentials and keeps only the text
		// after the last slash. For example, refs/heads/feature/x becomes "x". Names are sorted in
		// natural String order, so uppercase comes before lowercase.
		LOGGER.debug("List all remote branches of {}", projectRoot.getName());
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		List<String> branches = new ArrayList<String>();
		String remoteURL = getRemoteRepositoryURL(projectRoot);
		try {
		   Collection<Ref> refs = Git.lsRemoteRepository()
		        .setHeads(true)
		        .setRemote(remoteURL)
		        .call();
		   for (Ref ref : refs) {
		       branches.add(ref.getName().substring(ref.getName().lastIndexOf("/")+1, ref.getName().length()));
		   }
		   Collections.sort(branches);
		   git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return branches;
	}

	/**
	 * Check user credentials.
	 * 
	 * @param projectRoot
	 * @param remoteRepositoryURL
	 * @param user
	 * @param password
	 * @return
	 */
	public static boolean checkCredentials(File projectRoot, String remoteRepositoryURL, String user, String password) {
		// The local repository is opened here only to be closed again; the check rests entirely on
		// the clone, which fetches the whole remote.
		boolean OK = false;
		LOGGER.debug("Check credentials of user {} for {}", user, remoteRepositoryURL);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			CloneCommand cloneCommand = Git.cloneRepository();
			cloneCommand.setURI(remoteRepositoryURL);
			cloneCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(user, password));
			// true only if the clone completes. Bad credentials, an unreachable server or a wrong
			// URL all give false. The clone goes to a temporary folder, removed after the check.
			File directory = Files.createTempDirectory("credentials").toFile();
			cloneCommand.setDirectory(directory).call().close();
			FileUtils.delete(directory, FileUtils.RECURSIVE);
			git.close();
			OK = true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return OK;
	}	

	/**
	 * Check user credentials.
	 * 
	 * @param projectRoot
	 * @return
	 */
	public static boolean checkCredentials(File projectRoot) {
		// User, password and origin URL all come from the local config through the three helpers
		// above, and then the same clone check runs. If no origin URL is configured, the clone
		// fails and the result is false.
		boolean OK = false;
		String user = getUserNameFromGitConfig(projectRoot);
		String password = getPasswordFromGitConfig(projectRoot);
		String remoteRepositoryURL = getRemoteRepositoryURL(projectRoot);
		LOGGER.debug("Check credentials of user {} for {}", user, remoteRepositoryURL);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			CloneCommand cloneCommand = Git.cloneRepository();
			cloneCommand.setURI(remoteRepositoryURL);
			cloneCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(user, password));
			File directory = Files.createTempDirectory("credentials").toFile();
			cloneCommand.setDirectory(directory).call().close();
			FileUtils.delete(directory, FileUtils.RECURSIVE);
			git.close();
			OK = true;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return OK;
	}	

	/**
	 * Create new Git repository in folder.
	 * 
	 * @param projectRoot
	 * @return repository
	 */
	public static Repository initGitRepository(File projectRoot) {
		// Initialises the working tree at projectRoot with its git directory at projectRoot/.git.
		// When an object database already exists there, JGit reopens it instead of creating a new
		// one. The Git wrapper is not closed, so the returned repository stays open for the
		// caller; null is returned on failure.
		try {
			String projectName = projectRoot.getName();
			String projectPath = projectRoot.getAbsolutePath();
			String localGitRepoDir = projectPath + File.separator + ".git";
			LOGGER.info("Initializing local git repository for " + projectName + " in " + localGitRepoDir);
			Git git = Git.init().setDirectory(new File(projectRoot.getAbsolutePath()))
					.setGitDir(new File(localGitRepoDir)).call();
			LOGGER.info("Created local git repository: " + git.getRepository().getDirectory());
			return git.getRepository();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Initial configuration of .gitignore with the following content:
	 * <pre>
	 * bin
	 * build
	 * precompiled
	 * generated
	 * Makefile
	 * Makefile.dep
	 * .settings
	 * *.sh
	 * *.zip
	 *</pre>
	 * @param projectRoot
	 * @param projectName
	 * @param projectType
	 */
	@SuppressWarnings("resource")
	public static void configureGitIgnoreSettings(File projectRoot, String projectName, ProjectType projectType) {
		// Existing lines are read into a set only for debug logging. The file is then rewritten
		// with the nine IGNORE entries, each ending in CRLF, and after that the project-type
		// folders are staged.
		LOGGER.debug("Configure git ignore settings");
		try {
			File gitIgnoreFile = new File(projectRoot.getAbsolutePath() + File.separator + ".gitignore");
			if (! gitIgnoreFile.exists()) {
				gitIgnoreFile.createNewFile();
			}
			BufferedReader br = new BufferedReader(new FileReader(gitIgnoreFile));
			String st;
			Set<String> ignored = new HashSet<String>();
			while ((st = br.readLine()) != null) {
				LOGGER.debug(st);
				ignored.add(st);
			}
			br.close();
			// FileWriter is opened without append, so the file is truncated and ends up holding
			// exactly the standard entries. Earlier lines are only logged.
			PrintWriter output = new PrintWriter(new FileWriter(gitIgnoreFile), true);		
			// add standard ignored files
			String[] stuffToIgnore = GitUtils.IGNORE.split("\n");
			for (String s : stuffToIgnore) {
				// Membership only changes the log output. Every entry is written either way, and
				// because the file was truncated, an existing "bin" line still ends up exactly
				// once.
				if (ignored.contains(s)) {
					LOGGER.debug("already ignored " + s);
				}					
				// Note: PrinWriter does not throw IOException
				output.printf("%s\r\n", s);
			}
			output.close();
			configureGitIgnoreSettingsFESAProjectFolders(projectRoot, projectName, projectType);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Add specific settings for FESA projects.
	 * Class project:
	 * 		.design <br>
	 * 		src/{ProjectName}/Common <br>
	 * 		src/{ProjectName}/RealTime/UserCode/ <br>
	 * 		src/{ProjectName}/Server/UserCode <br>
	 * Deploy unit project: <br>
	 * 		.deploy <br>
	 * 		src/{ProjectName}/RealTime/ <br>
	 * 		src/{ProjectName}/Server/ <br>
	 * 		src/test <br>
	 *
	 * @param projectRoot
	 * @param projectName
	 * @param projectType
	 */
	@SuppressWarnings("unused")
	public static void configureGitIgnoreSettingsFESAProjectFolders(File projectRoot, String projectName, ProjectType projectType) {
		// For a class project, stages src/<name>.design and creates a .gitkeep in Common,
		// RealTime/UserCode and Server/UserCode so each directory has a file to track, then stages
		// each directory. createNewFile throws when a parent directory is missing, which skips the
		// remaining steps. For a deploy unit, stages four paths without creating any .gitkeep
		// files.
		try {
			if (projectType == ProjectType.CLASS_PROJECT) {
				addFile(projectRoot, "src" + File.separator + projectName + ".design");
				String commonDir = "src" + File.separator + projectName + File.separator + "Common";
				File file = new File(projectRoot.getAbsolutePath() + File.separator + commonDir + File.separator + ".gitkeep");
				if (!file.exists()) {
					if (file.createNewFile()) {
						LOGGER.debug(file.getAbsolutePath() + " file Created");
					}
				} 
				addFile(projectRoot, commonDir);
				String userCodeDir = "src" + File.separator + projectName + File.separator + "RealTime" + File.separator + "UserCode";
				file = new File(projectRoot.getAbsolutePath() + File.separator + userCodeDir + File.separator + ".gitkeep");
				if (!file.exists()) {
					if (file.createNewFile()) {
						LOGGER.debug(file.getAbsolutePath() + " file Created");
					}
				} 
				addFile(projectRoot, userCodeDir);
				userCodeDir = "src" + File.separator + projectName + File.separator + "Server" + File.separator + "UserCode";
				file = new File(projectRoot.getAbsolutePath() + File.separator + userCodeDir + File.separator + ".gitkeep");
				if (!file.exists()) {
					if (file.createNewFile()) {
						LOGGER.debug(file.getAbsolutePath() + " file Created");
					}
				} 
				addFile(projectRoot, userCodeDir);
			}
			if (projectType == ProjectType.DEPLOY_UNIT_PROJECT) {
				addFile(projectRoot, "src" + File.separator+ projectName + ".deploy");
				// RealTime & Server User Code dir	
				addFile(projectRoot, "src" + File.separator + projectName + File.separator + "RealTime" + File.separator);
				addFile(projectRoot, "src" + File.separator + projectName + File.separator + "Server" + File.separator);
				addFile(projectRoot, "src" + File.separator + "test" + File.separator);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Get a list of changed/modified items in current project.
	 *
	 * @param projectRoot
	 * @return Set<String> changes
	 */
	public static Set<String> getChanges(File projectRoot) {
		// Merges six status categories into a set, so a path reported in several categories
		// appears only once. Conflicting paths and untracked folders are not included. Failure
		// returns null, not an empty set.
		LOGGER.debug("Get changes in project " + projectRoot.getName());
		Set<String> changes = new HashSet<String>();
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			Status status = git.status().call();
			changes.addAll(status.getAdded());
			changes.addAll(status.getChanged());
			changes.addAll(status.getMissing());
			changes.addAll(status.getModified());
			changes.addAll(status.getRemoved());
			changes.addAll(status.getUntracked());
			LOGGER.info("Changes: " + changes);
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
		return changes;
	}

	/**
	 * Get name of current branch.
	 * 
	 * @param projectRoot
	 * @return
	 */
	public static String getCurrentBranch(File projectRoot) {
		// getBranch gives the short name, such as "master", or the commit id when HEAD is
		// detached; "" is returned on failure.
		LOGGER.debug("Get current branch of project {}", projectRoot.getName());
		String branchName = "";
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		try {
			branchName = repository.getBranch();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return branchName;
	}

	/**
	 * Switch to master branch.
	 * Similar to: git checkout -b master origin/{current branch}
	 * 
	 * @param projectRoot
	 * @return branch name
	 */
	public static String switchToMasterBranch(File projectRoot) {
		// Records the current branch B, then creates a new local master starting at origin/B and
		// checks it out. For example, on "feature" master is created from origin/feature. If a
		// local master already exists, creation throws and the method returns B, because
		// branchName was already overwritten.
		LOGGER.debug("Switch to master branch in project {}", projectRoot.getName());
		String branchName = "master";
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			branchName = repository.getBranch();
			LOGGER.info("Previous branch: {}", branchName );
			git.checkout().setCreateBranch(true).setName("master").setStartPoint("origin/" + branchName).call();
			branchName = repository.getBranch();
			LOGGER.info("Current branch: {}", branchName );
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return branchName;
	}

	/**
	 * Switch to an existing branch.
	 * Similar to: git checkout {branch}
	 * 
	 * @param projectRoot
	 * @return branch name
	 */
	public static String switchToBranch(File projectRoot, String branchName) {
		// Returns the requested name whether or not the checkout succeeded. Failures, such as a
		// branch that does not exist locally, are only logged.
		LOGGER.debug("Switch to branch {}", branchName);
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		try {
			git.checkout().setCreateBranch(false).setName(branchName).setStartPoint("origin/" + branchName).call();
			LOGGER.info("Current branch: {}", branchName );
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return branchName;
	}

	/**
	 * Get last commit ID.
	 * 
	 * @param projectRoot
	 * @return commit ID
	 */
	public static String getLastCommitID(File projectRoot) {
		// Returns the full hex id of the commit HEAD resolves to. In a repository without commits
		// resolve yields null, the resulting exception is caught, and "" is returned.
		LOGGER.debug("Get last commit ID ");
		String lastCommitID = "";
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		ObjectId id;
		try {
			id = git.getRepository().resolve("HEAD");
			lastCommitID = id.getName();
			LOGGER.info("Head points to the following commit :" + lastCommitID);
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return lastCommitID;
	}

	/**
	 * Get configured user info.
	 * 
	 * @param projectRoot
	 * @return Map with user info
	 */
	public static Map<String, String> getUserInfo(File projectRoot) {
		// The map keys are "name", "email" and "url" (the value of URL). A missing setting is
		// stored as a null value. If reading fails before the puts, the map is returned empty.
		LOGGER.debug("Get user info from git configuration in {}", projectRoot.getName());
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		Git git = new Git(repository);
		Map<String, String> userInfo = new HashMap<String, String>();
		try {
			Config config = repository.getConfig();
			String name = config.getString("user", null, "name");
			String email = config.getString("user", null, "email");
			if (name != null && email != null) {
				LOGGER.info("User identity is " + name + " <" + email + ">");
			} else {
				LOGGER.info("User identity is unknown.");
			}
			String url = config.getString(REMOTE, "origin", URL);
			if (url != null) {
				LOGGER.info("Origin comes from " + url);
			}
			userInfo.put("name", name);
			userInfo.put("email", email);
			userInfo.put(URL, url);
			git.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return userInfo;
	}

	/**
	 * Set git configuration user info.
	 *
	 * @param projectRoot
	 * @param userName
	 * @param emailAdress
	 */
	public static void setUserInfo(File projectRoot, String userName, String emailAdress) {
		// Writes user.name and user.email into the repository's own configuration and saves it, so
		// the global configuration is left unchanged.
		LOGGER.debug("Set user info in {}", projectRoot.getName());
		Repository repository = getRepository(projectRoot.getAbsolutePath());
		try {
			Config config = repository.getConfig();
			config.setString("user", null, "name", userName);
			config.setString("user", null, "email", emailAdress);
			repository.getConfig().save();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

}
