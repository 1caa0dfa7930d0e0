// Stand-in for the tick database message classes (lansaren.timebase.api.messages): an index.
package lansaren.timebase.api.messages.securities;

public class Index extends GenericInstrument {
}
