// Stand-in for the maker's annotations (lansaren.anvil.util.annotation): marks a long that holds a time span in the given unit.
package lansaren.anvil.util.annotation;

import java.util.concurrent.TimeUnit;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Duration {

    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;
}
