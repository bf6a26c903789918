package cern.fesa.utils.string;

import java.util.Map;

/**
 * String helpers.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Replaces each ${name} placeholder whose name is a key of the map by its value; other
	 * placeholders stay as they are.
	 */
	public static String replaceParameters(String text, Map<String, String> parameters) {
		String result = text;
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			result = result.replace("${" + parameter.getKey() + "}", String.valueOf(parameter.getValue()));
		}
		return result;
	}
}
