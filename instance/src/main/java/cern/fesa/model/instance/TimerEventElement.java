package cern.fesa.model.instance;

/**
 * A timer that fires with a period.
 */
public interface TimerEventElement {

  Integer getPeriod();
}
