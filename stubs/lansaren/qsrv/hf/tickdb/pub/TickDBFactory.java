// Stand-in for the tick database client (lansaren.qsrv): opens a database by URL; -Dtimebase.home=<folder> points dxtick:// URLs at a data folder.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.tickdb.impl.FileTickDB;

import java.io.File;

public final class TickDBFactory {
    public static final String HOME_PROPERTY = "timebase.home";

    private TickDBFactory() {
    }

    /** The database, already open; a read-only one refuses to create streams and loaders. */
    public static RemoteTickDB openFromUrl(String url, boolean readOnly) {
        if (!url.startsWith("dxtick://"))
            throw new IllegalArgumentException("Not a TimeBase URL: " + url);
        String home = System.getProperty(HOME_PROPERTY);
        if (home == null)
            throw new IllegalStateException("TimeBase " + url + ": set -D" + HOME_PROPERTY + "=<data folder>");
        return new FileTickDB(url, new File(home), readOnly);
    }
}
