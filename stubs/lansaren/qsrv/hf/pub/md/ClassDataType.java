// Stand-in for the tick database client (lansaren.qsrv): a nested object field type; the Java class is null when unknown.
package lansaren.qsrv.hf.pub.md;

public final class ClassDataType extends DataType {
    private final Class<?> javaClass;

    public ClassDataType(Class<?> javaClass) {
        super("OBJECT(" + (javaClass == null ? "" : javaClass.getName()) + ")");
        this.javaClass = javaClass;
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }
}
