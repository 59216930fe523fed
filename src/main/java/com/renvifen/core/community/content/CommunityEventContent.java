/*
 * Loads one community event's theme from an unzipped folder and its JSON. The JSON is parsed into
 * Metadata, and a BitmapResource is registered for each of ten fixed image files. The content
 * counts as valid only when the JSON is present and every file exists. getDrawable turns resources
 * into drawables on first request and caches them, giving the header tile a rescale and horizontal
 * repeat. Metadata holds the theme's parsed colors and builds pressed and unpressed button colors
 * and backgrounds from them.
 */
package com.renvifen.core.community.content;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.renvifen.core.Application;
import com.renvifen.core.api.ColorTypeAdapter;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.content.BitmapResource;
import com.renvifen.core.util.Utils;

import java.io.File;
import java.util.Map;

public class CommunityEventContent {

    //region Constants

    private static final String[] IMAGE_PATHS = new String[]{
            "top_banner_text_image.png",
            "top_banner_background_image.png",
            "community_enabled_image.png",
            "community_disabled_image.png",
            "section_header_background_image.png",
            "header_background_tile.png",
            "event_lobby_icon.png",
            "ftue_1.png",
            "ftue_2.png",
            "ftue_3.png",
    };

    //endregion

    //region Fields

    private final Map<String, BitmapResource> resources = new ArrayMap<>(IMAGE_PATHS.length);
    /**
     * Keyed by image file name. Holds built drawables so each image is decoded and, for the header
     * tile, rescaled only once.
     */
    private final Map<String, Drawable> drawables = new ArrayMap<>(IMAGE_PATHS.length);
    private final boolean valid;
    private final Metadata metadata;

    //endregion

    //region Constructors

    public CommunityEventContent(File unzipped, JsonElement json) {

        // Locals let the final fields be assigned exactly once in the finally block, whether the
        // try finishes or throws.
        Metadata temp = null;
        boolean valid = false;
        try {
            // Throwing here sends a null JSON straight to the catch, leaving metadata null and
            // valid false.
            if (json == null) {
                throw new RuntimeException();
            }
            // Parsing runs before any file check. If parsing succeeds but an image is missing,
            // metadata is still set.
            temp = JsonParser.getDeserializingInstance().fromJson(json, Metadata.class);
            for (String path : IMAGE_PATHS) {
                File file = new File(unzipped, path);
                // Stops at the first missing file. Entries already put stay in the map, so if
                // ftue_2.png is missing, the eight earlier paths keep their resources while valid
                // stays false.
                if (!file.exists()) {
                    throw new RuntimeException();
                }
                resources.put(path, new BitmapResource(file, Utils.getTargetDensity()));
            }
            valid = true;
        } catch (Exception e) {
            // missing json or images leave the content invalid
        } finally {
            // Runs on both paths, so a failed load still yields an object, with valid false.
            this.valid = valid;
            this.metadata = temp;
        }
    }

    //endregion

    //region Public

    public Drawable getDrawable(String key) {
        // A stored null is indistinguishable from a miss, so keys with no resource are looked up
        // again on each call and still return null.
        Drawable ret = drawables.get(key);
        if (ret == null) {
            BitmapResource resource = resources.get(key);
            if (resource != null) {
                ret = resource.getDrawable();
            }
            // Applied only when the drawable is first built. The cache then serves the tiled
            // version.
            if ("header_background_tile.png".equals(key) && ret instanceof BitmapDrawable) {
                ret = tileModeHack((BitmapDrawable) ret);
            }
            drawables.put(key, ret);
        }
        return ret;
    }

    /**
     * Rescales the bitmap to the display density and repeats it horizontally.
     */
    private BitmapDrawable tileModeHack(BitmapDrawable drawable) {
        Bitmap original = drawable.getBitmap();
        // Scales from the bitmap's own density to the system display density. For example, 100 px
        // at 160 dpi on a 480 dpi display gives 300 px.
        int width = original.getScaledWidth(Resources.getSystem().getDisplayMetrics());
        int height = original.getScaledHeight(Resources.getSystem().getDisplayMetrics());
        // Passing false turns off filtering while resizing.
        Bitmap resized = Bitmap.createScaledBitmap(original, width, height, false);
        // Tagging the new bitmap and drawable with the display density keeps them from being
        // scaled a second time when drawn.
        resized.setDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
        BitmapDrawable ret = new BitmapDrawable(Application.getRes(), resized);
        ret.setTargetDensity(Resources.getSystem().getDisplayMetrics());
        // Only X repeats, so the tile is not repeated vertically.
        ret.setTileModeX(Shader.TileMode.REPEAT);
        return ret;
    }

    /**
     * Null when the JSON was missing or failed to parse.
     */
    public Metadata getMetadata() {
        return metadata;
    }

    //endregion

    //region Metadata class

    public static class Metadata {

        //region States

        public static final int[] UNPRESSED = new int[]{-android.R.attr.state_pressed};
        /**
         * The leading minus on UNPRESSED makes it match any state that is not pressed, so the two
         * specs never overlap.
         */
        public static final int[] PRESSED = new int[]{android.R.attr.state_pressed};
        /**
         * The index order, unpressed then pressed, must match the order of the color arrays paired
         * with STATES.
         */
        public static final int[][] STATES = new int[][]{
                UNPRESSED,
                PRESSED,
        };

        //endregion

        //region Text Colors

        @JsonAdapter(ColorTypeAdapter.class)
        public int timerTextColor;

        /**
         * Like every color field here, this is read through ColorTypeAdapter. A key missing from
         * the JSON leaves the int at 0.
         */
        @JsonAdapter(ColorTypeAdapter.class)
        public int commodityInlineColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int textColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int leaderboardButtonTextColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int leaderboardButtonPressedTextColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int communityDisabledTextColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int sectionHeaderTextColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int headerTextColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int eventLobbyStrokeColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int eventLobbyFillColor;

        //endregion

        //region Misc Colors

        @JsonAdapter(ColorTypeAdapter.class)
        public int topBannerBackgroundColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int progressEnabledColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int progressDisabledColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int timerBackgroundColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int cellBackgroundColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int leaderboardButtonStrokeColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int leaderboardButtonPressedStrokeColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int leaderboardButtonFillColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int leaderboardButtonPressedFillColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int barFillColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int barColor;

        //endregion

        //region Reward Block

        @JsonAdapter(ColorTypeAdapter.class)
        public int rewardBlockColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int rewardBlockTextColor;

        //endregion

        //region Community Bubbles

        @JsonAdapter(ColorTypeAdapter.class)
        public int communityBubbleOutlineColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int communityBubbleFillColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int communityBubbleTextColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int communityBubbleSubtextColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int bottomCommunityIconColor;

        @JsonAdapter(ColorTypeAdapter.class)
        public int backgroundColor;

        //endregion

        //region Dividers

        @JsonAdapter(ColorTypeAdapter.class)
        public int dividerColor;

        //endregion

        public ColorStateList getLeaderboardButtonTextColor() {
            // Index 0 is the normal text color and index 1 the pressed one, following STATES. A
            // new list is built on each call.
            return new ColorStateList(STATES,
                    new int[]{
                            leaderboardButtonTextColor,
                            leaderboardButtonPressedTextColor});
        }

        public Drawable getLeaderboardButtonDrawable() {
            // Each call builds a new StateListDrawable with two new rectangles, one per state.
            StateListDrawable ret = new StateListDrawable();
            ret.addState(PRESSED, getButtonDrawable(leaderboardButtonPressedStrokeColor, leaderboardButtonPressedFillColor));
            ret.addState(UNPRESSED, getButtonDrawable(leaderboardButtonStrokeColor, leaderboardButtonFillColor));
            return ret;
        }

        private Drawable getButtonDrawable(int strokeColor, int fillColor) {
            GradientDrawable ret = new GradientDrawable();
            ret.setColor(fillColor);
            // Stroke width is Utils.pixelsFromDp(2f). Stroke and fill colors come from the caller,
            // so pressed and normal states differ only in color.
            ret.setStroke(Utils.pixelsFromDp(2f), strokeColor);
            ret.setShape(GradientDrawable.RECTANGLE);
            return ret;
        }
    }

    //endregion
}
