/*
 * Contract for classes that register for RxEvent messages, filter them by code and handle them.
 */
package com.obtador.tools.markdown;

public interface EventInterface {

    boolean hasNeedEvent(int msgCode);

    void registerEvent();

    void unregisterEvent();

    void onEventMainThread(RxEvent event);
}
