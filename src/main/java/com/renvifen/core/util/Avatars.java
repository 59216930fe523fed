/*
 * Chooses avatar images for users and games, falling back to one of eleven bundled placeholder
 * images picked from a user id. The index rule is shared by the drawable and raw arrays, so a
 * given id maps to the same position in both. setAvatar overloads hand a picture URL to the
 * Universal Image Loader singleton with display options built around the fallback drawable.
 * getDefaultRawAvatarUriForUserId copies the raw variant into the files directory once and reuses
 * that copy on later calls.
 */
package com.renvifen.core.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;

import java.io.File;

public class Avatars {

    public static final String TAG = Avatars.class.getCanonicalName();
    /**
     * Both arrays hold 11 entries in the same order; the two lookups stay consistent only while
     * their lengths and ordering match.
     */
    public static final int[] DEFAULT_AVATARS = new int[] { R.drawable.unknown_user_0,
                                                            R.drawable.unknown_user_1,
                                                            R.drawable.unknown_user_2,
                                                            R.drawable.unknown_user_3,
                                                            R.drawable.unknown_user_4,
                                                            R.drawable.unknown_user_5,
                                                            R.drawable.unknown_user_6,
                                                            R.drawable.unknown_user_7,
                                                            R.drawable.unknown_user_8,
                                                            R.drawable.unknown_user_9,
                                                            R.drawable.unknown_user_10 };

    public static final int[] DEFAULT_AVATARS_RAW = new int[] { R.raw.unknown_user_0,
            R.raw.unknown_user_1,
            R.raw.unknown_user_2,
            R.raw.unknown_user_3,
            R.raw.unknown_user_4,
            R.raw.unknown_user_5,
            R.raw.unknown_user_6,
            R.raw.unknown_user_7,
            R.raw.unknown_user_8,
            R.raw.unknown_user_9,
            R.raw.unknown_user_10 };

    public static int getDefaultAvatarForUserId(long userId) {
        // The cast keeps the low 32 bits, and % can yield -10..10 for negative input, so negatives
        // are shifted up: id 25 gives 3, id -3 gives -3 + 11 = 8.
        int index = ((int)userId % DEFAULT_AVATARS.length);
        if (index < 0)
            index += DEFAULT_AVATARS.length;

        return DEFAULT_AVATARS[index];
    }

    public static int getDefaultRawAvatarForUserId(long userId) {
        int index = ((int)userId % DEFAULT_AVATARS_RAW.length);
        if (index < 0)
            index += DEFAULT_AVATARS_RAW.length;

        return DEFAULT_AVATARS_RAW[index];
    }

    /**
     * Returns an absolute path under the files directory, named after the raw resource id, so each
     * placeholder is copied at most once while the copy survives; if copying fails the result is
     * an empty string.
     */
    public static String getDefaultRawAvatarUriForUserId(long userId) {
        //copy resource from raw folder into files directory for use by universal image loader
        int rawResourceId = getDefaultRawAvatarForUserId(userId);
        final String fileName = "raw_unknown_user_resource_"+rawResourceId;
        String uri = FileUtils.getFilesDirUrl(fileName);
        File destinationFile = new File(uri);
        // Only a missing file triggers a copy; an existing file, even a partial one, is reused as
        // is.
        if (!destinationFile.exists()) {
            uri = FileUtils.copyRawResourceToFilesDir(rawResourceId,fileName);
        }
        return uri;
    }

    public static void setAvatar(ImageView userPicture, SuggestedGame game) {
        int failoverId = Avatars.getDefaultAvatarForUserId(game.getOpponentId());

        ImageLoader.getInstance().displayImage(game.getPictureUrlMedium()
                                              ,userPicture
                                              ,Application.getDefaultDisplayImageOptions(failoverId));
    }

    public static void setAvatar(ImageView userPicture, SuggestedUser suggestedUser) {
        int failoverId = Avatars.getDefaultAvatarForUserId(suggestedUser.getId());

        ImageLoader.getInstance().displayImage(suggestedUser.getPictureMedium()
                                              ,userPicture
                                              ,Application.getDefaultDisplayImageOptions(failoverId));
    }

    /**
     * With no user id available, this overload always falls back to the single generic
     * unknown_user image.
     */
    public static void setAvatar(ImageView imageView, String uri) {
        ImageLoader.getInstance().displayImage(uri
                                              ,imageView
                                              ,Application.getDefaultDisplayImageOptions(R.drawable.unknown_user));
    }

    public static void setAvatar(ImageView imageView, String uri, long userId) {
        int failoverId = Avatars.getDefaultAvatarForUserId(userId);

        ImageLoader.getInstance().displayImage(uri
                                              ,imageView
                                              ,Application.getDefaultDisplayImageOptions(failoverId));
    }

    /**
     * Determine image for game directly from the incoming game object
     */
    public static void setAvatar(ImageView userPicture, GenericGameSummary game, long currentUserId) {
        final long opponentId = game.getOpponentUserId(currentUserId);
        // Tournament games are checked first and get a fixed image even when an opponent id
        // exists; an opponent id of -1 gets the generic image, and neither case loads anything
        // remotely.
        if (game.isTournament()) {
            userPicture.setImageResource(R.drawable.unknown_user_tournament);
        }
        else if (opponentId == -1) {
            userPicture.setImageResource(R.drawable.unknown_user);
        }
        else {

            int failoverId = Avatars.getDefaultAvatarForUserId(opponentId);

            ImageLoader.getInstance().displayImage(game.getOpponentPictureUrlMedium(currentUserId)
                                                  ,userPicture
                                                  ,Application.getDefaultDisplayImageOptions(failoverId));
        }
    }
}
