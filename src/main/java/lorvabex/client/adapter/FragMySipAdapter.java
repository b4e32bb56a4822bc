/*
 * Binds a list of JSON records into RecyclerView cards built from my_sip_layout: each card shows
 * the capitalized applicant name with its folio number, the scheme, and up to four month entries,
 * each a month label and an amount in Indian-English currency rounded to whole units. The
 * constructor keeps the caller's list itself, not a copy, and updateList clears and refills that
 * same list before a full rebind. Each bind reads only the record at its position, so the only
 * thing carried between rows is the views a recycled holder brings back.
 */
package lorvabex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.utils.AppSession;
import lorvabex.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FragMySipAdapter extends RecyclerView.Adapter<FragMySipAdapter.ViewHolder> {

    /**
     * Shared by reference with the caller; getItemCount and onBindViewHolder read it directly, so
     * any change made outside the adapter must be followed by a notify call before the next layout
     * pass.
     */
    public ArrayList<JSONObject>  mDataList;
    private AppSession mSession;
    Context context;

    public FragMySipAdapter(ArrayList<JSONObject>  mDataList, Context context) {
        this.mDataList = mDataList;
        this.context=context;
        mSession = AppSession.getInstance(context);
    }

    /**
     * Looks up each view once per inflated row so binding does not search the layout again; the
     * fourth month's label and amount sit inside llFourth, which binding shows or hides as one
     * unit.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView cardview_top_name_color, investor_name, startDate, nextDate, endDate, tvFirstMonth, tvSecondMonth, tvThirdMonth,
                tvFourMonthLavel, tvFourMonth;
        private LinearLayout llFourth;

        public ViewHolder(View View) {
            super(View);
            cardview_top_name_color = View.findViewById(R.id.cardview_top_name_color);
            investor_name = View.findViewById(R.id.investor_name);

            startDate = View.findViewById(R.id.start_date);
            nextDate = View.findViewById(R.id.next_date);
            endDate = View.findViewById(R.id.end_date);

            tvFirstMonth = View.findViewById(R.id.tvFirstMonth);
            tvSecondMonth = View.findViewById(R.id.tvSecondMonth);
            tvThirdMonth = View.findViewById(R.id.tvThirdMonth);
            tvFourMonthLavel = View.findViewById(R.id.tvFourMonthLavel);
            tvFourMonth = View.findViewById(R.id.tvFourMonth);
            llFourth = View.findViewById(R.id.llFourth);

        }


    }




    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving RecyclerView to attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.my_sip_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        JSONObject jsonObject = mDataList.get(position);
        // Produces text such as "Name (Folio 123)"; optString does not throw on a missing key, so
        // the label still renders.
        holder.investor_name.setText(Utils.setFirstLetterCapital(jsonObject.optString("applicantName")) + " (Folio "+jsonObject.optString("folioNo")+")");
        holder.cardview_top_name_color.setText(jsonObject.optString("scheme"));

        // optJSONObject returns null for an absent key, and these three objects are dereferenced
        // below without a check, so every record is expected to carry firstMonth, secondMonth and
        // thirdMonth.
        JSONObject currentJsonObject = jsonObject.optJSONObject("firstMonth");
        JSONObject nextJsonObject = jsonObject.optJSONObject("secondMonth");
        JSONObject lastJsonObject = jsonObject.optJSONObject("thirdMonth");

        // With both fraction limits set to zero, amounts round to whole units, so a value of
        // 2500.6 prints as 2,501 with the rupee sign.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);

        holder.tvFirstMonth.setText(currentJsonObject.optString("month"));
        // optDouble yields NaN rather than zero for a missing or non-numeric value, so such an
        // amount prints as the NaN symbol.
        String currentMontValue = format.format(currentJsonObject.optDouble("value"));
        // Amounts map as first month to startDate, second to endDate and third to nextDate, so
        // check the layout before moving these views.
        holder.startDate.setText(currentMontValue);

        holder.tvSecondMonth.setText(nextJsonObject.optString("month"));
        String nextMontValue = format.format(nextJsonObject.optDouble("value"));
        holder.endDate.setText(nextMontValue);

        holder.tvThirdMonth.setText(lastJsonObject.optString("month"));
        String lastMontValue = format.format(lastJsonObject.optDouble("value"));
        holder.nextDate.setText(lastMontValue);

        // optJSONObject returns null for an absent or non-object value, so such a row has no
        // fourth month; the else branch hides the row so a recycled holder keeps no earlier fourth month.
        if(jsonObject.optJSONObject("fourthMonth") != null){
            holder.llFourth.setVisibility(View.VISIBLE);
            JSONObject lastJsonObject4 = jsonObject.optJSONObject("fourthMonth");
            holder.tvFourMonthLavel.setText(lastJsonObject4.optString("month"));
            String lastMontValue4 = format.format(lastJsonObject4.optDouble("value"));
            holder.tvFourMonth.setText(lastMontValue4);
        }else {
            holder.llFourth.setVisibility(View.GONE);
        }



    }

    /**
     * Because clear runs before addAll on the shared list, passing mDataList itself as the
     * argument leaves it empty; notifyDataSetChanged then rebinds every row without item
     * animations.
     */
    public void updateList(List<JSONObject> JsonObjectArrayList, String desc) {
        mDataList.clear();
        mDataList.addAll(JsonObjectArrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

}
