package cern.fesa.control.release;

/**
 * Files that a project must hold to be released.
 */
public enum RequiredReleaseFiles
{
	/**
	 * The project's own make settings, included by the generated Makefile.
	 */
	MAKEFILE_SPECIFIC("Makefile.specific");

	private final String name;

	private RequiredReleaseFiles(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
