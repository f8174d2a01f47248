/*
 * Starts the server in a fixed order: it scans package resto for classes, builds the Hibernate
 * session factory from the @Entity classes and prepares their indexes and tables, registers the
 * services in RSL and loads the root cached entities, initializes the stop-list components, then
 * maps each static @Op method of each @RemoteService class to a path and serves them. Each request
 * is decoded from JSON, run inside HibernateSession.exec and answered with JSON, its status chosen
 * by the kind of exception. The class list found once at the start feeds every later step,
 * including the choice of stop-list DAO.
 */
package resto;

import com.google.common.reflect.ClassPath;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.cfg.AnnotationConfiguration;
import org.jetbrains.annotations.NotNull;

import resto.back.accounting.dao.TransactionsDao;
import resto.back.accounting.dao.TransactionsSumSessionInitializer;
import resto.back.sales.dao.CloseSessionEventsDao;
import resto.back.store.dao.AssemblyChartDao;
import resto.back.store.pricelist.IndependentPriceListTable;
import resto.back.store.pricelist.SupplierPriceListTable;
import resto.caller.Arg;
import resto.caller.Op;
import resto.config.ServerComponent;
import resto.core.RuntimeManager;
import resto.core.ServiceContext;
import resto.db.AbstractMemoryEntityManager;
import resto.db.AsyncEntityManager;
import resto.db.DBUtil;
import resto.db.DataClassJson;
import resto.db.EntityManager;
import resto.db.RootCachedEntity;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.RestoDialect;
import resto.db.loaders.PersistedEntityLoader;
import resto.db.revisions.RevisionDao;
import resto.frontnet.dao.StopListItemDao;
import resto.frontnet.stopList.StopListMerger;
import resto.frontnet.stopList.StopListUpdater;
import resto.replication.ServerInstance;
import resto.rpc.RemoteService;
import resto.utils.log4j.RestoLogger;

/**
 * The restaurant server: opens the database, loads the cached entities, registers the services,
 * initializes the components and serves the operations of the remote services over HTTP on
 * 127.0.0.1: {@code POST /services/{service}/{op}} with a JSON object of the operation's
 * arguments by their @Arg names, answered with the JSON of the result.
 */
public class RestoServer {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * @param args the path of a resto.properties file; without it the one on the classpath is read
     */
    public static void main(String[] args) throws IOException {
        // A first argument is taken as a file path; any further arguments are ignored.
        HttpServer server = start(RestoProperties.load(args.length > 0 ? Path.of(args[0]) : null));
        LOG.info("Resto server started on " + server.getAddress());
    }

    @NotNull
    public static HttpServer start(@NotNull RestoProperties properties) throws IOException {
        // The scan runs once; its list feeds the entity mapping, the table setup, the stop-list
        // DAO choice and the operation map.
        List<Class<?>> classes = findClasses();

        AnnotationConfiguration configuration = new AnnotationConfiguration();
        configuration.setProperty("hibernate.dialect", RestoDialect.class.getName());
        configuration.setProperty("hibernate.connection.driver_class", "org.postgresql.Driver");
        configuration.setProperty("hibernate.connection.url", properties.getDbUrl());
        configuration.setProperty("hibernate.connection.username", properties.getDbUser());
        configuration.setProperty("hibernate.connection.password", properties.getDbPassword());
        // With update, Hibernate alters the schema toward the mapped entities at every start,
        // adding missing tables and columns.
        configuration.setProperty("hibernate.hbm2ddl.auto", "update");
        List<Class<?>> rootClasses = new ArrayList<>();
        for (Class<?> entityClass : classes) {
            if (entityClass.isAnnotationPresent(javax.persistence.Entity.class)) {
                configuration.addAnnotatedClass(entityClass);
            }
            // Root cached classes are collected whether or not they are Hibernate entities; the
            // AsyncEntityManager loads them further down.
            if (entityClass.getDeclaredAnnotation(RootCachedEntity.class) != null) {
                rootClasses.add(entityClass);
            }
        }
        // The session factory must exist before exec is used, which the index and table step below
        // needs.
        HibernateSession.init(configuration.buildSessionFactory());
        HibernateSession.exec(() -> {
            for (Class<?> entityClass : classes) {
                // A class that is both an entity and root cached only gets indexes here, its table
                // coming from Hibernate; a root class that is not an entity gets its table from
                // PersistedEntityLoader.
                if (entityClass.isAnnotationPresent(javax.persistence.Entity.class)) {
                    DBUtil.createIndexes(HibernateSession.getJDBCConnection(), entityClass);
                } else if (rootClasses.contains(entityClass)) {
                    PersistedEntityLoader.createTable(HibernateSession.getJDBCConnection(), entityClass);
                }
            }
        });
        ServerInstance.setChain(properties.isChain());

        // Registration order is the dependency order: each supplier reads only what is above it.
        RSL.register(RestoProperties.class, () -> properties);
        RSL.register(RevisionDao.class, RevisionDao::new);
        RSL.register(AsyncEntityManager.class, () -> new AsyncEntityManager(RSL.get(RevisionDao.class)));
        // Both manager interfaces are served by the AsyncEntityManager registration rather than by
        // registrations of their own.
        RSL.register(AbstractMemoryEntityManager.class, () -> RSL.get(AsyncEntityManager.class));
        RSL.register(EntityManager.class, () -> RSL.get(AsyncEntityManager.class));
        RSL.register(RuntimeManager.class, RuntimeManager::new);
        // The root cached entities are loaded after the managers and RuntimeManager are registered
        // and before any DAO or stop-list service is registered.
        RSL.get(AsyncEntityManager.class).load(rootClasses);
        // The DAO class is picked by the configured context, from the scanned classes, when this
        // supplier runs.
        RSL.register(StopListItemDao.class, () -> stopListItemDao(classes, properties));
        RSL.register(AssemblyChartDao.class, AssemblyChartDao::new);
        RSL.register(TransactionsDao.class, TransactionsDao::new);
        RSL.register(IndependentPriceListTable.class, IndependentPriceListTable::new);
        RSL.register(SupplierPriceListTable.class, SupplierPriceListTable::new);
        RSL.register(CloseSessionEventsDao.class, CloseSessionEventsDao::new);
        RSL.register(StopListUpdater.class, () -> new StopListUpdater(RSL.get(AsyncEntityManager.class), properties));
        RSL.register(StopListMerger.class, () -> new StopListMerger(RSL.get(AsyncEntityManager.class)));

        TransactionsSumSessionInitializer.calculateSummarizedTransactions();
        List<ServerComponent> components = List.of(RSL.get(StopListUpdater.class), RSL.get(StopListMerger.class));
        // Both components initialize inside one transaction of the manager, in list order:
        // StopListUpdater first, then StopListMerger.
        RSL.get(AsyncEntityManager.class).runTransacted(() -> components.forEach(ServerComponent::initialize));
        // Reached only if every step above succeeded; a failure throws out of start, and no HTTP
        // server is created.
        RSL.get(RuntimeManager.class).setStarted();

        Map<String, Method> operations = new HashMap<>();
        for (Class<?> serviceClass : classes) {
            RemoteService service = serviceClass.getAnnotation(RemoteService.class);
            // Classes without @RemoteService contribute nothing; for the others getMethods returns
            // public methods only, inherited ones included.
            for (Method method : service != null ? serviceClass.getMethods() : new Method[0]) {
                // Only static methods qualify because serve invokes them with a null target.
                if (method.isAnnotationPresent(Op.class) && Modifier.isStatic(method.getModifiers())) {
                    // The key is the service name, a slash and the method name, e.g.
                    // orders/getOrder; two @Op methods of one name in a service share a key, and
                    // the one put last stays.
                    operations.put(service.name() + "/" + method.getName(), method);
                }
            }
        }
        // Bound to the loopback address only, so the port is reachable from this machine alone; a
        // backlog of 0 leaves the queue length to the system.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), properties.getPort()), 0);
        // The context matches every path that starts with /services/, and serve rejects those not
        // in the map. No executor is set, so requests are handled one at a time on the thread the
        // server starts.
        server.createContext("/services/", exchange -> serve(exchange, operations));
        server.start();
        return server;
    }

    /**
     * The stop-list DAO whose @ServiceContext is the configured context.
     */
    private static StopListItemDao stopListItemDao(List<Class<?>> classes, RestoProperties properties) {
        // Classes are tried in scan order, and the first StopListItemDao whose @ServiceContext
        // equals the configured context is used.
        for (Class<?> daoClass : classes) {
            ServiceContext context = daoClass.getAnnotation(ServiceContext.class);
            if (context != null && context.value() == properties.getContext() && StopListItemDao.class.isAssignableFrom(daoClass)) {
                try {
                    // Takes the first public constructor and passes it the AsyncEntityManager as
                    // its only argument, so a matching DAO needs a constructor of that one
                    // parameter.
                    return (StopListItemDao) daoClass.getConstructors()[0].newInstance(RSL.get(AsyncEntityManager.class));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Reached when no class matches the context; the supplier then throws when StopListItemDao
        // is first requested.
        throw RestoException.format("No stop-list DAO for the context %s", properties.getContext());
    }

    /**
     * The classes of package resto on the classpath; those that need what the classpath lacks
     * (the updater webapp's servlet classes) are left out.
     */
    private static List<Class<?>> findClasses() throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        // Only top-level classes are returned, so nested classes are neither mapped nor served.
        for (ClassPath.ClassInfo info : ClassPath.from(RestoServer.class.getClassLoader()).getTopLevelClassesRecursive("resto")) {
            try {
                Class<?> loaded = info.load();
                // Reading the annotations forces their types to resolve, so a class that depends
                // on something absent fails here with a LinkageError and is dropped, instead of
                // failing in a later step.
                loaded.getAnnotations();
                classes.add(loaded);
            } catch (LinkageError e) {
                // not a class of this server
            }
        }
        return classes;
    }

    /**
     * Runs the operation in one transaction. An unknown operation answers 404, a
     * DisplayableException 400 with its message, any other failure 500.
     */
    private static void serve(HttpExchange exchange, Map<String, Method> operations) throws IOException {
        int status = 200;
        String answer;
        try {
            // The context matches by prefix, so the rest of the path is the operation key, e.g.
            // /services/orders/getOrder gives orders/getOrder.
            String name = exchange.getRequestURI().getPath().substring("/services/".length());
            Method method = operations.get(name);
            if (method == null || !"POST".equals(exchange.getRequestMethod())) {
                // A known path with a method other than POST is also answered 404; the checked
                // exception serves only to reach the 404 branch below.
                throw new NoSuchMethodException("Unknown operation: " + exchange.getRequestMethod() + " " + name);
            }
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // A body that is not a JSON object, such as an array, is treated as having no
            // arguments.
            JsonObject arguments = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            // A one-element holder, because the lambda cannot assign a local variable.
            Object[] result = new Object[1];
            HibernateSession.exec(() -> {
                Parameter[] parameters = method.getParameters();
                Object[] values = new Object[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    // Each parameter is matched by its @Arg name, not by position. A name missing
                    // from the object decodes to null, and for a primitive parameter the invoke
                    // below then fails, so the request is answered 500.
                    JsonElement argument = arguments.get(parameters[i].getAnnotation(Arg.class).value());
                    values[i] = DataClassJson.GSON.fromJson(argument, parameters[i].getParameterizedType());
                }
                try {
                    result[0] = method.invoke(null, values);
                } catch (InvocationTargetException e) {
                    // The operation's own RuntimeException is rethrown in place of the reflection
                    // wrapper, so a DisplayableException it throws keeps its type; a checked
                    // exception is wrapped.
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException(e);
                }
            });
            // A void operation yields null, which is written as the JSON null.
            answer = DataClassJson.GSON.toJson(result[0]);
        } catch (NoSuchMethodException e) {
            status = 404;
            answer = error(e);
        } catch (DisplayableException e) {
            status = 400;
            answer = error(e);
        } catch (RuntimeException e) {
            // Only 500s are logged; 404 and 400 answers go out without a log entry.
            LOG.error.format(e, "Operation %s failed", exchange.getRequestURI());
            status = 500;
            answer = error(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The exact length is sent, so the body is not chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(Exception e) {
        // Serializes {"error": message}. An exception with no message, such as a bare
        // NullPointerException, falls back to toString, which gives its class name.
        return DataClassJson.GSON.toJson(Collections.singletonMap("error", e.getMessage() != null ? e.getMessage() : e.toString()));
    }
}
