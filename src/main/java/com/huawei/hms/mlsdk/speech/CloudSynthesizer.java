/*
 * Runs cloud speech synthesis for each request and streams the audio back in segments.
 * startSpeechSynthesis gives each request its own OkHttp client, stores it in clients under the
 * request ID and hands a SynthesisTask to a thread pool. The task calls processStream, which posts
 * the JSON request through HttpClientHelper, reads the binary reply segment by segment with
 * TtsResponseAnalyzer, emits audio frames and dispatches start, range, end and error events.
 * stopSpeechSynthesis cancels every registered client. Because it and the finishing task both use
 * the clients lock, an end is reported once per request ID between the two. The engine-wide
 * ttsRequest, params and session are rewritten by setOptions and each start.
 */
package com.huawei.hms.mlsdk.speech;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.mlsdk.tts.MLTtsWarn;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;

public class CloudSynthesizer extends SynthesisEngine {

    /**
     * Clients of running requests, keyed by request ID, so that they can be canceled
     */
    public final Map<String, OkHttpClient> clients = new HashMap<>();

    /**
     * Cloud request parameters shared by every request of this engine. setOptions copies the
     * voice, pitch, speed and volume into it, and both setOptions and startSpeechSynthesis set its
     * codec.
     */
    public TtsConfig params = new TtsConfig();

    public CloudSynthesizer() {
        // compatLevel is not set here. startSpeechSynthesis derives it from the voice name before
        // each request.
        ttsRequest = new SynthesisOptions()
            .setVoiceName("Female-zh")
            .setSpeed(1.0F)
            .setSampleRate(16000)
            .setVolume(1.0F)
            .setPitch(1.0F);
    }

    /**
     * Replaced by every startSpeechSynthesis call, so it holds only the most recent input.
     */
    public TtsInput session;

    /**
     * Runs on a pool thread for one request: it serializes the request, sends it, maps transport
     * failures to error codes, then streams binary audio segments or parses a cloud error body.
     * Each failure ends in one sendErrorResult call. A streamed reply always ends with an end
     * event whose interrupted flag is true on cancellation or I/O failure. Without a response
     * nothing remains to close; otherwise the response is closed on every path.
     */
    public final void processStream(OkHttpClient client, TtsEvent event, TtsRequest request){
        String streamTaskId = event.taskId;
        String requestJson;
        try {
            // A JSON failure reports error 103 and returns before any network work.
            requestJson = request.toJson().toString();
            TtsLog.logDebug("SynthesisEngine", "requestJson:" + requestJson);
        } catch (JSONException e) {
            sendErrorResult(streamTaskId,
                    103, "get Json string wrong");
            return;
        }
        if (TextUtils.isEmpty(requestJson)) {
            TtsLog.logError("SynthesisEngine", "RequestJson is empty");
            sendErrorResult(streamTaskId, 103,
                "input is empty");
            return;
        }

        /* Network request */
        NetworkResult networkResult;
        // The measured duration includes any time spent waiting for another request to release the
        // monitor.
        long networkRequestStartTime = System.currentTimeMillis();
        // Every request holds this engine's monitor, so at most one is in flight per engine.
        /* Concurrent requests are disabled */
        synchronized (this) {
            networkResult = HttpClientHelper.InstanceHolder.INSTANCE
                .executeRequest(client, "/v1/tts/text2audio", requestJson);
        }

        long networkRequestEndTime = System.currentTimeMillis();
        TtsLog.logDebug("SynthesisEngine", "Network request duration:"
            + (networkRequestEndTime - networkRequestStartTime));

        // A null response means no server replied usably. errorCode set by executeRequest picks
        // the reported code: 1, 2 and 4 map to 198; 3 (no connectivity) maps to 104.
        Response response = networkResult.response;
        if (response == null) {
            TtsLog.logError("SynthesisEngine",
                "Speech synthesis request failed!");
            switch (networkResult.errorCode) {
                case 1:
                    sendErrorResult(streamTaskId, 198,
                        "Failed to receive streams.Reason: " + networkResult.errorMessage);
                    break;
                case 2:
                    sendErrorResult(streamTaskId, 198,
                        "the call has already been executed");
                    break;
                case 3:
                    sendErrorResult(streamTaskId, 104,
                        "The network is unavailable.");
                    break;
                case 4:
                    sendErrorResult(streamTaskId, 198,
                        "Socket connection timed out.");
                    break;
                // Covers errorCode 0, for example when a SocketException stopped the failover loop
                // or there was no server to try.
                default:
                    sendErrorResult(streamTaskId, 105,
                        "network no response");
                    break;
            }
            return;
        } else if (response.isSuccessful()) {
            TtsResponseAnalyzer analyzer = new TtsResponseAnalyzer(response);
            // headers() returns a list, so its string form is searched. A successful reply of any
            // other type is parsed as a cloud error body, and 199 is reported when that fails.
            String contentType = analyzer.response.headers("Content-Type")
                .toString();
            if (contentType.contains("application/octet-stream")) {
                // seg starts at -1 so that the first pass through the loop numbers its segment 0.
                int seg = -1;
                boolean lastSegment = false;
                int start = 0;
                int len = 0;
                byte[] results;
                TtsResponseHeader header;
                boolean isInsufficientBandwidth = false;

                TtsResponseHeader lastResponseHeader = null;
                String requestId = event.taskId;
                try {
                    // Cancellation is checked before each header read, so a stop ends the stream
                    // at the next segment boundary, or sooner if the cancelled client makes a read
                    // throw.
                    while (!lastSegment && !isCancelled(requestId)) {
                        seg += 1;
                        // The start event goes out once, before the first header is read, even if
                        // that header later turns out to be an error.
                        if (seg == 0) {
                            Bundle playableStart = new Bundle();
                            playableStart.putBoolean("playExter", event.externalPlayback);
                            dispatchEvent(event.taskId,
                                    0, playableStart);
                        }
                        header = analyzer.readHeader();
                        if (header.getErrCode() == 0
                            && header.getReplyType() == 0) {
                            // A range event fires only when the text offsets differ from the
                            // previous good header. Several audio segments for the same text span
                            // therefore produce one range event, and emitted frames keep the last
                            // start and length.
                            if (lastResponseHeader == null || header.startOffset != lastResponseHeader.startOffset || header.currentLength != lastResponseHeader.currentLength) {
                                start = header.startOffset;
                                len = header.currentLength;
                                int end = start + len;
                                TtsLog.logInfo("SynthesisEngine", "TtsResponseHeader start=" + header.startOffset + " len = " + header.currentLength);
                                // Send the text offset callback:
                                // The thirdParty can play audio based on PLAY_AUDIO_START and PLAY_RANGE_START.
                                if (!event.externalPlayback) {
                                    Bundle startRange = new Bundle();
                                    startRange.putInt("startIndex", start);
                                    startRange.putInt("endIndex", end);
                                    startRange.putBoolean("playExter", event.externalPlayback);
                                    dispatchEvent(requestId,
                                            2, startRange);
                                }
                            }
                            lastResponseHeader = header;
                            // The audio is read only for level 2 or 9. For other levels the header
                            // is consumed but no frame is emitted.
                            switch (ttsRequest.compatLevel) {
                                case 2:
                                    // At level 2 the first segment is split into 2000-byte frames,
                                    // and each frame gets its own seg number. For example,
                                    // dataLength 4500 gives count 2 and remainder 500: frames seg
                                    // 0 and 1 of 2000 bytes, then seg 2 of 500 bytes. The loop's
                                    // next increment continues from there.
                                    if (seg == 0) {
                                        int dataLength = header.dataLength;
                                        int count = dataLength / 2000;
                                        int remainder = dataLength % 2000;
                                        for (int i = 0; i < count; i++) {
                                            results = analyzer.readBytes(2000);
                                            /* Use player to play audio */
                                            emitAudioFrame(event, results, 2, start, start + len, seg);
                                            seg += 1;
                                        }
                                        results = analyzer.readBytes(remainder);
                                        /* Use player to play audio */
                                        emitAudioFrame(event, results, 2, start, start + len, seg);
                                    } else {
                                        long parseSegmentStartTime = System.currentTimeMillis();
                                        results = analyzer.readBytes(header.dataLength);
                                        long parseSegmentDurationTime = System.currentTimeMillis()
                                            - parseSegmentStartTime;
                                        // The comparison uses only the time spent reading this
                                        // segment's bytes, and only until the first time the
                                        // bandwidth is found short.
                                        if(!isInsufficientBandwidth) {
                                            // Playback duration in milliseconds of the received data
                                            int audioDuration = results.length * 1000
                                                    / 32000;
                                            // 32000 bytes are counted as one second of audio. For
                                            // example, 16000 bytes give 500 ms, so a read taking
                                            // 600 ms is flagged.
                                            if (audioDuration < parseSegmentDurationTime) {
                                                TtsLog.logWarning("SynthesisEngine",
                                                        "The current bandwidth is insufficient.audioDuration[" + audioDuration + "]," +
                                                                "requestDuration[" + parseSegmentDurationTime + "]");
                                            }
                                            // Once true, the flag stops further checks for this
                                            // request, so the warning callback fires at most once
                                            // per request.
                                            isInsufficientBandwidth = audioDuration < parseSegmentDurationTime;
                                            if (isInsufficientBandwidth && listener != null) {
                                                EngineEventHandler handler = ((EngineEventHandler) listener);
                                                handler.controller.callback.onDispatchWarn(requestId,
                                                        new MLTtsWarn.Builder()
                                                                .setWarnId(MLTtsWarn.WARN_INSUFFICIENT_BANDWIDTH)
                                                                .setWarnMsg("Insufficient network bandwidth")
                                                                .setExtension(null)
                                                                .build());
                                            }
                                        }
                                        /* Use player to play audio */
                                        emitAudioFrame(event, results, 2, start, start + len, seg);
                                    }
                                    break;
                                case 9:
                                    results = analyzer.readBytes(header.dataLength);
                                    /* Use player to play audio */
                                    emitAudioFrame(event, results, 9, start, start + len, seg);
                                    break;
                            }
                            // A header with hasMore 0 ends the loop after its data has been
                            // emitted.
                            lastSegment = header.getHasMore() == 0; /* judge if it is the last one */
                            TtsLog.logDebug("SynthesisEngine",
                                "Has more segment? " + !lastSegment);
                        } else {
                            TtsLog.logError("SynthesisEngine",
                                "Error happened during processing this request: getErrCode="
                                    + header.getErrCode() + " getReplyType = " + header.getReplyType());
                            // A bad segment reports 102, but the loop keeps reading if the header
                            // says more follow. Each such header may report again.
                            sendErrorResult(requestId, 102, "An audio segment is abnormal.");
                            lastSegment = header.getHasMore() == 0;
                        }
                    }

                    /* The synthesis is complete unless the request was canceled before its last segment */
                    lastSegment = !isCancelled(requestId) || lastSegment;
                } catch (IOException e) {
                    TtsLog.logError("SynthesisEngine",
                        "while getting the buffer, catch an exception: "
                            + e.getClass().getSimpleName() + " " + e.getMessage());
                    sendErrorResult(requestId,
                        100, "An I/O exception occurred when parsing audio streams.");
                    // Any I/O failure while reading segments marks the end event as interrupted.
                    lastSegment = false;
                }
                // The end event is dispatched whether the stream completed, was cancelled or
                // failed with I/O. The interrupted flag is true unless the final segment was
                // reached or the request was never cancelled.
                Bundle playableEnd = new Bundle();
                playableEnd.putBoolean("interrupted", !lastSegment);
                playableEnd.putBoolean("playExter", event.externalPlayback);
                dispatchEvent(event.taskId,
                        1, playableEnd);

            } else if (!handleErrorResponse(event, analyzer)) {
                // Reached when a successful reply is neither audio nor a parsable cloud error.
                sendErrorResult(event.taskId, 199,
                        "Unknown Error.");
            }
        } else {
            /* Error processing when the HTTP request was not successful */
            if (!handleErrorResponse(event, new TtsResponseAnalyzer(response))) { /* Parse the cloud error information */
                // With no parsable cloud error, the HTTP status code itself is sent as the error
                // code.
                TtsLog.logError("SynthesisEngine",
                    "HTTP ERROR:" + response.code());
                sendErrorResult(event.taskId,
                        response.code(), "http error.");
            }
        }
        /* Close response */
        response.close();
    }

    /**
     * Returns true only when the body parses into a result whose retCode is an integer; that code
     * and message are then reported. A null result, an I/O error or a non-numeric retCode returns
     * false, so the caller reports its own error. True is returned even if sendErrorResult then
     * drops the report.
     */
    public final boolean handleErrorResponse(TtsEvent ttsRequest, TtsResponseAnalyzer analyzer) {
        String requestId = ttsRequest.taskId;
        try {
            TtsResult errResponse = analyzer.parseResult();
            TtsLog.logDebug("SynthesisEngine",
                "TtsErrorResponse is " + errResponse);
            if (errResponse != null) {
                TtsLog.logError("SynthesisEngine",
                    "Cloud error code = " + errResponse.retCode);
                // A non-numeric retCode throws NumberFormatException here, before anything is
                // sent.
                sendErrorResult(requestId, Integer.parseInt(errResponse.retCode), errResponse.retMsg);
                return true;
            } else {
                TtsLog.logError("SynthesisEngine", "Unresolvable error.");
            }
        } catch (IOException e) {
            TtsLog.logError("SynthesisEngine", "getErrResponse failed" + e.getMessage());
        } catch (NumberFormatException e) {
            TtsLog.logError("SynthesisEngine",
                "The error code returned by the cloud cannot be identified.");
        }
        return false;
    }

    /**
     * Replaces the engine's options object outright. The codec is chosen from whatever compatLevel
     * the new options already carry, and startSpeechSynthesis recomputes both.
     */
    public void setOptions(SynthesisOptions request) {
        this.ttsRequest = request;

        /* Copy the options into the parameters of the cloud request */
        params.person = ttsRequest.voiceName;
        params.pitch = ttsRequest.pitch;
        params.speed = ttsRequest.speed;
        params.volume = ttsRequest.volume;
        // Level 9 uses codec 3 and every other level uses codec 1. The same rule is applied again
        // at start.
        if (ttsRequest.compatLevel != 9) {
            params.codec = 1;
        } else {
            params.codec = 3;
        }
    }

    /**
     * Runs on the caller's thread and returns once the task is queued. The start is reported
     * first, then the shared options are refreshed from the voice name and the request is built
     * from the current params.
     */
    @Override
    public void startSpeechSynthesis(TtsEvent event) {
        TtsLog.logDebug("SynthesisEngine", "startSpeechSynthesis|event=" + event);
        if (listener != null) {
            ((EngineEventHandler) listener).handleSynthesisStart(event.taskId);
        }
        /* Get the compatibility level of the speaker */
        ttsRequest.compatLevel = RemoteTtsUtil.getCompatLevel(ttsRequest.voiceName);
        /* Select the audio format for the compatibility level */
        if (ttsRequest.compatLevel != 9) {
            params.codec = 1;
        } else {
            params.codec = 3;
        }
        // Built from this event only. The field is overwritten, so concurrent starts leave it
        // pointing at the newest input.
        session = new TtsInput(event.text, event.locale);
        TtsRequest request = new TtsRequest(session, params);
        OkHttpClient client = HttpClientHelper.InstanceHolder.INSTANCE.createHttpClient();
        // The client is registered before the task is queued so that stopSpeechSynthesis can
        // cancel it at any point, and so that the task's containsKey check finds it when it
        // finishes.
        synchronized (clients) {
            clients.put(event.taskId, client);
        }

        /* Submit task to thread pool */
        SynthesisTask task = new SynthesisTask(client, event, request);
        TaskExecutor.InstanceHolder.INSTANCE.execute(task);
    }

    /**
     * Cancels every client, reports each end and records each ID in cancelledTasks. Clearing
     * the map makes the finishing task skip its own end callback.
     */
    @Override
    public void stopSpeechSynthesis() {
        int taskRecording = clients.size();
        TtsLog.logInfo("SynthesisEngine", "stopSpeechSynthesis taskRecording:" + taskRecording);

        synchronized (clients) {
            for (Map.Entry<String, OkHttpClient> entry : clients.entrySet()) {
                // The ID is recorded before the client is cancelled and before the end is
                // reported, so the running task sees the cancellation when its read loop checks
                // again.
                cancelledTasks.add(entry.getKey());
                // Cancelling the dispatcher aborts the client's running call. A blocked body read
                // in processStream then typically fails with an IOException.
                HttpClientHelper.InstanceHolder.INSTANCE.cancelAll(entry.getValue());
                if (listener != null) {
                    ((EngineEventHandler) listener)
                        .handleSynthesisEnd(entry.getKey());
                }
            }

            clients.clear();
        }
    }

    /**
     * Errors are dropped in two cases: when no listener is set (with a warning) or when the
     * request is cancelled (silently). After stopSpeechSynthesis, failures caused by the
     * cancellation produce no error callbacks.
     */
    public final void sendErrorResult(String requestId, int errorCode, String errMsg) {
        if (listener == null) {
            TtsLog.logWarning("SynthesisEngine", "sendErrorResult listener has been clear");
            return;
        }
        if (isCancelled(requestId)) {
            return;
        }
        EngineEventHandler handler = ((EngineEventHandler) listener);
        handler.handleEngineError(requestId, errorCode, errMsg);

    }


    /**
     * Runs processStream for one request, then takes the clients lock to decide whether it or
     * stopSpeechSynthesis reports the end.
     */
    class SynthesisTask implements Runnable {
        public OkHttpClient client;
        public TtsEvent request;
        public TtsRequest payload;
        public String requestId;

        public SynthesisTask(OkHttpClient okHttpClient, TtsEvent event, TtsRequest request) {
            this.client = okHttpClient;
            this.request = event;
            this.requestId = event.taskId;
            this.payload = request;
        }

        @Override
        public void run() {
            // A request cancelled while queued never touches the network. Its end was already
            // reported by stopSpeechSynthesis.
            if (isCancelled(requestId)) {
                return;
            }

            processStream(client, request, payload);
            // If stopSpeechSynthesis already removed the entry, it has reported the end, so
            // returning here avoids a second end callback.
            synchronized (clients) {
                if (!clients.containsKey(requestId)) {
                    return;
                }
                if (listener != null) {
                    ((EngineEventHandler) listener)
                        .handleSynthesisEnd(requestId);
                }
                // Cancels anything still queued on this request's client and unregisters it,
                // completing the request's lifecycle.
                HttpClientHelper.InstanceHolder.INSTANCE.cancelAll(clients.get(requestId));
                clients.remove(requestId);
            }
        }
    }

}
