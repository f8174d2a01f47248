package resto.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import resto.db.loaders.EntityLoader;

/**
 * Marks the root class of entities that the entity manager holds in memory; the loader reads
 * them at start and writes them back.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RootCachedEntity {
    Class<? extends EntityLoader> loader();
}
