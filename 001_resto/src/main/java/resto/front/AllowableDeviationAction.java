package resto.front;

/**
 * What happens when a price in a document deviates from the price list.
 */
public enum AllowableDeviationAction {
    ALLOW,
    WARN,
    FORBID
}
