/*
 * Tests whether a version lies between two bounds, both included: 1.0.0 to 2.0.0 holds 2.0.0 but
 * not 2.0.1.
 */
package cern.fesa.model.version;

/**
 * A range of versions, both ends included.
 */
public class VersionRange {

	private final Version lowest;

	private final Version highest;

	public VersionRange(Version lowest, Version highest) {
		this.lowest = lowest;
		this.highest = highest;
	}

	public boolean contains(Version version) {
		return version.greaterOrEqual(lowest) && !version.greaterThan(highest);
	}
}
