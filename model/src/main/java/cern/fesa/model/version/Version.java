/*
 * Holds an immutable three-part version, parsed from text or built from ints. It is ordered part
 * by part, and greaterThan, greaterOrEqual, lowerThan, equals and hashCode all follow that order.
 */
package cern.fesa.model.version;

import cern.fesa.model.exception.FesaException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version number of the form major.minor.tiny.
 */
public class Version implements Comparable<Version> {

	/**
	 * Exactly three runs of decimal digits joined by dots; signs, letters or a fourth part do not
	 * match.
	 */
	private static final Pattern FORMAT = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");

	public final int major;

	public final int minor;

	public final int tiny;

	public Version(int major, int minor, int tiny) {
		this.major = major;
		this.minor = minor;
		this.tiny = tiny;
	}

	/**
	 * @param version Text such as "1.2.3".
	 * @throws FesaException If the text is not of that form.
	 */
	public Version(String version) throws FesaException {
		// Null gives no matcher and fails like bad text; surrounding whitespace is trimmed, so "
		// 1.2.3 " parses.
		Matcher matcher = version == null ? null : FORMAT.matcher(version.trim());
		if (matcher == null || !matcher.matches()) {
			throw new FesaException("Invalid version '" + version + "', expected major.minor.tiny");
		}
		// The digits always match here, but a part above Integer.MAX_VALUE, such as 3000000000,
		// still fails to parse and is reported as FesaException.
		try {
			this.major = Integer.parseInt(matcher.group(1));
			this.minor = Integer.parseInt(matcher.group(2));
			this.tiny = Integer.parseInt(matcher.group(3));
		} catch (NumberFormatException e) {
			throw new FesaException("Invalid version '" + version + "'", e);
		}
	}

	public static Version createVersionNoCheck(int major, int minor, int tiny) {
		return new Version(major, minor, tiny);
	}

	/**
	 * @throws IllegalArgumentException If the text is not a version.
	 */
	public static Version createVersionNoCheck(String version) {
		// Turns the checked FesaException into an unchecked one for callers that know the text is
		// valid.
		try {
			return new Version(version);
		} catch (FesaException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public boolean greaterThan(Version other) {
		return compareTo(other) > 0;
	}

	public boolean greaterOrEqual(Version other) {
		return compareTo(other) >= 0;
	}

	public boolean lowerThan(Version other) {
		return compareTo(other) < 0;
	}

	@Override
	public int compareTo(Version other) {
		// Major is compared first, then minor, then tiny: 1.10.0 is greater than 1.9.7 because 10
		// > 9, whatever the tiny parts are.
		if (major != other.major) {
			return Integer.compare(major, other.major);
		}
		if (minor != other.minor) {
			return Integer.compare(minor, other.minor);
		}
		return Integer.compare(tiny, other.tiny);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		return (major * 31 + minor) * 31 + tiny;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + tiny;
	}
}
