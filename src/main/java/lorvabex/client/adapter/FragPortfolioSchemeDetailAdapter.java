/*
 * Shows one card per JSON transaction record of a portfolio scheme: the formatted transaction
 * type, the purchase, current, dividend and gain amounts in whole-unit Indian-English currency,
 * the purchase date, the average holding days, and CAGR and absolute return as two-decimal
 * percentages. The constructor keeps the caller's list, not a copy, and updateList refills that
 * list in place before a full rebind. Binding casts the context to ClientActivity, so the adapter
 * must be created with that activity.
 */
package lorvabex.client.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import org.json.JSONObject;

public class FragPortfolioSchemeDetailAdapter extends RecyclerView.Adapter<FragPortfolioSchemeDetailAdapter.MyViewHolder> {

    /**
     * Same object the caller passed in, so updates made outside the adapter appear here and need a
     * notify call.
     */
    private ArrayList<JSONObject> jsonObjects;
    Context context;
    private ClientActivity mActivity;
    private AppSession mSession;


    public FragPortfolioSchemeDetailAdapter(Context context, ArrayList<JSONObject> jsonObjects){
        this.context = context;
        this.jsonObjects = jsonObjects;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTvSchemeName, tvPurchase, mTvCurrent, mTvCgar, tvDate, tvDays, tvDevident, mTvGain, tvAbsReturn;
        LinearLayout top_linear_layout;

        public MyViewHolder(View View) {
            super(View);
            mTvSchemeName = (TextView) View.findViewById(R.id.tvSchemeName);
            tvPurchase = (TextView) View.findViewById(R.id.tvPurchase);
            mTvCurrent = (TextView) View.findViewById(R.id.tvCurrent);
            mTvCgar = (TextView) View.findViewById(R.id.tvCagr);
            tvDate = (TextView) View.findViewById(R.id.tvDate);
            tvDays = (TextView) View.findViewById(R.id.tvDays);
            tvDevident = (TextView) View.findViewById(R.id.tvDevident);
            mTvGain = (TextView) View.findViewById(R.id.tvGain);
            tvAbsReturn = (TextView) View.findViewById(R.id.tvAbsReturn);

            top_linear_layout = (LinearLayout) View.findViewById(R.id.top_linear_layout);

        }



    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_portfolio_scheme_details_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Runs on every bind and throws ClassCastException if the context passed to the
        // constructor is not a ClientActivity.
        mActivity=((ClientActivity) context);

        // A new formatter is built per bind and rounds to whole units, so a purchase value of
        // 10499.5 prints as 10,500 with the rupee sign.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);


        final JSONObject jsonObject = jsonObjects.get(position);

        // Looked up again on each bind rather than once in the constructor.
        mSession = AppSession.getInstance(context);

        holder.mTvSchemeName.setText(Utils.SchemeNameFormat(jsonObject.optString("txnType")));
        // optDouble gives NaN for a missing or non-numeric key, which prints as the NaN symbol
        // rather than zero.
        String purchase = format.format(jsonObject.optDouble("purchaseValue"));
        holder.tvPurchase.setText(purchase);
        String current = format.format(jsonObject.optDouble("currentValue"));
        holder.mTvCurrent.setText(current);
        String dividend = format.format(jsonObject.optDouble("dividend"));
        holder.tvDevident.setText(dividend);
        holder.tvDate.setText(Utils.formatedDate(jsonObject.optString("purchaseDate")));
        holder.tvDays.setText(jsonObject.optString("avgHoldingDays"));
        String gain = format.format(jsonObject.optDouble("gain"));
        holder.mTvGain.setText(gain);
        // Uses the device's default locale, so the decimal separator can vary; a CAGR of 12.3456
        // prints as "12.35%", and a missing key prints as "NaN%".
        String cagr = String.format("%.2f", jsonObject.optDouble("CAGR")) +"%";
        holder.mTvCgar.setText(cagr);
        String abs = String.format("%.2f", jsonObject.optDouble("absoluteReturn")) +"%";
        holder.tvAbsReturn.setText(abs);


        // A new listener is set on each bind and captures this position's final jsonObject, so a
        // recycled holder's click always refers to the record it currently shows.
        holder.top_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("applicant_name", jsonObject.optString("applicantName"));
                args.putString("appid", jsonObject.optString("appid"));
                args.putString("folioid", jsonObject.optString("folioid"));

            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonObjects.size();
    }

    /**
     * Clears before copying, so the argument must be a list other than jsonObjects, or the adapter
     * ends up empty; every row is then rebound.
     */
    public void updateList(List<JSONObject> list){
        jsonObjects.clear();
        jsonObjects.addAll(list);
        notifyDataSetChanged();
    }
}
