// Stand-in for the tick database client (lansaren.qsrv): a binary (FLOAT) or decimal (DECIMAL64) floating-point field type.
package lansaren.qsrv.hf.pub.md;

public final class FloatDataType extends DataType {
    public static final FloatDataType FLOAT = new FloatDataType("FLOAT");
    public static final FloatDataType DECIMAL64 = new FloatDataType("DECIMAL64");

    private FloatDataType(String encoding) {
        super(encoding);
    }
}
