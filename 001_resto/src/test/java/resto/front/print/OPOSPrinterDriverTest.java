/*
 * Checks printer output in two ways. One test prints Cyrillic text through OPOSPrinterDriver to a
 * running agent process and checks both the callback and the file the agent writes. The other
 * checks the payload PortWriterDriverTask carries in its binary and its plain mode.
 */
package resto.front.print;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import resto.db.Guid;
import resto.devices.AgentTestSupport;
import resto.devices.agent.AgentOkResult;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class OPOSPrinterDriverTest {

    @Test
    void cyrillicPrintLandsDecodedAndCallbackFires(@TempDir Path dir) throws Exception {
        Guid agentId = Guid.next();
        Path printFile = dir.resolve("printed.txt");
        // The agent writes what it prints into printFile. The weight file is only passed because
        // the agent needs it.
        Process agent = AgentTestSupport.startStandIn(agentId, printFile, dir.resolve("weight.txt"));
        try {
            CompletableFuture<AgentOkResult> printed = new CompletableFuture<>();
            String text = "Борщ  1 x 250,00\nИтого: 250,00\n";
            new OPOSPrinterDriver().printText(text, AgentTestSupport.into(printed), agentId, Guid.next());
            // Waits up to 60 s for the agent to print and answer. The file must then hold the text
            // exactly, read as UTF-8.
            assertNotNull(printed.get(60, TimeUnit.SECONDS));
            assertEquals(text, Files.readString(printFile, StandardCharsets.UTF_8));
        } finally {
            // Stops the agent process even when an assertion fails.
            agent.destroy();
        }
    }

    @Test
    void binaryTaskCarriesBase64OfCp866AndPlainTaskTheText() throws Exception {
        // "€" is not in cp866 and becomes "?"
        assertEquals("mag/", new PortWriterDriverTask("Щи€", true, Guid.next()).byteStream);
        assertEquals("Щи€", new PortWriterDriverTask("Щи€", false, Guid.next()).byteStream);
    }
}
