// Stand-in for the tick database client (lansaren.qsrv): a nested object field type; the Java class is null when unknown.
package lansaren.qsrv.hf.pub.md;

public final class ClassDataType extends DataType {
    public ClassDataType(Class<?> javaClass) {
        super("OBJECT(" + (javaClass == null ? "" : javaClass.getName()) + ")");
    }
}
