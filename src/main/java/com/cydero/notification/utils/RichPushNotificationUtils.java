/*
 * Builds the collapsed and expanded custom views for a rich push notification from PayloadData.
 * Header content (title, body, text colour, title image, background image and colour, large icon)
 * is written into both views at once through helpers that take a RemoteViews array; the expanded
 * view then also gets a big picture and a two-line body. Images come from NotificationBitmapUtils,
 * which downloads them synchronously, so building the views blocks on the network. Each image view
 * is shown when its bitmap is set and set to GONE otherwise, so a missing image takes no space;
 * errors inside the steps are logged rather than rethrown.
 */
package com.cydero.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import com.cydero.notification.models.PayloadData;
import com.cydero.notification.models.RichPushData;
import com.cydero.sdk.notification.R;

/**
 * Configures custom push notification views.
 */
public class RichPushNotificationUtils {
    /**
     * These limits are in dp; getBitmapFromUrlWithMaxDp converts them to pixels for the device
     * density.
     */
    private static final int MAX_LARGE_ICON_SIDE_DP = 40;
    private static final int MAX_BACKGROUND_SIDE_DP = 300;
    private static final int MAX_TITLE_IMAGE_HEIGHT_DP = 18;

    /**
     * Returns the pair as (collapsed, expanded). The expanded view is configured last so its extra
     * settings sit on top of the shared header.
     */
    public static Pair<RemoteViews, RemoteViews> createCustomLayoutViews(Context ctx, String packageName, PayloadData payloadData) {
        RemoteViews remoteView = new RemoteViews(packageName, R.layout.rich_notification_collapsed);
        RemoteViews expandedRemoteView = new RemoteViews(packageName, R.layout.rich_notification_expanded);

        configureHeaderLayouts(ctx, new RemoteViews[]{remoteView, expandedRemoteView}, payloadData, R.id.titleText, R.id.bodyText, R.id.titleImageTop, R.id.titleImageBot, R.id.rootLayout, R.id.notificationBackground, R.id.largeIcon);
        configureExpandedLayout(ctx, expandedRemoteView, payloadData);

        return Pair.create(remoteView, expandedRemoteView);
    }

    /**
     * Steps run in order inside one try, so an exception at any step skips all later steps and
     * leaves earlier ones applied.
     */
    private static void configureHeaderLayouts(Context ctx, RemoteViews[] remoteViews,
                                               PayloadData payloadData, int titleTextViewId, int bodyTextViewId,
                                               int titleImageTopViewId, int titleImageBotViewId, int backgroundViewId, int backgroundImageViewId, int largeIconViewId) {

        try {
            // 1.  Set Title
            setTextOnLayout(remoteViews, titleTextViewId, payloadData.getTitle());

            // 2.  Set Body
            setTextOnLayout(remoteViews, bodyTextViewId, payloadData.getBody());

            // If this is null, the next line throws; the catch below then leaves only the title
            // and body set and skips steps 3 to 7.
            RichPushData richPushData = payloadData.getRichPushData();

            // 3.  Set Title and Body Text Colors
            setTextsColor(remoteViews, titleTextViewId, bodyTextViewId, richPushData.getTextColor());

            // 4.  Set Title image on the top or on the bottom of the content (depending of the payload isTitleImageBottom())
            setTitleImage(ctx, remoteViews, titleImageTopViewId, titleImageBotViewId, titleTextViewId, richPushData.getTitleUrl(), richPushData.isTitleImageBottom(), MAX_TITLE_IMAGE_HEIGHT_DP, MAX_BACKGROUND_SIDE_DP);

            // 5.  Set background image on the background
            setBitmapFromUrl(ctx, remoteViews, backgroundImageViewId, richPushData.getBackgroundUrl(), MAX_BACKGROUND_SIDE_DP, MAX_BACKGROUND_SIDE_DP, false);

            // 6. Set background color
            setBackgroundColor(remoteViews, backgroundViewId, richPushData.getBackgroundColor());

            // 7.  Set Large Icon
            setBitmapFromUrl(ctx, remoteViews, largeIconViewId, payloadData.getLargeIconUrl(), MAX_LARGE_ICON_SIDE_DP, MAX_LARGE_ICON_SIDE_DP, true);

        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "Exception creating rich push notification: %s", e);
        }

    }

    /**
     * Any value that parses to white, including an explicit "#FFFFFF", leaves the layout's colours
     * unchanged. For example, "#FF0000" paints both texts red, and an unparsable "bogus" is logged
     * and changes nothing.
     */
    private static void setTextsColor(RemoteViews[] remoteViews, int titleTextViewId, int bodyTextViewId, String textColor) {
        int textColorInt = Color.WHITE;

        try {
            if (!TextUtils.isEmpty(textColor)) {
                textColorInt = Color.parseColor(textColor);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "Unable to parse Text Color field, using theme colors " + e);
        }

        // White is used as the "no color" marker, keeping the theme colors
        if (textColorInt != Color.WHITE) {
            setTextColor(remoteViews, titleTextViewId, textColorInt);
            setTextColor(remoteViews, bodyTextViewId, textColorInt);
        }
    }

    private static void configureExpandedLayout(Context ctx, RemoteViews expandedRemoteView, PayloadData payloadData) {
        // Arguments are height first here, so the box is 192 dp high by 384 dp wide and the image
        // is stretched to exactly that box. At density 2, dpToPx gives 385 by 769 px.
        setBitmapFromUrl(ctx, new RemoteViews[]{expandedRemoteView}, R.id.bigPicture, payloadData.getBigPictureUrl(), NotificationBitmapUtils.BIG_PICTURE_MAX_HEIGHT_DP, 2 * NotificationBitmapUtils.BIG_PICTURE_MAX_HEIGHT_DP, true);

        // The expanded layout can have 2 lines
        expandedRemoteView.setBoolean(R.id.bodyText, "setSingleLine", false);
        // This is set after setSingleLine(false) so that call does not undo the two-line cap.
        expandedRemoteView.setInt(R.id.bodyText, "setMaxLines", 2);
    }

    /**
     * The dp limits arrive height first and are passed on width first. The last flag picks exact
     * stretching (true) or repeated halving of the original size until it fits (false). Returns
     * true only once the bitmap is set on every view.
     */
    private static boolean setBitmapOnLayout(final Context ctx, final RemoteViews[] remoteViews, final int imageViewId, final String bitmapUrl, final int maxHeightDps, final int maxWidthDps, boolean ensureMaxHeightDp) {
        try {
            // An empty URL returns false without hiding anything here; the callers hide or swap
            // the view themselves.
            if (TextUtils.isEmpty(bitmapUrl)) {
                Log.w("[NOTIFICATION-SDK]", String.format("Image URL: %s is empty", bitmapUrl));
                return false;
            }

            final Bitmap bitmap = NotificationBitmapUtils.getBitmapFromUrlWithMaxDp(ctx, bitmapUrl, maxWidthDps, maxHeightDps, ensureMaxHeightDp);

            if (bitmap == null) {
                Log.w("[NOTIFICATION-SDK]", String.format("Image download failed for URL: %s", bitmapUrl));
                hideViews(remoteViews, imageViewId);
                return false;
            }

            for (RemoteViews rv : remoteViews) {
                rv.setImageViewBitmap(imageViewId, bitmap);
            }

            return true;
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to set image for URL: %s", bitmapUrl, e));
            hideViews(remoteViews, imageViewId);
            return false;
        }
    }

    /**
     * Null or empty text hides the view instead of writing a blank string into it.
     */
    private static void setTextOnLayout(RemoteViews[] remoteViews, int textViewId, String text) {
        if (!TextUtils.isEmpty(text)) {
            for (RemoteViews remoteView : remoteViews) {
                remoteView.setTextViewText(textViewId, text);
            }
        } else {
            hideViews(remoteViews, textViewId);
        }
    }

    private static void setTextColor(RemoteViews[] remoteViews, int textViewId, int textColor) {
        // White is skipped here as well, matching the no-colour marker in setTextsColor.
        if (textColor != Color.WHITE) {
            for (RemoteViews remoteView : remoteViews) {
                remoteView.setTextColor(textViewId, textColor);
            }
        }
    }

    /**
     * Makes visibility follow the outcome: VISIBLE after a successful set, GONE on an empty URL, a
     * failed download or an exception.
     */
    private static void setBitmapFromUrl(Context ctx, RemoteViews[] remoteViews, int imageViewId, String imageUrl, int maxHeightDps, int maxWidthDps, boolean ensureMaxHeightDp) {
        try {
            if (setBitmapOnLayout(ctx, remoteViews, imageViewId, imageUrl, maxHeightDps, maxWidthDps, ensureMaxHeightDp)) {
                showViews(remoteViews, imageViewId);
            } else {
                hideViews(remoteViews, imageViewId);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to configure rich notification image: %s", e));
            hideViews(remoteViews, imageViewId);
        }
    }

    private static void hideView(RemoteViews remoteViews, int viewId) {
        remoteViews.setViewVisibility(viewId, View.GONE);
    }

    private static void hideViews(RemoteViews[] remoteViews, int viewId) {
        for (RemoteViews remoteView : remoteViews) {
            hideView(remoteView, viewId);
        }
    }


    private static void showView(RemoteViews remoteViews, int viewId) {
        remoteViews.setViewVisibility(viewId, View.VISIBLE);
    }

    private static void showViews(RemoteViews[] remoteViews, int viewId) {
        for (RemoteViews remoteView : remoteViews) {
            showView(remoteView, viewId);
        }
    }

    /**
     * The image replaces the title text when it loads. The 18 dp height and 300 dp width limits
     * use halving, not stretching. For example, at density 1 the limits become 19 by 301 px, so a
     * 400x60 image goes to 200x30, then to 100x15.
     */
    private static void setTitleImage(Context ctx, RemoteViews[] remoteViews, int titleImageTopViewId, int titleImageBotViewId, int titleTextViewId, String titleImageUrl, boolean isTitleBottomPosition, int maxHeightDps, int maxWidthDps) {
        final int expectedTitleImageViewId = isTitleBottomPosition ? titleImageBotViewId : titleImageTopViewId;

        try {
            if (setBitmapOnLayout(ctx, remoteViews, expectedTitleImageViewId, titleImageUrl, maxHeightDps, maxWidthDps, false)) {
                for (RemoteViews remoteView : remoteViews) {
                    // Only the chosen slot received the bitmap, so the other slot and the text
                    // view are hidden to leave the image alone.
                    showView(remoteView, isTitleBottomPosition ? titleImageBotViewId : titleImageTopViewId);
                    hideView(remoteView, isTitleBottomPosition ? titleImageTopViewId : titleImageBotViewId);
                    hideView(remoteView, titleTextViewId);
                }
            } else {
                // Shows the text title when the URL is empty or the download fails, so the
                // notification keeps a title.
                showOnlyTitleTextView(remoteViews, titleImageTopViewId, titleImageBotViewId,
                        titleTextViewId);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to configure rich notification images: %s", e));
            showOnlyTitleTextView(remoteViews, titleImageTopViewId, titleImageBotViewId,
                    titleTextViewId);
        }
    }

    private static void showOnlyTitleTextView(RemoteViews[] remoteViews, int titleImageTopViewId, int titleImageBotViewId, int titleTextViewId) {
        for (RemoteViews remoteView : remoteViews) {
            hideView(remoteView, titleImageTopViewId);
            hideView(remoteView, titleImageBotViewId);
            showView(remoteView, titleTextViewId);
        }
    }

    /**
     * An empty colour keeps the layout's own background. The view's setBackgroundColor method is
     * invoked by name through RemoteViews.
     */
    private static void setBackgroundColor(RemoteViews[] remoteViews, int backgroundViewId, String backgroundColor) {
        try {
            if (!TextUtils.isEmpty(backgroundColor)) {
                // The colour is parsed before the loop, so an unparsable value throws here and no
                // view is changed.
                int backgroundColorInt = Color.parseColor(backgroundColor);

                for (RemoteViews remoteView : remoteViews) {
                    remoteView.setInt(backgroundViewId, "setBackgroundColor", backgroundColorInt);
                }
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", String.format("Failed to configure rich notification background color: %s", e));
        }
    }
}
