// Stand-in for the maker's annotations (lansaren.anvil.util.annotation): marks a setting that holds a hashed secret.
package lansaren.anvil.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Hashed {}
