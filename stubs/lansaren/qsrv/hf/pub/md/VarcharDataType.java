// Stand-in for the tick database client (lansaren.qsrv): a text field type (alphanumeric longs too).
package lansaren.qsrv.hf.pub.md;

public final class VarcharDataType extends DataType {
    public static final VarcharDataType UTF8 = new VarcharDataType();

    private VarcharDataType() {
        super("UTF8");
    }
}
