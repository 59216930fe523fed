/*
 * Binds the shared message-option parsing to the interstitial template and supplies its default
 * arguments. The constructor only hands the ActionContext to BaseMessageOptions, which reads every
 * value. toArgsCustom declares each argument name that base class reads, so the names here must
 * stay in step with it.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.content.Context;
import android.graphics.Color;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;

public class InterstitialOptions extends BaseMessageOptions {
    public InterstitialOptions(ActionContext context) {
        super(context);
    }

    /**
     * Sizes are given as strings, paddings as zero, and every file and action as null, so a fresh
     * interstitial starts with no images, fonts or bound actions. "Cancel button.Enabled" is
     * "True", which the base constructor parses to true, so two buttons are the default.
     */
    public static ActionArgs toArgsCustom(Context context)
    {
        return new ActionArgs()
            .with("Title.Text", "Game Name")
            .withColor("Title.Color", Color.BLACK)
            .with("Title.Text size", "13")
            .with("Title.Text justify LMR", "M")
            .with("Message.Text", "Interstitial message goes here.")
            .withColor("Message.Color", Color.BLACK)
            .with("Message.Text size", "13")
            .with("Message.Text justify LMR", "M")
            .with("Message.Padding - Top", DefaultValues.POSITION)
            .with("Message.Padding - Bottom", DefaultValues.POSITION)
            .with("Message.Padding - Left", DefaultValues.POSITION)
            .with("Message.Padding - Right", DefaultValues.POSITION)
            .with("Accept button.Text", "OK")
            .withColor("Accept button.Text color", Color.GREEN)
            .with("Accept button.Text size", "13")
            .withAction("Accept action", null)
            .with("Cancel button.Enabled", "True")
            .with("Cancel button.Text", "No")
            .withColor("Cancel button.Text color", Color.RED)
            .with("Cancel button.Text size", "13")
            .withAction("Cancel action", null)
            .withFile("Image - Accept Btn", null)
            .withFile("Image - Background", null)
            .withFile("Image - Cancel Btn", null)
            .withFile("Image - Close Btn", null)
            .withFile("Font - Title", null)
            .withFile("Font - Message", null)
            .withFile("Font - Accept Btn", null)
            .withFile("Font - Cancel Btn", null);
    }
}
