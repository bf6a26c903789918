package cern.fesa.control.generation;

import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A code generator of one phase of a generation configuration.
 */
public interface Generator
{
	/**
	 * Generates from the source file into the output directory.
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
	List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters) throws FesaException;

	/**
	 * As {@link #generate(File, File, Map)}, when the generator's XPath condition holds on checkCond.
	 */
	List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond) throws FesaException;

	/**
	 * As {@link #generate(File, File, Map)}, with the classes associated to the generation environment.
	 */
	List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, List<String> associatedClasses)
			throws FesaException;

	/**
	 * As {@link #generate(File, File, Map, Node)}, with the classes associated to the generation environment.
	 */
	List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond,
			List<String> associatedClasses) throws FesaException;

	/**
	 * @return the name template of the output file
	 */
	String getOutputFileName();
}
