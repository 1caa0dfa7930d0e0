// Stand-in for the tick database client (lansaren.qsrv): a record field, its name and type (and the Java field when bound).
package lansaren.qsrv.hf.pub.codec;

import lansaren.qsrv.hf.pub.md.DataType;

import java.lang.reflect.Field;

public final class NonStaticFieldInfo {
    private final String name;
    private final DataType type;
    private final Field javaField;

    public NonStaticFieldInfo(String name, DataType type, Field javaField) {
        this.name = name;
        this.type = type;
        this.javaField = javaField;
    }

    public String getName() {
        return name;
    }

    public DataType getType() {
        return type;
    }

    Field getJavaField() {
        return javaField;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NonStaticFieldInfo && name.equals(((NonStaticFieldInfo) other).name) && type.equals(((NonStaticFieldInfo) other).type);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + type.hashCode();
    }
}
