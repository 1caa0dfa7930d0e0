/*
 * Callback handed a ServiceRegister so it can add its own components.
 */
package lansaren.ember.service.engine;

public interface ServiceRegistrator {

    void register(ServiceRegister serviceRegister);
}
