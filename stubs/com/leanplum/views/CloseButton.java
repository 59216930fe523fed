// Stand-in for the Leanplum SDK's CloseButton (there a round button with a cross): a placeholder button
// with the word Close, as the other stand-ins' placeholder buttons have their word.
package com.leanplum.views;

import android.content.Context;
import android.widget.Button;

public class CloseButton extends Button {

    public CloseButton(Context context) {
        super(context);
        setText("Close");
    }
}
