/*
 * Shows share and bond holdings, grouped by holding ("1002") or by applicant ("100"). A radio
 * group switches the grouping, and each switch fetches GET_PT_SUMMARY_RETURN_SHARE_BOND again with
 * that groupBy. A second list below shows the transactions of a tapped holding, but only while the
 * rows on screen are grouped by holding. mGroupBy is set when an answer arrives, and
 * showTransactions reads it to decide whether a tap does anything.
 */
package lorvabex.client.fragments.portfolioSummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.client.adapter.FragPtShareBondAdapter;
import lorvabex.client.adapter.FragPtShareBondAdapter3;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shares and bonds (the client shell's 82): the client's holdings from GET_PT_SUMMARY_RETURN_SHARE_BOND grouped by
 * holding ("1002") or by applicant ("100") through FragPtShareBondAdapter; a holding's tap shows its transactions
 * (FragPtShareBondAdapter3) below the list.
 */
public class FragPtShareBond extends Fragment {

    /**
     * Starts as the first load's grouping and changes only when an answer for a grouping arrives.
     * It names the rows on screen, not the radio group's latest choice.
     */
    private String mGroupBy = "1002";
    private FragPtShareBondAdapter mAdapter;
    private FragPtShareBondAdapter3 mTransactionAdapter;
    private TextView mTvTransactionsTitle;
    private View mLinerNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pt_share_bond, container, false);
        mTvTransactionsTitle = view.findViewById(R.id.tvTransactionsTitle);
        mLinerNoData = view.findViewById(R.id.linerNoData);
        // Both a row tap and a scheme tap lead to the same transactions list.
        FragPtShareBondAdapter.OnItemClickListener onHolding = new FragPtShareBondAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showTransactions(position);
            }

            @Override
            public void onSchemeClick(int position) {
                showTransactions(position);
            }
        };
        mAdapter = new FragPtShareBondAdapter(getActivity(), new ArrayList<>(), onHolding);
        // Taps on transaction rows do nothing.
        mTransactionAdapter = new FragPtShareBondAdapter3(getActivity(), new ArrayList<>(), new FragPtShareBondAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onSchemeClick(int position) {
            }
        });
        list(view, R.id.rvShareBond).setAdapter(mAdapter);
        list(view, R.id.rvTransactions).setAdapter(mTransactionAdapter);
        ((RadioGroup) view.findViewById(R.id.rgGroupBy)).setOnCheckedChangeListener((group, checkedId) ->
                load(checkedId == R.id.radioApplicants ? "100" : "1002"));
        // The first load groups by holding. Later switches come from the radio group, which maps
        // radioApplicants to "100" and any other checked id to "1002".
        load(mGroupBy);
        return view;
    }

    private RecyclerView list(View view, int id) {
        RecyclerView recyclerView = view.findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        return recyclerView;
    }

    /** The holdings grouped so; the transactions shown go. */
    private void load(final String groupBy) {
        // The old title and transactions go before the request, so a previous holding's
        // transactions never sit under a new grouping.
        mTvTransactionsTitle.setVisibility(View.GONE);
        mTransactionAdapter.updateList(new ArrayList<>(), groupBy);
        PortfolioRequest.get(this, Config.GET_PT_SUMMARY_RETURN_SHARE_BOND, "groupBy=" + groupBy + "&"
                + PortfolioRequest.user(AppSession.getInstance(requireContext())), "Portfolio shares and bonds", response -> {
            // Set only here, so a tap before the answer arrives is judged by the grouping of the
            // rows still shown.
            mGroupBy = groupBy;
            mAdapter.updateList(PortfolioRequest.rows(response), groupBy);
            mLinerNoData.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    /** The transactions of the holding at this position, when the list is by holding. */
    private void showTransactions(int position) {
        // By-applicant rows ("100") show no transactions.
        if (!mGroupBy.equals("1002")) {
            return;
        }
        JSONObject holding = mAdapter.mDataList.get(position);
        mTvTransactionsTitle.setText(getString(R.string.lbl_transactions) + ": " + holding.optString("schemeName"));
        mTvTransactionsTitle.setVisibility(View.VISIBLE);
        // A holding with no "transactions" array gives an empty list under its title.
        mTransactionAdapter.updateList(PortfolioRequest.rows(holding.optJSONArray("transactions")), mGroupBy);
    }
}
