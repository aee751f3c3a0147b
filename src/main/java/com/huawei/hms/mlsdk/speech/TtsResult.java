package com.huawei.hms.mlsdk.speech;

/**
 * TtsResult, used for tts result.
 */
public class TtsResult implements TtsItem {
    /**
     * Filled by TtsResponseAnalyzer.parseResult from the JSON "retCode" and "retMsg" strings.
     */
    public String retCode;
    public String retMsg;
}
