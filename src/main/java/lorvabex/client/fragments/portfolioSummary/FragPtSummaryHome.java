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

import lorvabex.client.adapter.FragPtSummaryListInSideListAdapter;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;
import lorvabex.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The portfolio summary (the client shell's "Portfolio", 80): the card of the client's mutual-fund holdings (current
 * value, purchase value, gain, XIRR or CAGR as the session's hasShowXirr says) and their groups, each with its schemes
 * and total (FragPtSummaryListInSideListAdapter, whose scheme tap opens screen 31), or the no-data panel.
 * FragPtSummaryFD reads the period and the member chosen here: equal start and end dates mean no period was chosen;
 * position 0 is the user, position n is mMemberList.get(n - 1).
 */
public class FragPtSummaryHome extends Fragment {
    public static String mStartingDate = "";
    public static String mEndDate = "";
    public static int mSelectedPosition = 0;
    public static List<JSONObject> mMemberList = new ArrayList<>();

    private View mCardView;
    private View mLinerNoData;
    private FragPtSummaryListInSideListAdapter mAdapter;
    private AppSession mSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pt_summary_fd, container, false);
        mSession = AppSession.getInstance(requireContext());
        mCardView = view.findViewById(R.id.top_layout);
        mLinerNoData = view.findViewById(R.id.linerNoData);
        view.findViewById(R.id.rgFolioFilter).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tvPurchaseLevel)).setText(getString(R.string.lbl_purchase_value));
        ((TextView) view.findViewById(R.id.tvXirrLevel)).setText(getString(mSession.getHasShowXirr() ? R.string.XIRR : R.string.CAGR));
        RecyclerView recyclerView = view.findViewById(R.id.rvOverlap);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new FragPtSummaryListInSideListAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        mCardView.setVisibility(View.GONE);
        mLinerNoData.setVisibility(View.GONE);
        PortfolioRequest.get(this, Config.GET_PT_SUMMARY_RETURN, PortfolioRequest.user(mSession), "Portfolio", response -> setData(view, response));
        return view;
    }

    /** The card and the groups of an answer with status 0 and holdings; else the no-data panel. */
    private void setData(View view, String response) {
        List<JSONObject> groups = PortfolioRequest.rows(response);
        JSONObject summary = null;
        try {
            summary = new JSONObject(response).getJSONObject("result").optJSONObject("summary");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String name = PortfolioRequest.name(mSession);
        mAdapter.updateList(groups, name);
        mLinerNoData.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        mCardView.setVisibility(groups.isEmpty() || summary == null ? View.GONE : View.VISIBLE);
        if (summary == null) {
            return;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);
        ((TextView) view.findViewById(R.id.tvName)).setText(name);
        ((TextView) view.findViewById(R.id.tvCurrent)).setText(format.format(summary.optDouble("currentValue")));
        ((TextView) view.findViewById(R.id.tvRealized)).setText(format.format(summary.optDouble("purchaseValue")));
        Utils.checkNegativeAndPositiveValue(view.findViewById(R.id.tvUnrealized), summary.optDouble("gain"), getActivity());
        ((TextView) view.findViewById(R.id.tvXIRR)).setText(String.format("%.2f", summary.optDouble(mSession.getHasShowXirr() ? "XIRR" : "CAGR")) + "%");
    }
}
