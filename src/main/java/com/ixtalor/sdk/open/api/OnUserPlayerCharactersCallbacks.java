/*
 * Outcome of the role upload done by XTSDKApi.setUserPlayerCharacters.
 */
package com.ixtalor.sdk.open.api;

/**
 * description: 角色信息上报回调
 */
public interface OnUserPlayerCharactersCallbacks extends OnBaseCallbacks {

    void onSuccess();

    void onFailure(String errorMessage);
}
