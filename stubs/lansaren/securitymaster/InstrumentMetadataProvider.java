// Stand-in for the maker's security master service (lansaren.securitymaster): a remote source of instrument metadata (no member is used here).
package lansaren.securitymaster;

public interface InstrumentMetadataProvider {
}
