package com.huawei.hms.mlkit.tts.common;

import java.util.List;

/**
 * Stand-in for the speech module interface (not served): the tasks to cancel.
 */
public class TtsCancelParcel {
    public final List<String> taskIds;

    public TtsCancelParcel(List<String> taskIds) {
        this.taskIds = taskIds;
    }
}
