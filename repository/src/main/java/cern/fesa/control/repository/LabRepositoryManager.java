/*
 * Maps each repository operation of a FESA project onto GitUtils calls against the git repository
 * under the project root. Remote URLs are built from a base read from system properties, plus the
 * project name, plus ".git". A version tag is kept both as a git tag and as a branch named after
 * the version, and the tag checks and deletions work on that branch. The credential provider must
 * be set before anything that shares, pushes, clones, deletes a tag or checks authentication,
 * since those calls read its user name and password. Most failures are rethrown as FesaException
 * with the cause attached.
 */
package cern.fesa.control.repository;

import cern.fesa.control.release.RequiredReleaseFiles;
import cern.fesa.control.resource.CredentialProvider;
import cern.fesa.control.synchronization.Synchronizer;
import cern.fesa.control.synchronization.SynchronizerFactory;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.URIish;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Git based version of the repository manager.
 * 
 */
public class LabRepositoryManager implements RepositoryManager 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LabRepositoryManager.class);
	
	/**
	 * Both isIgnoreConfigured and configureIgnore split this on "\n" and compare whole lines, so
	 * each entry must match a .gitignore line exactly. getDefaultIgnoreSettings returns the text
	 * unchanged.
	 */
	private static final String IGNORE = "bin\nbuild\nprecompiled\ngenerated\nMakefile\nMakefile.dep\n.settings";
	private static final String TRUNK = "trunk/";
	private static final String BRANCHES = "branches/";
	private static final String TAGS = "tags/";
	private static final String CLASS = "/class";
	private static final String DEPLOY_UNIT = "/deploy-unit";
	
	/**
	 * These are read once, when the class loads, and used by plain concatenation, so each base
	 * needs its trailing "/". For a class named MyClass the remote becomes the class base followed
	 * by "MyClass.git".
	 */
	private static final String GIT_REMOTE_BASE_CLASSES = System.getProperty("git.remote.base.classes", "https://git.lab.example/fesa-classes/");
	private static final String GIT_REMOTE_BASE_DEPLOYUNITS  = System.getProperty("git.remote.base.deployunits", "https://git.lab.example/fesa-deploy-units/");
	
	/**
	 * Stays null until setBeansRepositoryUrl is called, and getBeansRepositoryLocation returns it
	 * as it is.
	 */
	private String beansRepositoryUrl;
    
    /**
     * Stays null until the setter runs, and nothing here checks for that before reading the user
     * name, password or email.
     */
    private CredentialProvider credentialProvider;
    
    public void setCredentialProvider(CredentialProvider credentialProvider) {
	this.credentialProvider = credentialProvider;
    }
    
    public CredentialProvider getCredentialProvider() {
	return this.credentialProvider;
    }
    
    /**
     * Only the remote is probed, and the URL comes from the type's base and the given name. A
     * project type that is neither a class nor a deploy unit leaves the URL empty before it
     * reaches URIish. Any failure, including a malformed URL, becomes a FesaException.
     */
    @Override
    public boolean doesProjectExist(File projectRoot, String name, ProjectType projectType) throws FesaException {
	
    LOGGER.debug("Check whether project with name {} already exists in repository" , name);
	
		try {
			String remoteRepositoryURL = "";
			if(projectType.equals(ProjectType.CLASS_PROJECT)) {
				remoteRepositoryURL = GIT_REMOTE_BASE_CLASSES + name +".git";
			}
			else if (projectType.equals(ProjectType.DEPLOY_UNIT_PROJECT)){
				remoteRepositoryURL = GIT_REMOTE_BASE_DEPLOYUNITS + name +".git";
			}
			URIish remoteUrl = new URIish(remoteRepositoryURL);		  						
			if(GitUtils.isValidRemoteRepository(remoteUrl)) {					
				LOGGER.info("Project {} already has a remote repository: {}", name, remoteRepositoryURL);
				return true;
			}
			else {
				LOGGER.info("Project {} does not have a remote repository: {}", name, remoteRepositoryURL);				
			}
			return false;
			
		} catch (Exception e) {
			throw new FesaException("Could not check whether project with name "+ name + " already exists in repository", e);
		}		
    	
    }

    /**
     * The version counts as tagged when some remote branch name equals version.toString() exactly.
     * Nothing here adds or strips prefixes, so the branch names GitUtils lists must be in that
     * same form. Exceptions from GitUtils are not wrapped.
     */
    @Override
    public boolean doesTagExist(File projectRoot, ProjectType projectType,  Version version) throws FesaException {

    String name = projectRoot.getName();
	LOGGER.debug("Check whether project {} is already tagged for version {}", name, version);
	List<String> remoteBranches =  GitUtils.listAllRemoteBranches(projectRoot);
	for(String branch : remoteBranches) {
		// A remote branch counts as the tag when its name is the version text.
		if(branch.equals(version.toString())) {
			LOGGER.info("Remote branch {} for version {} exists.", branch, version.toString());
			return true;
		}
	}
	return false;
	
    }

    /**
     * Only the version branch is deleted, locally and on the remote. The git tag that createTag
     * makes is not removed here.
     */
    @Override
    public void deleteTag(File projectRoot, ProjectType projectType, Version version, String name) throws FesaException {
	
    String projectName = projectRoot.getName();
	LOGGER.debug("Delete {} project tag with version {}", projectName, version);
	boolean remote = true;
	// Tags are kept as remote branches named after the version, so deleting one deletes that branch
	// here and on origin.
	GitUtils.deleteBranch(projectRoot, version.toString(), remote, credentialProvider.getUserName(), credentialProvider.getPassword());
	
    }

    /**
     * Returns true only if a local repository exists and a remote is reachable at the classes base
     * or, failing that, at the deploy-units base, both built from the directory name. The
     * configured origin is not consulted.
     */
    @Override
    public boolean isProjectWorkingCopy(File projectRoot) throws FesaException {
	
    	LOGGER.debug("Check whether {} is a working copy" , projectRoot.getName());
    	try {
    		String projectName = projectRoot.getName();
    		String localGitRepoDir = GitUtils.getLocalGitDirectory(projectRoot);
    		URIish localUrl = new URIish(localGitRepoDir);
    		String remoteRepositoryClassesURL = GIT_REMOTE_BASE_CLASSES + projectName +".git";
    		String remoteRepositoryDeployUnitsURL = GIT_REMOTE_BASE_DEPLOYUNITS + projectName +".git";
   			if(GitUtils.isValidLocalRepository(localUrl)) {
   				LOGGER.info("Project "+ projectName +" has a local git repository");
   				if(GitUtils.isValidRemoteRepository(new URIish(remoteRepositoryClassesURL))) {
   					LOGGER.info("Project "+ projectName +" has a remote git repository");
   					return true;
   				}
   				if(GitUtils.isValidRemoteRepository(new URIish(remoteRepositoryDeployUnitsURL))) {
   					LOGGER.info("Project "+ projectName +" has a remote git repository");
   					return true;
   				}
   				else {
   					LOGGER.info("Project "+ projectName +" does not have a remote git repository");
   				}
   			}
   			else {
 				LOGGER.info("Project "+ projectName +" does not have a local git repository");
   			}
   			return false;
			} 
    		catch (Exception e) {
	    		throw new FesaException("Could not check whether "+ projectRoot.getName() +" is a working copy", e);
	    	}
    }

    /**
     * The status entries are copied into a new ArrayList, so the caller can change the list
     * without touching GitUtils' result.
     */
    @Override
    public List<File> projectStatus(File projectRoot) throws FesaException {
	
    	LOGGER.debug("Check status for {}" , projectRoot.getName());
    	List<File> fileList = new  ArrayList<File>();
    	try {
    		fileList.addAll(GitUtils.getStatus(projectRoot));
    	}	
		catch (Exception e) {
			throw new FesaException("Could not check status for "+ projectRoot.getName(), e);
		}
		
		return fileList;	
    }

    /**
     * The steps run in this order: init, author info, ignore files, synchronize the design
     * document, stage, commit, set the remote, then push. Committing needs the author info set
     * first, and pushing needs the commit.
     */
    @Override
    public void shareProject(File projectRoot, ProjectType projectType, boolean isSingleRepository) throws FesaException {
	
    LOGGER.debug("Share project {} into repository" , projectRoot.getName());
    	
	  try {
			String projectName = projectRoot.getName();		

		  	/* Init git repository and set git user information */
		    Repository repository = GitUtils.initGitRepository(projectRoot);
			// A null repository only skips this log line, and the later steps still run against
			// projectRoot.
			if (repository != null) {
					LOGGER.info("Git repository initialized at {}.", repository.getDirectory().getAbsolutePath());
			}	
			// The author info comes from the credential provider, and it must be set before the
			// commit below so the commit has an author. The getUserInfo result is not used.
			GitUtils.setUserInfo(projectRoot, credentialProvider.getUserName(), credentialProvider.getEmail());
			GitUtils.getUserInfo(projectRoot);

						
		  /* Create remote and push files  */	
			String remoteRepositoryURL = "";
			if(projectType.equals(ProjectType.CLASS_PROJECT)) {
				remoteRepositoryURL = GIT_REMOTE_BASE_CLASSES + projectName +".git";
			}
			else if (projectType.equals(ProjectType.DEPLOY_UNIT_PROJECT)){
				remoteRepositoryURL = GIT_REMOTE_BASE_DEPLOYUNITS + projectName +".git";
			}
			URIish remoteUrl = new URIish(remoteRepositoryURL);
			/* Add .gitignore */
			GitUtils.configureGitIgnoreSettings(projectRoot, projectName, projectType);
			
			/* Run FESA synchronizer on the design or deploy document */
			File designFile = null;
			// The document is src/<name>.design for a class and src/<name>.deploy for a deploy
			// unit. It is synchronized before staging, so the synchronized content is what gets
			// committed. For other project types designFile stays null and synchronization is
			// skipped.
			if(projectType == ProjectType.CLASS_PROJECT) {
				designFile = new File(projectRoot.getAbsolutePath() +File.separator + "src" + File.separator + projectName + ".design");	
			}
			else if(projectType == ProjectType.DEPLOY_UNIT_PROJECT) {
				designFile = new File(projectRoot.getAbsolutePath() + File.separator + "src" + File.separator + projectName + ".deploy");	 
			}
			if(designFile != null) {
				FesaDocument fesaDocument = new FesaDocument(designFile);
				FesaEntity entity = fesaDocument.read();				
                Synchronizer synchronizer = SynchronizerFactory.getInstance().getSynchronizer(entity.getFesaVersion());
                synchronizer.synchronize(fesaDocument);				
			}
			  
			/* git add all changes */
			List<File> untracked = GitUtils.getUntrackedFiles(projectRoot);			
			// Untracked files are staged one by one by absolute path, and then ".", "src/." and
			// "src/<name>" are staged as a broader pass.
			for(File file : untracked) {
				GitUtils.addFile(projectRoot, file.getAbsolutePath());
			}
			/* Add files and folders root folder */
			GitUtils.addFile(projectRoot, ".");
			
			/* Add files and folders in src folder */
			GitUtils.addFile(projectRoot, "src" + File.separator + "." );
			GitUtils.addFile(projectRoot, "src"+ File.separator + projectName);

			/* Add .gitignore file in FESA project folders*/
			GitUtils.configureGitIgnoreSettingsFESAProjectFolders(projectRoot, projectName, projectType);
				    
		    /* Add some root files for eclipse */
		    GitUtils.addFile(projectRoot, RequiredReleaseFiles.MAKEFILE_SPECIFIC.getName());
		    GitUtils.addFile(projectRoot, ".project");
		    GitUtils.addFile(projectRoot, ".cproject");
		    GitUtils.addFile(projectRoot, ".gitignore");
		    // This result and the one after the commit are not used, so these calls only query
		    // status.
		    GitUtils.getStatus(projectRoot);
		    /* Commit changes */		   
		    GitUtils.commit(projectRoot, "Initial commit");
			GitUtils.getStatus(projectRoot);

			/* create remote */ 
			GitUtils.configureGitRemoteSettings(projectRoot, remoteRepositoryURL);

			/* push all files to remote repository */
		    if(GitUtils.isValidRemoteRepository(remoteUrl)) {
				LOGGER.info("Project already has a remote repository: {}", remoteRepositoryURL);
		    	GitUtils.pushToRemote(projectRoot, credentialProvider.getUserName(), credentialProvider.getPassword());
		    }
		    else {
		    	GitUtils.createRemoteAndPush(projectRoot, projectType, remoteRepositoryURL, credentialProvider.getUserName(), credentialProvider.getPassword());
		    }	    
	  }
	  catch (Exception e) {
	    	throw new FesaException("Could not share project "+ projectRoot.getName() +" into repository", e);
	  }  
    }

    /**
     * Each file is staged by its path relative to the root, so files must lie under projectRoot.
     * An empty array stages nothing.
     */
    @Override
    public void add(File projectRoot, File[] files) throws FesaException {
    LOGGER.debug("Add files {} to repository");
		
	  try {
			for(File file : files) {
			    GitUtils.addFile(projectRoot, relativePath(projectRoot, file));
			}
	  }
	  catch (Exception e) {
		  	throw new FesaException("Could not add files to repository", e);
	  }
    }
		

    /**
     * Returns false when .gitignore is missing or any default entry is absent as a whole line, and
     * extra lines are allowed. For example, a line "bin/" does not satisfy the entry "bin".
     */
    @Override
    public boolean isIgnoreConfigured(File projectRoot) throws FesaException {
		/* Check that .gitignore exists and contains all default entries */
		try {
			File gitIgnoreFile = new File(projectRoot.getAbsolutePath() + File.separator + ".gitignore");
			if(!gitIgnoreFile.exists()) {
				/* .gitignore does not exist*/
				return false;
			}
			else {
				List<String> list = new ArrayList<String>();
				Scanner input = new Scanner(gitIgnoreFile);
				while(input.hasNextLine()){
					String line = input.nextLine();
					LOGGER.trace("read from .gitignore: " + line);
					list.add(line);
				}
				input.close();
				/* Check that all default model items are part of the git ignore file */
				for(String s : IGNORE.split("\n")) {
					if(!list.contains(s)) return false;
				}
			}
	    } 
		catch (Exception e) {
			throw new FesaException("Could not get ignore settings for " + projectRoot.getName(), e);
		}  
		return true;
    }

    /**
     * A missing file is created empty and then filled by GitUtils.configureIgnore. An existing
     * file is read into a set of lines, and only the absent defaults are appended.
     */
    @Override
    public void configureIgnore(File projectRoot) throws FesaException {
	/* Create .gitignore if missing, otherwise append the missing default entries */
		
		try {
			String gitIgnoreFileName = projectRoot.getAbsolutePath()+ File.separator + ".gitignore"; 
			File gitIgnoreFile = new File(gitIgnoreFileName);
			if(!gitIgnoreFile.exists()) {
				/* .gitignore does not exist, create new one*/
				gitIgnoreFile.createNewFile();
				GitUtils.configureIgnore(projectRoot);
			}
			else {
				/* Check that all relevant items are available in .gitignore */
				try {
					
					File file = new File(gitIgnoreFileName);
					FileReader fileReader = new FileReader(file);
					
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					StringBuffer sb = new StringBuffer();
					String line;
					Set<String> current = new HashSet<String>();
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
						sb.append("\n");
						current.add(line);
					}  
				    fileReader.close();
				    // If the file holds "bin" and "build", the other five entries are appended.
				    // Each is preceded by a newline, so the first one starts on its own line even
				    // when the file lacks a trailing newline. They are written in HashSet order,
				    // not in IGNORE's order.
				    String[] ignored = IGNORE.split("\n");
					Set<String> append = new HashSet<String>();
					for(String s : ignored) {
						if(!current.contains(s)){
							append.add(s);	
						}
					}
					if(append.size() > 0) {
						FileWriter fileWriter = new FileWriter(gitIgnoreFileName,true); //Set true for append mode
					    BufferedWriter bw = new BufferedWriter(fileWriter);	
				    	for(String s : append) {
				    		bw.write("\n");
				    		bw.write(s);
				    	}
						bw.close();
					}
			    }
				catch(IOException e) {
				    throw e;
				}				
			}
	    } 
		catch (Exception e) {
			throw new FesaException("Could not get ignore settings for " + projectRoot.getName(), e);
		}  
    }

    /**
     * Does nothing, and no other method here depends on it being called.
     */
    @Override
    public void connect() throws FesaException {
    	
    }

    /**
     * The outcome is only logged. Invalid credentials do not raise a FesaException here, so
     * callers can't detect them through this method.
     */
    @Override
    public void checkCredential(File projectRoot, String userName, String password) throws FesaException {
	
	LOGGER.debug("Check credentials for user {}", userName);
	String remoteRepositoryURL = GitUtils.getRemoteRepositoryURL(projectRoot);
	if(GitUtils.checkCredentials(projectRoot, remoteRepositoryURL, userName, password)) {
		LOGGER.info("Credentials for user {} are valid.", userName);
	}
	else {
		LOGGER.info("Credentials for user {} are invalid.", userName);
	}
    }

    @Override
    public void resetConnection() {
    	LOGGER.debug("Reset connection to repository");

    }

    /**
     * The type is ignored, and the result is whatever remote URL the local repository has
     * configured.
     */
    @Override
    public String getProjectsRepositoryLocation(File projectRoot, ProjectType type) throws FesaException {
    	
	try {
		return GitUtils.getRemoteRepositoryURL(projectRoot);
	}
	catch (Exception e) {
		throw new FesaException("Could not create repository location", e);
	}
	
    }

    /**
     * Any branch name other than "master" counts, including a default branch with another name or
     * whatever getCurrentBranch returns outside a branch.
     */
    @Override
    public boolean isProjectBranchWorkingCopy(File projectRoot) throws FesaException {
    
	return !"master".equals(getProjectBranch(projectRoot));
	
    }

    @Override
    public String getProjectBranch(File projectRoot) throws FesaException {
		String branch = "";
		try {
			branch = GitUtils.getCurrentBranch(projectRoot);
		}
		catch (Exception e) {
			throw new FesaException("Could not get current branch name", e);
		}
		return branch;
    }

    /**
     * The name is ignored, and the call has the same effect as configureIgnore(projectRoot).
     */
    @Override
    public void configureIgnore(File projectRoot, String name) throws FesaException {
		configureIgnore(projectRoot);
    }

    @Override
    public String getDefaultIgnoreSettings() {
	
     	return IGNORE;  
     }

    /**
     * Uses the stored provider's credentials, so the provider must be set. Failures are not
     * wrapped.
     */
    @Override
    public boolean isUserAuthenticated(File projectRoot, String repositoryURL) {
    	return GitUtils.checkCredentials(projectRoot, repositoryURL, credentialProvider.getUserName(), credentialProvider.getPassword());
    }

    @Override
    public String getBeansRepositoryLocation() {
	
    	return beansRepositoryUrl;

    }

    public void setBeansRepositoryUrl(String beansRepositoryUrl) {
    	this.beansRepositoryUrl = beansRepositoryUrl;
    }

	/**
	 * This is an exact string match against the local repository's remote URL. A trailing "/" or a
	 * missing ".git" on either side gives false.
	 */
	@Override
	public boolean doesProjectExist(File projectRoot, String url) throws FesaException {
		
		LOGGER.debug("Check whether URL {} exists in repository", url);
		try {

			String remoteRepositoryURL = GitUtils.getRemoteRepositoryURL(projectRoot);
			if(!url.equals(remoteRepositoryURL)){			
				return false;
			}			
		} catch (Exception e) {
				throw new FesaException("Could not check if URL " + url + " exists in repository", e);
		}	
		return true;
	}

	/**
	 * Clones url into destination with the provider's credentials.
	 */
	@Override
	public void checkout(File projectRoot, String url, File destination) throws FesaException {  
		try {
			GitUtils.clone(destination, url, credentialProvider.getUserName(), credentialProvider.getPassword());
		}
		catch (Exception e) {
			throw new FesaException("Could not checkout URL " + url + " to destination " + destination.getAbsolutePath(), e);
		}	
	}

	/**
	 * Commits whatever is staged in the repository at projectRoot, whatever path is. Path appears
	 * only in the error message.
	 */
	@Override
	public void commit(File projectRoot, File path, String commitMessage,  boolean isSingleRepository) throws FesaException {
	
		try {
			GitUtils.commit(projectRoot, commitMessage);	
		}
		catch (Exception e) {
			throw new FesaException("Could not commit "+ path.getAbsolutePath(), e);
		}
		
	}
	

	/**
	 * The directory is staged by its path relative to the root, and git takes the contents of a
	 * staged directory with it.
	 */
	@Override
	public void addSingleDirectory(File projectRoot, File path) throws FesaException {
	
	LOGGER.debug("Add directory {} in repository" , path);
	String directoryName = path.getName();
	
	try {
		/* Add all content of directory */
	    GitUtils.addFile(projectRoot, relativePath(projectRoot, path));
	}
	catch (Exception e) {
	    	throw new FesaException("Could not add directory "+ directoryName +" into repository", e);
	}
	  
	}

	@Override
	public void configureSpecificIgnore(File projectRoot) throws FesaException {
		
	}

	/**
	 * GitUtils' list replaces the empty default list, and each entry is logged before it is
	 * returned.
	 */
	@Override
	public List<File> getMissingFiles(File projectRoot) throws FesaException {
	
	LOGGER.debug("Get missing files for {}" , projectRoot.getName());
	List<File> fileList =  new ArrayList<File>();
	
		try {
			fileList = GitUtils.getMissingFiles(projectRoot);
			LOGGER.info("Missing files:");
			for(File file : fileList) {
				LOGGER.info(file.getAbsolutePath());
			}
		}
		catch (Exception e) {
			throw new FesaException("Could not check status for "+ projectRoot.getName(), e);
		}
		
		return fileList;
	
	}

/**
 * The file is removed from git by its root-relative path, so it must lie under projectRoot.
 */
@Override
    public void delete(File projectRoot, File repositoryFile) throws FesaException {
	try
	{
	    GitUtils.removeFile(projectRoot, relativePath(projectRoot, repositoryFile));
	}
	catch(Exception e)
	{
		throw new FesaException("Error deleting file "+repositoryFile,e);
	}
    }

	
	/**
	 * The tag is created first, then the branch of the same name, and then a single push.
	 */
	@Override
	public void createTag(File projectRoot, ProjectType projectType, String version) throws FesaException {
		LOGGER.debug("Create tag {} in {}", version, projectRoot.getName());
		try
		{
			GitUtils.createTag(projectRoot, version);
			// Tags are kept as remote branches named after the version, as doesTagExist and deleteTag
			// read them.
			GitUtils.createBranch(projectRoot, version);
			// The tag and its branch only reach the remote through this push, and the push needs the
			// credential provider to be set.
			GitUtils.pushToRemote(projectRoot, credentialProvider.getUserName(), credentialProvider.getPassword());
		}
		catch(Exception e)
		{
		throw new FesaException("Error creating tag " + version, e);
		}
	}

	/**
	 * @return the file's path relative to the project root, with "/" separators, as git takes it
	 */
	private static String relativePath(File projectRoot, File file) {
		// With root /w/MyClass and file /w/MyClass/src/a.cpp the result is "src/a.cpp". Windows
		// backslashes become "/", and a file outside the root yields a path starting with "../".
		return projectRoot.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
	}
}
