/*
 * Server component that merges stop-list items through StopListService inside a transaction run by
 * its AsyncEntityManager. Initialization does nothing.
 */
package resto.frontnet.stopList;

import resto.config.ServerComponent;
import resto.RSL;
import resto.core.RuntimeManager;
import resto.db.AsyncEntityManager;
import resto.replication.ServerInstance;

public class StopListMerger implements ServerComponent {

    private final AsyncEntityManager entityManager;

    public StopListMerger(AsyncEntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public void initialize() {  }

    private void mergeStopListItemsInsideRestoExecutor() {
        this.entityManager.runTransacted(this::mergeStopListItems);
    }

    private void mergeStopListItems() {
        RuntimeManager runtimeManager = RSL.get(RuntimeManager.class);
        // Merges only after the RuntimeManager reports it has started, and only when
        // ServerInstance.isChain() is false.
        if (runtimeManager.isStarted() && !ServerInstance.isChain())
        {
            StopListService.mergeStopListItems();
        }
    }
}
