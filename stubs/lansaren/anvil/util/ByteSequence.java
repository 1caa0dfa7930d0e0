// Stand-in for the maker's utility library (lansaren.anvil.util): ASCII text, one byte per character.
package lansaren.anvil.util;

public interface ByteSequence extends CharSequence {
}
