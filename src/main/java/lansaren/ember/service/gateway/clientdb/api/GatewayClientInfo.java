package lansaren.ember.service.gateway.clientdb.api;

import lansaren.anvil.util.annotation.Hashed;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.annotation.Required;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class GatewayClientInfo {
    @Optional
    private int id;

    /**
     * This is a deprecated way to attach a remote client to the incoming FIX gateway.
     * We recommend a new Multi-CustomerId FIX gateways - {@link GatewayClientInfo#setCustomerIds}
     */
    @Optional
    @Deprecated
    private String customerId;

    /**
     * List of custom Ids that this FIX session serves. Imagine it like one session ID can be mapped to serve different customers with different custom Ids.
     * Optional: for backward compatibility with 1 to 1 sessions and customer id bindings.
     */
    @Optional
    private List<String> customerIds = new ArrayList<>();

    @Required
    private String senderCompId;
    @Required
    private int port;
    @Optional
    @Hashed
    private String password;
    @Optional
    private String remoteAddress;
    @Optional
    private String gatewayName;
    @Optional
    private GatewayType gatewayType;

    public GatewayClientInfo() {
    }

    public GatewayClientInfo(int id, String senderCompId, int port) {
        this.id = id;
        this.senderCompId = senderCompId;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public void setId(int clientId) {
        this.id = clientId;
    }

    public String getSenderCompId() {
        return senderCompId;
    }

    public void setSenderCompId(String senderCompId) {
        this.senderCompId = senderCompId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public GatewayType getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(GatewayType gatewayType) {
        this.gatewayType = gatewayType;
    }

    /**
     * @return list of supported customer IDs
     */
    public List<String> getCustomerIds() {
        // The legacy single customerId is returned as a fresh one-element list, so adding to it
        // does not change this object.
        if (customerId == null) return this.customerIds;
        // Setting both the legacy and the list form is rejected, but only when the list is
        // non-empty.
        if (customerIds != null && !customerIds.isEmpty())
            throw new IllegalArgumentException("You cannot use both legacy 'customerId' and newer 'customerIds' parameters for the FIX session " + senderCompId);

        List<String> result = new ArrayList<>();
        result.add(customerId);
        return result;
    }

    /**
     * @deprecated This is a deprecated way to attach a remote client to the incoming FIX gateway.
     * We recommend a new Multi-CustomerId FIX gateways - @see {@link #setCustomerIds}
     */
    @SuppressWarnings("unused")
    @Deprecated
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerIds(@Nonnull List<String> customerIds) {
        if (customerIds == null)
            throw new IllegalArgumentException("null customerIds");

        // The caller's list is stored as-is, not copied, so later changes to it show up here.
        this.customerIds = customerIds;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("GatewayClientInfo");
        sb.append("{id=").append(id);
        // Uses getCustomerIds(), so toString throws when both customer ID forms are set.
        sb.append(", customerIds='").append(getCustomerIds()).append('\'');
        sb.append(", senderCompId='").append(senderCompId).append('\'');
        sb.append(", port=").append(port);
        sb.append(", password='").append(password).append('\'');
        sb.append(", remoteAddress='").append(remoteAddress).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
