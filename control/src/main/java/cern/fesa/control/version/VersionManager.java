package cern.fesa.control.version;

import cern.fesa.model.version.VersionRange;

/**
 * The FESA versions in which document features are enabled.
 */
public class VersionManager
{
	private final VersionRange enabledIdVersionRange;

	/**
	 * @param enabledIdVersionRange
	 *            the FESA versions whose documents carry ids
	 */
	public VersionManager(VersionRange enabledIdVersionRange)
	{
		this.enabledIdVersionRange = enabledIdVersionRange;
	}

	public VersionRange getEnabledIdVersionRange()
	{
		return enabledIdVersionRange;
	}
}
