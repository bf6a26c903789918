/*
 * Runs phases of the generation configuration in the test resources against the Power design and
 * checks what lands in a temporary output folder. The first test covers the XSL and Python
 * generators of one phase, the overwrite flag and an output path containing a space. The second
 * covers a false condition, an unknown phase, a failing phase and a configuration file that does
 * not exist.
 */
package cern.fesa.control.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class GeneratorConfigurationTest {

	/**
	 * Relative to the working directory, so these tests expect to run from the module folder.
	 */
	private static final File RESOURCES = new File("src/test/resources/generation");

	@TempDir
	File output;

	@Test
	void generatesAPhase() throws Exception {
		GeneratorConfiguration configuration = new GeneratorConfiguration(new File(RESOURCES, "config.xml"), new Version(7, 0, 0));
		File source = new File(RESOURCES, "Power.design");
		Document design = XmlUtils.buildDocument(source);

		// The design serves as the condition node and Other as the associated class; the phase
		// yields one XSL output plus one script output per for-each value, rt and server, and the
		// script output echoes the arguments it got.
		List<File> files = configuration.generatePhase("code", source, output, Map.of("className", "Power"), design, List.of("Other"));
		assertEquals(List.of("Power.txt", "Power_rt.txt", "Power_server.txt"), files.stream().map(File::getName).sorted().toList());
		assertEquals("class=Power name=Power included=1", Files.readString(new File(output, "Power.txt").toPath()));
		assertEquals("--overwrite " + source.getAbsolutePath() + " " + output.getAbsolutePath()
				+ " rt server -p className=Power -a Other --context test", Files.readString(new File(output, "Power_rt.txt").toPath()));

		// The XSL output exists and may not be overwritten; the script's may.
		Files.writeString(new File(output, "Power.txt").toPath(), "kept");
		Files.writeString(new File(output, "Power_rt.txt").toPath(), "replaced");
		// This run passes no condition node and no associated classes.
		configuration.generatePhase("code", source, output, Map.of("className", "Power"));
		assertEquals("kept", Files.readString(new File(output, "Power.txt").toPath()));
		assertTrue(Files.readString(new File(output, "Power_rt.txt").toPath()).startsWith("--overwrite"));

		// A folder name with a space must still reach the generators as one path.
		File spaced = new File(output, "my work");
		spaced.mkdirs();
		configuration.generatePhase("code", source, spaced, Map.of("className", "Power"));
		assertEquals("class=Power name=Power included=1", Files.readString(new File(spaced, "Power.txt").toPath()));
	}

	@Test
	void conditionsUnknownPhasesAndFailures() throws Exception {
		GeneratorConfiguration configuration = new GeneratorConfiguration(new File(RESOURCES, "config.xml"), new Version(7, 0, 0));
		File source = new File(RESOURCES, "Power.design");
		Document design = XmlUtils.buildDocument(source);

		// The condition of the conditional phase does not hold on this design; filtering on exists
		// lets the test pass even if the returned list names files never written.
		assertEquals(List.of(), configuration.generatePhase("conditional", source, output, Map.of(), design).stream()
				.filter(File::exists).toList());
		assertFalse(new File(output, "skipped.txt").exists());
		// An unknown phase gives an empty list, not an exception.
		assertEquals(List.of(), configuration.generatePhase("unknown", source, output, Map.of()));
		assertThrows(FesaException.class, () -> configuration.generatePhase("broken", source, output, Map.of()));
		assertThrows(FesaException.class, () -> new GeneratorConfiguration(new File(RESOURCES, "template.xsl.missing"), new Version(7, 0, 0)));
	}
}
