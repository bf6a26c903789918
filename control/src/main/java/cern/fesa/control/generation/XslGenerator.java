package cern.fesa.control.generation;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.xml.XmlUtils;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * <code>XslGenerator</code> is an implementation of the {@link Generator} interface, by which a XSL template may be
 * applied.
 * 
 */
public class XslGenerator implements Generator
{
	/**
	 * The logger of this class.
	 * 
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(XslGenerator.class);

	/**
	 * {@link javax.xml.transform.ErrorListener} to be used by this class.
	 * 
	 */
	private class CustomErrorListener implements ErrorListener
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void warning(TransformerException exception) throws TransformerException
		{
			LOGGER.warn(exception.getMessageAndLocation());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void error(TransformerException exception) throws TransformerException
		{
			throw new TransformerException(exception.getMessageAndLocation(), exception);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void fatalError(TransformerException exception) throws TransformerException
		{
			throw new TransformerException(exception.getMessageAndLocation(), exception);
		}
	}

	/**
	 * {@link TransformerFactory} to be used by this implementation.
	 * 
	 */
	private static TransformerFactory transformerFactory = null;

	/**
	 * XSL template.
	 * 
	 */
	private final File xslt;

	/**
	 * Name template for the output file.
	 * 
	 */
	private final String outputFileName;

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
	 * The error listener of this class.
	 */
	private final CustomErrorListener errorListener;

	/**
	 * Constructs the file generator.
	 * 
	 * @param xslt
	 *            the XSL template to be used
	 * @param outputFileName
	 *            the expected output file name
	 * @param overwrite
	 *            in case of the expected output already exist if set to <code>true</code> this generator should (re)create the
	 *            file even if it already exists
	 */
	public XslGenerator(File xslt, String outputFileName, boolean overwrite)
	{
		this(xslt, outputFileName, overwrite, null, Collections.<String> emptyList());
	}

	/**
	 * Constructs the file generator.
	 * 
	 * @param xslt
	 *            the XSL template to be used
	 * @param outputFileName
	 *            the expected output file name
	 * @param overwrite
	 *            in case of the expected output already exist if set to <code>true</code> this generator should (re)create the
	 *            file even if it already exists
	 * @param parameterNames
	 *            the names of the parameters passed to the transformation
	 */
	public XslGenerator(File xslt, String outputFileName, boolean overwrite, List<String> parameterNames)
	{
		this(xslt, outputFileName, overwrite, null, parameterNames);
	}

	/**
	 * Constructs the file generator.
	 * 
	 * @param xslt
	 *            the XSL template to be used
	 * @param outputFileName
	 *            the expected output file name
	 * @param overwrite
	 *            in case of the expected output already exist if set to <code>true</code> this generator should (re)create the
	 *            file even if it already exists
	 * @param condition
	 *            the XPath condition to be met in order to generate the file
	 * @param parameterNames
	 *            the names of the parameters passed to the transformation
	 */
	public XslGenerator(File xslt, String outputFileName, boolean overwrite, String condition, List<String> parameterNames)
	{
		super();
		this.xslt = xslt;
		this.outputFileName = outputFileName;
		this.overwrite = overwrite;
		this.condition = condition;
		this.parameterNames = parameterNames;

		this.errorListener = new CustomErrorListener();

		if (transformerFactory == null)
		{
			transformerFactory = TransformerFactory.newInstance("org.apache.xalan.processor.TransformerFactoryImpl", null);
			transformerFactory.setErrorListener(errorListener);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond,
			List<String> associatedClasses) throws FesaException
	{
		return this.generate(sourceFile, outputDirectory, parameters, checkCond);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, List<String> associatedClasses)
			throws FesaException
	{
		return this.generate(sourceFile, outputDirectory, parameters, (Node) null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters) throws FesaException
	{
		return this.generate(sourceFile, outputDirectory, parameters, (Node) null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<File> generate(File sourceFile, File outputDirectory, Map<String, String> parameters, Node checkCond)
			throws FesaException
	{

		// Generate file using xsl template
		File outputFile = new File(outputDirectory, StringUtils.replaceParameters(outputFileName, parameters));

		LOGGER.debug("Generating file {} using xsl template {}", outputFile.getAbsolutePath(), xslt.getAbsolutePath());
		try
		{
			if (!outputFile.exists() || overwrite)
			{
				if (checkCond != null && condition != null)
				{
					XObject result = XPathAPI.eval(checkCond, condition);
					if (result.bool())
					{
						run(sourceFile, outputFile, parameters);
					}
				}
				else
				{
					run(sourceFile, outputFile, parameters);
				}
			}
		} catch (TransformerException | ParserConfigurationException | SAXException | IOException e)
		{
			throw new FesaException("Could not generate " + sourceFile + " with template " + xslt, e);
		}

		return Collections.singletonList(outputFile);

	}

	/**
	 * Runs the XSL transformation.
	 * @param sourceFile
	 *            the source file to be used for the code generation
	 * @param outputFile
	 *            the output file to be used
	 * @param parameters
	 *            the parameter values to be used in the generation process
	 * @throws TransformerException
	 *             in case of the transformation failed
	 * @throws ParserConfigurationException
	 *             in case of the parser configuration failed
	 * @throws SAXException
	 *             in case of the SAX parsing failed
	 * @throws IOException
	 *             in case of the I/O read operation failed
	 */
	private void run(File sourceFile, File outputFile, Map<String, String> parameters) throws TransformerException,
			ParserConfigurationException, SAXException, IOException
	{
		Transformer transformer = transformerFactory.newTransformer(new StreamSource(xslt));
		transformer.setErrorListener(errorListener);

		for (String p : parameterNames)
		{
			String paramVal = parameters.get(p);
			if (paramVal != null)
			{
				transformer.setParameter(p, paramVal);
			}
		}

		DOMSource source = new DOMSource(XmlUtils.buildXIncludeDocument(sourceFile));
		// Written through a stream: Xalan opens the escaped path of a StreamResult(File), which fails on a space.
		try (FileOutputStream output = new FileOutputStream(outputFile))
		{
			transformer.transform(source, new StreamResult(output));
		}
	}

	@Override
	public String getOutputFileName()
	{
		return outputFileName;
	}

}
