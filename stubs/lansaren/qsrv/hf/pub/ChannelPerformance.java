// Stand-in for the tick database client (lansaren.qsrv): how a channel trades CPU for latency (kept, not acted on by the file stand-in).
package lansaren.qsrv.hf.pub;

public enum ChannelPerformance {
    MIN_CPU_USAGE, LATENCY_CRITICAL
}
