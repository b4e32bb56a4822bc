/*
 * Shows one portfolio holding, passed as JSON text under the "data" argument: its scheme name and
 * folio, its transactions, and three buttons that open the Additional SIP, STP and SWP screens.
 * Which buttons show waits on a GET_TRANSECTION_TYPE request for the holding's schid. That
 * answer's result decides the buttons and is kept in mTranJsonObject, which each button passes on
 * together with the holding and its own type.
 */
package lorvabex.client.fragments.portfolioSummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.client.activity.ClientActivity;
import lorvabex.client.adapter.FragPortfolioSchemeDetailAdapter;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holding of the portfolio (ClientActivity's screen 31, opened by a scheme row of FragPtSummaryListInSideListAdapter
 * with the row under "data"): its transactions (FragPortfolioSchemeDetailAdapter) and, as GET_TRANSECTION_TYPE
 * allows them for its scheme, Additional SIP, STP and SWP, which open 71, 72 and 73 with the holding as oldObject,
 * the scheme's transaction types as tranJsonObject and the type as transactionType.
 */
public class FragPortfolioSchemeDetail extends Fragment {

    /**
     * The parsed argument, or an empty object when parsing fails, so the optString reads below
     * give empty strings.
     */
    private JSONObject mHolding;
    /**
     * Set only from an answer with status 0 and a result object.
     */
    private JSONObject mTranJsonObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_portfolio_scheme_detail, container, false);
        try {
            mHolding = new JSONObject(requireArguments().getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            mHolding = new JSONObject();
        }
        // rows skips entries that are not objects and gives an empty list when "transactions" is
        // missing, which shows the no-data panel.
        ArrayList<JSONObject> transactions = new ArrayList<>(PortfolioRequest.rows(mHolding.optJSONArray("transactions")));
        ((TextView) view.findViewById(R.id.tvSchemeName)).setText(mHolding.optString("schemeName") + " [" + mHolding.optString("folioNo") + "]");
        view.findViewById(R.id.linerNoData).setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.rvTransactions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new FragPortfolioSchemeDetailAdapter(getActivity(), transactions));
        // The three arrays are parallel: index k ties a button to its type and screen, e.g. k = 1
        // is btnStp, "STP" and ClientActivity.STP.
        final View[] buttons = {view.findViewById(R.id.btnAdditionalSip), view.findViewById(R.id.btnStp), view.findViewById(R.id.btnSwp)};
        final String[] types = {"SIP", "STP", "SWP"};
        final int[] screens = {ClientActivity.ADDITIONAL_SIP, ClientActivity.STP, ClientActivity.SWP};
        for (int i = 0; i < buttons.length; i++) {
            final int k = i;
            buttons[i].setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("oldObject", mHolding.toString());
                bundle.putString("tranJsonObject", mTranJsonObject.toString());
                bundle.putString("transactionType", types[k]);
                ((ClientActivity) requireActivity()).displayViewOther(screens[k], bundle);
            });
        }
        // The query starts with the holding's schid, then the client parameters.
        PortfolioRequest.get(this, Config.GET_TRANSECTION_TYPE, "schid=" + mHolding.optString("schid") + "&"
                + PortfolioRequest.user(AppSession.getInstance(requireContext())), "Portfolio scheme", response -> {
            try {
                JSONObject answer = new JSONObject(response);
                // A non-zero status or a missing result leaves the buttons as the layout set them.
                if (answer.optInt("status") != 0 || answer.optJSONObject("result") == null) {
                    return;
                }
                mTranJsonObject = answer.getJSONObject("result");
                JSONArray allowed = mTranJsonObject.optJSONArray("allowedInvestmentTypes");
                for (int i = 0; i < buttons.length; i++) {
                    // A button shows only when the array's JSON text holds its type in quotes and
                    // ClientActivity.opens allows its screen. With ["SIP","SWP"], Additional SIP
                    // and SWP can show and STP hides. The quotes keep a longer name such as "SIPX"
                    // from matching "SIP".
                    buttons[i].setVisibility(allowed != null && allowed.toString().contains("\"" + types[i] + "\"")
                            && ((ClientActivity) requireActivity()).opens(screens[i]) ? View.VISIBLE : View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return view;
    }
}
