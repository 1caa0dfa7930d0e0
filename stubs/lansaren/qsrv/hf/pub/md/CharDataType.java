// Stand-in for the tick database client (lansaren.qsrv): a Char field type.
package lansaren.qsrv.hf.pub.md;

public final class CharDataType extends DataType {
    public static final CharDataType INSTANCE = new CharDataType();

    private CharDataType() {
        super("CHAR");
    }
}
