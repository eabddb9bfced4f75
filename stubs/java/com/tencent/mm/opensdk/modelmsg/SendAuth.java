/* Stand-in for the unserved WeChat SDK (com.tencent.mm.opensdk): sign-in request (stubs/). */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
