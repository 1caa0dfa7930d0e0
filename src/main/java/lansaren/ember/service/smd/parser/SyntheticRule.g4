grammar SyntheticRule;

input
    : syntheticRule EOF
    ;

syntheticRule
    : syntheticRule '+' leg # PlusSyntheticRule
    | leg # LegSyntheticRule
    | syntheticRule '-' leg # MinusSyntheticRule
    ;

leg
    : unaryRatio '*' unarySymbol # LegLeft
    | unarySymbol # LegUnarySymbol
    ;

unarySymbol
    : '-' unarySymbol # UnarySymbolMinus
    | '+' unarySymbol # UnarySymbolPlus
    | symbol # ToSymbol
    ;

unaryRatio
    : '-' unaryRatio # UnaryRatioMinus
    | '+' unaryRatio # UnaryRatioPlus
    | ratio # ToRatio
    ;

symbol
    : SYMBOL
    ;

ratio
    : NUMBER
    ;

NUMBER
    : [0-9]+ ('.' [0-9]*)?
    | '.' [0-9]+
    ;

SYMBOL
    : [A-Za-z_] [A-Za-z0-9_.:/]*
    | '"' ~["\r\n]+ '"'
    ;

WS
    : [ \t\r\n]+ -> skip
    ;
