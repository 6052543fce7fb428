// Stand-in for the QQ SDK (com.tencent.tauth): the answer of a login or a share.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
