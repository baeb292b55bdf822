// Stand-in for the Umeng/Agoo Meizu channel receiver (MeizuPushReceiver): a pass-through message that
// the Meizu channel broadcasts (its JSON in the "body" extra) is handed to the app's Umeng message
// handler, as a message from the Umeng channel would be.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (body == null) {
            return;
        }
        try {
            UMessage message = new UMessage(new JSONObject(body));
            PushAgent.getInstance(context).getMessageHandler().handleMessage(context, message);
        } catch (JSONException e) {
            Log.w("MeizuPushReceiver", "unreadable message body", e);
        }
    }
}
