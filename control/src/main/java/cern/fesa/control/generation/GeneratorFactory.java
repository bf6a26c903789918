package cern.fesa.control.generation;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Makes the generator that one generator element of a generation configuration file describes:
 * <ul>
 * <li>{@code <xsl template="..." output="..." overwrite="true" condition="..." parameters="a b"/>} gives an {@link XslGenerator};</li>
 * <li>{@code <python script="..." output="..." overwrite="true" condition="..." parameters="a b" for-each="c d" context="..."/>} gives a
 * {@link PythonGenerator}.</li>
 * </ul>
 * Relative paths resolve against the folder of the configuration file; lists are separated by spaces.
 */
public class GeneratorFactory
{
	private GeneratorFactory()
	{
	}

	/**
	 * @param generatorElement
	 *            the generator element
	 * @param fesaVersion
	 *            the FESA version the configuration is intended for
	 * @param standAlone
	 *            whether the code generator runs stand alone
	 * @return the generator
	 * @throws FesaException
	 *             for an unknown generator element
	 */
	public static Generator newGenerator(Element generatorElement, Version fesaVersion, boolean standAlone) throws FesaException
	{
		String output = attribute(generatorElement, "output");
		boolean overwrite = Boolean.parseBoolean(generatorElement.getAttribute("overwrite"));
		String condition = attribute(generatorElement, "condition");
		List<String> parameterNames = list(generatorElement, "parameters");

		switch (generatorElement.getTagName())
		{
		case "xsl":
			return new XslGenerator(file(generatorElement, "template"), output, overwrite, condition, parameterNames);
		case "python":
			return new PythonGenerator(file(generatorElement, "script"), output, list(generatorElement, "for-each"), overwrite,
					condition, parameterNames, attribute(generatorElement, "context"));
		default:
			throw new FesaException("Unknown generator " + generatorElement.getTagName());
		}
	}

	/**
	 * @return the attribute's value, or null when it is absent
	 */
	private static String attribute(Element element, String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static List<String> list(Element element, String name)
	{
		String value = element.getAttribute(name).trim();
		return value.isEmpty() ? Collections.<String> emptyList() : Arrays.asList(value.split("\\s+"));
	}

	private static File file(Element element, String name)
	{
		File file = new File(element.getAttribute(name));
		String configuration = element.getOwnerDocument().getDocumentURI();
		if (!file.isAbsolute() && configuration != null)
		{
			file = new File(new File(URI.create(configuration)).getParentFile(), file.getPath());
		}
		return file;
	}
}
