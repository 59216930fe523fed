/*
 * Reads the settings of one in-app message from a Leanplum ActionContext once, at construction,
 * and keeps them as fields for the template that shows the message. The constructor stores the
 * context first. Four private helpers then copy title, message, accept-button and cancel-button
 * values by fixed argument names. After that, the background and close images are decoded and the
 * two-button flag is parsed. Image streams are decoded to bitmaps and closed, while font streams
 * are kept open as given; afterwards callers read the fields or use the kept context to run the
 * accept or cancel action.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.graphics.Bitmap;
import android.util.Log;

import com.leanplum.ActionContext;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract, so each template supplies its own subclass; the shown one, InterstitialOptions, only
 * passes the context up to this constructor.
 */
abstract class BaseMessageOptions {

    /**
     * The four InputStream fields hold font streams from the context, or null when none is named;
     * nothing in this class reads or closes them.
     */
    private InputStream messageTextTypeface;
    private Bitmap backgroundImage;
    private Bitmap acceptBackgroundImage;
    private Bitmap cancelBackgroundImage;
    private Bitmap closeImage;
    private String title;
    private int titleColor;
    private String titleJustify;
    private int titleFontSize;
    private InputStream titleTypeface;
    private String messageText;
    private int messageColor;
    private int messagePaddingTop;
    private int messagePaddintBottom;
    private int messagePaddingLeft;
    private int messagePaddingRight;
    private int messageFontSize;
    private String messageJustify;
    private String acceptButtonText;
    private int acceptButtonTextColor;
    private int acceptButtonFontSize;
    private InputStream acceptButtonTextTypeface;
    private int acceptButtonBackgroundColor;
    private int backgroundColor;
    private String cancelButtonText;
    private int cancelButtonTextColor;
    private int cancelButtonFontSize;
    private InputStream cancelButtonTextTypeface;
    /**
     * A Boolean object rather than a primitive; it is null only until the constructor's last step
     * sets it.
     */
    private Boolean isTwoButtons;
    /**
     * Kept after construction because accept and cancel run their actions through it.
     */
    private ActionContext context;

    protected BaseMessageOptions(ActionContext context) {

        // Must be assigned before the helper calls below, since each of them reads its values
        // through this field.
        this.context = context;

        setTitleAttributes();
        setMessageAttributes();
        setAcceptButtonAttributes();
        setCancelButtonAttributes();

        // The background image is optional: a null stream skips decoding and leaves
        // backgroundImage null.
        InputStream bgImgStream = context.streamNamed("Image - Background");
        if (bgImgStream != null) {
            try {
                // A decode error is logged and swallowed so the message still builds without this
                // image; the finally block closes the stream whether decoding worked or threw.
                setBackgroundImage(BitmapFactoryInstrumentation.decodeStream(bgImgStream));
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading background image", e);
            } finally {
                closeQuietly(bgImgStream);
            }
        }

        InputStream closeImgStream = context.streamNamed("Image - Close Btn");
        if(closeImgStream != null) {
            try {
                setCloseImage(BitmapFactoryInstrumentation.decodeStream(closeImgStream));
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading Dismiss image", e);
            } finally {
                closeQuietly(closeImgStream);
            }
        }
        // Boolean.valueOf(String) gives true only for "true" in any letter case, and false for
        // anything else including null; for example, the interstitial default "True" gives true,
        // while "yes" gives false.
        setIsTwoButtons(Boolean.valueOf(context.stringNamed("Cancel button.Enabled")));
    }

    private void setTitleAttributes() {
        setTitle( context.stringNamed("Title.Text"));
        // numberNamed returns a Number; intValue keeps a colour as its packed int and truncates a
        // fractional value toward zero, so a size of 13.9 becomes 13.
        setTitleColor(context.numberNamed("Title.Color").intValue());
        setTitleFontSize(context.numberNamed("Title.Text size").intValue());
        // Kept as the raw string, such as "M" from the interstitial defaults; no value is checked
        // here.
        setTitleJustify(context.stringNamed("Title.Text justify LMR"));

        // The font stream is stored as it is and not closed, unlike the image streams, because the
        // getter hands out this same stream.
        InputStream titleFont = context.streamNamed("Font - Title");
        if (titleFont != null) {
            try {
                setTitleTypeface(titleFont);
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading titleFont", e);
            }
        }
    }

    private void setMessageAttributes() {
        setMessageText(context.stringNamed("Message.Text"));
        setMessageColor(context.numberNamed("Message.Color").intValue());
        // Each side of the padding is read from its own argument; the interstitial defaults set
        // all four to DefaultValues.POSITION, which is zero.
        setMessagePaddingTop(context.numberNamed("Message.Padding - Top").intValue());
        setMessagePaddingBottom(context.numberNamed("Message.Padding - Bottom").intValue());
        setMessagePaddingLeft(context.numberNamed("Message.Padding - Left").intValue());
        setMessagePaddingRight(context.numberNamed("Message.Padding - Right").intValue());
        setMessageFontSize(context.numberNamed("Message.Text size").intValue());
        setMessageJustify(context.stringNamed("Message.Text justify LMR"));

        InputStream messageTypeface = context.streamNamed("Font - Message");
        if (messageTypeface != null) {
            try {
                setMessageTextTypeface(messageTypeface);
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading messageTypeface", e);
            }
        }
    }

    private void setAcceptButtonAttributes() {
        setAcceptButtonText(context.stringNamed("Accept button.Text"));
        setAcceptButtonTextColor(context.numberNamed("Accept button.Text color").intValue());
        setAcceptButtonFontSize(context.numberNamed("Accept button.Text size").intValue());

        InputStream acceptButtonTypeface = context.streamNamed("Font - Accept Btn");
        if (acceptButtonTypeface != null) {
            try {
                setAcceptButtonTextTypeface(acceptButtonTypeface);
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading acceptButtonTypeface", e);
            }
        }

        // Same decode, log and close pattern as the constructor's images, so a bad accept-button
        // image leaves acceptBackgroundImage null without stopping construction.
        InputStream acceptButtonBackgroundImage = context.streamNamed("Image - Accept Btn");
        if (acceptButtonBackgroundImage != null) {
            try {
                setAcceptBackgroundImage(BitmapFactoryInstrumentation.decodeStream(acceptButtonBackgroundImage));
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading acceptButtonBgImage", e);
            } finally {
                closeQuietly(acceptButtonBackgroundImage);
            }
        }
    }

    private void setCancelButtonAttributes() {
        setCancelButtonText(context.stringNamed("Cancel button.Text"));
        setCancelButtonTextColor(context.numberNamed("Cancel button.Text color").intValue());
        setCancelButtonFontSize(context.numberNamed("Cancel button.Text size").intValue());

        // Same pattern for the cancel-button image: decoded and closed, with any failure logged.
        InputStream cancelButtonBackgroundImage = context.streamNamed("Image - Cancel Btn");
        if (cancelButtonBackgroundImage != null) {
            try {
                setCancelBackgroundImage(BitmapFactoryInstrumentation.decodeStream(cancelButtonBackgroundImage));
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading cancelButtonBgImage", e);
            } finally {
                closeQuietly(cancelButtonBackgroundImage);
            }
        }

        InputStream dismissButtonTypeface = context.streamNamed("Font - Cancel Btn");
        if (dismissButtonTypeface != null) {
            try {
                setCancelButtonTextTypeface(dismissButtonTypeface);
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading dismissButtonTypeface", e);
            }
        }
    }

    /**
     * Only an IOException from close is caught and logged, so a failed close cannot abort
     * construction; every caller passes a stream it has already checked for null.
     */
    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            Log.e("Leanplum", "Error closing image stream", e);
        }
    }

    public int getBackgroundColor() { return backgroundColor; }

    public String getAcceptButtonText() {
        return acceptButtonText;
    }
    /**
     * Private setters such as this one serve only the constructor; from setCancelButtonText on,
     * the setters are public, so outside code can overwrite those values after construction.
     */
    private void setAcceptButtonText(String acceptButtonText) {
        this.acceptButtonText = acceptButtonText;
    }

    public String getTitle() {
        return title;
    }
    private void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }
    private void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public String getMessageText() {
        return messageText;
    }
    private void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getMessageColor() {
        return messageColor;
    }
    private void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }
    private void setBackgroundImage(Bitmap backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getAcceptButtonBackgroundColor() {
        return acceptButtonBackgroundColor;
    }

    public int getAcceptButtonTextColor() {
        return acceptButtonTextColor;
    }

    private void setAcceptButtonTextColor(int color) {
        this.acceptButtonTextColor = color;
    }

    /**
     * Runs the action bound to "Accept action" through the context stored at construction;
     * InterstitialOptions.toArgsCustom declares that argument with a null action.
     */
    public void accept() {
        context.runTrackedActionNamed("Accept action");
    }

    /**
     * Runs whatever action is bound to "Cancel action" through the context's tracked run.
     */
    public void cancel() {
        context.runTrackedActionNamed("Cancel action");
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }


    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public int getCancelButtonTextColor() {
        return cancelButtonTextColor;
    }

    public void setCancelButtonTextColor(int cancelButtonTextColor) {
        this.cancelButtonTextColor = cancelButtonTextColor;
    }

    public Bitmap getAcceptBackgroundImage() {
        return acceptBackgroundImage;
    }

    public void setAcceptBackgroundImage(Bitmap acceptBackgroundImage) {
        this.acceptBackgroundImage = acceptBackgroundImage;
    }

    public Bitmap getCancelBackgroundImage() {
        return cancelBackgroundImage;
    }

    public void setCancelBackgroundImage(Bitmap cancelBackgroundImage) {
        this.cancelBackgroundImage = cancelBackgroundImage;
    }

    public Bitmap getCloseImage() {
        return closeImage;
    }

    public void setCloseImage(Bitmap closeImage) {
        this.closeImage = closeImage;
    }

    /**
     * Returns the same stream object on every call, so bytes one caller reads are no longer there
     * for the next.
     */
    public InputStream getMessageTextTypeface() {
        return messageTextTypeface;
    }

    public void setMessageTextTypeface(InputStream messageTextTypeface) {
        this.messageTextTypeface = messageTextTypeface;
    }

    /**
     * Non-null once construction ends, because Boolean.valueOf(String) always returns an object;
     * only the public setter can make it null again.
     */
    public Boolean getIsTwoButtons() {
        return isTwoButtons;
    }

    public void setIsTwoButtons(Boolean isTwoButtons) {
        this.isTwoButtons = isTwoButtons;
    }

    public String getTitleJustify() {
        return titleJustify;
    }

    public void setTitleJustify(String titleJustify) {
        this.titleJustify = titleJustify;
    }

    public int getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public InputStream getTitleTypeface() {
        return titleTypeface;
    }

    public void setTitleTypeface(InputStream titleTypeface) {
        this.titleTypeface = titleTypeface;
    }

    public int getMessagePaddingTop() {
        return messagePaddingTop;
    }

    public void setMessagePaddingTop(int messagePaddingTop) {
        this.messagePaddingTop = messagePaddingTop;
    }

    /**
     * Reads the field messagePaddintBottom, which setMessageAttributes fills from "Message.Padding
     * - Bottom".
     */
    public int getMessagePaddingBottom() {
        return messagePaddintBottom;
    }

    public void setMessagePaddingBottom(int messagePaddintBottom) {
        this.messagePaddintBottom = messagePaddintBottom;
    }

    public int getMessagePaddingLeft() {
        return messagePaddingLeft;
    }

    public void setMessagePaddingLeft(int messagePaddingLeft) {
        this.messagePaddingLeft = messagePaddingLeft;
    }

    public int getMessagePaddingRight() {
        return messagePaddingRight;
    }

    public void setMessagePaddingRight(int messagePaddingRight) {
        this.messagePaddingRight = messagePaddingRight;
    }

    public int getAcceptButtonFontSize() {
        return acceptButtonFontSize;
    }

    public void setAcceptButtonFontSize(int acceptButtonFontSize) {
        this.acceptButtonFontSize = acceptButtonFontSize;
    }

    public InputStream getAcceptButtonTextTypeface() {
        return acceptButtonTextTypeface;
    }

    public void setAcceptButtonTextTypeface(InputStream acceptButtonTextTypeface) {
        this.acceptButtonTextTypeface = acceptButtonTextTypeface;
    }

    public int getCancelButtonFontSize() {
        return cancelButtonFontSize;
    }

    public void setCancelButtonFontSize(int cancelButtonFontSize) {
        this.cancelButtonFontSize = cancelButtonFontSize;
    }

    public InputStream getCancelButtonTextTypeface() {
        return cancelButtonTextTypeface;
    }

    public void setCancelButtonTextTypeface(InputStream cancelButtonTextTypeface) {
        this.cancelButtonTextTypeface = cancelButtonTextTypeface;
    }

    public int getMessageFontSize() {
        return messageFontSize;
    }

    public void setMessageFontSize(int messageFontSize) {
        this.messageFontSize = messageFontSize;
    }

    public String getMessageJustify() {
        return messageJustify;
    }

    public void setMessageJustify(String messageJustify) {
        this.messageJustify = messageJustify;
    }
}
