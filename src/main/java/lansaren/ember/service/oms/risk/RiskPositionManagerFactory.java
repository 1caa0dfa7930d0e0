/*
 * Collects risk table definitions and their starting rows from text through addTable, then builds
 * a RiskPositionManager from them in create. addTable turns the projection name into keys,
 * resolves each limit name through the limit definitions, and parses the rows into UPDATE commands
 * kept per projection. create hands the collected tables and settings to a new manager and replays
 * those commands table by table. Every parsing or lookup failure surfaces as
 * IllegalArgumentException.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.risk.MutableRiskCondition;
import lansaren.ember.message.risk.MutableRiskLimit;
import lansaren.ember.message.risk.MutableRiskTableCommand;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.message.risk.RiskTableCommandType;
import lansaren.ember.service.oms.position.InvalidLimitUpdateException;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.risk.api.NullableProjections;
import lansaren.ember.service.oms.risk.api.RiskLimitDefinition;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskTableDefinition;
import lansaren.ember.service.oms.risk.limits.LimitDefinitions;
import lansaren.util.collections.generated.ObjectArrayList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.Nullable;

/**
 * Creates a RiskPositionManager over the risk tables added to it, with the built-in rules and positions, and fills
 * the tables with their starting rows (as updates, so that rows changed later and replayed from the journal win).
 */
public class RiskPositionManagerFactory implements RiskManagerFactory {

    private final LimitDefinitions limitDefinitions;
    private final NullableProjections nullableProjections;
    private final boolean rejectUnmatchedOrders;
    private final String dailyResetTime;
    private final TimeZone timeZone;
    private final List<RiskTableDefinition> tables = new ArrayList<>();
    /**
     * The LinkedHashMap keeps insertion order, so create fills the tables in the order they were
     * added.
     */
    private final Map<Projection, ObjectArrayList<RiskTableCommand>> rows = new LinkedHashMap<>();

    public RiskPositionManagerFactory(LimitDefinitions limitDefinitions, NullableProjections nullableProjections, boolean rejectUnmatchedOrders,
                                      @Nullable String dailyResetTime, @Nullable TimeZone timeZone) {
        this.limitDefinitions = limitDefinitions;
        this.nullableProjections = nullableProjections;
        this.rejectUnmatchedOrders = rejectUnmatchedOrders;
        this.dailyResetTime = dailyResetTime;
        this.timeZone = timeZone;
    }

    /**
     * Adds a risk table.
     *
     * @param projection its keys joined with '/', e.g. "Source/Symbol"; empty for the table without keys
     * @param limits     names of the limits it holds
     * @param rows       its starting rows separated by ';', each the condition values in brackets, one per key, then
     *                   Limit=value pairs, e.g. "[GW][EUR/USD] MaxPositionLong=5000; [*][*] MaxPositionLong=1000"
     */
    public void addTable(String projection, List<String> limits, String rows) {
        // A blank name gives the root projection with no keys. Otherwise "Source / Symbol" splits
        // on '/' and each part is trimmed. ProjectionKey.valueOf throws IllegalArgumentException
        // on an unknown key name.
        String[] names = projection.isBlank() ? new String[0] : projection.trim().split("/");
        ProjectionKey[] keys = new ProjectionKey[names.length];
        for (int i = 0; i < keys.length; i++)
            keys[i] = ProjectionKey.valueOf(names[i].trim());
        Projection table = new Projection(keys);

        List<RiskLimitDefinition> definitions = new ArrayList<>(limits.size());
        for (String name : limits) {
            // Every limit name must be known to the limit definitions; otherwise the table is
            // rejected before it is added.
            RiskLimitDefinition definition = limitDefinitions.get(name);
            if (definition == null)
                throw new IllegalArgumentException("Unknown risk limit " + name + " in risk table \"" + projection + '"');
            definitions.add(definition);
        }
        // The definition is added before the rows are parsed, so a malformed row leaves this table
        // in tables with no entry in this.rows.
        tables.add(new RiskTableDefinition(table, definitions));

        ObjectArrayList<RiskTableCommand> commands = new ObjectArrayList<>();
        // Blank pieces, such as the one after a trailing ';', are skipped.
        for (String row : rows.split(";")) {
            if (!row.isBlank())
                commands.add(parseRow(table, row.trim()));
        }
        this.rows.put(table, commands);
    }

    /**
     * Reads the leading [value] groups, giving each one the table key at the same position, and
     * then the Limit=value pairs. The groups must follow each other directly, because the first
     * character that is not '[' ends the conditions. Fewer groups than keys are accepted, but more
     * are an error. For the table Source/Symbol, "[GW][EUR/USD] MaxPositionLong=5000" gives
     * Source=GW, Symbol=EUR/USD and one limit MaxPositionLong="5000".
     */
    private static RiskTableCommand parseRow(Projection table, String row) {
        ObjectArrayList<RiskCondition> conditions = new ObjectArrayList<>(table.size());
        int start = 0;
        while (start < row.length() && row.charAt(start) == '[') {
            int end = row.indexOf(']', start);
            if (end < 0 || conditions.size() == table.size())
                throw new IllegalArgumentException("Malformed risk table row \"" + row + "\" of table \"" + table + '"');
            MutableRiskCondition condition = new MutableRiskCondition();
            condition.setProjectionKey(table.getProjectionKey(conditions.size()));
            condition.setValue(row.substring(start + 1, end));
            conditions.add(condition);
            start = end + 1;
        }

        ObjectArrayList<RiskLimit> limits = new ObjectArrayList<>();
        String pairs = row.substring(start).trim();
        // Pairs are separated by whitespace or commas, and an empty rest gives a row with no
        // limits. Only the first '=' splits the name from the value, so the value keeps any later
        // '='.
        for (String pair : pairs.isEmpty() ? new String[0] : pairs.split("[\\s,]+")) {
            int equals = pair.indexOf('=');
            if (equals < 0)
                throw new IllegalArgumentException("Expected Limit=value in risk table row \"" + row + "\" of table \"" + table + '"');
            MutableRiskLimit limit = new MutableRiskLimit();
            limit.setName(pair.substring(0, equals));
            limit.setValue(pair.substring(equals + 1));
            limits.add(limit);
        }

        MutableRiskTableCommand command = new MutableRiskTableCommand();
        command.setCmdType(RiskTableCommandType.UPDATE);
        command.setConditions(conditions);
        command.setLimits(limits);
        return command;
    }

    @Override
    public RiskManager create(RiskManagerContext context) {
        // Each call builds a new manager with its own DefaultPositionFactory, giving it the tables
        // and rows collected by addTable so far.
        RiskPositionManager manager = new RiskPositionManager(tables, nullableProjections, rejectUnmatchedOrders, dailyResetTime, timeZone,
                new DefaultPositionFactory(), context, ctx -> new DefaultProjectionValueDefinition());
        for (Map.Entry<Projection, ObjectArrayList<RiskTableCommand>> table : rows.entrySet()) {
            try {
                // A rejected update is rethrown with the table's projection name in front, for
                // example Risk table "Source/Symbol": ..., and keeps the original exception as its
                // cause.
                manager.updateRiskLimits(table.getKey(), table.getValue());
            } catch (InvalidLimitUpdateException e) {
                throw new IllegalArgumentException("Risk table \"" + table.getKey() + "\": " + e.getMessage(), e);
            }
        }
        return manager;
    }
}
