// Stand-in for the Tapjoy SDK (the real SDK is not available): the screen in which a placement's
// content shows. The stand-in's content is a plain placeholder ad: one colour, the placement's
// name and a Close button. It tells the placement's listener onContentShow once it shows, and
// onContentDismiss once Close (or Back) has closed it and it is gone (onDestroy).
package com.tapjoy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TJAdUnitActivity extends Activity {
    /** The placement whose content this screen shows (one shows at a time). */
    static TJPlacement placement;

    private TJPlacement shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = placement;
        placement = null;
        if (shown == null) {
            finish();
            return;
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.rgb(40, 90, 160));
        TextView text = new TextView(this);
        text.setText(shown.getName() != null ? "Ad: " + shown.getName() : "Ad");
        text.setTextColor(Color.WHITE);
        screen.addView(text);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        screen.addView(close);
        setContentView(screen);
        shown.getListener().onContentShow(shown);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // as an SDK's content screen, it reports the dismiss once closed and gone, when the screen under it is back
        if (shown != null && isFinishing()) {
            shown.getListener().onContentDismiss(shown);
        }
    }
}
