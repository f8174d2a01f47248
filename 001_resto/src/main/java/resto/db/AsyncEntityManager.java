/*
 * Entity manager that writes entities through per-class loaders inside the Hibernate session's
 * transaction and keeps root entities held in memory. Save, update and delete each open a
 * transaction through HibernateSession.exec when none is open on the thread and re-run themselves
 * inside it. During a transaction a thread-local record collects created entities, snapshots of
 * entities before their first change, and deletions; the hooks set in the constructor hand these
 * to the commit listeners before commit, and when the transaction ends they are dropped or, on
 * rollback, used to release created entities and restore and re-hold the snapshots.
 */
package resto.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.HibernateSession;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.db.loaders.EntityLoader;
import resto.db.revisions.RevisionDao;

/**
 * The entity manager of the running server. Each write joins the transaction open on the thread
 * (or runs in one of its own); before the transaction commits the commit listeners see what it
 * created, changed and deleted, and when it rolls back the held entities get their state back.
 */
public class AsyncEntityManager extends AbstractMemoryEntityManager {
    private final RevisionDao revisionDao;
    private final List<TransactionCommitListener<CachedEntity>> commitListeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, EntityLoader> loaders = new HashMap<>();
    /**
     * One record per thread, made on first use and removed when a transaction ends, so the next
     * transaction starts with empty sets.
     */
    private final ThreadLocal<Changes> changes = ThreadLocal.withInitial(Changes::new);

    public AsyncEntityManager(@NotNull RevisionDao revisionDao) {
        this.revisionDao = revisionDao;
        // Hooks the session's before-commit and end-of-transaction steps to this manager.
        HibernateSession.setTransactionHooks(this::beforeCommit, this::afterEnd);
    }

    public void runTransacted(@NotNull Runnable action) {
        HibernateSession.exec(action);
    }

    public void addBeforeTransactionCommitListener(@NotNull TransactionCommitListener<CachedEntity> listener) {
        commitListeners.add(listener);
    }

    /**
     * Reads the entities of the root classes into memory, each class after the root classes its
     * entities refer to.
     */
    public void load(@NotNull Collection<Class<?>> rootClasses) {
        // The linked set keeps the order built below; each root class gets a fresh visiting set,
        // so a cycle stops the recursion without blocking classes met in other walks.
        Set<Class<?>> ordered = new LinkedHashSet<>();
        for (Class<?> rootClass : rootClasses) {
            addInLoadOrder(rootClass, rootClasses, ordered, new LinkedHashSet<>());
        }
        // One session for the whole load; holding each entity also adds it to the indexed views
        // already registered.
        HibernateSession.exec(() -> {
            for (Class<?> rootClass : ordered) {
                for (CachedEntity entity : loaderOf(rootClass).load(rootClass)) {
                    hold(entity);
                }
            }
        });
    }

    @Override
    void save(@NotNull CachedEntity entity) {
        // With no open session the call re-runs itself inside a new transaction, so the write and
        // its bookkeeping belong to one.
        if (!HibernateSession.isOpened()) {
            HibernateSession.exec(() -> save(entity));
            return;
        }
        // Listeners run before the revision and the write, so changes they make to the entity are
        // written too.
        fireCreated(entity);
        entity.setRevision(revisionDao.nextRevision());
        loaderOf(entity.getClass()).write(entity);
        Changes current = changes.get();
        // Saving an id already held counts as a change of the held instance, which is backed up;
        // any other save, including one of a non-root class, is recorded as created.
        CachedEntity held = isRoot(entity.getClass()) ? getHeld(entity.getId()) : null;
        if (held != null) {
            // putIfAbsent keeps the first snapshot, so a rollback returns to the state before the
            // transaction rather than before the latest write.
            current.backup.putIfAbsent(held, new ByValue<>(held));
        } else {
            current.created.add(entity);
        }
        if (isRoot(entity.getClass())) {
            hold(entity);
        }
    }

    @Override
    void updating(@NotNull CachedEntity entity) {
        // Only an entity already written and not created in this transaction needs a snapshot;
        // outside a session nothing is recorded.
        if (HibernateSession.isOpened() && isWritten(entity) && !changes.get().created.contains(entity)) {
            // a copy read elsewhere (e.g. from JSON) is changed: the held entity keeps the state before
            CachedEntity held = getHeld(entity.getId());
            // When the id is held, the held instance is the one backed up, since rollback restores
            // and re-holds that instance.
            CachedEntity before = held != null ? held : entity;
            changes.get().backup.putIfAbsent(before, new ByValue<>(before));
        }
    }

    @Override
    void update(@NotNull CachedEntity entity) {
        // An unsaved root entity is skipped silently; non-root entities always pass this check.
        if (!isWritten(entity)) {
            return;
        }
        if (!HibernateSession.isOpened()) {
            HibernateSession.exec(() -> update(entity));
            return;
        }
        Changes current = changes.get();
        // Repeats the snapshot of updating() for callers that skip it; if the entity is itself the
        // held instance, a snapshot first taken here already holds the new values.
        if (!current.created.contains(entity)) {
            CachedEntity held = getHeld(entity.getId());
            CachedEntity before = held != null ? held : entity;
            current.backup.putIfAbsent(before, new ByValue<>(before));
        }
        fireUpdating(entity);
        entity.setRevision(revisionDao.nextRevision());
        loaderOf(entity.getClass()).write(entity);
        // Holding again replaces a held copy with this instance.
        if (isRoot(entity.getClass())) {
            hold(entity);
        }
    }

    @Override
    void delete(@NotNull CachedEntity entity) {
        if (!HibernateSession.isOpened()) {
            HibernateSession.exec(() -> delete(entity));
            return;
        }
        // Removed through the loader first; only a held root entity gets a snapshot before
        // release, so rollback can hold it again.
        loaderOf(entity.getClass()).remove(entity);
        Changes current = changes.get();
        CachedEntity held = getHeld(entity.getId());
        if (held != null) {
            current.backup.putIfAbsent(held, new ByValue<>(held));
            release(entity.getId());
        }
        // An entity created and deleted in one transaction leaves the created set, so listeners do
        // not see it as new.
        current.created.remove(entity);
        current.deleted.add(entity);
    }

    /**
     * A root entity is written once it is held; other entities are taken as saved.
     */
    private boolean isWritten(CachedEntity entity) {
        return !isRoot(entity.getClass()) || getHeld(entity.getId()) != null;
    }

    private EntityLoader loaderOf(Class<?> entityClass) {
        RootCachedEntity root = entityClass.getAnnotation(RootCachedEntity.class);
        // Classes without @RootCachedEntity fall back to the caching Hibernate loader; one loader
        // instance per loader class is shared by every entity class using it.
        Class<? extends EntityLoader> loaderClass = root != null ? root.loader() : CachingHibernateEntityLoader.class;
        // The map is a plain HashMap, so creation of loaders is serialized by locking it.
        synchronized (loaders) {
            return loaders.computeIfAbsent(loaderClass, c -> {
                try {
                    return loaderClass.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A loader class must have a public no-argument constructor.
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private void beforeCommit() {
        Changes current = changes.get();
        for (TransactionCommitListener<CachedEntity> listener : commitListeners) {
            // Each listener gets its own copies, so a listener changing them affects neither the
            // others nor the rollback data.
            listener.onCommit(new LinkedHashSet<>(current.created), new LinkedHashMap<>(current.backup),
                    new LinkedHashSet<>(current.deleted));
        }
    }

    private void afterEnd(boolean committed) {
        Changes current = changes.get();
        // Removed before the rollback work, so the next transaction on the thread starts empty
        // even if restoring throws.
        changes.remove();
        if (committed) {
            return;
        }
        // The id is released only while the held instance is still the created one, leaving any
        // replacement alone.
        for (CachedEntity entity : current.created) {
            if (getHeld(entity.getId()) == entity) {
                release(entity.getId());
            }
        }
        // Snapshots are restored in the order first taken; restored root entities, deleted ones
        // included, are held again and so return to the indexed views.
        for (ByValue<CachedEntity> before : current.backup.values()) {
            before.restore();
            if (isRoot(before.getEntity().getClass())) {
                hold(before.getEntity());
            }
        }
    }

    private static void addInLoadOrder(Class<?> rootClass, Collection<Class<?>> rootClasses, Set<Class<?>> ordered, Set<Class<?>> visiting) {
        // Skips classes already ordered; a class reached again while its own walk is in progress
        // breaks the cycle.
        if (ordered.contains(rootClass) || !visiting.add(rootClass)) {
            return;
        }
        DependsOn dependsOn = rootClass.getAnnotation(DependsOn.class);
        // Classes named in @DependsOn come before those found by scanning fields.
        List<Class<?>> referenced = new ArrayList<>(dependsOn != null ? List.of(dependsOn.value()) : List.of());
        collectReferences(rootClass, referenced, new LinkedHashSet<>());
        for (Class<?> type : referenced) {
            for (Class<?> other : rootClasses) {
                // A reference matches a root class related by inheritance either way, so a field
                // of a supertype pulls in every root subclass listed.
                if (other != rootClass && (type.isAssignableFrom(other) || other.isAssignableFrom(type))) {
                    addInLoadOrder(other, rootClasses, ordered, visiting);
                }
            }
        }
        // Added only after everything it depends on, giving a depth-first post-order.
        ordered.add(rootClass);
    }

    /**
     * The entity classes that fields of the class, of its value fields and of their subclasses in
     * the same package refer to.
     */
    private static void collectReferences(Class<?> type, List<Class<?>> referenced, Set<Class<?>> seen) {
        // The seen set stops recursion through value classes that refer back to each other.
        if (!seen.add(type)) {
            return;
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Both the field's type and the direct type arguments of a parameterized type are
                // checked, so a set of entities counts; deeper nesting and type variables are
                // skipped.
                List<Type> types = new ArrayList<>(List.of(field.getGenericType()));
                if (field.getGenericType() instanceof ParameterizedType) {
                    types.addAll(List.of(((ParameterizedType) field.getGenericType()).getActualTypeArguments()));
                }
                for (Type fieldType : types) {
                    if (!(fieldType instanceof Class)) {
                        continue;
                    }
                    Class<?> fieldClass = (Class<?>) fieldType;
                    // Entity subclasses are references; other non-enum classes of the resto
                    // packages are scanned as value types.
                    if (Entity.class.isAssignableFrom(fieldClass)) {
                        referenced.add(fieldClass);
                    } else if (fieldClass.getName().startsWith("resto.") && !fieldClass.isEnum()) {
                        collectReferences(fieldClass, referenced, seen);
                    }
                }
            }
        }
    }

    /**
     * Per-transaction record; backup maps each instance to restore to its first snapshot.
     */
    private static class Changes {
        final Set<CachedEntity> created = new LinkedHashSet<>();
        final Map<CachedEntity, ByValue<CachedEntity>> backup = new LinkedHashMap<>();
        final Set<CachedEntity> deleted = new LinkedHashSet<>();
    }
}
