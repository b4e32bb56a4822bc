/*
 * The onboarding wizard's endpoints on the backend stand-in, written from their callers in
 * lorvabex.common.onboarding: the PAN KYC check, the four steps that build an NSE IIN / BSE UCC profile, video KYC
 * (with a page of the stand-in's own), FATCA, and the masters the steps look up (PIN codes, BSE states, banks and
 * IFSC branches, countries; from backend/data.json). Refusals are HTTP 200 {status: -1, message}, which every
 * caller here shows.
 */
package backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static backend.Backend.blank;
import static backend.Backend.esc;
import static backend.Reply.obj;
import static backend.Reply.put;

/**
 * Keeps the investors being built, per user the profile is for (selectedUser={uid,levelNo}, else the logged-in
 * user) and exchange. Step N needs step N-1 done; step 4 creates the exchange account (the IIN / UCC number, isLead
 * 0); FATCA then completes the profile. {@link #of(Backend)} gives a test this state.
 */
public final class Onboarding {
    static final String NSE = "NSE", BSE = "BSE", VKYC = "/vkyc";
    private static final Map<Backend, Onboarding> ALL = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]"), IFSC = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}"),
            PIN = Pattern.compile("[1-9][0-9]{5}"), MOBILE = Pattern.compile("[0-9]{10}"), ACCOUNT = Pattern.compile("[0-9]{6,18}"),
            EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    private static final List<String> OCCUPATIONS = Arrays.asList("01", "02", "03", "04", "05", "06", "07", "08");

    private final Backend b;
    private final List<Investor> investors = new ArrayList<>();
    private final Map<String, String> kycDone = new HashMap<>();   // PAN -> name, KYC done through video KYC
    private int nextId = 30001, nextApp = 90001, nextNumber = 1;

    private Onboarding(Backend b) { this.b = b; }

    /** Registers the endpoints on the stand-in; called once from Backend.routes(). */
    static void install(Backend b) {
        Onboarding o = new Onboarding(b);
        ALL.put(b, o);
        b.on("POST", Config.POST_CHECK_PAN_KYC_API, false, o::checkPan);   // its caller sends no cookie
        b.on("POST", Config.POST_CREATE_IIN_API, true, c -> o.step(c, NSE));
        b.on("POST", Config.BSE_CREATE_UCC_API, true, c -> o.step(c, BSE));
        b.on("POST", Config.POST_DO_VIDEO_KYC_API, true, c -> o.videoKyc(c, NSE));
        b.on("POST", Config.BSE_VIDEO_KYC_API, true, c -> o.videoKyc(c, BSE));
        b.on("GET", VKYC, false, o::videoKycPage);
        b.on("POST", VKYC + "/complete", false, o::videoKycDone);
        b.on("GET", Config.GET_CHECK_NSE_FATCA_API, true, o::checkFatca);
        b.on("POST", Config.POST_NSE_FATCA_API, true, c -> o.fatca(c, NSE));
        b.on("POST", Config.BSE_UPLOAD_FATCA_API, true, c -> o.fatca(c, BSE));
        b.on("GET", Config.GET_PIN_MASTER_API, true, o::pinMaster);
        b.on("GET", Config.BSE_STATE_MASTER_API, true, c -> Reply.ok(o.list("bseStates", "stateCode", "stateName")));
        b.on("GET", Config.GET_BANK_MASTER_API, true, c -> Reply.ok(o.list("banks", "bankCode", "bankName")));
        b.on("GET", Config.GET_BANK_DETAIL_API, true, o::bankDetail);
        b.on("GET", Config.GET_COUNTRY_MASTER_API, true, c -> Reply.ok(o.list("countries", "countryCode", "countryName")));
        b.on("GET", Config.BSE_COUNTRY_MASTER_API, true, c -> Reply.ok(o.list("countries", "countryCode", "countryName")));
    }

    /** The onboarding state of a running stand-in. */
    public static Onboarding of(Backend b) { return ALL.get(b); }

    // ---------------------------------------------------------------- set-up for tests (what earlier steps made)

    /** The profiles built for the user, oldest first. */
    public List<Investor> investors(User u) {
        synchronized (b) {
            List<Investor> mine = new ArrayList<>();
            for (Investor i : investors) if (i.owner == u) mine.add(i);
            return mine;
        }
    }

    /** The user's latest profile (any exchange), or null. */
    public Investor investor(User u) {
        List<Investor> mine = investors(u);
        return mine.isEmpty() ? null : mine.get(mine.size() - 1);
    }

    /**
     * A profile as steps 1-4 leave it ("NSE", "BSE" or "MFU", whose CAN the wizard doesn't make): person, address (the first PIN code of data.json), a
     * nominee, a bank (the first IFSC branch), the account created (number set, user no longer a lead); FATCA pending.
     */
    public Investor addInvestor(User owner, String exchange, String pan, String name) {
        synchronized (b) {
            if (!NSE.equals(exchange) && !BSE.equals(exchange) && !"MFU".equals(exchange)) throw new IllegalArgumentException("exchange " + exchange);
            if (!PAN.matcher(pan).matches()) throw new IllegalArgumentException("PAN " + pan);
            Investor i = create(exchange, owner);
            i.pan = pan; i.name = name; i.dob = "1990-01-01"; i.gender = "M";
            i.email = blank(owner.email) ? "investor" + i.id + "@mail.example" : owner.email;
            i.mobile = blank(owner.mobile) ? "9876543210" : owner.mobile;
            JSONObject pin = b.data.optJSONArray("pincodes").optJSONObject(0), branch = b.data.optJSONArray("branches").optJSONObject(0);
            i.steps.put(1, obj("stepNo", 1, "firstHolderPAN", pan, "investorName", name, "dob", i.dob, "email", i.email, "gender", "M"));
            i.steps.put(2, obj("stepNo", 2, "address1", "1 Main Road", "pincode", pin.optString("pincode"), "city", pin.optString("city"),
                    "state", pin.optString("stateName"), "stateCode", pin.optString("stateCode"), "country", pin.optString("countryName")));
            i.steps.put(3, obj("stepNo", 3, "nomineeName", "Ravi " + name, "nomineeRelation", "Spouse"));
            i.steps.put(4, obj("stepNo", 4, "banks", obj("bank1", obj("accountType", "SB", "accountNo", "123456789012",
                    "ifscCode", branch.optString("IFSC"), "bankName", branch.optString("BANK")))));
            i.stepNo = 4;
            openAccount(i);
            return i;
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** POST_CHECK_PAN_KYC_API: JSON {panNo: [PAN...]} → result.data[] {panNo, Kyc_Status "0" registered / "-1" not, AppName}. */
    private Reply checkPan(Call c) {
        Object sent = c.json == null ? null : c.json.opt("panNo");
        JSONArray pans = sent instanceof JSONArray ? (JSONArray) sent : new JSONArray();
        if (sent instanceof String) pans.put(sent);
        if (pans.length() == 0) return Reply.fail("panNo is required");
        JSONArray data = new JSONArray();
        for (int i = 0; i < pans.length(); i++) {
            String pan = pans.optString(i).trim().toUpperCase();
            if (!PAN.matcher(pan).matches()) return Reply.fail("Invalid PAN " + pans.optString(i) + ": a PAN is 5 letters, 4 digits and a letter");
            String name = kycName(pan);
            data.put(obj("panNo", pan, "Kyc_Status", name != null ? "0" : "-1", "AppName", name != null ? name : ""));
        }
        return Reply.ok(obj("data", data));
    }

    /** POST_CREATE_IIN_API / BSE_CREATE_UCC_API (+selectedUser), JSON {stepNo 1-4, ...}: one wizard step. */
    private Reply step(Call c, String ex) throws JSONException {
        User target = target(c);
        JSONObject in = c.json == null ? new JSONObject() : c.json;
        int step = in.optInt("stepNo", 0);
        if (step == 1) return stepOne(target, ex, in);
        if (step < 2 || step > 4) return Reply.fail("stepNo must be 1 to 4");
        String idKey = NSE.equals(ex) ? "iinid" : "uccid";
        Investor inv = find(target, ex, in.optString(idKey));
        if (inv == null) return Reply.fail("No " + (NSE.equals(ex) ? "IIN" : "UCC") + " application " + in.optString(idKey) + " for this investor");
        if (inv.stepNo < step - 1) return Reply.fail("Please complete step " + (inv.stepNo + 1) + " first");
        String refusal = step == 2 ? address(ex, in) : step == 3 ? nominee(ex, in) : bank(ex, in);
        if (refusal != null) return Reply.fail(refusal);
        inv.steps.put(step, in);
        inv.stepNo = Math.max(inv.stepNo, step);
        String message = step == 2 ? "Address saved" : step == 3 ? "Nominee saved" : "Bank details saved";
        if (step == 4) {
            boolean fresh = inv.lead();
            openAccount(inv);
            if (fresh) message += ". Your " + (NSE.equals(ex) ? "IIN " : "UCC ") + inv.number + " is created";
        }
        return Reply.ok(ids(inv, step + 1), message);
    }

    /** Step 1: person and PAN. Starts a profile, or updates the user's draft of the same PAN. */
    private Reply stepOne(User target, String ex, JSONObject in) {
        boolean nse = NSE.equals(ex);
        String pan = in.optString("firstHolderPAN").trim().toUpperCase(), name = in.optString("investorName").trim(),
                email = in.optString("email").trim(), mobile = in.optString(nse ? "mobileNo" : "mobile").replace(" ", "").trim(),
                gender = in.optString("gender").trim().toUpperCase();
        if (mobile.startsWith("+91")) mobile = mobile.substring(3);
        if (!"01".equals(in.optString("taxStatusCode"))) return Reply.fail("Only individual investors (tax status 01) can be onboarded here");
        if (blank(name)) return Reply.fail("Please enter the investor's name");
        if (!EMAIL.matcher(email).matches()) return Reply.fail("Please enter a valid e-mail address");
        if (!MOBILE.matcher(mobile).matches()) return Reply.fail("Please enter a valid 10-digit mobile number");
        if (!gender.equals("M") && !gender.equals("F")) return Reply.fail("gender must be M or F");
        String dobRefusal = pastDate(in.optString("dob"));
        if (dobRefusal != null) return Reply.fail(dobRefusal);
        if (LocalDate.parse(in.optString("dob")).plusYears(18).isAfter(LocalDate.now())) return Reply.fail("An individual investor must be at least 18 years old");
        if (!PAN.matcher(pan).matches()) return Reply.fail("Invalid PAN " + pan + ": a PAN is 5 letters, 4 digits and a letter");
        Investor inv = null;
        for (Investor i : investors) {
            if (!i.exchange.equals(ex) || !i.pan.equals(pan)) continue;
            if (!i.lead()) return Reply.fail(i.owner == target
                    ? "An " + (nse ? "IIN" : "UCC") + " (" + i.number + ") is already registered for PAN " + pan
                    : "PAN " + pan + " is already registered with another investor");
            if (i.owner == target) inv = i;
        }
        if (inv == null) inv = create(ex, target);
        inv.pan = pan; inv.name = name; inv.email = email; inv.mobile = mobile; inv.gender = gender; inv.dob = in.optString("dob");
        inv.manageProfile = in.optBoolean("isManageProfileSection");
        inv.steps.put(1, in);
        inv.stepNo = Math.max(inv.stepNo, 1);
        return Reply.ok(ids(inv, 2), "Your details are saved");
    }

    /** Step 2 (address): NSE iinid, holdingCode, pincode, city, state, country, address1/2; BSE uccid, stateCode, occupationCode. */
    private String address(String ex, JSONObject in) {
        if (!"SI".equals(in.optString("holdingCode"))) return "Only single holding (SI) is supported";
        if (blank(in.optString("address1"))) return "Please enter your address";
        String pin = in.optString("pincode").trim();
        if (!PIN.matcher(pin).matches()) return "Please enter a valid 6-digit PIN code";
        if (Backend.find(b.data.optJSONArray("pincodes"), "pincode", pin) == null) return "Unknown PIN code " + pin;
        if (blank(in.optString("city"))) return "Please enter your city";
        if (NSE.equals(ex)) {
            if (blank(in.optString("state"))) return "Please enter your state";
            if (blank(in.optString("country"))) return "Please enter your country";
        } else {
            if (Backend.find(b.data.optJSONArray("bseStates"), "stateCode", in.optString("stateCode")) == null)
                return "Please choose your state from the list (unknown state code " + in.optString("stateCode") + ")";
            if (!OCCUPATIONS.contains(in.optString("occupationCode"))) return "Please choose your occupation";
        }
        return null;
    }

    /** Step 3 (nominee): NSE nominees {nominee1 {name, relation, percent}, ...} adding up to 100%; BSE nomineeName, nomineeRelation. */
    private String nominee(String ex, JSONObject in) {
        if (BSE.equals(ex)) {
            if (blank(in.optString("nomineeName"))) return "Please enter the nominee's name";
            return blank(in.optString("nomineeRelation")) ? "Please enter the nominee's relation" : null;
        }
        JSONObject nominees = in.optJSONObject("nominees");
        if (nominees == null || nominees.optJSONObject("nominee1") == null) return "Please enter a nominee";
        double total = 0;
        for (Iterator<String> keys = nominees.keys(); keys.hasNext(); ) {
            JSONObject n = nominees.optJSONObject(keys.next());
            if (n == null) continue;
            if (blank(n.optString("name"))) return "Please enter the nominee's name";
            if (blank(n.optString("relation"))) return "Please enter the nominee's relation";
            double percent = n.optDouble("percent", Double.NaN);
            if (!(percent > 0 && percent <= 100)) return "Nominee share must be between 1 and 100%";
            total += percent;
        }
        return Math.abs(total - 100) > 0.001 ? "Nominee shares must add up to 100%" : null;
    }

    /** Step 4 (bank): banks.bank1 {accountType, accountNo, ifscCode + bankCode (NSE) / neftOrIfscCode (BSE), createMandate, ...}. */
    private String bank(String ex, JSONObject in) {
        JSONObject bank = in.optJSONObject("banks") == null ? null : in.optJSONObject("banks").optJSONObject("bank1");
        if (bank == null) return "Please enter your bank details";
        if (!Arrays.asList("SB", "CB", "NE", "NO").contains(bank.optString("accountType"))) return "Please choose the account type";
        if (!ACCOUNT.matcher(bank.optString("accountNo").trim()).matches()) return "Please enter a valid account number (6 to 18 digits)";
        String ifsc = bank.optString(NSE.equals(ex) ? "ifscCode" : "neftOrIfscCode").trim().toUpperCase();
        if (!IFSC.matcher(ifsc).matches()) return "Please enter a valid IFSC (4 letters, 0, 6 letters or digits)";
        JSONObject branch = Backend.find(b.data.optJSONArray("branches"), "IFSC", ifsc);
        if (branch == null) return "No bank branch has the IFSC " + ifsc;
        if (NSE.equals(ex)) {
            JSONObject chosen = Backend.find(b.data.optJSONArray("banks"), "bankCode", bank.optString("bankCode"));
            if (chosen == null) return "Please choose your bank from the list";
            if (chosen != bankOf(ifsc))
                return "IFSC " + ifsc + " is a branch of " + branch.optString("BANK") + ", not " + chosen.optString("bankName");
        }
        if ("Y".equals(bank.optString("createMandate"))) {
            if (!(bank.optDouble("amount", 0) > 0)) return "Please enter the mandate amount";
            String from = bank.optString("fromDate"), to = bank.optString("toDate");
            if (date(from) == null || date(to) == null) return "Please enter valid mandate dates";
            if (!date(to).isAfter(date(from))) return "The mandate's end date must be after its start date";
        }
        return null;
    }

    /** POST_DO_VIDEO_KYC_API / BSE_VIDEO_KYC_API: JSON {email, phone, appid, username, name, redirectUrl} → result: the KYC page's link. */
    private Reply videoKyc(Call c, String ex) {
        JSONObject in = c.json == null ? new JSONObject() : c.json;
        Investor inv = null;
        for (Investor i : investors) if (i.appid.equals(in.optString("appid")) && i.exchange.equals(ex)) inv = i;
        if (inv == null || !b.mayActFor(c.user, inv.owner)) return Reply.fail("No application " + in.optString("appid"));
        String phone = in.optString("phone").replace(" ", "");
        if (phone.startsWith("+91")) phone = phone.substring(3);
        if (blank(in.optString("name"))) return Reply.fail("name is required");
        if (!EMAIL.matcher(in.optString("email").trim()).matches()) return Reply.fail("Please enter a valid e-mail address");
        if (!MOBILE.matcher(phone).matches()) return Reply.fail("Please enter a valid 10-digit mobile number");
        String redirect = in.optString("redirectUrl").trim();
        if (!redirect.startsWith("https://")) return Reply.fail("redirectUrl must be an https URL");
        if (kycName(inv.pan) != null) return Reply.fail("PAN " + inv.pan + " is already KYC verified");
        inv.videoKyc = "started";
        inv.videoKycRedirect = redirect;
        return Reply.ok("https://" + b.domain() + VKYC + "?appid=" + inv.appid + "&redirect=" + URLEncoder.encode(redirect, StandardCharsets.UTF_8),
                "Video KYC link created");
    }

    /** GET /vkyc?appid=: the stand-in's video KYC page; its form completes the KYC. */
    private Reply videoKycPage(Call c) {
        Investor inv = byAppid(c.param("appid"));
        if (inv == null || inv.videoKyc.isEmpty()) return Reply.html(404, "<html><body><h1>No video KYC for this application</h1></body></html>");
        String head = "<html><head><title>Video KYC</title></head><body><h1>Video KYC</h1><p>" + esc(inv.name) + " (PAN " + esc(inv.pan) + ")</p>";
        return Reply.html(200, head + ("done".equals(inv.videoKyc)
                ? "<p id=\"status\">Video KYC completed</p><a href=\"" + esc(inv.videoKycRedirect) + "\">Continue</a>"
                : "<form method=\"post\" action=\"" + VKYC + "/complete\"><input type=\"hidden\" name=\"appid\" value=\"" + esc(inv.appid)
                + "\"><button id=\"complete\" type=\"submit\">Complete video KYC</button></form>") + "</body></html>");
    }

    /** POST /vkyc/complete, form appid: the PAN becomes KYC-registered; the page goes on to the caller's redirectUrl. */
    private Reply videoKycDone(Call c) {
        Investor inv = byAppid(c.param("appid"));
        if (inv == null || inv.videoKyc.isEmpty()) return Reply.html(404, "<html><body><h1>No video KYC for this application</h1></body></html>");
        inv.videoKyc = "done";
        kycDone.put(inv.pan, inv.name);
        String to = esc(inv.videoKycRedirect);
        return Reply.html(200, "<html><head><title>Video KYC</title><meta http-equiv=\"refresh\" content=\"0; url=" + to + "\"></head><body>"
                + "<p id=\"status\">Video KYC completed</p><a href=\"" + to + "\">Continue</a></body></html>");
    }

    /** GET_CHECK_NSE_FATCA_API?nseid=&selectedUser= → result {fatcaReg Y/N, iinid, nseid, iin}. */
    private Reply checkFatca(Call c) {
        Investor inv = find(target(c), NSE, c.param("nseid"));
        if (inv == null) return Reply.fail("No IIN application " + c.param("nseid") + " for this investor");
        if (inv.lead()) return Reply.fail("The IIN is not created yet: please save the bank details first");
        return Reply.ok(obj("fatcaReg", inv.fatca ? "Y" : "N", "iinid", inv.id, "nseid", inv.id, "iin", inv.number));
    }

    /**
     * POST_NSE_FATCA_API?selectedUser=, JSON {nseid, addrType, placeBirth, countryOfBirth, appIncomeCode, pep, pan,
     * taxResidency, otherCountryReferences {countryN {countryTaxResidency, taxPayerIdentityno, idType}}} → result (text).
     * BSE_UPLOAD_FATCA_API?selectedUser=, JSON {bseid, addressType, placeOfBirth, countryOfBirth, incomeSlab,
     * politicallyExposed, pan, occupationCode, wealthSource, otherCountryReferences {countryN {countryCode, taxPayerIdNo,
     * idDocType}}} → result.BSEResponse (text). Completes the profile.
     */
    private Reply fatca(Call c, String ex) {
        boolean nse = NSE.equals(ex);
        JSONObject in = c.json == null ? new JSONObject() : c.json;
        String id = in.optString(nse ? "nseid" : "bseid");
        Investor inv = find(target(c), ex, id);
        if (inv == null) return Reply.fail("No " + (nse ? "IIN" : "UCC") + " application " + id + " for this investor");
        if (inv.lead()) return Reply.fail("Please save the bank details first");
        if (blank(in.optString(nse ? "placeBirth" : "placeOfBirth"))) return Reply.fail("Please enter your place of birth");
        if (country(in.optString("countryOfBirth")) == null) return Reply.fail("Please choose your country of birth");
        if (blank(in.optString(nse ? "addrType" : "addressType"))) return Reply.fail("Please choose the address type");
        if (blank(in.optString(nse ? "appIncomeCode" : "incomeSlab"))) return Reply.fail("Please choose your income slab");
        if (!Arrays.asList("Y", "N").contains(in.optString(nse ? "pep" : "politicallyExposed"))) return Reply.fail("Please say whether you are politically exposed");
        if (!blank(in.optString("pan")) && !inv.pan.equalsIgnoreCase(in.optString("pan").trim())) return Reply.fail("The PAN does not match the investor's PAN " + inv.pan);
        if (!nse && !OCCUPATIONS.contains(in.optString("occupationCode"))) return Reply.fail("Please choose your occupation");
        if (!nse && blank(in.optString("wealthSource"))) return Reply.fail("Please choose your source of wealth");
        JSONObject others = in.optJSONObject("otherCountryReferences");
        if (nse && "Y".equalsIgnoreCase(in.optString("taxResidency")) && (others == null || others.length() == 0))
            return Reply.fail("Please enter the countries where you are resident for tax");
        for (Iterator<String> keys = others == null ? Collections.<String>emptyIterator() : others.keys(); keys.hasNext(); ) {
            JSONObject o = others.optJSONObject(keys.next());
            if (o == null) continue;
            JSONObject land = country(o.optString(nse ? "countryTaxResidency" : "countryCode"));
            if (land == null) return Reply.fail("Please choose the country of tax residence");
            if (blank(o.optString(nse ? "taxPayerIdentityno" : "taxPayerIdNo"))) return Reply.fail("Please enter your tax identification number for " + land.optString("countryName"));
            if (blank(o.optString(nse ? "idType" : "idDocType"))) return Reply.fail("Please choose the identification type for " + land.optString("countryName"));
        }
        inv.steps.put(5, in);
        inv.fatca = true;
        String done = "FATCA details of " + inv.name + " are saved. Your " + (nse ? "IIN " : "UCC ") + inv.number + " is ready to invest";
        return Reply.ok(nse ? done : obj("BSEResponse", done, "bseid", inv.id, "ucc", inv.number), "FATCA submitted");
    }

    /** GET_PIN_MASTER_API?pincode= → result[] {pincode, city, stateName, countryName, stateCode, countryCode}. */
    private Reply pinMaster(Call c) {
        String pin = String.valueOf(c.param("pincode")).trim();
        if (!PIN.matcher(pin).matches()) return Reply.fail("Please enter a valid 6-digit PIN code");
        JSONObject row = Backend.find(b.data.optJSONArray("pincodes"), "pincode", pin);
        if (row == null) return Reply.fail("No place found for PIN code " + pin);
        return Reply.ok(new JSONArray().put(copy(row)));
    }

    /** GET_BANK_DETAIL_API?ifsc= → result {IFSC, BANK, BRANCH, ADDRESS, CITY, bankCode}. */
    private Reply bankDetail(Call c) {
        String ifsc = String.valueOf(c.param("ifsc")).trim().toUpperCase();
        if (!IFSC.matcher(ifsc).matches()) return Reply.fail("Invalid IFSC " + c.param("ifsc") + ": 4 letters, 0, then 6 letters or digits");
        JSONObject row = Backend.find(b.data.optJSONArray("branches"), "IFSC", ifsc);
        if (row == null) return Reply.fail("No bank branch has the IFSC " + ifsc);
        JSONObject bank = bankOf(ifsc);
        return Reply.ok(obj("IFSC", ifsc, "BANK", row.optString("BANK"), "BRANCH", row.optString("BRANCH"), "ADDRESS", row.optString("ADDRESS"),
                "CITY", row.optString("CITY"), "bankCode", bank == null ? "" : bank.optString("bankCode")));
    }

    // ---------------------------------------------------------------- helpers

    /** The user the profile is for: selectedUser when sent (one the session's user may act for), else the session's user. */
    private User target(Call c) { return c.jsonParam("selectedUser") == null ? c.user : b.selectedUser(c); }

    private Investor create(String ex, User owner) {
        Investor i = new Investor(ex, owner, String.valueOf(nextId++), String.valueOf(nextApp++));
        investors.add(i);
        return i;
    }

    /** Step 4 done: the exchange gives the IIN / UCC number; the user the profile is for is no longer a lead. */
    private void openAccount(Investor i) {
        if (!i.lead()) return;
        i.number = NSE.equals(i.exchange) ? String.format("5%09d", nextNumber++) : BSE.equals(i.exchange) ? String.format("C%07d", nextNumber++) : String.format("19%08d", nextNumber++);
        i.owner.lead = false;
    }

    private Investor find(User owner, String ex, String id) {
        for (Investor i : investors) if (i.owner == owner && i.exchange.equals(ex) && i.id.equals(String.valueOf(id).trim())) return i;
        return null;
    }

    private Investor byAppid(String appid) {
        for (Investor i : investors) if (i.appid.equals(appid)) return i;
        return null;
    }

    /** What the step callers read: the ids, appid, the next stepNo and isLead (1 until the account is created). */
    private JSONObject ids(Investor i, int next) {
        JSONObject r = obj("iinid", i.id, "appid", i.appid, "stepNo", next, "isLead", i.lead() ? 1 : 0, "investorName", i.name);
        if (NSE.equals(i.exchange)) return i.lead() ? r : put(r, "nseid", i.id, "iin", i.number, "customerid", i.number);
        put(r, "uccid", i.id);
        return i.lead() ? r : put(r, "bseid", i.id, "ucc", i.number, "uccNumber", i.number);
    }

    /** The name on the KYC record of the PAN (data.json's kycRegistered, or a completed video KYC), or null. */
    private String kycName(String pan) {
        JSONObject row = Backend.find(b.data.optJSONArray("kycRegistered"), "pan", pan);
        return row != null ? row.optString("name") : kycDone.get(pan);
    }

    /** The bank of data.json whose ifscPrefix starts the IFSC, or null. */
    private JSONObject bankOf(String ifsc) {
        JSONArray banks = b.data.optJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) if (ifsc.startsWith(banks.optJSONObject(i).optString("ifscPrefix"))) return banks.optJSONObject(i);
        return null;
    }

    private JSONObject country(String code) { return blank(code) ? null : Backend.find(b.data.optJSONArray("countries"), "countryCode", code.trim()); }

    /** The rows of a data.json list with only the keys given. */
    private JSONArray list(String name, String... keys) {
        JSONArray in = b.data.optJSONArray(name), out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject row = new JSONObject();
            for (String k : keys) put(row, k, in.optJSONObject(i).opt(k));
            out.put(row);
        }
        return out;
    }

    /** Why a yyyy-MM-dd date of birth is refused, or null. */
    private static String pastDate(String s) {
        LocalDate d = date(s);
        if (d == null) return "Please enter the date of birth as yyyy-MM-dd";
        return d.isBefore(LocalDate.now()) ? null : "Date of birth must be in the past";
    }

    private static LocalDate date(String s) {
        try { return LocalDate.parse(String.valueOf(s).trim()); } catch (DateTimeParseException e) { return null; }
    }

    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }
}
