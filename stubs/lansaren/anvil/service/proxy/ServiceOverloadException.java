// Stand-in for the maker's service framework (lansaren.anvil.service.proxy): a proxy refused a message.
package lansaren.anvil.service.proxy;

public final class ServiceOverloadException extends RuntimeException {

    public static final ServiceOverloadException INSTANCE = new ServiceOverloadException();

    private ServiceOverloadException() {
        super("Service is overloaded", null, false, false);
    }
}
