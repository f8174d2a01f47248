/*
 * Stores the record of a cash session as an event dated when the session opened, found by its
 * session id, together with its cash figures and status. salesCash alone is not persisted: it
 * starts at zero on each new or loaded object and holds a value only after it is set.
 */
package resto.back.sales;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.event.RestoEvent;

/**
 * The record of a cash session, dated when it opened: its close date (null while it is open), its
 * cash movements and its status. The setters change only the loaded copy (the sales export builds
 * its view with them).
 */
@Entity
@AccessType("field")
public class CloseSessionEvent extends RestoEvent implements SessionBase {
    /**
     * Named after the sessionId field, which queries by session id rely on.
     */
    public static final Property<Guid> SESSION_ID = new Property<>("sessionId");

    @Column(name = "session_id")
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid sessionId;

    @Nullable
    private Date closeDate;

    /**
     * The session's cash figures; the constructor requires every one of them to be non-null.
     */
    private BigDecimal payIn;

    private BigDecimal payOut;

    private BigDecimal payIncome;

    private BigDecimal cashDiff;

    private BigDecimal cashRemain;

    /**
     * Stored by constant name.
     */
    @Enumerated(EnumType.STRING)
    private ClosedSessionStatus sessionStatus;

    /**
     * Cash sales of the session's orders; computed by CafeSessionSalesData.recomputeAggregatedSums.
     */
    @Transient
    private BigDecimal salesCash = BigDecimal.ZERO;

    /**
     * The no-argument constructor Hibernate needs to build loaded rows.
     */
    protected CloseSessionEvent() {
    }

    public CloseSessionEvent(@NotNull Date openDate, @NotNull Guid sessionId, @Nullable Date closeDate,
                             @NotNull BigDecimal payIn, @NotNull BigDecimal payOut, @NotNull BigDecimal payIncome,
                             @NotNull BigDecimal cashDiff, @NotNull BigDecimal cashRemain,
                             @NotNull ClosedSessionStatus sessionStatus) {
        // The event's date is the opening date, not the close date; getDay derives the operational
        // day from it.
        super(Guid.next(), openDate);
        this.sessionId = sessionId;
        this.closeDate = closeDate;
        this.payIn = payIn;
        this.payOut = payOut;
        this.payIncome = payIncome;
        this.cashDiff = cashDiff;
        this.cashRemain = cashRemain;
        this.sessionStatus = sessionStatus;
    }

    @Override
    @NotNull
    public Guid getSessionId() {
        return sessionId;
    }

    /**
     * Null while the session is open.
     */
    @Nullable
    public Date getCloseDate() {
        return closeDate;
    }

    /**
     * The session's operational day: the day it opened.
     */
    @NotNull
    public LocalDate getDay() {
        // Converted in the JVM's default time zone, so a session opened near midnight can fall on
        // another day if that zone differs.
        return LocalDate.fromDateFields(getDate());
    }

    public void setPayIn(BigDecimal payIn) {
        this.payIn = payIn;
    }

    public void setPayOut(BigDecimal payOut) {
        this.payOut = payOut;
    }

    public void setPayIncome(BigDecimal payIncome) {
        this.payIncome = payIncome;
    }

    public void setCashDiff(BigDecimal cashDiff) {
        this.cashDiff = cashDiff;
    }

    public void setCashRemain(BigDecimal cashRemain) {
        this.cashRemain = cashRemain;
    }

    public void setSessionStatus(ClosedSessionStatus sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    @NotNull
    public BigDecimal getSalesCash() {
        return salesCash;
    }

    /**
     * Not saved: a later load of the same session starts at zero again.
     */
    public void setSalesCash(@NotNull BigDecimal salesCash) {
        this.salesCash = salesCash;
    }
}
