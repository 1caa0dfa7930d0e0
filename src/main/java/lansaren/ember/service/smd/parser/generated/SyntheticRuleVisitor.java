// Generated from /work/main/src/main/java/lansaren/ember/service/smd/parser/SyntheticRule.g4 by ANTLR 4.13.2
package lansaren.ember.service.smd.parser.generated;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link SyntheticRuleParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface SyntheticRuleVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link SyntheticRuleParser#input}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInput(SyntheticRuleParser.InputContext ctx);
	/**
	 * Visit a parse tree produced by the {@code PlusSyntheticRule}
	 * labeled alternative in {@link SyntheticRuleParser#syntheticRule}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPlusSyntheticRule(SyntheticRuleParser.PlusSyntheticRuleContext ctx);
	/**
	 * Visit a parse tree produced by the {@code LegSyntheticRule}
	 * labeled alternative in {@link SyntheticRuleParser#syntheticRule}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLegSyntheticRule(SyntheticRuleParser.LegSyntheticRuleContext ctx);
	/**
	 * Visit a parse tree produced by the {@code MinusSyntheticRule}
	 * labeled alternative in {@link SyntheticRuleParser#syntheticRule}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMinusSyntheticRule(SyntheticRuleParser.MinusSyntheticRuleContext ctx);
	/**
	 * Visit a parse tree produced by the {@code LegLeft}
	 * labeled alternative in {@link SyntheticRuleParser#leg}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLegLeft(SyntheticRuleParser.LegLeftContext ctx);
	/**
	 * Visit a parse tree produced by the {@code LegUnarySymbol}
	 * labeled alternative in {@link SyntheticRuleParser#leg}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLegUnarySymbol(SyntheticRuleParser.LegUnarySymbolContext ctx);
	/**
	 * Visit a parse tree produced by the {@code UnarySymbolMinus}
	 * labeled alternative in {@link SyntheticRuleParser#unarySymbol}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnarySymbolMinus(SyntheticRuleParser.UnarySymbolMinusContext ctx);
	/**
	 * Visit a parse tree produced by the {@code UnarySymbolPlus}
	 * labeled alternative in {@link SyntheticRuleParser#unarySymbol}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnarySymbolPlus(SyntheticRuleParser.UnarySymbolPlusContext ctx);
	/**
	 * Visit a parse tree produced by the {@code ToSymbol}
	 * labeled alternative in {@link SyntheticRuleParser#unarySymbol}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitToSymbol(SyntheticRuleParser.ToSymbolContext ctx);
	/**
	 * Visit a parse tree produced by the {@code UnaryRatioMinus}
	 * labeled alternative in {@link SyntheticRuleParser#unaryRatio}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnaryRatioMinus(SyntheticRuleParser.UnaryRatioMinusContext ctx);
	/**
	 * Visit a parse tree produced by the {@code UnaryRatioPlus}
	 * labeled alternative in {@link SyntheticRuleParser#unaryRatio}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnaryRatioPlus(SyntheticRuleParser.UnaryRatioPlusContext ctx);
	/**
	 * Visit a parse tree produced by the {@code ToRatio}
	 * labeled alternative in {@link SyntheticRuleParser#unaryRatio}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitToRatio(SyntheticRuleParser.ToRatioContext ctx);
	/**
	 * Visit a parse tree produced by {@link SyntheticRuleParser#symbol}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSymbol(SyntheticRuleParser.SymbolContext ctx);
	/**
	 * Visit a parse tree produced by {@link SyntheticRuleParser#ratio}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRatio(SyntheticRuleParser.RatioContext ctx);
}