package cern.fesa.control.resource;

import cern.fesa.control.release.ReleaseManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;

/**
 * Finds the design document of a class at a version: in the workspace's project of that name, laid out as
 * {@code <workspace>/<class>/src/<class>.design}, or in the release area of the {@link ReleaseManager} service.
 */
public class ClassProjectLocator
{
	private ClassProjectLocator()
	{
	}

	/**
	 * @return the class's document in the workspace at that version, or null
	 */
	public static FesaDocument getLocalClass(File workspace, String className, Version version) throws FesaException
	{
		FesaDocument design = designOf(new File(workspace, className), className);
		return design != null && design.read().getVersion().equals(version) ? design : null;
	}

	/**
	 * @return the released class's document, or null
	 */
	public static FesaDocument getReleasedClass(String className, Version version)
	{
		String path = ServiceLocator.getService(ReleaseManager.class).getClassBinaryPath() + className;
		return designOf(new File(path, version.toString()), className);
	}

	private static FesaDocument designOf(File project, String className)
	{
		FesaDocument design = new FesaDocument(new File(project, "src" + File.separator + className + FesaDocument.DESIGN_CLASS_EXTENSION));
		return design.isFile() ? design : null;
	}
}
