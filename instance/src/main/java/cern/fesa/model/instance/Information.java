package cern.fesa.model.instance;

/**
 * The information header of an instantiation.
 */
public interface Information {

  String getDeployUnitName();

  String getDeployUnitVersion();

  String getFecName();

  String getServerName();

  long getTimestamp();

  String getFesaVersion();
}
