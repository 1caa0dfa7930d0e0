// Stand-in for the maker's service framework (lansaren.anvil.message): asks a service to shut down (type 2).
package lansaren.anvil.message;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ShutdownRequest {

    @Alphanumeric long getServiceId();
}
