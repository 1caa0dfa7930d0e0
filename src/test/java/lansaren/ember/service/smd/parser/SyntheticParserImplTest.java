/*
 * The first test checks that SyntheticParserImpl turns an expression of symbols joined by + and -
 * into legs, each with a signed ratio. It also checks that malformed input raises
 * SyntaxErrorException. The second test copies the grammar into a temporary home and runs
 * Generator in a child JVM. It expects an exit code of 0 and the lexer, parser and visitor sources
 * under generated.
 */
package lansaren.ember.service.smd.parser;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.util.collections.generated.ObjectList;
import lansaren.util.parsers.SyntaxErrorException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SyntheticParserImplTest {

    private static final String PARSER_DIR = "src/main/java/lansaren/ember/service/smd/parser";

    @Test
    void parsesLegsWithSignedRatios() {
        SyntheticParserImpl parser = new SyntheticParserImpl();

        ObjectList<SyntheticLeg> legs = parser.parse("AAPL - 0.5*MSFT + 2*IBM - -3 * \"BRK-B\" + -EUR/USD");

        // Worked through: AAPL has no factor, so 1. "- 0.5*MSFT" gives -0.5. "- -3" is minus minus
        // three, so BRK-B gets 3, and the quotes keep the hyphen in its name. "+ -EUR/USD" gives
        // -1.
        assertEquals("[AAPL 1, MSFT -0.5, IBM 2, BRK-B 3, EUR/USD -1]", describe(legs));
        assertEquals("[SPY 1]", describe(parser.parse("SPY")));
        // A '*' with no ratio before it is a syntax error.
        assertThrows(SyntaxErrorException.class, () -> parser.parse("AAPL + * MSFT"));
        // Two legs with no operator between them are rejected.
        assertThrows(SyntaxErrorException.class, () -> parser.parse("2*AAPL MSFT"));
    }

    @Test
    void generatorRegeneratesParserSources(@TempDir Path home) throws Exception {
        // The grammar sits under the same relative folder inside the temporary home, whose path is
        // the one argument passed to Generator.
        Path grammar = home.resolve(PARSER_DIR).resolve("SyntheticRule.g4");
        // The four files checked below are looked for in this generated folder next to the
        // grammar.
        Files.createDirectories(home.resolve(PARSER_DIR).resolve("generated"));
        Files.copy(Paths.get(PARSER_DIR, "SyntheticRule.g4"), grammar);

        // ANTLR's Tool.main exits the JVM, so the generator runs in its own process
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Generator.class.getName(), home.toString())
                .inheritIO().start();

        // waitFor blocks until the child JVM ends, and any exit code other than 0 fails the test.
        // inheritIO sends its output to this test's console.
        assertEquals(0, process.waitFor());
        for (String name : new String[] {"Lexer", "Parser", "Visitor", "BaseVisitor"}) {
            assertTrue(Files.exists(grammar.resolveSibling("generated/SyntheticRule" + name + ".java")), name);
        }
    }

    private static String describe(ObjectList<SyntheticLeg> legs) {
        StringBuilder text = new StringBuilder("[");
        for (SyntheticLeg leg : legs) {
            // The separator is added only once something follows the opening '[', so the first leg
            // has no leading ", ".
            text.append(text.length() > 1 ? ", " : "").append(leg.getSymbol()).append(' ').append(Decimal64Utils.toString(leg.getRatio()));
        }
        return text.append(']').toString();
    }
}
