/*
 * Factory contract producing MessageBusService instances from a MessageBusServiceContext.
 */
package lansaren.ember.service.bus;

import lansaren.ember.service.ServiceFactory;

public interface MessageBusServiceFactory extends ServiceFactory<MessageBusService, MessageBusServiceContext> {
}
