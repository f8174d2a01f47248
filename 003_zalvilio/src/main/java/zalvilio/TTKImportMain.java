/*
 * Prints every row of every entity mapped by the TTK Hibernate configuration to standard output. A
 * static initializer builds one shared SessionFactory when the class loads. main opens a Session
 * from it and passes it to printObjects with an auto-flushing writer. It closes the Session in
 * finally, so the Session is released even when a query throws.
 */
package zalvilio;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.metadata.ClassMetadata;

public class TTKImportMain {
    private static final SessionFactory ourSessionFactory;

    static {
        try {
            ourSessionFactory = new AnnotationConfiguration()
                    .configure("/TTK.hibernate.cfg.xml")
                    .buildSessionFactory();
        } catch (Throwable ex) {
            // Any failure while reading the configuration or building the factory surfaces here,
            // so the class fails to load and later uses of it see NoClassDefFoundError.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static Session getSession() throws HibernateException {
        // Opens a new Session on every call; the caller owns it and must close it, as main does.
        return ourSessionFactory.openSession();
    }

    /**
     * @return cached session factory
     */
    public static SessionFactory getOurSessionFactory() {
        return ourSessionFactory;
    }


	public static void main(String[] args) throws Exception {
		Session session = getSession();
		try {
            printObjects(session, new PrintWriter(new OutputStreamWriter(System.out), true));
		} finally {
			session.close();
		}
	}

    public static void printObjects(Session session, PrintWriter pw) {
        pw.println("querying all the managed entities...");
        final Map metadataMap = session.getSessionFactory().getAllClassMetadata();
        for (Object key : metadataMap.keySet()) {
            final ClassMetadata classMetadata = (ClassMetadata) metadataMap.get(key);
            final String entityName = classMetadata.getEntityName();
            // The HQL is just "from" plus the entity name, so each mapped entity gets one
            // unfiltered query, and list() loads all its rows at once.
            final Query query = session.createQuery("from " + entityName);
            pw.println("executing: " + query.getQueryString());
            for (Object o : query.list()) {
                pw.println("  " + o);
            }
        }
    }


}
