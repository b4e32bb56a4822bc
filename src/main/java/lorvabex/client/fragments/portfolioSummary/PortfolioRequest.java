package lorvabex.client.fragments.portfolioSummary;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.iw.manishaggarwal.R;

import lorvabex.activity.AppApplication;
import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;
import lorvabex.common.debugmode.db.AppExecutors;
import lorvabex.utils.AppSession;
import lorvabex.utils.TimeDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GET of the portfolio screens (holdings, a holding's transaction types, SIPs, shares and bonds), made as
 * FragPtSummaryFD makes its own: the session's cookies, each answer logged for the debug screen, the error body's
 * message as a toast, and the session-expired dialog on a 401.
 */
final class PortfolioRequest {

    private PortfolioRequest() {
    }

    /** "investorUid=UID&amp;selectedUser={uid, levelNo}": the client a logged-in broker chose, else the logged-in user. */
    static String user(AppSession session) {
        String uid, levelNo;
        if (session.getHasLoging() && session.getLoginType().equals("broker")) {
            uid = AppApplication.mJsonObjectClient.optString("uid");
            levelNo = AppApplication.mJsonObjectClient.optString("levelNo");
        } else {
            uid = session.getUid();
            levelNo = session.getLevelNo();
        }
        try {
            return "investorUid=" + uid + "&selectedUser=" + new JSONObject().put("uid", uid).put("levelNo", levelNo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name the screens head the portfolio with: the broker's chosen client's, else the user's own. */
    static String name(AppSession session) {
        if (session.getHasLoging() && session.getLoginType().equals("broker")) {
            return AppApplication.mJsonObjectClient.optString("name");
        }
        return session.getPersonName();
    }

    /** The rows of an answer's result.data when its status is 0; none else. */
    static List<JSONObject> rows(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            return rows(answer.optInt("status") == 0 ? answer.getJSONObject("result").optJSONArray("data") : null);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** The objects of the array (none for null). */
    static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** GETs Config path api followed by query; the answer goes to listener while the fragment is on screen. */
    static void get(final Fragment fragment, final String api, String query, final String screen, final Response.Listener<String> listener) {
        final AppSession session = AppSession.getInstance(fragment.requireContext());
        final ApiDataBase db = ApiDataBase.getInstance(fragment.requireContext().getApplicationContext());
        final String url = "https://" + session.getUserBrokerDomain() + session.getHostingPath() + api + query;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            final ApiDataModel apiDataModel = new ApiDataModel(url, "GET API CONTAINS REQUEST IN URL", response, screen,
                    TimeDateUtils.INSTANCE.getTimeFromTimeStamp(System.currentTimeMillis()), api);
            AppExecutors.getInstance().diskIO().execute(() -> db.apiDao().insertApiData(apiDataModel));
            if (fragment.isAdded()) {
                listener.onResponse(response);
            }
        }, error -> {
            if (!fragment.isAdded()) {
                return;
            }
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                ((AppApplication) fragment.requireActivity().getApplication()).showCommonDailog(fragment.getActivity(),
                        fragment.getString(R.string.txt_session_expired), fragment.getString(R.string.txt_please_login_again_for_continue), "sessionExpired");
            } else if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    JSONObject body = new JSONObject(new String(error.networkResponse.data));
                    Toast.makeText(fragment.getActivity(), body.optString("error", body.optString("message")), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(fragment.getActivity(), "Request failed (" + error.networkResponse.statusCode + ")", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "MintApp");
                headers.put("cookie", "connect.sid=" + session.getServerToken() + "; c_ux=" + session.getServerTokenID());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppApplication.requestQueue(fragment.requireContext()).add(request);
    }
}
