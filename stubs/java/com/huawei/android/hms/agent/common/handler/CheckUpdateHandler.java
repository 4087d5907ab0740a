// Stand-in for HMS's CheckUpdateHandler (see HMSAgent).
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
