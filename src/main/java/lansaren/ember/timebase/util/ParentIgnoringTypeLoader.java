package lansaren.ember.timebase.util;

import lansaren.qsrv.hf.pub.TypeLoader;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;

/**
 * Binds each record class to the Java class of the same name as Ember's own class loader finds it, so the thread's
 * context class loader (that of a hosting parent) plays no part.
 */
public final class ParentIgnoringTypeLoader implements TypeLoader {
    public static final ParentIgnoringTypeLoader INSTANCE = new ParentIgnoringTypeLoader();

    private ParentIgnoringTypeLoader() {
    }

    @Override
    public Class<?> load(RecordClassDescriptor type) throws ClassNotFoundException {
        // With initialize set to false, the class is found but its static initializers do not run
        // here.
        return Class.forName(type.getName(), false, ParentIgnoringTypeLoader.class.getClassLoader());
    }
}
