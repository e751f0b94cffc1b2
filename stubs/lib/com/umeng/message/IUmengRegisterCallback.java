// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
