// Stand-in for the maker's FIX engine (lansaren.efix): the sequence numbers of an endpoint session, kept in memory.
package lansaren.efix.endpoint.state;

public class SessionState {
    private int nextSenderSeqNum = 1;
    private int nextTargetSeqNum = 1;

    public int nextSenderSeqNum() {
        return nextSenderSeqNum;
    }

    public int nextTargetSeqNum() {
        return nextTargetSeqNum;
    }

    public void nextSenderSeqNum(int value) {
        nextSenderSeqNum = value;
    }

    public void nextTargetSeqNum(int value) {
        nextTargetSeqNum = value;
    }
}
