// Generated from /work/main/src/main/java/lansaren/ember/service/smd/parser/SyntheticRule.g4 by ANTLR 4.13.2
package lansaren.ember.service.smd.parser.generated;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast", "CheckReturnValue", "this-escape"})
public class SyntheticRuleParser extends Parser {
	static { RuntimeMetaData.checkVersion("4.13.2", RuntimeMetaData.VERSION); }

	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	public static final int
		T__0=1, T__1=2, T__2=3, NUMBER=4, SYMBOL=5, WS=6;
	public static final int
		RULE_input = 0, RULE_syntheticRule = 1, RULE_leg = 2, RULE_unarySymbol = 3, 
		RULE_unaryRatio = 4, RULE_symbol = 5, RULE_ratio = 6;
	private static String[] makeRuleNames() {
		return new String[] {
			"input", "syntheticRule", "leg", "unarySymbol", "unaryRatio", "symbol", 
			"ratio"
		};
	}
	public static final String[] ruleNames = makeRuleNames();

	private static String[] makeLiteralNames() {
		return new String[] {
			null, "'+'", "'-'", "'*'"
		};
	}
	private static final String[] _LITERAL_NAMES = makeLiteralNames();
	private static String[] makeSymbolicNames() {
		return new String[] {
			null, null, null, null, "NUMBER", "SYMBOL", "WS"
		};
	}
	private static final String[] _SYMBOLIC_NAMES = makeSymbolicNames();
	public static final Vocabulary VOCABULARY = new VocabularyImpl(_LITERAL_NAMES, _SYMBOLIC_NAMES);

	/**
	 * @deprecated Use {@link #VOCABULARY} instead.
	 */
	@Deprecated
	public static final String[] tokenNames;
	static {
		tokenNames = new String[_SYMBOLIC_NAMES.length];
		for (int i = 0; i < tokenNames.length; i++) {
			tokenNames[i] = VOCABULARY.getLiteralName(i);
			if (tokenNames[i] == null) {
				tokenNames[i] = VOCABULARY.getSymbolicName(i);
			}

			if (tokenNames[i] == null) {
				tokenNames[i] = "<INVALID>";
			}
		}
	}

	@Override
	@Deprecated
	public String[] getTokenNames() {
		return tokenNames;
	}

	@Override

	public Vocabulary getVocabulary() {
		return VOCABULARY;
	}

	@Override
	public String getGrammarFileName() { return "SyntheticRule.g4"; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String getSerializedATN() { return _serializedATN; }

	@Override
	public ATN getATN() { return _ATN; }

	public SyntheticRuleParser(TokenStream input) {
		super(input);
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@SuppressWarnings("CheckReturnValue")
	public static class InputContext extends ParserRuleContext {
		public SyntheticRuleContext syntheticRule() {
			return getRuleContext(SyntheticRuleContext.class,0);
		}
		public TerminalNode EOF() { return getToken(SyntheticRuleParser.EOF, 0); }
		public InputContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_input; }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitInput(this);
			else return visitor.visitChildren(this);
		}
	}

	public final InputContext input() throws RecognitionException {
		InputContext _localctx = new InputContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_input);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(14);
			syntheticRule(0);
			setState(15);
			match(EOF);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class SyntheticRuleContext extends ParserRuleContext {
		public SyntheticRuleContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_syntheticRule; }
	 
		public SyntheticRuleContext() { }
		public void copyFrom(SyntheticRuleContext ctx) {
			super.copyFrom(ctx);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class PlusSyntheticRuleContext extends SyntheticRuleContext {
		public SyntheticRuleContext syntheticRule() {
			return getRuleContext(SyntheticRuleContext.class,0);
		}
		public LegContext leg() {
			return getRuleContext(LegContext.class,0);
		}
		public PlusSyntheticRuleContext(SyntheticRuleContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitPlusSyntheticRule(this);
			else return visitor.visitChildren(this);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class LegSyntheticRuleContext extends SyntheticRuleContext {
		public LegContext leg() {
			return getRuleContext(LegContext.class,0);
		}
		public LegSyntheticRuleContext(SyntheticRuleContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitLegSyntheticRule(this);
			else return visitor.visitChildren(this);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class MinusSyntheticRuleContext extends SyntheticRuleContext {
		public SyntheticRuleContext syntheticRule() {
			return getRuleContext(SyntheticRuleContext.class,0);
		}
		public LegContext leg() {
			return getRuleContext(LegContext.class,0);
		}
		public MinusSyntheticRuleContext(SyntheticRuleContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitMinusSyntheticRule(this);
			else return visitor.visitChildren(this);
		}
	}

	public final SyntheticRuleContext syntheticRule() throws RecognitionException {
		return syntheticRule(0);
	}

	private SyntheticRuleContext syntheticRule(int _p) throws RecognitionException {
		ParserRuleContext _parentctx = _ctx;
		int _parentState = getState();
		SyntheticRuleContext _localctx = new SyntheticRuleContext(_ctx, _parentState);
		SyntheticRuleContext _prevctx = _localctx;
		int _startState = 2;
		enterRecursionRule(_localctx, 2, RULE_syntheticRule, _p);
		try {
			int _alt;
			enterOuterAlt(_localctx, 1);
			{
			{
			_localctx = new LegSyntheticRuleContext(_localctx);
			_ctx = _localctx;
			_prevctx = _localctx;

			setState(18);
			leg();
			}
			_ctx.stop = _input.LT(-1);
			setState(28);
			_errHandler.sync(this);
			_alt = getInterpreter().adaptivePredict(_input,1,_ctx);
			while ( _alt!=2 && _alt!=org.antlr.v4.runtime.atn.ATN.INVALID_ALT_NUMBER ) {
				if ( _alt==1 ) {
					if ( _parseListeners!=null ) triggerExitRuleEvent();
					_prevctx = _localctx;
					{
					setState(26);
					_errHandler.sync(this);
					switch ( getInterpreter().adaptivePredict(_input,0,_ctx) ) {
					case 1:
						{
						_localctx = new PlusSyntheticRuleContext(new SyntheticRuleContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_syntheticRule);
						setState(20);
						if (!(precpred(_ctx, 3))) throw new FailedPredicateException(this, "precpred(_ctx, 3)");
						setState(21);
						match(T__0);
						setState(22);
						leg();
						}
						break;
					case 2:
						{
						_localctx = new MinusSyntheticRuleContext(new SyntheticRuleContext(_parentctx, _parentState));
						pushNewRecursionContext(_localctx, _startState, RULE_syntheticRule);
						setState(23);
						if (!(precpred(_ctx, 1))) throw new FailedPredicateException(this, "precpred(_ctx, 1)");
						setState(24);
						match(T__1);
						setState(25);
						leg();
						}
						break;
					}
					} 
				}
				setState(30);
				_errHandler.sync(this);
				_alt = getInterpreter().adaptivePredict(_input,1,_ctx);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			unrollRecursionContexts(_parentctx);
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class LegContext extends ParserRuleContext {
		public LegContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_leg; }
	 
		public LegContext() { }
		public void copyFrom(LegContext ctx) {
			super.copyFrom(ctx);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class LegLeftContext extends LegContext {
		public UnaryRatioContext unaryRatio() {
			return getRuleContext(UnaryRatioContext.class,0);
		}
		public UnarySymbolContext unarySymbol() {
			return getRuleContext(UnarySymbolContext.class,0);
		}
		public LegLeftContext(LegContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitLegLeft(this);
			else return visitor.visitChildren(this);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class LegUnarySymbolContext extends LegContext {
		public UnarySymbolContext unarySymbol() {
			return getRuleContext(UnarySymbolContext.class,0);
		}
		public LegUnarySymbolContext(LegContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitLegUnarySymbol(this);
			else return visitor.visitChildren(this);
		}
	}

	public final LegContext leg() throws RecognitionException {
		LegContext _localctx = new LegContext(_ctx, getState());
		enterRule(_localctx, 4, RULE_leg);
		try {
			setState(36);
			_errHandler.sync(this);
			switch ( getInterpreter().adaptivePredict(_input,2,_ctx) ) {
			case 1:
				_localctx = new LegLeftContext(_localctx);
				enterOuterAlt(_localctx, 1);
				{
				setState(31);
				unaryRatio();
				setState(32);
				match(T__2);
				setState(33);
				unarySymbol();
				}
				break;
			case 2:
				_localctx = new LegUnarySymbolContext(_localctx);
				enterOuterAlt(_localctx, 2);
				{
				setState(35);
				unarySymbol();
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class UnarySymbolContext extends ParserRuleContext {
		public UnarySymbolContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_unarySymbol; }
	 
		public UnarySymbolContext() { }
		public void copyFrom(UnarySymbolContext ctx) {
			super.copyFrom(ctx);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class ToSymbolContext extends UnarySymbolContext {
		public SymbolContext symbol() {
			return getRuleContext(SymbolContext.class,0);
		}
		public ToSymbolContext(UnarySymbolContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitToSymbol(this);
			else return visitor.visitChildren(this);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class UnarySymbolMinusContext extends UnarySymbolContext {
		public UnarySymbolContext unarySymbol() {
			return getRuleContext(UnarySymbolContext.class,0);
		}
		public UnarySymbolMinusContext(UnarySymbolContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitUnarySymbolMinus(this);
			else return visitor.visitChildren(this);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class UnarySymbolPlusContext extends UnarySymbolContext {
		public UnarySymbolContext unarySymbol() {
			return getRuleContext(UnarySymbolContext.class,0);
		}
		public UnarySymbolPlusContext(UnarySymbolContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitUnarySymbolPlus(this);
			else return visitor.visitChildren(this);
		}
	}

	public final UnarySymbolContext unarySymbol() throws RecognitionException {
		UnarySymbolContext _localctx = new UnarySymbolContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_unarySymbol);
		try {
			setState(43);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case T__1:
				_localctx = new UnarySymbolMinusContext(_localctx);
				enterOuterAlt(_localctx, 1);
				{
				setState(38);
				match(T__1);
				setState(39);
				unarySymbol();
				}
				break;
			case T__0:
				_localctx = new UnarySymbolPlusContext(_localctx);
				enterOuterAlt(_localctx, 2);
				{
				setState(40);
				match(T__0);
				setState(41);
				unarySymbol();
				}
				break;
			case SYMBOL:
				_localctx = new ToSymbolContext(_localctx);
				enterOuterAlt(_localctx, 3);
				{
				setState(42);
				symbol();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class UnaryRatioContext extends ParserRuleContext {
		public UnaryRatioContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_unaryRatio; }
	 
		public UnaryRatioContext() { }
		public void copyFrom(UnaryRatioContext ctx) {
			super.copyFrom(ctx);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class ToRatioContext extends UnaryRatioContext {
		public RatioContext ratio() {
			return getRuleContext(RatioContext.class,0);
		}
		public ToRatioContext(UnaryRatioContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitToRatio(this);
			else return visitor.visitChildren(this);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class UnaryRatioMinusContext extends UnaryRatioContext {
		public UnaryRatioContext unaryRatio() {
			return getRuleContext(UnaryRatioContext.class,0);
		}
		public UnaryRatioMinusContext(UnaryRatioContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitUnaryRatioMinus(this);
			else return visitor.visitChildren(this);
		}
	}
	@SuppressWarnings("CheckReturnValue")
	public static class UnaryRatioPlusContext extends UnaryRatioContext {
		public UnaryRatioContext unaryRatio() {
			return getRuleContext(UnaryRatioContext.class,0);
		}
		public UnaryRatioPlusContext(UnaryRatioContext ctx) { copyFrom(ctx); }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitUnaryRatioPlus(this);
			else return visitor.visitChildren(this);
		}
	}

	public final UnaryRatioContext unaryRatio() throws RecognitionException {
		UnaryRatioContext _localctx = new UnaryRatioContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_unaryRatio);
		try {
			setState(50);
			_errHandler.sync(this);
			switch (_input.LA(1)) {
			case T__1:
				_localctx = new UnaryRatioMinusContext(_localctx);
				enterOuterAlt(_localctx, 1);
				{
				setState(45);
				match(T__1);
				setState(46);
				unaryRatio();
				}
				break;
			case T__0:
				_localctx = new UnaryRatioPlusContext(_localctx);
				enterOuterAlt(_localctx, 2);
				{
				setState(47);
				match(T__0);
				setState(48);
				unaryRatio();
				}
				break;
			case NUMBER:
				_localctx = new ToRatioContext(_localctx);
				enterOuterAlt(_localctx, 3);
				{
				setState(49);
				ratio();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class SymbolContext extends ParserRuleContext {
		public TerminalNode SYMBOL() { return getToken(SyntheticRuleParser.SYMBOL, 0); }
		public SymbolContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_symbol; }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitSymbol(this);
			else return visitor.visitChildren(this);
		}
	}

	public final SymbolContext symbol() throws RecognitionException {
		SymbolContext _localctx = new SymbolContext(_ctx, getState());
		enterRule(_localctx, 10, RULE_symbol);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(52);
			match(SYMBOL);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	@SuppressWarnings("CheckReturnValue")
	public static class RatioContext extends ParserRuleContext {
		public TerminalNode NUMBER() { return getToken(SyntheticRuleParser.NUMBER, 0); }
		public RatioContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_ratio; }
		@Override
		public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
			if ( visitor instanceof SyntheticRuleVisitor ) return ((SyntheticRuleVisitor<? extends T>)visitor).visitRatio(this);
			else return visitor.visitChildren(this);
		}
	}

	public final RatioContext ratio() throws RecognitionException {
		RatioContext _localctx = new RatioContext(_ctx, getState());
		enterRule(_localctx, 12, RULE_ratio);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(54);
			match(NUMBER);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public boolean sempred(RuleContext _localctx, int ruleIndex, int predIndex) {
		switch (ruleIndex) {
		case 1:
			return syntheticRule_sempred((SyntheticRuleContext)_localctx, predIndex);
		}
		return true;
	}
	private boolean syntheticRule_sempred(SyntheticRuleContext _localctx, int predIndex) {
		switch (predIndex) {
		case 0:
			return precpred(_ctx, 3);
		case 1:
			return precpred(_ctx, 1);
		}
		return true;
	}

	public static final String _serializedATN =
		"\u0004\u0001\u00069\u0002\u0000\u0007\u0000\u0002\u0001\u0007\u0001\u0002"+
		"\u0002\u0007\u0002\u0002\u0003\u0007\u0003\u0002\u0004\u0007\u0004\u0002"+
		"\u0005\u0007\u0005\u0002\u0006\u0007\u0006\u0001\u0000\u0001\u0000\u0001"+
		"\u0000\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"+
		"\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0005\u0001\u001b\b\u0001\n"+
		"\u0001\f\u0001\u001e\t\u0001\u0001\u0002\u0001\u0002\u0001\u0002\u0001"+
		"\u0002\u0001\u0002\u0003\u0002%\b\u0002\u0001\u0003\u0001\u0003\u0001"+
		"\u0003\u0001\u0003\u0001\u0003\u0003\u0003,\b\u0003\u0001\u0004\u0001"+
		"\u0004\u0001\u0004\u0001\u0004\u0001\u0004\u0003\u00043\b\u0004\u0001"+
		"\u0005\u0001\u0005\u0001\u0006\u0001\u0006\u0001\u0006\u0000\u0001\u0002"+
		"\u0007\u0000\u0002\u0004\u0006\b\n\f\u0000\u00008\u0000\u000e\u0001\u0000"+
		"\u0000\u0000\u0002\u0011\u0001\u0000\u0000\u0000\u0004$\u0001\u0000\u0000"+
		"\u0000\u0006+\u0001\u0000\u0000\u0000\b2\u0001\u0000\u0000\u0000\n4\u0001"+
		"\u0000\u0000\u0000\f6\u0001\u0000\u0000\u0000\u000e\u000f\u0003\u0002"+
		"\u0001\u0000\u000f\u0010\u0005\u0000\u0000\u0001\u0010\u0001\u0001\u0000"+
		"\u0000\u0000\u0011\u0012\u0006\u0001\uffff\uffff\u0000\u0012\u0013\u0003"+
		"\u0004\u0002\u0000\u0013\u001c\u0001\u0000\u0000\u0000\u0014\u0015\n\u0003"+
		"\u0000\u0000\u0015\u0016\u0005\u0001\u0000\u0000\u0016\u001b\u0003\u0004"+
		"\u0002\u0000\u0017\u0018\n\u0001\u0000\u0000\u0018\u0019\u0005\u0002\u0000"+
		"\u0000\u0019\u001b\u0003\u0004\u0002\u0000\u001a\u0014\u0001\u0000\u0000"+
		"\u0000\u001a\u0017\u0001\u0000\u0000\u0000\u001b\u001e\u0001\u0000\u0000"+
		"\u0000\u001c\u001a\u0001\u0000\u0000\u0000\u001c\u001d\u0001\u0000\u0000"+
		"\u0000\u001d\u0003\u0001\u0000\u0000\u0000\u001e\u001c\u0001\u0000\u0000"+
		"\u0000\u001f \u0003\b\u0004\u0000 !\u0005\u0003\u0000\u0000!\"\u0003\u0006"+
		"\u0003\u0000\"%\u0001\u0000\u0000\u0000#%\u0003\u0006\u0003\u0000$\u001f"+
		"\u0001\u0000\u0000\u0000$#\u0001\u0000\u0000\u0000%\u0005\u0001\u0000"+
		"\u0000\u0000&\'\u0005\u0002\u0000\u0000\',\u0003\u0006\u0003\u0000()\u0005"+
		"\u0001\u0000\u0000),\u0003\u0006\u0003\u0000*,\u0003\n\u0005\u0000+&\u0001"+
		"\u0000\u0000\u0000+(\u0001\u0000\u0000\u0000+*\u0001\u0000\u0000\u0000"+
		",\u0007\u0001\u0000\u0000\u0000-.\u0005\u0002\u0000\u0000.3\u0003\b\u0004"+
		"\u0000/0\u0005\u0001\u0000\u000003\u0003\b\u0004\u000013\u0003\f\u0006"+
		"\u00002-\u0001\u0000\u0000\u00002/\u0001\u0000\u0000\u000021\u0001\u0000"+
		"\u0000\u00003\t\u0001\u0000\u0000\u000045\u0005\u0005\u0000\u00005\u000b"+
		"\u0001\u0000\u0000\u000067\u0005\u0004\u0000\u00007\r\u0001\u0000\u0000"+
		"\u0000\u0005\u001a\u001c$+2";
	public static final ATN _ATN =
		new ATNDeserializer().deserialize(_serializedATN.toCharArray());
	static {
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
		for (int i = 0; i < _ATN.getNumberOfDecisions(); i++) {
			_decisionToDFA[i] = new DFA(_ATN.getDecisionState(i), i);
		}
	}
}