// Stand-in for the maker's service framework (lansaren.anvil.message): a service's answer that it has shut down (type 3).
package lansaren.anvil.message;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ShutdownResponse {

    @Alphanumeric long getServiceId();
}
