package resto;

import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import resto.util.JsonUtils;

/**
 * The StatusController class handles HTTP requests to check the status of the RMS integration.
 * It provides an endpoint for retrieving information about system status.
 */
@WebServlet(name = "StatusController", urlPatterns = {"/"})
public class StatusController extends HttpServlet {

    /**
     * Handles GET requests to retrieve the system status.
     *
     * @param req The HttpServletRequest object representing the request.
     * @param resp The HttpServletResponse object representing the response.
     * @throws IOException If an I/O error occurs while writing to the response.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // Content type and encoding must be set before getWriter so that the writer uses
            // UTF-8.
            resp.setContentType("application/json");
            resp.setCharacterEncoding("UTF-8");
            resp.getWriter().print(toJson());
    }

    /**
     * Converts the system status information into JSON format.
     *
     * @return A JSON representation of the system status.
     */
    private String toJson() {
        // Returns null if startup failed before Status was registered, and then toJson throws.
        Status status = RSL.get(Status.class);
        String data =
            "{\n" +
            "  \"version\" : " + JsonUtils.format(status.getVersion()) + ",\n" +
            "  \"started\" : " + JsonUtils.format(status.getStartupTime().get()) + ",\n" +
            "  \"checkRun\" : {\n" +
            "    \"success\" : " + JsonUtils.format(status.getLastSuccessCheckTime().get()) + ",\n" +
            "    \"current\" : " + JsonUtils.format(status.getLastCheckTime().get()) + "\n" +
            "  },\n" +
            "  \"rmsVersion\" : {\n" +
            "    \"success\" : " + JsonUtils.format(status.getLastSuccessRmsVersion().get()) + ",\n" +
            "    \"current\" : " + JsonUtils.format(status.getLastRmsVersion().get()) + "\n" +
            "  },\n" +
            "  \"pluginVersion\" : {\n" +
            "    \"success\" : " + JsonUtils.format(status.getLastSuccessPluginVersion().get()) + ",\n" +
            "    \"current\" : " + JsonUtils.format(status.getLastPluginVersion().get()) + "\n" +
            "  },\n" +
            "  \"updateVersion\" : {\n" +
            "    \"success\" : " + JsonUtils.format(status.getLastSuccessUpdateInfo().get()) + ",\n" +
            "    \"current\" : " + JsonUtils.format(status.getLastUpdateInfo().get()) + "\n" +
            "  },\n" +
            "  \"updateRun\" : {\n" +
            "    \"success\" : " + JsonUtils.format(status.getLastSuccessUpdateTime().get()) + ",\n" +
            "    \"current\" : " + JsonUtils.format(status.getLastUpdateTime().get()) + "\n" +
            "  }\n" +
            "}";
        // JsonUtils.format has escaped each value already, so the document is returned as built.
        return data;
    }
}
