// Stand-in for Umeng push/common: the served AARs (com.umeng.umsdk:push 6.0.1, common 9.8.9) do not run
// under Robolectric (Java 7 class files without stack-map frames, and they need Umeng's device-id library).
// The activity a vendor channel opens for a tapped notification: hands its intent, whose "body" extra holds
// the message JSON, to onMessage and closes.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onMessage(intent);
    }

    public void onMessage(Intent intent) {
    }
}
