/*
 * Has no members, and its private constructor prevents instantiation.
 */
package lansaren.ember.service.smd;

public class SmdUtil {

    private SmdUtil() { }
}
