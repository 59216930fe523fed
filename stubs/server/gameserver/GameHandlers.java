/*
 * Stand-in game server: game list, game creation (pvp by id or name, motd, promoted, phantom,
 * random pairing), game fetch, turns (with resign and decline), do-over, nudge, hide and chat.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Req;
import gameserver.State.Game;
import gameserver.State.Message;
import gameserver.State.Player;
import gameserver.State.User;

import static gameserver.GameServer.o;

class GameHandlers {

    static final long NUDGE_INTERVAL = 3600_000L;
    /** Game kinds that are invitations of one user by another. */
    static final List<String> INVITES = List.of("pvp", "motd", "promoted", "phantom");

    private final GameServer server;
    private final State state;

    GameHandlers(GameServer server, State state) {
        this.server = server;
        this.state = state;
    }

    void register() {
        server.on("POST", "/v2/dice/users/(\\d+)/games", this::list);
        server.on("DELETE", "/v2/dice/users/(\\d+)/games/([^/]+)", this::hide);
        server.on("GET", "/v2/dice/games/([^/]+)", this::get);
        server.on("POST", "/v4/dice/games/(pvp|motd|promoted)", this::createPvp);
        server.on("POST", "/v4/dice/games/random", this::createRandom);
        server.on("POST", "/v4/dice/games/phantom", this::createPhantom);
        server.on("POST", "/v2/dice/games/([^/]+)/turns", this::turn);
        server.on("POST", "/v4/dice/do-over/([^/]+)", this::doOver);
        server.on("POST", "/v2/dice/games/([^/]+)/nudges", this::nudge);
        server.on("GET", "/v2/\\w+/games/([^/]+)/messages", this::messages);
        server.on("POST", "/v2/\\w+/games/([^/]+)/messages", this::sendMessage);
        server.on("PUT", "/v2/\\w+/games/([^/]+)/messages", this::readMessages);
        server.on("POST", "/GameService/ResetMessageCount/([^/]+)/(\\d+)", this::resetCount);
    }

    // ------------------------------------------------------------------ views

    /** V2GameGetResponse for the given user. */
    Map<String, Object> response(Game g, User u, List<Object> completedAchievements) {
        state.refresh(g);
        Player me = g.player(u.userId);
        Object pvp = null;
        if (g.isOver() && me != null && !g.isSolo() && g.other(me).userId > 0) {
            pvp = server.store.pvpStats(u.userId, g.other(me).userId);
        }
        return o("Game", g, "Messages", g.messages, "ProjectedScore", g.projectedScore,
                "CompletedAchievements", completedAchievements == null ? new ArrayList<>() : completedAchievements,
                "SeasonProgress", g.seasonProgress, "Incentives", new ArrayList<>(), "CommunityEventsPvPRewards", new HashMap<>(),
                "PvpStatistics", pvp);
    }

    /**
     * DiceGameSummary (a game-list row) for the given user. Its LastRoll is the game's last move, told with
     * LastMoveDate: the opponent's on the user's turn, else the user's own.
     */
    Map<String, Object> summary(Game g, long userId) {
        state.refresh(g);
        Player me = g.player(userId);
        Player opp = g.other(me);
        return o("Id", g.gameId, "GameId", g.gameId, "PhantomUserId", g.phantomUserId, "Player1", g.player1, "Player2", g.player2,
                "OpponentUserId", opp.userId, "OpponentName", opp.name, "OpponentDisplayName", opp.displayName,
                "OpponentPictureUrlSmall", opp.pictureUrlSmall, "OpponentPictureUrlMedium", opp.pictureUrlMedium,
                "IsYourTurn", !g.isOver() && g.currentPlayerId == userId, "CreatedDate", g.createdDate,
                "LastNudge", g.lastNudge.get(userId), "LastMoveDate", g.lastMoveDate, "LastRoll", g.currentPlayerId == userId ? opp.lastRoll : me.lastRoll,
                "UsersTurn", g.currentPlayerId, "UnreadMessageCount", g.unread.getOrDefault(userId, 0), "Version", g.version,
                "Status", g.status, "WinningPlayerId", g.winningPlayerId, "ResigningPlayerId", g.resigningPlayerId,
                "TournamentId", g.tournamentId, "SitAndGoRoomId", g.sitAndGoRoomId, "SitAndGoTierId", g.sitAndGoTierId,
                "IsPhantom", g.isPhantom, "IsRanked", g.isRanked, "IsDms", g.isDms, "GameOverDate", g.gameOverDate,
                "TurnTimeLimitMinutes", (int) (state.expiryMillis / 60000), "TimeLimitLastTurnDate", g.expiration);
    }

    private Game myGame(Req r, User u, String id) {
        Game g = state.game(id);
        if (g.player(u.userId) == null) {
            throw new ApiError(403, 6005, "Not a player of this game");
        }
        return g;
    }

    // ------------------------------------------------------------------ list, get, hide

    /** ShowGames: every game of the user not hidden; HideGames: the listed ones that are hidden or unknown. */
    private Object list(Req r) {
        User u = state.auth(r);
        if (u.userId != r.pLong(1)) {
            throw new ApiError(403, 4005, "Not your game list");
        }
        List<Object> show = new ArrayList<>();
        for (Game g : state.games.values()) {
            // a tower game no turn was played in is no game of the list (the program lists a tower game once in progress)
            if (g.player(u.userId) != null && !g.hiddenBy.contains(u.userId) && !(g.isDms && !g.isOver() && g.player1.turnCount == 0)) {
                state.expire(g);
                show.add(summary(g, u.userId));
            }
        }
        List<Object> hide = new ArrayList<>();
        JsonElement existing = r.f("ExistingGames");
        if (existing != null && existing.isJsonArray()) {
            for (JsonElement e : existing.getAsJsonArray()) {
                JsonElement id = e.isJsonObject() ? State.get(e.getAsJsonObject(), "GameId") : null;
                if (id == null) {
                    continue;
                }
                Game g = state.games.get(id.getAsString().toUpperCase(Locale.US));
                if (g == null || g.player(u.userId) == null) {
                    hide.add(o("Id", id.getAsString(), "GameId", id.getAsString()));
                } else if (g.hiddenBy.contains(u.userId)) {
                    hide.add(summary(g, u.userId));
                }
            }
        }
        return o("ShowGames", show, "HideGames", hide);
    }

    private Object get(Req r) {
        User u = state.auth(r);
        return response(myGame(r, u, r.p(1)), u, null);
    }

    /** Hides a finished game from the user's list. */
    private Object hide(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(2));
        if (!g.isOver()) {
            throw new ApiError(409, 6013, "The game is still running");
        }
        g.hiddenBy.add(u.userId);
        return o();
    }

    // ------------------------------------------------------------------ creation

    private int startContext(Req r) {
        return (int) r.fLong("StartContext", 0);
    }

    private Object createPvp(Req r) {
        User me = state.auth(r);
        long id = r.fLong("OpponentUserId", 0);
        String name = r.fStr("OpponentName");
        User opp = id > 0 ? state.users.get(id) : name != null && !name.trim().isEmpty() ? state.byName(name) : null;
        return pvp(r, me, opp);
    }

    private Object pvp(Req r, User me, User opp) {
        if (opp == null) {
            throw new ApiError(404, 4004, "User not found");
        }
        if (opp == me) {
            throw new ApiError(400, 6002, "You can't play yourself");
        }
        if (opp.blocked.containsKey(me.userId) || me.blocked.containsKey(opp.userId)) {
            throw new ApiError(403, 6003, "This player can't be invited");
        }
        for (Game g : state.games.values()) {
            if (g.status == 1 && g.player1.userId == me.userId && g.player2.userId == opp.userId && INVITES.contains(g.kind)) {
                throw new ApiError(409, 6004, "You already invited this player");
            }
        }
        Game g = state.newGame(me, opp, startContext(r));
        g.kind = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase(Locale.US);
        return response(g, me, null);
    }

    /** What inviting a Facebook friend who doesn't play yet earns: the Facebook friends list offers it, a phantom game gives it. */
    static final int PHANTOM_INCENTIVE = 2;

    static List<Object> phantomIncentives() {
        return List.of(EventHandlers.prize(State.BONUS_ROLL, "BonusRolls", PHANTOM_INCENTIVE));
    }

    /**
     * The opponent is the user who has that Facebook id (a friend who hasn't signed in yet: a phantom game). The
     * inviter earns the incentive, which the answer's Incentives tell.
     */
    @SuppressWarnings("unchecked")
    private Object createPhantom(Req r) {
        User me = state.auth(r);
        String fbId = r.fStr("PhantomUserId");
        User opp = null;
        for (User u : state.users.values()) {
            if (fbId != null && fbId.equals(u.facebookUid)) {
                opp = u;
            }
        }
        Object answer = pvp(r, me, opp);
        Game g = (Game) ((Map<?, ?>) answer).get("Game");
        g.phantomUserId = fbId;
        state.refresh(g); // a phantom game while the friend hasn't signed in
        if (g.isPhantom) {
            state.add(me, State.BONUS_ROLL, "BonusRolls", PHANTOM_INCENTIVE);
            ((Map<String, Object>) answer).put("Incentives", phantomIncentives());
        }
        return answer;
    }

    /** Joins the oldest game another user is searching with, or opens a searching game (status 8). */
    private Object createRandom(Req r) {
        User me = state.auth(r);
        Game g = pair(me, "random", null);
        if (g == null) {
            g = state.newGame(me, null, startContext(r));
            g.kind = "random";
        }
        return response(g, me, null);
    }

    /**
     * Pairs the user with a searching game of this kind (and event key) opened by someone else; null
     * when there is none. 409 when the user is already searching.
     */
    Game pair(User me, String kind, String eventKey) {
        for (Game g : state.games.values()) {
            if (g.status == 8 && kind.equals(g.kind) && (eventKey == null || eventKey.equals(g.eventKey))) {
                User creator = state.users.get(g.player1.userId);
                // one random search at a time; ranked searches are limited by the season's open games
                if (g.player1.userId == me.userId && !"ranked".equals(kind)) {
                    throw new ApiError(409, 6004, "Already looking for an opponent");
                }
                if (creator == null || creator.userId == me.userId || creator.blocked.containsKey(me.userId) || me.blocked.containsKey(creator.userId)) {
                    continue;
                }
                g.player2 = new Player(me.userId);
                if (g.currentPlayerId == -1) {
                    g.currentPlayerId = me.userId;
                    g.player2.rolledDice = state.roll();
                }
                g.status = 1;
                g.isGameAccepted = true; // both asked for the game: nobody is asked to accept it
                g.version++;
                return g;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ turns

    private ApiError conflict(Game g, User u, String message) {
        return new ApiError(409, 666, message, response(g, u, null));
    }

    /**
     * A turn (or, with Resigned / Declined, a resignation or a declined invitation). A turn must come
     * from the player whose turn it is with that player's StateVersion; otherwise 409 with the game.
     */
    private Object turn(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(1));
        Player p = g.player(u.userId);
        long stateVersion = r.fLong("StateVersion", -1);
        if (r.fBool("Resigned")) {
            if (g.isOver() || stateVersion != p.stateVersion) {
                throw conflict(g, u, "The game changed");
            }
            g.status = 6;
            g.resigningPlayerId = u.userId;
            g.winningPlayerId = g.other(p).userId;
            g.gameOverDate = ServerClock.date();
            g.currentPlayerId = -1;
            p.stateVersion++;
            g.version++;
            return response(g, u, server.store.onGameOver(g, u));
        }
        if (r.fBool("Declined")) {
            if (g.status != 1 || p != g.player2) {
                throw conflict(g, u, "Only an open invitation can be declined");
            }
            g.status = 2;
            g.gameOverDate = ServerClock.date();
            g.currentPlayerId = -1;
            g.version++;
            return response(g, u, null);
        }
        JsonElement posted = r.f("State");
        if (posted != null && posted.equals(p.state) && stateVersion == p.stateVersion - 1) {
            return response(g, u, null); // the same turn sent again (the client retries once): already taken
        }
        if (g.isOver() || g.currentPlayerId != u.userId || stateVersion != p.stateVersion) {
            throw conflict(g, u, "Not your turn or a stale state");
        }
        int[] board = State.board(posted);
        if (board == null) {
            throw new ApiError(400, 6006, "A turn needs a State with a GameBoard");
        }
        int[] before = State.board(p.state);
        p.state = posted;
        p.score = State.total(board);
        p.turnCount++;
        p.stateVersion++;
        p.lastRoll = lastRoll(before, board, posted.getAsJsonObject());
        if (r.fBool("UsedBonusRoll") && state.qty(u, State.BONUS_ROLL) > 0) {
            state.add(u, State.BONUS_ROLL, null, -1);
        }
        g.isUsedBonusRoll = false;
        if (p == g.player2 && g.status == 1) {
            g.status = 3;
            g.isGameAccepted = true;
        }
        g.lastMoveDate = ServerClock.date();
        g.expiration = new Date(g.lastMoveDate.getTime() + state.expiryMillis);
        g.version++;
        List<Object> completed = null;
        if (g.isSolo() ? p.turnCount >= State.TURNS : p == g.player2 && p.turnCount >= State.TURNS) {
            p.rolledDice = new int[0];
            state.finish(g);
            completed = server.store.onGameOver(g, u);
        } else if (g.isSolo()) {
            p.rolledDice = state.roll();
        } else {
            Player next = g.other(p);
            p.rolledDice = new int[0];
            g.currentPlayerId = next.userId;
            if (next.userId > 0) {
                next.rolledDice = state.roll();
            }
        }
        return response(g, u, completed);
    }

    /** LastRoll{CategoryOrdinal,Points,DeviceCount,Dice}: the row filled by this turn and the dice shown. */
    private static Map<String, Object> lastRoll(int[] before, int[] after, JsonObject posted) {
        int row = -1;
        for (int i = 0; i < after.length; i++) {
            int old = before == null || i >= before.length ? -1 : before[i];
            if (after[i] != old && after[i] != -1) {
                row = i;
            }
        }
        JsonElement turn = State.get(posted, "CurrentTurn");
        int[] dice = new int[0];
        if (turn != null && turn.isJsonArray()) {
            JsonArray a = turn.getAsJsonArray();
            dice = new int[a.size()];
            for (int i = 0; i < dice.length; i++) {
                dice[i] = a.get(i).getAsInt();
            }
        }
        return o("CategoryOrdinal", row, "Points", row < 0 ? 0 : after[row], "DeviceCount", 1, "Dice", dice);
    }

    /**
     * Do-over of the current turn: the first one in a game is free, later ones cost DiamondDice, at
     * most three a game. The player gets a fresh pool of dice; bonus rolls spent on the discarded
     * attempt are taken from the inventory.
     */
    private Object doOver(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(1));
        Player p = g.player(u.userId);
        if (g.isOver() || g.currentPlayerId != u.userId) {
            throw conflict(g, u, "Not your turn");
        }
        int used = g.doOversUsed.getOrDefault(u.userId, 0);
        if (used >= State.DO_OVERS_PER_GAME) {
            throw new ApiError(403, 6020, "No do-overs left in this game");
        }
        if (used > 0) {
            state.spend(u, State.DIAMOND_DICE, State.DO_OVER_COST);
        }
        int bonus = (int) Math.min(r.fLong("BonusRollsSpent", 0), state.qty(u, State.BONUS_ROLL));
        if (bonus > 0) {
            state.add(u, State.BONUS_ROLL, null, -bonus);
        }
        g.doOversUsed.put(u.userId, used + 1);
        p.rolledDice = state.roll();
        g.isUsedBonusRoll = false;
        g.version++;
        return response(g, u, null);
    }

    /** Errors 6010 (it's your own turn), 6011 (game over), 6012 (nudged within the last hour). */
    private Object nudge(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(1));
        if (g.isOver()) {
            throw new ApiError(400, 6011, "This game is over.");
        }
        if (g.currentPlayerId == u.userId || g.currentPlayerId <= 0) {
            throw new ApiError(400, 6010, "It's your turn, not your opponent's.");
        }
        Date last = g.lastNudge.get(u.userId);
        if (last != null && ServerClock.now() - last.getTime() < NUDGE_INTERVAL) {
            throw new ApiError(400, 6012, "You already nudged your opponent. Try again later.");
        }
        g.lastNudge.put(u.userId, ServerClock.date());
        return o("GameId", g.gameId);
    }

    // ------------------------------------------------------------------ chat

    private static final Pattern DIGITS = Pattern.compile("(\\d{9,})");

    static Date parseDate(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        Matcher m = DIGITS.matcher(s);
        if (s.contains("Date(") && m.find()) {
            return new Date(Long.parseLong(m.group(1)));
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return fmt.parse(s);
            } catch (ParseException ignored) {
                // next format
            }
        }
        return m.find(0) ? new Date(Long.parseLong(m.group(1))) : null;
    }

    /** The game's messages after AfterId and before BeforeDate, oldest first. */
    private Object messages(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(1));
        long after = -1;
        try {
            after = r.q("AfterId") == null || r.q("AfterId").isEmpty() ? -1 : Long.parseLong(r.q("AfterId"));
        } catch (NumberFormatException ignored) {
            // no lower bound
        }
        Date before = parseDate(r.q("BeforeDate"));
        if (before == null) {
            // fetching the newest messages is how the client reads them (ChatRoom.getMessagesAndMarkRead)
            g.unread.put(u.userId, 0);
        }
        List<Message> out = new ArrayList<>();
        for (Message m : g.messages) {
            if (m.messageId > after && (before == null || m.createdDate.before(before))) {
                out.add(m);
            }
        }
        return out;
    }

    private Object sendMessage(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(1));
        String text = r.fStr("Message");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, 6030, "Empty message");
        }
        Player opp = g.other(g.player(u.userId));
        User to = state.users.get(opp.userId);
        if (to != null && to.blocked.containsKey(u.userId)) {
            throw new ApiError(403, 6031, "This player does not take messages from you");
        }
        return state.addMessage(g, u.userId, opp.userId, text, false);
    }

    /** The caller's unread count for the game becomes UnreadCount (0 when left out). */
    private Object readMessages(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(1));
        g.unread.put(u.userId, (int) Math.max(0, r.fLong("UnreadCount", 0)));
        return o();
    }

    private Object resetCount(Req r) {
        User u = state.auth(r);
        Game g = myGame(r, u, r.p(1));
        if (r.pLong(2) != u.userId) {
            throw new ApiError(403, 4005, "Not your count");
        }
        g.unread.put(u.userId, 0);
        return o();
    }
}
