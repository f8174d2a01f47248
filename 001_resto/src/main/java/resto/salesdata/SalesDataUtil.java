/*
 * Loads the sales of closed cash sessions from the database and assembles, per session, a
 * CafeSessionSalesData holding one OrderSalesData per order. selectSalesBySessions first resolves
 * the session ids to close events through selectSessionEvents, which refuses unknown or still-open
 * sessions, and then hands them to selectSalesData for the queries and grouping. In planned mode
 * it then prunes orders paid with any non-printable payment type. It also rebuilds orders whose
 * items have modified plan amounts at plan prices, rewriting their single cash payment and the
 * session's cash figures, and marks every session in the output UNACCEPTED.
 */
package resto.salesdata;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.criterion.DetachedCriteria;
import org.joda.time.LocalDate;

import resto.DisplayableException;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AggregatorCommissionTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ClosedSessionStatus;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.sales.dao.CloseSessionEventsDao;
import resto.RSL;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.front.order.discount.ItemSaleEventDiscount;
import resto.front.payment.PaymentType;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.UsesDB;
import resto.web.EventsService;

public class SalesDataUtil {
    /**
     * The planned flag switches on the plan-price pass; without it the result is just what
     * selectSalesData builds for the closed sessions.
     */
    public static List<CafeSessionSalesData> selectSalesBySessions(Collection<Guid> sessionIds, boolean planned) {

        if (sessionIds.isEmpty()) {
            throw DisplayableException.error(RestoServerErrors.SalesData_not_found_by_criteria);
        }

        // Stays null when not planned and is only read inside planned branches.
        Collection<PaymentType> paymentTypes = null;
        if (planned) {
            // собираем фискальные типы оплаты для возможности отсеивания заказов только с фискальными типами оплаты
            paymentTypes = findPrintablePaymentTypes();
            // With no printable payment type every order would be dropped, so a planned export is
            // refused outright.
            if (paymentTypes.isEmpty()) {
                throw DisplayableException.error(RestoServerErrors.SalesData_export_not_possible_no_fiscal_payment_type_found);
            }
        }

        // allowOpen is false here, so any session without a close date aborts the whole export.
        Collection<CloseSessionEvent> closeSessionEvents = new ArrayList<>(selectSessionEvents(sessionIds, false));

        //Создаем по ним документы для экспорта
        List<CafeSessionSalesData> salesDataList = selectSalesData(closeSessionEvents);

        if (planned) {
            // теперь, если нашлась хоть одна позиция с изменёнными данными по отношению к плану
            // пересоздаём из неё весь чек заново, как бы он был, если бы все продажи имели одну цену
            // также исключаем из выгрузки переданные в печать чеки с не фискальной оплатой
            boolean sessionChanged;
            for (CafeSessionSalesData sessionSalesData : salesDataList) {
                sessionChanged = false;
                // An explicit iterator lets orders be removed from the session's list while it is
                // being walked.
                Iterator<OrderSalesData> it = sessionSalesData.getOrders().iterator();
                while (it.hasNext()) {
                    final OrderSalesData orderSalesData = it.next();
                    boolean skipOrder = false;
                    // A single payment with a non-printable type drops the whole order. An order
                    // with no payments never enters this loop and is kept.
                    for (OrderPaymentTransaction tr : orderSalesData.getPayments()) {
                        if (!paymentTypes.contains(tr.getPaymentType())) {
                            skipOrder = true;
                            break; // Для заказов хоть с одним нефискальным платежом не рассматривается возможность редактирования плановой цены
                        }
                    }
                    if (skipOrder) {
                        it.remove();
                    } else {
                        boolean orderChanged = false;
                        // The order is rebuilt only when at least one item has a modified plan
                        // amount; otherwise it stays exactly as loaded.
                        for (ItemSaleEvent itemSaleEvent : orderSalesData.getItems()) {
                            if (itemSaleEvent.isPlanAmountModified()) {
                                orderChanged = true;
                                break;
                            }
                        }

                        if (orderChanged) {
                            sessionChanged = true;

                            BigDecimal orderSum = BigDecimal.ZERO;
                            // Every item of the order, not only the modified ones, loses its
                            // increase, takes its plan amount and has its sums recomputed. The new
                            // order sum is the total of their discounted dish sums.
                            for (ItemSaleEvent itemSaleEvent : orderSalesData.getItems()) {
                                itemSaleEvent.setIncrease(BigDecimal.ZERO);
                                BigDecimal dishPlanAmount = itemSaleEvent.getDishPlanAmount();
                                itemSaleEvent.setDishAmount(dishPlanAmount);
                                itemSaleEvent.recomputeSums();
                                orderSum = orderSum.add(itemSaleEvent.getDishDiscountSum());
                            }

                            // допускается только один платёж наличными, иначе пересчёт невозможен
                            List<OrderPaymentTransaction> payments = orderSalesData.getPayments();
                            // Recalculation to plan prices is only possible with a single CASH
                            // payment; an order with no payments is refused too.
                            if (payments.size() != 1 || payments.get(0).getType() != TransactionType.CASH) {
                                throw DisplayableException.error(RestoServerErrors.SalesData_unable_to_apply_plan_amount,
                                        orderSalesData.getPaymentEvent().getOrderNum());
                            }
                            // The single cash payment is overwritten with the rebuilt sum, so
                            // after recomputeAggregatedSums the event's payment-by-type holds only
                            // that CASH amount.
                            OrderPaymentTransaction paymentTransaction = payments.get(0);
                            paymentTransaction.setSum(orderSum);

                            // The order-level increase is cleared to match the items, whose
                            // increases were zeroed above.
                            orderSalesData.getPaymentEvent().setIncrease(null);
                            orderSalesData.recomputeAggregatedSums();
                        }
                    }
                } // while

                CloseSessionEvent event = sessionSalesData.getSessionEvent();
                // Once any order has changed, the session totals are recomputed and the cash
                // movements are reset. Pay-in, pay-out, cash difference and remainder become zero,
                // and pay income becomes the negated sales cash; for example, sales cash 500 gives
                // pay income -500.
                if (sessionChanged) {
                    // необходимо пересчитать внесения/выемки
                    sessionSalesData.recomputeAggregatedSums();
                    event.setPayIn(BigDecimal.ZERO);
                    event.setPayOut(BigDecimal.ZERO);
                    event.setPayIncome(event.getSalesCash().negate());
                    event.setCashDiff(BigDecimal.ZERO);
                    event.setCashRemain(BigDecimal.ZERO);
                }
                // Set for every session in planned mode, whether it changed or not.
                event.setSessionStatus(ClosedSessionStatus.UNACCEPTED);
            }
        }

        return salesDataList;

    }

    /**
     * @return список фискальных типов оплаты
     */
    private static Collection<PaymentType> findPrintablePaymentTypes() {
        EntityManager em = RSL.get(EntityManager.class);
        // All payment types returned by getAll are filtered down to those that print a cheque, and
        // these count as fiscal.
        return em.getAll(PaymentType.class).stream().filter(PaymentType::isPrintCheque).collect(Collectors.toList());
    }

    public static List<CafeSessionSalesData> selectSalesData(Collection<CloseSessionEvent> sessions) {

        if (sessions.isEmpty()) {
            throw DisplayableException.error(RestoServerErrors.SalesData_session_list_is_empty);
        }

        // The sessions are reduced to a set of their ids for the queries below. Each query goes
        // through PropertyUtil.split1 with a lambda over one part of that set, and the results
        // come back as one list.
        Set<Guid> sessionIds = sessions.stream().map(CloseSessionEvent::getSessionId).collect(Collectors.toSet());

        List<OrderPaymentEvent> orderPaymentEvents = PropertyUtil.split1(sessionIds,
                part -> EventsService.notDeletedOrdersCriteria(part).list());

        // Tips are excluded from the payments, and commissions are read separately as
        // AGGREGATOR_COMMISSION transactions.
        List<OrderPaymentTransaction> orderPaymentTransactions = PropertyUtil.split1(sessionIds,
                part -> TypedCriteria.forClass(OrderPaymentTransaction.class).add(OrderPaymentTransaction.SESSION_ID.isIn(part))
                        .add(OrderPaymentTransaction.TYPE.isNotIn(TransactionType.TIPS)).list());
        List<AggregatorCommissionTransaction> orderAggregatorCommissions = PropertyUtil.split1(sessionIds,
                part -> TypedCriteria.forClass(AggregatorCommissionTransaction.class).add(AccountingTransaction.SESSION_ID.isIn(part))
                        .add(AccountingTransaction.TYPE.isEqualTo(TransactionType.AGGREGATOR_COMMISSION)).list());

        // Keeps items that are not deleted or were deleted with a write-off. The discount query
        // below applies the same criterion in its item-id subquery, so the discounts match the
        // loaded items.
        List<ItemSaleEvent> itemSaleEvents = PropertyUtil.split1(sessionIds,
                part -> TypedCriteria.forClass(ItemSaleEvent.class).add(ItemSaleEvent.SESSION_ID.isIn(part))
                        .add(ItemSaleEvent.CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF).list());

        List<ItemSaleEventDiscount> itemSaleEventDiscounts = PropertyUtil.split1(sessionIds, part -> {
            DetachedCriteria iseIdCriteria = DetachedCriteria.forClass(ItemSaleEvent.class)
                    .setProjection(Entity.ID.value())
                    .add(ItemSaleEvent.SESSION_ID.isIn(part))
                    .add(ItemSaleEvent.CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF);
            return TypedCriteria.forClass(ItemSaleEventDiscount.class).add(ItemSaleEventDiscount.ISE.isIn(iseIdCriteria)).list();
        });

        // Теперь необходимо эти объекты разнести в карты-списки
        Multimap<LocalDate, CloseSessionEvent> dayToSessions = HashMultimap.create();
        Map<Guid, CloseSessionEvent> sessionIdToEvent = new HashMap<>();
        for (CloseSessionEvent event : sessions) {
            dayToSessions.put(event.getDay(), event);
            sessionIdToEvent.put(event.getSessionId(), event);
        }

        // HashMultimap stores values as sets with no defined order, so orders, items and payments
        // come out in no particular order, and equal values collapse into one.
        Multimap<CloseSessionEvent, OrderPaymentEvent> sessionToOrders = HashMultimap.create();
        Map<Guid, OrderPaymentEvent> orderIdToEvent = new HashMap<>();
        for (OrderPaymentEvent event : orderPaymentEvents) {
            orderIdToEvent.put(event.getOrderId(), event);
            // An order whose session id is not among the given sessions lands under a null key and
            // is never read, because orders are later fetched only by the given session events.
            CloseSessionEvent session = sessionIdToEvent.get(event.getSessionId());
            sessionToOrders.put(session, event);
        }

        Multimap<OrderPaymentEvent, ItemSaleEvent> orderToItems = HashMultimap.create();
        for (ItemSaleEvent event : itemSaleEvents) {
            // Items, payments and commissions whose order id is not among the loaded orders
            // likewise go under a null key and are never attached to any order.
            OrderPaymentEvent order = orderIdToEvent.get(event.getOrderId());
            orderToItems.put(order, event);
        }

        // Помещаем скидки и надбавки в карту, индексированную Guid продажи
        Multimap<Guid, ItemSaleEventDiscount> itemIdToDiscounts = Multimaps.index(itemSaleEventDiscounts, ItemSaleEventDiscount::getItemSaleEventId);

        // И несколько отображений-списков для платежей по заказу
        Multimap<OrderPaymentEvent, OrderPaymentTransaction> orderToTransactions = HashMultimap.create();
        for (OrderPaymentTransaction paymentTransaction : orderPaymentTransactions) {
            OrderPaymentEvent order = orderIdToEvent.get(paymentTransaction.getOrderId());
            orderToTransactions.put(order, paymentTransaction);
        }

        Multimap<OrderPaymentEvent, AggregatorCommissionTransaction> orderToCommissions = HashMultimap.create();
        for (AggregatorCommissionTransaction commissionTransaction : orderAggregatorCommissions) {
            OrderPaymentEvent order = orderIdToEvent.get(commissionTransaction.getOrderId());
            orderToCommissions.put(order, commissionTransaction);
        }

        List<CafeSessionSalesData> sessionSalesDatas = Lists.newArrayList();

        // The output follows the order of the given sessions, and a session with no orders still
        // gets an entry with an empty order list.
        for (CloseSessionEvent sessionEvent : sessions) {
            ArrayList<OrderSalesData> ordersData = new ArrayList<>();
            for (OrderPaymentEvent event : sessionToOrders.get(sessionEvent)) {
                ArrayList<ItemSaleEvent> items = new ArrayList<>(orderToItems.get(event));
                ArrayList<OrderPaymentTransaction> payments = Lists.newArrayList(orderToTransactions.get(event));
                ArrayList<AggregatorCommissionTransaction> commissions = Lists.newArrayList(orderToCommissions.get(event));
                // Discounts are collected item by item, so only the discounts of this order's
                // loaded items are attached.
                List<ItemSaleEventDiscount> discounts = items.stream().map(Entity::getId).flatMap(id -> itemIdToDiscounts.get(id).stream()).collect(Collectors.toList());

                OrderSalesData orderSalesData = new OrderSalesData(event, items, discounts, payments, commissions);
                ordersData.add(orderSalesData);
            }
            CafeSessionSalesData cafeSessionSalesData = new CafeSessionSalesData(sessionEvent, ordersData);
            // Session totals are computed from the freshly assembled orders before the session is
            // added.
            cafeSessionSalesData.recomputeAggregatedSums();
            sessionSalesDatas.add(cafeSessionSalesData);
        }

        return sessionSalesDatas;
    }

    /**
     * Возвращает список событий закрытия заданных смен.
     * Все смены по умолчанию должны быть завершены, исключением является установленный параметр.
     *
     * @param sessionIds список id смен
     * @param allowOpen  разрешить незавершённые смены
     * @return список событий смены
     */
    @UsesDB
    public static List<CloseSessionEvent> selectSessionEvents(Collection<Guid> sessionIds, boolean allowOpen) {
        List<CloseSessionEvent> closeSessionEvents = new ArrayList<>(
                RSL.get(CloseSessionEventsDao.class).getBySessionIds(sessionIds));

        // Fewer events than ids means some ids are unknown. The missing ids are found by removing
        // every found session id from a LinkedHashSet copy, so they are reported in the order they
        // were given.
        if (closeSessionEvents.size() < sessionIds.size()) {
            final LinkedHashSet<Guid> missedGuids = new LinkedHashSet<>(sessionIds);
            for (CloseSessionEvent event : closeSessionEvents) {
                missedGuids.remove(event.getSessionId());
            }
            throw DisplayableException.error(RestoServerErrors.SalesData_sessions_not_found_by_id, missedGuids);
        }

        if (!allowOpen) {
            // Unless allowOpen is set, a single event with no close date fails the whole call.
            for (CloseSessionEvent event : closeSessionEvents) {
                if (event.getCloseDate() == null) {
                    throw DisplayableException.error(RestoServerErrors.SalesData_operation_is_not_applicable_for_opened_session);
                }
            }
        }

        return closeSessionEvents;
    }
}
