/*
 * Names the two option contract sides, put and call.
 */
package lansaren.ember.message.smd;

public enum OptionContractType {
    PUT, CALL
}
