/*
 * Two cancel scopes, named ALL and SOURCE.
 */
package lansaren.ember.message.trade;

public enum MassCancelType {
    ALL, SOURCE
}
