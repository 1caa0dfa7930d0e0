// Stand-in for the maker's service framework (lansaren.anvil.service): a named service with an alphanumeric id.
package lansaren.anvil.service;

import lansaren.anvil.util.Disposable;
import lansaren.anvil.util.annotation.Alphanumeric;

public interface Service extends Disposable {

    @Alphanumeric
    long getId();

    String getName();
}
