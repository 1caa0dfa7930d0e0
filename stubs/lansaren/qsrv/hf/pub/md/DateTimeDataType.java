// Stand-in for the tick database client (lansaren.qsrv): a DateTime field type.
package lansaren.qsrv.hf.pub.md;

public final class DateTimeDataType extends DataType {
    public static final DateTimeDataType INSTANCE = new DateTimeDataType();

    private DateTimeDataType() {
        super("TIMESTAMP");
    }
}
