/*
 * STAND-IN for the DlhmUnionSdk channel SDK (com.seldalor.sdk): the sign-in result.
 */
package com.seldalor.sdk.api;

public class UnionLoginResponse {
    private final String authorizeCode;
    private final String unionUserId;

    public UnionLoginResponse(String authorizeCode, String unionUserId) {
        this.authorizeCode = authorizeCode;
        this.unionUserId = unionUserId;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public String getUnionUserId() {
        return unionUserId;
    }
}
