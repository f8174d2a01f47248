package resto.back.accounting;

import resto.db.loaders.CachingHibernateEntityLoader;

/**
 * Loads the session write-off sums ({@link ATransactionSumSession}) from their mapped table and
 * writes their changes back.
 */
public class ATransactionSumSessionLoader extends CachingHibernateEntityLoader {
}
