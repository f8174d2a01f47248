package resto.core;

/**
 * How the server keeps its data: AEM holds the entities in the memory of the entity manager,
 * NOT_AEM reads them from the database.
 */
public enum RestoContexts {
    /**
     * Entities are held in the entity manager's memory.
     */
    AEM,
    NOT_AEM
}
