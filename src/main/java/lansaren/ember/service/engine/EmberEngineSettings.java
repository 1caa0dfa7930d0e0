/*
 * Holds engine settings: three log-count limits and two behaviour flags fixed at construction,
 * plus an optional null-destination list set afterwards. makeWithDefault supplies the standard
 * values.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.util.annotation.Optional;

import java.util.List;

public class EmberEngineSettings {

    private final int    maxRequestErrorsToLog;
    private final int    maxInactiveUnknownWarningsToLog;
    private final int    maxRiskVetosToLog;

    /**
     * Not set by any constructor, so it stays null until setNullDestinations is called; the engine
     * passes it on to its service repository.
     */
    @Optional
    private List<String> nullDestinations;

    @Optional
    private boolean useMaxRemainingQuantity;

    @Optional
    private boolean convertStatusEventsToNormalEvents;

    /**
     * The convert-status-events flag comes before the max-remaining-quantity flag in the parameter
     * list, the reverse of the field order.
     */
    public EmberEngineSettings(int maxRequestErrorsToLog, int maxInactiveUnknownWarningsToLog, int maxRiskVetosToLog,
                               boolean convertStatusEventsToNormalEvents, boolean useMaxRemainingQuantity)
    {
        this.maxRequestErrorsToLog = maxRequestErrorsToLog;
        this.maxInactiveUnknownWarningsToLog = maxInactiveUnknownWarningsToLog;
        this.maxRiskVetosToLog = maxRiskVetosToLog;
        this.convertStatusEventsToNormalEvents = convertStatusEventsToNormalEvents;
        this.useMaxRemainingQuantity = useMaxRemainingQuantity;
    }

    public int getMaxRequestErrorsToLog() {
        return maxRequestErrorsToLog;
    }

    public int getMaxRiskVetosToLog() {
        return maxRiskVetosToLog;
    }

    public int getMaxInactiveUnknownWarningsToLog() {
        return maxInactiveUnknownWarningsToLog;
    }

    public boolean isConvertStatusEventsToNormalEvents() {
        return convertStatusEventsToNormalEvents;
    }

    public boolean isUseMaxRemainingQuantity() {
        return useMaxRemainingQuantity;
    }

    public List<String> getNullDestinations() {
        return nullDestinations;
    }

    public void setNullDestinations(List<String> nullDestinations) {
        this.nullDestinations = nullDestinations;
    }

    /**
     * Defaults: 64 request errors, 16 inactive/unknown warnings and 16 risk vetoes to log, status
     * events converted, max remaining quantity off, null destinations null.
     */
    public static EmberEngineSettings makeWithDefault() {
        return new EmberEngineSettings(64, 16, 16, true, false);
    }
}
