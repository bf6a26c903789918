package cern.fesa.model.instance;

/**
 * An event configuration of timer elements.
 */
public interface TimerEventConfig<E extends TimerEventElement> extends EventConfig<E> {
}
