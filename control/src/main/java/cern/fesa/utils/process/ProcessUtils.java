package cern.fesa.utils.process;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs command lines.
 */
public class ProcessUtils
{
	private ProcessUtils()
	{
	}

	/**
	 * Runs the command line in the directory and waits for it.
	 * 
	 * @throws IOException
	 *             when the command cannot start or exits with a non-zero code; the message holds its output
	 */
	public static void launchProcess(String command, File directory) throws IOException, InterruptedException
	{
		launchProcessWithEnvironment(Arrays.asList(command.trim().split("\\s+")), null, directory);
	}

	/**
	 * As {@link #launchProcess(String, File)}, for the program and its arguments, with the given environment, or the
	 * current one when it is null.
	 */
	public static void launchProcessWithEnvironment(List<String> command, Map<String, String> environment, File directory)
			throws IOException, InterruptedException
	{
		ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(true);
		if (environment != null)
		{
			builder.environment().clear();
			builder.environment().putAll(environment);
		}
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int exitCode = process.waitFor();
		if (exitCode != 0)
		{
			throw new IOException("Command '" + command + "' exited with " + exitCode + ": " + output);
		}
	}
}
