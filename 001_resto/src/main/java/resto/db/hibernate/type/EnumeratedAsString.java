package resto.db.hibernate.type;

/**
 * An enum stored by its constant's name.
 */
public interface EnumeratedAsString {
}
