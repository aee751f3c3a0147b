package standin;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the ML cloud services of the com.huawei tree, which can't be reached here: one
 * small HTTP server on 127.0.0.1. Model service: POST /v1/model/queryModel tells a model's
 * version, download address, size and checksum (Base64 MD5 of its file, as the SDK checks it);
 * GET /v1/model/file/NAME serves the file, in byte ranges (206) when asked. Language detection:
 * POST /v1/translation/language/detect detects each text's language by ScriptDetector.
 * Translation: POST /v1/translation/language/translate translates Chinese <-> English with the
 * Glossary of glossary.tsv; the on-device model translate-en_zh that it serves is a zip of that
 * glossary. Speech: POST /v1/tts/text2audio speaks each sentence of the text with Speech
 * (espeak-ng) and answers the audio segments (PCM, or MP3 for codec 3), each after an 8-byte
 * header (version and header length, audio length, more-segments flag, the sentence's text range);
 * GET /v1/tts/list tells the voices it has; the on-device voice models it serves name their
 * voice's language. The
 * language services take only requests whose bearer token is the API key the server is given,
 * else they answer 401 with retCode 001001 (speech: 7010). Run on the JVM (tests, the start
 * command); the app finds it through the setting tools.ml.url.
 */
public final class MlServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern SENTENCE = Pattern.compile("[^。！？.!?；;]+[。！？.!?；;]*");
    private final HttpServer server;
    private final Map<String, byte[]> models = new ConcurrentHashMap<>();
    private final String apiKey;
    private final Glossary glossary;

    public MlServer(int port, Map<String, byte[]> models, String apiKey) throws IOException {
        byte[] words = read(MlServer.class.getResourceAsStream("glossary.tsv"));
        this.glossary = new Glossary(new ByteArrayInputStream(words));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("glossary.tsv"));
            out.write(words);
        }
        this.models.put("translate-en_zh", zip.toByteArray());
        // The on-device voice models: each names the language its voice speaks.
        this.models.put("zh-hans-st-espeak-1", "zh".getBytes(StandardCharsets.UTF_8));
        this.models.put("en-us-st-espeak-1", "en".getBytes(StandardCharsets.UTF_8));
        this.models.putAll(models);
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/model/queryModel", exchange -> {
            JsonObject request = new Gson().fromJson(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
            String name = request == null || !request.has("modelName") ? "" : request.get("modelName").getAsString();
            if (request != null && request.has("modelType")) {
                sendOk(exchange, voiceModels(name));
                return;
            }
            byte[] model = this.models.get(name);
            JsonObject answer = new JsonObject();
            if (model == null) {
                answer.addProperty("retCode", "001002");
                answer.addProperty("retMsg", "no such model: " + name);
            } else {
                answer.addProperty("retCode", "0");
                answer.addProperty("retMsg", "success");
                answer.addProperty("modelName", name);
                answer.addProperty("modelVersion", "1");
                answer.addProperty("downloadUrl", url() + "/v1/model/file/" + name);
                answer.addProperty("signature", md5(model));
                answer.addProperty("fileSize", model.length);
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/v1/model/file/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] model = this.models.get(path.substring(path.lastIndexOf('/') + 1));
            if (model == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher == null || !matcher.matches()) {
                send(exchange, 200, "application/octet-stream", model);
                return;
            }
            int from = Integer.parseInt(matcher.group(1));
            int to = matcher.group(2).isEmpty() ? model.length - 1 : Math.min(model.length - 1, Integer.parseInt(matcher.group(2)));
            byte[] part = new byte[Math.max(0, to - from + 1)];
            System.arraycopy(model, Math.min(from, model.length), part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + model.length);
            send(exchange, 206, "application/octet-stream", part);
        });
        server.createContext("/v1/translation/language/detect", exchange -> {
            JsonObject request = authorised(exchange, "001001");
            if (request == null) {
                return;
            }
            JsonArray results = new JsonArray();
            for (JsonElement content : request.getAsJsonArray("contents")) {
                JsonArray languages = new JsonArray();
                for (Map.Entry<String, Float> language : ScriptDetector.detect(content.getAsJsonObject().get("text").getAsString()).entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("langCode", language.getKey());
                    item.addProperty("probability", language.getValue());
                    languages.add(item);
                }
                JsonObject result = new JsonObject();
                result.add("languages", languages);
                results.add(result);
            }
            JsonObject data = new JsonObject();
            data.add("results", results);
            sendOk(exchange, data);
        });
        server.createContext("/v1/translation/language/translate", exchange -> {
            JsonObject request = authorised(exchange, "001001");
            if (request == null) {
                return;
            }
            String target = request.get("targetLanguage").getAsString();
            JsonArray results = new JsonArray();
            String given = request.has("sourceLanguage") ? request.get("sourceLanguage").getAsString() : "";
            for (JsonElement text : request.getAsJsonArray("texts")) {
                String source = given;
                if (source.isEmpty()) {
                    source = ScriptDetector.detect(text.getAsString()).keySet().stream().findFirst().orElse("en");
                }
                // Only Chinese and English are translated here, and one text in any other language
                // refuses the whole request with code 2012; the real cloud translation takes many
                // more languages.
                if (!source.matches("zh.*|en") || !target.matches("zh.*|en")) {
                    JsonObject refused = new JsonObject();
                    refused.addProperty("code", "2012");
                    send(exchange, 200, "application/json", refused.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject result = new JsonObject();
                result.addProperty("sourceText", text.getAsString());
                result.addProperty("translatedText", glossary.translate(text.getAsString(), source, target));
                result.addProperty("detectedLanguage", source);
                results.add(result);
            }
            JsonObject data = new JsonObject();
            data.add("results", results);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "0");
            answer.add("data", data);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/v1/tts/list", exchange -> {
            JsonArray languages = new JsonArray();
            // The same two voices are listed for every request here; the real speech service lists
            // more languages and speakers.
            for (String[] voice : new String[][]{{"zh-Hans", "zh-Hans-st-1", "Chinese voice"}, {"en-US", "en-US-st-1", "English voice"}}) {
                JsonObject speaker = new JsonObject();
                speaker.addProperty("name", voice[1]);
                speaker.addProperty("codec", "1,3");
                speaker.addProperty("desc", voice[2]);
                JsonArray speakers = new JsonArray();
                speakers.add(speaker);
                JsonObject item = new JsonObject();
                item.addProperty("language", voice[0]);
                item.add("speakers", speakers);
                languages.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("retCode", "0");
            answer.addProperty("retMsg", "success");
            answer.add("languages", languages);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/v1/tts/text2audio", exchange -> {
            JsonObject request = authorised(exchange, "7010");
            if (request == null) {
                return;
            }
            String text = request.getAsJsonObject("data").get("text").getAsString();
            String language = request.getAsJsonObject("data").get("language").getAsString();
            boolean mp3 = request.getAsJsonObject("config").get("codec").getAsInt() == 3;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            List<int[]> sentences = new ArrayList<>();
            for (Matcher sentence = SENTENCE.matcher(text); sentence.find(); ) {
                sentences.add(new int[]{sentence.start(), sentence.end()});
            }
            try {
                for (int i = 0; i < sentences.size(); i++) {
                    int start = sentences.get(i)[0];
                    int length = sentences.get(i)[1] - start;
                    byte[] audio = Speech.pcm(text.substring(start, start + length), language);
                    if (mp3) {
                        audio = Speech.mp3(audio);
                    }
                    int more = i + 1 < sentences.size() ? 1 : 0;
                    out.write(new byte[]{(byte) 0x18, (byte) (audio.length >> 14), (byte) (audio.length >> 6),
                            (byte) ((audio.length << 2) | more), (byte) (start >> 8), (byte) start,
                            (byte) (length >> 8), (byte) length});
                    out.write(audio);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            send(exchange, 200, "application/octet-stream", out.toByteArray());
        });
        server.start();
    }

    /**
     * The answer to a speech SDK's query for the on-device voice models of a language.
     */
    private JsonArray voiceModels(String language) {
        JsonArray data = new JsonArray();
        String prefix = language.toLowerCase() + "-st-";
        for (Map.Entry<String, byte[]> model : models.entrySet()) {
            if (model.getKey().startsWith(prefix)) {
                JsonObject url = new JsonObject();
                url.addProperty("modelName", language + "-st-" + model.getKey().substring(prefix.length()));
                url.addProperty("language", language);
                url.addProperty("modelAccuracyLevel", "f32");
                url.addProperty("modelVersion", "1");
                url.addProperty("downloadUrl", url() + "/v1/model/file/" + model.getKey());
                url.addProperty("signature", md5(model.getValue()));
                url.addProperty("modelSize", String.valueOf(model.getValue().length));
                data.add(url);
            }
        }
        return data;
    }

    /**
     * The request's JSON body when its bearer token is the API key; else answers 401 with the
     * service's refused-token retCode and gives null.
     */
    private JsonObject authorised(HttpExchange exchange, String refused) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = read(exchange.getRequestBody());
        if (token == null || !token.equals("Bearer " + apiKey)) {
            send(exchange, 401, "application/json", ("{\"retCode\":\"" + refused + "\",\"retMsg\":\"token invalid\"}").getBytes(StandardCharsets.UTF_8));
            return null;
        }
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static void sendOk(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("retCode", "0");
        answer.addProperty("retMsg", "success");
        answer.add("data", data);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The base URL of the services, for the setting tools.ml.url.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
