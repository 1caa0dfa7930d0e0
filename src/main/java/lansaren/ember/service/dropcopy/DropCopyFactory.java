/*
 * Creates DropCopy services from a DropCopyContext.
 */
package lansaren.ember.service.dropcopy;

import lansaren.ember.service.ServiceFactory;

public interface DropCopyFactory extends ServiceFactory<DropCopy, DropCopyContext> {}
