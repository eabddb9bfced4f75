/* Stand-in for the unserved QQ SDK (com.tencent.tauth): listener of a QQ request (stubs/). */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
