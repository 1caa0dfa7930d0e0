// Stand-in for the tick database client (lansaren.qsrv): one field or array element of an undecoded message.
package lansaren.qsrv.hf.pub;

import lansaren.qsrv.hf.pub.codec.UnboundDecoder;

public interface ReadableValue {
    boolean isNull();

    long getLong();

    boolean getBoolean();

    double getDouble();

    char getChar();

    String getString();

    UnboundDecoder getFieldDecoder();

    int getArrayLength();

    ReadableValue nextReadableElement();
}
