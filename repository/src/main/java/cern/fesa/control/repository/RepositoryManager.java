/*
 * Declares the version control operations for class and deploy-unit projects. These cover sharing
 * a new project, checking it out, listing and adding changes, committing, tagging versions and
 * maintaining the ignore settings. Most methods take the project's root folder first, which is the
 * folder the working copy lives in.
 */
package cern.fesa.control.repository;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.version.Version;

import java.io.File;
import java.util.List;

/**
 * The version control of class and deploy-unit projects.
 */
public interface RepositoryManager
{
	void connect() throws FesaException;

	void resetConnection();

	/**
	 * The user name and password are passed in explicitly here, while isUserAuthenticated is given
	 * a repository URL instead.
	 */
	void checkCredential(File projectRoot, String userName, String password) throws FesaException;

	boolean isUserAuthenticated(File projectRoot, String repositoryURL);

	/**
	 * Looks a project up by its name and project type; the overload below takes a full repository
	 * URL instead.
	 */
	boolean doesProjectExist(File projectRoot, String name, ProjectType projectType) throws FesaException;

	boolean doesProjectExist(File projectRoot, String url) throws FesaException;

	boolean isProjectWorkingCopy(File projectRoot) throws FesaException;

	/**
	 * Unlike isProjectWorkingCopy, this asks whether the working copy is on a branch.
	 */
	boolean isProjectBranchWorkingCopy(File projectRoot) throws FesaException;

	String getProjectBranch(File projectRoot) throws FesaException;

	/**
	 * Gives the repository URL of the given project type for the project at this root.
	 */
	String getProjectsRepositoryLocation(File projectRoot, ProjectType type) throws FesaException;

	String getBeansRepositoryLocation();

	/**
	 * Puts a project under version control, synchronized, committed and pushed to its new remote repository.
	 */
	void shareProject(File projectRoot, ProjectType projectType, boolean isSingleRepository) throws FesaException;

	void checkout(File projectRoot, String url, File destination) throws FesaException;

	List<File> projectStatus(File projectRoot) throws FesaException;

	List<File> getMissingFiles(File projectRoot) throws FesaException;

	void add(File projectRoot, File[] files) throws FesaException;

	void addSingleDirectory(File projectRoot, File path) throws FesaException;

	void delete(File projectRoot, File repositoryFile) throws FesaException;

	/**
	 * isSingleRepository has the same meaning as in shareProject.
	 */
	void commit(File projectRoot, File path, String commitMessage, boolean isSingleRepository) throws FesaException;

	/**
	 * The version arrives as text here, whereas doesTagExist and deleteTag take a Version.
	 */
	void createTag(File projectRoot, ProjectType projectType, String version) throws FesaException;

	boolean doesTagExist(File projectRoot, ProjectType projectType, Version version) throws FesaException;

	void deleteTag(File projectRoot, ProjectType projectType, Version version, String name) throws FesaException;

	boolean isIgnoreConfigured(File projectRoot) throws FesaException;

	void configureIgnore(File projectRoot) throws FesaException;

	/**
	 * This overload also takes a name, and configureIgnore(File) does not.
	 */
	void configureIgnore(File projectRoot, String name) throws FesaException;

	void configureSpecificIgnore(File projectRoot) throws FesaException;

	/**
	 * Takes no project root and declares no FesaException, unlike most of the other methods.
	 */
	String getDefaultIgnoreSettings();
}
