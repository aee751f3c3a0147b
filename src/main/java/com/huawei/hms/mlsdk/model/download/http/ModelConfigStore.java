package com.huawei.hms.mlsdk.model.download.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.mlsdk.model.download.MLRemoteModel;
import com.huawei.hms.mlsdk.model.download.impl.ModelResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored configuration of the downloaded models, one entry a model name in
 * SharedPreferences: the checksum of its saved files ("hash"), its version, its file name and the
 * class of model it is.
 */
public class ModelConfigStore {
    private static final String PREFERENCES = "com.huawei.hms.ml.model.download.config";
    public final StrategyResolver resolver;
    private final WeakReference<Context> context;
    private final Gson gson = new Gson();

    public ModelConfigStore(WeakReference<Context> context, StrategyResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    private SharedPreferences preferences() {
        return context.get().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private Map<String, String> read(String json) {
        return json == null ? null : gson.fromJson(json, new TypeToken<HashMap<String, String>>() { }.getType());
    }

    /**
     * A copy of the model's stored information, null when it has none.
     */
    public Map<String, String> getModelInfo(MLRemoteModel model) {
        return read(preferences().getString(model.getModelName(), null));
    }

    public boolean updateConfig(MLRemoteModel model, String hash, ModelResponse response) {
        Map<String, String> info = new HashMap<>();
        info.put("hash", hash);
        info.put("version", response == null ? null : response.getModelVersion());
        String url = response == null ? null : response.getDownloadUrl();
        info.put("modelFile", url == null ? model.getModelName() : url.substring(url.lastIndexOf('/') + 1));
        info.put("type", model.getClass().getName());
        return preferences().edit().putString(model.getModelName(), gson.toJson(info)).commit();
    }

    public boolean deleteConfig(MLRemoteModel model) {
        return preferences().edit().remove(model.getModelName()).commit();
    }

    /**
     * The downloaded models of the same class as this one: model name to its stored version.
     */
    public Map<String, String> getModelTypeInfo(MLRemoteModel model) {
        Map<String, String> models = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            Map<String, String> info = read(String.valueOf(entry.getValue()));
            if (info != null && model.getClass().getName().equals(info.get("type"))) {
                models.put(entry.getKey(), info.get("version"));
            }
        }
        return models;
    }
}
