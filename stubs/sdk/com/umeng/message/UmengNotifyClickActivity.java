// Stand-in for the Umeng push SDK's UmengNotifyClickActivity: the screen a vendor push channel opens
// when its notification is tapped; it hands the opening intent (the message JSON in the "body" extra)
// to onMessage, which the app overrides.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onMessage(intent);
    }

    /** Called with each intent that opens this screen; the message itself is read by the override. */
    public void onMessage(Intent intent) {
    }
}
