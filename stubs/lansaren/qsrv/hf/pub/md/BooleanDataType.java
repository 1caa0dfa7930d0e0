// Stand-in for the tick database client (lansaren.qsrv): a Boolean field type.
package lansaren.qsrv.hf.pub.md;

public final class BooleanDataType extends DataType {
    public static final BooleanDataType INSTANCE = new BooleanDataType();

    private BooleanDataType() {
        super("BOOLEAN");
    }
}
