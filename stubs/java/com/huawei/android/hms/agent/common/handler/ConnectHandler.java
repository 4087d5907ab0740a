// Stand-in for HMS's ConnectHandler (see HMSAgent).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
