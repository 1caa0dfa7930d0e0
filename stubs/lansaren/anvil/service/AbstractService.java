// Stand-in for the maker's service framework (lansaren.anvil.service): a service with a fixed id and name.
package lansaren.anvil.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public abstract class AbstractService implements Service {

    @Alphanumeric
    private final long id;
    private final String name;

    protected AbstractService(@Alphanumeric long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
