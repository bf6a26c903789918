package cern.fesa.control.configuration;

/**
 * The settings of the code generation, read from system properties.
 */
public class ConfigurationManager
{
	/**
	 * System property naming the Python executable of the Python generators; unset, the {@code python} on the path runs them.
	 */
	public static final String CUSTOM_PYTHON_PROPERTY = "custom.python.executable";

	public String getCustomPythonExecutable()
	{
		return System.getProperty(CUSTOM_PYTHON_PROPERTY);
	}
}
