// Stand-in for HMS's SaveInfoHandler (see HMSAgent).
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
    void onResult(int rst);
}
