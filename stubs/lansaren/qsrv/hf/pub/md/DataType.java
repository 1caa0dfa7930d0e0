// Stand-in for the tick database client (lansaren.qsrv): the type of a record field; equal when class and encoding match.
package lansaren.qsrv.hf.pub.md;

public abstract class DataType {
    private final String encoding;

    protected DataType(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((DataType) other).encoding.equals(encoding);
    }

    @Override
    public int hashCode() {
        return encoding.hashCode();
    }

    @Override
    public String toString() {
        return encoding;
    }
}
