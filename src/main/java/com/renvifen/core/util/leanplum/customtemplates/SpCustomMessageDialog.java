/*
 * Builds a Leanplum-style interstitial dialog entirely in code from the BaseMessageOptions held in
 * options. The constructor puts a transparent full-size root layout over the window, holding a
 * rounded container (background image, title, message, one or two buttons) and a close image on
 * top. It fades the root in, dims what is behind it unless fullscreen, and reports a show to
 * SpInterstitialTracker. Every way of closing ends in cancel(), which uses isClosing to fade out
 * only once and then calls Dialog.cancel. Each custom font is loaded by copying its stream to a
 * temporary file in external storage.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leanplum.utils.BitmapUtil;
import com.leanplum.utils.SizeUtil;
import com.leanplum.views.BackgroundImageView;
import com.renvifen.core.util.leanplum.customtemplates.SpInterstitialTracker.InterstitialType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SpCustomMessageDialog extends Dialog {

    /**
     * Source of all text, colors, sizes, images, fonts and the accept and cancel callbacks used by
     * the builders below.
     */
    protected BaseMessageOptions options;
    /**
     * Root layout passed to setContentView; cancel() runs the fade-out on it.
     */
    private RelativeLayout dialogView;
    /**
     * Set on the first cancel() and never cleared, so later close, accept or cancel taps on this
     * instance do nothing.
     */
    private boolean isClosing = false;

    protected SpCustomMessageDialog(Activity activity, boolean fullscreen,
            BaseMessageOptions options) {
        // getTheme picks a translucent, title-less theme that keeps the activity's own fullscreen
        // state.
        super(activity, getTheme(activity));

        // Called before any SizeUtil dimension is read in the builders below.
        SizeUtil.init(activity);
        this.options = options;

        dialogView = new RelativeLayout(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        dialogView.setLayoutParams(layoutParams);

        RelativeLayout view = createContainerView(activity, fullscreen);
        // The id must be set before createCustomCloseButton, which aligns the non-fullscreen close
        // button to this view through parent.getId().
        view.setId(108);
        dialogView.addView(view, view.getLayoutParams());

        // Added after the container, so it is drawn on top of it.
        View closeButton = createCustomCloseButton(activity, fullscreen, view);
        dialogView.addView(closeButton, closeButton.getLayoutParams());

        setContentView(dialogView, dialogView.getLayoutParams());
        // Attached here so the 350 ms fade-in runs when the content is first drawn.
        dialogView.setAnimation(createFadeInAnimation());

        // Dim the background if not fullscreen.
        if (!fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // 0.7 means the content behind the dialog is shown at 30 percent brightness.
                getWindow().setDimAmount(.7f);
            }
        }
        // Reported when the dialog is built, before show() is called.
        SpInterstitialTracker.trackShow(InterstitialType.CyderoCustomInterstitial);
    }

    /**
     * Fades from fully transparent to opaque over 350 ms, slowing toward the end.
     */
    private Animation createFadeInAnimation() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(350);
        return fadeIn;
    }

    /**
     * Mirror of the fade-in: opaque to transparent over 350 ms, speeding up toward the end, so
     * both transitions take the same time.
     */
    private Animation createFadeOutAnimation() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(350);
        return fadeOut;
    }

    /**
     * Defers the real Dialog.cancel until the fade-out has finished, so the dialog is not removed
     * while still visible.
     */
    @Override
    public void cancel() {
        if (!isClosing) {
            isClosing = true;
            Animation animation = createFadeOutAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A Handler made here posts to the looper of the thread running the animation
                    // callback, which is the UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The qualified super call skips this override; calling cancel() would
                            // hit the isClosing guard and never close the dialog.
                            SpCustomMessageDialog.super.cancel();
                        }
                    }, 10);
                }
            });
            dialogView.startAnimation(animation);
        }
    }

    /**
     * Builds the 30 dp close image; fullscreen pins it to the screen's top-left corner, otherwise
     * it sits on the container's top-left corner.
     */
    private View createCustomCloseButton(Activity context, boolean fullscreen, View parent) {
        ImageView closeButton = new ImageView(context);
        closeButton.setId(444);
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(SizeUtil.dp30,
                SizeUtil.dp30);
        if (fullscreen) {
            closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, dialogView.getId());
            closeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, dialogView.getId());
            closeLayout.setMargins(0, SizeUtil.dp5, SizeUtil.dp5, 0);

        } else {
            closeLayout.addRule(RelativeLayout.ALIGN_TOP, parent.getId());
            closeLayout.addRule(RelativeLayout.ALIGN_LEFT, parent.getId());
            // The negative top margin raises the button 7 dp above the container's top edge.
            closeLayout.setMargins(0, -SizeUtil.dp7, -SizeUtil.dp7, 0);
        }

        closeButton.setLayoutParams(closeLayout);
        closeButton.setImageBitmap(options.getCloseImage());
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SpInterstitialTracker.trackDismiss(InterstitialType.CyderoCustomInterstitial);
                // Goes through the animated cancel() above rather than closing at once.
                cancel();
            }
        });
        return closeButton;
    }

    /**
     * Builds the content card; the background image is added first so it is drawn behind the
     * title, message and buttons.
     */
    private RelativeLayout createContainerView(Activity context, boolean fullscreen) {
        RelativeLayout view = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        view.setLayoutParams(layoutParams);

        ShapeDrawable footerBackground = new ShapeDrawable();
        // Corners are square when fullscreen and 20 dp otherwise, matching the background image
        // built below.
        footerBackground.setShape(createRoundRect(fullscreen ? 0 : SizeUtil.dp20));
        footerBackground.getPaint().setColor(Color.TRANSPARENT);
        // setBackground is only available from API 16; older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(footerBackground);
        } else {
            view.setBackgroundDrawable(footerBackground);
        }

        ImageView image = createBackgroundImageView(context, fullscreen);
        view.addView(image, image.getLayoutParams());
        // The title view has no position rules, so the RelativeLayout places it at the top of the
        // container.
        View title = createTitleView(context);
        title.setId(104);
        view.addView(title, title.getLayoutParams());
        View button = createAcceptButton(context);
        button.setId(105);

        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        buttonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.addRule(RelativeLayout.RIGHT_OF, button.getId());
        buttonLayout.setMargins(0, 0, 0, SizeUtil.dp5);

        // The cancel button is always built but only added to the layout in the two-button case.
        View cancelButton = createCancelButton(context);
        cancelButton.setId(106);
        cancelButton.setLayoutParams(buttonLayout);
        // Two buttons go in a horizontal row with id 107: accept, then a 30 dp spacer with weight
        // 1, then cancel, the row pinned to the bottom center with 10 dp side and bottom margins.
        if (options.getIsTwoButtons()) {
            getBackgroundsize(context);
            RelativeLayout.LayoutParams stackLayout = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            stackLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            stackLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            stackLayout.setMargins(SizeUtil.dp10, 0, SizeUtil.dp10, SizeUtil.dp10);

            LinearLayout.LayoutParams spacerLayout = new LinearLayout.LayoutParams(SizeUtil.dp30,
                    SizeUtil.dp30, 1);
            View spacer = new View(context);
            spacer.setLayoutParams(spacerLayout);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.addView(button);

            linearLayout.addView(spacer);
            linearLayout.addView(cancelButton);
            linearLayout.setLayoutParams(stackLayout);
            linearLayout.setId(107);
            view.addView(linearLayout);

        }

        else {
            // With one button, accept keeps the bottom-center layout params set in
            // createAcceptButton.
            view.addView(button, button.getLayoutParams());
        }

        // The message fills the space between the title and whichever bottom view exists: the row
        // 107 for two buttons, otherwise the accept button 105.
        View message = createMessageView(context);
        ((RelativeLayout.LayoutParams) message.getLayoutParams()).addRule(RelativeLayout.BELOW,
                title.getId());
        ((RelativeLayout.LayoutParams) message.getLayoutParams()).addRule(RelativeLayout.ABOVE,
                options.getIsTwoButtons() ? 107 : button.getId());

        view.addView(message, message.getLayoutParams());

        return view;
    }

    /**
     * Fills all eight radii (an x and y radius per corner) with the same value; the null inset
     * arguments give a filled rectangle rather than a ring.
     */
    private Shape createRoundRect(int cornerRadius) {
        float[] outerRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius };

        // Draw rounded rectangle.
        return new RoundRectShape(outerRadii, null, null);
    }

    /**
     * Typeface can be built from a file path but not from a stream, so the stream is copied to
     * tmp<current millis>.raw in external storage, loaded, and the file deleted. Returns null on
     * failure; the TextView callers then fall back to the default typeface.
     */
    private Typeface getTypefaceFromStream(InputStream stream) {
        Typeface typeface = null;
        InputStream is = stream;
        String outPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp"
                + System.currentTimeMillis() + ".raw";
        try {
            BufferedOutputStream bos;
            int l = 0;
            // The buffer is sized to the bytes is.available() reports; the loop keeps reading
            // until read returns 0 or -1.
            byte[] buffer = new byte[is.available()];
            bos = new BufferedOutputStream(new FileOutputStream(outPath));
            while ((l = is.read(buffer)) > 0) {
                bos.write(buffer, 0, l);
            }
            bos.close();
            typeface = Typeface.createFromFile(outPath);
            File file = new File(outPath);
            file.delete();

        }

        catch (IOException e) {
            Log.e(getClass().getName(), "IOError reading in font!");
            SpInterstitialTracker.trackError(InterstitialType.CyderoCustomInterstitial,
                    "IOError reading in font" + e.getMessage());
        }

        catch (NullPointerException npe) {
            Log.e(getClass().getName(), "NPEError reading in font!");
            SpInterstitialTracker.trackError(InterstitialType.CyderoCustomInterstitial,
                    "NPEError reading in font" + npe.getMessage());
        }
        return typeface;
    }

    /**
     * Draws the background image center-cropped over a shape filled with the background color,
     * using the container's corner radius.
     */
    private ImageView createBackgroundImageView(Context context, boolean fullscreen) {
        BackgroundImageView view = new BackgroundImageView(context, fullscreen);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int cornerRadius = fullscreen ? 0 : SizeUtil.dp20;
        view.setImageBitmap(options.getBackgroundImage());

        ShapeDrawable footerBackground = new ShapeDrawable();
        footerBackground.setShape(createRoundRect(cornerRadius));
        footerBackground.getPaint().setColor(options.getBackgroundColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(footerBackground);
        } else {
            view.setBackgroundDrawable(footerBackground);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Wraps the bold title in a full-width holder so the container can lay the message out below
     * it.
     */
    private RelativeLayout createTitleView(Context context) {
        RelativeLayout view = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        TextView title = new TextView(context);
        title.setPadding(SizeUtil.dp5, SizeUtil.dp5, SizeUtil.dp5, SizeUtil.dp5);
        title.setText(options.getTitle());
        title.setTextColor(options.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.getTitleFontSize());

        // With a null typeface, setTypeface with a style uses the default font in bold.
        title.setTypeface(getTypefaceFromStream(options.getTitleTypeface()), Typeface.BOLD);
        title.setId(421);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // Justify codes are case-insensitive: "R" or "r" right-aligns, "L" or "l" left-aligns, and
        // any other value centers the text.
        if (options.getTitleJustify().equalsIgnoreCase("R")) {
            title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else if (options.getTitleJustify().equalsIgnoreCase("L")) {
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            title.setGravity(Gravity.CENTER);
        }
        title.setLayoutParams(layoutParams1);
        view.addView(title, title.getLayoutParams());
        return view;
    }

    /**
     * Builds the message text, placed by the caller between the title and the buttons.
     */
    private TextView createMessageView(Context context) {
        TextView view = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        // Same justify codes as the title: "L" left, "R" right, any other value centered.
        if (options.getMessageJustify().equalsIgnoreCase("L")) {
            view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (options.getMessageJustify().equalsIgnoreCase("R")) {
            view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            view.setGravity(Gravity.CENTER);
        }
        view.setText(options.getMessageText());
        view.setTextColor(options.getMessageColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.getMessageFontSize());
        view.setTypeface(getTypefaceFromStream(options.getMessageTextTypeface()));

        // Padding values are percentages of the whole screen, not of the container; for example 10
        // on a 1920 px tall screen gives 192 px top padding, while left and right use the screen
        // width.
        float padTop = (options.getMessagePaddingTop() / 100.0f)
                * context.getResources().getDisplayMetrics().heightPixels;
        float padBottom = (options.getMessagePaddingBottom() / 100.0f)
                * context.getResources().getDisplayMetrics().heightPixels;
        float padLeft = (options.getMessagePaddingLeft() / 100.0f)
                * context.getResources().getDisplayMetrics().widthPixels;
        float padRight = (options.getMessagePaddingRight() / 100.0f)
                * context.getResources().getDisplayMetrics().widthPixels;
        view.setPadding(Math.round(padLeft), Math.round(padTop), Math.round(padRight),
                Math.round(padBottom));
        return view;
    }

    /**
     * Builds the accept button, bottom-centered with 10 dp side and bottom margins and 20 dp by 5
     * dp padding.
     */
    private TextView createAcceptButton(Context context) {

        TextView view = new TextView(context);
        HashMap<String, Integer> map = getBackgroundsize(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutParams.setMargins(SizeUtil.dp10, 0, SizeUtil.dp10, SizeUtil.dp10);
        view.setPadding(SizeUtil.dp20, SizeUtil.dp5, SizeUtil.dp20, SizeUtil.dp5);
        view.setLayoutParams(layoutParams);
        view.setText(options.getAcceptButtonText());
        view.setTextColor(options.getAcceptButtonTextColor());
        view.setTypeface(getTypefaceFromStream(options.getAcceptButtonTextTypeface()));
        view.setTextSize(options.getAcceptButtonFontSize());
        // Gives the button a state background from the accept background color with 30 as the
        // darkening percentage.
        BitmapUtil.stateBackgroundDarkerByPercentage(view, options.getAcceptButtonBackgroundColor(),
                30);
        // Sets the size again in explicit sp units; this later call is the one that takes effect.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.getAcceptButtonFontSize());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Guarded so a tap during the fade-out does not run the accept action a second
                // time.
                if (!isClosing) {
                    SpInterstitialTracker.trackAcceptAction(InterstitialType.CyderoCustomInterstitial);
                    // Runs the accept callback before cancel() starts the fade-out.
                    options.accept();
                    cancel();
                }
            }

        });

        view.setGravity(Gravity.CENTER);
        // An accept background image replaces the color background, scaled to the larger label
        // size plus dp200 by dp100; for example labels of at most 150 by 50 px with dp200 = 400
        // and dp100 = 200 give a 550 by 250 px bitmap.
        if (options.getAcceptBackgroundImage() != null) {
            Bitmap acceptBackgroundImage = options.getAcceptBackgroundImage();
            Bitmap bitmap = Bitmap.createScaledBitmap(acceptBackgroundImage,
                    map.get("width") + SizeUtil.dp200,
                    (map.get("height") + SizeUtil.dp100), true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            if (bitmapDrawable != null) {
                view.setBackgroundDrawable(bitmapDrawable);
            }
        }
        return view;
    }

    /**
     * Builds the cancel button with the same padding, centering and closing rules as the accept
     * button; the caller supplies its layout params.
     */
    private TextView createCancelButton(Context context) {
        TextView view = new TextView(context);

        view.setPadding(SizeUtil.dp20, SizeUtil.dp5, SizeUtil.dp20, SizeUtil.dp5);
        view.setText(options.getCancelButtonText());
        view.setTextColor(options.getCancelButtonTextColor());
        view.setTypeface(getTypefaceFromStream(options.getCancelButtonTextTypeface()));

        view.setGravity(Gravity.CENTER);
        view.setTextSize(options.getCancelButtonFontSize());
        BitmapUtil.stateBackgroundDarkerByPercentage(view, options.getAcceptButtonBackgroundColor(),
                30);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.getCancelButtonFontSize());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Guarded like the accept button so the cancel callback runs at most once per
                // dialog.
                if (!isClosing) {
                    SpInterstitialTracker.trackCancelAction(InterstitialType.CyderoCustomInterstitial);
                    options.cancel();
                    cancel();
                }
            }

        });
        view.setGravity(Gravity.CENTER);

        HashMap<String, Integer> map = getBackgroundsize(context);
        // Scaled to the same size as the accept image, so both buttons share one background size.
        if (options.getCancelBackgroundImage() != null) {
            Bitmap cancelBackgroundImage = options.getCancelBackgroundImage();
            Bitmap bitmap = Bitmap.createScaledBitmap(cancelBackgroundImage,
                    map.get("width") + SizeUtil.dp200,
                    map.get("height") + SizeUtil.dp100, true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            if (bitmapDrawable != null) {
                view.setBackgroundDrawable(bitmapDrawable);
            }
        }
        return view;
    }

    /**
     * Measures the accept and cancel labels in throwaway TextViews and returns the larger height
     * under "height" and the larger width under "width". For example accept 120 by 40 and cancel
     * 90 by 48 give width 120 and height 48.
     */
    private HashMap getBackgroundsize(Context context) {

        HashMap<String, Integer> map = new HashMap<String, Integer>();
        TextView acceptTextView = new TextView(context);
        acceptTextView.setText(options.getAcceptButtonText());
        // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural size with the
        // default text size and font, not the configured ones.
        acceptTextView.measure(0, 0);

        TextView cancelTextView = new TextView(context);
        cancelTextView.setText(options.getCancelButtonText());
        cancelTextView.measure(0, 0);
        int bitmapHeight = acceptTextView.getMeasuredHeight() > cancelTextView.getMeasuredHeight() ? acceptTextView
                .getMeasuredHeight() : cancelTextView.getMeasuredHeight();

        int bitmapWidth = acceptTextView.getMeasuredWidth() > cancelTextView.getMeasuredWidth() ? acceptTextView
                .getMeasuredWidth() : cancelTextView.getMeasuredWidth();
        map.put("height", bitmapHeight);
        map.put("width", bitmapWidth);
        return map;
    }

    /**
     * Tests the FLAG_FULLSCREEN bit on the activity's window so the dialog hides the status bar
     * only when the activity already does.
     */
    private static int getTheme(Activity activity) {

        boolean full = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

        return full ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar;
    }
}
