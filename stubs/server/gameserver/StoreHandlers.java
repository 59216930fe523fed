/*
 * Stand-in game server: inventory, store and purchases, vanity items, stats, XP, PvP statistics,
 * rivals, XP leaderboards and achievements. Stats, XP and server-tracked achievements are computed
 * from the finished games.
 */
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import gameserver.GameServer.ApiError;
import gameserver.GameServer.Req;
import gameserver.State.Game;
import gameserver.State.Player;
import gameserver.State.User;

import static gameserver.GameServer.o;

class StoreHandlers {

    /** One store item: what it credits and what it costs (real money when currency is null). */
    static class Commodity {
        final int id;
        final String sku;
        final String name;
        final String key;
        final String category;
        final int quantity;
        final String currency;
        final int price;
        final float dollars;
        final int priceCategory;

        Commodity(int id, String sku, String name, String key, String category, int quantity, String currency, int price, float dollars, int priceCategory) {
            this.id = id;
            this.sku = sku;
            this.name = name;
            this.key = key;
            this.category = category;
            this.quantity = quantity;
            this.currency = currency;
            this.price = price;
            this.dollars = dollars;
            this.priceCategory = priceCategory;
        }
    }

    /**
     * An achievement: computed from finished games when metric names a stat, else client-tracked. A goal
     * (type 1) unless another type is given (2: an achievement the player claims from the list).
     */
    static class Achievement {
        final int id;
        final String title;
        final String metric;
        final int quantity;
        final boolean serverTracked;
        final int reward;
        final int type;

        Achievement(int id, String title, String metric, int quantity, boolean serverTracked, int reward) {
            this(id, title, metric, quantity, serverTracked, reward, 1);
        }

        Achievement(int id, String title, String metric, int quantity, boolean serverTracked, int reward, int type) {
            this.id = id;
            this.title = title;
            this.metric = metric;
            this.quantity = quantity;
            this.serverTracked = serverTracked;
            this.reward = reward;
            this.type = type;
        }

        /** The reward's commodity and category: bonus rolls unless set. */
        String rewardKey = State.BONUS_ROLL;
        String rewardCategory = "BonusRolls";
        /** 1 (default scope) or 2: a daily goal, counted over the day's finished games and reached again each day. */
        int scope = 1;

        Achievement rewarding(String key, String category) {
            rewardKey = key;
            rewardCategory = category;
            return this;
        }

        Achievement daily() {
            scope = 2;
            return this;
        }

        /** Further rewards the list names after the first (given elsewhere than on a claim). */
        final List<String> shown = new ArrayList<>();

        Achievement alsoShowing(String... keys) {
            shown.addAll(List.of(keys));
            return this;
        }
    }

    /** The social die and frame: an account connected to Facebook owns them (the program equips them after a connect). */
    static final String SOCIAL_DIE = "Social.VanityDice";
    static final String SOCIAL_FRAME = "Social.VanityFrame.1";

    private final GameServer server;
    private final State state;
    final List<Commodity> catalog = new ArrayList<>();
    final List<Achievement> achievements = new ArrayList<>();
    /** Vanity domain -> item keys on offer. */
    final Map<String, List<String>> vanity = new TreeMap<>();
    /** Store order ids already credited (error 15001 on a repeat). */
    private final Set<String> credited = new HashSet<>();
    private final Map<Long, Set<Integer>> reported = new HashMap<>();

    StoreHandlers(GameServer server, State state) {
        this.server = server;
        this.state = state;
        catalog.add(new Commodity(1, "bonus_rolls_10", "10 Bonus Rolls", State.BONUS_ROLL, "BonusRolls", 10, null, 0, 0.99f, 1));
        catalog.add(new Commodity(2, "diamond_dice_25", "25 Diamond Dice", State.DIAMOND_DICE, "DiamondDice", 25, null, 0, 1.99f, 1));
        catalog.add(new Commodity(10, "diamond_dice_60", "60 Diamond Dice", State.DIAMOND_DICE, "DiamondDice", 60, null, 0, 3.99f, 1));
        catalog.add(new Commodity(8, "bonus_rolls_25", "25 Bonus Rolls", State.BONUS_ROLL, "BonusRolls", 25, null, 0, 1.99f, 1));
        catalog.add(new Commodity(9, "bonus_rolls_60", "60 Bonus Rolls", State.BONUS_ROLL, "BonusRolls", 60, null, 0, 3.99f, 1));
        catalog.add(new Commodity(3, "no_ads", "Remove Ads", "NoAds", "Advertisements", 1, null, 0, 2.99f, 0));
        catalog.add(new Commodity(4, "bonus_rolls_5_dd", "5 Bonus Rolls", State.BONUS_ROLL, "BonusRolls", 5, State.DIAMOND_DICE, 5, 0, 1));
        catalog.add(new Commodity(5, "scratcher_dd", "Scratcher", "UnknownScratcher", "Scratchers", 1, State.DIAMOND_DICE, 3, 0, 1));
        // the prize a winning scratcher redeems: priced in one scratcher
        catalog.add(new Commodity(6, "scratcher_prize_3", "3 Bonus Rolls", State.BONUS_ROLL, "BonusRolls", 3, "UnknownScratcher", 1, 0, 1));
        catalog.add(new Commodity(7, "scratcher_1", "Scratcher", "UnknownScratcher", "Scratchers", 1, null, 0, 0.99f, 1));
        catalog.add(new Commodity(11, "scratcher_3", "3 Scratchers", "UnknownScratcher", "Scratchers", 3, null, 0, 1.99f, 1));
        // vanity dice unlocked with game currency
        catalog.add(new Commodity(12, "vanity_dice_ruby", "Ruby Dice", "VanityDice.Ruby", "VanityDice", 1, State.DIAMOND_DICE, 5, 0, 1));
        catalog.add(new Commodity(13, "vanity_dice_gold", "Gold Dice", "VanityDice.Gold", "VanityDice", 1, State.DIAMOND_DICE, 8, 0, 1));
        achievements.add(new Achievement(1, "First Game", "GamesPlayed", 1, true, 1));
        achievements.add(new Achievement(2, "First Win", "Wins", 1, true, 2));
        achievements.add(new Achievement(3, "Five Wins", "Wins", 5, true, 5));
        achievements.add(new Achievement(4, "200 Club", "HighScore", 200, true, 3));
        achievements.add(new Achievement(5, "Five of a Kind", "FiveOfAKinds", 1, true, 2));
        achievements.add(new Achievement(6, "Bonus Hunter", "UpperBonuses", 3, true, 3));
        achievements.add(new Achievement(7, "Bonus Roller", "BonusRollsUsed", 10, false, 2));
        // its rewards list the social die and frame too: they are the connected account's (see social)
        achievements.add(new Achievement(8, "Connect to Facebook", "FBConnect", 1, true, 2, 2).alsoShowing(SOCIAL_DIE, SOCIAL_FRAME));
        // the vanity dice on sale are also the rewards of achievements
        achievements.add(new Achievement(9, "Ruby Roller", "Wins", 3, true, 1).rewarding("VanityDice.Ruby", "VanityDice"));
        achievements.add(new Achievement(10, "Golden Fives", "FiveOfAKinds", 3, true, 1).rewarding("VanityDice.Gold", "VanityDice"));
        achievements.add(new Achievement(11, "Daily Game", "daily.GamesPlayed", 1, true, 1).daily());
        // the frames are achievements' rewards: a frame's levels (FrameName, FrameLevel) one after the other
        achievements.add(new Achievement(12, "Silver Lining", "Wins", 5, true, 1).rewarding("VanityFrame.Silver.1", "VanityFrames"));
        achievements.add(new Achievement(13, "Silver Streak", "Wins", 10, true, 1).rewarding("VanityFrame.Silver.2", "VanityFrames"));
        achievements.add(new Achievement(14, "Golden Games", "GamesPlayed", 10, true, 1).rewarding("VanityFrame.Gold.1", "VanityFrames"));
        vanity.put("VanityDice", new ArrayList<>(List.of("VanityDice.Classic", "VanityDice.Ruby", "VanityDice.Gold", SOCIAL_DIE)));
        vanity.put("VanityFrames", new ArrayList<>(List.of(SOCIAL_FRAME, "VanityFrame.Silver.1", "VanityFrame.Silver.2", "VanityFrame.Gold.1")));
    }

    void register() {
        server.on("GET", "/v3/inventory/\\w+", r -> state.inventory(social(state.auth(r))));
        server.on("POST", "/v3/inventory/\\w+", this::credit);
        server.on("GET", "/v3/inventory/\\w+/(\\d+)/([^/]+)", this::domainInventory);
        server.on("POST", "/v3/iap/\\w+/all", this::products);
        server.on("POST", "/v3/iap/\\w+", this::purchase);
        server.on("POST", "/v3/iap/\\w+/internal", this::internalPurchase);
        server.on("GET", "/v4/vanity/\\w+", r -> equipped(state.auth(r)));
        server.on("POST", "/v4/vanity/\\w+", this::equip);
        server.on("DELETE", "/v4/vanity/\\w+", this::unequip);
        server.on("GET", "/v4/commodity-list/\\w+/([^/]+)", this::commodityList);
        server.on("GET", "/v4/\\w+/stats/([-0-9,]+)", this::stats);
        server.on("GET", "/v4/xp/\\w+", this::xp);
        server.on("GET", "/v4/xp/\\w+/(buddies)?leaderboard", this::xpLeaderboard);
        server.on("GET", "/pvpstatistics/\\w+/(\\d+)/(\\d+)", r -> pvpStats(state.auth(r).userId == r.pLong(1) ? r.pLong(1) : -1, r.pLong(2)));
        server.on("GET", "/v4/\\w+/rivals", this::rivals);
        server.on("GET", "/v4/achievements/\\w+", r -> achievementsResponse(state.auth(r)));
        server.on("GET", "/v4/achievements/\\w+/manifest", r -> o("Achievements", achievementList(null)));
        server.on("POST", "/v4/achievements/\\w+/progress", this::progress);
        server.on("POST", "/v4/achievements/\\w+/complete", this::complete);
    }

    // ------------------------------------------------------------------ inventory and store

    /** Credits the social die and frame once the account is connected to Facebook (once each). */
    private User social(User u) {
        if (u.facebookAccessToken != null) {
            for (String key : List.of(SOCIAL_DIE, SOCIAL_FRAME)) {
                if (credited.add("social:" + u.userId + ":" + key)) {
                    state.add(u, key, key.equals(SOCIAL_DIE) ? "VanityDice" : "VanityFrames", 1);
                }
            }
        }
        return u;
    }

    private Object domainInventory(Req r) {
        state.auth(r);
        User u = social(state.user(r.pLong(1)));
        String domain = r.p(2);
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Integer> e : u.inventory.entrySet()) {
            if (domain.equalsIgnoreCase(u.categories.get(e.getKey())) && e.getValue() > 0) {
                items.add(State.lineItem(e.getKey(), domain, e.getValue()));
            }
        }
        return o("Items", items, "Subscriptions", new ArrayList<>(), "Gifts", new ArrayList<>());
    }

    /**
     * CommodityCreditRequest {CommodityId,CommodityKey,Quantity,Memo,LedgerEntryType,ReferenceId}:
     * adds the quantity (a negative one is a debit and needs the balance); a ReferenceId counts once ("0", which
     * every rewarded-video credit sends, refers to nothing).
     */
    private Object credit(Req r) {
        User u = state.auth(r);
        String key = r.fStr("CommodityKey");
        if (key == null) {
            long id = r.fLong("CommodityId", -1);
            for (Commodity c : catalog) {
                key = c.id == id ? c.key : key;
            }
        }
        if (key == null) {
            throw new ApiError(400, 7002, "CommodityKey needed");
        }
        String ref = r.fStr("ReferenceId");
        if (ref != null && !"0".equals(ref) && !credited.add("ref:" + ref)) {
            throw new ApiError(409, 15001, "Already credited");
        }
        int qty = (int) r.fLong("Quantity", 0);
        if (qty < 0) {
            state.spend(u, key, -qty);
        } else {
            String category = EventHandlers.category(key);
            for (Commodity c : catalog) {
                category = c.key.equals(key) ? c.category : category;
            }
            state.add(u, key, category, qty);
        }
        return state.inventory(u);
    }

    private Map<String, Object> storeCommodity(Commodity c) {
        return o("CategoryKey", c.category, "CommodityKey", c.key, "CommodityId", c.id, "CommodityPriceId", c.id,
                "Name", c.name, "Quantity", c.quantity, "SortOrder", c.id,
                "DenominationCommodityKey", c.currency == null ? "USD" : c.currency,
                "DenominationCommodityCategoryKey", c.currency == null ? "IAPCurrency"
                        : State.DIAMOND_DICE.equals(c.currency) ? "DiamondDice" : "Scratchers",
                "Price", c.currency == null ? c.dollars : (float) c.price, "PriceCategory", c.priceCategory,
                "IapSku", c.sku, "Sku", c.sku, "IsConsumable", !"NoAds".equals(c.key),
                "LocalizedPrice", c.currency == null ? String.format(java.util.Locale.US, "$%.2f", c.dollars) : null,
                "Credits", new ArrayList<>(), "Metadata", new TreeMap<>());
    }

    /**
     * The storefronts (the price categories 22-33 of the program's StoreFront) and the currencies their places
     * spend: the gameboard's bonus rolls, the Dice Master's Diamond Dice, the ranked ante, the entry fees...
     */
    static final Map<Integer, List<String>> STOREFRONTS = new TreeMap<>();

    static {
        List<String> rolls = List.of(State.BONUS_ROLL);
        List<String> diamonds = List.of(State.DIAMOND_DICE);
        List<String> both = List.of(State.BONUS_ROLL, State.DIAMOND_DICE);
        List<List<String>> spent = List.of(rolls, diamonds, diamonds, diamonds, diamonds, rolls, rolls, both, rolls, both, both, diamonds);
        for (int i = 0; i < spent.size(); i++) {
            STOREFRONTS.put(22 + i, spent.get(i));
        }
    }

    /**
     * ProductListGetResponse: the catalog grouped by price category, and the storefronts. A storefront offers
     * the SKUs the request's StorefrontVariableValues expose for it (its Leanplum variable, SKUs with commas);
     * with none exposed, the packs of its currency when -Dgameserver.storefronts names it (or says "all").
     * Each offer has a price id of its own: the commodity's id times 100 plus the storefront.
     */
    private Object products(Req r) {
        state.auth(r);
        Map<String, List<Object>> categories = new TreeMap<>();
        for (Commodity c : catalog) {
            categories.computeIfAbsent(String.valueOf(c.priceCategory), k -> new ArrayList<>()).add(storeCommodity(c));
        }
        JsonElement exposed = r.f("StorefrontVariableValues");
        List<String> stocked = List.of(System.getProperty("gameserver.storefronts", "").split(","));
        for (Map.Entry<Integer, List<String>> front : STOREFRONTS.entrySet()) {
            String category = String.valueOf(front.getKey());
            JsonElement skus = exposed != null && exposed.isJsonObject() ? State.get(exposed.getAsJsonObject(), category) : null;
            List<String> offered = skus == null || skus.isJsonNull() ? List.of() : List.of(skus.getAsString().split("\\s*,\\s*"));
            boolean byCurrency = String.join("", offered).isEmpty() && (stocked.contains("all") || stocked.contains(category));
            for (Commodity c : catalog) {
                if (c.currency == null && (offered.contains(c.sku) || byCurrency && front.getValue().contains(c.key))) {
                    Map<String, Object> offer = storeCommodity(c);
                    offer.put("CommodityPriceId", c.id * 100 + front.getKey());
                    offer.put("PriceCategory", front.getKey());
                    categories.computeIfAbsent(category, k -> new ArrayList<>()).add(offer);
                }
            }
        }
        return o("PriceCategories", categories);
    }

    private Map<String, Object> purchaseResponse(User u, Commodity c) {
        state.add(u, c.key, c.category, c.quantity);
        List<Object> purchased = new ArrayList<>();
        purchased.add(storeCommodity(c));
        return o("Inventory", state.inventory(u).get("Items"), "Gifts", new ArrayList<>(), "PurchasedItems", purchased);
    }

    /**
     * A store receipt (the billing stand-in's purchase JSON): credits the item of its productId once
     * per orderId (or purchaseToken); a repeat answers 15001.
     */
    private Object purchase(Req r) {
        User u = state.auth(r);
        String receipt = r.fStr("StoreReceiptData");
        JsonObject json;
        try {
            json = JsonParser.parseString(receipt).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, 15002, "Unreadable receipt");
        }
        JsonElement sku = State.get(json, "productId");
        JsonElement order = State.get(json, "orderId");
        if (order == null) {
            order = State.get(json, "purchaseToken");
        }
        Commodity c = null;
        for (Commodity x : catalog) {
            if (x.sku != null && sku != null && x.sku.equals(sku.getAsString())) {
                c = x;
            }
        }
        if (c == null) {
            throw new ApiError(404, 15003, "Unknown product");
        }
        String id = order == null ? receipt : order.getAsString();
        if (!credited.add(id)) {
            throw new ApiError(409, 15001, "Already credited");
        }
        u.spent += c.dollars;
        return purchaseResponse(u, c);
    }

    /** Buying with game currency: debits the price from the inventory, then credits the item. */
    private Object internalPurchase(Req r) {
        User u = state.auth(r);
        long priceId = r.fLong("CommodityPriceId", -1);
        for (Commodity c : catalog) {
            if (c.id == priceId && c.currency != null) {
                state.spend(u, c.currency, c.price);
                return purchaseResponse(u, c);
            }
        }
        throw new ApiError(404, 15003, "Unknown price");
    }

    private Object equipped(User u) {
        return o("Items", new TreeMap<>(u.equipped));
    }

    private Object equip(Req r) {
        User u = social(state.auth(r));
        String domain = r.fStr("VanityItem");
        String key = r.fStr("CommodityKey");
        if (domain == null || key == null) {
            throw new ApiError(400, 16001, "VanityItem and CommodityKey needed");
        }
        if (state.qty(u, key) <= 0) {
            throw new ApiError(403, 16002, "You don't own " + key);
        }
        u.equipped.put(domain, key);
        return equipped(u);
    }

    private Object unequip(Req r) {
        User u = state.auth(r);
        String domain = r.q("VanityItem") != null ? r.q("VanityItem") : r.fStr("VanityItem");
        if (domain == null || u.equipped.remove(domain) == null) {
            throw new ApiError(404, 16003, "Nothing equipped there");
        }
        return equipped(u);
    }

    private Object commodityList(Req r) {
        User u = social(state.auth(r));
        List<Object> out = new ArrayList<>();
        for (String key : vanity.getOrDefault(r.p(1), Collections.emptyList())) {
            out.add(o("CommodityName", vanityName(key, r.p(1)), "CommodityKey", key,
                    "UnlockDate", state.qty(u, key) > 0 ? u.created : null, "Metadata", frameMetadata(key, r.p(1))));
        }
        return out;
    }

    /** A vanity item's name: its key's part that isn't the domain, a frame's with its level (VanityFrame.Silver.2: Silver 2). */
    static String vanityName(String key, String domain) {
        String[] parts = key.split("\\.");
        String name = parts[0].startsWith("Vanity") && parts.length > 1 ? parts[1] : parts[0];
        Map<String, Object> frame = frameMetadata(key, domain);
        return frame == null ? name : name + " " + frame.get("FrameLevel");
    }

    /** A frame's metadata {FrameName,FrameLevel}: its key ends in its level; null for anything else. */
    static Map<String, Object> frameMetadata(String key, String domain) {
        String[] parts = key.split("\\.");
        if (!"VanityFrames".equals(domain) || parts.length < 2 || !parts[parts.length - 1].matches("\\d+")) {
            return null;
        }
        return o("FrameName", parts[0].startsWith("Vanity") ? parts[1] : parts[0], "FrameLevel", Integer.parseInt(parts[parts.length - 1]));
    }

    // ------------------------------------------------------------------ stats and XP

    /** Per-user numbers over the finished games, as the Stats DTO names them, plus achievement metrics. */
    Map<String, Object> statsOf(long userId) {
        List<Game> games = state.finishedGames(userId);
        int wins = 0, high = 0, low = 0, total = 0, multi = 0, bonuses = 0, k3 = 0, k4 = 0, fh = 0, ss = 0, ls = 0, k5 = 0;
        List<String> lastTen = new ArrayList<>();
        for (Game g : games) {
            Player p = g.player(userId);
            wins += g.winningPlayerId == userId ? 1 : 0;
            high = Math.max(high, p.score);
            low = low == 0 ? p.score : Math.min(low, p.score);
            total += p.score;
            lastTen.add(0, String.valueOf(p.score));
            int[] b = State.board(p.state);
            if (b != null && b.length >= 13) {
                int upper = 0;
                int fifties = 0;
                for (int i = 0; i < 13; i++) {
                    upper += i < 6 && b[i] > 0 ? b[i] : 0;
                    fifties += i != 11 && b[i] >= 50 ? 1 : 0;
                }
                bonuses += upper >= 63 ? 1 : 0;
                k3 += b[6] > 0 ? 1 : 0;
                k4 += b[7] > 0 ? 1 : 0;
                fh += b[8] > 0 ? 1 : 0;
                ss += b[9] > 0 ? 1 : 0;
                ls += b[10] > 0 ? 1 : 0;
                k5 += b[11] > 0 ? 1 : 0;
                multi += b[11] > 0 && fifties > 0 ? 1 : 0;
            }
        }
        int n = games.size();
        float d = Math.max(1, n) / 100f;
        return o("Wins", wins, "TotalGames", n, "NumberOfGamesPlayed", n, "HighestScore", high, "LowestScore", low,
                "AverageScore", n == 0 ? 0 : total / n, "TotalScore", total,
                "LastTenGames", lastTen.isEmpty() ? null : String.join(",", lastTen.subList(0, Math.min(10, lastTen.size()))),
                "MultiFiveOfAKindGames", multi, "UpperBonusesPct", bonuses / d, "ThreeOfAKindsPct", k3 / d,
                "FourOfAKindsPct", k4 / d, "FullHousesPct", fh / d, "SmallStraightsPct", ss / d, "LargeStraightsPct", ls / d,
                "YahtzeesPct", k5 / d, "LastFetched", ServerClock.date(),
                // achievement metrics (not Stats fields)
                "GamesPlayed", n, "HighScore", high, "FiveOfAKinds", k5, "UpperBonuses", bonuses);
    }

    private Object stats(Req r) {
        state.auth(r);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : r.p(1).split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            long uid = Long.parseLong(id);
            if (state.users.containsKey(uid)) {
                Map<String, Object> s = statsOf(uid);
                for (String k : new String[]{"GamesPlayed", "HighScore", "FiveOfAKinds", "UpperBonuses"}) {
                    s.remove(k);
                }
                out.put(id, o("Stats", s, "Behaviors", new ArrayList<>()));
            }
        }
        return out;
    }

    private Object xp(Req r) {
        User me = state.auth(r);
        Map<String, Integer> out = new LinkedHashMap<>();
        String ids = r.q("Ids");
        if (ids == null || ids.isEmpty()) {
            ids = String.valueOf(me.userId);
        }
        for (String id : ids.split(",")) {
            try {
                User u = state.users.get(Long.parseLong(id.trim()));
                if (u != null) {
                    out.put(String.valueOf(u.userId), state.xp(u));
                }
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        return o("XpByUser", out);
    }

    Map<String, Object> userDto(User u) {
        return o("UserId", u.userId, "Name", u.name, "DisplayName", u.name, "PictureUrlSmall", u.pictureUrl("small"),
                "PictureUrlMedium", u.pictureUrl("medium"), "Level", state.level(u), "RankedPlayRank", state.rank(u.userId));
    }

    /** The users the given one finished a game with. */
    Set<Long> opponents(long userId) {
        Set<Long> out = new HashSet<>();
        for (Game g : state.finishedGames(userId)) {
            out.add(g.other(g.player(userId)).userId);
        }
        return out;
    }

    /** Ranked entries {UserId,Rank,Score,Player} from a user -> score map, highest first, ranks 1-based. */
    List<Object> ranking(Map<Long, Integer> scores, long start, long end) {
        List<Map.Entry<Long, Integer>> list = new ArrayList<>(scores.entrySet());
        list.sort((a, b) -> b.getValue() != a.getValue().intValue() ? Integer.compare(b.getValue(), a.getValue()) : Long.compare(a.getKey(), b.getKey()));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i + 1 < start || i + 1 > end) {
                continue;
            }
            User u = state.users.get(list.get(i).getKey());
            out.add(o("UserId", u.userId, "Rank", i + 1, "DisplayRank", i + 1, "Score", list.get(i).getValue(), "Player", userDto(u),
                    "RankFormatted", String.valueOf(i + 1), "ScoreFormatted", String.valueOf(list.get(i).getValue())));
        }
        return out;
    }

    private static long num(String s, long def) {
        try {
            return s == null || s.isEmpty() ? def : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Object xpLeaderboard(Req r) {
        User me = state.auth(r);
        Map<Long, Integer> scores = new HashMap<>();
        Set<Long> who = r.p(1) != null ? opponents(me.userId) : state.users.keySet();
        for (long id : who) {
            if (state.users.containsKey(id)) {
                scores.put(id, state.xp(state.users.get(id)));
            }
        }
        scores.put(me.userId, state.xp(me));
        long start = num(r.q("Start"), 1);
        long end = num(r.q("End"), 100);
        if ("true".equalsIgnoreCase(r.q("AroundUser"))) {
            List<Object> all = ranking(scores, 1, Long.MAX_VALUE);
            for (int i = 0; i < all.size(); i++) {
                if (((Map<?, ?>) all.get(i)).get("UserId").equals(me.userId)) {
                    long span = Math.max(0, end - start);
                    start = Math.max(1, i + 1 - span / 2);
                    end = start + span;
                }
            }
        }
        return o("Leaderboard", ranking(scores, start, end), "TotalEntries", scores.size());
    }

    /** PVPStatsGetResponse between two users, from their finished games. */
    Map<String, Object> pvpStats(long userId, long opponentId) {
        if (userId < 0) {
            throw new ApiError(403, 4005, "Only your own statistics");
        }
        int wins = 0, losses = 0, forfeits = 0, n = 0, high = 0, low = 0, total = 0, oHigh = 0, oLow = 0, oTotal = 0, combined = 0, streak = 0;
        int close = 0;
        Date since = null;
        Map<String, Object> closest = null;
        Map<String, Object> blowout = null;
        int closestDiff = Integer.MAX_VALUE;
        int blowoutDiff = -1;
        for (Game g : state.finishedGames(userId)) {
            Player me = g.player(userId);
            Player opp = g.other(me);
            if (opp.userId != opponentId) {
                continue;
            }
            n++;
            since = since == null ? g.createdDate : since;
            boolean won = g.winningPlayerId == userId;
            boolean lost = g.winningPlayerId == opponentId;
            wins += won ? 1 : 0;
            losses += lost && g.resigningPlayerId != userId ? 1 : 0;
            forfeits += g.resigningPlayerId == userId ? 1 : 0;
            streak = won ? Math.max(streak, 0) + 1 : lost ? Math.min(streak, 0) - 1 : 0;
            high = Math.max(high, me.score);
            low = n == 1 ? me.score : Math.min(low, me.score);
            total += me.score;
            oHigh = Math.max(oHigh, opp.score);
            oLow = n == 1 ? opp.score : Math.min(oLow, opp.score);
            oTotal += opp.score;
            combined = Math.max(combined, me.score + opp.score);
            int diff = Math.abs(me.score - opp.score);
            close += diff <= 10 ? 1 : 0;
            if (diff < closestDiff) {
                closestDiff = diff;
                closest = o("Score", me.score, "OpponentScore", opp.score, "CreationDate", g.createdDate);
            }
            if (diff > blowoutDiff) {
                blowoutDiff = diff;
                blowout = o("Score", me.score, "OpponentScore", opp.score, "CreationDate", g.createdDate);
            }
        }
        return o("LastFetched", ServerClock.date(), "RivalsSince", since, "Wins", wins, "Losses", losses, "Forfeits", forfeits,
                "TotalPlayed", n, "HighScore", high, "LowScore", low, "TotalScore", total, "WinLossStreak", streak,
                "OpponentHighScore", oHigh, "OpponentLowScore", oLow, "OpponentTotalScore", oTotal, "HighCombinedScore", combined,
                "RollCategories", rollCategories(userId, opponentId), "OpponentRollCategories", rollCategories(opponentId, userId),
                "CloseGames", o("Count", close, "TotalPlayed", n), "ClosestGame", closest, "BiggestBlowout", blowout);
    }

    private Map<String, Object> rollCategories(long userId, long opponentId) {
        int n = 0;
        int[] times = new int[7];
        for (Game g : state.finishedGames(userId)) {
            Player me = g.player(userId);
            if (g.other(me).userId != opponentId) {
                continue;
            }
            n++;
            int[] b = State.board(me.state);
            if (b != null && b.length >= 13) {
                int upper = 0;
                for (int i = 0; i < 6; i++) {
                    upper += Math.max(0, b[i]);
                }
                for (int i = 0; i < 6; i++) {
                    times[i] += b[6 + i] > 0 ? 1 : 0;
                }
                times[6] += upper >= 63 ? 1 : 0;
            }
        }
        String[] names = {"ThreeOfAKind", "FourOfAKind", "FullHouse", "SmallStraight", "LargeStraight", "Yahtzee", "UpperBonus"};
        Map<String, Object> stats = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            stats.put(names[i], o("TimesPlayed", times[i]));
        }
        return o("TotalPlayed", n, "Statistics", stats);
    }

    private Object rivals(Req r) {
        User me = state.auth(r);
        Map<Long, Integer> count = new HashMap<>();
        for (Game g : state.finishedGames(me.userId)) {
            count.merge(g.other(g.player(me.userId)).userId, 1, Integer::sum);
        }
        List<Object> out = new ArrayList<>();
        for (Object e : ranking(count, 1, 50)) {
            out.add(((Map<?, ?>) e).get("Player"));
        }
        return o("Rivals", out);
    }

    // ------------------------------------------------------------------ achievements

    private int progressOf(User u, Achievement a, Map<String, Object> stats) {
        if (a.scope == 2) {
            // a daily goal: the games the user finished today
            int today = 0;
            for (Game g : state.finishedGames(u.userId)) {
                today += g.gameOverDate != null && !g.gameOverDate.before(today()) ? 1 : 0;
            }
            return today;
        }
        if (a.metric.equals("FBConnect")) {
            // connected to Facebook: the account holds a Facebook token
            return u.facebookAccessToken != null ? 1 : 0;
        }
        if (a.serverTracked) {
            Object v = stats.get(a.metric);
            return v instanceof Integer ? (Integer) v : 0;
        }
        return u.achievementProgress.getOrDefault(String.valueOf(a.id), 0);
    }

    /** AchievementWithProgressDto list; with a user, the progress and status are that user's. */
    List<Object> achievementList(User u) {
        Map<String, Object> stats = u == null ? null : statsOf(u.userId);
        List<Object> out = new ArrayList<>();
        for (Achievement a : achievements) {
            int progress = u == null ? 0 : Math.min(a.quantity, progressOf(u, a, stats));
            int status = u != null && completed(u, a) ? 2 : progress >= a.quantity ? 1 : 0;
            List<Object> rewards = new ArrayList<>();
            rewards.add(o("CommodityKey", a.rewardKey, "Quantity", a.reward));
            for (String key : a.shown) {
                rewards.add(o("CommodityKey", key, "Quantity", 1));
            }
            out.add(o("Id", a.id, "Game", 0, "Title", a.title, "Status", status, "Type", a.type, "Scope", a.scope,
                    "ValidTo", a.scope == 2 ? new Date(today().getTime() + 86_400_000L) : null,
                    "TrackingMethod", a.serverTracked ? 4 : 3, "Metric", a.metric, "InternalMetric", a.metric, "Order", a.id,
                    "MetricQuantity", a.quantity, "MetricProgress", progress, "Description", a.title + ": " + a.metric + " " + a.quantity,
                    "ShowProgress", true, "IncrementMode", a.metric.equals("HighScore") ? 1 : 0, "AchievementRewards", rewards,
                    // the metadata (a JSON string) names no Play Games id, group or level
                    "Metadata", "{}"));
        }
        return out;
    }

    /** Whether the user completed the achievement (a daily one: today). */
    private static boolean completed(User u, Achievement a) {
        Date at = u.achievementsComplete.get(String.valueOf(a.id));
        return at != null && (a.scope != 2 || !at.before(today()));
    }

    /** The start of today (UTC), when daily goals begin again. */
    private static Date today() {
        return Date.from(LocalDate.now(ServerClock.in(ZoneOffset.UTC)).atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    Map<String, Object> achievementsResponse(User u) {
        // grouped by scope, then type
        Map<String, Map<String, List<Object>>> byScope = new TreeMap<>();
        for (Object a : achievementList(u)) {
            Map<?, ?> m = (Map<?, ?>) a;
            byScope.computeIfAbsent(String.valueOf(m.get("Scope")), k -> new TreeMap<>())
                    .computeIfAbsent(String.valueOf(m.get("Type")), k -> new ArrayList<>()).add(a);
        }
        Map<String, Date> complete = new TreeMap<>(u.achievementsComplete);
        return o("Achievements", byScope, "UserAchievements",
                o("StarsInInventory", state.qty(u, "Stars"), "TotalStarsEarned", state.qty(u, "Stars"), "Complete", complete));
    }

    /** Quantities {achievementId: amount} for client-tracked achievements, added to the progress. */
    private Object progress(Req r) {
        User u = state.auth(r);
        JsonElement q = r.f("Quantities");
        if (q != null && q.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : q.getAsJsonObject().entrySet()) {
                for (Achievement a : achievements) {
                    if (!a.serverTracked && String.valueOf(a.id).equals(e.getKey())) {
                        u.achievementProgress.merge(e.getKey(), e.getValue().getAsInt(), Integer::sum);
                    }
                }
            }
        }
        return achievementsResponse(u);
    }

    /** Claims achievements whose goal is reached: marks them complete and credits the reward. */
    private Object complete(Req r) {
        User u = state.auth(r);
        JsonElement ids = r.f("Ids");
        Map<String, Object> stats = statsOf(u.userId);
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                for (Achievement a : achievements) {
                    if (a.id == id.getAsInt() && !completed(u, a)) {
                        if (progressOf(u, a, stats) < a.quantity) {
                            throw new ApiError(400, 17001, "Achievement " + a.id + " is not reached yet");
                        }
                        u.achievementsComplete.put(String.valueOf(a.id), ServerClock.date());
                        state.add(u, a.rewardKey, a.rewardCategory, a.reward);
                        state.add(u, "Stars", "Stars", 1);
                    }
                }
            }
        }
        return achievementsResponse(u);
    }

    /** Called when a game ends: the achievements that became reachable for the user, not reported before. */
    List<Object> onGameOver(Game g, User u) {
        List<Object> out = new ArrayList<>();
        Set<Integer> seen = reported.computeIfAbsent(u.userId, k -> new HashSet<>());
        for (Object o : achievementList(u)) {
            Map<?, ?> a = (Map<?, ?>) o;
            if (Integer.valueOf(1).equals(a.get("Status")) && seen.add((Integer) a.get("Id"))) {
                out.add(a);
            }
        }
        return out;
    }
}
