/*
 * The table indexes declared on an entity class, kept at runtime, together with a fill factor
 * group that defaults to DEFAULT.
 */
package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import resto.db.upgrade.FillFactorGroup;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableIndexes {
    TableIndex[] value();

    FillFactorGroup fillFactor() default FillFactorGroup.DEFAULT;
}
