// Stand-in for the tick database client (lansaren.qsrv): a text field type, plain (UTF8) or packed in a long (ALPHANUMERIC(10)).
package lansaren.qsrv.hf.pub.md;

public final class VarcharDataType extends DataType {
    public static final VarcharDataType UTF8 = new VarcharDataType("UTF8");
    public static final VarcharDataType ALPHANUMERIC = new VarcharDataType("ALPHANUMERIC(10)");

    private VarcharDataType(String encoding) {
        super(encoding);
    }
}
