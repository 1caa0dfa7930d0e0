/*
 * Keeps a lazily grown tree of risk rule groups whose levels alternate between projection keys and
 * projection values, so each path from the root names one combination such as an account and a
 * symbol. Order checks walk the tree alongside the root projection from RiskCaseTables: at each
 * level a key node picks the order's value or values, creates missing nodes and groups, and hands
 * each group it meets to a visitor, parent before children. Limit updates go to the matching
 * RiskLimitsTable first and are then pushed down to groups that already exist. Removal detaches a
 * value's subtree and notifies its groups. The inner node classes share the outer tables, context,
 * position factory and a scratch set of root symbols, so one instance must be used from one thread
 * only.
 */
package lansaren.ember.service.oms.risk;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.data.InstrumentInfo;
import lansaren.ember.service.oms.position.ConstProjectionPath;
import lansaren.ember.service.oms.position.InvalidLimitUpdateException;
import lansaren.ember.service.oms.position.PositionFactory;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.ProjectionValueDefinition;
import lansaren.ember.service.oms.risk.api.ProjectionValueDefinitionFactory;
import lansaren.ember.service.oms.risk.api.RiskLimitDefinition;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.ember.service.oms.risk.api.RiskRuleGroup;
import lansaren.ember.service.oms.risk.limits.LimitDefinitions;
import lansaren.ember.service.oms.risk.limits.PositionsCounterLimit;
import lansaren.ember.service.op.SecurityMetadataProvider;
import lansaren.ember.service.valid.InvalidOrderException;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.util.collections.CharSequenceToObjectMapQuick;
import lansaren.util.collections.CharSubSequence;
import lansaren.util.collections.generated.ObjectList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class RiskRulesTree {

    private static final Log LOG = LogFactory.getLog(RiskRulesTree.class);

    /**
     * Scratch set reused by getRootSymbols; it is cleared on each call, so its contents are valid
     * only until the next call.
     */
    private final HashSet<CharSequence> rootSymbols = new HashSet<>();

    /**
     * Reads an order's value for a given projection key; built once from the factory using the
     * shared context.
     */
    private final ProjectionValueDefinition projectionValueDefinition;

    private final RiskCaseTables limitsTables;
    /**
     * Root value node with an empty value and no parent; every tree walk starts here, and its own
     * rule group is only set if a walk asks for a group with an empty path.
     */
    private final ProjectionValueNode rulesTree;
    private final PositionFactory    positionFactory;
    private final RiskManagerContext context;

    public RiskRulesTree(@Nonnull RiskCaseTables limitsTables, @Nonnull PositionFactory positionFactory, @Nonnull RiskManagerContext context, @Nonnull ProjectionValueDefinitionFactory projectionValueFactory) {
        this.limitsTables = limitsTables;
        this.positionFactory = positionFactory;
        this.context = context;
        this.projectionValueDefinition = projectionValueFactory.create(context);
        rulesTree = new ProjectionValueNode("", null);
    }

    /**
     * Initial capacity hint for the value map of a key node, sized by how many distinct values
     * each key is expected to hold; keys not listed, such as Symbol, get 1024.
     */
    private static int getInitialSize(ProjectionKey projectionKey) {
        switch (projectionKey) {
            case Account:
            case ClearingAccount:
                return 16;
            case Source:
            case Destination:
            case Trader:
            case Exchange:
                return 100;
            case TraderGroup:
                return 8;
            case SettlementDate:
            case UserData:
            case PortfolioKey:
            case ModuleKey:
            case Party:
            case ClearingBroker:
                return 32;
            case InstrumentType:
                return 4;
            default:
                return 1024;
        }
    }

    public void onInit() {
    }

    public void onLive() {
        // Only groups already created are reached; groups created later are switched live in
        // createRiskRules when the context is live.
        visitRiskRules(group -> group.onLive(context));
    }

    public void visitRiskRules(RiskOrder order, Consumer<RiskRuleGroup> visitor) {
        // Walks from the root projection of the case tables, creating any missing nodes and rule
        // groups for this order's values, so the tree grows as new values are seen.
        rulesTree.visitRiskRules(limitsTables.getRootProjection(), order, visitor);
    }

    public void visitRiskRules(Consumer<RiskRuleGroup> visitor) {
        // Visits every group that exists now, depth first, creating nothing.
        rulesTree.visitRiskRules(visitor);
    }


    public void visitRiskRules(Projection projection, ObjectList<RiskCondition> selector, Consumer<RiskRuleGroup> visitor) {
        // Follows only the keys of the given projection; the selector narrows each level to one
        // value, and a key missing from the selector fans out to all values.
        rulesTree.visitRiskRules(projection, selector, 0, visitor);
    }

    public void visitRiskLimits(Projection projection, BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer) {
        // Unknown projections fail with an unchecked exception here, while updateRiskLimits
        // reports the same case with a checked exception.
        RiskLimitsTable limitsTable = limitsTables.getLimitsTable(projection);
        if (limitsTable == null) {
            throw new IllegalArgumentException("Unknown projection (no such risk table): " + projection);
        }
        limitsTable.visitLimits(riskTableConsumer);
    }

    public void updateRiskLimits(Projection projection, ObjectList<RiskTableCommand> commands)
            throws InvalidLimitUpdateException {
        RiskLimitsTable limitsTable = limitsTables.getLimitsTable(projection);
        if (limitsTable == null) {
            throw new InvalidLimitUpdateException("Unknown projection (no such risk table): " + projection);
        }

        // The table is updated before the tree so that the lookupLimits calls made while walking
        // the tree already see the new values.
        limitsTable.updateLimits(commands);

        for (int i = 0, cnt = commands.size(); i < cnt; i++) {
            RiskTableCommand command = commands.get(i);
            // Only groups already in the tree are refreshed; groups created later read their
            // limits from the table when they are built.
            rulesTree.updateLimits(command.getConditions(), 0, limitsTable);
        }
    }

    public void removeAll(ProjectionKey projectionKey, CharSequence value) {
        assert projectionKey != null && value != null;
        // Each key node for this key drops its child with this value together with the whole
        // subtree beneath it, wherever it sits in the tree.
        rulesTree.removeAll(projectionKey, value);
    }

    public void visitAll(ProjectionKey projectionKey, Consumer<CharSequence> visitor) {
        assert projectionKey != null && visitor != null;
        // Stops at the first key node of the given key on each branch, so a value present under
        // several parents reaches the visitor once per parent.
        rulesTree.visitAll(projectionKey, visitor);
    }

    // APIs for manual rules management


    void haltTrading(ProjectionPath path, CharSequence reason) {
        // These manual calls walk the full path from the root and create missing nodes and the
        // group itself, so even a query such as isTradingHalted builds the group; an unconfigured
        // projection throws IllegalArgumentException.
        rulesTree.getOrCreateRuleGroup(path, 0).haltTrading(0, reason);
    }

    void resumeTrading(ProjectionPath path) {
        rulesTree.getOrCreateRuleGroup(path, 0).resumeTrading();
    }

    boolean isTradingHalted(ProjectionPath path) {
        return rulesTree.getOrCreateRuleGroup(path, 0).isTradingHalted();
    }

    CharSequence getTradingHaltedReason(ProjectionPath path) {
        return rulesTree.getOrCreateRuleGroup(path, 0).getTradingHaltedReason();
    }

    boolean adjustPosition(ProjectionPath path, boolean isRelativeAdjustment, @Decimal long size, @Decimal long averageCost, @Decimal long realizedPnL) {
        return rulesTree.getOrCreateRuleGroup(path, 0).adjustPosition(isRelativeAdjustment, size, averageCost, realizedPnL);
    }

    <Cookie> void iterate(BiConsumer<Projection, Cookie> consumer, Cookie cookie) {
        // Plain delegation to the case tables; the tree itself is not consulted.
        limitsTables.iterate(consumer, cookie);
    }

    @Nullable Projection lookup(@Nonnull CharSequence projection) {
        return limitsTables.lookup(projection);
    }

    /**
     * Returns the value of the first condition with this key, or null when the selector is null or
     * has no such condition, which callers treat as "match every value".
     */
    private static CharSequence getConditionValue(ObjectList<RiskCondition> selector, ProjectionKey projectionKey) {
        if (selector != null) {
            for (int i = 0, cnt = selector.size(); i < cnt; i++) {
                RiskCondition condition = selector.get(i);
                if (condition.getProjectionKey() == projectionKey) {
                    return condition.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Tree level for one projection key under a value node; maps each value seen for that key to
     * its child value node.
     */
    private class ProjectionKeyNode {
        private final ProjectionKey projectionKey;
        private final ProjectionValueNode parent;
        private final CharSequenceToObjectMapQuick<ProjectionValueNode> childNodes;
        /**
         * Reused buffer for clearing broker prefixes, so walking a hierarchy does not allocate a
         * new string per prefix lookup.
         */
        private final CharSubSequence subSequence = new CharSubSequence();

        ProjectionKeyNode(ProjectionKey projectionKey, ProjectionValueNode parent) {
            assert projectionKey != null;
            this.projectionKey = projectionKey;
            this.parent = parent;
            this.childNodes = new CharSequenceToObjectMapQuick<>(getInitialSize(projectionKey));
        }

        ProjectionValueNode getOrCreate(CharSequence projectionValue) {
            // The lookup uses the caller's sequence directly, so a reused buffer such as
            // subSequence is fine for hits.
            ProjectionValueNode childNode = childNodes.get(projectionValue, null);
            if (childNode == null) {
                // On a miss the value is copied to a String before it becomes a map key, so later
                // changes to a reused input buffer cannot change the stored key.
                String immutableProjectionValue = CharSequenceUtil.toString(projectionValue);
                childNode = new ProjectionValueNode(immutableProjectionValue, this);
                childNodes.putIfEmpty(immutableProjectionValue, childNode);
            }
            return childNode;
        }

        /**
         * This key node consumes the value at index; the child value node then reads the next key
         * at index + 1.
         */
        LimitsRiskRuleGroup getOrCreateRuleGroup(ProjectionPath path, int index) {
            // get or create child node for projection key
            // pass path to child node
            return getOrCreate(path.getProjectionValue(index))
                    .getOrCreateRuleGroup(path, index + 1);
        }

        void visitRiskRules(Consumer<RiskRuleGroup> visitor) {
            // visit each child node
            childNodes.forEach(node -> node.visitRiskRules(visitor));
        }

        void visitRiskRules(Projection projection, ObjectList<RiskCondition> selector, int index, Consumer<RiskRuleGroup> visitor) {
            // A selector value picks one child; a value not in the tree ends this branch without
            // visiting anything.
            CharSequence value = getConditionValue(selector, projectionKey);
            if (value != null) {
                ProjectionValueNode childNode = childNodes.get(value, null);
                if (childNode != null) {
                    childNode.visitRiskRules(projection, selector, index + 1, visitor);
                }
            } else {
                // value not specified, ignored and list all child nodes
                childNodes.forEach(node -> {
                    // The same index is passed on because the value node reads the projection key
                    // at that position.
                    node.visitRiskRules(projection, selector, index + 1, visitor);
                });
            }
        }

        /**
         * Conditions are expected in the same order as the tree levels, one condition per key,
         * since the value is read by position rather than by key.
         */
        void updateLimits(ObjectList<RiskCondition> conditions, int index, RiskLimitsTable limitsTable) {
            CharSequence conditionValue = conditions.get(index).getValue();
            // A wildcard condition refreshes every existing value under this key; a specific value
            // that has no node yet is skipped, because its group will read its limits when
            // created.
            if (RiskLimitsTable.isWildCard(conditionValue)) {
                childNodes.forEach(node -> node.updateLimits(conditions, index + 1, limitsTable));
            } else {
                ProjectionValueNode child = childNodes.get(conditionValue, null);
                if (child != null) {
                    child.updateLimits(conditions, index + 1, limitsTable);
                }
            }
        }

        void removeAll(ProjectionKey projectionKey, CharSequence value) {
            // On a matching key the removed node is not searched further for deeper matches; its
            // whole subtree goes away with it.
            if (this.projectionKey == projectionKey) {
                ProjectionValueNode node = childNodes.get(value, null);
                if (node != null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug().append("Removing risk rules tree node ").append(node.getPathToNode()).commit();
                    }
                    // The map entry is removed before the subtree is notified, so walks during or
                    // after nodeRemoved no longer find it.
                    childNodes.remove(value);
                    node.nodeRemoved();
                }
            } else {
                childNodes.forEach(node -> node.removeAll(projectionKey, value));
            }
        }

        void nodeRemoved() {
            // Passes the removal down so that every group in the subtree gets onRemoved.
            childNodes.forEach(ProjectionValueNode::nodeRemoved);
        }

        void visitAll(ProjectionKey projectionKey, Consumer<CharSequence> visitor) {
            if (this.projectionKey == projectionKey) {
                // Only the direct values of this key are reported; nothing below them is searched.
                childNodes.forEach(node -> visitor.accept(node.value));
            } else {
                childNodes.forEach(node -> node.visitAll(projectionKey, visitor));
            }
        }

        private boolean isApplicable(RiskOrder order) {
            // Currency levels apply only to FX orders, and RootSymbol levels only to futures or
            // synthetics with at least one future leg; skipping a level also skips every
            // sub-projection under it.
            switch (projectionKey) {
                case Currency:
                    return order.getInstrumentType() == InstrumentType.FX;
                case RootSymbol:
                    // With && binding tighter than ||, this reads FUTURE or (SYNTHETIC and has a
                    // future leg), so the metadata lookup runs only for synthetics.
                    return order.getInstrumentType() == InstrumentType.FUTURE ||
                            order.getInstrumentType() == InstrumentType.SYNTHETIC && isFutureSynthetic(order.getInstrument());
                default:
                    return true;
            }

        }

        private boolean isFutureSynthetic(ExtendedInstrumentInfo instrument) {
            // Legs the metadata provider does not know are skipped instead of failing, so a
            // synthetic whose future legs are all unknown counts as non-future.
            SecurityMetadataProvider<? extends ExtendedInstrumentInfo> smd = context.getSecurityMetadataProvider();
            ObjectList<SyntheticLeg> legs = instrument.getLegs();
            for (int i = 0, cnt = legs.size(); i < cnt; ++i) {
                InstrumentInfo legInstrument = smd.get(legs.get(i).getSymbol());
                if (legInstrument != null && legInstrument.getInstrumentType() == InstrumentType.FUTURE) {
                    return true;
                }
            }
            return false;
        }

        private Set<CharSequence> getRootSymbols(ExtendedInstrumentInfo instrument) {
            // Cleared first because the set is shared; the set also removes duplicates, so two
            // legs on the same root symbol give one visit.
            rootSymbols.clear();
            SecurityMetadataProvider<? extends ExtendedInstrumentInfo> smd = context.getSecurityMetadataProvider();
            ObjectList<SyntheticLeg> legs = instrument.getLegs();
            for (int i = 0, cnt = legs.size(); i < cnt; ++i) {
                ExtendedInstrumentInfo legInstrument = smd.get(legs.get(i).getSymbol());
                if (legInstrument != null && legInstrument.getInstrumentType() == InstrumentType.FUTURE) {
                    rootSymbols.add(legInstrument.getRootSymbol());
                }
            }
            return rootSymbols;
        }

        private CharSequence getOrderProjectionValue(RiskOrder order) {
            // A missing value is mapped to the "NULL" literal so orders lacking this value still
            // share one node; the assertion compares references, so it only catches the provider
            // returning that same literal instance.
            CharSequence value = projectionValueDefinition.getProjectionValue(projectionKey, order);
            assert value != "NULL";
            return value == null ? "NULL" : value;
        }

        /**
         * Picks the child value node or nodes for this order, creating them when new, and
         * continues the walk in each with the matching sub-projection.
         */
        void visitRiskRules(RiskCaseTables.RiskProjectionNode riskProjection, RiskOrder order, Consumer<RiskRuleGroup> visitor) {
            if (!isApplicable(order)) {
                return;
            }
            // FX orders are checked under both the base currency and the term currency of the
            // instrument, so one order may hit two currency groups.
            if (projectionKey == ProjectionKey.Currency) {
                ExtendedInstrumentInfo instrument = order.getInstrument();
                if (instrument == null) {
                    // An FX order without instrument data cannot be placed under any currency, so
                    // it is rejected as an invalid order.
                    throw InvalidOrderException.MISSING_ORDER_CURRENCY;
                }
                // Long.MIN_VALUE marks an unset currency here, and the check runs before decoding
                // so the walk never creates a node for it.
                if (instrument.getBaseCurrency() == Long.MIN_VALUE) {
                    throw new IllegalArgumentException("Instrument is missing base currency: " + order.getSymbol());
                }
                if (instrument.getTermCurrency() == Long.MIN_VALUE) {
                    throw new IllegalArgumentException("Instrument is missing term currency: " + order.getSymbol());
                }
                {
                    ProjectionValueNode valNode = getOrCreate(AlphanumericCodec.decode(instrument.getBaseCurrency()));
                    valNode.visitRiskRules(riskProjection, order, visitor);
                }
                {
                    ProjectionValueNode valNode = getOrCreate(AlphanumericCodec.decode(instrument.getTermCurrency()));
                    valNode.visitRiskRules(riskProjection, order, visitor);
                }
            } else if (projectionKey == ProjectionKey.Symbol) {
                // Every order is checked under its own symbol; a synthetic order is then also
                // checked under each leg symbol.
                CharSequence value = getOrderProjectionValue(order);
                {
                    ProjectionValueNode valNode = getOrCreate(value);
                    valNode.visitRiskRules(riskProjection, order, visitor);
                }
                if (order.getInstrumentType() == InstrumentType.SYNTHETIC) {
                    ExtendedInstrumentInfo instrument = order.getInstrument();
                    ObjectList<SyntheticLeg> legs = instrument.getLegs();
                    for (int i = 0, cnt = legs.size(); i < cnt; i++) {
                        // Leg symbols are used as given, without checking the metadata provider,
                        // so a leg without metadata still gets its own node.
                        ProjectionValueNode valNode = getOrCreate(legs.get(i).getSymbol());
                        valNode.visitRiskRules(riskProjection, order, visitor);
                    }
                }
            } else if (projectionKey == ProjectionKey.RootSymbol && order.getInstrumentType() == InstrumentType.SYNTHETIC) {
                // Each distinct future root symbol among the legs gets one visit, while a plain
                // future order takes the default branch with its own value.
                for (CharSequence rootSymbol : getRootSymbols(order.getInstrument())) {
                    ProjectionValueNode valNode = getOrCreate(rootSymbol);
                    valNode.visitRiskRules(riskProjection, order, visitor);
                }
            } else if (projectionKey == ProjectionKey.ClearingBroker) {
                // Each prefix before a '/' is visited before the full value; for "A/B/C" the
                // groups for "A", "A/B" and then "A/B/C" are visited, and a value without a
                // positive slash position visits only itself.
                CharSequence value = getOrderProjectionValue(order);

                // get hierarchy
                for (int index = CharSequenceUtil.indexOf(value, '/'); index > 0; index = CharSequenceUtil.indexOf(value, index + 1, '/')) {
                    // The prefix is handed over through the reused subSequence buffer; getOrCreate
                    // copies it if a new node has to be made.
                    subSequence.set(value, 0, index);
                    ProjectionValueNode valNode = getOrCreate(subSequence);
                    valNode.visitRiskRules(riskProjection, order, visitor);
                }

                // add clearing brokers
                {
                    ProjectionValueNode valNode = getOrCreate(value);
                    valNode.visitRiskRules(riskProjection, order, visitor);
                }
            } else {
                // Default case: one value per order, with a missing value mapped to the shared
                // "NULL" node.
                CharSequence value = getOrderProjectionValue(order);
                {
                    ProjectionValueNode valNode = getOrCreate(value);
                    valNode.visitRiskRules(riskProjection, order, visitor);
                }
            }
        }

        /**
         * Renders the key path; with the root value node printing "/$/", an Account key under the
         * root gives "/$//Account".
         */
        @Override
        public String toString() {
            if (parent == null) {
                return projectionKey.name();
            }
            return parent.toString() + '/' + projectionKey.name();
        }
    }

    /**
     * Tree level for one projection value; holds key nodes for deeper projections and, once
     * requested, the rule group for the path that ends here.
     */
    private final class ProjectionValueNode {
        /**
         * Always a String, because the constructor only takes a String.
         */
        private final CharSequence value;
        private final ProjectionKeyNode parent;
        private final ProjectionMap<ProjectionKeyNode> childNodes;

        private LimitsRiskRuleGroup riskRules;
        /**
         * Set when the node holds an undefined-projection group; order walks then stop here and do
         * not descend into sub-projections.
         */
        private boolean terminalNode = false;

        ProjectionValueNode(String value, ProjectionKeyNode parent) {
            this.value = value;
            this.parent = parent;
            this.childNodes = new ProjectionMap<>();
        }

        /**
         * Builds the group once and then returns the same instance; the projection must have a
         * limits table, otherwise IllegalArgumentException is thrown.
         */
        private LimitsRiskRuleGroup getOrCreateRuleGroup(ProjectionPath path) {
            if (riskRules == null) {
                RiskLimitsTable limitsTable = limitsTables.getLimitsTable(path.getProjection());
                if (limitsTable == null) {
                    throw new IllegalArgumentException("Projection " + path.getProjection() + " is not configured");
                }

                // A missing value on a key that the tables do not allow to be null gets a
                // placeholder group instead of limits, and the walk below it is cut off.
                if (value == "NULL" && !limitsTables.isNullable(path.getLastProjectionKey())) {
                    // create undefined projection group
                    riskRules = new UndefinedProjectionGroup(ConstProjectionPath.valueOf(path));
                    terminalNode = true; // do not go to children
                } else {
                    // create regular group
                    riskRules = createRiskRules(ConstProjectionPath.valueOf(path), limitsTable.getTableDefinition().getLimits());
                    // New groups start with whatever limits the table holds for this exact path,
                    // so limits written before the group existed still apply.
                    riskRules.setLimits(limitsTable.lookupLimits(path));
                }
            }
            return riskRules;
        }

        LimitsRiskRuleGroup getOrCreateRuleGroup(ProjectionPath path, int index) {
            // Once every key of the path has been consumed, this node is the target and its group
            // is built or returned.
            if (path.size() <= index) {
                return getOrCreateRuleGroup(path);
            }
            // get or create child node for projection key
            // pass path to child node
            return getOrCreate(path.getProjectionKey(index)).getOrCreateRuleGroup(path, index);
        }

        void visitRiskRules(Consumer<RiskRuleGroup> visitor) {
            // The node's own group comes before its children, so visits are depth first with
            // parents first.
            if (riskRules != null) {
                visitor.accept(riskRules);
            }
            for (ProjectionKeyNode keyNode : childNodes.values()) {
                keyNode.visitRiskRules(visitor);
            }
        }

        void visitRiskRules(Projection projection, ObjectList<RiskCondition> selector, int index, Consumer<RiskRuleGroup> visitor) {
            // Only the group at the exact depth of the projection is visited, not groups on the
            // way down.
            if (projection.size() <= index) {
                if (riskRules != null) {
                    visitor.accept(riskRules);
                }
            } else {
                // A key not in the tree ends the walk quietly, since no group of that projection
                // exists yet.
                ProjectionKeyNode childNode = childNodes.get(projection.getProjectionKey(index));
                if (childNode != null) {
                    childNode.visitRiskRules(projection, selector, index, visitor);
                }
            }
        }

        void updateLimits(ObjectList<RiskCondition> conditions, int index, RiskLimitsTable limitsTable) {
            if (conditions.size() <= index) {
                // The group's stored path is used for the lookup, so a wildcard walk still gets
                // the limits for the group's own values.
                if (riskRules != null) {
                    riskRules.setLimits(limitsTable.lookupLimits(riskRules.getProjectionPath()));
                }
            } else {
                ProjectionKeyNode childNode = childNodes.get(conditions.get(index).getProjectionKey());
                if (childNode != null) {
                    childNode.updateLimits(conditions, index, limitsTable); // same index
                }
            }
        }

        void removeAll(ProjectionKey projectionKey, CharSequence value) {
            for (ProjectionKeyNode keyNode : childNodes.values()) {
                keyNode.removeAll(projectionKey, value);
            }
        }

        void nodeRemoved() {
            // Children are notified before this node's group, so the subtree is torn down bottom
            // up.
            for (ProjectionKeyNode keyNode : childNodes.values()) {
                keyNode.nodeRemoved();
            }
            if (riskRules != null) {
                riskRules.onRemoved();
                // Cleared so a node still referenced elsewhere cannot hand out a group that was
                // removed.
                riskRules = null;
            }
        }

        void visitAll(ProjectionKey projectionKey, Consumer<CharSequence> visitor) {
            for (ProjectionKeyNode keyNode : childNodes.values()) {
                keyNode.visitAll(projectionKey, visitor);
            }
        }

        void visitRiskRules(RiskCaseTables.RiskProjectionNode riskProjection, RiskOrder order, Consumer<RiskRuleGroup> visitor) {
            // ensure risk rules group is created
            if (riskRules == null) {
                // Case-table projections get a full limits group; its path is rebuilt from this
                // node back to the root using the table's projection.
                if (riskProjection.isCaseTableProjection()) {
                    ProjectionPath path = getPath(riskProjection.getTableDefinition().getProjection());
                    riskRules = getOrCreateRuleGroup(path);
                } else if (value == "NULL" && !limitsTables.isNullable(parent.projectionKey)) {
                    riskRules = new UndefinedProjectionGroup(getPathToNode());
                    terminalNode = true; // do not go to children
                }
            }

            // visit current node
            if (riskRules != null) {
                // Groups are created before they are visited and before any child is walked, which
                // is what lets findPositionCounter in a child find its parent's group.
                visitor.accept(riskRules);
            }

            // visit child nodes
            if (!terminalNode) {
                // Children are visited in the order the case tables list their sub-projections;
                // each key node is created on first use.
                for (RiskCaseTables.RiskProjectionNode subProjection : riskProjection.getSubProjections()) {
                    ProjectionKeyNode childNode = getOrCreate(subProjection.getProjectionKey());
                    childNode.visitRiskRules(subProjection, order, visitor);
                }
            }

        }

        ProjectionKeyNode getOrCreate(ProjectionKey projectionKey) {
            // The key map is looked up by enum, with no copy needed as for values.
            ProjectionKeyNode childNode = childNodes.get(projectionKey);
            if (childNode == null) {
                childNode = new ProjectionKeyNode(projectionKey, this);
                childNodes.put(projectionKey, childNode);
            }
            return childNode;
        }

        /**
         * Counts value nodes above the root; for the node X on root, Account[A], Symbol[X] the
         * walk steps X to A to root and returns 2.
         */
        private int getPathLength() {
            int length = 0;
            ProjectionValueNode node = this;
            // The assignment in the condition moves up one value level per step and stops at the
            // root, whose parent is null.
            while (node.parent != null && (node = node.parent.parent) != null) {
                length++;
            }
            return length;
        }

        /**
         * Builds the path from the tree itself, reading keys from the parent key nodes, for nodes
         * that have no case-table projection to guide them.
         */
        private @Nonnull ConstProjectionPath getPathToNode() {
            final int pathLength = getPathLength();
            ProjectionKey[] keys = new ProjectionKey[pathLength];
            String[] path = new String[pathLength];

            ProjectionValueNode valNode = this;
            // Filled from the end because the walk starts at this node and climbs toward the root.
            for (int i = pathLength - 1; i >= 0; i--) {
                keys[i] = valNode.parent.projectionKey;
                path[i] = String.valueOf(valNode.value);
                valNode = valNode.parent.parent;
            }
            return new ConstProjectionPath(new Projection(keys), path);
        }

        /**
         * Builds the path using the given projection's keys; the assertions check that the node
         * sits exactly at that projection's depth with matching keys, ending on the root.
         */
        private @Nonnull ProjectionPath getPath(Projection projection) {
            String[] path = new String[projection.size()];

            ProjectionValueNode valNode = this;
            ProjectionKeyNode keyNode = parent;
            for (int i = path.length - 1; i >= 0; i--) {
                path[i] = String.valueOf(valNode.value);
                assert keyNode != null && projection.getProjectionKey(i) == keyNode.projectionKey : "Projection does not match tree node path";
                valNode = keyNode.parent;
                keyNode = valNode.parent;
            }

            assert keyNode == null : "Projection does not match tree node path";
            return new ConstProjectionPath(projection, path);
        }
        
        /**
         * Returns the counter held by the group of the value node two levels up, or null when that
         * node is the root or has no group yet.
         */
        private PositionsCounterLimit findPositionCounter() {
            // parent value node must exist and have risk rules
            if (parent == null || parent.parent == null || parent.parent.riskRules == null) {
                return null;
            }

            // take position counter from the parent value node
            ProjectionValueNode parentNode = parent.parent;
            // For a group on Account[A], Symbol[X] this returns the counter from the Account[A]
            // group; groups created through the manual APIs may find no counter because parents
            // are not built first there.
            return parentNode.riskRules.getPositionsCounter();
        }

        private LimitsRiskRuleGroup createRiskRules(@Nonnull ConstProjectionPath path, List<RiskLimitDefinition> limits) {
            // Reject-unmatched behaviour comes from the shared case tables, so it is the same for
            // every group.
            LimitsRiskRuleGroup limitsGroup = new LimitsRiskRuleGroup(String.valueOf(value), path,
                    limitsTables.isRejectUnmatchedOrders());

            // Position projections get a Position built by the factory, linked to the parent
            // group's positions counter when one exists.
            if (path.getProjection().isPositionProjection()) {
                Position instrLimits = positionFactory.create(path, context, null);
                limitsGroup.add(instrLimits);

                PositionsCounterLimit counter = findPositionCounter();
                if (counter != null) {
                    instrLimits.setPositionsCounter(counter);
                }
            }

            // create risk rules for the projection from provided rules definitions
            for (RiskLimitDefinition limit : limits) {
                // Each configured limit is checked in turn; position limits on position
                // projections are skipped because the Position above already covers them.
                String limitName = limit.getName();
                if (LimitDefinitions.isPositionLimit(limitName) && path.getProjection().isPositionProjection()) {
                    continue; // skip position
                }
                if (limitsGroup.contains(limit.getImplClass())) {
                    continue; // do not try creating if instance already exists
                }
                RiskRule riskRule = limit.getRuleFactory().create(limitName, path, context);
                // Counters are kept apart from ordinary rules and also registered with the
                // position factory; the ones stored here are what findPositionCounter hands to
                // child groups.
                if (riskRule instanceof PositionsCounterLimit) {
                    PositionsCounterLimit positionsCounter = (PositionsCounterLimit)riskRule;
                    limitsGroup.addPositionsCounter(positionsCounter);
                    positionFactory.registerPositionCounter(positionsCounter);
                } else limitsGroup.add(riskRule);

                // A group created after going live would miss the onLive pass made by onLive, so
                // new rules are switched live here.
                if (context.isLive()) {
                    riskRule.onLive(context);
                }
            }
            return limitsGroup;
        }

        /**
         * Renders the full path for logs; the root prints "/$/", and Account[A] under the root
         * prints "/$//Account[A]".
         */
        @Override
        public String toString() {
            if (parent == null) {
                return "/$/";
            }
            return parent.toString() + '[' + CharSequenceUtil.toString(value) + ']';
        }
    }

}
