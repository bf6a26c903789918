package cern.fesa.control.resource;

import cern.fesa.model.version.Version;

import java.io.File;
import java.util.NoSuchElementException;

/**
 * Finds the framework resources of a FESA version in a resources folder, one sub-folder per version.
 */
public class ResourceLocator
{
	/**
	 * System property naming the resources folder; unset, it is "resources" in the current directory.
	 */
	public static final String RESOURCES_PROPERTY = "resources.dir";

	private static final ResourceLocator INSTANCE = new ResourceLocator();

	private ResourceLocator()
	{
	}

	public static ResourceLocator getInstance()
	{
		return INSTANCE;
	}

	public File getDesignClassSchema(Version fesaVersion)
	{
		return getResource(fesaVersion, "design.xsd");
	}

	public File getDeployUnitSchema(Version fesaVersion)
	{
		return getResource(fesaVersion, "deploy-unit.xsd");
	}

	public File getDocumentationClassSchema(Version fesaVersion)
	{
		return getResource(fesaVersion, "documentation.xsd");
	}

	/**
	 * @return the code generation configuration that synchronizes projects
	 */
	public File getGenerationConfiguration(Version fesaVersion)
	{
		return getResource(fesaVersion, "generation" + File.separator + "generation.xml");
	}

	/**
	 * @throws NoSuchElementException
	 *             when the resources hold no such file for this version
	 */
	private File getResource(Version fesaVersion, String name)
	{
		File resource = new File(new File(System.getProperty(RESOURCES_PROPERTY, "resources"), fesaVersion.toString()), name);
		if (!resource.isFile())
		{
			throw new NoSuchElementException("No " + name + " for FESA version " + fesaVersion + " in " + resource.getParent());
		}
		return resource.getAbsoluteFile();
	}
}
