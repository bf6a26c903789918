package cern.fesa.model.instance.util;

/**
 * The kind of a multi-dimensional field.
 */
public enum MultiDimensionalFieldType
{
	ARRAY, FUNCTION
}
