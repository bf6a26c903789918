/*
 * Repairs a FESA XML document in place and reports the outcome as a FixResult instead of throwing.
 * It points the entity at the schema expected for its type and FESA version. For design classes
 * and deploy units it rebuilds the list of xi:include elements for external class views. For each
 * deploy-unit class it resolves the path to a local project or a released binary. For versions in
 * the enabled range it generates missing ids, and last it calls a hook for subclasses. The
 * VersionManager and ReleaseManager must be set before fixing, since the id and class-path steps
 * use them. Generated ids draw on a timestamp and counter shared by every instance.
 */
package cern.fesa.control.validation;

import cern.fesa.control.finder.ClassViewsFinder;
import cern.fesa.control.release.ReleaseManager;
import cern.fesa.control.resource.ClassProjectLocator;
import cern.fesa.control.resource.ResourceLocator;
import cern.fesa.control.version.VersionManager;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.DocumentationClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.version.Version;
import cern.fesa.model.version.VersionRange;
import cern.fesa.utils.service.ServiceLocator;
import cern.fesa.utils.time.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentFixer {

  private static final Logger LOGGER = LoggerFactory.getLogger(DocumentFixer.class);

  /**
   * Outcome of a fix: either a dirty flag with no error, or an error with dirty false.
   */
  public class FixResult {

    // Was the document modified
    public final boolean dirty;

    // Error if the document could not be fixed
    public final FesaDocumentError error;

    private FixResult(boolean dirty) {
      this.dirty = dirty;
      this.error = null;
    }

    /**
     * A FesaXmlException becomes a document error built from that exception. Any other exception
     * becomes an ERROR-level error carrying its message.
     */
    private FixResult(Exception e) {
      this.dirty = false;
      if (e instanceof FesaXmlException)
      {
        this.error = new FesaDocumentError((FesaXmlException) e);
      } else
      {
        this.error = new FesaDocumentError(FesaDocumentError.ErrorLevel.ERROR, "Could not fix document: " + e.getMessage());
      }
    }

    public boolean isOk() {
      if (error == null)
      {
        return true;
      } else
      {
        return false;
      }
    }
  }

  /**
   * FESA versions from 2.0.0 to 3.1.0, used by skipExternal to decide whether associated views
   * apply.
   */
  private final VersionRange ASSOCIATION_VERSIONRANGE = new VersionRange(Version.createVersionNoCheck(2, 0, 0), Version.createVersionNoCheck(3, 1, 0));

  // For DesignClass and DeployUnit
  private static final String INCLUDE_TAG = "xi:include";
  /**
   * The XInclude namespace is declared on each include element itself, so the element is valid
   * wherever the include node is placed.
   */
  private static final String INCLUDE_XMLNS = "xmlns:xi";
  private static final String INCLUDE_XMLNS_VALUE = "http://www.w3.org/2001/XInclude";
  private static final String INCLUDE_HREF = "href";
  /**
   * Appended to every not-found error to tell the user how to resolve it.
   */
  private static final String HELP = "Check if class is either released or locally synchronized with proper version";

  /**
   * Two-digit year down to seconds; it forms the time part of generated ids.
   */
  private static final String STAMP_READABLE_FORMAT = "yyMMddHHmmss";
  /**
   * Static, so ids created in the same second by any instance share one increasing counter.
   */
  private static String previousStamp;
  private static int index = 0;

  private VersionManager versionManager;
  private ReleaseManager releaseManager;

  /**
   * Fix a FESA document in-place and write it back if it was modified.
   * 
   * @param fesaDocument
   *          The document to fix.
   * @return Result of the operation, holding an error if the document could not be fixed.
   */
  public FixResult fix(FesaDocument fesaDocument)
  {
    // Read and fix document
    FixResult result;
    // Any failure in reading, fixing or writing ends up in the returned result rather than
    // propagating.
    try
    {
      FesaEntity entity = fesaDocument.read();
      result = fix(entity, fesaDocument.getParentFile());
      if (result.dirty)
      {
        fesaDocument.write(entity);
        // Document already written, report it as clean
        result = new FixResult(false);
      }
    } catch (Exception e)
    {
      result = new FixResult(e);
    }
    // Clear cache if not successfully fixed
    if (!result.isOk())
    {
      // Discards the document's cached entity, which fixing may have left partly modified before
      // the failure.
      fesaDocument.invalidateCache();
    }
    return result;
  }

  /**
   * Fixes an entity in memory without reading or writing files. The steps run in order: includes,
   * ids, lab-specific. An exception stops the remaining steps, and the result then reports dirty
   * false even if earlier steps changed the entity.
   */
  public FixResult fix(FesaEntity entity, File parentDir)
  {
    FixResult result;
    try
    {
      boolean dirty = false;

      // Fix includes, ids, lab-specific.
      dirty |= fixIncludes(entity, parentDir);
      // The |= (not ||) makes every step run even after an earlier one reported a change.
      dirty |= fixIds(entity);
      dirty |= fixLabSpecific(entity);

      result = new FixResult(dirty);
    } catch (Exception e)
    {
      result = new FixResult(e);
    }
    return result;
  }

  /**
   * Allows lab specific fixes to be applied to a document, beside the includes or other general fixes. If implemented in a lab specific subclass, this method will be called after
   * other general fixes are done.
   * 
   * @see cern.fesa.control.validation.DocumentFixer#fix(cern.fesa.model.document.FesaDocument)
   */
  protected boolean fixLabSpecific(FesaEntity entity) throws FesaException
  {
    // The base class applies no lab-specific fixes.
    return false;
  }

  /**
   * Ids are generated only when the entity's FESA version lies in the VersionManager's enabled
   * range. A DesignClass covers eleven element lists and a DeployUnit its concurrency layers;
   * other entity types are untouched.
   */
  private boolean fixIds(FesaEntity entity) throws FesaException
  {
    boolean dirty = false;
    // Generate ids for versions supporting ids
    if (versionManager.getEnabledIdVersionRange().contains(entity.getFesaVersion()))
    {
      if (entity instanceof DesignClass)
      {
        DesignClass design = (DesignClass) entity;
        dirty |= generateMissingIds(design.getPropertyElements());
        dirty |= generateMissingIds(design.getItemElements());
        dirty |= generateMissingIds(design.getLogicalEventElements());
        dirty |= generateMissingIds(design.getEventSourceElements());
        dirty |= generateMissingIds(design.getCustomEventElements());
        dirty |= generateMissingIds(design.getFieldElements());
        dirty |= generateMissingIds(design.getHwdAddressFieldElements());
        dirty |= generateMissingIds(design.getCustomTypeElements());
        dirty |= generateMissingIds(design.getEnumItemElements());
        dirty |= generateMissingIds(design.getStateEnumCustomStateElements());
        dirty |= generateMissingIds(design.getStructItemElements());
      }
      else if (entity instanceof DeployUnit)
      {
        DeployUnit deploy = (DeployUnit) entity;
        dirty |= generateMissingIds(deploy.getConcurrencyLayerElements());
      }
    }
    return dirty;
  }

  /**
   * DOM getAttribute returns an empty string for a missing attribute, so absent and empty ids are
   * both filled as "_" + stamp + "_" + index.
   */
  private boolean generateMissingIds(List<Element> elements)
  {
    boolean dirty = false;
    for (Element e : elements)
    {
      String id = e.getAttribute("id");
      if (id.isEmpty())
      {
        dirty = true;
        String stamp = TimeUtils.getTime(STAMP_READABLE_FORMAT);
        // Example: three elements lacking ids within second S get _S_0, _S_1 and _S_2; a call in a
        // later second restarts at 0.
        if (stamp.equals(previousStamp))
        {
          index++;
        } else
        {
          previousStamp = stamp;
          index = 0;
        }
        e.setAttribute("id", "_" + stamp + "_" + index);
      }
    }
    return dirty;
  }

  /**
   * The workspace is taken two directories above parentDir. Schema lookups that find nothing
   * become FesaException("Schema not found").
   */
  private boolean fixIncludes(FesaEntity entity, File parentDir) throws FesaException
  {
    LOGGER.debug("Fixing includes for {}", entity.getName());
    boolean dirty = false;
    Document doc = entity.getXmlDocument();
    File workspace = parentDir.getParentFile().getParentFile();
    Version fesaVersion = entity.getFesaVersion();

    // Built as a detached element in the entity's own document; it replaces the current include
    // node only when fixIncludeNode finds a difference.
    Node includeNode = doc.createElement("include");

    if (entity instanceof DesignClass)
    {
      DesignClass design = (DesignClass) entity;
      try
      {
        File schema = ResourceLocator.getInstance().getDesignClassSchema(fesaVersion);
        dirty |= fixSchema(design, schema);
      } catch (NoSuchElementException e)
      {
        throw new FesaException("Schema not found");
      }
      Header inheritance = design.getInheritance();
      if (inheritance != null)
      {
        appendInclude(includeNode, workspace, inheritance, fesaVersion, ClassViewsFinder.ViewType.INHERITED);
      }
      List<DesignClassHeader> compositions = design.getCompositions();
      for (DesignClassHeader h : compositions)
      {
        appendInclude(includeNode, workspace, h, fesaVersion, ClassViewsFinder.ViewType.COMPOSED);
      }
      List<DesignClassHeader> associations = design.getAssociations();
      for (DesignClassHeader h : associations)
      {
        // A null include node means nothing is appended for associations; only the view lookup
        // inside appendInclude runs.
        appendInclude(null, workspace, h, fesaVersion, ClassViewsFinder.ViewType.ASSOCIATED);
      }
      dirty |= fixIncludeNode(design, includeNode);
    } else if (entity instanceof DeployUnit)
    {
      DeployUnit deploy = (DeployUnit) entity;

      try
      {
        File schema = ResourceLocator.getInstance().getDeployUnitSchema(fesaVersion);
        dirty |= fixSchema(deploy, schema);
      } catch (NoSuchElementException e)
      {
        throw new FesaException("Schema not found");
      }

      List<DesignClassHeader> classes = deploy.getClasses();
      for (DesignClassHeader h : classes)
      {
        // Each deployed class contributes its scheduling view and, below FESA 4.0.0, its
        // associated view, in that order.
        appendInclude(includeNode, workspace, h, fesaVersion, ClassViewsFinder.ViewType.SCHEDULING);
        appendInclude(includeNode, workspace, h, fesaVersion, ClassViewsFinder.ViewType.ASSOCIATED);
        dirty |= fixClassPath(h, workspace);
      }
      dirty |= fixIncludeNode(deploy, includeNode);

    } else if (entity instanceof InstantiationClass)
    {
      // The project is three directories above parentDir. Example: a parentDir named X gives
      // generated/xml/X-InstantiationSchemaFEC.xsd inside it.
      File project = parentDir.getParentFile().getParentFile().getParentFile();
      File schema = new File(project, "generated" + File.separator + "xml" + File.separator + parentDir.getName() + "-InstantiationSchemaFEC.xsd");
      dirty |= fixSchema(entity, schema);
      // A missing generated schema becomes an exception, which fix() turns into an error result.
      if (!schema.exists())
      {
        throw new FesaException("Schema " + schema + " not found");
      }
    } else if (entity instanceof DocumentationClass)
    {
      try
      {
        File schema = ResourceLocator.getInstance().getDocumentationClassSchema(fesaVersion);
        dirty |= fixSchema(entity, schema);
      } catch (NoSuchElementException e)
      {
        throw new FesaException("Schema not found");
      }
    }
    return dirty;
  }

  /**
   * If the current schema cannot be read it counts as null, so the expected schema is always set.
   * File.equals compares path strings, so the same file written differently also counts as a
   * change.
   */
  private boolean fixSchema(FesaEntity entity, File schema) throws FesaException
  {
    boolean dirty = false;
    File currentSchema = null;
    try
    {
      currentSchema = entity.getSchema();
    } catch (FesaException e)
    {
      // Leave null
    }
    if (!schema.equals(currentSchema))
    {
      entity.setSchema(schema);
      dirty = true;
    }
    return dirty;
  }

  /**
   * With no current include node, the entity is dirty only when at least one include was built.
   * Otherwise the two lists must match in length and, position by position, in href. Any
   * non-element child counts as a difference. Example: two current includes against three new ones
   * is dirty; same hrefs in another order is also dirty.
   */
  private boolean fixIncludeNode(FesaEntity entity, Node includeNode) throws FesaException
  {
    boolean dirty = false;
    Node currentIncludeNode = entity.getIncludeNode();
    if (currentIncludeNode == null)
    {
      if (includeNode.hasChildNodes())
      {
        dirty = true;
      }
    } else
    {
      NodeList includes = includeNode.getChildNodes();
      NodeList currentIncludes = currentIncludeNode.getChildNodes();
      if (includes.getLength() == currentIncludes.getLength())
      {
        for (int i = 0, length = includes.getLength(); !dirty && i < length; i++)
        {
          Node includeItem = includes.item(i);
          Node currentItem = currentIncludes.item(i);
          dirty = !(includeItem instanceof Element) || !(currentItem instanceof Element) || !((Element) includeItem).getAttribute(INCLUDE_HREF).equals(((Element) currentItem).getAttribute(INCLUDE_HREF));
        }
      } else
      {
        dirty = true;
      }
    }
    if (dirty)
    {
      entity.setIncludeNode(includeNode);
    }
    return dirty;
  }

  /**
   * Example: an associated view is included for FESA 3.1.0 but dropped for 4.0.0 and later. A view
   * file that does not exist raises a FesaXmlException tied to the header's XML, so the error
   * points at the offending class.
   */
  private void appendInclude(Node includeNode, File workspace, Header header, Version fesaVersion, ClassViewsFinder.ViewType viewType) throws FesaException
  {
    File external = ClassViewsFinder.getView(workspace, header, viewType);

    if (includeNode != null)
    {
      if (viewType == ClassViewsFinder.ViewType.ASSOCIATED && fesaVersion.greaterOrEqual(new Version("4.0.0")))
      {
        external = null;
      }
      if (external != null)
      {
        if (!external.exists())
        {
          throw new FesaXmlException("External document " + external.getName() + " for " + header.getName() + " v" + header.getVersion() + " not found. " + HELP, header.getHeaderRoot());
        } else
        {
          LOGGER.trace("Including file {}", external.getAbsolutePath());
          Document doc = includeNode.getOwnerDocument();
          Element include = doc.createElement(INCLUDE_TAG);
          include.setAttribute(INCLUDE_XMLNS, INCLUDE_XMLNS_VALUE);
          include.setAttribute(INCLUDE_HREF, external.getAbsolutePath());
          includeNode.appendChild(include);
        }
      }
    }
  }

  /**
   * Returns true only for associated views whose FESA version falls outside
   * ASSOCIATION_VERSIONRANGE.
   */
  private boolean skipExternal(Version fesaVersion, ClassViewsFinder.ViewType viewType)
  {
    if (viewType == ClassViewsFinder.ViewType.ASSOCIATED && !ASSOCIATION_VERSIONRANGE.contains(fesaVersion))
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Update the path of a class header to its local project or, if not found locally, to its released binary location.
   * 
   * @param header
   *          The class header to update.
   * @param workspace
   *          Workspace where local class projects are searched.
   * @return true if the path was changed.
   */
  private boolean fixClassPath(DesignClassHeader header, File workspace) throws FesaException
  {
    boolean modified = false;

    String className = header.getName();
    Version classVersion = header.getVersion();
    String currentPath = header.getPath();

    // Both lookups run, but a local project always takes precedence over a released one.
    FesaDocument localClass = ClassProjectLocator.getLocalClass(workspace, className, classVersion);
    FesaDocument releasedClass = ClassProjectLocator.getReleasedClass(className, classVersion);

    String path = null;

    if (localClass != null)
    {
      // Use real path
      File pathFile = localClass.getProjectPath();
      try
      {
        // Canonical path resolves links and relative parts; on IOException the absolute path is
        // used instead.
        path = pathFile.getCanonicalPath();
      } catch (IOException e)
      {
        path = pathFile.getAbsolutePath();
      }
    } else
    {
      if (releasedClass != null)
      {
        // Binary
        path = releaseManager.getClassBinaryPath() + className + File.separator + classVersion;
      } else
      {
        throw new FesaXmlException("Class " + className + " v" + classVersion + " not found. " + HELP, header.getHeaderRoot());
      }
    }

    // The header is only rewritten when the path differs, so an already correct path does not make
    // the entity dirty.
    if (path != null && !path.equals(currentPath))
    {
      header.setPath(path);
      modified = true;
    }
    return modified;
  }

  public void setVersionManager(VersionManager versionManager)
  {
    this.versionManager = versionManager;
  }

  public void setReleaseManager(ReleaseManager releaseManager)
  {
    this.releaseManager = releaseManager;
    // The released classes and their views are looked up through the service.
    ServiceLocator.registerService(ReleaseManager.class, releaseManager);
  }

}
