/*
 * Keeps the common, group-less stop list amounts equal to current store balances when the
 * front-balances-auto-update property is on and the server is not part of a chain. At startup it
 * switches off per-group stop lists, recounts once if any non-deleted store exists, and registers
 * itself as a before-commit listener. Each commit that touches a store accounting transaction
 * dated on or before the operation day triggers another recount. The recount writes each selling
 * product's balance as an S_UPDATER item.
 */
package resto.frontnet.stopList;

import com.google.common.collect.Collections2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import resto.RestoException;
import resto.RestoProperties;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.store.AssemblyChart;
import resto.back.store.Product;
import resto.back.store.ProductWriteoffStrategy;
import resto.back.store.Store;
import resto.back.store.dao.AssemblyChartDao;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.config.ServerComponent;
import resto.RSL;
import resto.core.RuntimeManager;
import resto.db.AsyncEntityManager;
import resto.db.ByValue;
import resto.db.CachedEntity;
import resto.db.TransactionCommitListener;
import resto.front.CafeSetup;
import resto.replication.ServerInstance;
import resto.util.DateUtils;
import resto.utils.collect.AmountMap;

public class StopListUpdater implements ServerComponent, TransactionCommitListener<CachedEntity> {
    private final AsyncEntityManager entityManager;
    private final RestoProperties restoProperties;

    public StopListUpdater(AsyncEntityManager entityManager, RestoProperties restoProperties) {
        this.entityManager = entityManager;
        this.restoProperties = restoProperties;
    }

    @Override
    public void initialize() {
        // Group mode is switched off before any recount, because updateFrontBalancesUnsafe throws
        // when auto-update and group mode are both set.
        if (restoProperties.isFrontBalancesAutoUpdate() && StopListService.isUseStopListForGroup()) {
            CafeSetup.getCafe().setUseStopListForGroup(false);
            StopListService.onUseStopListForGroupChanged(false);
        }
        // Both the startup recount and the listener exist only outside chain mode with auto-update
        // on.
        if (!ServerInstance.isChain() && restoProperties.isFrontBalancesAutoUpdate()) {
            if (!entityManager.getAllNotDeletedCopy(Store.class).isEmpty()) {
                updateFrontBalancesUnsafe();
            }
            entityManager.addBeforeTransactionCommitListener(this);
        }
    }

    @Override
    public void onCommit(Set<CachedEntity> created,
                         Map<CachedEntity, ByValue<CachedEntity>> backup,
                         Set<CachedEntity> deleted) {
        // Dates are compared at day level, so a transaction at 18:00 yesterday or 09:00 today
        // counts, while one dated tomorrow does not.
        Date today = DateUtils.toStartOfTheDay(TerminalSessionImpl.getOpDate());
        // Created, changed (the backup keys) and deleted entities are all checked, and a store on
        // either the from side or the to side is enough.
        boolean storeChange = Stream.of(created, backup.keySet(), deleted)
                .flatMap(Set::stream)
                .filter(AccountingTransaction.class::isInstance)
                .map(AccountingTransaction.class::cast)
                .filter(at -> DateUtils.isBeforeOrEqual(DateUtils.toStartOfTheDay(at.getDate()), today))
                .filter(at -> at.getType().getFromPartType().isStoreTransaction() ||
                        at.getType().getToPartType().isStoreTransaction())
                .findAny()
                .isPresent();
        if (storeChange) {
            updateFrontBalances();
        }
    }

    private void updateFrontBalances() {
        RuntimeManager runtimeManager = RSL.get(RuntimeManager.class);
        // Commits only trigger a recount once the runtime has started, and the chain and property
        // checks are repeated here.
        if (runtimeManager.isStarted() && !ServerInstance.isChain() && restoProperties.isFrontBalancesAutoUpdate()) {
            updateFrontBalancesUnsafe();
        }
    }

    private void updateFrontBalancesInsideRestoExecutor() {
        entityManager.runTransacted(this::updateFrontBalances);
    }

    private void updateFrontBalancesUnsafe() {
        if (restoProperties.isFrontBalancesAutoUpdate() && StopListService.isUseStopListForGroup()) {
            throw RestoException.format("Can't set common balance when 'front-balances-auto-update' = 'true' and stop lists used for groups. " +
                    "Please set 'front-balances-auto-update' = 'false' in 'resto.properties' and restart rms server.");
        }
        // The end of today, 23:59:59.500 local time, is used so that balances include all of
        // today's transactions and the assembly chart valid at day end is chosen.
        Date date = new LocalDate().toLocalDateTime(new LocalTime(23, 59, 59, 500)).toDate();
        AssemblyChartDao chartDao = RSL.get(AssemblyChartDao.class);
        DepartmentEntity department = CorporationService.getRMSCorporatedHierarchy().getDepartment();
        // A product counts as selling when it is in the menu of the RMS department and has either
        // no assembly chart at that date or one with DIRECT writeoff.
        Collection<Product> sellingProducts = Collections2.filter(entityManager.getAllNotDeletedCopy(Product.class), product -> {
            if (product.isIncludedInMenu(department)) {
                AssemblyChart chart = chartDao.getByDate(product, date);
                return chart == null || chart.getWriteoffStrategy() == ProductWriteoffStrategy.DIRECT;
            }
            return false;
        });
        TransactionsDao transactionsDao = RSL.get(TransactionsDao.class);
        AmountMap<Product, BigDecimal> productBalances =
                AmountMap.newInstance(transactionsDao.getTotalGroupedAmount(date).getAmounts(sellingProducts));
        for (Product product : sellingProducts) {
            // setCommonAmount replaces any existing common items for the product, so each recount
            // leaves one S_UPDATER item per selling product.
            StopListService.setCommonAmount(product.getId(), null, productBalances.getAmount(product), StopListItemType.S_UPDATER);
        }
    }
}
