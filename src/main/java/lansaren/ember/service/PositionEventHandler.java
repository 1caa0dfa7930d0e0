/*
 * Single-method callback through which position reports are delivered.
 */
package lansaren.ember.service;

import lansaren.ember.message.trade.oms.PositionReport;

/**
 * Receives position reports.
 */
public interface PositionEventHandler {

    void onPositionReport(PositionReport report);
}
