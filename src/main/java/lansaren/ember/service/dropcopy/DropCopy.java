/*
 * A service type that handles order events and is also a ReliableService.
 */
package lansaren.ember.service.dropcopy;

import lansaren.anvil.service.ReliableService;
import lansaren.ember.service.OrderEventHandler;

public interface DropCopy extends OrderEventHandler, ReliableService {
}
