// Stand-in for the customer-service SDK's chat screen (com.qiyukf.unicorn.ui.activity): shows the
// title and source it was opened with and who is signed in; it holds no conversation, as the
// stand-in SDK reaches no service.
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

/** The customer-service chat screen; intent extras "title" (String) and "source" (ConsultSource). */
public class ServiceMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        ConsultSource source = (ConsultSource) getIntent().getSerializableExtra("source");
        if (title != null) setTitle(title);
        YSFUserInfo user = Unicorn.getUserInfo();
        StringBuilder text = new StringBuilder();
        if (title != null) text.append(title).append('\n');
        if (source != null && source.sourceTitle != null) text.append(source.sourceTitle).append('\n');
        text.append(user != null ? user.userId : "");
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
