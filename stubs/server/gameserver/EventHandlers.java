/*
 * Stand-in game server: the event modes. Tournaments, sit-and-go rooms, ranked seasons, Dice Master
 * towers, community events, the event lobby with its reward inbox, and aid requests. Standings,
 * progress and rewards are computed from the games played in each mode.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Req;
import gameserver.State.Game;
import gameserver.State.Player;
import gameserver.State.User;

import static gameserver.GameServer.o;

class EventHandlers {

    static final String TOURNAMENT_ID = "daily";
    static final String RANKED_SEASON = "ranked-1";
    static final int RANKED_MAX_OPEN = 5;
    static final String COMMUNITY_KEY = "community-1";
    /** The vanity die a community event awards when the community reaches its goal. */
    static final String COMMUNITY_DIE = "VanityDice.Community";
    static final String DMS_SEASON = "dms-1";
    static final String TOURNAMENT_SEASON = "tournament-season-1";
    static final String TOWER_ID = "tower-1";
    static final int SNG_PLAYERS = 4;

    /** Sit-and-go tiers: id, name, entry commodity, entry cost, first-place reward (bonus rolls). */
    static final Object[][] SNG_TIERS = {{1, "Bronze", State.BONUS_ROLL, 1, 3}, {2, "Silver", State.DIAMOND_DICE, 5, 10}};
    /** Dice Master tiers of masters: name and the score to beat. */
    static final String[][] TIER_NAMES = {{"Apprentice"}, {"Expert"}};
    static final String[][] MASTERS = {{"Pip", "Dot", "Ace"}, {"Blaze", "Sage", "Grand Master"}};
    static final int[][] MASTER_SCORES = {{120, 150, 180}, {200, 220, 250}};
    /** A master's final score falls within this much of its score (MinScore..MaxScore). */
    static final int SCORE_SPREAD = 20;
    /** The masters' strength in percent of the scores above: the start option -Dgameserver.masterScale=, 100 unless set. */
    static final String MASTER_SCALE = "gameserver.masterScale";
    /** Where a new player's tower place starts, TIER,MASTER (0,0 unless set), past all masters below it: the start option -Dgameserver.towerPlace=. */
    static final String TOWER_PLACE = "gameserver.towerPlace";
    /** After a win the next master opens this much later, unless the player pays ahead. */
    static final long WAIT_MILLIS = 4L * 3600 * 1000;
    static final int PAY_AHEAD_COST = 3;
    /** A rewind (a fresh game against the same master while losing one) is free the first time, then costs DiamondDice. */
    static final int REWIND_COST = 5;

    /** A user's place in the tower. */
    static class Tower {
        int tier;
        int challenge;
        int streak;
        /** A loss sends the player back to the tier start; until the player plays on there or resurrects, the place lost at can be had back. */
        boolean lost;
        int lostChallenge;
        int lostStreak;
        int highestTier = -1;
        int highestChallenge = -1;
        String gameId;
        /** The running master's final score, picked in MinScore..MaxScore when the game starts. */
        int masterScore;
        /** When the next master may be played: a win makes the player wait (or pay ahead). */
        Date entryStart;
        /** Rewinds used, and the game a rewind was last offered in (once a game). */
        int rewinds;
        String rewindOfferedIn;
        final List<Map<String, Object>> defeated = new ArrayList<>();
    }

    /** A sit-and-go room: SNG_PLAYERS entries of one tier, each a solo game. */
    static class Room {
        String id;
        int tier;
        final Map<Long, String> games = new LinkedHashMap<>();
        final Map<Long, Date> entered = new HashMap<>();
        final Set<Long> hidden = new HashSet<>();
    }

    /** An aid gift or request between two users. */
    static class Aid {
        String id;
        boolean request;
        long from;
        long to;
        boolean accepted;
    }

    private final GameServer server;
    private final State state;
    private final Date seasonStart = ServerClock.date();
    private final Map<Long, Tower> towers = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Aid> aid = new ArrayList<>();
    private final Map<String, List<Long>> tournamentInvites = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    EventHandlers(GameServer server, State state) {
        this.server = server;
        this.state = state;
        // Dice Master is open to new players from their first session (the app's default waits 3 sessions)
        state.settings.put("ab_dms_mutesessionthreshold", "0");
    }

    void register() {
        // tournaments
        server.on("GET", "/v4/tournaments/\\w+", r -> o("ActiveTournaments", List.of(tournament(state.auth(r)))));
        server.on("GET", "/v4/tournaments/\\w+/history", this::tournamentHistory);
        server.on("GET", "/v4/tournaments/\\w+/([^/]+)", this::tournamentGet);
        server.on("POST", "/v4/dice/games/tournament", this::tournamentGame);
        server.on("GET", "/v3/leaderboards/\\w+/([^/]+)(?:/(\\w+))?", this::tournamentLeaderboard);
        server.on("POST", "/v3/tournaments/\\w+/([^/]+)/invite", this::tournamentInvite);
        server.on("GET", "/v4/\\w+/tournaments/me/seasons", r -> o("ActiveSeasons", List.of(tournamentSeason(state.auth(r)))));
        server.on("GET", "/v4/\\w+/tournaments/me/seasons/([^/]+)/leaderboard(?:/(\\w+))?",
                r -> o("Leaderboard", board(r, tournamentSeasonScores()), "TotalEntries", tournamentSeasonScores().size()));
        // sit-and-go
        server.on("GET", "/v4/sit-and-go/\\w+/me/tiers", this::sngTiers);
        server.on("POST", "/v4/dice/games/sit-and-go", this::sngGame);
        server.on("GET", "/v4/sit-and-go/\\w+/me/(?:recent-)?entries(?:/([^/]+))?", this::sngEntries);
        server.on("POST", "/v4/sit-and-go/\\w+/me/entries/([^/]+)/hide", this::sngHide);
        server.on("GET", "/v4/sit-and-go/\\w+/([^/]+)/leaderboard(?:/(\\w+))?", this::sngLeaderboard);
        // ranked
        server.on("GET", "/v4/\\w+/ranked-play/me/seasons", r -> o("ActiveSeasons", List.of(rankedSeason(state.auth(r)))));
        server.on("GET", "/v4/\\w+/ranked-play/me/seasons/([^/]+)/leaderboard(?:/(\\w+))?",
                r -> o("Leaderboard", board(r, rankedWins()), "TotalEntries", rankedWins().size()));
        server.on("POST", "/v4/dice/games/ranked", this::rankedGame);
        // dice master
        server.on("GET", "/v4/\\w+/dms/me/towers", this::towers);
        server.on("GET", "/v4/\\w+/dms/me/towers/([^/]+)/game", this::dmsGame);
        server.on("POST", "/v4/\\w+/dms/me/towers/([^/]+)/game/turn", this::dmsTurn);
        server.on("POST", "/v4/\\w+/dms/me/towers/([^/]+)/game/(do-over|rewind|resurrect|pay-ahead|reset-expiration)", this::dmsAction);
        server.on("GET", "/v4/\\w+/dms/me/seasons", r -> o("ActiveSeasons", List.of(dmsSeason(state.auth(r)))));
        server.on("GET", "/v4/\\w+/dms/me/seasons/([^/]+)/leaderboard(?:/(\\w+))?",
                r -> o("Leaderboard", board(r, mastersDefeated()), "TotalEntries", mastersDefeated().size()));
        server.on("GET", "/v4/\\w+/dms/me/history/([^/]+)", r -> o("DefeatedMasters", tower(state.auth(r)).defeated));
        // community events
        server.on("GET", "/v4/\\w+/community-events", this::communityEvents);
        server.on("GET", "/v4/\\w+/community-events/([^/]+)/leaderboard(?:/(\\w+))?",
                r -> o("Leaderboard", board(r, eventCurrency()), "TotalEntries", eventCurrency().size()));
        // event lobby and reward inbox
        server.on("GET", "/v4/\\w+/event-lobby/events(?:/([^/]*))?", this::lobby);
        server.on("GET", "/v4/\\w+/reward-inbox/unclaimed(?:/([^/]*))?", this::unclaimed);
        server.on("POST", "/v4/\\w+/reward-inbox/claim/([^/]+)", this::claim);
        // aid
        server.on("GET", "/v4/aid/\\w+/inbox", this::aidInbox);
        server.on("GET", "/v4/aid/\\w+/suggestions", this::aidSuggestions);
        server.on("POST", "/v4/aid/\\w+/(request|send)", this::aidCreate);
        server.on("POST", "/v4/aid/\\w+/accept", this::aidAccept);
    }

    // ------------------------------------------------------------------ shared

    static Map<String, Object> prize(String key, String category, int qty) {
        return o("CommodityKey", key, "CategoryKey", category, "Quantity", qty);
    }

    static String category(String key) {
        return State.BONUS_ROLL.equals(key) ? "BonusRolls" : key;
    }

    private Date dayStart(int offsetDays) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTimeInMillis(ServerClock.now());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return c.getTime();
    }

    private Date seasonEnd() {
        return new Date(seasonStart.getTime() + 30L * 24 * 3600 * 1000);
    }

    /** A leaderboard from a score map: the global one, or ("buddies") the caller and those they played. */
    private List<Object> board(Req r, Map<Long, Integer> scores) {
        User me = state.auth(r);
        String which = r.match.groupCount() >= 2 ? r.p(r.match.groupCount()) : null;
        if ("buddies".equalsIgnoreCase(which)) {
            Set<Long> buddies = server.store.opponents(me.userId);
            scores.keySet().removeIf(id -> id != me.userId && !buddies.contains(id));
        }
        return server.store.ranking(scores, 1, 100);
    }

    /** A solo game (tournament, sit-and-go, tower): player 2 is a placeholder with the given name and id. */
    private Game soloGame(User u, int startContext, long opponentId, String opponentName) {
        Game g = state.newGame(u, null, startContext);
        g.status = 3;
        g.isGameAccepted = true;
        g.player2 = new Player(opponentId);
        g.player2.name = opponentName;
        g.player2.displayName = opponentName;
        return g;
    }

    private void checkCost(Req r, String key, int cost) {
        String expectedKey = r.fStr("ExpectedEntryCommodityKey");
        long expected = r.fLong("ExpectedEntryCost", cost);
        if (expected != cost || expectedKey != null && !expectedKey.equals(key)) {
            throw new ApiError(409, 18001, "The entry cost changed", o("EntryCost", cost, "EntryCommodityKey", key));
        }
    }

    // ------------------------------------------------------------------ tournaments

    private List<Game> tournamentGames(long userId) {
        List<Game> out = new ArrayList<>();
        for (Game g : state.games.values()) {
            if (TOURNAMENT_ID.equals(g.tournamentId) && (userId < 0 || g.player1.userId == userId) && !g.createdDate.before(dayStart(0))) {
                out.add(g);
            }
        }
        return out;
    }

    /** Best finished score of each player in today's tournament. */
    private Map<Long, Integer> tournamentScores() {
        Map<Long, Integer> out = new HashMap<>();
        for (Game g : tournamentGames(-1)) {
            if (g.isOver()) {
                out.merge(g.player1.userId, g.player1.score, Math::max);
            }
        }
        return out;
    }

    private Map<String, Object> tournamentMetadata() {
        return o("Id", TOURNAMENT_ID, "Name", "Daily Tournament", "Description", "Best score of the day wins.",
                "Start", dayStart(0), "End", dayStart(1), "LastEntry", dayStart(1), "Type", 1,
                "EntryCost", List.of(o("Key", State.BONUS_ROLL, "Quantity", 1, "CategoryKey", "BonusRolls")));
    }

    private Map<String, Object> tournament(User u) {
        List<Game> mine = tournamentGames(u.userId);
        int high = 0;
        for (Game g : mine) {
            high = g.isOver() ? Math.max(high, g.player1.score) : high;
        }
        List<Integer> sorted = new ArrayList<>(tournamentScores().values());
        sorted.sort((a, b) -> b - a);
        int grand = sorted.isEmpty() ? 0 : sorted.get(0);
        int place = sorted.size() > 2 ? sorted.get(2) : sorted.isEmpty() ? 0 : sorted.get(sorted.size() - 1);
        List<Object> standings = new ArrayList<>();
        int[][] ranks = {{1, 10}, {3, 5}, {10, 2}};
        for (int[] s : ranks) {
            standings.add(o("Rewards", List.of(o("Key", State.BONUS_ROLL, "Quantity", s[1], "CategoryKey", "BonusRolls")),
                    "RankThreshold", s[0], "RankScore", sorted.size() >= s[0] ? sorted.get(s[0] - 1) : 0));
        }
        return o("PlayerData", o("NumEntries", mine.size(), "HighScore", high, "HasFreeEntry", mine.isEmpty(), "CanUseIncentivizedVideo", false),
                "Standings", standings, "LeaderboardId", TOURNAMENT_ID, "TournamentMetadata", tournamentMetadata(),
                "StandingsDto", o("PlayerHighScore", high, "GrandPrizeScore", grand, "PlaceScore", place, "HonorableMentionScore", sorted.size() > 9 ? sorted.get(9) : 0),
                "LastUpdated", ServerClock.date());
    }

    private Object tournamentGet(Req r) {
        User u = state.auth(r);
        if (!TOURNAMENT_ID.equalsIgnoreCase(r.p(1))) {
            throw new ApiError(404, 18002, "No such tournament");
        }
        return tournament(u);
    }

    private Object tournamentHistory(Req r) {
        User u = state.auth(r);
        List<Object> out = new ArrayList<>();
        Integer best = tournamentScores().get(u.userId);
        if (best != null) {
            int rank = 1;
            for (int s : tournamentScores().values()) {
                rank += s > best ? 1 : 0;
            }
            out.add(o("TournamentMetadata", tournamentMetadata(), "TournamentPlayer", o("Rank", rank, "Score", best, "PrizesWon", new ArrayList<>())));
        }
        return o("TournamentHistory", out);
    }

    /** The first entry of the day is free, later ones cost one bonus roll. */
    private Object tournamentGame(Req r) {
        User u = state.auth(r);
        if (!TOURNAMENT_ID.equalsIgnoreCase(String.valueOf(r.fStr("TournamentId")))) {
            throw new ApiError(404, 18002, "No such tournament");
        }
        int cost = tournamentGames(u.userId).isEmpty() || r.fBool("IncentivizedVideoOverrideCost") ? 0 : 1;
        checkCost(r, State.BONUS_ROLL, cost);
        state.spend(u, State.BONUS_ROLL, cost);
        // opponent id 0: the client takes a game whose opponent is -1 (and is no tower or sit-and-go game) for a local one
        Game g = soloGame(u, (int) r.fLong("StartContext", 0), 0, "Daily Tournament");
        g.kind = "tournament";
        g.tournamentId = TOURNAMENT_ID;
        g.tournamentPricePaid = cost;
        return server.games.response(g, u, null);
    }

    private Object tournamentLeaderboard(Req r) {
        User me = state.auth(r);
        if (!TOURNAMENT_ID.equalsIgnoreCase(r.p(1))) {
            throw new ApiError(404, 18002, "No such leaderboard");
        }
        Map<Long, Integer> scores = tournamentScores();
        int total = scores.size();
        // to invite: the caller's buddies and the players already invited, who haven't played today
        List<Long> invited = tournamentInvites.getOrDefault(TOURNAMENT_ID, new ArrayList<>());
        Set<Long> candidates = new HashSet<>(invited);
        for (Game g : state.games.values()) { // the buddies, as the buddy list has them: whoever the caller plays
            Player p = g.player(me.userId);
            if (p != null && !g.isSolo()) {
                candidates.add(g.other(p).userId);
            }
        }
        List<Object> invites = new ArrayList<>();
        for (long id : candidates) {
            User u = state.users.get(id);
            if (u != null && !scores.containsKey(id)) {
                invites.add(o("UserId", id, "Invited", invited.contains(id), "Player", server.store.userDto(u)));
            }
        }
        return o("Leaderboard", board(r, scores), "InviteList", invites, "TotalEntries", total);
    }

    private Object tournamentInvite(Req r) {
        state.auth(r);
        JsonElement ids = r.f("UserIds");
        List<Long> list = tournamentInvites.computeIfAbsent(r.p(1), k -> new ArrayList<>());
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (state.users.containsKey(id.getAsLong()) && !list.contains(id.getAsLong())) {
                    list.add(id.getAsLong());
                }
            }
        }
        return o();
    }

    private Map<Long, Integer> tournamentSeasonScores() {
        Map<Long, Integer> out = new HashMap<>();
        for (Game g : state.games.values()) {
            if (g.tournamentId != null && g.isOver() && !g.createdDate.before(seasonStart)) {
                out.merge(g.player1.userId, g.player1.score, Integer::sum);
            }
        }
        return out;
    }

    private Map<String, Object> seasonInfo(String key, String name, String tracked) {
        return o("Name", name, "Subtitle", "30 days", "SeasonKey", key, "StartDate", seasonStart, "EndDate", seasonEnd(),
                "TrackedCommodityKey", tracked, "RankRewards", new ArrayList<>());
    }

    private int rankOf(Map<Long, Integer> scores, long userId) {
        Integer mine = scores.get(userId);
        if (mine == null) {
            return 0;
        }
        int rank = 1;
        for (int s : scores.values()) {
            rank += s > mine ? 1 : 0;
        }
        return rank;
    }

    private Map<String, Object> tournamentSeason(User u) {
        int entries = 0;
        int total = 0;
        for (Game g : state.games.values()) {
            if (g.tournamentId != null && g.player1.userId == u.userId && !g.createdDate.before(seasonStart)) {
                entries++;
                total += g.isOver() ? g.player1.score : 0;
            }
        }
        return o("Season", seasonInfo(TOURNAMENT_SEASON, "Tournament Season", null),
                "Player", o("Rank", rankOf(tournamentSeasonScores(), u.userId), "AverageScore", entries == 0 ? 0.0 : (double) total / entries,
                        "TotalRewards", 0, "TotalEntries", entries), "LastUpdated", ServerClock.date());
    }

    // ------------------------------------------------------------------ sit-and-go

    private Object[] tierOf(long id) {
        for (Object[] t : SNG_TIERS) {
            if (((Integer) t[0]) == id) {
                return t;
            }
        }
        throw new ApiError(404, 19001, "No such sit-and-go tier");
    }

    private Map<String, Object> tierMetadata(Object[] t) {
        return o("TierId", t[0], "TierName", t[1], "TierDescription", SNG_PLAYERS + " players, best score wins",
                "EntryCommodityKey", t[2], "EntryCommodityQuantity", t[3],
                "RankRewards", List.of(o("RankMethod", 0, "RankThreshold", 1, "Rewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", (Integer) t[4])))),
                "MaxPlayers", SNG_PLAYERS, "NumFreeEntries", 0);
    }

    private Object sngTiers(Req r) {
        User u = state.auth(r);
        List<Object> out = new ArrayList<>();
        for (Object[] t : SNG_TIERS) {
            long sum = 0;
            int n = 0;
            int today = 0;
            for (Room room : rooms.values()) {
                if (room.tier != (Integer) t[0]) {
                    continue;
                }
                for (Map.Entry<Long, String> e : room.games.entrySet()) {
                    Game g = state.games.get(e.getValue());
                    if (g.isOver()) {
                        sum += g.player1.score;
                        n++;
                    }
                    today += e.getKey() == u.userId && !room.entered.get(e.getKey()).before(dayStart(0)) ? 1 : 0;
                }
            }
            out.add(o("TierMetadata", tierMetadata(t), "AverageScore", n == 0 ? 0 : sum / n, "NumUserEntriesToday", today,
                    "NextEntryCommodityKey", t[2], "NextEntryCommodityQuantity", t[3], "TrophyCupId", t[0]));
        }
        return o("ActiveTiers", out);
    }

    /** Enters the user in the first room of the tier with a free seat (a new room when there is none). */
    private Object sngGame(Req r) {
        User u = state.auth(r);
        Object[] t = tierOf(r.fLong("SitAndGoTierId", -1));
        checkCost(r, (String) t[2], (Integer) t[3]);
        Room room = null;
        for (Room x : rooms.values()) {
            if (x.tier == (Integer) t[0] && x.games.size() < SNG_PLAYERS && !x.games.containsKey(u.userId)) {
                room = x;
                break;
            }
        }
        state.spend(u, (String) t[2], (Integer) t[3]);
        if (room == null) {
            room = new Room();
            room.id = UUID.randomUUID().toString().toUpperCase(Locale.US);
            room.tier = (Integer) t[0];
            rooms.put(room.id, room);
        }
        Game g = soloGame(u, (int) r.fLong("StartContext", 0), -1, t[1] + " Sit & Go");
        g.kind = "sit-and-go";
        g.sitAndGoTierId = room.tier;
        g.sitAndGoRoomId = room.id;
        room.games.put(u.userId, g.gameId);
        room.entered.put(u.userId, ServerClock.date());
        return server.games.response(g, u, null);
    }

    private Map<Long, Integer> roomScores(Room room) {
        Map<Long, Integer> out = new HashMap<>();
        for (Map.Entry<Long, String> e : room.games.entrySet()) {
            Game g = state.games.get(e.getValue());
            out.put(e.getKey(), g.isOver() ? g.player1.score : 0);
        }
        return out;
    }

    private boolean complete(Room room) {
        if (room.games.size() < SNG_PLAYERS) {
            return false;
        }
        for (String id : room.games.values()) {
            if (!state.games.get(id).isOver()) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> entry(Room room, long userId) {
        Object[] t = tierOf(room.tier);
        Game g = state.games.get(room.games.get(userId));
        boolean done = complete(room);
        int rank = rankOf(roomScores(room), userId);
        int status = room.hidden.contains(userId) ? 3 : done ? 2 : g.isOver() ? 1 : 0;
        return o("RoomId", room.id, "EntryDate", room.entered.get(userId), "Status", status, "Rank", rank,
                "NumEntries", room.games.size(), "RewardsWon", done && rank == 1 ? List.of(prize(State.BONUS_ROLL, "BonusRolls", (Integer) t[4])) : new ArrayList<>(),
                "Score", g.player1.score, "SitAndGoTier", tierMetadata(t));
    }

    private Object sngEntries(Req r) {
        User u = state.auth(r);
        List<Object> out = new ArrayList<>();
        int version = 0;
        for (Room room : rooms.values()) {
            if (room.games.containsKey(u.userId) && (r.p(1) == null || room.id.equalsIgnoreCase(r.p(1)) || r.path.contains("recent"))) {
                Map<String, Object> e = entry(room, u.userId);
                version += e.hashCode();
                out.add(e);
            }
        }
        return o("Entries", out, "Version", Integer.toHexString(version));
    }

    private Room room(String id) {
        for (Room x : rooms.values()) {
            if (x.id.equalsIgnoreCase(id)) {
                return x;
            }
        }
        throw new ApiError(404, 19002, "No such room");
    }

    private Object sngHide(Req r) {
        User u = state.auth(r);
        room(r.p(1)).hidden.add(u.userId);
        return o();
    }

    private Object sngLeaderboard(Req r) {
        state.auth(r);
        Room room = room(r.p(1));
        return o("Leaderboard", board(r, roomScores(room)), "TotalEntries", room.games.size());
    }

    // ------------------------------------------------------------------ ranked

    private Map<Long, Integer> rankedWins() {
        Map<Long, Integer> out = new HashMap<>();
        for (Game g : state.games.values()) {
            if (g.isRanked && g.isOver() && g.winningPlayerId > 0) {
                out.merge(g.winningPlayerId, 1, Integer::sum);
            }
        }
        return out;
    }

    private Map<String, Object> rankedSeason(User u) {
        int games = 0;
        int total = 0;
        int matches = 0;
        boolean played = false;
        for (Game g : state.games.values()) {
            played |= g.isRanked && g.player(u.userId) != null;
            if (!g.isRanked || !g.isOver()) {
                continue;
            }
            matches++;
            Player p = g.player(u.userId);
            if (p != null) {
                games++;
                total += p.score;
            }
        }
        // four tiers of three levels (a level a win), then the master tier: reached with a win streak
        List<Object> tiers = new ArrayList<>();
        String[] names = {"Bronze", "Silver", "Gold", "Emerald"};
        for (int i = 0; i < names.length; i++) {
            List<Object> levels = new ArrayList<>();
            for (int l = 0; l < 3; l++) {
                levels.add(o("ThresholdRewards", o("Threshold", o("Wins", 3 * i + l, "WinStreak", 0),
                        "Rewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", 1)))));
            }
            tiers.add(o("Name", names[i], "AnteCost", prize(State.BONUS_ROLL, "BonusRolls", 1),
                    "WinRewards", List.of(prize(State.DIAMOND_DICE, "DiamondDice", 2 + i)), "Levels", levels,
                    "TierThresholdReward", o("Threshold", o("Wins", 3 * i, "WinStreak", 0), "Rewards", new ArrayList<>()),
                    "CompleteGameIncentive", new ArrayList<>()));
        }
        Map<String, Object> masterThreshold = o("Threshold", o("Wins", 12, "WinStreak", 3),
                "Rewards", List.of(prize("VanityFrameRankedMaster", "VanityFrames", 1)));
        tiers.add(o("Name", "Master", "AnteCost", prize(State.BONUS_ROLL, "BonusRolls", 1),
                "WinRewards", List.of(prize(State.DIAMOND_DICE, "DiamondDice", 10)),
                "Levels", List.of(o("ThresholdRewards", masterThreshold)), "TierThresholdReward", masterThreshold,
                "CompleteGameIncentive", new ArrayList<>()));
        return o("Season", o("Name", "Ranked Season", "SeasonKey", RANKED_SEASON, "StartDate", seasonStart, "EndDate", seasonEnd(),
                        "ForfeitTimeMinutes", (int) (state.expiryMillis / 60000), "Tiers", tiers, "MaxOpenGames", RANKED_MAX_OPEN,
                        "TopRankFrameCommodityKey", "VanityFrameRankedLegend"),
                "Player", o("Rank", state.rank(u.userId),
                        "AverageScore", games == 0 ? 0 : total / games, "NumGamesForTotalPoints", games, "HasFreeAnte", !played),
                "Community", o("TotalMatchesPlayed", matches, "NumMasters", 0));
    }

    /**
     * A ranked game: pays the ante (free for the first one) and pairs with another searching player of the season;
     * up to the season's open games at once.
     */
    private Object rankedGame(Req r) {
        User u = state.auth(r);
        if (!RANKED_SEASON.equalsIgnoreCase(String.valueOf(r.fStr("SeasonKey")))) {
            throw new ApiError(404, 20001, "No such season");
        }
        boolean played = false;
        int open = 0;
        for (Game g : state.games.values()) {
            played |= g.isRanked && g.player(u.userId) != null;
            open += g.isRanked && g.player(u.userId) != null && !g.isOver() ? 1 : 0;
        }
        if (open >= RANKED_MAX_OPEN) {
            throw new ApiError(400, 54005, "Too many ranked games");
        }
        int cost = played ? 1 : 0;
        checkCost(r, State.BONUS_ROLL, cost);
        state.spend(u, State.BONUS_ROLL, cost);
        Game g = server.games.pair(u, "ranked", RANKED_SEASON);
        Map<String, Object> ante = o("AnteCost", prize(State.BONUS_ROLL, "BonusRolls", cost),
                "WinRewards", List.of(prize(State.DIAMOND_DICE, "DiamondDice", 2)), "CompleteGameIncentive", new ArrayList<>());
        if (g == null) {
            g = state.newGame(u, null, (int) r.fLong("StartContext", 0));
            g.kind = "ranked";
            g.eventKey = RANKED_SEASON;
            g.isRanked = true;
            g.playerCreatedRankedPlayAnteRewards = ante;
        } else {
            g.player2RankedPlayAnteRewards = ante;
        }
        return server.games.response(g, u, null);
    }

    // ------------------------------------------------------------------ dice master

    Tower tower(User u) {
        return towers.computeIfAbsent(u.userId, k -> {
            Tower t = new Tower();
            String[] place = System.getProperty(TOWER_PLACE, "0,0").split(",");
            t.tier = Integer.parseInt(place[0].trim());
            t.challenge = Integer.parseInt(place[1].trim());
            if (t.challenge > 0) {
                t.highestTier = t.tier;
                t.highestChallenge = t.challenge - 1;
            } else if (t.tier > 0) {
                t.highestTier = t.tier - 1;
                t.highestChallenge = MASTERS[t.tier - 1].length - 1;
            }
            return t;
        });
    }

    private Map<String, Object> towerDto() {
        List<Object> tiers = new ArrayList<>();
        for (int t = 0; t < MASTERS.length; t++) {
            List<Object> challenges = new ArrayList<>();
            for (int m = 0; m < MASTERS[t].length; m++) {
                challenges.add(o("Master", master(t, m), "Rewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", 1 + t)),
                        "MinScore", masterScore(t, m) - scoreSpread(), "MaxScore", masterScore(t, m) + scoreSpread()));
            }
            tiers.add(o("Name", TIER_NAMES[t][0], "MasterChallenges", challenges, "TierRewards", List.of(prize(State.DIAMOND_DICE, "DiamondDice", 5 * (t + 1)))));
        }
        return o("Id", TOWER_ID, "Name", "Dice Master Tower", "Tiers", tiers, "StartDate", seasonStart, "EndDate", seasonEnd(),
                "TowerRewards", new ArrayList<>(), "DynamicChestRewards", new ArrayList<>(), "Skin", o("Properties", towerSkin()));
    }

    /** The score to beat of a master and the spread around it, both scaled by the master scale. */
    static int masterScore(int tier, int challenge) {
        return MASTER_SCORES[tier][challenge] * Integer.getInteger(MASTER_SCALE, 100) / 100;
    }

    static int scoreSpread() {
        return SCORE_SPREAD * Integer.getInteger(MASTER_SCALE, 100) / 100;
    }

    private Map<String, Object> master(int tier, int challenge) {
        return o("Id", "master-" + tier + "-" + challenge, "Name", MASTERS[tier][challenge], "LockedName", "Master " + (challenge + 1) + " of " + TIER_NAMES[tier][0]);
    }

    private Map<String, Object> towerStatus(User u) {
        Tower t = tower(u);
        Game g = t.gameId == null ? null : state.games.get(t.gameId);
        boolean running = g != null && !g.isOver();
        boolean waiting = t.entryStart != null && t.entryStart.after(ServerClock.date());
        return o("TierIndex", t.tier, "MasterChallengeIndex", t.challenge, "PayAheadCost", waiting ? PAY_AHEAD_COST : 0, "CurrentTime", ServerClock.date(),
                "MasterChallengeStatus", running && g.player1.turnCount > 0 ? "InProgress" : "NotStarted",
                "EntryStartTime", t.entryStart == null ? seasonStart : t.entryStart, "EntryEndTime", seasonEnd(),
                "GameEndTime", running ? g.expiration : null, "NeverPlayed", t.highestTier < 0 && (g == null || g.player1.turnCount == 0),
                "GameId", running ? g.gameId : null,
                "StreakCount", t.streak, "HighestDefeatedChallenge", o("TierIndex", t.highestTier, "MasterChallengeIndex", t.highestChallenge),
                "PayAheadCostKey", State.DIAMOND_DICE, "ResurrectionOption", t.lost ? o("Cost", 5, "CostKey", State.DIAMOND_DICE) : null);
    }

    /** The tower with the caller's place and the game against its current master. */
    private Object towers(Req r) {
        User u = state.auth(r);
        towerGame(u);
        return o("Towers", List.of(o("Tower", towerDto(), "Status", towerStatus(u))));
    }

    private void checkTower(Req r) {
        if (!TOWER_ID.equalsIgnoreCase(r.p(1))) {
            throw new ApiError(404, 21001, "No such tower");
        }
    }

    /** The tower game against the master of the user's place, started when there is none running. */
    private Game towerGame(User u) {
        Tower t = tower(u);
        Game g = t.gameId == null ? null : state.games.get(t.gameId);
        if (g != null && !g.isOver()) {
            return g;
        }
        g = soloGame(u, 0, -(100 + t.tier * 10 + t.challenge), MASTERS[t.tier][t.challenge]);
        g.kind = "dms";
        g.isDms = true;
        g.towerId = TOWER_ID;
        t.masterScore = masterScore(t.tier, t.challenge) - scoreSpread() + random.nextInt(2 * scoreSpread() + 1);
        t.gameId = g.gameId;
        return g;
    }

    private Map<String, Object> dmsResponse(User u, Game g) {
        state.refresh(g);
        return o("Game", g, "TowerStatus", towerStatus(u), "CompletedAchievements", new ArrayList<>());
    }

    private Object dmsGame(Req r) {
        User u = state.auth(r);
        checkTower(r);
        return dmsResponse(u, towerGame(u));
    }

    /** Scores a row from five dice the usual way (upper rows, kinds, full house 25, straights 30/40, five of a kind 50, chance). */
    static int categoryScore(int row, int[] dice) {
        int[] counts = new int[7];
        int sum = 0;
        for (int d : dice) {
            counts[d]++;
            sum += d;
        }
        int max = Arrays.stream(counts).max().getAsInt();
        boolean pair = false;
        boolean three = false;
        for (int c : counts) {
            pair |= c == 2;
            three |= c == 3;
        }
        int run = 0;
        int best = 0;
        for (int v = 1; v <= 6; v++) {
            run = counts[v] > 0 ? run + 1 : 0;
            best = Math.max(best, run);
        }
        switch (row) {
            case 6: return max >= 3 ? sum : 0;
            case 7: return max >= 4 ? sum : 0;
            case 8: return pair && three ? 25 : 0;
            case 9: return best >= 4 ? 30 : 0;
            case 10: return best >= 5 ? 40 : 0;
            case 11: return max == 5 ? 50 : 0;
            case 12: return sum;
            default: return row >= 0 && row < 6 ? counts[row + 1] * (row + 1) : 0;
        }
    }

    /**
     * A tower turn {GameId,TurnNumber,Rolls,CategoryId}: the server scores the row from the last roll,
     * deals fresh dice, and after 13 turns compares the total with the master's score.
     */
    private Object dmsTurn(Req r) {
        User u = state.auth(r);
        checkTower(r);
        Tower t = tower(u);
        Game g = t.gameId == null ? null : state.games.get(t.gameId);
        if (g == null || g.isOver() || !g.gameId.equalsIgnoreCase(String.valueOf(r.fStr("GameId")))) {
            throw new ApiError(409, 666, "Not the running tower game", g == null ? null : o("States", List.of(snapshot(u, g), snapshot(u, g))));
        }
        Player p = g.player1;
        long turn = r.fLong("TurnNumber", -1);
        if (turn != p.turnCount && turn != p.turnCount + 1) {
            throw new ApiError(409, 666, "Stale turn", o("States", List.of(snapshot(u, g), snapshot(u, g))));
        }
        JsonElement rolls = r.f("Rolls");
        int[] dice = new int[5];
        if (rolls == null || !rolls.isJsonArray() || rolls.getAsJsonArray().size() == 0) {
            throw new ApiError(400, 21002, "A turn needs its rolls");
        }
        JsonArray last = rolls.getAsJsonArray().get(rolls.getAsJsonArray().size() - 1).getAsJsonArray();
        for (int i = 0; i < 5 && i < last.size(); i++) {
            JsonElement die = State.get(last.get(i).getAsJsonObject(), "Die");
            dice[i] = die == null ? 0 : die.getAsInt();
            if (dice[i] < 1 || dice[i] > 6) {
                throw new ApiError(400, 21003, "Bad die " + dice[i]);
            }
        }
        int row = (int) r.fLong("CategoryId", -1);
        int[] board = State.board(p.state);
        if (board == null) {
            board = new int[13];
            Arrays.fill(board, -1);
        }
        if (row < 0 || row >= 13 || board[row] != -1) {
            throw new ApiError(400, 21004, "That row is taken");
        }
        t.lost = false; // playing on at the tier start after a loss takes the loss: the resurrect offer ends
        g.showRewindPrompt = false; // a rewind offered for this turn lapses once the turn is played (risked)
        board[row] = categoryScore(row, dice);
        JsonObject s = new JsonObject();
        s.add("GameBoard", GameServer.GSON.toJsonTree(board));
        s.add("CurrentTurn", GameServer.GSON.toJsonTree(dice));
        s.add("Rolls", rolls);
        s.addProperty("TurnCount", p.turnCount + 1);
        s.addProperty("TurnOver", true);
        p.state = s;
        p.score = State.total(board);
        p.turnCount++;
        p.stateVersion++;
        p.lastRoll = o("CategoryOrdinal", row, "Points", board[row], "DeviceCount", 1, "Dice", dice);
        g.lastMoveDate = ServerClock.date();
        g.version++;
        List<Object> states = new ArrayList<>();
        states.add(snapshot(u, g));
        // the master's reply: its score climbs turn by turn to its final score
        g.player2.turnCount = p.turnCount;
        g.player2.score = t.masterScore * g.player2.turnCount / State.TURNS;
        g.player2.lastRoll = o("CategoryOrdinal", row, "Points", g.player2.score, "DeviceCount", 1, "Dice", dice);
        g.version++;
        if (p.turnCount >= State.TURNS) {
            p.rolledDice = new int[0];
            g.gameOverDate = ServerClock.date();
            g.currentPlayerId = -1;
            boolean won = p.score > g.player2.score;
            g.status = won ? 4 : 9;
            g.winningPlayerId = won ? u.userId : g.player2.userId;
            // the final state: the game over, with the tower as it stood before the game's result
            states.add(snapshot(u, g));
            Map<String, Object> m = master(t.tier, t.challenge);
            if (won) {
                t.entryStart = new Date(ServerClock.now() + WAIT_MILLIS);
                List<Object> rewards = List.of(prize(State.BONUS_ROLL, "BonusRolls", 1 + t.tier));
                state.add(u, State.BONUS_ROLL, "BonusRolls", 1 + t.tier);
                t.defeated.add(o("Date", ServerClock.date(), "Master", m, "PlayerScore", p.score, "MasterScore", g.player2.score, "Rewards", rewards));
                t.streak++;
                if (t.tier > t.highestTier || t.tier == t.highestTier && t.challenge > t.highestChallenge) {
                    t.highestTier = t.tier;
                    t.highestChallenge = t.challenge;
                }
                if (++t.challenge >= MASTERS[t.tier].length) {
                    state.add(u, State.DIAMOND_DICE, "DiamondDice", 5 * (t.tier + 1));
                    if (t.tier + 1 < MASTERS.length) {
                        t.challenge = 0;
                        t.tier++;
                    } else { // the tower beaten: its last master again
                        t.challenge--;
                    }
                }
            } else { // back to the start of the tier, with a resurrect on offer
                g.lossPosition = o("TierIndex", t.tier, "MasterChallengeIndex", t.challenge);
                t.lost = true;
                t.lostChallenge = t.challenge;
                t.lostStreak = t.streak;
                t.challenge = 0;
                t.streak = 0;
            }
            // the next state: the game against the master of the new place, with the tower after the result
            states.add(snapshot(u, towerGame(u)));
        } else {
            p.rolledDice = state.roll();
            // behind the master after its reply: a rewind is offered on the next turn, once a game
            g.showRewindPrompt = p.score < g.player2.score && !g.gameId.equals(t.rewindOfferedIn);
            if (g.showRewindPrompt) {
                t.rewindOfferedIn = g.gameId;
                g.rewindCost = t.rewinds == 0 ? 0 : REWIND_COST;
                g.rewindCostKey = State.DIAMOND_DICE;
            }
            states.add(snapshot(u, g));
        }
        return o("States", states, "CompletedAchievements", new ArrayList<>());
    }

    /** The game and tower status as they stand now (later changes to the game don't show in it). */
    private JsonElement snapshot(User u, Game g) {
        return GameServer.GSON.toJsonTree(o("Game", state.refresh(g), "TowerStatus", towerStatus(u)));
    }

    /**
     * do-over: fresh dice for the running turn (first free, then DiamondDice); rewind / resurrect:
     * after a loss, pay to play the same master again instead of going back to the tier start;
     * pay-ahead: while the next master waits after a win, pay DiamondDice to open it now;
     * reset-expiration: the current game, nothing to pay.
     */
    private Object dmsAction(Req r) {
        User u = state.auth(r);
        checkTower(r);
        Tower t = tower(u);
        Game g = t.gameId == null ? null : state.games.get(t.gameId);
        switch (r.p(2).toLowerCase(Locale.US)) {
            case "do-over": {
                if (g == null || g.isOver()) {
                    throw new ApiError(409, 666, "No running tower game");
                }
                int used = g.doOversUsed.getOrDefault(u.userId, 0);
                if (used > 0) {
                    state.spend(u, State.DIAMOND_DICE, State.DO_OVER_COST);
                }
                g.doOversUsed.put(u.userId, used + 1);
                g.player1.rolledDice = state.roll();
                g.version++;
                return dmsResponse(u, g);
            }
            case "rewind": {
                if (g == null || g.isOver() || !g.gameId.equals(t.rewindOfferedIn)) {
                    throw new ApiError(409, 21005, "Nothing to rewind");
                }
                if (t.rewinds > 0) {
                    state.spend(u, State.DIAMOND_DICE, REWIND_COST);
                }
                t.rewinds++;
                // the losing game is set aside (as declined, outside the stats) for a fresh one against the same master
                g.status = 2;
                g.gameOverDate = ServerClock.date();
                g.showRewindPrompt = false;
                return dmsResponse(u, towerGame(u));
            }
            case "resurrect": {
                if (!t.lost) {
                    throw new ApiError(409, 21005, "Nothing to undo");
                }
                state.spend(u, State.DIAMOND_DICE, 5);
                t.lost = false;
                t.challenge = t.lostChallenge;
                t.streak = t.lostStreak;
                // the game at the tier start is set aside (as declined) for one against the master lost to
                g.status = 2;
                g.gameOverDate = ServerClock.date();
                return dmsResponse(u, towerGame(u));
            }
            case "pay-ahead": {
                if (t.entryStart != null && t.entryStart.after(ServerClock.date())) {
                    state.spend(u, State.DIAMOND_DICE, PAY_AHEAD_COST);
                    // the wait is skipped: the next master is open from the win on
                    t.entryStart = new Date(t.entryStart.getTime() - WAIT_MILLIS);
                }
                return dmsResponse(u, towerGame(u));
            }
            default:
                return dmsResponse(u, towerGame(u));
        }
    }

    private Map<Long, Integer> mastersDefeated() {
        Map<Long, Integer> out = new HashMap<>();
        for (Map.Entry<Long, Tower> e : towers.entrySet()) {
            if (!e.getValue().defeated.isEmpty()) {
                out.put(e.getKey(), e.getValue().defeated.size());
            }
        }
        return out;
    }

    private Map<String, Object> dmsSeason(User u) {
        Tower t = tower(u);
        int total = 0;
        for (Map<String, Object> d : t.defeated) {
            total += (Integer) d.get("PlayerScore");
        }
        return o("Season", seasonInfo(DMS_SEASON, "Dice Master Season", null),
                "Player", o("Rank", rankOf(mastersDefeated(), u.userId), "AverageScore", t.defeated.isEmpty() ? 0.0 : (double) total / t.defeated.size(),
                        "TotalRewards", t.defeated.size(), "TotalMastersDefeated", t.defeated.size()));
    }

    // ------------------------------------------------------------------ community events

    /** Event currency: one for each finished two-player game since the season started. */
    private Map<Long, Integer> eventCurrency() {
        Map<Long, Integer> out = new HashMap<>();
        for (Game g : state.games.values()) {
            if (g.isOver() && g.status != 2 && !g.isSolo() && g.player2.userId > 0 && !g.createdDate.before(seasonStart)) {
                out.merge(g.player1.userId, 1, Integer::sum);
                out.merge(g.player2.userId, 1, Integer::sum);
            }
        }
        return out;
    }

    private Object communityEvents(Req r) {
        User u = state.auth(r);
        int total = 0;
        for (int v : eventCurrency().values()) {
            total += v;
        }
        List<Object> tiers = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            tiers.add(o("EventCurrencyQuantity", 10 * i, "DonationAmount", 100 * i, "Rewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", i))));
        }
        Map<String, Object> event = o("Name", "Community Dice Drive", "Key", COMMUNITY_KEY, "EndDate", seasonEnd(),
                "CommodityKey", "EventCurrency", "PlayerEventCurrency", eventCurrency().getOrDefault(u.userId, 0), "CommunityEventCurrency", total,
                "CommunityGoalConfig", o("Title", "Finish games together", "Tiers", tiers, "CompletionRewards", List.of(prize(COMMUNITY_DIE, "VanityDice", 1))),
                "PersonalGoalConfig", o("ThresholdRewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", 1)), "ThresholdIncreaseQuantity", 3,
                        "ThresholdCount", 3, "ThresholdBaseQuantity", 3),
                "PropertyGroup", o("Properties", o("TextSettings", o("Title1", "Community Dice Drive", "Body1", "Finish games to fill the goal",
                        "Title2", "Your goal", "BodyHeader2", "Every finished game earns a point",
                        "Body2", "Each step of your goal earns a Bonus Roll; 3 steps qualify you for the community reward",
                        // no FontFamily: this server has no font content to hand out, so the app's own fonts are used
                        "Title3", "The community goal", "Body3", "When everyone together reaches the goal, each qualified player wins the Community dice"))));
        return o("Events", List.of(event), "PendingRewardClaims", !rewards(u).isEmpty());
    }

    /**
     * The downloadable content the community event needs, as entries of the content list: its skin
     * (images, with its colours as metadata), the inline icons of its currency and of its threshold
     * reward, and the die it awards. Each package is a zip at /content/{type}/{key}.zip.
     */
    List<Map<String, Object>> content() {
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(contentItem("CommunityEvent", COMMUNITY_KEY, communityColors()));
        out.add(contentItem("InlineIcons", "EventCurrency", null));
        out.add(contentItem("InlineIcons", State.BONUS_ROLL, null));
        out.add(contentItem("VanityItems", COMMUNITY_DIE, null));
        return out;
    }

    private static Map<String, Object> contentItem(String type, String key, Object metadata) {
        return o("Item", type + ">" + key, "Type", type, "Url", State.baseUrl + "/content/" + type + "/" + key + ".zip", "Metadata", metadata);
    }

    private static final String DARK = "#1b2a49";
    private static final String LIGHT = "#ffffff";
    private static final String GOLD = "#f5a623";
    private static final String BLUE = "#2e7dd7";
    private static final String GREY = "#9aa5b1";

    /** The community event's colours, one per colour of its skin. */
    private static Map<String, Object> communityColors() {
        return o("TimerTextColor", LIGHT, "CommodityInlineColor", GOLD, "TextColor", DARK, "LeaderboardButtonTextColor", LIGHT,
                "LeaderboardButtonPressedTextColor", DARK, "CommunityDisabledTextColor", GREY, "SectionHeaderTextColor", LIGHT,
                "HeaderTextColor", LIGHT, "EventLobbyStrokeColor", BLUE, "EventLobbyFillColor", LIGHT, "TopBannerBackgroundColor", BLUE,
                "ProgressEnabledColor", GOLD, "ProgressDisabledColor", GREY, "TimerBackgroundColor", DARK, "CellBackgroundColor", LIGHT,
                "LeaderboardButtonStrokeColor", DARK, "LeaderboardButtonPressedStrokeColor", DARK, "LeaderboardButtonFillColor", BLUE,
                "LeaderboardButtonPressedFillColor", LIGHT, "BarFillColor", GOLD, "BarColor", GREY, "RewardBlockColor", DARK,
                "RewardBlockTextColor", LIGHT, "CommunityBubbleOutlineColor", BLUE, "CommunityBubbleFillColor", LIGHT,
                "CommunityBubbleTextColor", DARK, "CommunityBubbleSubtextColor", GREY, "BottomCommunityIconColor", GOLD,
                "BackgroundColor", "#eef3fa", "DividerColor", GREY);
    }

    /** The zip of a package the content list names (null for any other): one placeholder image per file the package holds. */
    byte[] contentZip(String type, String key) {
        boolean listed = false;
        for (Map<String, Object> item : content()) {
            listed |= item.get("Item").equals(type + ">" + key);
        }
        if (!listed) {
            return null;
        }
        Map<String, ContentPackages.Image> files = new LinkedHashMap<>();
        int gold = argb(GOLD);
        int blue = argb(BLUE);
        int grey = argb(GREY);
        switch (type) {
            case "CommunityEvent":
                files.put("top_banner_text_image.png", new ContentPackages.Image(240, 48, argb(LIGHT), true));
                files.put("top_banner_background_image.png", new ContentPackages.Image(320, 96, blue, false));
                files.put("community_enabled_image.png", new ContentPackages.Image(48, 48, gold, true));
                files.put("community_disabled_image.png", new ContentPackages.Image(48, 48, grey, true));
                files.put("section_header_background_image.png", new ContentPackages.Image(320, 32, blue, false));
                files.put("header_background_tile.png", new ContentPackages.Image(16, 48, argb(DARK), false));
                files.put("event_lobby_icon.png", new ContentPackages.Image(64, 64, gold, true));
                files.put("ftue_1.png", new ContentPackages.Image(240, 160, blue, true));
                files.put("ftue_2.png", new ContentPackages.Image(240, 160, gold, true));
                files.put("ftue_3.png", new ContentPackages.Image(240, 160, grey, true));
                break;
            case "InlineIcons":
                String[] sizes = {"xs", "s", "m", "l", "xl"};
                int color = key.equals(State.BONUS_ROLL) ? argb("#3cb371") : gold;
                for (int i = 0; i < sizes.length; i++) {
                    files.put("flat_icon_" + sizes[i] + ".png", new ContentPackages.Image(16 + 12 * i, 16 + 12 * i, color, true));
                    files.put("primary_icon_" + sizes[i] + ".png", new ContentPackages.Image(16 + 12 * i, 16 + 12 * i, color, true));
                }
                break;
            default: // a vanity die: its six faces, selected and not
                for (int face = 1; face <= 6; face++) {
                    files.put("die_selected_" + face + ".png", new ContentPackages.Image(64, 64, gold, false));
                    files.put("die_unselected_" + face + ".png", new ContentPackages.Image(64, 64, blue, false));
                }
                break;
        }
        return ContentPackages.zip(files);
    }

    private static int argb(String rgb) {
        return 0xff000000 | Integer.parseInt(rgb.substring(1), 16);
    }

    /** The tower skin's images by slot, each a placeholder at /skins/{tower}/{slot}.png; no title images (the header shows the tower's name). */
    private static final Map<String, ContentPackages.Image> SKIN_IMAGES = new LinkedHashMap<>();
    static {
        SKIN_IMAGES.put("HeaderBackgroundImagePath", new ContentPackages.Image(320, 48, argb(DARK), false));
        SKIN_IMAGES.put("SectionHeaderChevronImagePath", new ContentPackages.Image(16, 16, argb(GOLD), true));
        SKIN_IMAGES.put("AvatarSlotImagePath", new ContentPackages.Image(64, 64, argb(GREY), true));
        SKIN_IMAGES.put("AvatarSlotCompletedImagePath", new ContentPackages.Image(64, 64, argb(GOLD), true));
        SKIN_IMAGES.put("ChallengeButtonImagePath", new ContentPackages.Image(96, 32, argb(BLUE), false));
        SKIN_IMAGES.put("HighestReachedBannerImagePath", new ContentPackages.Image(96, 24, argb(GOLD), false));
        SKIN_IMAGES.put("WinStreakBannerImagePath", new ContentPackages.Image(96, 24, argb(BLUE), false));
        SKIN_IMAGES.put("MainMenuButtonImagePath", new ContentPackages.Image(48, 48, argb(BLUE), true));
        SKIN_IMAGES.put("DmsLobbyBackgroundImagePath", new ContentPackages.Image(320, 64, argb(BLUE), false));
        SKIN_IMAGES.put("DmsLobbyBackgroundImageHighlightPath", new ContentPackages.Image(320, 64, argb(GOLD), false));
        SKIN_IMAGES.put("DmsLobbyTitleImagePath", new ContentPackages.Image(160, 32, argb(GOLD), false));
        SKIN_IMAGES.put("TowerCellTitleHeaderImagePath", new ContentPackages.Image(160, 24, argb(BLUE), false));
        SKIN_IMAGES.put("FtueV2Page1ImagePath", new ContentPackages.Image(240, 160, argb(BLUE), true));
        SKIN_IMAGES.put("FtueV2Page2ImagePath", new ContentPackages.Image(240, 160, argb(GOLD), true));
        SKIN_IMAGES.put("FtueV2Page3ImagePath", new ContentPackages.Image(240, 160, argb(GREY), true));
    }

    /** A tower skin image as a PNG (null for a slot the skin has not). */
    static byte[] skinImage(String tower, String slot) {
        ContentPackages.Image image = TOWER_ID.equals(tower) ? SKIN_IMAGES.get(slot) : null;
        return image == null ? null : ContentPackages.png(image);
    }

    /** The tower skin's properties: its images, colours and texts, with the three pages of the tower's Info; no fonts (the app's own are used). */
    private static Map<String, Object> towerSkin() {
        Map<String, Object> images = new LinkedHashMap<>();
        for (String slot : SKIN_IMAGES.keySet()) {
            images.put(slot, State.baseUrl + "/skins/" + TOWER_ID + "/" + slot + ".png");
        }
        Map<String, Object> colors = o("TowerBackgroundColor", DARK, "TowerBackgroundSecondaryColor", BLUE, "TowerCellInfoBackgroundColor", DARK,
                "TowerCellTitleTextColor", LIGHT, "TowerCellTitleStrokeColor", DARK, "TowerCellTimerColor", GOLD, "TimerBackgroundColor", DARK,
                "TimerTextColor", LIGHT, "ProgressBarPrimaryColor", GOLD, "ProgressBarSecondaryColor", GOLD, "ProgressBarEmptyColor", GREY,
                "ProgressBarBackgroundColor", DARK, "ProgressTextColor", GOLD, "StreakBackgroundPrimaryColor", BLUE, "StreakBackgroundSecondaryColor", DARK,
                "StreakStrokeColor", GOLD, "WinStreakTextColor", LIGHT, "PrimaryTextColor", LIGHT, "SecondaryTextColor", GREY,
                "ChallengeButtonTextColor", LIGHT, "HighestReachedTextColor", DARK, "MainMenuTitleColor", LIGHT, "DmsLobbySubtitleColor", DARK,
                "MainMenuSubtitleTextColor", GREY, "PrizesBackgroundColor", DARK, "DifficultyContainerBackgroundColor", DARK,
                "VsButtonBackgroundColor", BLUE, "AvgScoreTextColor", GOLD);
        Map<String, Object> texts = o("MainMenuSubtitleText", "Beat the masters", "DmsLobbySubtitleText", "Climb the tower, master by master");
        String[][] pages = {
                {"Climb the tower", "Beat a master's score to meet the next one. The next master opens " + WAIT_MILLIS / 3600000
                        + " hours after a win, or at once for " + PAY_AHEAD_COST + " DiamondDice."},
                {"Win prizes", "Each master beaten gives Bonus Rolls, and each tier beaten gives DiamondDice."},
                {"Keep your place", "A loss sends you back to the first master of the tier, unless you pay 5 DiamondDice to play that master again."}};
        for (int i = 0; i < pages.length; i++) {
            texts.put("FtueV2Page" + (i + 1) + "TitleText", pages[i][0]);
            texts.put("FtueV2Page" + (i + 1) + "BodyText", pages[i][1]);
        }
        return o("ImagePaths", images, "ColorSettings", colors, "TextSettings", texts);
    }

    // ------------------------------------------------------------------ event lobby and rewards

    private Object lobby(Req r) {
        User u = state.auth(r);
        List<Object> events = new ArrayList<>();
        events.add(o("Id", 1, "Title", "Daily Tournament", "Subtitle", tournamentGames(u.userId).isEmpty() ? "Free entry today" : "Beat your best",
                "ButtonText", "Play", "DeepLinkUrl", "dice://game/tournament/open?tournamentid=" + TOURNAMENT_ID, "EndTime", dayStart(1),
                "Rewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", 10))));
        events.add(o("Id", 2, "Title", "Sit & Go", "Subtitle", SNG_PLAYERS + " players, best score wins", "ButtonText", "Play",
                "DeepLinkUrl", "dice://game/fastplay/open?tierid=1", "EndTime", seasonEnd(), "Rewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", 3))));
        events.add(o("Id", 3, "Title", "Ranked Season", "Subtitle", "Win to climb", "ButtonText", "Play", "DeepLinkUrl", "dice://game/rankedplay/open",
                "EndTime", seasonEnd(), "Rewards", List.of(prize(State.DIAMOND_DICE, "DiamondDice", 2))));
        events.add(o("Id", 4, "Title", "Dice Master", "Subtitle", "Beat the masters", "ButtonText", "Play", "DeepLinkUrl", "dice://game/dicemaster/open?towerid=" + TOWER_ID,
                "EndTime", seasonEnd(), "Rewards", List.of(prize(State.BONUS_ROLL, "BonusRolls", 1))));
        List<Object> marquees = List.of(o("Id", 1, "Category", "EventLobby", "Title", "Community Dice Drive", "Subtitle", "Finish games together",
                "EndTime", seasonEnd(), "ButtonText", "Go", "DeepLinkUrl", "dice://game/communityevents/open?eventkey=" + COMMUNITY_KEY));
        Map<String, Object> out = o("Marquees", marquees, "Events", events);
        out.put("Version", Integer.toHexString(out.hashCode()));
        return out;
    }

    /** The rewards the user earned and has not claimed: sit-and-go wins, ranked wins, community thresholds (and the start option's gift). */
    private List<Map<String, Object>> rewards(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.games.containsKey(u.userId) && complete(room) && rankOf(roomScores(room), u.userId) == 1) {
                Object[] t = tierOf(room.tier);
                out.add(reward("sng-" + room.id, "SitAndGo", t[1] + " Sit & Go win", room.games.get(u.userId), prize(State.BONUS_ROLL, "BonusRolls", (Integer) t[4])));
            }
        }
        for (Game g : state.games.values()) {
            if (g.isRanked && g.isOver() && g.winningPlayerId == u.userId) {
                out.add(reward("ranked-" + g.gameId, "RankedPlay", "Ranked win", g.gameId, prize(State.DIAMOND_DICE, "DiamondDice", 2)));
            }
        }
        int currency = eventCurrency().getOrDefault(u.userId, 0);
        // the personal goal's thresholds (base 3, each step 3 more than the last): 3, 9, 18
        for (int i = 0; i < 3 && currency >= 3 * (i + 1) + 3 * i * (i + 1) / 2; i++) {
            out.add(reward("community-" + COMMUNITY_KEY + "-" + i, "CommunityEvent", "Community goal " + (i + 1), null, prize(State.BONUS_ROLL, "BonusRolls", 1)));
        }
        // the start option -Dgameserver.inboxReward=N: a support gift of N bonus rolls waits in each user's inbox
        int gift = Integer.getInteger("gameserver.inboxReward", 0);
        if (gift > 0) {
            out.add(reward("gift-" + u.userId, "CustomerService", "A gift from support", null, prize(State.BONUS_ROLL, "BonusRolls", gift)));
        }
        out.removeIf(x -> u.claimedRewards.contains((String) x.get("RewardId")));
        return out;
    }

    private static Map<String, Object> reward(String id, String type, String title, String gameId, Map<String, Object> prize) {
        return o("RewardId", id, "Memo", title, "Rewards", List.of(prize), "ItemType", type,
                "Metadata", gameId == null ? null : "{\"gameId\":\"" + gameId + "\"}", "Title", title);
    }

    private Object unclaimed(Req r) {
        User u = state.auth(r);
        List<Map<String, Object>> list = rewards(u);
        return o("UnclaimedRewards", list, "Version", Integer.toHexString(list.hashCode()));
    }

    @SuppressWarnings("unchecked")
    private Object claim(Req r) {
        User u = state.auth(r);
        for (Map<String, Object> x : rewards(u)) {
            if (((String) x.get("RewardId")).equalsIgnoreCase(r.p(1))) {
                u.claimedRewards.add((String) x.get("RewardId"));
                for (Map<String, Object> p : (List<Map<String, Object>>) x.get("Rewards")) {
                    state.add(u, (String) p.get("CommodityKey"), (String) p.get("CategoryKey"), (Integer) p.get("Quantity"));
                }
                return state.inventory(u);
            }
        }
        throw new ApiError(404, 22001, "No such reward");
    }

    // ------------------------------------------------------------------ aid

    private Map<String, Object> aidDto(Aid a, boolean incoming) {
        User friend = state.users.get(incoming ? a.from : a.to);
        return o("Type", a.request ? "Request" : "Gift", "FriendName", friend == null ? "" : friend.name,
                "CommodityKey", State.BONUS_ROLL, "CommodityNameFormatted", "1 Bonus Roll", "CommodityQuantity", 1,
                "FacebookRequestId", a.id, "FriendFacebookUserId", friend == null ? null : friend.facebookUid);
    }

    private Object aidInbox(Req r) {
        User u = state.auth(r);
        List<Object> received = new ArrayList<>();
        List<Object> requested = new ArrayList<>();
        for (Aid a : aid) {
            if (a.to == u.userId && !a.accepted) {
                (a.request ? requested : received).add(aidDto(a, true));
            }
        }
        return o("AidReceived", received, "AidRequested", requested, "InvitableAidRequested", new ArrayList<>());
    }

    /** Facebook friends (other Facebook users) the caller can ask or give. */
    private Object aidSuggestions(Req r) {
        User u = state.auth(r);
        List<Object> out = new ArrayList<>();
        if (u.facebookAccessToken != null) {
            for (User f : state.users.values()) {
                if (f != u && f.facebookAccessToken != null && f.facebookUid != null) {
                    out.add(o("Id", (int) f.userId, "Name", f.name, "DisplayName", f.name, "LastLoginDate", f.lastSeen,
                            "Type", 1, "FacebookUserId", f.facebookUid));
                }
            }
        }
        return o("Suggestions", out, "InvitableSuggestions", new ArrayList<>());
    }

    private Object aidCreate(Req r) {
        User u = state.auth(r);
        boolean request = "request".equalsIgnoreCase(r.p(1));
        JsonElement ids = r.f("FacebookUserIds");
        int n = 0;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                for (User f : state.users.values()) {
                    if (f != u && id.getAsString().equals(f.facebookUid)) {
                        Aid a = new Aid();
                        String rid = r.fStr("RequestId");
                        a.id = (rid == null ? UUID.randomUUID().toString() : rid) + "_" + f.userId;
                        a.request = request;
                        a.from = u.userId;
                        a.to = f.userId;
                        aid.add(a);
                        n++;
                    }
                }
            }
        }
        if (n == 0) {
            throw new ApiError(404, 4004, "None of these friends play");
        }
        return o();
    }

    /** Accepting a gift credits it; accepting a request sends the asker a gift. Results by request id. */
    private Object aidAccept(Req r) {
        User u = state.auth(r);
        Map<String, Object> results = new TreeMap<>();
        JsonElement ids = r.f("RequestIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Aid found = null;
                for (Aid a : aid) {
                    if (a.id.equals(id.getAsString()) && a.to == u.userId && !a.accepted) {
                        found = a;
                    }
                }
                if (found == null) {
                    results.put(id.getAsString(), o("IsSuccess", false, "Error", o("Code", 404, "Message", "No such request", "HttpCode", 404)));
                    continue;
                }
                found.accepted = true;
                if (found.request) {
                    Aid gift = new Aid();
                    gift.id = UUID.randomUUID().toString();
                    gift.from = u.userId;
                    gift.to = found.from;
                    aid.add(gift);
                } else {
                    state.add(u, State.BONUS_ROLL, "BonusRolls", 1);
                }
                results.put(id.getAsString(), o("IsSuccess", true));
            }
        }
        return o("Results", results);
    }
}
