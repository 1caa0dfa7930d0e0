// Stand-in for the maker's FIX engine (lansaren.efix): the CompIDs and SubIDs naming an endpoint session.
package lansaren.efix;

public final class SessionId {
    private final String senderCompId;
    private final String senderSubId;
    private final String targetCompId;
    private final String targetSubId;

    public SessionId(String senderCompId, String senderSubId, String targetCompId, String targetSubId) {
        this.senderCompId = senderCompId;
        this.senderSubId = senderSubId;
        this.targetCompId = targetCompId;
        this.targetSubId = targetSubId;
    }

    public String senderCompId() {
        return senderCompId;
    }

    public String senderSubId() {
        return senderSubId;
    }

    public String targetCompId() {
        return targetCompId;
    }

    public String targetSubId() {
        return targetSubId;
    }
}
