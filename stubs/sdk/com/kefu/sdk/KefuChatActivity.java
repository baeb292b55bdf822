// Stand-in for the customer-service SDK's chat screen (see KefuClient): shows the visitor and the messages
// sent in this process, and keeps each new message through KefuClient.send. Built in code, no resources.
package com.kefu.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Lays out a title, a scroll area with one message text and an input bar; only text
 * KefuClient.send accepts clears the input and redraws the list.
 */
public class KefuChatActivity extends Activity {

    private TextView messageView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        String name = KefuClient.getVisitorName();
        title.setText(TextUtils.isEmpty(name) ? "Customer service" : "Customer service - " + name);
        root.addView(title);

        ScrollView scroll = new ScrollView(this);
        messageView = new TextView(this);
        scroll.addView(messageView);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            if (KefuClient.send(input.getText().toString())) {
                input.setText("");
                showMessages();
            }
        });
        bar.addView(send);
        root.addView(bar);

        setContentView(root);
        showMessages();
    }

    private void showMessages() {
        messageView.setText(TextUtils.join("\n", KefuClient.getMessages()));
    }
}
