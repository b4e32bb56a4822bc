package backend;

/** A BSE order of an investor, as placed by an earlier step; {@code bseid} is what OrderStatusActivity gets. */
public final class BseOrder {
    public final String bseid;
    public final User investor;
    public final String txnType;       // "NRP" (lump sum) or "SIP"
    public final String schemeId;
    public final double amount;
    public boolean paid;

    BseOrder(String bseid, User investor, String txnType, String schemeId, double amount) {
        this.bseid = bseid; this.investor = investor; this.txnType = txnType; this.schemeId = schemeId; this.amount = amount;
    }
}
