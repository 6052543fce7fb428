// Stand-in for the QQ SDK (com.tencent.tauth): an error answer.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
