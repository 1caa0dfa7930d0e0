// Stand-in for the tick database client (lansaren.qsrv): a QQL query parameter (the stand-in's queries take none).
package lansaren.qsrv.hf.tickdb.pub.query;

public final class Parameter {
    private Parameter() {
    }
}
