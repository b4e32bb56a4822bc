/*
 * Part of the backend stand-in (see Backend): sign-up and account endpoints, written from the app's callers
 * (RegisterActivity, MobileVerificationActivity, InitiateEmailVerification, EmailVerificationActivity,
 * InitiateOnBoardingActivity). Sign-ups wait in memory until both OTPs are verified; the OTPs it "sends" by SMS
 * and e-mail go to an outbox that a test reads the way a user reads the message.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONObject;

import static backend.Reply.obj;

/**
 * Sign-up: availability check, step 1 (a pending sign-up and its token), OTPs for the mobile (step 2) and the
 * e-mail (step 3), and the client account made when both are verified; plus the features a user may use.
 * A test reaches it with {@link #of(Backend)}.
 */
public final class Account {
    /** How long an OTP is accepted after it was sent. */
    public static final long OTP_VALID_MS = 10 * 60_000L;
    static final String EXPIRED = "Your sign-up session has expired. Please sign up again.";
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9+._%'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    /** At least 8 characters, a letter and a digit; the only special characters allowed are @ # * % _ . ! */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9@#*%_.!]{8,}");
    /** feature key → name; a client has them when its transactions are enabled, brokers and admins always. */
    private static final String[][] TRANSACT = {{"feature1017", "Transact on NSE"}, {"feature1021", "Transact on BSE"}, {"feature1024", "Transact on MFU"}};
    private static final Map<Backend, Account> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** An SMS or e-mail the stand-in "sent". {@code sentAt} (epoch ms) may be moved back by a test to age the OTP. */
    public static final class Message {
        public final String to, text, otp;
        public long sentAt;
        final SignUp signUp;
        final int step;

        Message(String to, String text, String otp, SignUp signUp, int step) {
            this.to = to; this.text = text; this.otp = otp; this.signUp = signUp; this.step = step; sentAt = System.currentTimeMillis();
        }
    }

    /** A sign-up waiting for its OTPs: stage 1 until the mobile is verified, then 2 until the e-mail is. */
    static final class SignUp {
        final String email, phone, name, password;
        final User referrer;
        String token;
        int stage = 1;
        final Message[] latest = new Message[2];   // the last OTP sent for step 2 (mobile) and step 3 (e-mail)

        SignUp(String email, String phone, String name, String password, User referrer) {
            this.email = email; this.phone = phone; this.name = name; this.password = password; this.referrer = referrer;
        }
    }

    private final Backend b;
    private final Map<String, SignUp> byToken = new HashMap<>();
    private final List<Message> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private Account(Backend b) { this.b = b; }

    /** Called once from Backend.routes(). */
    static void register(Backend b) {
        Account a = new Account(b);
        ALL.put(b, a);
        b.on("GET", Config.GET_CHECK_MAIL_PHONE_AVAIL_API, false, a::availability);
        b.on("POST", Config.POST_SIGN_UP_API, false, a::signUp);
        b.on("POST", Config.POST_SIGN_UP_OTP_API, false, a::sendOtp);
        b.on("GET", Config.CLIENT_ALLOWED_FEATURES, true, a::features);
        b.on("GET", Config.BROKER_ALLOWED_FEATURES, true, a::features);
    }

    // ---------------------------------------------------------------- for tests

    /** The sign-up and account part of this stand-in. */
    public static Account of(Backend b) { return ALL.get(b); }

    /** The OTP of the last message sent to this mobile number or e-mail address (case-insensitive), or null. */
    public String lastOtp(String mobileOrEmail) {
        synchronized (b) {
            for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).to.equalsIgnoreCase(mobileOrEmail.trim())) return outbox.get(i).otp;
            return null;
        }
    }

    /** Every message sent so far, oldest first. */
    public List<Message> outbox() { synchronized (b) { return new ArrayList<>(outbox); } }

    /** Sign-ups begun (step 1) and not yet turned into an account or superseded. */
    public int pendingSignUps() { synchronized (b) { return byToken.size(); } }

    // ---------------------------------------------------------------- endpoints

    /** GET_CHECK_MAIL_PHONE_AVAIL_API?email=&phone= (encoded or not) → result.data 1 when no user has either, else 0. */
    private Reply availability(Call c) {
        String email = trim(c.param("email")).replace(' ', '+'), phone = trim(c.param("phone"));   // an unencoded '+' arrives as ' '
        if (email.isEmpty() || phone.isEmpty()) return Reply.fail("email and phone are required");
        boolean emailFree = b.user(email) == null, phoneFree = phoneOwner(phone) == null;
        return Reply.ok(obj("data", emailFree && phoneFree ? 1 : 0, "emailAvailable", emailFree, "phoneAvailable", phoneFree),
                !emailFree ? "This e-mail address is already registered" : !phoneFree ? "This mobile number is already registered" : "Available");
    }

    /** POST_SIGN_UP_API, JSON with stepNo 1 {email, phone, name, password[, referredByUid, referredByLevelNo]}, 2 or 3 {token[, otp]}. */
    private Reply signUp(Call c) {
        String step = trim(c.param("stepNo"));
        if (step.equals("1")) return start(c);
        if (step.equals("2") || step.equals("3")) return verify(c, Integer.parseInt(step));
        return Reply.fail("stepNo must be 1, 2 or 3");
    }

    /**
     * Step 1: checks the form and makes a pending sign-up (replacing an earlier one for the same e-mail or mobile)
     * → result.token, for the mobile OTP. Nothing is sent yet: POST_SIGN_UP_OTP_API does that.
     */
    private Reply start(Call c) {
        String email = trim(c.param("email")), phone = trim(c.param("phone")), name = trim(c.param("name")), password = c.param("password");
        if (!EMAIL.matcher(email).matches()) return Reply.fail("Please enter a valid e-mail address");
        if (!phone.matches("[0-9]{10}")) return Reply.fail("Please enter a valid 10-digit mobile number");
        if (name.length() < 3) return Reply.fail("Please enter your full name (at least 3 characters)");
        if (password == null || !PASSWORD.matcher(password).matches()) return Reply.fail("Invalid password");
        if (b.user(email) != null) return Reply.fail("This e-mail address is already registered");
        if (phoneOwner(phone) != null) return Reply.fail("This mobile number is already registered");
        User referrer = null;
        if (!trim(c.param("referredByUid")).isEmpty()) {
            referrer = b.users.get(trim(c.param("referredByUid")));
            if (referrer == null || !referrer.levelNo.equals(trim(c.param("referredByLevelNo")))) return Reply.fail("The referral link is not valid");
        }
        byToken.values().removeIf(s -> s.email.equalsIgnoreCase(email) || s.phone.equals(phone));
        SignUp s = new SignUp(email, phone, name, password, referrer);
        s.token = token();
        byToken.put(s.token, s);
        return Reply.ok(obj("token", s.token), "Please verify your mobile number");
    }

    /**
     * Steps 2 and 3: the OTP sent to the mobile (2, with the step-1 token) or the e-mail (3, with the step-2 token).
     * Without an otp it sends a fresh one (the e-mail screen's resend) and answers without a result.
     * Step 2 → result.token for step 3; step 3 makes the client account → result.username (the e-mail), uid, ...
     */
    private Reply verify(Call c, int step) {
        SignUp s = byToken.get(trim(c.param("token")));
        Reply wrong = stageProblem(s, step);
        if (wrong != null) return wrong;
        String otp = trim(c.param("otp"));
        if (otp.isEmpty()) {
            Message m = send(s, step);
            return Reply.json(200, obj("status", 0, "message", "A new OTP has been sent to " + mask(m.to)));
        }
        Message m = s.latest[step - 2];
        if (m == null) return Reply.fail("No OTP has been sent yet. Please tap resend.");
        if (!m.otp.equals(otp)) {
            for (Message old : outbox) if (old.step == step && old.to.equalsIgnoreCase(m.to) && old.otp.equals(otp)) return Reply.fail("This OTP is no longer valid. Please enter the latest OTP sent to you.");
            return Reply.fail("Invalid OTP");
        }
        if (System.currentTimeMillis() - m.sentAt > OTP_VALID_MS) return Reply.fail("The OTP has expired. Please tap resend for a new one.");
        if (step == 2) {
            byToken.remove(s.token);
            s.stage = 2;
            s.token = token();
            byToken.put(s.token, s);
            return Reply.ok(obj("token", s.token, "email", s.email), "Mobile number verified");
        }
        if (b.user(s.email) != null) return Reply.fail("This e-mail address is already registered");
        if (phoneOwner(s.phone) != null) return Reply.fail("This mobile number is already registered");
        byToken.remove(s.token);
        User u = b.addUser("client", s.email, s.password, s.name);
        u.mobile = s.phone;
        u.lead = true;   // signed up, not yet an investor
        User broker = s.referrer == null ? null : s.referrer.is("broker") ? s.referrer : b.users.get(s.referrer.brokerUid);
        if (broker == null) for (User x : b.users.values()) if (broker == null && x.is("broker") && x.brokerDomain.equalsIgnoreCase(u.brokerDomain)) broker = x;
        if (broker != null) u.brokerUid = broker.uid;
        return Reply.ok(obj("username", u.username, "uid", u.uid, "levelNo", u.levelNo, "name", u.name, "email", u.email,
                "mobile", u.mobile, "userType", u.userType), "Your account has been created");
    }

    /** POST_SIGN_UP_OTP_API {token, stepNo}: a fresh OTP to the sign-up's mobile (2) or e-mail (3) → result.sentTo (masked). */
    private Reply sendOtp(Call c) {
        String step = trim(c.param("stepNo"));
        if (!step.equals("2") && !step.equals("3")) return Reply.fail("stepNo must be 2 (mobile) or 3 (e-mail)");
        SignUp s = byToken.get(trim(c.param("token")));
        Reply wrong = stageProblem(s, Integer.parseInt(step));
        if (wrong != null) return wrong;
        Message m = send(s, Integer.parseInt(step));
        return Reply.ok(obj("stepNo", m.step, "sentTo", mask(m.to), "validForSeconds", OTP_VALID_MS / 1000), "OTP sent to " + mask(m.to));
    }

    /**
     * CLIENT_ALLOWED_FEATURES / BROKER_ALLOWED_FEATURES + selectedUser={"uid","levelNo"} → result.data[] of
     * {featureNNNN: name}: the transaction features (feature1017 NSE, feature1021 BSE, feature1024 MFU) for a broker
     * or admin, and for a client whose transactions are enabled. A missing or unknown selectedUser is "invalid request".
     */
    private Reply features(Call c) {
        JSONObject su;
        try { su = c.jsonParam("selectedUser"); } catch (Reply.Problem p) { su = null; }
        User u = su == null ? null : b.users.get(su.optString("uid"));
        if (u == null || !u.levelNo.equals(su.optString("levelNo"))) return Reply.fail("invalid request");
        if (!b.mayActFor(c.user, u)) throw Reply.http(400, "Not allowed for this user");
        JSONArray data = new JSONArray();
        if (!u.is("client") || u.txnEnable) for (String[] f : TRANSACT) data.put(obj(f[0], f[1]));
        return Reply.ok(obj("data", data, "uid", u.uid, "levelNo", u.levelNo, "userType", u.userType));
    }

    // ---------------------------------------------------------------- helpers

    /** Null when the token is live and at the stage for this step; else the refusal. */
    private static Reply stageProblem(SignUp s, int step) {
        if (s == null) return Reply.fail(EXPIRED);
        if (step == 2 && s.stage != 1) return Reply.fail("Your mobile number is already verified");
        if (step == 3 && s.stage != 2) return Reply.fail("Please verify your mobile number first");
        return null;
    }

    /** Sends a fresh 6-digit OTP for the step; it replaces the earlier one. */
    private Message send(SignUp s, int step) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        Message m = step == 2
                ? new Message(s.phone, otp + " is your OTP to verify your mobile number. It is valid for 10 minutes.", otp, s, 2)
                : new Message(s.email, "Dear " + s.name + ", " + otp + " is your OTP to verify your e-mail address. It is valid for 10 minutes.", otp, s, 3);
        outbox.add(m);
        s.latest[step - 2] = m;
        return m;
    }

    /** The user with this mobile number (last 10 digits compared), or null. */
    private User phoneOwner(String phone) {
        String p = last10(phone);
        for (User u : b.users.values()) if (!p.isEmpty() && p.equals(last10(u.mobile))) return u;
        return null;
    }

    private static String last10(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    private static String mask(String to) {
        int at = to.indexOf('@');
        return at > 0 ? to.charAt(0) + "***" + to.substring(at) : "******" + to.substring(Math.max(0, to.length() - 4));
    }

    private String token() {
        byte[] x = new byte[16];
        random.nextBytes(x);
        StringBuilder sb = new StringBuilder();
        for (byte y : x) sb.append(String.format("%02x", y));
        return sb.toString();
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }
}
