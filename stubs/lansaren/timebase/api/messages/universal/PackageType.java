// Stand-in for the tick database message classes (lansaren.timebase.api.messages): whether a package is a whole book or a change to it.
package lansaren.timebase.api.messages.universal;

public enum PackageType {
    VENDOR_SNAPSHOT, PERIODICAL_SNAPSHOT, INCREMENTAL_UPDATE
}
