package cern.fesa.control.release;

import java.io.File;

/**
 * The release area: a released class lies in {@code <class binary path><class>/<version>}, laid out as its project.
 */
public class ReleaseManager
{
	/**
	 * System property naming the release area of the classes.
	 */
	public static final String CLASS_BINARY_PATH_PROPERTY = "release.class.path";

	private final String classBinaryPath;

	/**
	 * The release area that the system property names, or "release/classes" in the current directory.
	 */
	public ReleaseManager()
	{
		this(System.getProperty(CLASS_BINARY_PATH_PROPERTY, new File("release", "classes").getAbsolutePath()));
	}

	public ReleaseManager(String classBinaryPath)
	{
		this.classBinaryPath = classBinaryPath.endsWith(File.separator) ? classBinaryPath : classBinaryPath + File.separator;
	}

	/**
	 * @return the release area of the classes, ending with a separator
	 */
	public String getClassBinaryPath()
	{
		return classBinaryPath;
	}
}
