/*
 * Part of the backend stand-in (see Backend): the login OTP, written from the app's callers
 * (InitiateOnBoardingActivity and LoginActivity open OTPVerificationActivity with the token and
 * mobile that AUTHENTICATION answers when it asks for an OTP; OTPVerificationActivity sends it back
 * with the OTP the user received by SMS).
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import lorvabex.utils.Config;

import static backend.Reply.obj;

/**
 * Users who confirm each login with an OTP: AUTHENTICATION then answers {token, mobile} instead of
 * logging in, an SMS OTP goes to the user's mobile, and VERIFY_LOGIN_OTP_API {token, otp} finishes
 * the login (the user fields and session cookies of AUTHENTICATION). {token} alone sends a fresh OTP.
 */
public final class Logins {
    /** How long a login OTP is accepted after it was sent. */
    public static final long OTP_VALID_MS = 5 * 60_000L;
    private static final Map<Backend, Logins> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** An SMS the stand-in "sent"; {@code sentAt} (epoch ms) may be moved back by a test to age the OTP. */
    public static final class Sms {
        public final String to, otp;
        public long sentAt = System.currentTimeMillis();
        Sms(String to, String otp) { this.to = to; this.otp = otp; }
    }

    private static final class Pending {
        final User user;
        Sms sms;
        Pending(User user) { this.user = user; }
    }

    private final Backend b;
    private final Set<String> withOtp = new HashSet<>();            // uids
    private final Map<String, Pending> byToken = new HashMap<>();
    private final List<Sms> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private Logins(Backend b) { this.b = b; }

    static void install(Backend b) {
        Logins l = new Logins(b);
        ALL.put(b, l);
        b.on("POST", Config.VERIFY_LOGIN_OTP_API, false, l::verify);
    }

    // ---------------------------------------------------------------- for tests

    public static Logins of(Backend b) { return ALL.get(b); }

    /** From now on the user's logins are confirmed by an OTP sent to the user's mobile. */
    public void requireOtp(User u) {
        synchronized (b) {
            if (u.mobile.isEmpty()) throw new IllegalArgumentException("user " + u.uid + " has no mobile");
            withOtp.add(u.uid);
        }
    }

    /** The OTP of the last SMS sent to this mobile number, or null. */
    public String lastOtp(String mobile) {
        synchronized (b) {
            for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i).to.equals(mobile.trim())) return outbox.get(i).otp;
            return null;
        }
    }

    // ---------------------------------------------------------------- for Backend.login

    boolean asksOtp(User u) { return withOtp.contains(u.uid); }

    /** The answer of AUTHENTICATION for a user who confirms logins: result {token, mobile (masked)}; the OTP is sent. */
    Reply challenge(User u) {
        Pending p = new Pending(u);
        String token = b.token(16);
        byToken.put(token, p);
        send(p);
        return Reply.ok(obj("token", token, "mobile", mask(u.mobile)), "Please enter the OTP sent to your mobile");
    }

    // ---------------------------------------------------------------- endpoint

    /** VERIFY_LOGIN_OTP_API, form {token, otp}: the login of AUTHENTICATION; without otp, a fresh OTP. */
    private Reply verify(Call c) {
        Pending p = byToken.get(trim(c.param("token")));
        if (p == null) return Reply.fail("Your login session has expired. Please login again.");
        String otp = trim(c.param("otp"));
        if (otp.isEmpty()) {
            send(p);
            return Reply.json(200, obj("status", 0, "message", "A new OTP has been sent to " + mask(p.user.mobile)));
        }
        if (!p.sms.otp.equals(otp)) return Reply.fail("Invalid OTP");
        if (System.currentTimeMillis() - p.sms.sentAt > OTP_VALID_MS) return Reply.fail("The OTP has expired. Please tap resend for a new one.");
        byToken.values().remove(p);
        return b.loggedIn(p.user);
    }

    // ---------------------------------------------------------------- helpers

    private void send(Pending p) {
        p.sms = new Sms(p.user.mobile, String.valueOf(100000 + random.nextInt(900000)));
        outbox.add(p.sms);
    }

    private static String mask(String mobile) { return "******" + mobile.substring(Math.max(0, mobile.length() - 4)); }

    private static String trim(String s) { return s == null ? "" : s.trim(); }
}
