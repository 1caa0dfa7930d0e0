/*
 * Combines the order, session, position, risk, shutdown and service API handler interfaces into
 * one reliable service contract. It gives that contract a fixed name, a numeric id and a logger
 * shared by every implementation.
 */
package lansaren.ember.service.bus;

import lansaren.anvil.service.ReliableService;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.PositionEventHandler;
import lansaren.ember.service.RiskEventHandler;
import lansaren.ember.service.ServiceApiHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

public interface MessageBusService extends OrderEventHandler, SessionEventHandler, PositionEventHandler,
        RiskEventHandler, ShutdownRequestHandler, ServiceApiHandler, ReliableService {

    String NAME = "MSGBUS";
    /**
     * Computed from NAME by AlphanumericCodec, so changing NAME also changes ID.
     */
    long ID = AlphanumericCodec.encode(NAME);

    Log LOG = LogFactory.getLog(MessageBusService.class);

}
