/*
 * Turns an Intent into the screen fragment that should show it, keyed by the intent's action
 * string. A static HashMap, built on first use, maps each known action to a small factory that
 * makes a fragment, so fragments are only created when asked for. evaluate looks the action up,
 * builds the fragment and passes the intent's extras as its arguments, falling back to the game
 * list for unmapped actions. handlesIntent runs the same lookup without building anything. Both go
 * through getStringBaseFragmentSourceMap, which fills the map before the first lookup, and callers
 * can share one object through getSharedInstance.
 */
package com.renvifen.core;

import android.content.Intent;
import android.os.Bundle;

import com.cydero.functional.Function;
import com.renvifen.core.achievements.AwardsTabbedFragment;
import com.renvifen.core.chat.ChatFragment;
import com.renvifen.core.community.fragments.CommunityEventFragment;
import com.renvifen.core.community.fragments.CommunityEventLeaderboardTabbedFragment;
import com.renvifen.core.dicemaster.fragments.DiceMasterTowerFragment;
import com.renvifen.core.dicemaster.fragments.DmsSeasonLeaderboardTabbedFragment;
import com.renvifen.core.dicemaster.submenu.DmsSubmenuFragment;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.invite.InviteTabbedFragment;
import com.renvifen.core.lobby.ui.fragments.LobbyFragment;
import com.renvifen.core.newGameMenu.fragments.NewGameMenuFragment;
import com.renvifen.core.rankedplay.fragments.RankedLeaderboardTabbedFragment;
import com.renvifen.core.rankedplay.fragments.RankedPlayHubFragment;
import com.renvifen.core.settings.BlockedUsersFragment;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.ui.fragments.SngPostTournamentFragment;
import com.renvifen.core.sitandgo.ui.fragments.SngTournamentInfoFragment;
import com.renvifen.core.sitandgo.ui.fragments.SngTournamentLeaderboardTabbedFragment;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.stats.ui.fragments.StatsAndHeadToHeadTabbedFragment;
import com.renvifen.core.stats.ui.fragments.StatsAndRivalsTabbedFragment;
import com.renvifen.core.store.fragments.StoreTabbedFragment;
import com.renvifen.core.tournaments.fragments.PostTournamentFragment;
import com.renvifen.core.tournaments.fragments.TournamentInfoFragment;
import com.renvifen.core.tournaments.fragments.TournamentLeaderboardTabbedFragment;
import com.renvifen.core.tournaments.fragments.TournamentSeasonLeaderboardTabbedFragment;
import com.renvifen.core.tournaments.submenu.TournamentSubmenuFragment;
import com.renvifen.dice.game.tutorial.TutorialFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-instance state; every instance reads the same static map, so all instances resolve
 * actions identically.
 */
public class TargetActionToFragmentInstanceFunction implements Function<Intent, BaseFragment> {

    private static final String TAG = TargetActionToFragmentInstanceFunction.class.getCanonicalName();
    /**
     * Stays null until the first call to getSharedInstance creates it.
     */
    private static TargetActionToFragmentInstanceFunction sharedInstance = null;
    /**
     * Null until the first lookup; filled once by initializeStringBaseFragmentSourceMap and reused
     * afterwards, so the actions registered there are the only ones ever recognised.
     */
    private static Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = null;

    /**
     * Every read of the map goes through here so that the map exists and is filled before its
     * first use; later calls return the same map without rebuilding it.
     */
    private static Map<String, BaseFragmentSource> getStringBaseFragmentSourceMap() {
        if (null == stringBaseFragmentSourceMap) {
            initializeStringBaseFragmentSourceMap();
        }
        return stringBaseFragmentSourceMap;
    }

    /**
     * Resolves the fragment for the intent's action. Example: an intent with action "chat.VIEW"
     * gets a new ChatFragment with the intent's extras as arguments, while an action such as
     * "unknown.VIEW" gets a GameListFragment.
     */
    @Override
    public BaseFragment evaluate(Intent intent) {
        Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = getStringBaseFragmentSourceMap();
        final BaseFragment fragment;
        // The action is read through Intents.getActionForIntent, the same helper handlesIntent
        // uses, so both methods agree on which key an intent maps to.
        final String intentAction = Intents.getActionForIntent(intent);

        // A null action also lands here: no null key is ever put into the HashMap, so
        // containsKey(null) is false and the game list is returned.
        if (false == stringBaseFragmentSourceMap.containsKey(intentAction)) {
            // unknown actions fall back to the game list
            fragment = new GameListFragment();
        } else {
            BaseFragmentSource baseFragmentSource = stringBaseFragmentSourceMap.get(intentAction);
            // The factory makes a new fragment on each call and nothing is cached, so evaluating
            // the same intent twice gives two distinct fragments.
            fragment = baseFragmentSource.newBaseFragmentInstance();
            // Arguments are set on every mapped fragment; when the intent has no extras an empty
            // Bundle is passed, so these fragments get a non-null arguments bundle. The
            // GameListFragment fallback gets no arguments from this method.
            fragment.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        }
        return fragment;
    }

    /**
     * Creates the shared object on the first call and returns that same object afterwards.
     */
    public static TargetActionToFragmentInstanceFunction getSharedInstance() {
        if (null == sharedInstance) {
            sharedInstance = new TargetActionToFragmentInstanceFunction();
        }
        return sharedInstance;
    }

    /**
     * checks whether the intent's action maps to a known fragment
     * @param intent the intent
     * @return true when the intent's action has a registered fragment, false otherwise
     */
    public static boolean handlesIntent(Intent intent) {
        boolean handlesIntent = false;
        // A null intent or a null action gives false; true comes only from an action that was
        // registered in initializeStringBaseFragmentSourceMap.
        if (null != intent) {
            Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = getStringBaseFragmentSourceMap();
            String intentAction = Intents.getActionForIntent(intent);
            if (null != intentAction && stringBaseFragmentSourceMap.containsKey(intentAction)) {
                handlesIntent = true;
            }
        }
        return handlesIntent;
    }

    /**
     * Factory for one fragment type; evaluate sets arguments on whatever it returns, so each call
     * should hand back a new fragment.
     */
    private interface BaseFragmentSource {
        BaseFragment newBaseFragmentInstance();
    }

    private static void initializeStringBaseFragmentSourceMap() {
        // Builds a new map and registers every action. Keys are matched exactly, case included, so
        // "DmsSeasonLeaderboards.VIEW" is found only with that leading capital and
        // "dmsSeasonLeaderboards.VIEW" falls back to the game list.
        stringBaseFragmentSourceMap = new HashMap<>();
        ///////////////////////////////////////////////////
        // as new fragments are added, add their actions
        // here!
        ///////////////////////////////////////////////////
        // tutorial
        setForPhoneAndTablet("tutorial.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TutorialFragment();
            }
        });
        // chat
        setForPhoneAndTablet("chat.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new ChatFragment();
            }
        });
        // new game menu
        setForPhoneAndTablet("newGameMenu.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new NewGameMenuFragment();
            }
        });
        // Store Tabbed
        setForPhoneAndTablet("store.tabbed.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new StoreTabbedFragment();
            }
        });
        // Invite
        setForPhoneAndTablet("invite.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new InviteTabbedFragment();
            }
        });
        // Achievements
        setForPhoneAndTablet("achievements.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new AwardsTabbedFragment();
            }
        });
        // Stats and Rivals
        setForPhoneAndTablet("statsAndRivals.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new StatsAndRivalsTabbedFragment();
            }
        });
        // Stats and Head to Head
        setForPhoneAndTablet("statsAndHeadToHead.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new StatsAndHeadToHeadTabbedFragment();
            }
        });
        // Blocked Users
        setForPhoneAndTablet("blockedUsers.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new BlockedUsersFragment();
            }
        });
        // Post Game
        setForPhoneAndTablet("postGame.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new PostTournamentFragment();
            }
        });
        // Aid Inbox
        setForPhoneAndTablet("aidInbox.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new AidInboxFragment();
            }
        });
        // Tournament Leaderboards
        setForPhoneAndTablet("tournamentLeaderboards.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentLeaderboardTabbedFragment();
            }
        });
        // Tournament Season Leaderboards
        setForPhoneAndTablet("tournamentSeasonLeaderboards.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentSeasonLeaderboardTabbedFragment();
            }
        });
        // DMS Season Leaderboards
        setForPhoneAndTablet("DmsSeasonLeaderboards.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new DmsSeasonLeaderboardTabbedFragment();
            }
        });
        // Tournament Info
        setForPhoneAndTablet("tournamentInfo.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentInfoFragment();
            }
        });
        // Dice Master Tower
        setForPhoneAndTablet("diceMasterTower.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new DiceMasterTowerFragment();
            }
        });
        // Dice Master Submenu
        setForPhoneAndTablet("dmsSubmenu.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new DmsSubmenuFragment();
            }
        });
        // Event Lobby
        setForPhoneAndTablet("eventLobby.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new LobbyFragment();
            }
        });
        // Tournament Submenu
        setForPhoneAndTablet("tournamentSubmenu.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentSubmenuFragment();
            }
        });
        // SNG Post Game
        setForPhoneAndTablet("postSngGame.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new SngPostTournamentFragment();
            }
        });

        // SNG Tournament Leaderboards
        setForPhoneAndTablet("sngTournamentLeaderboards.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new SngTournamentLeaderboardTabbedFragment();
            }
        });

        // SNG Tournament Info
        setForPhoneAndTablet("sngTournamentInfo.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new SngTournamentInfoFragment();
            }
        });

        // Community Event
        setForPhoneAndTablet("communityEvent.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new CommunityEventFragment();
            }
        });

        // Community Event Leaderboards
        setForPhoneAndTablet("communityEventLeaderboards.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new CommunityEventLeaderboardTabbedFragment();
            }
        });

        // Ranked Play Hub
        setForPhoneAndTablet("rankedPlayHub.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new RankedPlayHubFragment();
            }
        });

        // Ranked Play Leaderboards
        setForPhoneAndTablet("rankedPlayLeaderboards.VIEW", new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new RankedLeaderboardTabbedFragment();
            }
        });
    }

    private static void setForPhoneAndTablet(String phoneAction, BaseFragmentSource baseFragmentSource) {
        // Only the given action string becomes a key. Registering an action again replaces the
        // earlier factory because HashMap.put overwrites, so the last registration wins. This must
        // run after initializeStringBaseFragmentSourceMap has created the map.
        stringBaseFragmentSourceMap.put(phoneAction, baseFragmentSource);
    }

}
