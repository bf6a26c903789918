package cern.fesa.control.finder;

import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.resource.ClassProjectLocator;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.service.ServiceLocator;

import java.io.File;

/**
 * Finds the views that a class's synchronization generates, {@code generated/xml/<class>-<view>.xml} in its project: the local project
 * first, else the released one.
 */
public class ClassViewsFinder
{
	public enum ViewType
	{
		INHERITED("inherited"), COMPOSED("composed"), ASSOCIATED("associated"), SCHEDULING("scheduling");

		private final String name;

		private ViewType(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	private ClassViewsFinder()
	{
	}

	/**
	 * @return the view file of the class the header names; in the release area at the header's version when the class is found nowhere
	 */
	public static File getView(File workspace, Header header, ViewType viewType) throws FesaException
	{
		String className = header.getName();
		FesaDocument design = ClassProjectLocator.getLocalClass(workspace, className, header.getVersion());
		if (design == null)
		{
			design = ClassProjectLocator.getReleasedClass(className, header.getVersion());
		}
		File project = design != null ? design.getProjectPath()
				: new File(ServiceLocator.getService(ReleaseManager.class).getClassBinaryPath() + className, header.getVersion().toString());
		return new File(project, "generated" + File.separator + "xml" + File.separator + className + "-" + viewType + ".xml");
	}
}
