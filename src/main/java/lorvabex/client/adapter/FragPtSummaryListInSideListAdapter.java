/*
 * Shows a list of JSON groups in a RecyclerView, where each row holds the group's name and an
 * inner LinearLayout. That inner layout gets one inflated child per entry in the group's "data"
 * array, plus a final total child built from the group's "summary" object. A session flag from
 * AppSession, read for each child, switches labels and visible sections between an XIRR mode and a
 * CAGR mode. In XIRR mode a scheme's figures come from the scheme object itself instead of its
 * nested "summary". Tapping a scheme child parses the JSON text stored as its tag and asks the
 * hosting ClientActivity to open the scheme detail screen, with the applicant name stored by
 * updateList.
 */
package lorvabex.client.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.client.activity.ClientActivity;
import lorvabex.utils.AppSession;
import lorvabex.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragPtSummaryListInSideListAdapter extends RecyclerView.Adapter<FragPtSummaryListInSideListAdapter.ItemRowHolder> {
    /**
     * Shared by every bind; the currency format is built once in the constructor and reused for
     * all amounts.
     */
    private NumberFormat format;
    private ArrayList<JSONObject> dataList;
    private Context mContext;
    /**
     * Stays empty until updateList is called; the click handler sends this value as
     * applicant_name.
     */
    private String mClient = "";
    private AppSession mSession;

    /**
     * Holds the caller's list object, not a copy, so updateList's clear and addAll also change the
     * caller's list.
     */
    public FragPtSummaryListInSideListAdapter(Context context, ArrayList<JSONObject> dataList) {
        this.dataList = dataList;
        mContext = context;
        // Uses the English-India currency locale with zero fraction digits, so 1234.56 is rounded
        // and shown as a whole amount of 1,235 with the currency sign.
        format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);
        mSession=AppSession.getInstance(mContext);

    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.primary_scheme_item, parent, false);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

            JSONObject objRow = dataList.get(i);
        itemRowHolder.tvHeader1.setText(objRow.optString("name"));

        // Each group must carry a "data" array, because its length sets how many children are
        // built below.
        JSONArray mDetailArr = objRow.optJSONArray("data");

        // Holders are recycled, so children from an earlier bind must be cleared first; without
        // this, scheme rows would pile up on each scroll.
        itemRowHolder.flxform.removeAllViews();

        // One row per scheme, plus a final extra row for the group summary
        for (int i1 = 0; i1 < mDetailArr.length() + 1; i1++) {

            // A new child is inflated on every pass. For example, a "data" array of length 3 gives
            // four children: indexes 0 to 2 are schemes and index 3 is the total.
            View child = View.inflate(mContext, R.layout.secondry_scheme_item, null);
            TextView tvSchemeName = (TextView) child.findViewById(R.id.tvSchemeName);
            TextView tvMarketValue = (TextView) child.findViewById(R.id.tvMarketValue);
            TextView tvGainValue = (TextView) child.findViewById(R.id.tvGainValue);
            TextView tvPurchaseValue = (TextView) child.findViewById(R.id.tvPurchaseValue);
            TextView tvCagrValue = (TextView) child.findViewById(R.id.tvCagrValue);
            TextView tvAverageDays = (TextView) child.findViewById(R.id.tvAverageDays);
            TextView tvAbsReturn = (TextView) child.findViewById(R.id.tvAbsReturn);
            TextView tvDaysChange = (TextView) child.findViewById(R.id.tvDaysChange);
            TextView tvDaysChange1 = (TextView) child.findViewById(R.id.tvDaysChange1);
            LinearLayout llSchemeData = (LinearLayout) child.findViewById(R.id.llSchemeData);
            LinearLayout llSummary = (LinearLayout) child.findViewById(R.id.llSummary);
            TextView tvTotalEquity = (TextView) child.findViewById(R.id.tvTotalEquity);
            TextView tvSummaryMarketValue = (TextView) child.findViewById(R.id.tvSummaryMarketValue);
            TextView tvSummaryGainValue = (TextView) child.findViewById(R.id.tvSummaryGainValue);
            TextView tvSummaryPurchaseValue = (TextView) child.findViewById(R.id.tvSummaryPurchaseValue);
            TextView tvSummaryCagrValue = (TextView) child.findViewById(R.id.tvSummaryCagrValue);
            TextView tvXirrCgar = (TextView) child.findViewById(R.id.tvXirrCgar);
            TextView tvLavelGain = (TextView) child.findViewById(R.id.tvLavelGain);
            RelativeLayout relPurCost = (RelativeLayout) child.findViewById(R.id.relPurCost);
            RelativeLayout relDayChange = (RelativeLayout) child.findViewById(R.id.rel_day_change);
            LinearLayout llThirdLine = (LinearLayout) child.findViewById(R.id.llThirdLine);
            LinearLayout fourthLine = (LinearLayout) child.findViewById(R.id.fourthLine);
            RelativeLayout relSummaryPurchase = (RelativeLayout) child.findViewById(R.id.relSummaryPurchase);
            TextView tvSummaryXirrCgar = (TextView) child.findViewById(R.id.tvSummaryXirrCgar);
            TextView tvSummaryGainLevel = (TextView) child.findViewById(R.id.tvSummaryGainLevel);
            // The flag is re-read for every child. XIRR mode hides purchase cost, the third and
            // fourth lines, and shows the day change. The summary purchase block is made INVISIBLE
            // instead of GONE, so it keeps its space in the layout.
            if (mSession.getHasShowXirr()) {

                relPurCost.setVisibility(View.GONE);
                relDayChange.setVisibility(View.VISIBLE);
                fourthLine.setVisibility(View.GONE);
                relSummaryPurchase.setVisibility(View.INVISIBLE);
                llThirdLine.setVisibility(View.GONE);
                tvXirrCgar.setText(mContext.getString(R.string.XIRR));
                tvSummaryXirrCgar.setText(mContext.getString(R.string.XIRR));
                tvLavelGain.setText(mContext.getString(R.string.overall_gain));
                tvSummaryGainLevel.setText(mContext.getString(R.string.overall_gain));



            } else {
                relPurCost.setVisibility(View.VISIBLE);
                fourthLine.setVisibility(View.VISIBLE);
                relDayChange.setVisibility(View.GONE);
                relSummaryPurchase.setVisibility(View.VISIBLE);
                llThirdLine.setVisibility(View.VISIBLE);
                tvXirrCgar.setText(mContext.getString(R.string.CAGR));
                tvSummaryXirrCgar.setText(mContext.getString(R.string.CAGR));
                tvLavelGain.setText(mContext.getString(R.string.Gain));
                tvSummaryGainLevel.setText(mContext.getString(R.string.Gain));

            }
            // The extra pass past the last array index builds the group total.
            if (i1 == mDetailArr.length()) {


                // The total needs a "summary" object on the group, separate from the per-scheme
                // data.
                JSONObject summaryObj = objRow.optJSONObject("summary");
                llSummary.setVisibility(View.VISIBLE);
                llSchemeData.setVisibility(View.GONE);
                // For example, a group named Equity shows "Total (Equity)".
                tvTotalEquity.setText("Total (" + objRow.optString("name") + ")");
                double currentValue = summaryObj.optDouble("currentValue");
                tvSummaryMarketValue.setText(format.format(currentValue));
                Utils.checkNegativeAndPositiveValue(tvSummaryGainValue,summaryObj.optDouble("gain"),mContext);
                double purchase_value = summaryObj.optDouble("purchaseValue");
                tvSummaryPurchaseValue.setText(format.format(purchase_value));
                double oneDayChange = summaryObj.optDouble("oneDayChange");
                // The same formatted string goes into both day-change views, because the layout
                // shows one or the other depending on mode.
                String oneDayChnageString = format.format(oneDayChange);
                tvDaysChange.setText(oneDayChnageString);
                tvDaysChange1.setText(oneDayChnageString);
                if (mSession.getHasShowXirr()) {
                    // org.json's optDouble gives NaN for a missing key, which prints as "NaN%". A
                    // value of 8.5 prints as "8.50%".
                    tvSummaryCagrValue.setText(String.format("%.2f", summaryObj.optDouble("XIRR")) + "%");
                } else {
                    tvSummaryCagrValue.setText(String.format("%.2f", summaryObj.optDouble("CAGR")) + "%");
                }
                itemRowHolder.flxform.addView(child);

            } else {
                llSummary.setVisibility(View.GONE);
                llSchemeData.setVisibility(View.VISIBLE);
                JSONObject schemeDetail = mDetailArr.optJSONObject(i1);
                JSONObject summaryJsonObject;
                // In XIRR mode the scheme object itself is the source for every later figure. In
                // CAGR mode those figures come from the scheme's nested "summary".
                if(mSession.getHasShowXirr()){
                    tvCagrValue.setText(String.format("%.2f", schemeDetail.optDouble("XIRR")) + "%");
                    summaryJsonObject=schemeDetail;

                }else{
                    summaryJsonObject = schemeDetail.optJSONObject("summary");
                    tvCagrValue.setText(String.format("%.2f", summaryJsonObject.optDouble("CAGR")) + "%");
                }
                double oneDayChange = summaryJsonObject.optDouble("oneDayChange");
                String oneDayChnageString = format.format(oneDayChange);
                tvDaysChange.setText(oneDayChnageString);
                tvDaysChange1.setText(oneDayChnageString);
                // For example, scheme "Alpha Fund" with folio 123 shows "Alpha Fund [123]".
                tvSchemeName.setText(schemeDetail.optString("schemeName") + " [" + schemeDetail.optString("folioNo") + "]");
                double currentValue = summaryJsonObject.optDouble("currentValue");
                tvMarketValue.setText(format.format(currentValue));
                Utils.checkNegativeAndPositiveValue(tvGainValue,summaryJsonObject.optDouble("gain"),mContext);
                double purchase_value = summaryJsonObject.optDouble("purchaseValue");
                tvPurchaseValue.setText(format.format(purchase_value));
                // The cast truncates, so 45.9 average days shows as "45".
                tvAverageDays.setText("" + (int) summaryJsonObject.optDouble("avgHoldingDays"));
                tvAbsReturn.setText(String.format("%.2f", summaryJsonObject.optDouble("absoluteReturn")) + "%");
                // Only scheme children get the click listener; the total child cannot be tapped.
                child.setOnClickListener(buttonClick);
                itemRowHolder.flxform.addView(child);
                // Stores the scheme's JSON as text through string concatenation; the click handler
                // parses this text back into a JSONObject.
                child.setTag(schemeDetail + "");
            }

        }

    }


    /**
     * One listener instance serves every scheme child, and each child's tag tells them apart.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {

                // Requires the adapter's context to be a ClientActivity. A failed cast or
                // unparsable tag is caught below, so the tap then does nothing.
                ClientActivity activity = (ClientActivity) mContext;
                Bundle bundleClientTransactionDetail = new Bundle();
                String data = (String) v.getTag();
                JSONObject dataObj = new JSONObject(data);
                bundleClientTransactionDetail.putString("data", data);
                bundleClientTransactionDetail.putString("isAnimation","true");
                if (dataObj.has("name")) {
                    bundleClientTransactionDetail.putString("applicant_name", dataObj.optString("name"));
                } else {
                    bundleClientTransactionDetail.putString("applicant_name", dataObj.optString("applicantName"));
                }
                // This sets the key again to mClient, the value last passed to updateList, so that
                // is the name the detail screen receives.
                bundleClientTransactionDetail.putString("applicant_name", mClient);
                // Hands the bundle to the activity, which shows the SCHEME_DETAIL screen.
                activity.displayViewOther(ClientActivity.SCHEME_DETAIL, bundleClientTransactionDetail);

            } catch (Exception ex) {

            }

        }
    };


    @Override
    public int getItemCount() {
        // Returns zero when no list was supplied, so the RecyclerView shows nothing instead of
        // failing.
        return (null != dataList ? dataList.size() : 0);
    }


    /**
     * Clears before copying, so passing the same list object the adapter already holds would leave
     * it empty. notifyDataSetChanged then rebinds every row.
     */
    public void updateList(List<JSONObject> Menulist, String applicant_name) {
        dataList.clear();
        dataList.addAll(Menulist);
        mClient = applicant_name;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views. flxform is the container that onBindViewHolder refills with scheme
     * and total children.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected TextView tvHeader1, tvMenu1, tvMenu2, tvMenu3, tvMenu4;
        protected LinearLayout flxform;

        public ItemRowHolder(View view) {
            super(view);

            this.tvHeader1 = (TextView) view.findViewById(R.id.tvHeader1);
            this.tvMenu1 = (TextView) view.findViewById(R.id.tvMenu1);
            this.tvMenu2 = (TextView) view.findViewById(R.id.tvMenu2);
            this.tvMenu3 = (TextView) view.findViewById(R.id.tvMenu3);
            this.tvMenu4 = (TextView) view.findViewById(R.id.tvMenu4);
            this.flxform = (LinearLayout) view.findViewById(R.id.flxform);
        }

    }

}
