package lansaren.ember.service.oms.position;

import lansaren.ember.message.risk.ProjectionKey;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Reads a projection path from its text, for example "Account[A1]/Symbol[AAPL]", and holds the
 * result until the next parse. An empty or null text is the root. Not thread-safe.
 */
public final class ProjectionPathParser extends ProjectionPath {

    private final ArrayList<String> values = new ArrayList<>();
    private Projection projection = Projection.ROOT;

    /**
     * @param projections finds a configured projection by its name, such as "Account/Symbol", or gives null
     * @throws IllegalArgumentException if the text is malformed, names an unknown key or a projection that is not configured
     */
    public void parse(CharSequence text, Function<CharSequence, Projection> projections) {
        // Reset before reading so that a result never mixes values from two texts.
        values.clear();
        projection = Projection.ROOT;

        String path = text == null ? "" : text.toString();
        StringBuilder name = new StringBuilder();
        int start = 0;
        while (start < path.length()) {
            int open = path.indexOf('[', start);
            int close = open < 0 ? -1 : path.indexOf(']', open);
            // Each segment must be Key[Value], followed by the end of the text or '/'. A missing
            // '[' leaves close at -1 and is rejected here.
            if (close < 0 || (close + 1 < path.length() && path.charAt(close + 1) != '/'))
                throw new IllegalArgumentException("Malformed projection path \"" + path + "\": expected Key[Value]/Key[Value]...");

            String key = path.substring(start, open);
            try {
                // This only validates the key name; the projection itself is looked up by the
                // joined name below.
                ProjectionKey.valueOf(key);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Unknown projection key \"" + key + "\" in projection path \"" + path + '"');
            }
            values.add(path.substring(open + 1, close));
            if (name.length() > 0)
                name.append('/');
            name.append(key);
            // Skips the ']' and the following '/'.
            start = close + 2;
        }

        // With no segments the root stays, and the lookup is not asked. For example,
        // "Account[A1]/Symbol[AAPL]" gives the values A1 and AAPL and the name "Account/Symbol".
        if (!values.isEmpty()) {
            Projection found = projections.apply(name);
            if (found == null)
                throw new IllegalArgumentException("Projection " + name + " of path \"" + path + "\" is not configured");
            projection = found;
        }
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public CharSequence getProjectionValue(int index) {
        return values.get(index);
    }
}
