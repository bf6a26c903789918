package cern.fesa.model.instance;

/**
 * An event configuration of timing elements.
 */
public interface TimingEventConfig<E extends TimingEventElement> extends EventConfig<E> {
}
