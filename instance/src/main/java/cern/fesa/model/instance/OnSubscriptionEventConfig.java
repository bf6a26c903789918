package cern.fesa.model.instance;

/**
 * An event configuration of on-subscription elements.
 */
public interface OnSubscriptionEventConfig<E extends OnSubscriptionEventElement> extends EventConfig<E> {
}
