// Part of lfserver, the replacement of the app's server for tests and local runs:
// the server's in-memory state, loaded from seed.json at start.
package lfserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class State {
    /** Where the seed is looked for: this class-path resource, then this file (relative to the working directory). */
    public static final String SEED_RESOURCE = "lfserver/seed.json";
    public static final String SEED_FILE = "stubs/server/lfserver/seed.json";

    public static final class Terminal {
        public String key;
        public String secret;
        public String devicename;
        public String sn;
        public String type;
        public int shop;
    }

    public static final class Seller {
        public String key;
        public String secret;
        public int shop;
    }

    public static final class Shop {
        public int id;
        public String company;
        public String shopname;
        public String nickname;
    }

    public static final class Staff {
        public String mid;
        public String username;
        public String password_md5;
        public String truename;
        public String job;
        public String rule_id;
        public int shop;
    }

    /** The last device check-in of a terminal (not seeded; filled by DeviceApi). */
    public static final class CheckIn {
        public String apikey;
        public String sn;
        public String platform_id;
        public String channel;
        public String token;
        public long time;
    }

    public List<Terminal> terminals = new ArrayList<>();
    public List<Seller> sellers = new ArrayList<>();
    public List<Shop> shops = new ArrayList<>();
    public List<Staff> staff = new ArrayList<>();
    public List<CheckIn> checkins = new ArrayList<>();
    /** Payments and refunds (PayApi, RefundApi); vouchers and store events are seeded. */
    public List<PayApi.Order> orders = new ArrayList<>();
    public List<RefundApi.Refund> refunds = new ArrayList<>();
    public List<PayApi.Push> pushes = new ArrayList<>();
    public List<PayApi.Voucher> vouchers = new ArrayList<>();
    public List<PayApi.StoreEvent> store_events = new ArrayList<>();
    /** Published versions of the app (SettingApi); checkAppUpdate answers the newest. */
    public List<SettingApi.Release> releases = new ArrayList<>();
    /** The sample shop of com.example.theessenceof (ShopApi): its ads, members and downloadable files. */
    public List<ShopApi.Ad> shop_ads = new ArrayList<>();
    public List<ShopApi.Member> shop_members = new ArrayList<>();
    public List<ShopApi.File> shop_files = new ArrayList<>();
    /** Deposits (DepositApi). */
    public List<DepositApi.Deposit> deposits = new ArrayList<>();
    /** Members (MemberApi): card types, rules and reasons are seeded, as are some members, coupons and logs. */
    public List<MemberApi.Card> cards = new ArrayList<>();
    public List<MemberApi.RechargeRule> recharge_rules = new ArrayList<>();
    public List<MemberApi.TimesRule> times_rules = new ArrayList<>();
    public List<MemberApi.Reason> score_reasons = new ArrayList<>();
    public List<MemberApi.RegInput> reg_inputs = new ArrayList<>();
    public List<MemberApi.Member> members = new ArrayList<>();
    public List<MemberApi.Coupon> member_coupons = new ArrayList<>();
    public List<MemberApi.Expense> expense_log = new ArrayList<>();
    public List<MemberApi.Recharge> recharge_log = new ArrayList<>();
    public List<MemberApi.ScoreChange> score_log = new ArrayList<>();
    public List<MemberApi.Photo> photos = new ArrayList<>();
    /** Coupons (CouponApi): the shops' templates and the Alipay passes and WeChat cards granted (platform coupons are member_coupons). */
    public List<CouponApi.Template> coupon_templates = new ArrayList<>();
    public List<CouponApi.Pass> passes = new ArrayList<>();

    public Terminal terminal(String key) {
        return first(terminals, t -> t.key.equals(key));
    }

    public Seller seller(String key) {
        return first(sellers, s -> s.key.equals(key));
    }

    public Shop shop(int id) {
        return first(shops, s -> s.id == id);
    }

    /** The staff member of that shop with that user name, or null. */
    public Staff staff(int shop, String username) {
        return first(staff, s -> s.shop == shop && s.username.equals(username));
    }

    /** The first item that passes the test, or null. */
    public static <T> T first(List<T> all, Predicate<T> test) {
        for (T t : all) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    /** The last item that passes the test, or null. */
    public static <T> T last(List<T> all, Predicate<T> test) {
        T found = null;
        for (T t : all) {
            if (test.test(t)) {
                found = t;
            }
        }
        return found;
    }

    public String toJson() {
        return Reply.PRETTY.toJson(this);
    }

    public static State parse(String json) {
        return Reply.GSON.fromJson(json, State.class);
    }

    /** Reads the seed from the class path (lfserver/seed.json) or else from stubs/server/lfserver/seed.json. */
    public static State loadSeed() throws IOException {
        try (InputStream in = State.class.getClassLoader().getResourceAsStream(SEED_RESOURCE)) {
            if (in != null) {
                return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        Path file = Paths.get(SEED_FILE);
        if (!Files.exists(file)) {
            throw new IOException("seed not found: class-path resource " + SEED_RESOURCE + " or file "
                    + file.toAbsolutePath());
        }
        return parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
