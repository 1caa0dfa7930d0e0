// Stand-in for the tick database client (lansaren.qsrv): a database reached by URL, which may lose and regain its connection.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.spi.conn.Disconnectable;

public interface RemoteTickDB extends DXTickDB, Disconnectable {
}
