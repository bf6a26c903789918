package cern.fesa.control.validation.internal;

import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.FesaEntity;

import java.io.File;
import java.util.List;

/**
 * A rule that a FESA document must keep.
 */
public interface ValidationRule {

  /**
   * @return the errors and warnings the entity gives against this rule
   */
  List<FesaDocumentError> execute(File projectPath, FesaEntity entity);

  /**
   * Fixes the entity where the rule can.
   *
   * @return true if the entity was changed
   */
  boolean fix(File projectPath, FesaEntity entity);
}
