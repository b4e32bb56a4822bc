/*
 * Binds per-transaction rows from a list of JSON objects to a RecyclerView, one row per object,
 * with a single fixed layout. Each bind reads transaction type, current value, current NAV, gain,
 * purchase date, balance units and absolute return into fixed views. updateList replaces the rows
 * and stores a group type. A tap anywhere on a row reports its position through onItemClick.
 */
package lorvabex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.utils.AppSession;
import lorvabex.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FragPtShareBondAdapter3 extends RecyclerView.Adapter<FragPtShareBondAdapter3.ViewHolder> {

    /**
     * Shared with the caller by reference. updateList empties and refills this list, so handing it
     * back to updateList leaves the adapter empty.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;
    private Context mContext;
    private AppSession mSession;
    private String mGroupByType = "1002";


    public FragPtShareBondAdapter3(Context mContext, ArrayList<JSONObject> jsonObjectArrayList, OnItemClickListener onItemClickListener) {

        this.mContext = mContext;
        this.mDataList = jsonObjectArrayList;
        this.listener = onItemClickListener;
        mSession = AppSession.getInstance(mContext);

    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onSchemeClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frag_share_bond_adapter3, viewGroup, false);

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
     * Replaces the rows in place, and notifyDataSetChanged makes every visible row rebind.
     */
    public void updateList(List<JSONObject> list, String mGroupByType) {
        mDataList.clear();
        mDataList.addAll(list);
        this.mGroupByType = mGroupByType;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvqunatity, tvAmount;
        private TextView tvPrice;
        private TextView tvPurchaseDate;
        private TextView mTvTotalGain;
        private TextView tvCAGR;


        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            mTvTotalGain = itemView.findViewById(R.id.tvTotalGain);
            tvPurchaseDate = (TextView) itemView.findViewById(R.id.tvPurchaseDate);
            tvqunatity = (TextView) itemView.findViewById(R.id.tvqunatity);
            tvCAGR = (TextView) itemView.findViewById(R.id.tvCAGR);

        }

        public void setItem(final int position, final OnItemClickListener listener) {
            try {
                // Currency format with zero fraction digits. Amounts round to whole units, so
                // 999.5 becomes 1000.
                NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));

                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);

                JSONObject jsonObject = mDataList.get(position);

                // The row title is the transaction type passed through Utils.SchemeNameFormat.
                tvName.setText(Utils.SchemeNameFormat(jsonObject.optString("txnType")));

                String strCurrentINR = format.format(jsonObject.optDouble("currentValue"));
                tvAmount.setText(strCurrentINR);
                // The price is currentNav with two decimals, shown as a plain number rather than a
                // currency amount.
                String formatNav = String.format("%.2f", jsonObject.optDouble("currentNav"));
                tvPrice.setText(formatNav);
                double dblGain = jsonObject.optDouble("gain");
                String strGain = format.format(dblGain);
                // A missing gain reads as NaN, fails this test and is shown in red.
                if (dblGain >= 0) {
                    mTvTotalGain.setTextColor(ContextCompat.getColor(mContext, R.color.green2));
                } else {
                    mTvTotalGain.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                }
                mTvTotalGain.setText(strGain);
                // purchaseDate goes to Utils.formatedDate as the raw string. balanceUnits is shown
                // exactly as stored.
                String purchaseDate = Utils.formatedDate(jsonObject.optString("purchaseDate"));
                tvPurchaseDate.setText(purchaseDate);
                tvqunatity.setText(jsonObject.optString("balanceUnits"));

                // Absolute return with two decimals and a percent sign, for example 12 becomes
                // "12.00%".
                String formatAbsos = String.format("%.2f", jsonObject.optDouble("absoluteReturn")) + "%";
                tvCAGR.setText(formatAbsos);


            } catch (Exception e) {
                // Errors are only logged. The row click below is still attached, so a failed row
                // remains tappable.
                e.printStackTrace();
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}
