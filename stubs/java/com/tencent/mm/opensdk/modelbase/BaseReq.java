/* Stand-in for the unserved WeChat SDK (com.tencent.mm.opensdk): base of a request to WeChat (stubs/). */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
