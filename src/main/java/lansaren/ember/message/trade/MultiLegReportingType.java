/*
 * Three reporting modes: single security, individual leg, or multi-leg security.
 */
package lansaren.ember.message.trade;

public enum MultiLegReportingType {
    SINGLE_SECURITY, INDIVIDUAL_LEG_SECURITY, MULTI_LEG_SECURITY
}
