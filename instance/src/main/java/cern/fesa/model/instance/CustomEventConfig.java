package cern.fesa.model.instance;

/**
 * An event configuration of custom elements.
 */
public interface CustomEventConfig<E extends CustomEventElement> extends EventConfig<E> {
}
