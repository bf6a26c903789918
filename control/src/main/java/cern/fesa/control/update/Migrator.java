package cern.fesa.control.update;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

/**
 * Migrates a document to, or back from, one FESA version; the caller hands migrators to {@link Updater#setMigrators}.
 */
public interface Migrator
{
	/**
	 * @return the FESA version this migrator upgrades to, such as "7.1.0"
	 */
	String getFesaVersion();

	/**
	 * Upgrades the document to this migrator's version, or downgrades it from that version.
	 */
	void migrate(FesaDocument document, boolean downgrade) throws FesaException;
}
