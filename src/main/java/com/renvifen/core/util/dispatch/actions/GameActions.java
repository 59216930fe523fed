/*
 * Defines the game branch of the link tree, where each static Linkable pairs a fallback LinkAction
 * class with child segments, and ACTION_MAP gathers them under the keys a link's path uses. The
 * static block fills each sub-map first and then adds it to ACTION_MAP. Because these are shared
 * objects, a path like game/tournament/lobby walks through the very instance held in
 * TOURNAMENT_SUBMENU_ACTION_MAP. A lookup only consumes the path list it is given and does not
 * change any map.
 */
package com.renvifen.core.util.dispatch.actions;

import com.renvifen.core.achievements.AchievementsLink;
import com.renvifen.core.community.CommunityEventsLink;
import com.renvifen.core.dicemaster.util.DmsSubmenuLink;
import com.renvifen.core.dicemaster.util.TowerLink;
import com.renvifen.core.home.MatchOfTheDayLink;
import com.renvifen.core.invite.InviteLink;
import com.renvifen.core.newGameMenu.NewGameLink;
import com.renvifen.core.newGameMenu.views.RandomGameLink;
import com.renvifen.core.rankedplay.RankedPlayLink;
import com.renvifen.core.social.ShareLink;
import com.renvifen.core.stats.ui.StatsAndHeadToHeadLink;
import com.renvifen.core.stats.ui.StatsAndRivalsLink;
import com.renvifen.core.tournaments.EventLobbyLink;
import com.renvifen.core.tournaments.FastPlayEnterLink;
import com.renvifen.core.tournaments.FastPlayLink;
import com.renvifen.core.tournaments.TournamentInfoLink;
import com.renvifen.core.tournaments.TournamentLink;
import com.renvifen.core.tournaments.TournamentSubmenuLink;
import com.renvifen.core.vanity.vanitydice.VanityDiceLink;
import com.renvifen.core.vanity.vanityframes.VanityFramesLink;
import com.renvifen.dice.tutorial.TutorialLink;

public class GameActions {
    /**
     * The class passed here is used when the path stops at this node or names an unknown child, so
     * game/tournament gives TournamentLink and game/tournament/open gives TournamentInfoLink.
     */
    public static final Linkable TOURNAMENT_ACTION_MAP = new Linkable(TournamentLink.class);
    public static final Linkable TOURNAMENT_SUBMENU_ACTION_MAP = new Linkable(TournamentSubmenuLink.class);
    public static final Linkable DICEMASTER_SUBMENU_ACTION_MAP = new Linkable(DmsSubmenuLink.class);
    public static final Linkable DICEMASTER_ACTION_MAP = new Linkable(TowerLink.class);
    public static final Linkable EVENTLOBBY_ACTION_MAP = new Linkable(EventLobbyLink.class);
    /**
     * With this class, game/fastplay alone builds TournamentLink, while game/fastplay/open and
     * game/fastplay/enter build FastPlayLink and FastPlayEnterLink.
     */
    public static final Linkable FASTPLAY_ACTION_MAP = new Linkable(TournamentLink.class);
    public static final Linkable RANDOMGAME_ACTION_MAP = new Linkable(RandomGameLink.class);
    public static final Linkable ACHIEVEMENTS_ACTION_MAP = new Linkable(AchievementsLink.class);
    public static final Linkable STATS_AND_HEAD_TO_HEAD_ACTION_MAP = new Linkable(StatsAndHeadToHeadLink.class);
    public static final Linkable STATS_AND_RIVALS_ACTION_MAP = new Linkable(StatsAndRivalsLink.class);
    public static final Linkable VANITYDICE_ACTION_MAP = new Linkable(VanityDiceLink.class);
    public static final Linkable VANITYFRAMES_ACTION_MAP = new Linkable(VanityFramesLink.class);
    public static final Linkable CHALLENGE_ACTION_MAP = new Linkable(NewGameLink.class);
    /**
     * These three fall back to HomeLink, so a path ending at their key, such as game/tutorial,
     * lands on HomeLink; only their open child reaches the dedicated class.
     */
    public static final Linkable COMMUNITY_EVENT_ACTION_MAP = new Linkable(HomeLink.class);
    public static final Linkable TUTORIAL_ACTION_MAP = new Linkable(HomeLink.class);
    public static final Linkable RANKED_PLAY_ACTION_MAP = new Linkable(HomeLink.class);
    public static final Linkable MATCH_OF_THE_DAY_ACTION_MAP = new Linkable(MatchOfTheDayLink.class);

    /**
     * Class used for game alone, or for game followed by a segment not registered below.
     */
    public static final Linkable ACTION_MAP = new Linkable(NewGameLink.class);

    static {
        TOURNAMENT_ACTION_MAP.with("enter", new Linkable(TournamentLink.class))
                .with("open", new Linkable(TournamentInfoLink.class))
                .with("lobby", TOURNAMENT_SUBMENU_ACTION_MAP);
        TOURNAMENT_SUBMENU_ACTION_MAP.with("open", new Linkable(TournamentSubmenuLink.class));
        DICEMASTER_ACTION_MAP.with("open", new Linkable(TowerLink.class))
                .with("lobby", DICEMASTER_SUBMENU_ACTION_MAP);
        DICEMASTER_SUBMENU_ACTION_MAP.with("open", new Linkable(DmsSubmenuLink.class));
        EVENTLOBBY_ACTION_MAP.with("open", new Linkable(EventLobbyLink.class));
        FASTPLAY_ACTION_MAP.with("open", new Linkable(FastPlayLink.class))
                .with("enter", new Linkable(FastPlayEnterLink.class));
        RANDOMGAME_ACTION_MAP.with("start", new Linkable(RandomGameLink.class));
        ACHIEVEMENTS_ACTION_MAP.with("open", new Linkable(AchievementsLink.class));
        STATS_AND_HEAD_TO_HEAD_ACTION_MAP.with("open", new Linkable(StatsAndHeadToHeadLink.class));
        STATS_AND_RIVALS_ACTION_MAP.with("open", new Linkable(StatsAndRivalsLink.class));
        VANITYDICE_ACTION_MAP.with("open", new Linkable(VanityDiceLink.class));
        VANITYFRAMES_ACTION_MAP.with("open", new Linkable(VanityFramesLink.class));
        // open and start are both leaves holding NewGameLink, which matches what game/challenge
        // alone builds; only the matched key differs.
        CHALLENGE_ACTION_MAP.with("open", new Linkable(NewGameLink.class))
                .with("start", new Linkable(NewGameLink.class));
        COMMUNITY_EVENT_ACTION_MAP.with("open", new Linkable(CommunityEventsLink.class));
        TUTORIAL_ACTION_MAP.with("open", new Linkable(TutorialLink.class));
        RANKED_PLAY_ACTION_MAP.with("open", new Linkable(RankedPlayLink.class));
        // The child is keyed start, not open, so game/matchoftheday/open is an unknown child and
        // falls back to the parent's MatchOfTheDayLink, which is the same class.
        MATCH_OF_THE_DAY_ACTION_MAP.with("start", new Linkable(MatchOfTheDayLink.class));

        ACTION_MAP.with("tournament", TOURNAMENT_ACTION_MAP)
                .with("challenge", CHALLENGE_ACTION_MAP)
                .with("dicemaster", DICEMASTER_ACTION_MAP)
                .with("eventlobby", EVENTLOBBY_ACTION_MAP)
                .with("communityevents", COMMUNITY_EVENT_ACTION_MAP)
                .with("fastplay", FASTPLAY_ACTION_MAP)
                .with("random", RANDOMGAME_ACTION_MAP)
                .with("invite", new Linkable(InviteLink.class))
                .with("share", new Linkable(ShareLink.class))
                .with("achievements", ACHIEVEMENTS_ACTION_MAP)
                .with("stats", STATS_AND_RIVALS_ACTION_MAP)
                .with("vanitydice", VANITYDICE_ACTION_MAP)
                .with("vanityframe", VANITYFRAMES_ACTION_MAP)
                .with("tutorial", TUTORIAL_ACTION_MAP)
                .with("rankedplay", RANKED_PLAY_ACTION_MAP)
                .with("matchoftheday", MATCH_OF_THE_DAY_ACTION_MAP);
    }
}
