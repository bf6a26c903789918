/*
 * Brings a FESA project document to a target FESA version and optionally rewrites the product
 * versions it records. update first runs "make clean" in the project directory and reads the
 * entity. When the versions differ, it runs the DocumentFixer. It then applies the registered
 * migrators between the two versions and re-reads the migrated document. Both steps feed a single
 * write that happens only if something changed. Migrators are kept in a TreeMap keyed by Version,
 * so range views return them in version order.
 */
package cern.fesa.control.update;

import cern.fesa.control.validation.DocumentFixer;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;
import cern.fesa.utils.process.ProcessUtils;
import cern.fesa.utils.service.ServiceLocator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Updater {

  private static final Logger LOGGER = LoggerFactory.getLogger(Updater.class);

  private final String MAKE_CLEAN = "make clean";

  private NavigableMap<Version, Migrator> migrators = new TreeMap<>();

  // Lazy loaded through ServiceLocator
  private DocumentFixer documentFixer;

  /**
   * Keys each migrator by the version it reports. If two report the same version, the later put
   * replaces the earlier, and a Set gives no defined order between them. A version string that
   * fails to parse only prints the stack trace, and that migrator is left out.
   */
  public void setMigrators(Set<Migrator> migratorSet) {
    for (Migrator m : migratorSet)
    {
      try
      {
        migrators.put(new Version(m.getFesaVersion()), m);
      } catch (FesaException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Looks up the fixer on first use and caches it; the method is synchronized so concurrent first
   * calls do not interleave.
   */
  protected synchronized DocumentFixer getDocumentFixer() {
    if (documentFixer == null)
    {
      documentFixer = ServiceLocator.getService(DocumentFixer.class);
    }
    return documentFixer;
  }

  /**
   * Migrates the FESA version only; product versions are left untouched.
   */
  public void update(FesaDocument fesaDocument, Version fesaVersion) throws FesaException
  {
    update(fesaDocument, fesaVersion, null);
  }

  public void update(FesaDocument fesaDocument, Version fesaVersion, Map<String, Version> productVersions) throws FesaException
  {
    // Make clean the project before migrating; failures are only logged
    try
    {
      ProcessUtils.launchProcess(MAKE_CLEAN, fesaDocument.getProjectPath());
    } catch (Exception e)
    {
      LOGGER.warn("Unable to make clean in {}", fesaDocument.getProjectPath());
    }

    FesaEntity entity = fesaDocument.read();
    Version oldFesaVersion = entity.getFesaVersion();
    boolean modified = false;

    if (!fesaVersion.equals(oldFesaVersion))
    {
      // Normalises schema, includes and ids before any migrator runs; the returned FixResult is
      // not consulted here.
      getDocumentFixer().fix(fesaDocument);

      try
      {
        // Upgrade example: old 3.0.0, target 5.0.0, migrators at 3.0.0, 4.0.0 and 5.0.0. The lower
        // bound is exclusive and the upper inclusive, so 4.0.0 then 5.0.0 run forward.
        if (fesaVersion.greaterThan(oldFesaVersion))
        {
          // Upgrade
          NavigableMap<Version, Migrator> ms = migrators.subMap(oldFesaVersion, false, fesaVersion, true);
          for (Map.Entry<Version, Migrator> entry : ms.entrySet())
          {
            entry.getValue().migrate(fesaDocument, false);
          }
        } else
        {
          // Downgrade
          NavigableMap<Version, Migrator> ms = migrators.subMap(fesaVersion, false, oldFesaVersion, true);
          // Downgrade example: from 5.0.0 to 3.0.0 the same range is walked in reverse. So 5.0.0
          // runs first, then 4.0.0, each with the reverse flag true; 3.0.0 is excluded.
          for (Map.Entry<Version, Migrator> entry : ms.descendingMap().entrySet())
          {
            entry.getValue().migrate(fesaDocument, true);
          }
        }

      } catch (Exception e)
      {
        // Writes back the entity obtained before fixing and migrating, then wraps the cause so
        // callers see a single FesaException.
        fesaDocument.write(entity);
        throw new FesaException("Could not complete migration: " + e.getMessage(), e);
      }

      // Migrators work through the document rather than the entity held here. Dropping the cache
      // and re-reading picks up their output; writing the old entity would overwrite it.
      fesaDocument.invalidateCache();
      entity = fesaDocument.read();
      entity.setFesaVersion(fesaVersion);
      modified = true;
    }

    if (productVersions != null)
    {
      // The |= keeps modified true when the FESA version already changed, even if no product
      // version does.
      modified |= updateProductVersions(entity, productVersions);
    }

    if (modified)
    {
      fesaDocument.write(entity);
    }
  }

  /**
   * Standalone product-version update that writes the document only when a version actually
   * changed.
   */
  public void updateProductVersions(FesaDocument fesaDocument, Map<String, Version> productVersions) throws FesaException
  {
    FesaEntity entity = fesaDocument.read();
    if (updateProductVersions(entity, productVersions))
    {
      fesaDocument.write(entity);
    }
  }

  /**
   * Rewrites the version of the entity itself and of each class header it references, using the
   * map keyed by name. Example: map {A: 2.0.0} with entity A at 1.0.0 sets 2.0.0 and returns true.
   * Names absent from the map, or already equal, are left alone.
   */
  boolean updateProductVersions(FesaEntity entity, Map<String, Version> productVersions) throws FesaException
  {
    boolean modified = false;
    String name = entity.getName();
    Version version = productVersions.get(name);
    if (version != null && !entity.getVersion().equals(version))
    {
      entity.setVersion(version);
      modified = true;
    }
    // Entity types other than DesignClass and DeployUnit have no headers to update.
    List<DesignClassHeader> headers = Collections.emptyList();
    if (entity instanceof DesignClass)
    {
      headers = ((DesignClass) entity).getRelationships();
    } else if (entity instanceof DeployUnit)
    {
      headers = ((DeployUnit) entity).getClasses();
    }
    for (DesignClassHeader header : headers)
    {
      name = header.getName();
      version = productVersions.get(name);
      if (version != null && !header.getVersion().equals(version))
      {
        header.setVersion(version);
        modified = true;
      }
    }
    return modified;
  }
}
