/*
 * Read-only pair made of an integer key and a text value.
 */
package lansaren.ember.message.trade;

public interface CustomAttribute {
    int getKey();
    CharSequence getValue();
}
