/*
 * Wraps a translator and its text as a Callable, so asyncTranslate can run the package-private
 * translate on a background task.
 */
package com.huawei.hms.mlsdk.translate.cloud;

import java.util.concurrent.Callable;

class TranslateCallable implements Callable<String> {
    final String text;
    final MLRemoteTranslator translator;

    TranslateCallable(MLRemoteTranslator translator, String text) {
        this.translator = translator;
        this.text = text;
    }

    @Override
    public String call() throws Exception {
        return this.translator.translate(this.text);
    }
}
