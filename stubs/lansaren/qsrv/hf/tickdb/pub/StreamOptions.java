// Stand-in for the tick database client (lansaren.qsrv): the settings of a new stream; only its record classes are kept, they limit what loaders may write.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;

public class StreamOptions {
    private RecordClassDescriptor[] types;

    public StreamOptions(StreamScope scope, String name, String description, int distributionFactor) {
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
