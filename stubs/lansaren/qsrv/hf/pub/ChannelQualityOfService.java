// Stand-in for the tick database client (lansaren.qsrv): channel quality of service (kept, not acted on by the file stand-in).
package lansaren.qsrv.hf.pub;

public enum ChannelQualityOfService {
    MAX_THROUGHPUT
}
