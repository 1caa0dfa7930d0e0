/*
 * Checks that ProjectionPathParser turns a path such as "Account[ACC/1]/Symbol[AAPL]" into the
 * matching configured Projection and one value per key, and that appendPath writes the same text
 * back. The first test also expects empty text to parse as the root. The second test expects
 * IllegalArgumentException in three cases: a misspelled key, a key set that no table is configured
 * for, and an unclosed bracket. It then expects the parser to still report root.
 */
package lansaren.ember.service.oms.position;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.ember.message.risk.ProjectionKey;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProjectionPathParserTest {

    /**
     * Its keys run in the order Account then Symbol, the same order as in the parsed path.
     */
    private final Projection accountSymbol = new Projection(new ProjectionKey[] {ProjectionKey.Account, ProjectionKey.Symbol});
    private final Projection source = new Projection(new ProjectionKey[] {ProjectionKey.Source});
    // configured risk tables, found by name as the risk manager's lookup does
    private final Function<CharSequence, Projection> projections = name -> List.of(accountSymbol, source).stream()
        .filter(p -> p.isEquals(name)).findFirst().orElse(null);

    @Test
    void parsesKillSwitchPathAgainstConfiguredProjections() {
        ProjectionPathParser parser = new ProjectionPathParser();

        parser.parse("Account[ACC/1]/Symbol[AAPL]", projections);

        // assertSame checks identity, so the parser must hand back the instance returned by the
        // lookup function, not a copy of it.
        assertSame(accountSymbol, parser.getProjection());
        assertEquals(2, parser.size());
        assertEquals(ProjectionKey.Symbol, parser.getLastProjectionKey());
        // The value keeps its slash, so a '/' inside brackets must be read as part of the value
        // and not as a separator between keys.
        assertEquals("ACC/1", parser.getProjectionValue(0).toString());
        assertEquals("AAPL", parser.getProjectionValue(1).toString());

        AsciiStringBuilder text = new AsciiStringBuilder();
        parser.appendPath(text);
        assertEquals("Account[ACC/1]/Symbol[AAPL]", text.toString());

        parser.parse("", projections);
        assertTrue(ProjectionPath.isRoot(parser));
    }

    @Test
    void rejectsUnknownKeyAndUnconfiguredProjection() {
        ProjectionPathParser parser = new ProjectionPathParser();

        assertThrows(IllegalArgumentException.class, () -> parser.parse("Acount[ACC1]", projections));
        assertThrows(IllegalArgumentException.class, () -> parser.parse("Symbol[AAPL]", projections));
        // The closing ']' is missing, and this alone is enough to reject the path.
        assertThrows(IllegalArgumentException.class, () -> parser.parse("Account[ACC1", projections));
        assertTrue(ProjectionPath.isRoot(parser));
    }
}
