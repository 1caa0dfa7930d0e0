/*
 * Lists the option types an option update can carry, such as American or European.
 */
package lansaren.ember.message.smd;

public enum OptionType {
    AMERICAN, EUROPEAN, EXOTIC, BERMUDIAN, DIGITAL
}
