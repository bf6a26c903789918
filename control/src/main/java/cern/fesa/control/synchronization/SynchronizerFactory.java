/*
 * Hands out synchronizers through one shared factory instance; each call to getSynchronizer builds
 * a new Synchronizer for the given FESA version.
 */
package cern.fesa.control.synchronization;

import cern.fesa.model.version.Version;

/**
 * Gives the synchronizer of a FESA version.
 */
public class SynchronizerFactory
{
	private static final SynchronizerFactory INSTANCE = new SynchronizerFactory();

	private SynchronizerFactory()
	{
	}

	public static SynchronizerFactory getInstance()
	{
		return INSTANCE;
	}

	public Synchronizer getSynchronizer(Version fesaVersion)
	{
		return new Synchronizer(fesaVersion);
	}
}
