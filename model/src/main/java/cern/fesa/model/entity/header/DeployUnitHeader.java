/*
 * Names the child elements of a deploy unit's information element for the inherited Header code.
 * The version is kept as three separate elements, so setting 0.2.1 leaves "1" in
 * deploy-unit-tiny-version.
 */
package cern.fesa.model.entity.header;

import org.w3c.dom.Node;

/**
 * Class representing the header present in deploy-unit documents.
 */
public class DeployUnitHeader extends Header {

	public static final String NAME_TAG = "deploy-unit-name";

	public static final String MAJOR_VERSION_TAG = "deploy-unit-major-version";

	public static final String MINOR_VERSION_TAG = "deploy-unit-minor-version";

	public static final String TINY_VERSION_TAG = "deploy-unit-tiny-version";

	public DeployUnitHeader(Node headerRoot) {
		super(headerRoot);
	}

	@Override
	protected String getNameTag() {
		return NAME_TAG;
	}

	@Override
	protected String getMajorVersionTag() {
		return MAJOR_VERSION_TAG;
	}

	@Override
	protected String getMinorVersionTag() {
		return MINOR_VERSION_TAG;
	}

	@Override
	protected String getTinyVersionTag() {
		return TINY_VERSION_TAG;
	}
}
