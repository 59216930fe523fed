/*
 * Shows a blocking update screen built from a V4ClientUpdateGetResponse passed in the launching
 * intent. Its title and message fill two text views. The single button opens the response's update
 * URL when one is given, and otherwise the app store listing for this app's own package.
 */
package com.renvifen.core.forceUpdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.forceUpdate.api.V4ClientUpdateGetResponse;
import com.renvifen.core.util.Update;
import com.renvifen.dice.free.R;

public class ForceUpdateActivity extends FragmentActivity {
    /**
     * Extra key under which callers put the parcelable response. It is built from the
     * FragmentActivity class name, so senders must use this constant and not a literal.
     */
    public static final String RESPONSE_KEY = FragmentActivity.class.getName() + ".response_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_force_update);

        final V4ClientUpdateGetResponse response = getIntent().getParcelableExtra(RESPONSE_KEY);

        TextView title = (TextView) findViewById(com.cydero.fontain.R.id.title);
        TextView body = (TextView) findViewById(R.id.body);
        Button button = (Button) findViewById(R.id.button);

        title.setText(response.getUpdateTitle());
        body.setText(response.getUpdateMessage());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (response.getUpdateUrl() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUpdateUrl())));
                } else {
                    Update.openMarketForPackage(ForceUpdateActivity.this, Application.getContext().getPackageName());
                }
            }
        });
    }
}
