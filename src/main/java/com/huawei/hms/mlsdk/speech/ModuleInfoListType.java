/*
 * Captures List<ModuleInfoBean> as a Gson TypeToken so the element type survives erasure.
 */
package com.huawei.hms.mlsdk.speech;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.mlsdk.tts.model.ModuleInfoBean;

import java.util.List;

public final class ModuleInfoListType extends TypeToken<List<ModuleInfoBean>> {
}
