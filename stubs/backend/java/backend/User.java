package backend;

import java.util.ArrayList;
import java.util.List;

/** A user of the stand-in (client, broker or admin). Fields are public so that a test can shape one. */
public final class User {
    public final String uid;
    public final String userType;          // "client", "broker" or "admin"
    /** The user's own application id: the client info's appid before any NSE profile (Profiles). */
    public final String appid;
    public String levelNo;                 // admin "1", broker "2", client "3"
    public String username;
    public String email;
    public String password;
    public String name;
    public String mobile = "";
    public String brokerDomain;            // the domain the user logs in on (the stand-in's own by default)
    public String brokerUid = "";          // a client's broker
    public String bid = "";                // a broker's id code (clients report their broker's)
    public boolean lead;
    public boolean soaDownload = true, txnEnable = true, edge360;
    /** Set by the stand-in: the risk profile and score of the last submitted questionnaire. */
    public String riskProfile = "";
    public int riskScore;
    /** Scheme ids the user follows (GET_WATCH_LIST_API). */
    public final List<String> watchList = new ArrayList<>();
    /** Set by FORGOT_PASSWORD_API: the token of the last reset link "sent" to the user's e-mail. */
    public String resetToken;

    User(String uid, String userType, String username, String password, String name, String brokerDomain) {
        this.uid = uid;
        this.userType = userType;
        this.appid = "A" + uid;
        this.levelNo = "admin".equals(userType) ? "1" : "broker".equals(userType) ? "2" : "3";
        this.username = username;
        this.email = username.contains("@") ? username : "";
        this.password = password;
        this.name = name;
        this.brokerDomain = brokerDomain;
        if ("broker".equals(userType)) bid = "B" + uid;
    }

    boolean is(String type) { return type.equals(userType); }
}
