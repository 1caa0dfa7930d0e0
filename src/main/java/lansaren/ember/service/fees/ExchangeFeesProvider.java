package lansaren.ember.service.fees;

/**
 * Source of the fees that venues charge, handed to algorithms through their context.
 */
public interface ExchangeFeesProvider {
}
