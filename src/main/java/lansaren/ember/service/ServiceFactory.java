package lansaren.ember.service;

/**
 * Creates a service from its context.
 */
public interface ServiceFactory<S, C> {

    /**
     * Called with the context of one service, and returns that service.
     */
    S create(C context);
}
