// Stand-in for the tick database client (lansaren.qsrv): a floating-point field type (decimal longs too).
package lansaren.qsrv.hf.pub.md;

public final class FloatDataType extends DataType {
    public static final FloatDataType FLOAT = new FloatDataType();

    private FloatDataType() {
        super("FLOAT");
    }
}
