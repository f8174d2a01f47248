package resto.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One index of an entity's table; the start creates it when it is missing.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TableIndex {
    /**
     * Columns in index order; without a name, they also make up the index name.
     */
    String[] columnNames();

    /**
     * Column expressions used on PostgreSQL instead of columnNames, when given.
     */
    String[] postgresColumnNames() default {};

    String[] includedColumnNames() default {};

    boolean unique() default false;

    boolean clustered() default false;

    /**
     * Empty gives the name "table_column1_column2".
     */
    String name() default "";
}
