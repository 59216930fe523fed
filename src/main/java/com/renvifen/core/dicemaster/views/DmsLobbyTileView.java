/*
 * Styles the event lobby tile for the dice master showdown. It titles the tile with the active
 * season's name when the manager has one, or with a fixed showdown string otherwise. It then sets
 * the tile image and a yellow banner.
 */
package com.renvifen.core.dicemaster.views;

import android.content.Context;

import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.DmsSeasonDto;
import com.renvifen.core.lobby.ui.views.LobbyTileView;
import com.renvifen.dice.free.R;

public class DmsLobbyTileView extends LobbyTileView {

    public DmsLobbyTileView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        DmsSeasonDto seasonDto = DiceMasterManager.getInstance().getActiveSeasonDto();
        // Both the season wrapper and its inner season info must exist to use the name; the text
        // color is the same in both branches.
        if(seasonDto != null && seasonDto.getSeason() != null) {
            setTileText(seasonDto.getSeason().getName(), Res.getColor(R.color.fragment_achievements_header_text));
        } else {
            setTileText(Res.getString(R.string.dice_master_showdown), Res.getColor(R.color.fragment_achievements_header_text));
        }

        setTileBackground(R.drawable.img_eventlobby_dms_tile);
        setBannerBackground(Res.getDrawable(R.drawable.img_curve_banner_yellow));
    }

}
