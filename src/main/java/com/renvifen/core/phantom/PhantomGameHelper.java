/*
 * Fills in the second player of a phantom game or game summary with a name and picture taken from
 * Facebook lookups on the phantom user id. Both overloads run the same steps, change the passed
 * object in place and return that same object. Games that are not phantom come back unchanged.
 */
package com.renvifen.core.phantom;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.social.facebook.FacebookRequestHelper;
import com.renvifen.dice.free.R;

public class PhantomGameHelper {

    public static DiceGame addPhantomData(DiceGame game) {
        if (game.isPhantom()) {
            String facebookUid = game.getPhantomUserId();
            String facebookName;
            // When the name lookup yields null, a placeholder string resource is used instead,
            // capitalised word by word through CAPS_WORDS.
            if (FacebookRequestHelper.getFacebookName(facebookUid) != null) {
                facebookName = FacebookRequestHelper.getFacebookName(facebookUid);
            } else {
                facebookName = Res.capsString(R.string.fragment_gamelist_phantom_placeholder, FontViewUtils.CAPS_WORDS);
            }
            game.getPlayer2().setName(facebookName);
            game.getPlayer2().setDisplayName(facebookName);
            // Name and display name get the same value, while the picture URL always comes from
            // the uid, even when the name fell back to the placeholder.
            game.getPlayer2().setPictureUrlMedium(FacebookRequestHelper.getPhotoUrl(facebookUid));
        }

        return game;
    }

    public static DiceGameSummary addPhantomData(DiceGameSummary gameSummary) {
        if (gameSummary.isPhantom()) {
            String facebookUid = gameSummary.getPhantomUserId();
            String facebookName;
            if (FacebookRequestHelper.getFacebookName(facebookUid) != null) {
                facebookName = FacebookRequestHelper.getFacebookName(facebookUid);
            } else {
                facebookName = Res.capsString(R.string.fragment_gamelist_phantom_placeholder, FontViewUtils.CAPS_WORDS);
            }
            gameSummary.getPlayer2().setName(facebookName);
            gameSummary.getPlayer2().setDisplayName(facebookName);
            gameSummary.getPlayer2().setPictureUrlMedium(FacebookRequestHelper.getPhotoUrl(facebookUid));
        }

        return gameSummary;
    }
}
