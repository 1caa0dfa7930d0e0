// Stand-in for the maker's service framework (lansaren.anvil.message): a ShutdownResponse with setters.
package lansaren.anvil.message;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;

public class MutableShutdownResponse implements ShutdownResponse {

    @Alphanumeric private long serviceId = Long.MIN_VALUE;

    @Override
    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(@Alphanumeric long serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        return "ShutdownResponse{\"serviceId\": " + AlphanumericCodec.decode(serviceId) + "}";
    }
}
