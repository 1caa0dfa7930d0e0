/*
 * Turns a synthetic rule text into a list of legs, each a symbol with a signed ratio. parse runs
 * the ANTLR lexer and parser, then walks the tree: each plus, minus or single-leg rule node calls
 * addLeg, which resets the shared sign and ratio fields, visits the leg so that its ratio and
 * unary minus nodes update those fields, and stores the returned symbol. Because those fields are
 * overwritten during a walk, one instance should run one parse at a time.
 */
package lansaren.ember.service.smd.parser;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.ember.message.smd.MutableSyntheticLeg;
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.ember.service.smd.parser.generated.SyntheticRuleBaseVisitor;
import lansaren.ember.service.smd.parser.generated.SyntheticRuleLexer;
import lansaren.ember.service.smd.parser.generated.SyntheticRuleParser;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;
import lansaren.util.parsers.SyntaxErrorException;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Parses a synthetic rule such as {@code AAPL - 0.5*MSFT + 2*"BRK-B"} into legs with signed ratios.
 * Visitors of symbols return the symbol; ratios and minus signs are collected in fields.
 */
public class SyntheticParserImpl extends SyntheticRuleBaseVisitor<String> {

    /**
     * Throws on the first lexer or parser error, so a bad rule never yields a partly recovered
     * list of legs.
     */
    private static final BaseErrorListener ERRORS = new BaseErrorListener() {
        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int position, String message, RecognitionException e) {
            throw new SyntaxErrorException("Invalid synthetic rule at position " + position + ": " + message);
        }
    };

    /**
     * Replaced on each parse call; the returned list is this object.
     */
    private ObjectArrayList<SyntheticLeg> legs;
    /**
     * One unless a ratio node in the current leg sets it.
     */
    private @Decimal long ratio;
    private boolean negative;

    public ObjectList<SyntheticLeg> parse(CharSequence rule) {
        final SyntheticRuleLexer lexer = new SyntheticRuleLexer(CharStreams.fromString(rule.toString()));
        // Drops ANTLR's default console listener so errors surface only as SyntaxErrorException.
        lexer.removeErrorListeners();
        lexer.addErrorListener(ERRORS);
        final SyntheticRuleParser parser = new SyntheticRuleParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(ERRORS);
        legs = new ObjectArrayList<>();
        visit(parser.input());
        return legs;
    }

    @Override
    public String visitPlusSyntheticRule(SyntheticRuleParser.PlusSyntheticRuleContext ctx) {
        // The left part is visited first, so legs come out in the rule's left-to-right order.
        visit(ctx.syntheticRule());
        return addLeg(ctx.leg(), false);
    }

    @Override
    public String visitLegSyntheticRule(SyntheticRuleParser.LegSyntheticRuleContext ctx) {
        return addLeg(ctx.leg(), false);
    }

    @Override
    public String visitMinusSyntheticRule(SyntheticRuleParser.MinusSyntheticRuleContext ctx) {
        visit(ctx.syntheticRule());
        return addLeg(ctx.leg(), true);
    }

    @Override
    public String visitUnarySymbolMinus(SyntheticRuleParser.UnarySymbolMinusContext ctx) {
        // A toggle, so two minus signs cancel: in "A - -0.5*B" the binary minus sets it true and
        // the unary one flips it back, giving 0.5.
        negative = !negative;
        return visit(ctx.unarySymbol());
    }

    @Override
    public String visitUnaryRatioMinus(SyntheticRuleParser.UnaryRatioMinusContext ctx) {
        negative = !negative;
        return visit(ctx.unaryRatio());
    }

    @Override
    public String visitSymbol(SyntheticRuleParser.SymbolContext ctx) {
        final String text = ctx.getText();
        // A quoted symbol loses its quotes, so "BRK-B" becomes BRK-B.
        return text.charAt(0) == '"' ? text.substring(1, text.length() - 1) : text;
    }

    @Override
    public String visitRatio(SyntheticRuleParser.RatioContext ctx) {
        ratio = Decimal64Utils.parse(ctx.getText());
        return null;
    }

    private String addLeg(SyntheticRuleParser.LegContext ctx, boolean minus) {
        negative = minus;
        ratio = Decimal64Utils.fromLong(1);
        final MutableSyntheticLeg leg = new MutableSyntheticLeg();
        leg.setSymbol(visit(ctx));
        // For "AAPL - 0.5*MSFT" the second leg has negative true and ratio 0.5, so it gets 0 - 0.5
        // = -0.5.
        leg.setRatio(negative ? Decimal64Utils.subtract(Decimal64Utils.ZERO, ratio) : ratio);
        legs.add(leg);
        return null;
    }
}
