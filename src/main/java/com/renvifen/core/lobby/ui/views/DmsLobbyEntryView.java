/*
 * A lobby row that shows either a dice master tower or a defeated master, reusing LobbyEntryView's
 * fields. setDms hides the normal avatar, text and button and shows the tower title tile and
 * subtitle. A valid TowerSkin loads its background and title image asynchronously; otherwise the
 * default selector background is used. setDefeatedMaster restores the normal layout and fills in
 * the master's name, rewards and score. boundSkin ties each posted image load to the binding that
 * made it, so a recycled row ignores loads meant for its earlier model.
 */
package com.renvifen.core.lobby.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dicemaster.api.models.DefeatedMaster;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.submenu.models.SubmenuThemes;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

public class DmsLobbyEntryView extends LobbyEntryView {
    private ImageView dmsEntryBackground;
    private ImageView dmsTitleTile;
    private TextView dmsSubtitleText;
    /**
     * Holds the skin of the latest binding, or null. Posted runnables compare it by reference with
     * the skin they captured and skip their work if the row was rebound first.
     */
    private TowerSkin boundSkin;

    public DmsLobbyEntryView(Context context) {
        super(context);
    }

    public DmsLobbyEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DmsLobbyEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SubmenuThemes getTheme() {
        return SubmenuThemes.DMS;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dmsTitleTile = (ImageView) findViewById(R.id.dmsTitleTile);
        dmsSubtitleText = (TextView) findViewById(R.id.dmsSubtitleText);
        dmsEntryBackground = (ImageView) findViewById(R.id.dmsEntryBackground);
    }

    @Override
    protected void setDms(TowerController model) {
        final TowerDto tower = model.getTowerDto();
        final TowerSkin towerSkin = model.getTowerSkin();
        // A skin is used only when present and valid; otherwise the row falls back to the default
        // DMS background.
        final boolean showSpecialTower = (towerSkin != null && towerSkin.isValid());

        // Switches the row to tower mode; setDefeatedMaster reverses each of these visibility
        // changes.
        button.setVisibility(GONE);
        findViewById(R.id.avatarContainer).setVisibility(GONE);
        findViewById(R.id.textContainer).setVisibility(GONE);
        dmsTitleTile.setVisibility(VISIBLE);
        findViewById(R.id.dmsTextContainer).setVisibility(VISIBLE);
        boundSkin = showSpecialTower ? towerSkin : null;

        if (showSpecialTower) {
            // The image work is posted to the view's message queue, so it runs later; by then the
            // row may have been rebound, which the boundSkin check detects.
            dmsEntryBackground.post(new Runnable() {
                @Override
                public void run() {
                    if (boundSkin != towerSkin) {
                        return;
                    }
                    dmsEntryBackground.setImageDrawable(towerSkin.getDmsLobbyCellSelector(getContext(), new BitmapLoadedListener() {
                        @Override
                        public void onLoaded() {
                            // Once the selector's bitmap finishes loading, a new layout pass lets
                            // the background take its loaded size.
                            dmsEntryBackground.requestLayout();
                        }

                        @Override
                        public void onError() {

                        }
                    }));
                }
            });
            dmsTitleTile.post(new Runnable() {
                @Override
                public void run() {
                    if (boundSkin != towerSkin) {
                        return;
                    }
                    Picasso.with(getContext()).load(towerSkin.getDmsLobbyTitleImagePath()).into(dmsTitleTile);
                }
            });
            // A subtitle colour of 0 is treated as unset and replaced by black.
            if (towerSkin.getDmsLobbySubtitleColor() == 0) {
                dmsSubtitleText.setTextColor(Color.BLACK);
            } else {
                dmsSubtitleText.setTextColor(towerSkin.getDmsLobbySubtitleColor());
            }
            dmsSubtitleText.setText(towerSkin.getDmsLobbySubtitleText());
        } else {
            // setBackground requires API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                setBackground(Res.getDrawable(R.drawable.selector_widget_cell_dms));
            else
                setBackgroundDrawable(Res.getDrawable(R.drawable.selector_widget_cell_dms));
            // Cancels any Picasso load still pending from an earlier skinned binding, so its image
            // cannot land in this reused row.
            Picasso.with(getContext()).cancelRequest(dmsTitleTile);
            dmsEntryBackground.setImageDrawable(null);
            dmsTitleTile.setImageDrawable(null);
            dmsSubtitleText.setText("");
            dmsSubtitleText.setTextColor(Res.getColor(R.color.theme_text_primary));
        }
        // The click opens the tower screen with the tower id captured from this binding.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intents.Builder("diceMasterTower.VIEW")
                        .add("DMS_TOWER_ID", tower.getId())
                        .toIntent());
            }
        });
    }

    @Override
    protected void setDefeatedMaster(DefeatedMaster model) {
        setBackgroundResource(R.color.theme_dms_background_content);
        button.setVisibility(VISIBLE);
        findViewById(R.id.avatarContainer).setVisibility(VISIBLE);
        findViewById(R.id.textContainer).setVisibility(VISIBLE);
        // Clearing boundSkin makes any runnable still posted from a skinned setDms return without
        // drawing.
        boundSkin = null;
        dmsEntryBackground.setImageDrawable(null);
        dmsTitleTile.setVisibility(GONE);
        findViewById(R.id.dmsTextContainer).setVisibility(GONE);
        topText.setText(model.getMaster().getName());
        // The middle line fills the first placeholder with the capitalised word for win and the
        // second with the combined rewards, joined by " + ".
        middleText.setText(Res.phrase(R.string.x_colon_x).put("first", Res.capsString(R.string.win, FontViewUtils.CAPS_WORDS))
                .put("second", CommoditySequenceBuilder.getSharedInstance().withCommodities(Prize.combine(model.getRewards())).withSeparator(" + ").build()).format());
        // The bottom line shows the player's score and the master's score in the two placeholders
        // of the won string.
        bottomText.setText(Res.phrase(R.string.won_x_colon_x).put("first", model.getPlayerScore()).put("second", model.getMasterScore()).format());
        imageView.setImageDrawable(new MasterAvatarDrawable.Builder(getContext()).withMaster(model.getMaster()).build());
    }

    /**
     * Callback for the skin's background selector: onLoaded triggers a relayout, and onError does
     * nothing here.
     */
    public interface BitmapLoadedListener {
        public void onLoaded();

        public void onError();
    }
}
