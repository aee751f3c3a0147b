/*
 * Holds pending TtsEvent items in a LinkedBlockingQueue reached through a volatile field.
 */
package com.huawei.hms.mlsdk.speech;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue {
    public volatile Queue<TtsEvent> pendingTasks = new LinkedBlockingQueue<>();
}
