/*
 * Renders a step as a custom dialog built from the cached content archive. load, clear and verify
 * delegate to the PromoStep content helpers. run opens the archive, reads config.json and takes
 * the object under steps.<name>. It then decodes the background and button images from "<name>/"
 * entries and lays everything out in an AbsoluteLayout, scaled from a 320×480 design space to the
 * screen. An optional YouTube embed goes into a WebView, and tapping a button dismisses the dialog
 * and reports that button's JSON key as the response key.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoStepModal extends PromoStep implements View.OnTouchListener {
    private static final String CONFIG_FILENAME = "config.json";

    private static final String STEPS = "steps";
    private static final String CUE = "cue";
    private static final String BUTTONS = "buttons";
    private static final String DIMENSIONS = "dimensions";
    private static final String POSITION = "position";
    private static final String SETTINGS = "settings";
    private static final String YOUTUBE = "youtube";
    private static final String CLOSE_BUTTON_ENABLED = "closeButtonEnabled";
    private static final String TRANSITION_STYLE = "transitionStyle";

    /**
     * The format strings take the step name first and, for buttons, the button key. For step
     * "intro" and button "ok", the entries are "intro/ok.png" and "intro/okPress.png".
     */
    private static final String BACKGROUND_FILENAME = "%s/background.png";
    private static final String NORMAL_FILENAME = "%s/%s.png";
    private static final String PRESSED_FILENAME = "%s/%sPress.png";

    /**
     * Multiplies each RGB channel by 0xCC/0xFF, about 80%, and adds 1. This darkens buttons that
     * lack a pressed image while they are touched.
     */
    private static final ColorFilter PRESSED_FILTER = new LightingColorFilter(0xFFCCCCCC, 1);

    // ScaledContent
    private static final float IPHONE_WIDTH = 320;
    /**
     * Design-space size for every coordinate in config.json; run scales all of them uniformly to
     * the screen.
     */
    private static final float IPHONE_HEIGHT = 480;

    @Override
    public void load() throws ExceptionPromo {
        loadContentUrl();
    }

    @Override
    public void clear() throws ExceptionPromo {
        clearContentUrl();
    }

    @Override
    public void verify() throws ExceptionPromo {
        verifyContentUrl();
    }

    @Override
    public void run(PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        ZipFile zf = null;
        InputStream ins = null;
        try {
            boolean closeButtonEnabled = true;
            // Fails with ExceptionPromo if load has not cached the archive first.
            zf = getContentUrlZipFile();

            ins = getInputStreamFromZip(zf, CONFIG_FILENAME);

            JSONObject baseObject = new JSONObject(IOUtils.toString(ins));
            // The step's own entry is looked up by this step's name; a missing key throws
            // JSONException, which is rethrown as ExceptionPromo.
            JSONObject stepObject = baseObject.getJSONObject(STEPS).getJSONObject(name);

            // get the background

            ins = getInputStreamFromZip(zf, String.format(BACKGROUND_FILENAME, name));
            final Drawable background = Drawable.createFromStream(ins, "");

            // dimensions is a [width, height] pair in design units, scaled later to size the
            // window.
            PointF dimensions = getPointFromJsonObject(stepObject, DIMENSIONS);

            // get the settings
            JSONObject settingsObject = null;
            // Settings are optional. With no settings object, or no closeButtonEnabled inside it,
            // the close button stays enabled; an exception from the boolean read also skips the
            // transitionStyle read.
            try {
                settingsObject = stepObject.getJSONObject(SETTINGS);
                closeButtonEnabled = settingsObject.getBoolean(CLOSE_BUTTON_ENABLED);
                settingsObject.getString(TRANSITION_STYLE);
            } catch (JSONException jsone) {
                // do nothing
            }

            List<DialogButton> buttons = new ArrayList<DialogButton>();

            JSONObject buttonsObject = stepObject.getJSONObject(BUTTONS);
            for (Iterator keysIterator = buttonsObject.keys(); keysIterator.hasNext(); ) {
                String key = (String) keysIterator.next();
                // Only object-valued keys become buttons; other entries under buttons are skipped.
                // Each button needs dimensions, a position and a normal image, and a missing
                // normal image throws ExceptionPromo and ends run.
                if (buttonsObject.get(key) instanceof JSONObject) {
                    JSONObject b = (JSONObject) buttonsObject.get(key);

                    DialogButton d = new DialogButton();

                    d.name = key;
                    d.dimensions = getPointFromJsonObject(b, DIMENSIONS);
                    d.position = getPointFromJsonObject(b, POSITION);
                    ins = getInputStreamFromZip(zf, String.format(NORMAL_FILENAME, name, d.name));
                    d.normal = Drawable.createFromStream(ins, "");
                    // A missing pressed image leaves d.pressed null, which selects the tint
                    // fallback below.
                    try {
                        ins = getInputStreamFromZip(zf, String.format(PRESSED_FILENAME, name, d.name));
                        d.pressed = Drawable.createFromStream(ins, "");
                    } catch (ExceptionPromo ep) {
                        // d.pressed is expected to be missing some places.
                    }

                    buttons.add(d);
                }
            }

            // Scale the dialog to fit the screen
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point screenDim = new Point();
            // Display.getSize arrived with HONEYCOMB_MR2, so older devices read the size from
            // DisplayMetrics.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                screenDim.x = metrics.widthPixels;
                screenDim.y = metrics.heightPixels;
            } else {
                display.getSize(screenDim);
            }

            PointF sd = new PointF(screenDim);

            float scaleH = sd.x / IPHONE_WIDTH;
            float scaleV = sd.y / IPHONE_HEIGHT;

            // Example: a 1080×1920 screen gives scaleH 3.375 and scaleV 4.0, so scale is 3.375. A
            // [300, 400] dialog then becomes 1012×1350 pixels after int truncation.
            final float scale = Math.min(scaleH, scaleV); // We're going to use a modal dialog so we want all of it fit on the screen

            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.gravity = Gravity.CENTER;
            wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wl.dimAmount = 0.7F;

            wl.width = (int) (dimensions.x * scale);
            wl.height = (int) (dimensions.y * scale);

            // Create and set the dialog's content
            AbsoluteLayout l = new AbsoluteLayout(activity);
            // setBackground exists only from JELLY_BEAN on; earlier versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                l.setBackground(background);
            } else {
                l.setBackgroundDrawable(background);
            }

            for (DialogButton d : buttons) {
                ImageButton b = new ImageButton(activity);

                b.setScaleType(ImageView.ScaleType.FIT_XY);

                // Size and offset are scaled by the same factor, so buttons keep their place on
                // the scaled background. For example, position [20, 300] at 3.375 lands at (67,
                // 1012).
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                        (int) (d.dimensions.x * scale), (int) (d.dimensions.y * scale),
                        (int) (d.position.x * scale), (int) (d.position.y * scale));
                b.setLayoutParams(lp);

                if (d.pressed != null) {
                    // We have an image for button press
                    StateListDrawable slb = new StateListDrawable();
                    slb.addState(new int[]{android.R.attr.state_pressed}, d.pressed);
                    slb.addState(new int[]{}, d.normal);

                    b.setImageDrawable(slb);
                } else {
                    // No image for button press
                    b.setImageDrawable(d.normal);
                    // onTouch below tints this single image while it is pressed.
                    b.setOnTouchListener(this);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // With no background and zero padding, the FIT_XY image fills exactly the
                    // scaled bounds.
                    b.setBackground(null);
                } else {
                    b.setBackgroundDrawable(null);
                }
                b.setPadding(0, 0, 0, 0);
                // The tag carries the button's JSON key, which the click listener reports as the
                // response key after dismissing the dialog.
                b.setTag(d.name);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        stepCompleteHandler.stepComplete(activity, (String) v.getTag());
                    }
                });
                l.addView(b);
            }

            // youtube is optional
            JSONObject youtube = null;
            try {
                youtube = stepObject.getJSONObject(YOUTUBE);
            } catch (JSONException e) {
                // nothing to do
            }
            if (youtube != null) {
                // The three-argument overload scales here, since these values go straight into the
                // iframe size and the layout params.
                PointF ytDimensions = getPointFromJsonObject(youtube, DIMENSIONS, scale);
                PointF ytPosition = getPointFromJsonObject(youtube, POSITION, scale);
                // The cue is URI-encoded before it is placed in the embed URL path.
                String ytCue = Uri.encode(youtube.getString(CUE));

                // Hardware acceleration is turned on for the dialog window that hosts the embedded
                // video.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                WebView wv = new WebView(activity);
                WebSettings ws = wv.getSettings();
                ws.setPluginsEnabled(true);
                ws.setJavaScriptEnabled(true);
                wv.setWebViewClient(new WebViewClient());
                wv.setWebChromeClient(new WebChromeClient());

                StringBuilder sb = new StringBuilder();
                sb.append("<html><body>")
                        .append("<iframe type=\"text/html\"")
                        .append("width=\"").append((int) ytDimensions.x).append('"')
                        .append("height=\"").append((int) ytDimensions.y).append('"')
                        .append("frameborder=\"0\"")
                        .append("src=\"http://www.youtube.com/embed/").append(ytCue).append("?autoplay=1&controls=0&modestbranding=1&rel=0&showinfo=0").append('"')
                        .append("</iframe>")
                        .append("</body></html>");
                // Loads the page built above with an empty base URL; the WebViewClient set earlier
                // keeps navigation inside this WebView.
                wv.loadDataWithBaseURL("", sb.toString(), "text/html", "utf-8", "");

                wv.setLayoutParams(new AbsoluteLayout.LayoutParams((int) ytDimensions.x, (int) ytDimensions.y, (int) ytPosition.x, (int) ytPosition.y));
                l.addView(wv);

            }

            final boolean closeButtonEnabledFinalValue = closeButtonEnabled;
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // With the close button disabled, returning true consumes every back
                            // event, so back cannot dismiss the dialog.
                            if (!closeButtonEnabledFinalValue) {
                                return true;
                            }
                            // Otherwise completion is reported once, on release, and returning
                            // false lets the dialog cancel itself.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                stepCompleteHandler.stepComplete(activity);
                            }
                    }
                    return false;
                }
            });

            dialog.setContentView(l);
            dialog.show();

        } catch (IOException ioe) {
            throw new ExceptionPromo(ioe.getLocalizedMessage());
        } catch (JSONException je) {
            throw new ExceptionPromo(je.getLocalizedMessage());
        } finally {
            // The images were already decoded into Drawables, so closing the archive after show
            // does not affect the visible dialog.
            try {
                if (zf != null) {
                    zf.close();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException ioe) {
                // nothing useful to be done
            }
        }
    }

    /**
     * Throws ExceptionPromo naming the entry when it is absent, where ZipFile.getEntry alone would
     * return null.
     */
    private InputStream getInputStreamFromZip(ZipFile zf, String filename) throws ExceptionPromo, IOException {
        ZipEntry ze = zf.getEntry(filename);
        if (ze == null) {
            throw new ExceptionPromo("Can't find " + filename);
        }
        InputStream ins = zf.getInputStream(ze);
        return ins;
    }

    /**
     * Reads a two-number array as x and y; for example, "position": [10, 20] gives (10, 20). An
     * array with fewer than two elements throws JSONException.
     */
    private PointF getPointFromJsonObject(JSONObject jo, String key) throws JSONException {
        JSONArray ja = jo.getJSONArray(key);
        int x = ja.getInt(0);
        int y = ja.getInt(1);
        PointF pointF = new PointF(x, y);
        return pointF;
    }

    /**
     * Example: [10, 20] with scale 3.375 gives (33.75, 67.5); callers truncate when they cast to
     * int.
     */
    private PointF getPointFromJsonObject(JSONObject jo, String key, float scale) throws JSONException {
        PointF pointF = getPointFromJsonObject(jo, key);
        pointF.x *= scale;
        pointF.y *= scale;
        return pointF;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageButton b = (ImageButton) v;
        Drawable d = b.getDrawable();
        if (d != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                d.setColorFilter(PRESSED_FILTER);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                d.setColorFilter(null);
            }
        }
        return false;
    }

    /**
     * Per-button data collected from config.json before any views are built; positions and sizes
     * are in design units.
     */
    private class DialogButton {
        String name;
        PointF dimensions;
        PointF position;
        Drawable normal;
        Drawable pressed = null;
    }
}
