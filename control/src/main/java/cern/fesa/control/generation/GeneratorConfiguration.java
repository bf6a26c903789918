package cern.fesa.control.generation;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <code>GeneratorConfiguration</code> is the container for all the generators defined in a given generation configuration file.
 * It is main entry point for executing the generators through the use of a code generation descriptor file, interpreted by the
 * present class.
 * 
 */
public class GeneratorConfiguration
{

	private static final Logger LOGGER = LoggerFactory.getLogger(GeneratorConfiguration.class);

	private Map<String, List<Generator>> phases;

	/**
	 * Boolean defining whether the generators are executed in the context of the code generator stand alone.
	 */
	private boolean standAlone = false;

	/**
	 * Default constructor.
	 */
	private GeneratorConfiguration()
	{
		phases = new HashMap<String, List<Generator>>();
	}

	/**
	 * Constructs a generation configuration from the given FESA code generation configuration file.
	 * 
	 * @param configFile
	 *            the configuration file to be used as a basis
	 * @param fesaVersion
	 *            the FESA version the configuration should be intended for
	 * @throws FesaException
	 *             in case of the configuration file parsing failed
	 */
	public GeneratorConfiguration(File configFile, Version fesaVersion) throws FesaException
	{
		this();
		loadConfiguration(configFile, fesaVersion);
	}

	/**
	 * Constructs a generation configuration from the given FESA code generation configuration file.
	 * 
	 * @param configFile
	 *            the configuration file to be used as a basis
	 * @param fesaVersion
	 *            the FESA version the configuration should be intended for
	 * @param standAlone
	 *            if true, the code generator has been launched in stand alone mode
	 * @throws FesaException
	 *             in case of the configuration file parsing failed
	 */
	public GeneratorConfiguration(File configFile, Version fesaVersion, boolean standAlone) throws FesaException
	{
		this();

		this.standAlone = standAlone;
		loadConfiguration(configFile, fesaVersion);
	}

	/**
	 * Loads the parameters for the given generation phases
	 * 
	 * @param configFile
	 *            the configuration file
	 * @param fesaVersion
	 *            the FESA version the code generation should be intended for
	 * @throws FesaException
	 *             in case of the configuration file parsing failed
	 */
	public void loadConfiguration(File configFile, Version fesaVersion) throws FesaException
	{
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document config = builder.parse(configFile);

			NodeList phaseNodes = config.getDocumentElement().getChildNodes();
			for (int i = 0; i < phaseNodes.getLength(); i++)
			{
				Node phaseNode = phaseNodes.item(i);

				String phaseName = phaseNode.getNodeName();

				if (phaseNode instanceof Element)
				{

					NodeList generatorNodes = phaseNode.getChildNodes();
					List<Generator> generators = new ArrayList<Generator>(generatorNodes.getLength());
					for (int j = 0; j < generatorNodes.getLength(); j++)
					{
						Node generatorNode = generatorNodes.item(j);
						if (generatorNode instanceof Element)
						{
							generators.add(GeneratorFactory.newGenerator((Element) generatorNode, fesaVersion, standAlone));
						}
					}

					phases.put(phaseName, generators);
				}
			}
		} catch (ParserConfigurationException | SAXException | IOException e)
		{
			throw new FesaException("", e);
		}
	}

	/**
	 * Runs the generators corresponding to the phase with the given phase name.
	 * 
	 * @param phaseName
	 *            the name of the phase to be used
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @return a list of the generated files
	 */
	public List<File> generatePhase(String phaseName, File sourceFile, File outputDirectory, Map<String, String> parameters) throws FesaException
	{

		return generatePhase(phaseName, sourceFile, outputDirectory, parameters, null, Collections.<String> emptyList());
	}

	/**
	 * Runs the generators corresponding to the phase with the given phase name.
	 * 
	 * @param phaseName
	 *            the name of the phase to be used
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @param associatedClasses
	 *            classes associated to the generation environment (e.g., classes generated in other phases)
	 * @return a list of the generated files
	 */
	public List<File> generatePhase(String phaseName, File sourceFile, File outputDirectory, Map<String, String> parameters,
			List<String> associatedClasses) throws FesaException
	{
		return generatePhase(phaseName, sourceFile, outputDirectory, parameters, null, associatedClasses);
	}

	/**
	 * Runs the generators corresponding to the phase with the given phase name.
	 * 
	 * @param phaseName
	 *            the name of the phase to be used
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @param checkCond
	 *            the node on which the generators' XPath conditions are evaluated
	 * @return a list of the generated files
	 */
	public List<File> generatePhase(String phaseName, File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond)
			throws FesaException
	{

		return generatePhase(phaseName, sourceFile, outputDirectory, parameters, checkCond, Collections.<String> emptyList());
	}

	/**
	 * Runs the generators corresponding to the phase with the given phase name.
	 * 
	 * @param phaseName
	 *            the name of the phase to be used
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputDirectory
	 *            the output directory to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @param checkCond
	 *            the node on which the generators' XPath conditions are evaluated
	 * @param associatedClasses
	 *            classes associated to the generation environment (e.g., classes generated in other phases)
	 * @return a list of the generated files
	 */
	public List<File> generatePhase(String phaseName, File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond,
			List<String> associatedClasses) throws FesaException
	{

		LOGGER.debug("Code generation phase {}", phaseName);
		List<File> generatedFiles = new LinkedList<File>();

		List<Generator> generators = phases.get(phaseName);

		if (generators != null)
		{
			for (Generator g : generators)
			{
				LOGGER.trace("Generator for {}", g.getOutputFileName());
				generatedFiles.addAll(g.generate(sourceFile, outputDirectory, parameters, checkCond, associatedClasses));
			}
		}
		else
		{
			LOGGER.warn("No generator found for phase '{}'", phaseName);
		}

		return generatedFiles;

	}
}
