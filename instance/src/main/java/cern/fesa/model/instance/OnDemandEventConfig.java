package cern.fesa.model.instance;

/**
 * An event configuration of on-demand elements.
 */
public interface OnDemandEventConfig<E extends OnDemandEventElement> extends EventConfig<E> {
}
