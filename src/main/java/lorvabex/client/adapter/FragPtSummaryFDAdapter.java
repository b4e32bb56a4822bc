/*
 * Binds deposit-style rows from JSON objects to a RecyclerView: scheme name, current and purchase
 * value, gain, rate of interest and maturity date. Every bind fills all of these views and forces
 * the interest and empty-area layouts visible, so recycled holders don't rely on earlier binds for
 * them. updateList swaps in a new list and stores a group type. A row tap reports its position
 * through onItemClick.
 */
package lorvabex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FragPtSummaryFDAdapter extends RecyclerView.Adapter<FragPtSummaryFDAdapter.ViewHolder> {

    /**
     * Held by reference. updateList clears and refills this same list, so the caller's list
     * changes too.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;
    private Context mContext;

    private String mGroupByType = "";


    public FragPtSummaryFDAdapter(Context mContext, ArrayList<JSONObject> jsonObjectArrayList, OnItemClickListener onItemClickListener) {

        this.mContext = mContext;
        this.mDataList = jsonObjectArrayList;
        this.listener = onItemClickListener;

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frag_pt_summary_fd_adapter, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setItem(position, listener);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Clears before adding, so passing mDataList itself empties the adapter. notifyDataSetChanged
     * then rebinds all visible rows.
     */
    public void updateList(List<JSONObject> list, String mGroupByType) {
        mDataList.clear();
        mDataList.addAll(list);
        this.mGroupByType = mGroupByType;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private TextView mTvCurrent;
        private TextView tvGain;
        private TextView tvPurchaseValue;
        private TextView tvMaturity;
        private TextView tvLevelPurchase;
        private TextView tvInterest;
        private TextView tvMeturityDateLevel;
        private LinearLayout llRateOfIntrest;
        private LinearLayout llEmpty;


        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tvName);
            mTvCurrent = (TextView) itemView.findViewById(R.id.tvCurrent);
            tvGain = (TextView) itemView.findViewById(R.id.tvGain);
            tvPurchaseValue = (TextView) itemView.findViewById(R.id.tvPurchaseValue);
            tvMaturity = (TextView) itemView.findViewById(R.id.tvMaturity);
            tvLevelPurchase = (TextView) itemView.findViewById(R.id.tvLevelPurchase);
            tvInterest = (TextView) itemView.findViewById(R.id.tvInterest);
            tvMeturityDateLevel = (TextView) itemView.findViewById(R.id.tvMeturityDateLevel);
            llRateOfIntrest = (LinearLayout) itemView.findViewById(R.id.llRateOfIntrest);
            llEmpty = (LinearLayout) itemView.findViewById(R.id.llEmpty);
        }

        public void setItem(final int position, final OnItemClickListener listener) {
            try {
                // Currency format rounded to whole units, for example 50000.4 becomes 50000. It is
                // used for current value, purchase value and gain.
                NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));

                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);

                JSONObject jsonObject = mDataList.get(position);
                String strCurrent = format.format(jsonObject.optDouble("currentValue"));
                mTvCurrent.setText(strCurrent);
                // Only purchaseValue is read. If it is absent, optDouble yields NaN and that is
                // what gets formatted.
                String strPurchase = format.format(jsonObject.optDouble("purchaseValue"));
                tvPurchaseValue.setText(strPurchase);

                double dblGain = jsonObject.optDouble("gain");
                String strGain = format.format(dblGain);
                // NaN from a missing gain fails this test, so the gain shows in red.
                if (dblGain >= 0) {
                    tvGain.setTextColor(ContextCompat.getColor(mContext, R.color.green2));
                } else {
                    tvGain.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                }
                tvGain.setText(strGain);


                mTvName.setText(jsonObject.optString("scheme"));
                // Both layouts are made visible and the maturity label is set again on every bind,
                // whatever the holder showed before.
                llEmpty.setVisibility(View.VISIBLE);
                llRateOfIntrest.setVisibility(View.VISIBLE);
                tvMeturityDateLevel.setText(mContext.getString(R.string.Maturity_Date));

                // Rate with two decimals and a percent sign, for example 7.1 becomes "7.10%".
                String rintIntrest = String.format("%.2f", jsonObject.optDouble("rateOfInterest")) + "%";
                tvInterest.setText(rintIntrest);
                // maturityDate is passed to Utils.formatedDate as the raw string from the object.
                tvMaturity.setText(Utils.formatedDate(jsonObject.optString("maturityDate")));
            } catch (Exception e) {
                // Failures are only logged. Views set earlier keep their new values and later ones
                // keep the recycled holder's values.
                e.printStackTrace();
            }

            // Attached after the try, so the row click works even if binding failed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}
