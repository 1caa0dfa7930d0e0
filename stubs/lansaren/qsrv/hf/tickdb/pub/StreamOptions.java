// Stand-in for the tick database client (lansaren.qsrv): the settings of a new stream; its record classes limit what loaders may write.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;

public class StreamOptions {
    public final StreamScope scope;
    public final String name;
    public final String description;
    public final int distributionFactor;
    private RecordClassDescriptor[] types;

    public StreamOptions(StreamScope scope, String name, String description, int distributionFactor) {
        this.scope = scope;
        this.name = name;
        this.description = description;
        this.distributionFactor = distributionFactor;
    }

    public void setFixedType(RecordClassDescriptor type) {
        this.types = new RecordClassDescriptor[] {type};
    }

    public void setPolymorphic(RecordClassDescriptor... types) {
        this.types = types;
    }

    public RecordClassDescriptor[] getTypes() {
        return types;
    }
}
