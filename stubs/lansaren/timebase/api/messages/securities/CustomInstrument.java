// Stand-in for the tick database message classes (lansaren.timebase.api.messages): an instrument of a user-defined kind.
package lansaren.timebase.api.messages.securities;

public class CustomInstrument extends GenericInstrument {
    private CharSequence customType;

    public CharSequence getCustomType() {
        return customType;
    }
}
