package lorvabex.utils;

/**
 * Backend endpoint paths, appended as "https://" + domain + hostingPath + Config.X.
 * A path ending in "?" or "?selectedUser=" is followed directly by its query text; the few
 * absolute URLs (MARKET_UPDATE, GET_FUND_IMAGE_URL, DEEP_LINKING_SHORT_URL, ORIGIN) are pointed
 * at a local stand-in by runs.
 */
public class Config {

    // Absolute URLs and values that are not broker paths

    // A run may point this one elsewhere with the system property config.market_update.
    public static final String MARKET_UPDATE = System.getProperty("config.market_update", "https://marketdata.example/api/market-update");
    // A run may point this one elsewhere with the system property config.fund_image_url.
    public static final String GET_FUND_IMAGE_URL = System.getProperty("config.fund_image_url", "https://static.example/fund-logos/");
    /**
     * Unlike the two fields above, this and ORIGIN are plain literals, so no system property can
     * redirect them.
     */
    public static final String DEEP_LINKING_SHORT_URL = "https://link.example/api/short-link";
    /**
     * Has no trailing slash, unlike GET_FUND_IMAGE_URL, so any path appended to it needs its own
     * leading "/".
     */
    public static final String ORIGIN = "https://portal.example";
    // Placed after "https://<domain>.portal.example/" and followed by the iin or app id.
    public static final String REDIRECT_URL = "onboarding/kyc/redirect/";

    // Login, sign-up and features

    public static final String AUTHENTICATION = "/api/auth/login";
    /**
     * Sign-up paths sit under "/api/signup", apart from "/api/auth", and have no "?", so any query
     * must bring its own "?".
     */
    public static final String FORGOT_PASSWORD_API = "/api/auth/forgot-password";
    // The OTP of a login the server asked to confirm (AUTHENTICATION answered with a token).
    public static final String VERIFY_LOGIN_OTP_API = "/api/auth/login/otp";
    public static final String POST_SIGN_UP_API = "/api/signup";
    public static final String POST_SIGN_UP_OTP_API = "/api/signup/otp";
    public static final String GET_CHECK_MAIL_PHONE_AVAIL_API = "/api/signup/check-availability";
    /**
     * The text after "=" is appended as is, so a value holding "&", "=" or spaces must be
     * URL-encoded to reach the server as one parameter.
     */
    public static final String BROKER_ALLOWED_FEATURES = "/api/broker/features/allowed?selectedUser=";
    /**
     * Client twin of BROKER_ALLOWED_FEATURES; only the "/api/client" prefix differs, and it takes
     * the same appended value.
     */
    public static final String CLIENT_ALLOWED_FEATURES = "/api/client/features/allowed?selectedUser=";
    // The broker's app settings (exchange, app info, company name, store link), followed by the broker's domain.
    public static final String GET_APP_INFO_API = "/api/open/app-info?domain=";
    /**
     * No "?" here, so query text cannot be appended directly as it can for the "?"-ending paths
     * below.
     */
    public static final String GET_CLIENT_INFO_API = "/api/client/info";
    /**
     * Ending in "?" means the next text must be name=value pairs joined by "&": appending
     * "a=1&b=2" gives "/api/dashboard/summary?a=1&b=2".
     */
    public static final String GET_DASHBOARD_SUMMARY = "/api/dashboard/summary?";
    public static final String GET_WATCH_LIST_API = "/api/watchlist";
    /**
     * Shares the "/api/portfolio/summary" prefix with GET_PT_SUMMARY_RETURN, so a change to that
     * prefix must reach all three summary paths.
     */
    public static final String GET_PT_SUMMARY_RETURN_FD = "/api/portfolio/summary/fd?";
    public static final String GET_PT_SUMMARY_RETURN = "/api/portfolio/summary?";
    public static final String GET_PT_SUMMARY_RETURN_SHARE_BOND = "/api/portfolio/summary/share-bond?";
    public static final String GET_MY_SIP = "/api/portfolio/sip?";
    public static final String DOWNLOAD_SOA = "/api/soa/download?";

    // Risk profile

    public static final String GET_RISK_PROFILE_DATA = "/api/risk-profile/questions";
    public static final String SUBMIT_RISK_PROFILE_CLIENT = "/api/risk-profile/submit";

    // Masters

    public static final String GET_BANK_MASTER_API = "/api/master/bank";
    public static final String GET_BANK_DETAIL_API = "/api/master/bank/detail";
    public static final String GET_COUNTRY_MASTER_API = "/api/master/country";
    public static final String GET_PIN_MASTER_API = "/api/master/pincode";
    /**
     * The BSE masters use their own "/api/bse/master" prefix, separate from the general country
     * master above.
     */
    public static final String BSE_COUNTRY_MASTER_API = "/api/bse/master/country";
    public static final String BSE_STATE_MASTER_API = "/api/bse/master/state";

    // Onboarding: NSE (IIN)

    public static final String POST_CREATE_IIN_API = "/api/nse/iin/create?selectedUser=";
    /**
     * No "?" on this path, while the IIN list below ends in "?" for appended query text.
     */
    public static final String GET_IIN_BY_APP_ID_API = "/api/nse/iin/by-appid";
    public static final String GET_INN_LIST = "/api/nse/iin/list?";
    public static final String GET_BROKER_IIN_STATUS = "/api/broker/nse/iin/status";
    public static final String GET_CLIENT_IIN_STATUS = "/api/client/nse/iin/status";
    public static final String GET_BANK_IIN_HOLDERS_API = "/api/nse/iin/bank-holders";
    public static final String GET_CHECK_NSE_FATCA_API = "/api/nse/fatca/check";
    public static final String POST_NSE_FATCA_API = "/api/nse/fatca/submit";
    /**
     * The PAN KYC check sits under the exchange-neutral "/api/kyc", not "/api/nse" like the video
     * KYC after it.
     */
    public static final String POST_CHECK_PAN_KYC_API = "/api/kyc/pan/check";
    public static final String POST_DO_VIDEO_KYC_API = "/api/nse/kyc/video";
    public static final String POST_SUBMIT_DOCS_API = "/api/nse/documents/submit";
    /**
     * Upload path without an exchange prefix, unlike the NSE and BSE document submit paths.
     */
    public static final String POST_SIGN_CHEQUE_UPLOAD_API = "/api/documents/upload";

    // Onboarding: BSE (UCC)

    public static final String BSE_CREATE_UCC_API = "/api/bse/ucc/create?selectedUser=";
    /**
     * BSE counterpart of GET_IIN_BY_APP_ID_API under the "/api/bse/ucc" prefix; BSE_CREATE_UCC_API
     * above ends in "?selectedUser=" like POST_CREATE_IIN_API.
     */
    public static final String BSE_GET_UCC_BY_APP_ID_API = "/api/bse/ucc/by-appid";
    public static final String BSE_GET_BANK_LIST_API = "/api/bse/bank/list";
    public static final String BSE_UPLOAD_FATCA_API = "/api/bse/fatca/upload";
    public static final String BSE_VIDEO_KYC_API = "/api/bse/kyc/video";
    public static final String BSE_SUBMIT_DOCUMENT_API = "/api/bse/documents/submit";

    // Investor profiles

    public static final String GET_NSE_BROKER_PROFILE_API = "/api/broker/nse/profiles?";
    public static final String GET_BSE_BROKER_PROFILE_API = "/api/broker/bse/profiles?";
    public static final String GET_MFU_BROKER_PROFILE_API = "/api/broker/mfu/profiles?";
    /**
     * Already carries the query "mobileApp=true", so any further parameter must start with "&",
     * not "?".
     */
    public static final String GET_UCC_LIST = "/api/bse/ucc/list?mobileApp=true";
    /**
     * Same as GET_UCC_LIST: it already holds a query, so extra parameters are joined with "&".
     */
    public static final String GET_CAN_LIST = "/api/mfu/can/list?mobileApp=true";

    // Schemes and funds

    public static final String GET_NFO_SCHEME_LIST_API = "/api/nfo/schemes";
    /**
     * The "/api/open" form of the NFO list differs from GET_NFO_SCHEME_LIST_API only by that
     * prefix.
     */
    public static final String GET_NFO_SCHEME_OPEN_LIST_API = "/api/open/nfo/schemes";
    public static final String GET_TOP_SCHEME_LIST_NSE = "/api/nse/topschemes/list?";
    public static final String GET_FUND_LIST_NSE = "/api/nse/funds/list?";
    public static final String GET_FUND_SCHEAMES = "/api/fund/schemes?";
    public static final String GET_SCHEME_GROUPS = "/api/scheme/groups?";
    public static final String GET_INVESTMENT_TYPE = "/api/scheme/investment-type?";
    public static final String GET_TARGET_SCHEME = "/api/scheme/target?";
    public static final String GET_TRANSECTION_TYPE = "/api/transaction/types?";
    public static final String GET_SWP_DATE = "/api/swp/dates?";
    public static final String GET_BALANCE = "/api/folio/balance?";
    public static final String GET_FOLIO_LIST_NSE = "/api/folio/list?";
    public static final String GET_ARN_LIST_NSE = "/api/arn/list?";

    // Top schemes

    public static final String GET_TOP_SCHEME_OPEN_DATA = "/api/open/topschemes";
    /**
     * Top schemes come in three sets, open, broker and client, each with a base, an "/objectives"
     * and a "/funds" path, so a new kind of call needs adding to all three.
     */
    public static final String GET_TOP_SCHEME_OPEN_OBJ_DATA = "/api/open/topschemes/objectives";
    public static final String GET_TOP_SCHEME_OPEN_FUND_DATA = "/api/open/topschemes/funds";
    public static final String GET_TOP_SCHEME_BROKER_DATA = "/api/broker/topschemes";
    public static final String GET_TOP_SCHEME_BROKER_OBJ_DATA = "/api/broker/topschemes/objectives";
    public static final String GET_TOP_SCHEME_BROKER_FUND_DATA = "/api/broker/topschemes/funds";
    public static final String GET_TOP_SCHEME_DATA = "/api/client/topschemes";
    public static final String GET_TOP_SCHEME_OBJ_DATA = "/api/client/topschemes/objectives";
    public static final String GET_TOP_SCHEME_FUND_DATA = "/api/client/topschemes/funds";

    // Fact sheets

    public static final String GET_FACT_SHEET_OPEN_DATA = "/api/open/factsheet";
    /**
     * Fact sheets repeat the open, broker and client pattern, each with a base, "/graph" and
     * "/pdf" path.
     */
    public static final String GET_FACT_SHEET_OPEN_GRAPH_DATA = "/api/open/factsheet/graph";
    public static final String GET_FACT_SHEET_OPEN_PDF_DATA = "/api/open/factsheet/pdf";
    public static final String GET_FACT_SHEET_BROKER_DATA = "/api/broker/factsheet";
    public static final String GET_FACT_SHEET_GRAPH_BROKER_DATA = "/api/broker/factsheet/graph";
    public static final String GET_FACt_SHEET_BROKER_PDF = "/api/broker/factsheet/pdf";
    public static final String GET_FACT_SHEET_DATA = "/api/client/factsheet";
    public static final String GET_FACT_SHEET_GRAPH_DATA = "/api/client/factsheet/graph";
    public static final String GET_FACt_SHEET_PDF = "/api/client/factsheet/pdf";

    // Banks and mandates

    public static final String GET_NSE_BANKS = "/api/nse/banks?";
    public static final String GET_BSE_BANKS = "/api/bse/banks?";
    public static final String GET_MANDATE_BANKS = "/api/nse/mandate/banks?";
    /**
     * Despite its name this is a BSE path ("by-date"), distinct from BSE_GET_MANDATE_LIST_API's
     * "/api/bse/mandate/list?".
     */
    public static final String GET_MANDATE_LIST = "/api/bse/mandate/by-date?";
    public static final String GET_All_MANDATES_NSE = "/api/nse/mandate/all?";
    public static final String BSE_GET_MANDATE_LIST_API = "/api/bse/mandate/list?";
    /**
     * The create paths end without "?", so request parameters cannot be added by appending text.
     */
    public static final String CREATE_MANDATES_NSE = "/api/nse/mandate/create";
    public static final String CREATE_MANDATES_BSE = "/api/bse/mandate/create";
    public static final String ACTIVATE_MANDATES_BSE = "/api/bse/mandate/activate?";
    /**
     * The NSE upload has no "?" while the BSE upload below ends in one, so the two cannot be
     * joined with query text in the same way.
     */
    public static final String MANDATE_UPLOAD_NSE = "/api/nse/mandate/upload";
    public static final String MANDATE_UPLOAD_BSE = "/api/bse/mandate/upload?";
    public static final String DOWNLOAD_PHYSICAL_MANDATE_NSE = "/api/nse/mandate/physical/download?";
    public static final String DOWNLOAD_PHYSICAL_MANDATE_BSE = "/api/bse/mandate/physical/download?";

    // Orders and carts

    public static final String PLACE_NSE_ORDER = "/api/nse/order/place";
    /**
     * A BSE path despite lacking "BSE" in its name; PLACE_NSE_ORDER and PLACE_ORDER_MFU are the
     * NSE and MFU order paths.
     */
    public static final String PLACE_PURCHAGE_ORDER = "/api/bse/order/purchase";
    public static final String PLACE_SIP_ORDER = "/api/bse/order/sip";
    public static final String PLACE_BSE_PAYMENT = "/api/bse/order/payment";
    public static final String PLACE_ORDER_MFU = "/api/mfu/order/place";
    /**
     * SWP and STP orders use "/api/order" with no exchange prefix, unlike the exchange-specific
     * order paths above.
     */
    public static final String PLACE_SIP_SWP = "/api/order/swp";
    public static final String PLACE_STP = "/api/order/stp";
    /**
     * Broker and client carts differ only in the "/api/broker" or "/api/client" prefix, and both
     * end in "?" for appended query text.
     */
    public static final String OPEN_BSE_CART_URL_BROKER = "/api/broker/bse/cart?";
    public static final String OPEN_BSE_CART_URL_CLIENT = "/api/client/bse/cart?";
    // The order history (MyOrdersActivity), followed by the selectedUser JSON.
    public static final String GET_ORDER_HISTORY = "/api/orders/history?selectedUser=";
}
