// Stand-in for the decimal floating-point library (com.epam.deltix.dfp): marks a long that holds a decimal64 value.
package com.epam.deltix.dfp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Decimal {
}
