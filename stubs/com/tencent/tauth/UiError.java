// Stand-in for the QQ SDK (com.tencent.tauth), which is not served: see Tencent.
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    /**
     * Only a message here; QQ's UiError also carries errorCode and errorDetail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
