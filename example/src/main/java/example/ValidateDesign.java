/*
 * Command-line check of one design file: reads it, prints the class name, version and FESA
 * version, then runs seven rules in a fixed order. Before they are listed, the version-gated rules
 * get thresholds: mixing, multiplexed-device and meta-value-item checks at 7.0.0,
 * missing-notification until 8.0.0. Each rule's result prints as "ok" or a count, followed by one
 * indented line per error.
 */
package example;

import cern.fesa.control.validation.internal.ForbiddenMixingValueItemRule;
import cern.fesa.control.validation.internal.ForbiddenNamesRule;
import cern.fesa.control.validation.internal.MetaValueItemsRule;
import cern.fesa.control.validation.internal.MissingNotificationRule;
import cern.fesa.control.validation.internal.MultiplexedDeviceRule;
import cern.fesa.control.validation.internal.SubsetRules;
import cern.fesa.control.validation.internal.ValidationRule;
import cern.fesa.control.validation.internal.VariableDimArrayRule;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.document.FesaDocumentError;
import cern.fesa.model.entity.FesaEntity;

import java.util.List;

/**
 * Reads a design document, prints the class's name and versions, and runs the validation rules on it.
 */
public class ValidateDesign {

  /**
   * args[0] is required; without an argument the array access throws before anything is read.
   */
  public static void main(String[] args) throws Exception {
    FesaDocument document = new FesaDocument(args[0]);
    FesaEntity entity = document.read();
    System.out.println(entity.getName() + " " + entity.getVersion() + " (FESA " + entity.getFesaVersion() + ")");

    ForbiddenMixingValueItemRule mixing = new ForbiddenMixingValueItemRule();
    mixing.setInvalidAfterFesaVersion("7.0.0");
    MultiplexedDeviceRule multiplexed = new MultiplexedDeviceRule();
    multiplexed.setAsOfVersion("7.0.0");
    MetaValueItemsRule meta = new MetaValueItemsRule();
    meta.setAsOfVersion("7.0.0");
    MissingNotificationRule notification = new MissingNotificationRule();
    notification.setUntilVersion("8.0.0");
    List<ValidationRule> rules = List.of(mixing, multiplexed, new ForbiddenNamesRule(), meta, notification,
        new VariableDimArrayRule(), new SubsetRules());

    for (ValidationRule rule : rules) {
      // Unlike the tests, which pass null, this passes the document's project path together with
      // the entity read from it.
      List<FesaDocumentError> errors = rule.execute(document.getProjectPath(), entity);
      System.out.println(rule.getClass().getSimpleName() + ": " + (errors.isEmpty() ? "ok" : errors.size() + " found"));
      for (FesaDocumentError error : errors) {
        System.out.println("  " + error);
      }
    }
  }
}
