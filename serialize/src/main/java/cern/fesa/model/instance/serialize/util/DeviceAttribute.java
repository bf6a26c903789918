package cern.fesa.model.instance.serialize.util;

/**
 * The configuration attributes written for every device; the text of each is the element name.
 */
public enum DeviceAttribute {
  CYCLE_BOUND("cycleBound"),
  TIMING_DOMAIN("timingDomain"),
  MAIN_MUX_CRITERION("mainMuxCriterion"),
  ACCELERATOR_ZONE("acceleratorZone"),
  ACCELERATOR("accelerator"),
  DESCRIPTION("description");

  private final String tag;

  private DeviceAttribute(String tag) {
    this.tag = tag;
  }

  @Override
  public String toString() {
    return this.tag;
  }
}
