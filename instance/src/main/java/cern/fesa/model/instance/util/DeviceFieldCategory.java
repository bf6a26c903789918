package cern.fesa.model.instance.util;

/**
 * The category of a device field: the device element it is written under.
 */
public enum DeviceFieldCategory
{
	CONFIGURATION, ACQUISITION, SETTING
}
