// Stand-in for the maker's binary TCP gateway (lansaren.ebit): the logon of a connection, with the client's application flags.
package lansaren.ebit.core.message;

public final class LogonRequest {

    private final int applicationFlags;

    public LogonRequest(final int applicationFlags) {
        this.applicationFlags = applicationFlags;
    }

    public int getApplicationFlags() {
        return applicationFlags;
    }
}
