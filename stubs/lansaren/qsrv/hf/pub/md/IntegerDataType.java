// Stand-in for the tick database client (lansaren.qsrv): a Integer field type.
package lansaren.qsrv.hf.pub.md;

public final class IntegerDataType extends DataType {
    public static final IntegerDataType INSTANCE = new IntegerDataType();

    private IntegerDataType() {
        super("INT64");
    }
}
