/*
 * Immutable record of an instantiation's header data, whose getters return the components
 * unchanged to satisfy Information.
 */
package cern.fesa.model.instance.mutable.impl;

import cern.fesa.model.instance.Information;

/**
 * The information header of an instantiation; the FEC name may be null.
 */
public record InformationImpl(String deployUnitName, String deployUnitVersion, String fecName, String serverName, long timestamp, String fesaVersion) implements Information {

  /**
   * Every String component is stored unchecked, so a null passed to the constructor comes back
   * from its getter.
   */
  @Override
  public String getDeployUnitName() {
    return this.deployUnitName;
  }

  @Override
  public String getDeployUnitVersion() {
    return this.deployUnitVersion;
  }

  @Override
  public String getFecName() {
    return this.fecName;
  }

  @Override
  public String getServerName() {
    return this.serverName;
  }

  @Override
  public long getTimestamp() {
    // A primitive long, so unlike the String components it can never be null.
    return this.timestamp;
  }

  @Override
  public String getFesaVersion() {
    return this.fesaVersion;
  }
}
