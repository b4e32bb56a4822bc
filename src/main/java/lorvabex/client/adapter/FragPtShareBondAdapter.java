/*
 * Binds a list of holding JSON objects to RecyclerView rows, and one group type shared by every
 * row decides the row layout. updateList swaps the rows and the group type together and rebinds
 * everything. Each bind calls ViewHolder.setItem, which reads fields with optString/optDouble and
 * fills the views. Group "100" shows applicant rows with purchase value and absolute return.
 * "1002" shows scheme rows with quantity, purchase and current price, and any other value sets
 * only the scheme name next to the common value, gain and one-day fields. A tap on the row reports
 * onItemClick, and a tap on the name in non-"100" rows reports onSchemeClick.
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

import lorvabex.utils.AppSession;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FragPtShareBondAdapter extends RecyclerView.Adapter<FragPtShareBondAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. updateList clears and refills this same list, so the caller's
     * list changes with it.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;
    private Context mContext;
    private AppSession mSession;
    /**
     * Adapter-wide layout mode read on every bind. It stays "1002" (scheme rows) until updateList
     * passes another value.
     */
    private String mGroupByType = "1002";


    public FragPtShareBondAdapter(Context mContext, ArrayList<JSONObject> jsonObjectArrayList, OnItemClickListener onItemClickListener) {

        this.mContext = mContext;
        this.mDataList = jsonObjectArrayList;
        this.listener = onItemClickListener;
        mSession = AppSession.getInstance(mContext);

    }

    /**
     * Both callbacks receive the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onSchemeClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frag_share_bond_adapter, viewGroup, false);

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
     * Clears before adding, so passing mDataList itself leaves the adapter empty.
     * notifyDataSetChanged rebinds every visible row, so all of them take the new group type at
     * once.
     */
    public void updateList(List<JSONObject> list, String mGroupByType) {
        mDataList.clear();
        mDataList.addAll(list);
        this.mGroupByType = mGroupByType;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private TextView tvCategoryName;
        private TextView mTvCurrent;
        private TextView mTvTotalGain;
        private TextView tvFolio;
        private TextView mTvOneDayChange;

        private TextView tvTitle3;
        private LinearLayout linerFolio;
        private LinearLayout llCAGRExtraView;
        private TextView tvPurchase;
        private TextView tvCAGR;
        private TextView tvPurchasePrice, tvHoldingDays, tvGainLevel, tvCurrentPrice;
        private View viewLinew;
        private LinearLayout llButtomLine, llAbsRet, llCurrentPrice, llXirr, llPurchasePrice;


        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tvName);
            mTvCurrent = (TextView) itemView.findViewById(R.id.tvCurrent);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
            mTvTotalGain = itemView.findViewById(R.id.tvTotalGain);
            mTvOneDayChange = (TextView) itemView.findViewById(R.id.tvOneDayChange);
            tvFolio = (TextView) itemView.findViewById(R.id.tvFolio);
            linerFolio = (LinearLayout) itemView.findViewById(R.id.linerFolio);
            tvTitle3 = (TextView) itemView.findViewById(R.id.tvTitle3);
            llCAGRExtraView = (LinearLayout) itemView.findViewById(R.id.llCAGRExtraView);
            tvPurchase = (TextView) itemView.findViewById(R.id.tvPurchase);
            tvCAGR = (TextView) itemView.findViewById(R.id.tvCAGR);
            tvPurchasePrice = (TextView) itemView.findViewById(R.id.tvPurchasePrice);
            tvHoldingDays = itemView.findViewById(R.id.tvHoldingDays);

            tvGainLevel = itemView.findViewById(R.id.tvGainLevel);

            viewLinew = itemView.findViewById(R.id.viewLinew);
            llButtomLine = itemView.findViewById(R.id.llButtomLine);
            llAbsRet = itemView.findViewById(R.id.llAbsRet);
            llCurrentPrice = itemView.findViewById(R.id.llCurrentPrice);
            llXirr = itemView.findViewById(R.id.llXirr);
            llPurchasePrice = itemView.findViewById(R.id.llPurchasePrice);
            tvCurrentPrice = itemView.findViewById(R.id.tvCurrentPrice);
        }

        /**
         * Holders are recycled, so each bind rewrites values and resets shared visibility before
         * the group-type branch adjusts it.
         */
        public void setItem(final int position, final OnItemClickListener listener) {
            try {
                // Currency format with zero fraction digits, so amounts round to whole units, for
                // example 1234.6 becomes 1235. The one instance serves current value, gain,
                // purchase value and one-day change.
                NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));

                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);

                JSONObject jsonObject = mDataList.get(position);
                // Category name and folio row are hidden on every bind. Only the "1002" branch
                // shows the folio row again, and there it carries the quantity.
                tvCategoryName.setVisibility(View.GONE);
                linerFolio.setVisibility(View.INVISIBLE);
                double dblCurrentINR = jsonObject.optDouble("currentValue");
                String strCurrentINR = format.format(dblCurrentINR);
                mTvCurrent.setText(strCurrentINR);

                // optDouble gives NaN for a missing or non-numeric gain. NaN fails the >= 0 test,
                // so such a row is coloured red.
                double dblGain = jsonObject.optDouble("gain");
                String strGain = format.format(dblGain);
                if (dblGain >= 0) {
                    mTvTotalGain.setTextColor(ContextCompat.getColor(mContext, R.color.green2));
                } else {
                    mTvTotalGain.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                }
                mTvTotalGain.setText(strGain);

                // Group "100" lists rows by applicant: the purchase value plus the absolute return
                // go in the extra view, and no scheme click is set here. Any name click listener
                // from a reused scheme row is removed.
                if (mGroupByType.equals("100")) {
                    mTvName.setText(jsonObject.optString("applicantName"));
                    mTvName.setOnClickListener(null);
                    mTvName.setClickable(false);
                    viewLinew.setVisibility(View.GONE);
                    llCurrentPrice.setVisibility(View.GONE);
                    llPurchasePrice.setVisibility(View.GONE);
                    llButtomLine.setVisibility(View.GONE);
                    llCAGRExtraView.setVisibility(View.VISIBLE);
                    tvGainLevel.setText(mContext.getString(R.string.current_gain));


                    // Absolute return with two decimals and a percent sign, for example 8.5
                    // becomes "8.50%".
                    String formatCurrentNav = String.format("%.2f", jsonObject.optDouble("absoluteReturn")) + "%";
                    tvCAGR.setText(formatCurrentNav);

                    // Uses purchaseValue whenever the key exists and falls back to
                    // remainingBalUnitsPurchaseValue only when it is absent. A key holding JSON
                    // null still takes the first path and yields NaN.
                    double dblPurchase = jsonObject.has("purchaseValue") ? jsonObject.optDouble("purchaseValue") : jsonObject.optDouble("remainingBalUnitsPurchaseValue");
                    String strPurchase = format.format(dblPurchase);
                    tvPurchase.setText(strPurchase);

                } else if (mGroupByType.equals("1002")) {
                    // Restores the views that the "100" branch hides, because a recycled holder
                    // may last have shown an applicant row. XIRR stays hidden in this mode.
                    llButtomLine.setVisibility(View.VISIBLE);
                    linerFolio.setVisibility(View.VISIBLE);
                    llXirr.setVisibility(View.GONE);
                    llCurrentPrice.setVisibility(View.VISIBLE);
                    llPurchasePrice.setVisibility(View.VISIBLE);
                    // In this mode the third title reads as quantity, and the folio text view
                    // shows balanceUnits.
                    tvTitle3.setText(mContext.getResources().getString(R.string.text_quantity));
                    tvFolio.setText(jsonObject.optString("balanceUnits"));
                    mTvName.setText(jsonObject.optString("schemeName"));

                    String formatAbsos = String.format("%.2f", jsonObject.optDouble("absoluteReturn")) + "%";
                    tvCAGR.setText(formatAbsos);

                    // currentNav fills the current price and nav fills the purchase price, both
                    // with two decimals and no currency symbol.
                    String formatCurrentNav = String.format("%.2f", jsonObject.optDouble("currentNav"));
                    tvCurrentPrice.setText(formatCurrentNav);

                    String formatNav = String.format("%.2f", jsonObject.optDouble("nav"));
                    tvPurchasePrice.setText(formatNav);

                    double dblPurchase = jsonObject.has("purchaseValue") ? jsonObject.optDouble("purchaseValue") : jsonObject.optDouble("remainingBalUnitsPurchaseValue");
                    String strPurchase = format.format(dblPurchase);
                    tvPurchase.setText(strPurchase);
                    // The position is captured here, so a name tap reports the row as it was at
                    // this bind.
                    mTvName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSchemeClick(position);
                        }
                    });
                } else {

                    // Other group types set only the name and its click. The visibility of the
                    // extra layouts stays as the holder last had it.
                    tvCategoryName.setVisibility(View.GONE);
                    mTvName.setText(jsonObject.optString("schemeName"));
                    mTvName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSchemeClick(position);
                        }
                    });
                }
                // A missing key and a JSON null both come back as the text "null" here. In that
                // case the one-day view is hidden.
                String oneDayChange = jsonObject.optString("oneDayChange");
                if (!oneDayChange.equalsIgnoreCase("null")) {
                    // Text that is not a number throws NumberFormatException here and ends the
                    // bind in the catch below.
                    Double dblOneDay = Double.parseDouble(oneDayChange);
                    String strOneDay = format.format(dblOneDay);
                    // Zero hides the change entirely. Positive values get an explicit "+" because
                    // the currency format marks only negatives with a sign. Negatives keep the
                    // format's own sign and turn red.
                    if (dblOneDay == 0) {
                        mTvOneDayChange.setVisibility(View.GONE);
                    } else if (dblOneDay > 0) {
                        mTvOneDayChange.setVisibility(View.VISIBLE);
                        mTvOneDayChange.setText("  (+" + strOneDay + ")");
                        mTvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.green2));
                    } else {
                        mTvOneDayChange.setVisibility(View.VISIBLE);
                        mTvOneDayChange.setText("  (" + strOneDay + ")");
                        mTvOneDayChange.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    }
                } else {
                    mTvOneDayChange.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // A failure is only logged. Views set before it keep their new values, and views
                // after it keep whatever the recycled holder showed.
                e.printStackTrace();
            }

            // Set outside the try, so the row stays clickable even when binding throws.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}
