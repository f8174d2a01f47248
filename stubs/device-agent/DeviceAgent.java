/*
 * Stand-in for the device agent, the program beside the restaurant's printers and scales.
 *
 * It takes the tasks that the restaurant server queued for its agent id (POST
 * /services/deviceAgent/takeTask) and answers each (POST /services/deviceAgent/answerTask), so
 * that the tasks' callbacks fire on the server:
 * - a printer task (resto.front.print.PortWriterDriverTask): its byteStream, Base64 of cp866 text,
 *   is decoded and the text appended to the print file (UTF-8);
 * - an open-drawer task (resto.front.print.PrinterOpenDrawerTask): a line saying so is appended to
 *   the print file;
 * - a scale task (resto.front.scale.ScaleWeightTask): answered with the weight in kilograms that
 *   the weight file holds.
 * A task it cannot do is answered with the error.
 *
 * Start (Gson on the class path):
 *   java -cp "<lib folder>/*" stubs/device-agent/DeviceAgent.java <server url> <agent id> <print file> <weight file>
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

public class DeviceAgent {
    private final HttpClient client = HttpClient.newHttpClient();
    private final String server;
    private final String agentId;
    private final Path printFile;
    private final Path weightFile;

    private DeviceAgent(String server, String agentId, Path printFile, Path weightFile) {
        this.server = server;
        this.agentId = agentId;
        this.printFile = printFile;
        this.weightFile = weightFile;
    }

    public static void main(String[] args) throws InterruptedException {
        DeviceAgent agent = new DeviceAgent(args[0], args[1], Path.of(args[2]), Path.of(args[3]));
        System.out.println("Device agent " + args[1] + " polls " + args[0]);
        while (true) {
            try {
                if (!agent.serveNext()) {
                    Thread.sleep(200);
                }
            } catch (IOException e) {
                // the server is not up (yet): try again
                System.err.println(e);
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Takes the next task and answers it; false when none waits.
     */
    private boolean serveNext() throws IOException, InterruptedException {
        JsonObject take = new JsonObject();
        take.addProperty("agentId", agentId);
        JsonElement taken = call("takeTask", take);
        if (taken.isJsonNull()) {
            return false;
        }
        String taskClass = taken.getAsJsonObject().get("taskClass").getAsString();
        JsonObject answer = new JsonObject();
        answer.add("taskId", taken.getAsJsonObject().get("taskId"));
        try {
            answer.add("result", perform(taskClass, taken.getAsJsonObject().getAsJsonObject("task")));
        } catch (Exception e) {
            answer.addProperty("error", e.toString());
        }
        System.out.println(taskClass + ": " + answer);
        call("answerTask", answer);
        return true;
    }

    private JsonObject perform(String taskClass, JsonObject task) throws IOException {
        JsonObject result = new JsonObject();
        switch (taskClass) {
            case "resto.front.print.PortWriterDriverTask":
                byte[] bytes = Base64.getDecoder().decode(task.get("byteStream").getAsString());
                append(new String(bytes, Charset.forName("cp866")));
                break;
            case "resto.front.print.PrinterOpenDrawerTask":
                append("[drawer of " + task.get("deviceId").getAsString() + " opened]\n");
                break;
            case "resto.front.scale.ScaleWeightTask":
                result.add("weight", new JsonPrimitive(new BigDecimal(Files.readString(weightFile).trim())));
                break;
            default:
                throw new IllegalArgumentException("Unknown task " + taskClass);
        }
        return result;
    }

    private void append(String text) throws IOException {
        Files.writeString(printFile, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private JsonElement call(String op, JsonObject arguments) throws IOException, InterruptedException {
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(server + "/services/deviceAgent/" + op))
                        .POST(HttpRequest.BodyPublishers.ofString(arguments.toString())).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() != 200) {
            throw new IOException(op + " answered " + response.statusCode() + ": " + response.body());
        }
        return JsonParser.parseString(response.body());
    }
}
