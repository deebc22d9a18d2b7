// Stand-in for Huawei AGConnect's AGConnectServicesConfig implementation: reads assets/agconnect-services.json.
package agcimpl;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class AgcOptionsReader extends agc.AgcOptionsProvider {
    private final JSONObject config;

    public AgcOptionsReader(Context context) {
        JSONObject parsed;
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            parsed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        this.config = parsed;
    }

    @Override
    public String getString(String path) {
        Object node = config;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (!(node instanceof JSONObject)) return null;
            node = ((JSONObject) node).opt(part);
        }
        return node == null || node instanceof JSONObject ? null : String.valueOf(node);
    }
}
