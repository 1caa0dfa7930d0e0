/*
 * Holds a projection path whose projection and values are fixed when it is built. valueOf turns
 * any other path, such as the reusable ProjectionPathParser, into one of these by copying each
 * value to a String.
 */
package lansaren.ember.service.oms.position;

/**
 * A projection path that does not change.
 */
public final class ConstProjectionPath extends ProjectionPath {

    private final Projection projection;
    private final String[] values;

    public ConstProjectionPath(Projection projection, String[] values) {
        // Exactly one value per key is required, so the root projection takes an empty array.
        if (values.length != projection.size())
            throw new IllegalArgumentException("Projection " + projection + " needs " + projection.size() + " values");
        this.projection = projection;
        this.values = values;
    }

    public static ConstProjectionPath valueOf(ProjectionPath path) {
        // A path that is already constant is returned as is, without a copy.
        if (path instanceof ConstProjectionPath)
            return (ConstProjectionPath) path;

        String[] values = new String[path.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = path.getProjectionValue(i).toString();
        return new ConstProjectionPath(path.getProjection(), values);
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public CharSequence getProjectionValue(int index) {
        return values[index];
    }
}
