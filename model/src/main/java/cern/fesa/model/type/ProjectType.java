package cern.fesa.model.type;

/**
 * The kinds of FESA project: a class (.design) or a deploy unit (.deploy).
 */
public enum ProjectType {
	CLASS_PROJECT, DEPLOY_UNIT_PROJECT
}
