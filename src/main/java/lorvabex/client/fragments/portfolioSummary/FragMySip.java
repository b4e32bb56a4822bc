/*
 * Shows the client's running SIPs. An empty list is attached first, then one GET_MY_SIP request
 * for the client that PortfolioRequest.user picks fills it, and the no-data panel shows when the
 * answer yields no rows.
 */
package lorvabex.client.fragments.portfolioSummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.client.adapter.FragMySipAdapter;
import lorvabex.utils.AppSession;
import lorvabex.utils.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * My SIPs (the client shell's 81): the client's running SIPs from GET_MY_SIP, each with what it takes in the coming
 * months (FragMySipAdapter), or the no-data panel.
 */
public class FragMySip extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_sip, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rvMySip);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts with no rows, so the list is in place before the answer arrives.
        FragMySipAdapter adapter = new FragMySipAdapter(new ArrayList<>(), getActivity());
        recyclerView.setAdapter(adapter);
        PortfolioRequest.get(this, Config.GET_MY_SIP, PortfolioRequest.user(AppSession.getInstance(requireContext())), "My SIP", response -> {
            // rows returns an empty list when the status is not 0 or the body is not JSON, so such
            // an answer shows the no-data panel; a failed request never reaches this callback.
            List<JSONObject> sips = PortfolioRequest.rows(response);
            adapter.updateList(sips, "");
            view.findViewById(R.id.linerNoData).setVisibility(sips.isEmpty() ? View.VISIBLE : View.GONE);
        });
        return view;
    }
}
