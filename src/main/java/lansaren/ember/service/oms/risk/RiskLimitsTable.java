/*
 * Holds the rows of one risk table as a tree with one level per projection key. The path of
 * condition values leads to a leaf that stores the parsed limit values for that row. A batch of
 * insert, update and delete commands is first checked as a whole, covering condition shape,
 * command order and limit names and values, and only then applied in order. Lookups match each
 * path value exactly first and fall back to the "*" wildcard child at that level, backtracking if
 * the exact branch finds nothing deeper. Leaves also serve as the RiskLimits view handed to
 * callers, with a version that is bumped on each change.
 */
package lansaren.ember.service.oms.risk;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.message.risk.MutableRiskLimit;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.message.risk.RiskTableCommandType;
import lansaren.ember.service.oms.position.InvalidLimitUpdateException;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.risk.api.RiskLimitDefinition;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskTableDefinition;
import lansaren.util.collections.CharSequenceToObjectMapQuick;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class RiskLimitsTable {
    /**
     * Stored and matched as an ordinary map key. The wildcard only has its effect during
     * lookupLimits, which tries it after an exact value.
     */
    public static final String      PROJECTION_WILDCARD = "*";

    private RiskTableDefinition     tableDefinition;
    /**
     * Null until the first row is inserted, and set back to null when the only row of a zero-key
     * table is deleted. For a table with keys, the root is a ProjectionNode. For a zero-key table,
     * the root is the single LimitsNode itself.
     */
    private RiskTableNode           limitsTree;

    public static boolean isWildCard(CharSequence value) {
        return value != null && value.length() == 1 && value.charAt(0) == '*';
    }

    RiskLimitsTable(RiskTableDefinition tableDefinition) {
        assert tableDefinition != null : "Null table definition";
        this.tableDefinition = tableDefinition;
    }

    RiskTableDefinition getTableDefinition() {
        return tableDefinition;
    }

    Projection getProjection() {
        return tableDefinition.getProjection();
    }

    /**
     * Returns null when the table is empty or when no row matches the path, even after wildcard
     * fallback.
     */
    RiskLimits lookupLimits(ProjectionPath path) {
        return limitsTree == null ? null : limitsTree.lookupLimits(path, 0);
    }

    RiskLimits lookupLimits(String[] path) {
        return limitsTree == null ? null : limitsTree.lookupLimits(path, 0);
    }

    private LimitsNode getLimits(ObjectList<RiskCondition> path) {
        return limitsTree == null ? null : limitsTree.getLimits(path, 0);
    }

    /**
     * Runs over the whole batch before anything is applied, so a bad command anywhere rejects the
     * batch without touching the tree.
     */
    private void validateCommands(ObjectList<RiskTableCommand> commands) throws InvalidLimitUpdateException {
        for (int i = 0, cnt = commands.size(); i < cnt; i++) {
            RiskTableCommand command = commands.get(i);

            validateConditions(command.getConditions());

            switch (command.getCmdType()) {
                case INSERT:
                    // Looks only at earlier commands in this batch for the same row. The batch
                    // [DELETE r, INSERT r] passes, while [INSERT r, INSERT r] and [UPDATE r,
                    // INSERT r] are rejected.
                    RiskTableCommand lastCommand = getLastCommand(commands, i - 1, command.getConditions());
                    RiskTableCommandType lastCmdType = lastCommand == null ? null : lastCommand.getCmdType();
                    if(lastCmdType == RiskTableCommandType.INSERT)
                        throw new InvalidLimitUpdateException("Unexpected Insert command after Insert");

                    if(lastCmdType == RiskTableCommandType.UPDATE)
                        throw new InvalidLimitUpdateException("Unexpected Insert command after Update");

                    // The existing-row check is skipped after an earlier DELETE of the same row,
                    // because that row will be gone by the time this insert is applied.
                    if(lastCmdType != RiskTableCommandType.DELETE && getLimits(command.getConditions()) != null)
                        throw new InvalidLimitUpdateException("Duplicate conditions row");

                    break;
                case DELETE:
                    // no constraints
                    break;
                case UPDATE:
                    // no constraints
                    break;
            }

            validateLimits(command.getLimits());
        }
    }

    /**
     * Scans backward from endIndex and returns the nearest earlier command with the same
     * conditions, or null if there is none.
     */
    private static RiskTableCommand getLastCommand(ObjectList<RiskTableCommand> commands, int endIndex, ObjectList<RiskCondition> conditions) {
        for (int i = endIndex; i >= 0; i--) {
            RiskTableCommand command = commands.get(i);
            if (equalConditions(command.getConditions(), conditions))
                return command;
        }

        return null;
    }

    /**
     * Order-sensitive: the lists must have equal size, and the conditions must be equal at each
     * position.
     */
    private static boolean equalConditions(ObjectList<RiskCondition> conditions1, ObjectList<RiskCondition> conditions2) {
        if(conditions1.size() != conditions2.size())
            return false;

        for (int i = 0, cnt = conditions1.size(); i < cnt; i++) {
            if (!conditions1.get(i).equals(conditions2.get(i)))
                return false;
        }

        return true;
    }

    /**
     * A row needs exactly one non-empty condition per projection key, in projection order. For the
     * projection Account/Symbol, conditions given as Symbol then Account fail at index 0.
     */
    private void validateConditions(ObjectList<RiskCondition> conditions) throws InvalidLimitUpdateException {
        Projection projection = getProjection();
        // check size
        if(conditions.size() != projection.size())
            throw new InvalidLimitUpdateException(
                    "Unexpected number of conditions (" + conditions.size() + " instead of " + projection.size() + ')');

        // Check order of conditions
        for (int i = 0, cnt = conditions.size(); i < cnt; i++) {
            RiskCondition condition = conditions.get(i);

            if (CharSequenceUtil.isEmptyOrNull(condition.getValue())) {
                throw new InvalidLimitUpdateException("Empty value of condition for " + condition.getProjectionKey());
            }

            if (condition.getProjectionKey() != projection.getProjectionKey(i))
                throw new InvalidLimitUpdateException("Unexpected order of conditions (" + condition.getProjectionKey() + " instead of " + projection.getProjectionKey(i) + ')');
        }
    }

    private void validateLimits(ObjectList<RiskLimit> limits) throws InvalidLimitUpdateException {
        for(int i = 0, cnt = limits.size(); i < cnt; i++) {
            RiskLimit limit = limits.get(i);
            RiskLimitDefinition limitDef = tableDefinition.getLimit(limit.getName());
            if(limitDef == null)
                throw new InvalidLimitUpdateException("Unexpected limit " + limit.getName());

            // Parsing here makes a bad value fail during validation rather than partway through
            // applying the batch.
            limitDef.parse(limit.getValue()); // Value will be parsed twice
        }
    }

    private void applyCommands(ObjectList<RiskTableCommand> commands) throws InvalidLimitUpdateException {
        for (int i = 0, cnt = commands.size(); i < cnt; i++) {
            RiskTableCommand command = commands.get(i);
            switch (command.getCmdType()) {
                case INSERT:
                    addRow(command.getConditions(), command.getLimits());
                    break;
                case DELETE:
                    deleteRow(command.getConditions());
                    break;
                case UPDATE:
                    updateRow(command.getConditions(), command.getLimits());
                    break;
            }
        }
    }

    /**
     * Validation must come first, since applyCommands alone does not check command order or the
     * shape of the conditions.
     */
    void updateLimits(ObjectList<RiskTableCommand> commands) throws InvalidLimitUpdateException {
        validateCommands(commands);
        applyCommands(commands);
    }

    void visitLimits(BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer) {
        if (limitsTree != null)
            limitsTree.visitLimits(riskTableConsumer);
    }

    /**
     * Builds a new list from each condition's copy(), so the stored row path does not hold the
     * caller's list.
     */
    private ObjectList<RiskCondition> copy(ObjectList<RiskCondition> conditions) {
        ObjectArrayList<RiskCondition> condCopy = new ObjectArrayList<>(conditions.size());
        for (int i = 0, cnt = conditions.size(); i < cnt; i++)
            condCopy.add(conditions.get(i).copy());

        return condCopy;
    }

    /**
     * The copied conditions become the path kept by a new leaf, and visitLimits reports that path
     * later.
     */
    private void addRow(ObjectList<RiskCondition> conditions, ObjectList<RiskLimit> limitsList) throws InvalidLimitUpdateException {
        if (getLimits(conditions) != null)
            throw new InvalidLimitUpdateException("Duplicate conditions row");

        conditions = copy(conditions);

        // The root's kind depends on whether the projection has any keys. A zero-key table gets a
        // LimitsNode that getOrCreateLimits returns directly at index 0.
        if (limitsTree == null)
            limitsTree = getProjection().size() == 0 ?
                    new LimitsNode(null, null, conditions) :
                    new ProjectionNode(getProjection().getProjectionKey(0));

        LimitsNode node = limitsTree.getOrCreateLimits(conditions, 0);

        // setLimits may throw on an undefined or unparsable limit, and the leaf has already been
        // linked by then. Deleting it keeps a failed insert from leaving an empty row behind.
        try {
            node.setLimits(limitsList);
        } catch (Exception ex) {
            // Rollback table entry creation
            deleteRow(conditions);
            throw new InvalidLimitUpdateException("Failed to update node limits", ex);
        }
    }

    /**
     * Deleting a missing row does nothing. Only the leaf is unlinked from its parent, and the
     * ProjectionNodes above it stay in place. Lookups through an empty ProjectionNode simply find
     * no child.
     */
    private void deleteRow(ObjectList<RiskCondition> conditions) {
        LimitsNode node = getLimits(conditions);
        if (node != null)
            if(node == limitsTree) {
                limitsTree = null;
            } else {
                node.getParent().deleteChild(node.getProjectionValue());
            }
    }

    /**
     * Acts as an upsert: updating a row that does not exist inserts it.
     */
    private void updateRow(ObjectList<RiskCondition> conditions, ObjectList<RiskLimit> limits) throws InvalidLimitUpdateException {
        LimitsNode node = getLimits(conditions);
        if (node != null) {
            node.setLimits(limits);
        } else
            addRow(conditions, limits);
    }

    /**
     * The base versions of getChild and hasChild report no children, which is the answer for
     * leaves.
     */
    private abstract class RiskTableNode {
        RiskTableNode getChild(CharSequence projectionValue) {
            return null;
        }

        boolean hasChild(CharSequence projectionValue) {
            return false;
        }

        abstract LimitsNode getLimits(ObjectList<RiskCondition> path, int index);
        abstract LimitsNode lookupLimits(String[] path, int index);
        abstract LimitsNode lookupLimits(ProjectionPath path, int index);
        abstract LimitsNode getOrCreateLimits(ObjectList<RiskCondition> path, int index);
        abstract void visitLimits(BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer);
    }

    private class ProjectionNode extends RiskTableNode {
        private final ProjectionKey                     projectionKey;
        private final CharSequenceToObjectMapQuick<RiskTableNode> childNodes;

        ProjectionNode(ProjectionKey projectionKey) {
            this.projectionKey = projectionKey;
            this.childNodes = new CharSequenceToObjectMapQuick<>();
        }

        public ProjectionKey getProjectionKey() {
            return projectionKey;
        }

        boolean addChild(CharSequence projectionValue, RiskTableNode tableNode) {
            return childNodes.put(projectionValue, tableNode);
        }

        @Override
        RiskTableNode getChild(CharSequence projectionValue) {
            return childNodes.get(projectionValue, null);
        }

        boolean deleteChild(CharSequence projectionValue) {
            return childNodes.remove(projectionValue);
        }

        @Override
        boolean hasChild(CharSequence projectionValue) {
            return childNodes.containsKey(projectionValue);
        }

        @Override
        LimitsNode getOrCreateLimits(ObjectList<RiskCondition> path, int index) {
            RiskCondition condition = path.get(index);
            CharSequence projectionValue = condition.getValue();

            // The child at the last condition index is created as the leaf. Earlier indexes get
            // intermediate nodes, so for two conditions the path goes root, ProjectionNode,
            // LimitsNode.
            RiskTableNode child = childNodes.get(projectionValue, null);
            if (child == null) {
                child = index == (path.size() - 1) ?
                        new LimitsNode(projectionValue, this, path) :
                        new ProjectionNode(condition.getProjectionKey());
                addChild(projectionValue, child);
            }

            return child.getOrCreateLimits(path, index + 1);
        }

        @Override
        LimitsNode getLimits(ObjectList<RiskCondition> path, int index) {
            RiskTableNode child = childNodes.get(path.get(index).getValue(), null);
            return child == null ? null : child.getLimits(path, index + 1);
        }

        /**
         * Exact match is tried first, then "*". With the rows (A1, *) and (*, AAPL), the lookup
         * (A1, AAPL) reaches A1, misses AAPL, falls back to * and returns (A1, *). The lookup (A2,
         * AAPL) misses A2, takes the root's * and then matches AAPL.
         */
        @Override
        LimitsNode lookupLimits(String[] path, int index) {
            RiskTableNode child = childNodes.get(path[index], null);
            if (child != null) {
                LimitsNode limitsNode = child.lookupLimits(path, index + 1);
                if (limitsNode != null)
                    return limitsNode;
            }

            child = childNodes.get(PROJECTION_WILDCARD, null);
            return child == null ? null : child.lookupLimits(path, index + 1);
        }

        @Override
        LimitsNode lookupLimits(ProjectionPath path, int index) {
            RiskTableNode child = childNodes.get(path.getProjectionValue(index), null);
            if (child != null) {
                LimitsNode limitsNode = child.lookupLimits(path, index + 1);
                if(limitsNode != null)
                    return limitsNode;
            }

            child = childNodes.get(PROJECTION_WILDCARD, null);
            return child == null ? null : child.lookupLimits(path, index + 1);
        }

        @Override
        void visitLimits(BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer) {
            childNodes.forEach(child -> child.visitLimits(riskTableConsumer));
        }
    }

    /**
     * One row's limits. It keeps its value and parent so deleteRow can unlink it, and it keeps the
     * row path for visitLimits.
     */
    private class LimitsNode extends RiskTableNode implements RiskLimits {
        private CharSequence                                projectionValue;
        private ProjectionNode                              parent;
        private int                                         version = 0;
        /**
         * Holds parsed values keyed by limit name. Limits not given in the last setLimits call are
         * absent and read as null.
         */
        private CharSequenceToObjectMapQuick<Object> limitValues;
        private List<Object>                                scratchValues;
        private ObjectList<RiskCondition>                   path;

        LimitsNode(CharSequence projectionValue, ProjectionNode parent, ObjectList<RiskCondition> path) {
            this.projectionValue = projectionValue;
            this.parent = parent;
            this.limitValues = new CharSequenceToObjectMapQuick<>(tableDefinition.getLimitsCount() + 1);
            this.scratchValues = new ArrayList<>(limitValues.size());

            this.path = path;
        }

        CharSequence getProjectionValue() {
            return projectionValue;
        }

        ProjectionNode getParent() {
            return parent;
        }

        @Override
        LimitsNode getOrCreateLimits(ObjectList<RiskCondition> path, int index) {
            assert index == path.size();
            return this;
        }

        @Override
        LimitsNode getLimits(ObjectList<RiskCondition> path, int index) {
            assert index == path.size();
            return this;
        }

        @Override
        LimitsNode lookupLimits(String[] path, int index) {
            assert (index == path.length);
            return this;
        }

        @Override
        LimitsNode lookupLimits(ProjectionPath path, int index) {
            assert index == path.size();
            return this;
        }

        /**
         * Two-phase update: every value is parsed into scratchValues before the map is cleared.
         * Any exception in the first loop therefore leaves the previous values and version
         * unchanged.
         */
        void setLimits(ObjectList<RiskLimit> riskValues) throws InvalidLimitUpdateException {
            scratchValues.clear();
            for(int i = 0, cnt = riskValues.size(); i < cnt; i++) {
                RiskLimit limit = riskValues.get(i);
                RiskLimitDefinition limitDef = tableDefinition.getLimit(limit.getName());
                if(limitDef == null)
                    throw new InvalidLimitUpdateException("Undefined limit: " + limit.getName());

                scratchValues.add(limitDef.parse(limit.getValue()));
            }

            // Passed. Update values
            limitValues.clear();
            for (int i = 0, cnt = riskValues.size(); i < cnt; i++)
                limitValues.put(riskValues.get(i).getName(), scratchValues.get(i));

            // Rises by one on each successful setLimits, so holders of this RiskLimits can see
            // that the values changed.
            version++;
        }

        @Override
        public final int getVersion() {
            return version;
        }

        @Override
        public Object getLimit(String limitName) {
            return limitValues.get(limitName, null);
        }

        @Override
        void visitLimits(BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer) {
            // Emits one entry for every limit in the table definition, in definition order. This
            // includes limits with no stored value, whose null is passed to format.
            List<RiskLimitDefinition> limits = tableDefinition.getLimits();
            ObjectArrayList<RiskLimit> riskValues = new ObjectArrayList<>(limits.size() + 1);

            for (RiskLimitDefinition limitDef : limits) {
                Object objVal = limitValues.get(limitDef.getName(), null);
                MutableRiskLimit limit = new MutableRiskLimit();
                limit.setName(limitDef.getName());
                limit.setValue(limitDef.format(objVal));
                riskValues.add(limit);
            }

            riskTableConsumer.accept(path, riskValues);
        }
    }

}
