// Stand-in for the tick database client (lansaren.qsrv): a record class, its name and fields; equal when both match.
package lansaren.qsrv.hf.pub.md;

import lansaren.qsrv.hf.pub.codec.NonStaticFieldInfo;

import java.util.Arrays;

public final class RecordClassDescriptor {
    private final String name;
    private final NonStaticFieldInfo[] fields;

    public RecordClassDescriptor(String name, NonStaticFieldInfo[] fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public NonStaticFieldInfo[] getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RecordClassDescriptor && name.equals(((RecordClassDescriptor) other).name) &&
            Arrays.equals(fields, ((RecordClassDescriptor) other).fields);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Arrays.hashCode(fields);
    }
}
