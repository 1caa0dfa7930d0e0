// Stand-in for the tick database client (lansaren.qsrv): picks the Java class that a record class is decoded into.
package lansaren.qsrv.hf.pub;

import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;

public interface TypeLoader {
    Class<?> load(RecordClassDescriptor type) throws ClassNotFoundException;
}
