/*
 * Measures one download attempt and posts one analytics event for it. The constructor stamps the
 * start time. reportFailure and reportSuccess then set the end time, the elapsed time, the result
 * code "1" or "0" and the API name on the same event, and post it through HianalyticsLogProvider.
 */
package com.huawei.hms.mlsdk.model.download.http;

import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlsdk.common.MLApplication;

public class DownloadReporter {

    public DownloadEvent event;

    public DownloadReporter() {
        this.event = new DownloadEvent();
        this.event.startTime = System.currentTimeMillis();
    }

    public void reportFailure(String ha, String resultDetail) {

        this.event.endTime = System.currentTimeMillis();
        // Elapsed time comes from a second clock read, so it can differ from endTime minus
        // startTime by a millisecond; the int cast holds up to about 24.8 days of milliseconds.
        this.event.costTime = (int) (System.currentTimeMillis() - this.event.startTime);

        this.event.result = "1";
        this.event.resultDetail = resultDetail;
        this.event.apiName = ha;
        HianalyticsLogProvider.getInstance().postEvent(MLApplication.getInstance().getAppContext(),
            1, this.event);
    }

    public void reportSuccess(String ha) {
        this.event.endTime = System.currentTimeMillis();
        this.event.costTime = (int) (System.currentTimeMillis() - this.event.startTime);

        this.event.result = "0";
        this.event.resultDetail = "";
        this.event.apiName = ha;
        HianalyticsLogProvider.getInstance().postEvent(MLApplication.getInstance().getAppContext(),
            1, this.event);
    }
}
