/*
 * Integration test against a live PostgreSQL database: it rebuilds the dbo schema from a script
 * resource, seeds rows over JDBC, then runs TTKImportMain's printing through a real session and
 * checks, per entity, how many rows were printed. Connection settings come from the db.url,
 * db.user and db.password system properties, with local defaults.
 */
package zalvilio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;

class TTKImportMainTest {
    /**
     * Each table here gets one row with ID 1 and, through entityName, is expected to print exactly
     * once.
     */
    private static final List<String> ID_ONLY_TABLES = List.of("Account", "TaskOperation", "DishSubtype",
            "DishLoss", "FatControl", "Microbiology", "ControlAct", "PlanMenuCont", "Semiproduct", "Menu",
            "MenuContent", "RawSubgroup", "RawException", "RawLoss", "RawNested", "TmpNested", "ComponentSet",
            "CmpWeight", "Replacement");

    /**
     * Loads the shipped schema into database ttk, inserts a row into every table (two raws, large
     * objects in the Clob and Blob columns) and prints them through the real SessionFactory.
     */
    @Test
    void printsEveryEntityWithItsRows() throws Exception {
        String url = System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/") + "ttk";
        try (Connection c = DriverManager.getConnection(url, System.getProperty("db.user", "postgres"),
                System.getProperty("db.password", ""));
             Statement st = c.createStatement()) {
            // Dropping dbo with CASCADE first means each run starts from the schema script, not
            // from rows left by an earlier run.
            st.execute("DROP SCHEMA IF EXISTS dbo CASCADE");
            st.execute(new String(TTKImportMainTest.class.getResourceAsStream("/ttk-schema.sql").readAllBytes(),
                    StandardCharsets.UTF_8));
            for (String table : ID_ONLY_TABLES) {
                insert(c, "INSERT INTO dbo." + table + " (ID) VALUES (?)", 1);
            }
            insert(c, "INSERT INTO dbo.Permission (ID_Account, ID_TaskOperation) VALUES (?, ?)", 1, 1);
            // lo_from_bytea(0, ?) stores the bytes as a PostgreSQL large object with a
            // server-chosen OID and returns that OID for the column.
            insert(c, "INSERT INTO dbo.Dish (ID, Name, HazardWork, HazardStorage) VALUES (?, ?, lo_from_bytea(0, ?),"
                    + " lo_from_bytea(0, ?))", 1, "soup", bytes("boil"), bytes("cold"));
            insert(c, "INSERT INTO dbo.ProjectTTK (ID, Description, Requirements, DocumentTTK, ID_Dish)"
                    + " VALUES (?, lo_from_bytea(0, ?), lo_from_bytea(0, ?), lo_from_bytea(0, ?), ?)",
                    1, bytes("card"), bytes("fresh"), new byte[]{1, 2, 3}, 1);
            for (int id = 1; id <= 2; id++) {
                insert(c, "INSERT INTO dbo.Raw (ID, Description, Preparation, ID_Account, ID_ProjectTTK)"
                        + " VALUES (?, lo_from_bytea(0, ?), lo_from_bytea(0, ?), ?, ?)",
                        id, bytes("raw " + id), bytes("wash"), 1, 1);
            }
        }

        StringWriter out = new StringWriter();
        Session session = TTKImportMain.getSession();
        try {
            TTKImportMain.printObjects(session, new PrintWriter(out, true));
        } finally {
            session.close();
        }

        Map<String, Integer> expected = new HashMap<>();
        for (String table : ID_ONLY_TABLES) {
            expected.put(entityName(table), 1);
        }
        expected.put(entityName("Permission"), 1);
        expected.put(entityName("Dish"), 1);
        expected.put(entityName("ProjectTTK"), 1);
        expected.put(entityName("Raw"), 2);
        Map<String, Integer> printed = new HashMap<>();
        String entity = null;
        // A line beginning "executing: from " names the entity whose rows follow and sets its
        // count to 0; each later line indented two spaces and starting with that name and @ adds
        // one; lines before any such header are skipped.
        for (String line : out.toString().split("\\R")) {
            if (line.startsWith("executing: from ")) {
                entity = line.substring("executing: from ".length());
                printed.put(entity, 0);
            } else if (entity != null && line.startsWith("  " + entity + "@")) {
                printed.merge(entity, 1, Integer::sum);
            }
        }
        // Whole-map equality fails on a wrong count, on any entity queried but not expected, and
        // on any expected but never queried.
        assertEquals(expected, printed);
    }

    private static String entityName(String table) {
        // Lowercases all but the first letter: ProjectTTK becomes zalvilio.model.ProjectttkEntity.
        return "zalvilio.model." + table.charAt(0) + table.substring(1).toLowerCase() + "Entity";
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void insert(Connection c, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters count from 1, so values[0] binds the first placeholder.
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
