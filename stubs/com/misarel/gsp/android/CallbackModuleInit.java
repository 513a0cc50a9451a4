/*
 * Stand-in for the GSP SDK, the maker's billing service (not rebuilt here): init reports every
 * module complete, and a purchase answers unpaid.
 */
package com.misarel.gsp.android;

import com.misarel.gsp.android.base.GspErrorCode;

public interface CallbackModuleInit {
    void onAllMoudleComplete(GspErrorCode code, String error);

    void onMoudleComplete(GspEnvironment.GspModuleId moudleId, GspErrorCode code, String error);
}
