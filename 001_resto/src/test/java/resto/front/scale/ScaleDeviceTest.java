/*
 * Runs one scale through its whole life against a running agent process that reads its weight from
 * a file. The scale moves to another terminal and the move is checked as a fresh start would load
 * it. It is then weighed, tested for a connection, detached and marked deleted, and that state is
 * checked in the database with plain SQL.
 */
package resto.front.scale;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resto.ServerTestSupport;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.loaders.PersistedEntityLoader;
import resto.devices.AgentTestSupport;
import resto.devices.Terminal;
import resto.devices.agent.AgentOkResult;
import resto.front.print.DeviceTestKind;
import resto.utils.math.Decimal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScaleDeviceTest {

    @Test
    void scaleIsMovedWeighedTestedAndMarkedDeleted(@TempDir Path dir) throws Exception {
        Guid agentId = Guid.next();
        // The agent reads the scale's weight from this file, so 2.345 is the value every check
        // below expects.
        Path weightFile = Files.writeString(dir.resolve("weight.txt"), "2.345\n");
        Process agent = AgentTestSupport.startStandIn(agentId, dir.resolve("printed.txt"), weightFile);
        try {
            Terminal bar = new Terminal(Guid.next(), "Bar");
            bar.save();
            Terminal kitchen = new Terminal(Guid.next(), "Kitchen");
            kitchen.save();
            // The scale is made on the bar terminal and then moved, so the reload must show
            // kitchen, not bar.
            ScaleDevice scale = new ScaleDevice(agentId, Guid.next(), new ScaleDeviceDriver(), "Kitchen scale", bar);
            scale.setTerminal(kitchen);
            // as the next start reads it
            HibernateSession.exec(() -> assertSame(kitchen, new PersistedEntityLoader().load(ScaleDevice.class).stream()
                    .filter(scale::equals).map(device -> ((ScaleDevice) device).getTerminal()).findFirst().orElseThrow()));

            CompletableFuture<ScaleWeightResult> weighed = new CompletableFuture<>();
            scale.getWeight(AgentTestSupport.into(weighed));
            assertEquals(Decimal.valueOf(new BigDecimal("2.345")), weighed.get(60, TimeUnit.SECONDS).getWeight());
            CompletableFuture<AgentOkResult> tested = new CompletableFuture<>();
            // A connection test answers with a ScaleWeightResult holding the same weight. The
            // future is typed AgentOkResult, so it needs a cast.
            scale.executeDeviceTest(AgentTestSupport.into(tested), DeviceTestKind.CONNECTION);
            assertEquals(Decimal.valueOf(new BigDecimal("2.345")), ((ScaleWeightResult) tested.get(60, TimeUnit.SECONDS)).getWeight());

            // The row stays in the table with deleted set to true. Plain JDBC checks it, binding
            // the id as a UUID; a missing row fails on row.next().
            scale.detachAndMarkDeleted();
            try (Connection connection = ServerTestSupport.connect();
                 PreparedStatement statement = connection.prepareStatement("SELECT deleted FROM ScaleDevice WHERE id = ?")) {
                statement.setObject(1, scale.getId().toUUID());
                try (ResultSet row = statement.executeQuery()) {
                    assertTrue(row.next() && row.getBoolean(1));
                }
            }
        } finally {
            agent.destroy();
        }
    }
}
