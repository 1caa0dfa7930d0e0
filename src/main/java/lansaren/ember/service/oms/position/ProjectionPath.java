package lansaren.ember.service.oms.position;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.ember.message.risk.ProjectionKey;

/**
 * A projection with a value for each of its keys, for example "Account[A1]/Symbol[AAPL]": the
 * address of one node of the risk tree. ProjectionPathParser reads this text form back.
 */
public abstract class ProjectionPath {

    /**
     * The shared root path has no keys and no values.
     */
    public static final ProjectionPath ROOT = new ConstProjectionPath(Projection.ROOT, new String[0]);

    /**
     * Any path without keys counts as the root, whatever its class.
     */
    public static boolean isRoot(ProjectionPath path) {
        return path.size() == 0;
    }

    public abstract Projection getProjection();

    public abstract CharSequence getProjectionValue(int index);

    public int size() {
        return getProjection().size();
    }

    public ProjectionKey getProjectionKey(int index) {
        return getProjection().getProjectionKey(index);
    }

    public ProjectionKey getLastProjectionKey() {
        return getProjection().getLastProjectionKey();
    }

    /**
     * The root writes nothing, which the parser reads back as the root.
     */
    public void appendPath(AsciiStringBuilder builder) {
        for (int i = 0; i < size(); i++) {
            if (i > 0)
                builder.append('/');
            builder.append(getProjectionKey(i).name()).append('[').append(getProjectionValue(i)).append(']');
        }
    }

    @Override
    public String toString() {
        AsciiStringBuilder builder = new AsciiStringBuilder();
        appendPath(builder);
        return builder.toString();
    }
}
