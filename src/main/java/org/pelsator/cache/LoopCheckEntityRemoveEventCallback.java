package org.pelsator.cache;

/**
 * loopCheckEntityRemoveEvent 's CallBack
 */
public interface LoopCheckEntityRemoveEventCallback {
}
