/*
 * Checks that Version parses exactly three non-negative numeric parts and orders versions by
 * number rather than by text. It also checks that VersionRange includes its upper bound.
 */
package cern.fesa.model.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.exception.FesaException;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class VersionTest {

	@Test
	void parsing() throws Exception {
		Version version = new Version("10.2.3");
		assertEquals(10, version.major);
		assertEquals("10.2.3", version.toString());
		assertEquals(new Version(10, 2, 3), version);
		// Each malformed text, including the empty one, must be rejected with FesaException, and
		// the text itself is passed as the failure message.
		for (String bad : new String[] { "", "1.2", "1.2.x", "1.2.3.4", "-1.2.3" }) {
			assertThrows(FesaException.class, () -> new Version(bad), bad);
		}
		// Even the unchecked factory rejects a text with a single part.
		assertThrows(IllegalArgumentException.class, () -> Version.createVersionNoCheck("1"));
	}

	@Test
	void order() throws Exception {
		TreeSet<Version> versions = new TreeSet<>(List.of(new Version("2.0.0"), new Version("1.10.0"), new Version("1.9.9")));
		// 1.10.0 sorts after 1.9.9 because the parts compare as numbers: 10 is greater than 9.
		assertEquals("[1.9.9, 1.10.0, 2.0.0]", versions.toString());
		assertTrue(new Version("1.0.1").greaterThan(new Version("1.0.0")));
		assertTrue(new Version("1.0.0").greaterOrEqual(new Version("1.0.0")));
		assertFalse(new Version("1.0.0").lowerThan(new Version("1.0.0")));
		VersionRange range = new VersionRange(new Version(2, 0, 0), new Version(3, 1, 0));
		// The upper bound 3.1.0 is inside the range, while 3.1.1, just above it, is not.
		assertTrue(range.contains(new Version(3, 1, 0)));
		assertFalse(range.contains(new Version(3, 1, 1)));
	}
}
