package backend;

import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * An investor profile the onboarding wizard builds on the stand-in (NSE IIN or BSE UCC), with what each step sent.
 * Fields are public so that a test can read or shape one.
 */
public final class Investor {
    public final String exchange;          // "NSE" (IIN), "BSE" (UCC) or "MFU" (CAN, made by tests only)
    public final User owner;               // whom the profile is for: the selectedUser, else the logged-in user
    /** The application's id: iinid = nseid on NSE, uccid = bseid on BSE. */
    public final String id;
    public final String appid;
    public String pan, name, email, mobile, dob, gender;
    public boolean manageProfile;          // step 1 came from the manage-profile screen
    /** The highest step done: 1 PAN and person, 2 address, 3 nominee, 4 bank (the exchange account is created). */
    public int stepNo;
    /** The IIN / UCC number the exchange gave at step 4; empty while the investor is still a lead. */
    public String number = "";
    /** FATCA submitted (step 5): with the account created, the profile is complete. */
    public boolean fatca;
    /** Video KYC: "" (none), "started" (link given) or "done" (the stand-in's page was completed). */
    public String videoKyc = "";
    public String videoKycRedirect = "";
    /** The body each step sent, by step number (5 = FATCA). */
    public final Map<Integer, JSONObject> steps = new TreeMap<>();

    Investor(String exchange, User owner, String id, String appid) {
        this.exchange = exchange;
        this.owner = owner;
        this.id = id;
        this.appid = appid;
    }

    /** A lead until step 4 creates the exchange account (isLead 1), then 0. */
    public boolean lead() { return number.isEmpty(); }

    public boolean complete() { return !lead() && fatca; }
}
