/*
 * The investor-profile, document and mandate endpoints of the backend stand-in, written from their callers in
 * lorvabex.common.onboarding (profile choosers, IncompleteProfileActivity, DocSubmitActivity, cheque and signature
 * upload) and lorvabex.client.fragments.mandate. Profiles are Onboarding's investors: a user sees the ones they own,
 * a broker its clients'. Uploaded files (multipart) are kept per investor; mandates go pending → uploaded → active.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import lorvabex.utils.Config;
import org.json.JSONArray;
import org.json.JSONObject;

import static backend.Backend.blank;
import static backend.Reply.obj;

/** Documents and mandates of Onboarding's investors. {@link #of(Backend)} gives a test this state. */
public final class Profiles {
    static final String NSE = Onboarding.NSE, BSE = Onboarding.BSE, AUTH = "/mandate-auth";
    private static final Map<Backend, Profiles> ALL = Collections.synchronizedMap(new WeakHashMap<>());

    /** The documents of one investor: uploaded files by filename, and what the submit endpoints accepted. */
    public static final class Docs {
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public String signature = "", chequeName = "";
        /** NSE: cheque image filename by account number. */
        public final Map<String, String> cheques = new LinkedHashMap<>();
        public boolean submitted;
    }

    /** A mandate of an investor. status: PENDING (created), UPLOADED (signed form uploaded), ACTIVE. */
    public static final class Mandate {
        public final Investor investor;
        public final String id, code;           // code: NSE iinMandateId / uniqueRefNo, BSE uccMandateCode
        public String status = "PENDING", umrn = "", mode, fileName = "";
        public double amount;
        public LocalDate start, end;
        public JSONObject bank;
        Mandate(Investor investor, String id, String code) { this.investor = investor; this.id = id; this.code = code; }
    }

    private final Backend b;
    private final Map<Investor, Docs> docs = new IdentityHashMap<>();
    private final List<Mandate> mandates = new ArrayList<>();
    private int nextFile = 1, nextMandate = 5001;

    private Profiles(Backend b) { this.b = b; }

    static void install(Backend b) {
        Profiles p = new Profiles(b);
        ALL.put(b, p);
        b.on("GET", Config.GET_CLIENT_INFO_API, true, p::clientInfo);
        b.on("GET", Config.GET_IIN_BY_APP_ID_API, true, c -> p.byAppid(c, NSE));
        b.on("GET", Config.BSE_GET_UCC_BY_APP_ID_API, true, c -> p.byAppid(c, BSE));
        b.on("GET", Config.GET_UCC_LIST, true, c -> p.ownList(c, BSE));
        b.on("GET", Config.GET_CAN_LIST, true, c -> p.ownList(c, "MFU"));
        b.on("GET", Config.GET_NSE_BROKER_PROFILE_API, true, c -> p.brokerList(c, NSE));
        b.on("GET", Config.GET_BSE_BROKER_PROFILE_API, true, c -> p.brokerList(c, BSE));
        b.on("GET", Config.GET_MFU_BROKER_PROFILE_API, true, c -> p.brokerList(c, "MFU"));
        b.on("GET", Config.GET_BROKER_IIN_STATUS, true, c -> p.iinStatus(c, "broker"));
        b.on("GET", Config.GET_CLIENT_IIN_STATUS, true, c -> p.iinStatus(c, "client"));
        b.on("GET", Config.GET_BANK_IIN_HOLDERS_API, true, c -> p.banks(c, NSE, "nseid", "banks"));
        b.on("GET", Config.BSE_GET_BANK_LIST_API, true, c -> p.banks(c, BSE, "bseid", "data"));
        b.on("GET", Config.GET_NSE_BANKS, true, c -> p.banks(c, NSE, "iinNo", "data"));
        b.on("GET", Config.GET_BSE_BANKS, true, c -> p.banks(c, BSE, "bseid", "data"));
        b.on("POST", Config.POST_SIGN_CHEQUE_UPLOAD_API, true, p::upload);
        b.on("POST", Config.POST_SUBMIT_DOCS_API, true, p::submitNse);
        b.on("POST", Config.BSE_SUBMIT_DOCUMENT_API, true, p::submitBse);
        b.on("GET", Config.GET_All_MANDATES_NSE, true, p::nseMandates);
        b.on("GET", Config.BSE_GET_MANDATE_LIST_API, true, c -> p.mandateList(c, false));
        b.on("GET", Config.GET_MANDATE_LIST, true, c -> p.mandateList(c, true));
        b.on("GET", Config.GET_MANDATE_BANKS, true, c -> p.mandateList(c, true));
        b.on("POST", Config.CREATE_MANDATES_NSE, true, c -> p.create(c, NSE));
        b.on("POST", Config.CREATE_MANDATES_BSE, true, c -> p.create(c, BSE));
        b.on("GET", Config.ACTIVATE_MANDATES_BSE, true, p::activate);
        b.on("GET", AUTH, false, p::authPage);
        b.on("GET", Config.DOWNLOAD_PHYSICAL_MANDATE_NSE, true, c -> p.form(c, NSE));
        b.on("GET", Config.DOWNLOAD_PHYSICAL_MANDATE_BSE, true, c -> p.form(c, BSE));
        b.on("GET", Config.DOWNLOAD_SOA, true, p::namedForm);
        b.on("POST", Config.MANDATE_UPLOAD_NSE, true, c -> p.mandateUpload(c, NSE));
        b.on("GET", Config.MANDATE_UPLOAD_BSE, true, c -> p.mandateUpload(c, BSE));
    }

    public static Profiles of(Backend b) { return ALL.get(b); }

    // ---------------------------------------------------------------- for tests

    /** The investor's documents (uploaded files, what was submitted). */
    public Docs docs(Investor i) { synchronized (b) { return docs.computeIfAbsent(i, k -> new Docs()); } }

    /** The investor's mandates, oldest first. */
    public List<Mandate> mandates(Investor i) {
        synchronized (b) {
            List<Mandate> r = new ArrayList<>();
            for (Mandate m : mandates) if (m.investor == i) r.add(m);
            return r;
        }
    }

    /** The exchange approves a mandate (the bank's registration, outside the app): it becomes ACTIVE with a UMRN. */
    public void approve(Mandate m) { synchronized (b) { activate(m); } }

    // ---------------------------------------------------------------- profiles

    /** GET_CLIENT_INFO_API?investorUid=&selectedUser= → result {uid, name, email, mobile, appid (latest NSE application, else the user's own)}. */
    private Reply clientInfo(Call c) {
        User u = target(c);
        Investor latest = null;
        for (Investor i : Onboarding.of(b).investors(u)) if (NSE.equals(i.exchange)) latest = i;
        return Reply.ok(obj("uid", u.uid, "name", u.name, "email", u.email, "mobile", u.mobile, "levelNo", u.levelNo,
                "appid", latest == null ? u.appid : latest.appid));
    }

    /**
     * GET_IIN_BY_APP_ID_API / BSE_GET_UCC_BY_APP_ID_API ?appid=&type=1[&investorUid=] → result[]: the profiles of the application's
     * owner (the appid of a profile or of a user; without one, the user investorUid names, as the BSE chooser sends it after a login,
     * which sets no app id). type=0 without either (the first login's BSE lookup): the caller's own. Each row also carries what the
     * investor picker and the wizard read: panNo, and stepNo, the step to resume at (the one after the last done; 5, FATCA, at most).
     */
    private Reply byAppid(Call c, String ex) {
        String appid = blank(c.param("appid")) ? "" : c.param("appid").trim();
        String uid = blank(c.param("investorUid")) ? "" : c.param("investorUid").trim();
        if (appid.isEmpty() && uid.isEmpty() && !"0".equals(c.param("type"))) return fail("appid is required");
        User owner = !appid.isEmpty() ? null : uid.isEmpty() ? c.user : b.users.get(uid);
        for (User u : b.users.values()) if (owner == null && !appid.isEmpty() && u.appid.equals(appid)) owner = u;
        for (Investor i : all()) if (owner == null && !appid.isEmpty() && i.appid.equals(appid)) owner = i.owner;
        if (owner == null || !b.mayActFor(c.user, owner)) return fail(appid.isEmpty() ? "No investor " + uid : "No application " + appid);
        JSONArray rows = new JSONArray();
        for (Investor i : Onboarding.of(b).investors(owner))
            if (i.exchange.equals(ex)) rows.put(put(row(i), "panNo", i.pan, "stepNo", Math.min(i.stepNo + 1, 5)));
        return Reply.ok(rows);
    }

    /** GET_UCC_LIST / GET_CAN_LIST (?mobileApp=true&investorUid=&selectedUser=) → result {data[], totalNoRows}: the user's accounts. */
    private Reply ownList(Call c, String ex) {
        JSONArray rows = new JSONArray();
        for (Investor i : Onboarding.of(b).investors(target(c))) if (i.exchange.equals(ex) && !i.lead()) rows.put(row(i));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    /**
     * GET_NSE/BSE/MFU_BROKER_PROFILE_API: searchFor= or filters=[{searchFor}], status (YES/NO, active/inactive,
     * complete/incomplete; else all), pageSize, currentPage (from 1), orderBy=name, orderByDesc → result {data[], totalNoRows}.
     */
    private Reply brokerList(Call c, String ex) {
        if (c.user.is("client")) throw Reply.http(403, "Only brokers can list their clients' profiles");
        String search = c.param("searchFor");
        JSONArray filters = null;
        try { if (!blank(c.param("filters"))) filters = new JSONArray(c.param("filters")); } catch (Exception e) { throw Reply.http(400, "Invalid filters"); }
        if (filters != null && filters.optJSONObject(0) != null) search = filters.optJSONObject(0).optString("searchFor");
        String s = search == null ? "" : search.trim().toLowerCase(Locale.ROOT), status = String.valueOf(c.param("status")).toLowerCase(Locale.ROOT);
        int size = intParam(c, "pageSize", 20), page = intParam(c, "currentPage", 1);
        if (size < 1 || page < 1) throw Reply.http(400, "pageSize and currentPage must be positive");
        List<Investor> hits = new ArrayList<>();
        for (Investor i : all()) {
            if (!i.exchange.equals(ex) || i.lead() || i.owner == c.user || !b.mayActFor(c.user, i.owner)) continue;
            boolean active = active(i);
            if ((status.equals("yes") || status.equals("active") || status.equals("complete")) && !active) continue;
            if ((status.equals("no") || status.equals("inactive") || status.equals("incomplete")) && active) continue;
            if (!s.isEmpty() && !(i.name.toLowerCase(Locale.ROOT).contains(s) || i.number.toLowerCase(Locale.ROOT).contains(s)
                    || i.pan.toLowerCase(Locale.ROOT).contains(s))) continue;
            hits.add(i);
        }
        hits.sort((x, y) -> x.name.compareToIgnoreCase(y.name));
        if ("true".equalsIgnoreCase(c.param("orderByDesc"))) Collections.reverse(hits);
        JSONArray rows = new JSONArray();
        for (int k = (page - 1) * size; k < Math.min(hits.size(), page * size); k++) rows.put(row(hits.get(k)));
        return Reply.ok(obj("data", rows, "totalNoRows", hits.size(), "currentPage", page, "pageSize", size));
    }

    /** GET_BROKER_IIN_STATUS / GET_CLIENT_IIN_STATUS ?nseid= → result {activationStatus YES/NO, iin, nseid}. */
    private Reply iinStatus(Call c, String role) {
        if (!c.user.is(role) && !c.user.is("admin")) throw Reply.http(403, "This status check is for " + role + " logins");
        Investor i = find(c, NSE, "nseid", c.param("nseid"));
        if (i.lead()) return fail("The IIN of " + i.name + " is not created yet");
        return Reply.ok(obj("activationStatus", active(i) ? "YES" : "NO", "iin", i.number, "nseid", i.id, "fatcaReg", i.fatca ? "Y" : "N"));
    }

    /** Bank lists of an investor's account (step 4): NSE result.banks[] / result.data[], BSE result.data[]. */
    private Reply banks(Call c, String ex, String key, String listKey) {
        Investor i = find(c, ex, key, c.param(key));
        JSONArray rows = new JSONArray();
        for (JSONObject bank : bankRows(i)) rows.put(bank);
        return Reply.ok(obj(listKey, rows, "iin", i.number, "investorName", i.name));
    }

    // ---------------------------------------------------------------- documents

    /**
     * POST_SIGN_CHEQUE_UPLOAD_API, multipart/form-data: fields fileHandle=1, appid; part "file" (png/jpg/jpeg/pdf) →
     * result {filename}, the name later sent as signature1Name / chequeName / fileName. The bytes are kept per investor.
     */
    private Reply upload(Call c) {
        String boundary = null;
        for (String p : c.type.split(";")) if (p.trim().toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.trim().substring(9).replace("\"", "");
        if (!c.type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || boundary == null) return fail("Please send the file as multipart/form-data");
        String body = new String(c.body, StandardCharsets.ISO_8859_1), fileName = null;
        byte[] file = null;
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attr(headers, "name"), fname = attr(headers, "filename");
            if (name == null) continue;
            if (fname != null) { fileName = fname; file = value.getBytes(StandardCharsets.ISO_8859_1); }
            else c.form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        if (!"1".equals(c.param("fileHandle"))) return fail("fileHandle must be 1");
        Investor inv = null;
        for (Investor i : all()) if (i.appid.equals(String.valueOf(c.param("appid")).trim())) inv = i;
        if (inv == null || !b.mayActFor(c.user, inv.owner)) return fail("No application " + c.param("appid"));
        if (file == null || file.length == 0) return fail("Please choose a file to upload");
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (!Arrays.asList("png", "jpg", "jpeg", "pdf").contains(ext)) return fail("Only png, jpg or pdf files can be uploaded");
        String stored = inv.appid + "_" + (nextFile++) + "." + ext;
        docs(inv).files.put(stored, file);
        return Reply.ok(obj("filename", stored, "size", file.length, "appid", inv.appid), "File uploaded");
    }

    /**
     * POST_SUBMIT_DOCS_API?selectedUser=, JSON {nseid, appid, signature1Name, cheques[{image, accountNo, bankCode,
     * defaultBankFlag}]}: files must be this investor's uploads, cheques for its banks. Documents add up across calls;
     * with the signature and a cheque per bank the IIN is activated. → result {iinid, nseid, filename, cheques, pendingBanks[], activationStatus}.
     */
    private Reply submitNse(Call c) {
        JSONObject in = c.json == null ? new JSONObject() : c.json;
        Investor i = find(c, NSE, "nseid", in.optString("nseid"));
        if (!i.appid.equals(in.optString("appid"))) return fail("appid " + in.optString("appid") + " is not the application of IIN " + i.number);
        if (i.lead()) return fail("The IIN is not created yet: please save the bank details first");
        Docs d = docs(i);
        String sign = in.optString("signature1Name");
        if (blank(sign) && d.signature.isEmpty()) return fail("Please upload your signature");
        if (!blank(sign) && !d.files.containsKey(sign)) return fail("No uploaded file " + sign + " for this application");
        JSONArray cheques = in.optJSONArray("cheques");
        Map<String, String> add = new LinkedHashMap<>();
        for (int k = 0; cheques != null && k < cheques.length(); k++) {
            JSONObject q = cheques.optJSONObject(k);
            if (q == null) continue;
            if (bank(i, q.optString("accountNo")) == null) return fail("Account " + q.optString("accountNo") + " is not a bank of this investor");
            if (!d.files.containsKey(q.optString("image"))) return fail("Please upload the cheque of account " + q.optString("accountNo"));
            add.put(q.optString("accountNo"), q.optString("image"));
        }
        if (!blank(sign)) d.signature = sign;
        d.cheques.putAll(add);
        JSONArray pending = new JSONArray(), stored = new JSONArray();
        List<String> missing = new ArrayList<>();
        for (JSONObject bank : bankRows(i)) if (!d.cheques.containsKey(bank.optString("accountNo"))) { pending.put(bank.optString("accountNo")); missing.add(bank.optString("accountNo")); }
        for (Map.Entry<String, String> e : d.cheques.entrySet()) stored.put(obj("accountNo", e.getKey(), "image", e.getValue()));
        d.submitted = pending.length() == 0;
        return Reply.ok(obj("iinid", i.id, "nseid", i.id, "iin", i.number, "filename", d.signature, "cheques", stored,
                "pendingBanks", pending, "activationStatus", active(i) ? "YES" : "NO"),
                d.submitted ? "Documents submitted" : "Saved. Please upload the cheques of accounts " + String.join(", ", missing));
    }

    /** BSE_SUBMIT_DOCUMENT_API?selectedUser=, JSON {bseid, appid, signature1Name, chequeName} → result {BSEResponse, signature1Name, chequeName}. */
    private Reply submitBse(Call c) {
        JSONObject in = c.json == null ? new JSONObject() : c.json;
        Investor i = find(c, BSE, "bseid", in.optString("bseid"));
        if (!i.appid.equals(in.optString("appid"))) return fail("appid " + in.optString("appid") + " is not the application of UCC " + i.number);
        if (i.lead()) return fail("The UCC is not created yet: please save the bank details first");
        Docs d = docs(i);
        String sign = in.optString("signature1Name"), cheque = in.optString("chequeName");
        if (!d.files.containsKey(sign)) return fail(blank(sign) ? "Please upload your signature" : "No uploaded file " + sign + " for this application");
        if (!d.files.containsKey(cheque)) return fail(blank(cheque) ? "Please upload a cancelled cheque" : "No uploaded file " + cheque + " for this application");
        d.signature = sign;
        d.chequeName = cheque;
        d.submitted = true;
        return Reply.ok(obj("BSEResponse", "Documents of UCC " + i.number + " (" + i.name + ") are submitted to BSE", "bseid", i.id,
                "signature1Name", sign, "chequeName", cheque), "Documents submitted");
    }

    // ---------------------------------------------------------------- mandates

    /** GET_All_MANDATES_NSE: status=all|pending|uploaded|active, pageSize, currentPage, filters=[{searchFor: IIN or name}] → result {data[], totalNoRows}. */
    private Reply nseMandates(Call c) {
        String s = "";
        try { if (!blank(c.param("filters"))) s = new JSONArray(c.param("filters")).optJSONObject(0).optString("searchFor").trim(); } catch (Exception e) { throw Reply.http(400, "Invalid filters"); }
        String status = blank(c.param("status")) ? "all" : c.param("status").trim();
        int size = intParam(c, "pageSize", 20), page = intParam(c, "currentPage", 1);
        List<JSONObject> hits = new ArrayList<>();
        for (Mandate m : mandates)
            if (NSE.equals(m.investor.exchange) && b.mayActFor(c.user, m.investor.owner) && ("all".equalsIgnoreCase(status) || m.status.equalsIgnoreCase(status))
                    && (s.isEmpty() || m.investor.number.equals(s) || m.investor.name.toLowerCase(Locale.ROOT).contains(s.toLowerCase(Locale.ROOT))))
                hits.add(row(m));
        JSONArray rows = new JSONArray();
        for (int k = (page - 1) * size; k >= 0 && k < Math.min(hits.size(), page * size); k++) rows.put(hits.get(k));
        return Reply.ok(obj("data", rows, "totalNoRows", hits.size()));
    }

    /** BSE_GET_MANDATE_LIST_API ?bseid= → result.data[]; GET_MANDATE_LIST ?bseid=&paymentDate= / GET_MANDATE_BANKS ?iinNo=&paymentDate= → the active ones covering that date. */
    private Reply mandateList(Call c, boolean usable) {
        boolean nse = c.param("iinNo") != null && c.param("bseid") == null;
        Investor i = nse ? find(c, NSE, "iinNo", c.param("iinNo")) : find(c, BSE, "bseid", c.param("bseid"));
        LocalDate on = usable ? date(c.param("paymentDate")) : null;
        if (usable && on == null) on = LocalDate.now();
        JSONArray rows = new JSONArray();
        for (Mandate m : mandates(i))
            if (!usable || ("ACTIVE".equals(m.status) && !on.isBefore(m.start) && !on.isAfter(m.end))) rows.put(row(m));
        return Reply.ok(obj("data", rows, "totalNoRows", rows.length()));
    }

    /**
     * CREATE_MANDATES_NSE, JSON {nseid, iin, amount, accNo, ifscCode, bankHolderName, startDate (ISO) / fromDate, endDate,
     * processModeMandate E|P, channelType NET|DC (E)} → result {mandateId, arnid, email, iinMandateId}.
     * CREATE_MANDATES_BSE, JSON {bseid, uccNumber, mandateAmount, accountNo, neftOrIfscCode, startDate, endDate,
     * mandateType N|X} → result {BSEResponse, mandateCode, fileName}.
     */
    private Reply create(Call c, String ex) {
        boolean nse = NSE.equals(ex);
        JSONObject in = c.json == null ? new JSONObject() : c.json;
        Investor i = find(c, ex, nse ? "nseid" : "bseid", in.optString(nse ? "nseid" : "bseid"));
        if (i.lead()) return fail("The " + (nse ? "IIN" : "UCC") + " is not created yet");
        String number = in.optString(nse ? "iin" : "uccNumber").trim();
        if (!number.isEmpty() && !number.equals(i.number)) return fail((nse ? "IIN " : "UCC ") + number + " is not this investor's");
        double amount = in.optDouble(nse ? "amount" : "mandateAmount", Double.NaN);
        if (!(amount > 0)) return fail("Please enter the mandate amount");
        if (nse && blank(in.optString("bankHolderName"))) return fail("Please enter the account holder's name");
        JSONObject bank = bank(i, in.optString(nse ? "accNo" : "accountNo"));
        if (bank == null) return fail("Please choose one of the investor's banks");
        String ifsc = in.optString(nse ? "ifscCode" : "neftOrIfscCode").trim();
        if (!ifsc.isEmpty() && !ifsc.equalsIgnoreCase(bank.optString("ifsc"))) return fail("IFSC " + ifsc + " is not the branch of account " + bank.optString("accountNo"));
        LocalDate start = date(in.optString("startDate")), end = date(in.optString("endDate"));
        if (start == null && nse) start = date(in.optString("fromDate"));
        if (start == null) return fail("Please enter a valid start date");
        if (end == null) return fail("Please enter a valid end date");
        if (start.isBefore(LocalDate.now())) return fail("The mandate's start date cannot be in the past");
        if (!end.isAfter(start)) return fail("The mandate's end date must be after its start date");
        String mode = nse ? in.optString("processModeMandate") : in.optString("mandateType");
        if (!(nse ? Arrays.asList("E", "P") : Arrays.asList("N", "X", "I")).contains(mode)) return fail("Unknown mandate type " + mode);
        if (nse && "E".equals(mode) && !Arrays.asList("NET", "DC").contains(in.optString("channelType"))) return fail("Please choose net banking or debit card");
        Mandate m = new Mandate(i, String.valueOf(nextMandate), (nse ? "NM" : "BM") + nextMandate++);
        m.amount = amount; m.start = start; m.end = end; m.mode = mode; m.bank = bank;
        mandates.add(m);
        if (nse) return Reply.ok(obj("mandateId", m.id, "arnid", arn(i), "email", i.email, "iinMandateId", m.code, "status", m.status),
                "E".equals(mode) ? "Mandate created: NSE has sent the approval link to " + i.email : "Mandate created: please download, sign and upload the form");
        m.fileName = "mandate_" + m.code + ".pdf";
        return Reply.ok(obj("BSEResponse", "Mandate " + m.code + " registered for UCC " + i.number, "mandateCode", m.code, "fileName", m.fileName,
                "id", m.id), "Mandate created");
    }

    /** ACTIVATE_MANDATES_BSE ?bseid=&uccMandateCode= → result.ResponseString: the stand-in's authorisation page (GET /mandate-auth?code=); the mandate becomes ACTIVE. */
    private Reply activate(Call c) {
        Mandate m = mandate(c, BSE, c.param("bseid"), c.param("uccMandateCode"));
        if ("X".equals(m.mode) && "PENDING".equals(m.status)) return fail("Please upload the signed mandate form first");
        activate(m);
        return Reply.ok(obj("ResponseString", "https://" + b.domain() + AUTH + "?code=" + m.code, "uccMandateCode", m.code, "status", m.status), "Mandate activated");
    }

    private Reply authPage(Call c) {
        Mandate m = null;
        for (Mandate x : mandates) if (x.code.equals(c.param("code"))) m = x;
        if (m == null) return Reply.html(404, "<html><body><h1>No such mandate</h1></body></html>");
        return Reply.html(200, "<html><head><title>Mandate Activation</title></head><body><h1>Mandate " + m.code + "</h1><p id=\"status\">"
                + m.status + "</p><p>UMRN " + m.umrn + "</p></body></html>");
    }

    /** DOWNLOAD_SOA ?fileHandle=1&fileName=&appid= → application/pdf: the form of the mandate that CREATE_MANDATES_BSE named fileName. */
    private Reply namedForm(Call c) {
        for (Mandate m : mandates)
            if (m.fileName.equals(c.param("fileName")) && b.mayActFor(c.user, m.investor.owner)
                    && (m.investor.appid.equals(c.param("appid")) || m.investor.id.equals(c.param("appid"))))
                return formPdf(m);
        throw Reply.http(404, "No file " + c.param("fileName"));
    }

    /** DOWNLOAD_PHYSICAL_MANDATE_NSE ?mandateId=&arnid= / _BSE ?bseid=&id= → application/pdf: the mandate form to sign. */
    private Reply form(Call c, String ex) {
        Mandate m = null;
        for (Mandate x : mandates)
            if (x.investor.exchange.equals(ex) && b.mayActFor(c.user, x.investor.owner) && (NSE.equals(ex)
                    ? (x.id.equals(c.param("mandateId")) || x.code.equals(c.param("mandateId"))) && arn(x.investor).equals(c.param("arnid"))
                    : x.investor.id.equals(c.param("bseid")) && (x.id.equals(c.param("id")) || x.code.equals(c.param("id"))))) m = x;
        if (m == null) throw Reply.http(404, "No such mandate");
        return formPdf(m);
    }

    private Reply formPdf(Mandate m) {
        return Reply.of(200, "application/pdf", FactSheets.pdf(Collections.singletonList("Mandate " + m.code + "  " + m.investor.name + "  A/c " + m.bank.optString("accountNo")
                + "  Rs " + String.format(Locale.ROOT, "%.2f", m.amount) + "  " + m.start + " to " + m.end)));
    }

    /**
     * MANDATE_UPLOAD_NSE, JSON {iinNo, uniqueRefNo, fileName, appid} → result (text). MANDATE_UPLOAD_BSE ?bseid=&uccMandateCode=&fileName=
     * → result.ResponseString. fileName must be this investor's upload; the mandate becomes UPLOADED.
     */
    private Reply mandateUpload(Call c, String ex) {
        boolean nse = NSE.equals(ex);
        Mandate m = nse ? mandate(c, NSE, c.param("iinNo"), c.param("uniqueRefNo")) : mandate(c, BSE, c.param("bseid"), c.param("uccMandateCode"));
        String file = String.valueOf(c.param("fileName"));
        if (!docs(m.investor).files.containsKey(file)) return fail("No uploaded file " + file + " for this investor");
        if ("ACTIVE".equals(m.status)) return fail("Mandate " + m.code + " is already active");
        m.fileName = file;
        m.status = "UPLOADED";
        String done = "The signed form of mandate " + m.code + " is uploaded";
        return Reply.ok(nse ? done : obj("ResponseString", done), done);
    }

    // ---------------------------------------------------------------- helpers

    private List<Investor> all() {
        List<Investor> r = new ArrayList<>();
        for (User u : b.users.values()) r.addAll(Onboarding.of(b).investors(u));
        return r;
    }

    private User target(Call c) { return c.jsonParam("selectedUser") == null ? c.user : b.selectedUser(c); }

    /** The investor of the exchange whose id (nseid/bseid) or number (iinNo/ucc) this is, one the session's user may act for; else a refusal. */
    private Investor find(Call c, String ex, String key, String value) {
        String v = value == null ? "" : value.trim();
        if (v.isEmpty()) throw new Reply.Problem(fail(key + " is required"));
        for (Investor i : all())
            if (i.exchange.equals(ex) && (i.id.equals(v) || (!i.lead() && i.number.equals(v))) && b.mayActFor(c.user, i.owner)) return i;
        throw new Reply.Problem(fail("No " + (NSE.equals(ex) ? "IIN" : "UCC") + " profile " + v + " for this user"));
    }

    private Mandate mandate(Call c, String ex, String investor, String code) {
        Investor i = find(c, ex, NSE.equals(ex) ? "iinNo" : "bseid", investor);
        for (Mandate m : mandates(i)) if (m.code.equals(code) || m.id.equals(code)) return m;
        throw new Reply.Problem(fail("No mandate " + code + " for " + i.number));
    }

    private void activate(Mandate m) {
        m.status = "ACTIVE";
        if (m.umrn.isEmpty()) m.umrn = String.format("UMRN%016d", Long.parseLong(m.id) * 7919);
    }

    private boolean active(Investor i) { return !i.lead() && i.fatca && docs(i).submitted; }

    private String arn(Investor i) {
        User broker = b.users.get(i.owner.brokerUid);
        return "ARN-" + (broker != null ? broker.uid : i.owner.uid);
    }

    /** The investor's banks (step 4), with both exchanges' keys. */
    private List<JSONObject> bankRows(Investor i) {
        List<JSONObject> r = new ArrayList<>();
        JSONObject banks = i.steps.get(4) == null ? null : i.steps.get(4).optJSONObject("banks");
        for (int k = 1; banks != null && banks.optJSONObject("bank" + k) != null; k++) {
            JSONObject s = banks.optJSONObject("bank" + k);
            String ifsc = (s.optString("ifscCode").isEmpty() ? s.optString("neftOrIfscCode") : s.optString("ifscCode")).trim().toUpperCase(Locale.ROOT);
            JSONObject branch = Backend.find(b.data.optJSONArray("branches"), "IFSC", ifsc), bank = null;
            JSONArray all = b.data.optJSONArray("banks");
            for (int j = 0; all != null && j < all.length(); j++) if (ifsc.startsWith(all.optJSONObject(j).optString("ifscPrefix"))) bank = all.optJSONObject(j);
            String name = branch != null ? branch.optString("BANK") : s.optString("bankName"), flag = k == 1 ? "Y" : "N";
            r.add(obj("bankName", name, "accountNo", s.optString("accountNo"), "accNo", s.optString("accountNo"),
                    "accountType", s.optString("accountType"), "accType", s.optString("accountType"), "ifsc", ifsc, "neftOrIfscCode", ifsc,
                    "bankCode", bank == null ? s.optString("bankCode") : bank.optString("bankCode"), "bankBranch", branch == null ? "" : branch.optString("BRANCH"),
                    "defaultBankFlag", flag, "defaultBank", flag, "isSubmitted", docs(i).cheques.containsKey(s.optString("accountNo"))));
        }
        return r;
    }

    private JSONObject bank(Investor i, String accountNo) {
        for (JSONObject r : bankRows(i)) if (r.optString("accountNo").equals(String.valueOf(accountNo).trim())) return r;
        return null;
    }

    /** A profile row as the choosers, IncompleteProfileActivity and the mandate forms read it. */
    private JSONObject row(Investor i) {
        boolean nse = NSE.equals(i.exchange);
        JSONObject r = obj("investorName", i.name, "name", i.name, "firstHolderPAN", i.pan, "appid", i.appid, "holding", "Single",
                "holdingNatureDescription", "Single", "JH1Name", "", "JH2Name", "", "taxStatus", "Individual", "taxStatusDescription", "Individual",
                "email", i.email, "mobile", i.mobile, "fatcaReg", i.fatca ? "Y" : "N", "activationStatus", active(i) ? "YES" : "NO",
                "investorUid", i.owner.uid, "levelNo", i.owner.levelNo, "LoginUserType", i.owner.userType, "isLead", i.lead() ? 1 : 0);
        if (nse) return put(r, "nseid", i.id, "iinid", i.id, "iinNo", i.number, "customerid", i.number, "arnid", arn(i));
        if ("MFU".equals(i.exchange)) return put(r, "mfuid", i.id, "canNumber", i.number, "can", i.number);
        return put(r, "bseid", i.id, "uccid", i.id, "ucc", i.number, "uccNumber", i.number);
    }

    /** A mandate row as the lists read it: an ACTIVE mandate is status APPROVED (BSE's word) and achMandateStatus ACCEPTED (NSE's). */
    private JSONObject row(Mandate m) {
        Investor i = m.investor;
        boolean active = "ACTIVE".equals(m.status);
        return obj("id", m.id, "iinMandateId", m.code, "uniqueRefNo", m.code, "uccMandateCode", m.code, "UMRNo", m.umrn,
                "status", active ? "APPROVED" : m.status, "achMandateStatus", active ? "ACCEPTED" : m.status,
                "mandateType", m.mode, "amount", m.amount, "mandateAmount", m.amount,
                "startDate", m.start.toString(), "endDate", m.end.toString(), "bankName", m.bank.optString("bankName"),
                "accountNo", m.bank.optString("accountNo"), "investorName", i.name, "fileName", m.fileName,
                NSE.equals(i.exchange) ? "iinNumber" : "uccNumber", i.number, NSE.equals(i.exchange) ? "customerid" : "bseid",
                NSE.equals(i.exchange) ? i.number : i.id, "brokerDealerCode", arn(i));
    }

    private static JSONObject put(JSONObject o, Object... kv) {
        JSONObject more = obj(kv);
        for (java.util.Iterator<String> k = more.keys(); k.hasNext(); ) { String n = k.next(); try { o.put(n, more.opt(n)); } catch (org.json.JSONException e) { throw new IllegalStateException(e); } }
        return o;
    }

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** A refusal: HTTP 200 {status: -1, message, error} (the mandate and document screens read one or the other). */
    private static Reply fail(String message) { return Reply.json(200, obj("status", -1, "message", message, "error", message)); }

    private static int intParam(Call c, String name, int dflt) {
        try { return blank(c.param(name)) ? dflt : Integer.parseInt(c.param(name).trim()); } catch (NumberFormatException e) { throw Reply.http(400, "Invalid " + name); }
    }

    /** yyyy-MM-dd (or an ISO date-time), dd-MM-yyyy, dd/MM/yyyy or dd-MMM-yyyy; null when none fits. */
    static LocalDate date(String s) {
        if (blank(s)) return null;
        String t = s.trim();
        if (t.length() > 10 && t.charAt(4) == '-' && t.charAt(10) == 'T') t = t.substring(0, 10);
        for (String f : new String[] {"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "dd-MMM-yyyy", "d-M-yyyy", "yyyy-M-d"})
            try { return LocalDate.parse(t, DateTimeFormatter.ofPattern(f, Locale.ENGLISH)); } catch (DateTimeParseException e) { /* next */ }
        return null;
    }
}
