/*
 * Reads a non-null OkHttp response body either as a JSON status (retCode, retMsg) or as a binary
 * stream of headers and payload bytes. The binary reads consume the same body source in sequence,
 * so readHeader must be called before the readBytes that follow it.
 */
package com.huawei.hms.mlsdk.speech;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TtsResponseAnalyzer, used for tts response analyze.
 */
public class TtsResponseAnalyzer {
    public final Response response;

    public TtsResponseAnalyzer(Response response) throws NullPointerException {
        this.response = Objects.requireNonNull(response);
        TtsLog.logInfo("TtsResponseAnalyzer", "Response is " + response);
    }

    public TtsResult parseResult() throws IOException {
        // string() reads the whole body, so this can't be mixed with readHeader or readBytes on
        // the same response. Returns null if the body isn't JSON or lacks either key.
        String result = response.body().string();
        TtsResult ttsResult = new TtsResult();
        try {
            JSONObject jobj = new JSONObject(result);
            ttsResult.retCode = jobj.getString("retCode");
            ttsResult.retMsg = jobj.getString("retMsg");
        } catch (JSONException e) {
            ttsResult = null;
        }
        return ttsResult;
    }

    /**
     * Reads the 8-byte header: version, header length, ack length, ack type, start offset and current length.
     */
    public TtsResponseHeader readHeader() throws IOException {
        // Blocks until 8 bytes arrive; a shorter body makes okio throw EOFException.
        byte[] header = response.body().source().readByteArray(8L);
        int version = header[0] >> 4 & 0xF;
        int headLen = header[0] & 0xF;
        // ackLen is 22 bits: all of bytes 1 and 2 plus the top 6 bits of byte 3, whose low 2 bits
        // are ackType. For example, bytes 00 01 08 give 64 + 2 = 66 with type 0.
        int ackLen = ((header[1] & 0xFF) << 14) + ((header[2] & 0xFF) << 6) + ((header[3] & 0xFF) >> 2);
        int ackType = header[3] & 0x3;
        // Both are big-endian unsigned 16-bit values; for example, bytes 01 2C give 300.
        int startOffset = ((header[4] & 0xFF) << 8) + (header[5] & 0xFF);
        int currentLength = ((header[6] & 0xFF) << 8) + (header[7] & 0xFF);
        TtsLog.logInfo("TtsResponseAnalyzer", "The start offset is " + startOffset
            + ", and the currentLength is " + currentLength);

        TtsResponseHeader ttsResponseHeader = new TtsResponseHeader(version, headLen, ackLen, ackType);
        ttsResponseHeader.startOffset = startOffset;
        ttsResponseHeader.currentLength = currentLength;
        return ttsResponseHeader;
    }

    public byte[] readBytes(int byteCount) throws IOException {
        TtsLog.logInfo("TtsResponseAnalyzer", "Reply len: " + byteCount);
        return response.body().source().readByteArray(byteCount);
    }
}
