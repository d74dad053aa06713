// Stand-in for the app's own cloud backend (which can't be had here). It does the work of the
// three endpoints the app calls, keeping its state in one JSON file whose place the system
// property "cloudapi.state" gives (default: mobilesafe-cloud.json in java.io.tmpdir):
//   {"devices": {"<device id>": "<e-mail>"}, "logouts": [...], "outbox": [...]}
// Replies are ApiResponse JSON: {"code":0,"data":"..."} or an error code.
package cloudbackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class CloudBackend {

    public static final int ERROR_UNKNOWN_DEVICE = -3;
    public static final int ERROR_MAIL = -7;
    public static final int ERROR_BAD_REQUEST = -400;
    public static final int ERROR_NO_SUCH_CALL = -404;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static CloudBackend instance;

    public static synchronized CloudBackend getInstance() {
        if (instance == null)
            instance = new CloudBackend();
        return instance;
    }

    public static File stateFile() {
        String path = System.getProperty("cloudapi.state");
        if (path == null || path.isEmpty())
            return new File(System.getProperty("java.io.tmpdir"), "mobilesafe-cloud.json");
        return new File(path);
    }

    public synchronized String call(String apiKey, String operation, String body) {
        try {
            JSONObject request = new JSONObject(body);
            JSONObject state = load();
            String reply;
            switch (operation) {
                case "sendDeviceId":
                    reply = sendDeviceId(state, request);
                    break;
                case "sendQuery":
                    reply = sendQuery(state, request);
                    break;
                case "sendEmail":
                    reply = sendEmail(state, request);
                    break;
                default:
                    return reply(ERROR_NO_SUCH_CALL, null);
            }
            save(state);
            return reply;
        } catch (JSONException e) {
            return reply(ERROR_BAD_REQUEST, e.getMessage());
        } catch (IOException e) {
            return null;
        }
    }

    /** Answers the e-mail registered for the device. */
    private String sendDeviceId(JSONObject state, JSONObject request) throws JSONException {
        String email = registeredEmail(state, request.optString("deviceId", null));
        if (email == null)
            return reply(ERROR_UNKNOWN_DEVICE, null);
        return reply(0, new JSONObject().put("email", email).toString());
    }

    /** Records the device's log-out. */
    private String sendQuery(JSONObject state, JSONObject request) throws JSONException {
        String deviceId = request.optString("deviceId", null);
        if (deviceId == null)
            return reply(ERROR_BAD_REQUEST, null);
        JSONArray logouts = state.optJSONArray("logouts");
        if (logouts == null)
            state.put("logouts", logouts = new JSONArray());
        logouts.put(new JSONObject().put("deviceId", deviceId).put("time", System.currentTimeMillis()));
        return reply(0, deviceId);
    }

    /** Checks the recipient ("DEFAULT" is the device's registered e-mail) and queues the mail. */
    private String sendEmail(JSONObject state, JSONObject request) throws JSONException {
        String to = request.optString("toAddr", null);
        if ("DEFAULT".equals(to))
            to = registeredEmail(state, request.optString("deviceId", null));
        if (to == null || !EMAIL.matcher(to).matches())
            return reply(ERROR_MAIL, null);
        JSONArray outbox = state.optJSONArray("outbox");
        if (outbox == null)
            state.put("outbox", outbox = new JSONArray());
        outbox.put(new JSONObject().put("to", to)
                .put("subject", request.optString("subject", ""))
                .put("content", request.optString("content", ""))
                .put("deviceId", request.optString("deviceId", "")));
        return reply(0, to);
    }

    private static String registeredEmail(JSONObject state, String deviceId) {
        JSONObject devices = state.optJSONObject("devices");
        if (devices == null || deviceId == null)
            return null;
        return devices.optString(deviceId, null);
    }

    private static String reply(int code, String data) {
        try {
            JSONObject reply = new JSONObject().put("code", code);
            if (data != null)
                reply.put("data", data);
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject load() throws IOException, JSONException {
        File file = stateFile();
        if (!file.exists())
            return new JSONObject();
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void save(JSONObject state) throws IOException {
        try (FileOutputStream out = new FileOutputStream(stateFile())) {
            out.write(state.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
