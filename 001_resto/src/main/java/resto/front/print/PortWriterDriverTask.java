package resto.front.print;

import org.apache.commons.codec.binary.Base64;

import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.devices.agent.AgentOkResult;
import resto.devices.agent.AgentTask;

/**
 * Задача для принтера с возможностью выбора кириллической кодировки.
 *
 */
@DataClass
public class PortWriterDriverTask extends AgentTask<AgentOkResult> {
    // при isBinary - в кодировке Base64
    String byteStream;

    /**
     * Дожидаться завершения печати.
     * По умолчанию false.
     */
    @DefaultBool(false)
    boolean waitForCompletion;

    /**
     * Leaves byteStream null and waitForCompletion false until the fields are filled by
     * deserialization.
     */
    protected PortWriterDriverTask() {
        // нужен для сериализации
    }

    /**
     * Если isBinary, текст кодируется в cp866 и затем в Base64; иначе передаётся как есть.
     *
     * @param text - текст для печати
     * @param isBinary - кодировать ли текст
     * @throws Exception
     */
    public PortWriterDriverTask (String text, boolean isBinary, Guid deviceId) throws Exception {
        super(deviceId);
        // Non-binary text is stored unchanged, so the agent receives it in its original
        // characters.
        if (!isBinary) {
            this.byteStream = text;
        } else {
            Base64 encoder = new Base64();
            // Characters missing from cp866 become replacement bytes; Base64 output is ASCII, so
            // decoding it back with cp866 gives the same characters.
            this.byteStream = new String(encoder.encode(text.getBytes(PortWriterDriver.BASE64_CHARSET)), PortWriterDriver.BASE64_CHARSET);
        }
    }

    /**
     * The same as the three-argument constructor, but it also sets whether to wait for the printer
     * to finish.
     */
    public PortWriterDriverTask (String text, boolean isBinary, Guid deviceId, boolean waitForCompletion) throws Exception {
        this(text, isBinary, deviceId);
        this.waitForCompletion = waitForCompletion;
    }
}
