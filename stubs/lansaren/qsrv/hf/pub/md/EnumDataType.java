// Stand-in for the tick database client (lansaren.qsrv): an enum field type, stored as the constant's name.
package lansaren.qsrv.hf.pub.md;

public final class EnumDataType extends DataType {
    public EnumDataType(Class<?> enumClass) {
        super("ENUM(" + enumClass.getName() + ")");
    }
}
