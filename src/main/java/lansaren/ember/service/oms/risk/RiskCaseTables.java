/*
 * Builds the risk table layout from a list of table definitions and keeps two views of it. One is
 * a map from each projection to its own RiskLimitsTable, used to route a projection path to the
 * matching table for limit lookups. The other is a prefix tree of projection keys, where
 * projections that share leading keys share nodes and a node that ends a defined projection holds
 * that definition. After every definition has been added, the constructor walks the tree once to
 * check that each limit sits on a projection that allows it.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.service.oms.position.InvalidLimitConfigurationException;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.risk.api.NullableProjections;
import lansaren.ember.service.oms.risk.api.RiskLimitDefinition;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskTableDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RiskCaseTables {
    /**
     * Root of the projection key tree, with a null key. Each key of a projection is one level
     * below it, so an empty projection's table is held by the root itself.
     */
    private final RiskProjectionNode                            tableDefinitions = new RiskProjectionNode(null);
    private final NullableProjections                           nullableProjections;
    /**
     * Lookups and the duplicate check both depend on Projection equality, because projections are
     * the map keys here.
     */
    private final Map<Projection, RiskLimitsTable>              limitsTables;
    /**
     * Array copy of the definitions in list order, which iterate and lookup scan by index.
     */
    private final RiskTableDefinition[]                         definitions;
    private final boolean                                       rejectUnmatchedOrders;

    public RiskCaseTables(List<RiskTableDefinition> definitions, NullableProjections nullableProjections, boolean rejectUnmatchedOrders) {
        this.nullableProjections = nullableProjections;
        limitsTables = new HashMap<>(definitions.size());
        this.definitions = definitions.toArray(new RiskTableDefinition[definitions.size()]);

        this.rejectUnmatchedOrders = rejectUnmatchedOrders;

        for(int i = 0, cnt = definitions.size(); i < cnt; i++) {
            addTable(definitions.get(i));
        }

        // Validation runs only after all tables are added, because several rules look at child
        // nodes that later definitions in the list may create.
        tableDefinitions.validate();
    }

    private void addTable(RiskTableDefinition tableDef) {
        Projection projection = tableDef.getProjection();
        // The map is filled in the same call, so a second definition with an equal projection
        // fails here before the tree node is touched.
        if(limitsTables.containsKey(projection))
            throw new IllegalArgumentException("Duplicate table definition: " + projection);

        // Walks the tree from the root, starting at key index 0, and creates any missing nodes
        // along the way.
        tableDefinitions.getOrCreate(projection, 0).setTableDefinition(tableDef);
        limitsTables.put(projection, new RiskLimitsTable(tableDef));
    }

    RiskLimitsTable getLimitsTable(Projection projection) {
        return limitsTables.get(projection);
    }

    /**
     * Unlike getLimitsTable, an unknown projection throws here. A known table can still return
     * null when it has no rows or no row matches the path.
     */
    RiskLimits getRiskLimits(ProjectionPath path) {
        RiskLimitsTable limitsTable = limitsTables.get(path.getProjection());
        if (limitsTable == null)
            throw new IllegalArgumentException("Unknown projection (no such risk table): " + path.getProjection());

        return limitsTable.lookupLimits(path);
    }

    boolean isNullable(ProjectionKey projectionKey) {
        return nullableProjections.isNullable(projectionKey);
    }

    public boolean isRejectUnmatchedOrders() {
        return rejectUnmatchedOrders;
    }

    RiskProjectionNode getRootProjection() {
        return tableDefinitions;
    }

    <Cookie> void iterate(BiConsumer<Projection, Cookie> consumer, Cookie cookie) {
        // Calls the consumer once for each definition, in list order, passing the same cookie each
        // time, so the consumer gets its state through the cookie.
        for (int i = 0; i < definitions.length; i++) {
            consumer.accept(definitions[i].getProjection(), cookie);
        }
    }

    @Nullable
    Projection lookup(@Nonnull final CharSequence projection) {
        // Linear scan in definition order that returns the first projection whose isEquals accepts
        // the text, or null if none does.
        for (int i = 0; i < definitions.length; i++) {
            Projection p = definitions[i].getProjection();
            if (p.isEquals(projection))
                return p;
        }
        return null;
    }

    /**
     * One node of the key tree. Nodes for a projection's intermediate keys have no table
     * definition unless that shorter projection is defined too.
     */
    static class RiskProjectionNode {
        private final ProjectionKey                 projectionKey;
        private final ProjectionMap<RiskProjectionNode> childNodes;

        private RiskTableDefinition                 riskTable;

        RiskProjectionNode(ProjectionKey projectionKey) {
            this.projectionKey = projectionKey;
            this.childNodes = new ProjectionMap<>();
        }

        boolean isCaseTableProjection() {
            return riskTable != null;
        }

        ProjectionKey getProjectionKey() {
            return projectionKey;
        }

        RiskTableDefinition getTableDefinition() {
            return riskTable;
        }

        List<RiskProjectionNode> getSubProjections() {
            return childNodes.values();
        }

        private void setTableDefinition(RiskTableDefinition riskTable) {
            // These checks run only with assertions enabled. Duplicate projections are already
            // rejected by addTable before this is reached.
            assert this.riskTable == null : "Table definition already exists";
            assert riskTable != null : "Null table definition parameter";

            this.riskTable = riskTable;
        }

        /**
         * Recursive walk by key index. For the definitions Account and Account/Symbol, the first
         * walk creates the Account node under the root, and the second walk reuses that node and
         * adds Symbol beneath it.
         */
        private RiskProjectionNode getOrCreate(Projection projection, int index) {
            if (index >= projection.size())
                return this;

            ProjectionKey key = projection.getProjectionKey(index);
            RiskProjectionNode childNode = childNodes.get(key);
            if (childNode == null) {
                childNode = new RiskProjectionNode(key);
                childNodes.put(key, childNode);
            }

            return childNode.getOrCreate(projection, index + 1);
        }

        /**
         * Read-only version of getOrCreate that returns null as soon as a key has no child node.
         */
        private RiskProjectionNode getProjectionNode(Projection projection, int index) {
            if (index >= projection.size())
                return this;

            RiskProjectionNode childNode = childNodes.get(projection.getProjectionKey(index));
            return childNode == null ? null : childNode.getProjectionNode(projection, index + 1);
        }

        /**
         * Checks only this node's own limits, using its direct children, and then recurses. Nodes
         * without a table skip straight to the child checks.
         */
        private void validate() {
            if (riskTable != null) {
                Projection projection = riskTable.getProjection();

                // Validate limits configuration using own projection and own limits only
                List<RiskLimitDefinition> limits = riskTable.getLimits();
                for(int i = 0, cnt = limits.size(); i < cnt; i++) {
                    RiskLimitDefinition limit = limits.get(i);

                    // Limit names not listed here are accepted without placement checks.
                    switch (limit.getName()) {
                        case "MaxSymbolPositions":
                            if(projection.isPositionProjection())
                                throw new InvalidLimitConfigurationException(limit.getName() + " limit can not be associated with instrument projection \"" + projection + '\"');

                            // A child node keyed Symbol or RootSymbol exists only when some
                            // defined projection continues this one with that key. There does not
                            // need to be a table at that child itself.
                            if (childNodes.get(ProjectionKey.Symbol) == null && childNodes.get(ProjectionKey.RootSymbol) == null)
                                throw new InvalidLimitConfigurationException(
                                        limitLabel(projection, null, limit.getName()) +
                                                " limit requires " + limitLabel(projection, ProjectionKey.Symbol, "") + " risk table");
                            break;
                        case "MaxCurrencyPositions":
                        case "MaxShortExposure":
                        case "MaxLongExposure":
                        case "MaxNetExposure":
                        case "MaxGrossExposure":
                        case "MaxShortLongExposure":
                            if(projection.isPositionProjection())
                                throw new InvalidLimitConfigurationException(limit.getName() + " limit can not be associated with instrument projection \"" + projection + '\"');

                            // The exposure and currency-position limits all need a defined
                            // projection that extends this one by Currency.
                            if (childNodes.get(ProjectionKey.Currency) == null)
                                throw new InvalidLimitConfigurationException(
                                        limitLabel(projection, null, limit.getName()) +
                                                " limit requires " + limitLabel(projection, ProjectionKey.Currency, "") + " risk table");
                            break;
                        case "MaxPositionLong":
                        case "MaxPositionShort":
                        case "MaxNetPosition":
                            // These per-position limits are the reverse case: they are allowed
                            // only on position projections.
                            if(!projection.isPositionProjection())
                                throw new InvalidLimitConfigurationException(limit.getName() + " limit at \"" + projection + "\" can only be associated with instrument projection");
                            break;
                        case "MaxPriceDifference":
                        case "MaxSettlementPriceDifference":
                            // Only the last key is checked, so a projection with Currency earlier
                            // in its path and another key last is allowed.
                            if (projection.getLastProjectionKey() == ProjectionKey.Currency)
                                throw new InvalidLimitConfigurationException(limit.getName() + " limit at \"" + projection + "\" cannot be associated with Currency projection");
                            break;
                    }
                }
            }

            if (childNodes.size() > 0) {
                // Applies to intermediate nodes as well, so a terminal key can never appear
                // anywhere except at the end of a defined projection.
                if (Projection.isTerminalProjection(projectionKey))
                    throw new InvalidLimitConfigurationException(projectionKey + " projection cannot have sub-projections");

                for (RiskProjectionNode childNode : childNodes.values())
                    childNode.validate();
            }
        }

        /**
         * Builds a quoted label made of the projection text, then '/' and the key when a key is
         * given, then ":[name]". The slash is left out for an empty projection, so the key follows
         * the quote directly.
         */
        private String limitLabel(Projection projection, ProjectionKey key, String limitName) {
            StringBuilder sb = new StringBuilder();
            sb.append('"').append(projection);
            if (key != null) {
                if (projection.size() > 0)
                    sb.append('/');
                sb.append(key);
            }
            sb.append(":[").append(limitName).append("]\"");
            return sb.toString();
        }
    }
}
