package cern.fesa.model.document;

import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.FesaEntityFactory;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.type.ProjectType;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class represents a FESA project file
 *
 */
public class FesaDocument extends File {
	/**
	 * The class logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(FesaDocument.class);

	/**
	 * Filename extension for regular FESA classes
	 */
	public static final String DESIGN_CLASS_EXTENSION = ".design";

	/**
	 * Filename extension for deploy units
	 */
	public static final String DEPLOY_UNIT_EXTENSION = ".deploy";

	/**
	 * Filename extension for instantiation classes
	 */
	public static final String INSTANTIATION_EXTENSION = ".instance";

	/**
	 * Filename extension for documentation classes
	 */
	public static final String DOCUMENTATION_CLASS_EXTENSTION = ".xmldoc";

	/**
	 * Regular expression representing the allowed Filename extension for FESA classes
	 */
	public static final String FESA_DOCUMENT_EXTENSION_REGEX = "([A-Za-z0-9_-]|\\.)+\\.(design|deploy|instance|xmldoc|subset|deploysubset|instancesubset)";

	/**
	 * Filename extension for subset FESA classes
	 */
	public static final String SUBSET_CLASS_EXTENSION = ".subset";

	/**
	 * Filename extension for subset deploy units
	 */
	public static final String SUBSET_DU_EXTENSION = ".deploysubset";

	/**
	 * Filename extension for subset instantiation classes
	 */
	public static final String SUBSET_INSTANCE_EXTENSION = ".instancesubset";

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The cached FESA entity
	 */
	private Document cache;

	/**
	 * Time stamp of the cached entity; -1 forces the document to be read again
	 */
	private long cacheStamp = -1L;

	/**
	 * Minimal time after a synchronization, in milliseconds
	 */
	private final int SYNCHRONIZE_DELAY = 5000;

	/**
	 * Constructor without cache
	 * 
	 * @param uri
	 */
	public FesaDocument(URI uri) {
		super(uri);
		// -1 is below any lastModified() value, including 0 for a missing file, so the first
		// read() always parses the file.
		cache = null;
		cacheStamp = -1L;
	}

	/**
	 * Constructor without cache
	 * 
	 * @param parent
	 * @param child
	 */
	public FesaDocument(String parent, String child) {
		super(parent, child);
	}

	/**
	 * Constructor without cache
	 * 
	 * @param pathname
	 */
	public FesaDocument(String pathname) {
		super(pathname);
	}

	/**
	 * Constructor without cache
	 * 
	 * @param parent
	 * @param child
	 */
	public FesaDocument(File parent, String child) {
		super(parent, child);
	}

	/**
	 * Constructor without cache
	 * 
	 * @param file
	 */
	public FesaDocument(File file) {
		// Going through toURI() makes the stored path absolute, whatever form the given file had.
		super(file.toURI());
	}

	/**
	 * @return TRUE if the document is a design class.
	 */
	public boolean isDesignClass() {
		return getName().endsWith(DESIGN_CLASS_EXTENSION);
	}

	/**
	 * @return TRUE if the document is a deploy unit.
	 */
	public boolean isDeployUnit() {
		return getName().endsWith(DEPLOY_UNIT_EXTENSION);
	}

	/**
	 * @return TRUE if the document is an instantiation class.
	 */
	public boolean isInstantiationClass() {
		return getName().endsWith(INSTANTIATION_EXTENSION);
	}

	/**
	 * @return TRUE if the document is a documentation class.
	 */
	public boolean isDocumentationClass() {
		return getName().endsWith(DOCUMENTATION_CLASS_EXTENSTION);
	}

	/**
	 * Read and parse this FESA document as a FESA entity.<br/>
	 * 
	 * @return The FESA entity represented by this document.
	 * @throws FesaException
	 */
	public FesaEntity read() throws FesaException {
		try {
			// The file is parsed again only when it changed after the last read or write;
			// otherwise the cached tree is reused.
			long stamp = lastModified();
			if (stamp > cacheStamp) {
				LOGGER.debug("Reading xml file {}", getName());
				cache = XmlUtils.buildDocument(this);
				// After a parse the stamp is the file's time taken before it, so a modification
				// during or after the parse triggers a new parse.
				cacheStamp = stamp;
			}
			// A deep copy is handed out so that edits to the returned entity never touch the
			// cache; each call gets its own tree.
			return FesaEntityFactory.newFesaEntity((Document) cache.cloneNode(true));
		} catch (SAXException e) {
			throw new FesaXmlException(
					"File " + getName() + " could not be parsed: " + e.getMessage(), e);
		} catch (ParserConfigurationException | IOException e) {
			throw new FesaException(e.getMessage(), e);
		}
	}

	/**
	 * Write a FESA entity to a FESA document file.<br/>
	 * Notice: the FESA entity is cached locally.
	 * 
	 * @param entity FESA entity to be written.
	 * @throws FesaException
	 */
	public void write(FesaEntity entity) throws FesaException {
		if (entity == null) {
			throw new IllegalArgumentException("Could not write null entity");
		}

		try {
			LOGGER.debug("Writing xml file {}", getName());
			// The cache holds a copy taken before writing, so later edits to the entity do not
			// reach it.
			cache = (Document) entity.getXmlDocument().cloneNode(true);
			XmlUtils.writeDocument(this, entity.getXmlDocument());
			// Stamping with the file's own time after writing lets the next read() reuse the cache
			// until the file is modified again.
			cacheStamp = lastModified();
		} catch (TransformerException e) {
			throw new FesaXmlException(
					"Could not write document to file " + getName() + ": " + e.getMessage(), e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new FesaException(e.getMessage(), e);
		}
	}

	/**
	 * For instantiation classes, returns the project path of the parent class<br/>
	 * Else it returns the parent path.
	 * 
	 * @return The parent project path.
	 */
	public File getProjectPath() {
		// Design and deploy files sit two levels below the project directory; instantiation files
		// sit two levels deeper still.
		File project = getParentFile().getParentFile();
		if (isInstantiationClass()) {
			project = project.getParentFile().getParentFile();
		}
		return project;
	}

	/**
	 * @return The file extension or throws an exception.
	 */
	public String getExtension() {
		// Only the text after the last dot is returned, so Foo.v2.design gives design; a name
		// without a dot throws.
		int dotPosition = getName().lastIndexOf('.');
		if (dotPosition == -1) {
			throw new RuntimeException("FesaDocument named " + getName() + " doesn't have an extension");
		}
		return getName().substring(dotPosition + 1);
	}

	/**
	 * @return The name of the associated project (minus .design, .deploy...) and throws an exception.
	 */
	public String getProjectName() {
		// Called only for its check: names that are not .design or .deploy throw here, and the
		// result is ignored. Foo.deploy gives Foo.
		getProjectType();
		String name = getName();
		return name.substring(0, name.lastIndexOf('.'));
	}

	/**
	 * @return The project type associated to this FESA document based on its extension or throws an exception.
	 */
	public ProjectType getProjectType() {
		// Only .design and .deploy are accepted; .instance, .xmldoc and the subset extensions
		// throw.
		String extensionWithDot = "." + getExtension();

		if (extensionWithDot.equals(DESIGN_CLASS_EXTENSION)) {
			return ProjectType.CLASS_PROJECT;
		} else if (extensionWithDot.equals(DEPLOY_UNIT_EXTENSION)) {
			return ProjectType.DEPLOY_UNIT_PROJECT;
		} else
			throw new RuntimeException(
					"This FesaDocument is not a class design or a deploy-unit design: " + getName());
	}

	/**
	 * @return True if the Makefile has been modified well after this document.
	 */
	public boolean isSynchronized() {
		File makefile = new File(getProjectPath(), "Makefile");

		// Must exist
		if (makefile.exists()) {
			// The Makefile must be more than SYNCHRONIZE_DELAY newer: with the design at t, a
			// Makefile at t+5000 ms gives false and one at t+5001 ms gives true. A missing
			// Makefile always gives false.
			long makefileModificationTime = makefile.lastModified();
			long designModificationTime = lastModified();

			// Small gap to compensate OS rounding
			if (makefileModificationTime > (designModificationTime + SYNCHRONIZE_DELAY))
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * XML data updated by another process
	 */
	public void invalidateCache() {
		// Any file's lastModified() is at least 0, above -1, so the next read() parses the file
		// again.
		cacheStamp = -1L;
	}
}
