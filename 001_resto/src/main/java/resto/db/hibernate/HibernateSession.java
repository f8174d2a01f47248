/*
 * Tracks one Hibernate session per thread. init stores the factory and must run before the first
 * exec opens a session. exec opens a session and transaction when none is current, makes the
 * session visible to get and the criteria helpers, and runs the optional hooks around the commit.
 * A nested exec only runs its work, so an exception in it reaches the outer exec and rolls back
 * the whole transaction.
 */
package resto.db.hibernate;

import java.sql.Connection;
import java.util.function.Consumer;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Hibernate session of the current thread. exec runs work in a session and transaction of its
 * own, or inside the one already open on the thread; the outermost exec commits, or rolls back
 * when the work throws.
 */
public final class HibernateSession {
    /**
     * Set only by exec, for the life of its transaction.
     */
    private static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();

    private static volatile SessionFactory sessionFactory;
    @Nullable
    private static volatile Runnable beforeCommit;
    @Nullable
    private static volatile Consumer<Boolean> afterEnd;

    private HibernateSession() {
    }

    public static void init(@NotNull SessionFactory factory) {
        sessionFactory = factory;
    }

    /**
     * Sets what runs before each commit, and after each transaction with whether it committed.
     */
    public static void setTransactionHooks(@Nullable Runnable beforeCommit, @Nullable Consumer<Boolean> afterEnd) {
        HibernateSession.beforeCommit = beforeCommit;
        HibernateSession.afterEnd = afterEnd;
    }

    @NotNull
    public static Session get() {
        Session session = CURRENT.get();
        if (session == null) {
            throw new IllegalStateException("No Hibernate session is open on this thread");
        }
        return session;
    }

    public static boolean isOpened() {
        return CURRENT.get() != null;
    }

    public static void assertNotOpened() {
        if (isOpened()) {
            throw new IllegalStateException("A Hibernate session is already open on this thread");
        }
    }

    @NotNull
    public static Connection getJDBCConnection() {
        return get().connection();
    }

    public static void exec(@NotNull Runnable work) {
        if (isOpened()) {
            work.run();
            return;
        }
        Session session = sessionFactory.openSession();
        CURRENT.set(session);
        boolean committed = false;
        try {
            Transaction transaction = session.beginTransaction();
            try {
                work.run();
                // Each hook is read into a local once, so a concurrent setTransactionHooks cannot
                // swap it between the null check and the call. beforeCommit runs inside the
                // transaction, and if it throws, the transaction rolls back.
                Runnable hook = beforeCommit;
                if (hook != null) {
                    hook.run();
                }
                transaction.commit();
                committed = true;
            } finally {
                if (!committed && transaction.isActive()) {
                    transaction.rollback();
                }
            }
        } finally {
            // The thread's slot is cleared first, so isOpened is already false when afterEnd runs;
            // afterEnd gets false when the work, beforeCommit or commit threw.
            CURRENT.remove();
            session.close();
            Consumer<Boolean> hook = afterEnd;
            if (hook != null) {
                hook.accept(committed);
            }
        }
    }
}
