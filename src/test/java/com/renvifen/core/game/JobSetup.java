package com.renvifen.core.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.Application;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.jarcore.login.datasource.UserCreateResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Setup shared by the game job tests: guests signed up through the program's own UserController
 * against the server stand-in, switching the device user the way a login does, and waiting for the
 * program's background work while its main looper runs.
 */
public final class JobSetup {

    private JobSetup() {
    }

    /** On Home, a person opens the game against {@code opponent} and plays a turn on its board: one roll, on Chance. */
    public static void chanceTurn(start.Host host, String opponent) {
        host.step("tap text:" + opponent);
        host.step("tap id:rollButton");
        host.step("tap id:chancerow");
        host.step("tap id:playButton");
        host.settle(3000);
    }

    /** Starts the server stand-in on its port; waits while another run on this machine still holds the port. */
    public static gameserver.GameServer startServer() throws Exception {
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                return new gameserver.GameServer().start();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** Runs the main looper (program time follows real time) until {@code done} holds; fails after {@code ms}. */
    public static void await(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Background work of earlier tests that never ends (see {@link #inFlight}). */
    private static long endlessWork;

    /**
     * The requests the program has in flight now. Requests of earlier tests stay in Volley's set for
     * good, as their answers went with those tests' loopers; {@link #settle} leaves them aside. So it
     * does a storage write that an earlier test left waiting for good: Robolectric's reset between tests
     * can drop the disk write that the write's apply() waits for; one still running after 2 s is taken
     * as such, and the writes queued behind it on the storage's one thread move to a new pool.
     */
    public static Set<Object> inFlight() {
        long end = System.currentTimeMillis() + 2000;
        while (backgroundWork() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        moveStorageWritesOffAStuckThread();
        endlessWork = backgroundWork();
        Set<?> requests = requests();
        synchronized (requests) {
            return new HashSet<>(requests);
        }
    }

    /**
     * Runs the main looper until every request the program has sent since {@code earlier} was taken
     * is answered and handed to its caller, its storage has written each value it was given (no
     * disk write pending) and its event handlers off the main thread are done (an analytics event's
     * request, prepared there, can rebuild the Preferences instance of the device user), so a late
     * answer or write no longer lands in the cache or the device user; fails after {@code ms}.
     */
    public static void settle(Set<Object> earlier, long ms) {
        Set<?> requests = requests();
        await("the program's requests and storage writes", () -> {
            synchronized (requests) {
                return earlier.containsAll(requests) && backgroundWork() <= endlessWork;
            }
        }, ms);
    }

    /**
     * The storage runs its writes one at a time on one thread, so a write left waiting for good holds
     * up every later write: the storage gets a new pool, made as its manager makes it, and the writes
     * queued behind the stuck one move to it.
     */
    private static void moveStorageWritesOffAStuckThread() {
        Object manager = field(Application.getStorage(), "manager");
        ThreadPoolExecutor stuck = (ThreadPoolExecutor) field(manager, "sExecutor");
        if (stuck.getActiveCount() == 0) {
            return;
        }
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        pool.allowCoreThreadTimeOut(true);
        List<Runnable> queued = new ArrayList<>();
        stuck.getQueue().drainTo(queued);
        ReflectionHelpers.setField(manager, "sExecutor", pool);
        queued.forEach(pool::execute);
    }

    /** Storage writes and event handlers off the main thread that are queued or running. */
    private static long backgroundWork() {
        long work = 0;
        for (Object pool : new Object[]{field(field(Application.getStorage(), "manager"), "sExecutor"),
                field(Application.getEventBus(), "executorService")}) {
            work += ((ThreadPoolExecutor) pool).getTaskCount() - ((ThreadPoolExecutor) pool).getCompletedTaskCount();
        }
        return work;
    }

    private static Set<?> requests() {
        return (Set<?>) field(field(APIAsyncClient.getHttpClient(), "queue"), "mCurrentRequests");
    }

    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up a guest ("skip" on the login picker) and gives it a name; the guest is then the device user. */
    public static UserCreateResponse guest(String name) {
        AtomicReference<Object> created = new AtomicReference<>();
        UserController.createUser(new UserController.LoginListener() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                created.set(loginResponse);
            }

            @Override
            public void onFailure(int error, String message) {
                created.set(error + " " + message);
            }
        });
        await("guest sign-up", () -> created.get() != null, 15000);
        assertTrue("sign-up failed: " + created.get(), created.get() instanceof UserCreateResponse);
        UserCreateResponse user = (UserCreateResponse) created.get();

        UserUpdateRequest rename = new UserUpdateRequest(user.getUserId());
        rename.setName(name);
        AtomicReference<String> renamed = new AtomicReference<>();
        UserController.updateUser(rename, new UserController.UpdateListener() {
            @Override
            public void onSuccess() {
                renamed.set("ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage, String suggestedName) {
                renamed.set(errorCode + " " + errorMessage);
            }
        }, null);
        await("rename", () -> renamed.get() != null, 15000);
        assertTrue("rename failed: " + renamed.get(), "ok".equals(renamed.get()));
        return user;
    }

    /** The given user becomes the device user, as after that user's login. */
    public static void switchTo(UserCreateResponse user) {
        Preferences.set(Application.getContext(), user);
    }

    /** First run done: the tutorial is marked finished, so the start goes to Home. */
    public static void tutorialDone() {
        Preferences.getInstance().setTutorialFinished(Application.getContext());
    }

    /** The device user challenges {@code opponent} by name through GameManager; returns the new game's id. */
    public static String challenge(String opponent) {
        AtomicReference<String> created = new AtomicReference<>();
        GameManager.createGame(opponent, Enums.StartContext.Username, new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                created.set(gameId);
            }

            @Override
            public void onFailure(FailureReason failureReason) {
                created.set("failed");
            }
        });
        await("game created", () -> created.get() != null, 15000);
        assertTrue("game not created", !"failed".equals(created.get()));
        return created.get();
    }

    /** Rolls the dice that are not held, and counts the times all dice were selected. */
    public static class Roller implements com.renvifen.core.newGameMenu.api.v2.DiceGame.RollDelegate {
        public final boolean[] held = new boolean[5];
        public int allSelected;

        @Override
        public boolean onDieCast(int dieIndex, int dieValue, long timeout, int previousDieValue) {
            return !held[dieIndex];
        }

        @Override
        public void onAllSelected() {
            allSelected++;
        }

        @Override
        public void onBonusRollUsed(boolean hasBonusRollsLeft) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
        }
    }

    /**
     * The device user takes a turn through GameManager: the game is fetched, the first roll from
     * the server's pool goes into {@code row}, and the turn is posted.
     */
    public static void deviceTurn(String gameId, com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes row) {
        GameManager.clearCachedGame(gameId);
        GameManager.updateGame(gameId);
        await("game fetched", () -> GameManager.getGame(gameId) != null, 15000);
        com.renvifen.core.newGameMenu.api.v2.DiceGame game = GameManager.getGame(gameId);
        game.prepareTurn(Preferences.getInstance().getUserId());
        game.roll(new Roller(), 5, game.getDevicePlayer(), false);
        int score = com.renvifen.dice.game.ScoreCalculator.calculate(row, game.getCurrentTurn(), game.hasPlayedFiveOfKind(game.getDevicePlayer()));
        AtomicReference<String> posted = new AtomicReference<>();
        GameManager.playTurn(game, game.play(row, score), new com.renvifen.core.game.manager.interfaces.TurnPostListener() {
            @Override
            public void onTurnPosted(String response, java.util.List<com.renvifen.core.achievements.datasource.AchievementWithProgressDto> completedAchievements,
                                     java.util.Map<String, java.util.List<com.renvifen.core.inventory.models.Prize>> prizes,
                                     com.renvifen.core.stats.api.PVPStatsGetResponse pvpStatistics,
                                     com.renvifen.core.game.api.EndGameRewardContext endGameRewardContext) {
                posted.set("ok");
            }

            @Override
            public void onFailure(FailureReason failureReason) {
                posted.set("failed");
            }

            @Override
            public void onConflict(String response) {
                posted.set("conflict");
            }
        });
        await("turn posted", () -> posted.get() != null, 15000);
        assertTrue("turn " + posted.get(), "ok".equals(posted.get()));
    }

    /** A second user on another device, speaking HTTP to the server stand-in. */
    public static class Remote {
        public final long userId;
        public final String name;
        private final String token;
        private final String base;

        private Remote(String base, long userId, String token, String name) {
            this.base = base;
            this.userId = userId;
            this.token = token;
            this.name = name;
        }

        /** The device user, for looking at its state on the server. */
        public static Remote deviceUser(String base) {
            Preferences p = Preferences.getInstance();
            return new Remote(base, p.getUserId(), p.getSessionToken(), p.getName());
        }

        /** Signs up a guest and names it. */
        public static Remote guest(String base, String name) {
            JsonObject d = call(base, null, "POST", "/v2/users/", "{\"IsGuest\":true,\"Game\":0,\"AutoGenerateName\":false}").getAsJsonObject("Data");
            Remote r = new Remote(base, d.get("UserId").getAsLong(), d.get("SessionToken").getAsString(), name);
            r.call("PUT", "/v2/users/" + r.userId + "/", "{\"Name\":\"" + name + "\",\"FacebookTimelineEnabled\":false}");
            return r;
        }

        /** The answer's envelope. */
        public JsonObject call(String method, String path, String body) {
            return call(base, token, method, path, body);
        }

        /** Plays one turn: the first five dice of the pool go into {@code row} (0..12) with {@code points}. */
        public JsonObject playTurn(String gameId, int row, int points) {
            JsonObject game = call("GET", "/v2/dice/games/" + gameId, null).getAsJsonObject("Data").getAsJsonObject("Game");
            JsonObject me = game.getAsJsonObject("Player1").get("UserId").getAsLong() == userId
                    ? game.getAsJsonObject("Player1") : game.getAsJsonObject("Player2");
            int[] board = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
            int turns = 0;
            if (me.has("State") && me.get("State").isJsonObject()) {
                JsonObject state = me.getAsJsonObject("State");
                for (int i = 0; i < 13; i++) {
                    board[i] = state.getAsJsonArray("GameBoard").get(i).getAsInt();
                }
                turns = state.get("TurnCount").getAsInt();
            }
            board[row] = points;
            StringBuilder dice = new StringBuilder();
            StringBuilder cells = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                dice.append(i == 0 ? "" : ",").append(me.getAsJsonArray("RolledDice").get(i).getAsInt());
            }
            for (int i = 0; i < 13; i++) {
                cells.append(i == 0 ? "" : ",").append(board[i]);
            }
            String state = "{\"RollDice\":[true,true,true,true,true],\"TurnOver\":true,\"CurrentTurn\":[" + dice + "],\"Move\":1,"
                    + "\"NeedsToPlay\":true,\"GameBoard\":[" + cells + "],\"TurnCount\":" + (turns + 1) + ",\"GameOver\":false,\"Rolls\":[]}";
            return call("POST", "/v2/dice/games/" + gameId + "/turns",
                    "{\"State\":" + state + ",\"StateVersion\":" + me.get("StateVersion").getAsLong() + ",\"Accepted\":true}");
        }

        /** The first five values of this user's pool in the game. */
        public int[] firstRoll(String gameId) {
            JsonObject game = call("GET", "/v2/dice/games/" + gameId, null).getAsJsonObject("Data").getAsJsonObject("Game");
            JsonObject me = game.getAsJsonObject("Player1").get("UserId").getAsLong() == userId
                    ? game.getAsJsonObject("Player1") : game.getAsJsonObject("Player2");
            int[] dice = new int[5];
            for (int i = 0; i < 5; i++) {
                dice[i] = me.getAsJsonArray("RolledDice").get(i).getAsInt();
            }
            return dice;
        }

        private static JsonObject call(String base, String token, String method, String path, String body) {
            try {
                URL url = new URL(base + path + (path.contains("?") ? "&" : "?") + "c_platform=android&SessionToken=" + (token == null ? "" : token) + "&");
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod(method);
                c.setRequestProperty("Content-Type", "application/json");
                if (body != null) {
                    c.setDoOutput(true);
                    try (OutputStream os = c.getOutputStream()) {
                        os.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = c.getResponseCode();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    in.transferTo(out);
                }
                return JsonParser.parseString(out.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
            } catch (java.io.IOException e) {
                throw new AssertionError(method + " " + path + ": " + e, e);
            }
        }
    }
}
