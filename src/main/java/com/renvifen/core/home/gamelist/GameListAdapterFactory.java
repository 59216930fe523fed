package com.renvifen.core.home.gamelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GameListAdapterFactory {
    /**
     * Returns the composed adapter; headerView may be null, in which case the list starts directly
     * with the grouped games.
     */
    public static ModelDrivenBaseAdapter newInstance(BaseActivity activity, View headerView,
                                                     List<? extends GameListEntry> games,
                                                     GameListEntryView.OnGameListEntryActionListener onActionListener) {

        ModelDrivenViewProvider<? super GameListEntry, ? extends LinearLayout> viewProvider =
                new GameListEntryViewProvider(onActionListener);

        ModelDrivenBaseAdapter contentAdapter =
                new GroupableAdapter<>(activity, games, viewProvider, getGroupComparator(),
                        getGroupProvider());

        // footer view - copyright text
        View footerView = LayoutInflater.from(activity).inflate(R.layout.fragment_gamelist_footer, null, false);
        ((TextView)footerView.findViewById(R.id.copyrightText)).setText(
                Res.phrase(R.string.copyright).put("version", Config.VERSION).format());

        ModelDrivenBaseAdapter footerAdapter = new SingleViewAdapter<>(footerView);
        // header and footer adapters
        RecursiveAdapter<GameListEntry> adapter = new RecursiveAdapter<>(contentAdapter, footerAdapter);
        if (headerView != null) {
            ModelDrivenBaseAdapter headerAdapter = new SingleViewAdapter(headerView);
            // Inserting at index 0 places the header ahead of the content and footer adapters
            // given to the constructor.
            adapter.addAdapter(headerAdapter, 0);
        }

        return adapter;
    }

    /**
     * Every TurnState uses the same centred divider layout; only the header text changes, and it
     * is set from the state's title on each recycle.
     */
    private static ModelDrivenViewProvider<TurnState,View> getGroupProvider() {
        return new ModelDrivenViewProviderImpl<TurnState,View>()
        {
            @Override
            public int getLayout(TurnState turnState) {
                return R.layout.contact_alphabet_divider_center;
            }

            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.contact_alphabet_divider_center);
            }

            @Override protected void onPostRecycle(View view, ViewGroup parent, TurnState item) {
                ((TextView)view.findViewById(R.id.headerText)).setText(item.getTitle());
                view.setTag(R.id.adapper_view_from_group, true);
            }
        };
    }

    /**
     * Titles are read from the Application string resources when the enum is first loaded, so
     * Application.getInstance() must be ready by then, and the text stays fixed afterwards.
     * Declaration order sets group order: YourTurn, TheirTurn, GameOver.
     */
    public enum TurnState {
        YourTurn(Application.getInstance().getString(R.string.fragment_gamelist_turn_state_your_turn)),
        TheirTurn(Application.getInstance().getString(R.string.fragment_gamelist_turn_state_their_turn)),
        GameOver(Application.getInstance().getString(R.string.fragment_gamelist_turn_state_game_over));
        String title;
        private TurnState(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
    }

    private static GroupComparator<GameListEntry,TurnState> getGroupComparator() {
        return new GroupComparatorImpl<GameListEntry,TurnState>() {
            public TurnState getGroup(GameListEntry g) {
                // A null entry is put in the last group instead of raising an error.
                if (g == null) {
                    return TurnState.GameOver;
                }
                else if(g.isGameOver()) {
                    // A finished game with an unclaimed reward is shown under YourTurn, so it
                    // stays with the games that need the user's action.
                    return g.isCompletedWithUnclaimedReward() ? TurnState.YourTurn : TurnState.GameOver;
                }
                else {
                    // Entries that are not over and not waiting on the opponent land in YourTurn,
                    // including FacebookGameListEntry and SeasonWrapperGameListEntry, whose flags
                    // are always false.
                    return g.isTheirTurn() ? TurnState.TheirTurn : TurnState.YourTurn;
                }
            }
            @Override
            protected int groupCompare(TurnState row1, TurnState row2) {
                // Enum compareTo uses declaration order, so YourTurn sorts before TheirTurn, which
                // sorts before GameOver.
                return row1.compareTo(row2);
            }
            @Override
            protected int itemCompare(GameListEntry row1, GameListEntry row2) {
                // Orders by EntryType declaration order: Facebook, Motd, GameSummary, Dms,
                // Tournament, Suggestion.
                Comparator<GameListEntry> typeComparator = new Comparator<GameListEntry>() {
                    @Override
                    public int compare(GameListEntry lhs, GameListEntry rhs) {
                        return lhs.getEntryType().compareTo(rhs.getEntryType());
                    }
                };
                Comparator<GameListEntry> lastTurnComparator = new Comparator<GameListEntry>() {

                    @Override
                    public int compare(GameListEntry lhs, GameListEntry rhs) {
                        // Compare using lastMoveDate first, falling back to created.
                        Date lhDate = lhs.getLastMoveDate();
                        if (lhDate == null) {
                            lhDate = lhs.getCreatedDate();
                        }

                        Date rhDate = rhs.getLastMoveDate();
                        if (rhDate == null) {
                            rhDate = rhs.getCreatedDate();
                        }

                        // Negation reverses nullableCompare's order; if that compare ascends, the
                        // entry with the newest move or creation date comes first.
                        return -Utils.nullableCompare(lhDate, rhDate, false);
                    }
                };
                Comparator<GameListEntry> rankedComparator = new Comparator<GameListEntry>() {
                    @Override
                    public int compare(GameListEntry lhs, GameListEntry rhs) {
                        if (lhs instanceof DiceGameSummary && rhs instanceof DiceGameSummary) {
                            boolean lhRanked = ((DiceGameSummary) lhs).isRanked();
                            boolean rhRanked = ((DiceGameSummary) rhs).isRanked();
                            // Ranked games precede unranked ones: lhs ranked and rhs not gives -1.
                            // Any pair where either entry is not a DiceGameSummary ties at 0.
                            return lhRanked == rhRanked ? 0 : lhRanked ? -1 : 1;
                        }
                        return 0;
                    }
                };

                // The comparators are passed in the order type, ranked, last move, and all three
                // are rebuilt on each call to itemCompare.
                return (Utils.multiDimensionalCompare(row1, row2, typeComparator, rankedComparator, lastTurnComparator));
            }
        };
    }
}
