/*
 * Exposes a tower's visual theme by forwarding each getter to one of three deserialized groups in
 * properties: image paths, color settings or text settings. Only isValid checks for missing
 * groups, so callers should test it first or expect a NullPointerException from the other getters.
 * The one computed piece is the lobby cell selector. It is a state list drawable built from the
 * pressed and normal background images, each loaded through a Picasso transformation that fills
 * transparent areas with a theme color, and it is then cached on the instance.
 */
package com.renvifen.core.dicemaster.api.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.squareup.picasso.Transformation;
import com.renvifen.core.Res;
import com.renvifen.core.lobby.ui.views.DmsLobbyEntryView;
import com.renvifen.core.util.UrlStateListDrawable;
import com.renvifen.dice.free.R;

import java.util.TreeMap;

public class TowerSkin extends Skin
{
    /**
     * Filled from data and may be null or partly null, which isValid reports.
     */
    protected TowerSkinProperties properties;
    /**
     * Cache for getDmsLobbyCellSelector; it is transient, so it is not serialized and is rebuilt
     * on first use after deserialization.
     */
    private transient StateListDrawable dmsLobbyCellSelector;

    public String getHeaderBackgroundImage()
    {
        return properties.getImagePaths().getHeaderBackgroundImagePath();
    }

    public String getSubTitleText()
    {
        return properties.getTextSettings().getMainMenuSubtitleText();
    }
    
    public int getPrimaryTextColor()
    {
        return properties.getColorSettings().getPrimaryTextColor();
    }

    public int getSecondaryTextColor()
    {
        return properties.getColorSettings().getSecondaryTextColor();
    }
    
    /**
     * Reads the same color as getWinStreakTextColor.
     */
    public int getStreakBannerTextColor()
    {
        return properties.getColorSettings().getWinStreakTextColor();
    }
    
    public int getHighestReachedBannerTextColor()
    {
        return properties.getColorSettings().getHighestReachedTextColor();
    }
    
    public String getHighestReachedBannerImage()
    {
        return properties.getImagePaths().getHighestReachedBannerImagePath();
    }
    
    public String getStreakBannerImage()
    {
        return properties.getImagePaths().getWinStreakBannerImagePath();
    }

    /**
     * Unlike its neighbours, this reads the imagePaths field directly instead of calling
     * getImagePaths.
     */
    public String getSectionHeaderChevronImage()
    {
        return properties.imagePaths.getSectionHeaderChevronImagePath();
    }    
    
    public int getTimerTextColor()
    {
        return properties.getColorSettings().getTimerTextColor(); 
    }
    
    public int getTimerBackgroundColor()
    {
        return properties.getColorSettings().getTimerBackgroundColor();
    }
    
    public String getHeaderFontUrl()
    {
        return properties.getTextSettings().getMainMenuTitleFontPath();
    }
    
    public int getHeaderTextColor()
    {
        return properties.getColorSettings().getMainMenuTitleColor();
    }

    public int getHeaderFontSize()
    {
        return properties.getTextSettings().getHeaderFontSize();
    }

    public String getAvatarSlotBackground()
    {
        return properties.getImagePaths().getAvatarSlotImagePath();
    }
    
    public String getAvatarSlotBeatenBackground()
    {
        return properties.getImagePaths().getAvatarSlotCompletedImagePath();
    }
    
    /**
     * Private because these two paths are used only to build the lobby cell selector.
     */
    private String getDmsLobbyCellUnselectedBackground()
    {
        return properties.getImagePaths().getDmsLobbyBackgroundImagePath();
    }
    
    private String getDmsLobbyCellSelectedBackground()
    {
        return properties.getImagePaths().getDmsLobbyBackgroundImageHighlightPath();
    }
    
    public String getGameListCellIcon()
    {
        return properties.getImagePaths().getMainMenuButtonImagePath();
    }
    
    public String getChallangeButtonBackgroundImage()
    {
        return properties.getImagePaths().getChallengeButtonImagePath();
    }
    
    public int getChallengeButtonTextColor()
    {
        return properties.getColorSettings().getChallengeButtonTextColor();
    }
    
    public int getTowerBackgroundColor()
    {
        return properties.getColorSettings().getTowerBackgroundColor();
    }
    
    public int getTowerBackgroundSecondaryColor()
    {
        return properties.getColorSettings().getTowerBackgroundSecondaryColor();
    }
    
    public String getHeaderTitleImagePath()
    {
        return properties.getImagePaths().getHeaderTitleImagePath();
    }
    
    public String getHeaderTitleLargeImagePath()
    {
        return properties.getImagePaths().getHeaderTitleLargeImagePath();
    }
    
    public int getCellInfoBackgroundColor()
    {
        return properties.getColorSettings().getTowerCellInfoBackgroundColor();
    }
    
    public int getCellInfoTitleTextColor()
    {
        return properties.getColorSettings().getTowerCellTitleTextColor();
    }
    
    public int getCellInfoTitleStrokeColor()
    {
        return properties.getColorSettings().getTowerCellTitleStrokeColor();
    }
    
    public int getCellInfoTimerColor()
    {
        return properties.getColorSettings().getTowerCellTimerColor();
    }
    
    public String getCellTitleFontUrl()
    {
        return properties.getTextSettings().getTowerCellTitleFontUrl();
    }
    
    public String getCellTitleBackgroundUrl()
    {
        return properties.getImagePaths().getTowerCellTitleHeaderImagePath();
    }
    
    public int getProgressBarPrimaryColor()
    {
        return properties.getColorSettings().getProgressBarPrimaryColor();
    }
    
    public int getProgressBarSecondaryColor()
    {
        return properties.getColorSettings().getProgressBarSecondaryColor();
    }
    
    public int getProgressBarEmptyColor()
    {
        return properties.getColorSettings().getProgressBarEmptyColor();
    }
    
    public int getProgressBarBackgroundColor()
    {
        return properties.getColorSettings().getProgressBarBackgroundColor();
    }
    
    public int getProgressTextColor()
    {
        return properties.getColorSettings().getProgressTextColor();
    }
    
    public int getStreakBackgroundPrimaryColor()
    {
        return properties.getColorSettings().getStreakBackgroundPrimaryColor();
    }
    
    public int getStreakBackgroundSecondaryColor()
    {
        return properties.getColorSettings().getStreakBackgroundSecondaryColor();
    }
    
    public int getStreakStrokeColor()
    {
        return properties.getColorSettings().getStreakStrokeColor();
    }
    
    public int getWinStreakTextColor()
    {
        return properties.getColorSettings().getWinStreakTextColor();
    }

    public String getDmsLobbyTitleImagePath()
    {
        return properties.getImagePaths().getDmsLobbyTitleImagePath();
    }
    
    public int getDmsLobbySubtitleColor()
    {
        return properties.getColorSettings().getDmsLobbySubtitleColor();
    }
    
    /**
     * Paints the given color beneath the image: DST_OVER keeps the existing pixels and shows the
     * color only where they are transparent or translucent. The source is copied to a mutable
     * ARGB_8888 bitmap because a Canvas needs a mutable one, and the source is recycled because
     * Picasso expects a transformation that returns a new bitmap to recycle its input.
     */
    public static Transformation getUnderlayBitmapTransformation(final int color)
    {
        return new Transformation()
        {
            @Override
            public Bitmap transform(Bitmap bitmap)
            {
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(copy);
                canvas.drawColor(color, PorterDuff.Mode.DST_OVER);
                bitmap.recycle();
                return copy;
            }
            
            @Override
            public String key()
            {
                // The key includes the color so Picasso caches each color's result separately; two
                // colors sharing a key would reuse the wrong bitmap.
                return "underlay_color_transformation_" + color;
            }
        };
    }
 
    public String getDmsLobbySubtitleText()
    {
        return properties.getTextSettings().getDmsLobbySubtitleText();
    }
    
    /**
     * Built only on the first call made while isValid holds; later calls return the cached
     * drawable and ignore the new context and listener. Returns null while the skin is invalid.
     * The pressed image is added before the wildcard one because a state list uses the first entry
     * whose states match, and WILD_CARD matches every state.
     */
    public Drawable getDmsLobbyCellSelector(Context context, DmsLobbyEntryView.BitmapLoadedListener listener)
    {
        if (isValid() && dmsLobbyCellSelector == null)
        {
            // Both underlay colors come from app resources, not from this skin's color settings.
            dmsLobbyCellSelector = new UrlStateListDrawable()
                    .with(context, getDmsLobbyCellSelectedBackground(), new int[] { android.R.attr.state_pressed }, 
                            listener, getUnderlayBitmapTransformation(Res.getColor(R.color.theme_dms_background_content_pressed)))
                    .with(context, getDmsLobbyCellUnselectedBackground(), StateSet.WILD_CARD, listener, 
                            getUnderlayBitmapTransformation(Res.getColor(R.color.theme_dms_background_content)));
        }
        return dmsLobbyCellSelector;
    }

    public boolean isValid() {
        // True only when all three groups are present; it does not check any individual value
        // inside them.
        return properties != null && properties.getImagePaths() != null && properties.getColorSettings() != null && properties.getTextSettings() != null;
    }

    /**
     * The three tutorial maps are keyed by string, so a TreeMap iterates them in string order; a
     * key such as 10 sorts before 2.
     */
    public TreeMap<String, String> getDMSTutorialInfoIcons()
    {
        return properties.getImagePaths().getFtueImages();
    }
    
    public TreeMap<String, String> getDMSTutorialInfoTitles()
    {
        return properties.getTextSettings().getFtuePageTitles();
    }
    
    public TreeMap<String, String> getDMSTutorialInfoBodies()
    {
        return properties.getTextSettings().getFtuePageBodies();
    }

    /**
     * These getters follow the same pattern and throw when the group they read is missing.
     */
    public int getMainMenuSubtitleTextColor()
    {
        return properties.getColorSettings().getMainMenuSubtitleTextColor();
    }

    public int getPrizesBackgroundColor()
    {
        return properties.getColorSettings().getPrizesBackgroundColor();
    }

    public int getDifficultyContainerBackgroundColor()
    {
        return properties.getColorSettings().getDifficultyContainerBackgroundColor();
    }

    public int getVsButtonBackgroundColor()
    {
        return properties.getColorSettings().getVsButtonBackgroundColor();
    }

    public int getAvgScoreTextColor()
    {
        return properties.getColorSettings().getAvgScoreTextColor();
    }

    /**
     * The advertisement texts come from textSettings, while its image comes from imagePaths.
     */
    public String getFtueAdvertisementTitle()
    {
        return properties.getTextSettings().getFtueAdvertisementTitleText();
    }

    public String getFtueAdvertisementTopText()
    {
        return properties.getTextSettings().getFtueAdvertisementTopText();
    }

    public String getFtueAdvertisementBottomText()
    {
        return properties.getTextSettings().getFtueAdvertisementBottomText();
    }

    public String getFtueAdvertisementImage()
    {
        return properties.getImagePaths().getFtueAdvertisementImagePath();
    }
}
