// Stand-in for HMS's LoginHandler (see HMSAgent).
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int retCode, GameUserData user);

    /** The account was switched inside HMS. */
    void onChange();
}
