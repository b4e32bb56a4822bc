package backend;

/** A logged-in session: the two cookie values the app keeps in AppSession.serverToken / serverTokenID. */
public final class Session {
    /** Value of the {@code connect.sid} cookie (AppSession.serverToken). */
    public final String sid;
    /** Value of the {@code c_ux} cookie (AppSession.serverTokenID). */
    public final String cux;
    public final User user;

    Session(String sid, String cux, User user) { this.sid = sid; this.cux = cux; this.user = user; }
}
