package cern.fesa.control.generation;

import cern.fesa.control.configuration.ConfigurationManager;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.process.ProcessUtils;
import cern.fesa.utils.service.ServiceLocator;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * <code>PythonGenerator</code> is an implementation of the {@link Generator} interface, by which a Python code generator
 * may be launched.
 * 
 */
public class PythonGenerator implements Generator
{
	/**
	 * The logger of this class.
	 * 
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(PythonGenerator.class);

	private static final ConfigurationManager CONFIG_MANAGER = ServiceLocator.getService(ConfigurationManager.class);

	/**
	 * Python generator.
	 * 
	 */
	private final File generator;

	/**
	 * Name template for the output file.
	 * 
	 */
	private final String outputFileName;

	/**
	 * Controllers passed as arguments to the generator.
	 * 
	 */
	private final List<String> controllers;

	/**
	 * Overwrite.
	 * 
	 */
	private final boolean overwrite;

	/**
	 * Xpath condition to be met in order to generate the file.
	 * 
	 */
	private final String condition;

	/**
	 * Parameter names to be passed to the generator
	 * 
	 */
	private final List<String> parameterNames;

	/**
	 * The generation context
	 * 
	 */
	private final String context;

	/**
	 * Constructs the file generator.
	 * 
	 * @param generator
	 *            the Python script to be executed
	 * @param outputFileName
	 *            the expected output file name
	 * @param controllers
	 *            the list of controllers for which the generation is to be performed (in case the <em>for-each</em> attribute is
	 *            present)
	 * @param overwrite
	 *            in case of the expected output already exist if set to <code>true</code> this generator should (re)create the
	 *            file even if it already exists
	 * @param condition
	 *            the XPath condition to be met in order to run the generator
	 * @param parameterNames
	 *            the names of the parameters passed to the generator
	 * @param context
	 *            the generation context
	 */
	public PythonGenerator(File generator, String outputFileName, List<String> controllers, boolean overwrite, String condition,
			List<String> parameterNames, String context)
	{
		super();
		this.generator = generator;
		this.outputFileName = outputFileName;
		this.controllers = controllers;
		this.overwrite = overwrite;
		this.condition = condition;
		this.parameterNames = parameterNames;
		this.context = context;
	}

	/**
	 * Executes the Python code generator.
	 * 
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @return a list of the generated files
	 * @throws FesaException
	 *             in case of the file generation failed
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters) throws FesaException
	{
		return generate(sourceFile, outputDirectory, parameters, null, Collections.emptyList());
	}

	/**
	 * Executes the Python code generator.
	 * 
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @param checkCond
	 *            The condition that must be met
	 * @return a list of the generated files
	 * @throws FesaException
	 *             in case of the file generation failed
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond) throws FesaException
	{

		return generate(sourceFile, outputDirectory, parameters, checkCond, Collections.emptyList());
	}

	/**
	 * Executes the Python code generator.
	 * 
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @param associatedClasses
	 *            classes associated to the generation environment (e.g., classes generated in other phases)
	 * @return a list of the generated files
	 * @throws FesaException
	 *             in case of the file generation failed
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, List<String> associatedClasses)
			throws FesaException
	{
		return generate(sourceFile, outputDirectory, parameters, null, associatedClasses);
	}

	/**
	 * Executes the Python code generator.
	 * 
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @param checkCond
	 *            The condition that must be met
	 * @param associatedClasses
	 *            classes associated to the generation environment (e.g., classes generated in other phases)
	 * @return a list of the generated files
	 * @throws FesaException
	 *             in case of the file generation failed
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond,
			List<String> associatedClasses) throws FesaException
	{
		String tempRegEx = null;
		if (outputFileName != null)
		{
			tempRegEx = StringUtils.replaceParameters(outputFileName, parameters);
		}
		final String outFileRegEx = tempRegEx;
		// Generate file using python script
		if (outFileRegEx != null)
		{
			LOGGER.debug("Generating file {} using python script {}", outFileRegEx, generator.getAbsolutePath());
		}
		else
		{
			LOGGER.debug("Generating files using python script {}", generator.getAbsolutePath());
		}

		try
		{
			if (checkCond != null && condition != null)
			{
				XObject result = XPathAPI.eval(checkCond, condition);
				if (result.bool())
				{
					run(sourceFile, outputDirectory, parameters, associatedClasses);
				}
			}
			else
			{
				run(sourceFile, outputDirectory, parameters, associatedClasses);
			}
		} catch (Exception e)
		{
			throw new FesaException("", e);
		}

		if (outputFileName == null)
		{
			return Collections.emptyList();
		}

		File[] files = outputDirectory.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				return pathname.getName().matches(outFileRegEx);
			}
		});

		if (files != null)
		{
			return Arrays.asList(files);
		}

		return Collections.<File> emptyList();
	}

	/**
	 * Runs the Python code generator.
	 * 
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @param associatedClasses
	 *            classes associated to the generation environment (e.g., classes generated in other phases)
	 * @throws IOException
	 *             in case of the python script execution failed
	 * @throws InterruptedException
	 *             in case the thread where the Python script has been started has been interrupted
	 */
	private void run(File sourceFile, File outputDirectory, Map<String, String> parameters, List<String> associatedClasses)
			throws IOException, InterruptedException
	{
		String python = "python";
		Map<String, String> environment = null;

		try
		{
			final String customPython = CONFIG_MANAGER.getCustomPythonExecutable();
			if (customPython != null && !customPython.isEmpty())
			{
				File pythonExecutable = new File(customPython);
				if (pythonExecutable.exists() && pythonExecutable.canExecute())
				{
					python = customPython;
					environment = new HashMap<String, String>(System.getenv());
					environment.remove("PYTHONPATH");
				}
				else
				{
					LOGGER.warn("Cannot use custom python executable " + customPython + " (not found or not executable)");
				}
			}
		} catch (Exception e)
		{
			LOGGER.warn("Error getting custom python executable, will use default one instead.");
		}

		List<String> cmd = new ArrayList<String>(Arrays.asList(python, generator.getAbsolutePath()));
		if (overwrite)
		{
			cmd.add("--overwrite");
		}

		cmd.add(sourceFile.getAbsolutePath());

		cmd.add(outputDirectory.getAbsolutePath());

		for (String controller : controllers)
		{
			cmd.add(controller);
		}

		for (String p : parameterNames)
		{
			cmd.addAll(Arrays.asList("-p", p + "=" + parameters.get(p)));
		}

		for (String association : associatedClasses)
		{
			cmd.addAll(Arrays.asList("-a", association));
		}

		if (context != null)
		{
			cmd.addAll(Arrays.asList("--context", context));
		}

		ProcessUtils.launchProcessWithEnvironment(cmd, environment, generator.getParentFile());
	}

	@Override
	public String getOutputFileName()
	{
		return outputFileName;
	}
}
