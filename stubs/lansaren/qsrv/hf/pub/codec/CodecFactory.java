// Stand-in for the tick database client (lansaren.qsrv): makes decoders for one record class.
package lansaren.qsrv.hf.pub.codec;

import lansaren.qsrv.hf.pub.TypeLoader;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;

public final class CodecFactory {
    public static final CodecFactory COMPILED = new CodecFactory();

    private CodecFactory() {
    }

    public BoundDecoder createFixedBoundDecoder(TypeLoader loader, RecordClassDescriptor type) {
        try {
            return new BoundDecoder(loader.load(type));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No class for record class " + type.getName(), e);
        }
    }

    public UnboundDecoder createFixedUnboundDecoder(RecordClassDescriptor type) {
        return new UnboundDecoder(type);
    }
}
