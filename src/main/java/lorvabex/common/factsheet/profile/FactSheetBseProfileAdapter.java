/*
 * Shows a list of profile records, each a JSONObject, as rows of one inflated layout, and reports
 * taps on the row, the mandate icon and the profile icon to a listener supplied by the caller.
 * updateList fills or replaces the list and sets the user type. onBindViewHolder hands each
 * position to ViewHolder.setItem, which reads that user type at bind time to choose the JSON keys
 * it shows. The list is held by reference, so updateList also changes the caller's list, and each
 * bound JSONObject gains a LoginUserType entry.
 */
package lorvabex.common.factsheet.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FactSheetBseProfileAdapter extends RecyclerView.Adapter<FactSheetBseProfileAdapter.ViewHolder> {
    /**
     * The very list passed to the constructor, not a copy; getItemCount and setItem both index
     * into it.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;
    private Context mContext;
    /**
     * Empty until updateList runs, so rows bound before then take the non-broker branch in
     * setItem.
     */
    private String mLoggedUserType="";


    public FactSheetBseProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList,
                                      OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(position, listener);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * With isRefresh true the old rows are dropped first; otherwise the new ones are appended.
     * isRefresh is unboxed, so it must not be null. loggedUserType applies to every row, old ones
     * included, and notifyDataSetChanged rebinds all visible rows so the new type and positions
     * take effect.
     */
    public void updateList(List<JSONObject> list, String loggedUserType,Boolean isRefresh) {
        if (isRefresh){
            mDataList.clear();
        }
        mLoggedUserType=loggedUserType;
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_profile_name, tv_pan;
        TextView tvJointHolderName, tvJointHolderName2;
        TextView tv_holding_status;
        ImageView mIvActiveStatus;
        ImageView mIvProfileOpener,mIvMandate;

        public ViewHolder(View view) {
            super(view);
            tv_profile_name =  view.findViewById(R.id.tv_profile_name);
            tv_pan =  view.findViewById(R.id.tv_pan);
            tvJointHolderName =  view.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 =  view.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status =  view.findViewById(R.id.tv_holding_status);
            mIvActiveStatus =  view.findViewById(R.id.ivStatus);
            mIvProfileOpener= view.findViewById(R.id.iv_profile_opener);
            mIvMandate=view.findViewById(R.id.imageView11);
        }

        /**
         * Fills the row for position from keys chosen by mLoggedUserType and sets the click
         * handlers. Each handler reports the position from this bind, which stays current because
         * updateList rebinds every row.
         */
        public void setItem(final int position, OnItemClickListener listener) {
            try {
                final JSONObject response = mDataList.get(position);
                // Stores the user type in the record itself, so the JSONObject later passed to
                // onItemClick carries it. put is declared to throw JSONException, which is one
                // reason the body sits in a try.
                response.put("LoginUserType",mLoggedUserType);

                // A joint holder line is hidden when its key is missing or empty, or when it holds
                // the text null in any case, which is how a JSON null reads through optString.
                if (TextUtils.isEmpty(response.optString("JH1Name")) ||
                                            response.optString("JH1Name").equalsIgnoreCase("null")){
                    tvJointHolderName.setVisibility(View.GONE);
                } else {
                    tvJointHolderName.setText(response.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(response.optString("JH2Name")) ||
                                                response.optString("JH2Name").equalsIgnoreCase("null")){
                    tvJointHolderName2.setVisibility(View.GONE);

                }
                else {
                    tvJointHolderName2.setText(response.optString("JH2Name"));
                    tvJointHolderName2.setVisibility(View.VISIBLE);
                }
                // A TextView runs marquee scrolling only while it is selected, so these calls let
                // any of these lines that use a marquee scroll.
                tvJointHolderName2.setSelected(true);
                tv_holding_status.setSelected(true);
                tv_profile_name.setSelected(true);
                tvJointHolderName.setSelected(true);
                tv_pan.setSelected(true);

                // The line is hidden when the key that supplies its text for this user type has no value.
                String holdingKey = "broker".equalsIgnoreCase(mLoggedUserType) ? "holdingNatureDescription" : "holding";
                if (TextUtils.isEmpty(response.optString(holdingKey)) || response.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.GONE);
                } else {
                    tv_holding_status.setVisibility(View.VISIBLE);
                }

                // Broker rows read name, holdingNatureDescription and ucc; other rows read
                // investorName, holding and uccNumber. This matches the holdingKey choice above.
                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    tv_profile_name.setText(Utils.setFirstLetterCapital( response.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital( response.optString("holdingNatureDescription")));
                    if (TextUtils.isEmpty(response.optString("ucc")) ||
                            response.optString("ucc").equalsIgnoreCase("null")){
                        // INVISIBLE rather than GONE keeps the ID line's space in the layout.
                        tv_pan.setVisibility(View.INVISIBLE);
                    } else {
                        tv_pan.setText("Profile ID: " + response.optString("ucc"));
                        tv_pan.setVisibility(View.VISIBLE);
                    }
                    // Broker rows set no profile-opener handler. Hiding the icon makes sure a
                    // handler left by an earlier non-broker bind of this recycled holder can't be
                    // reached.
                    mIvProfileOpener.setVisibility(View.GONE);
                }
                else {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(
                            response.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(response.optString("holding")));
                    mIvProfileOpener.setVisibility(View.VISIBLE);
                    mIvProfileOpener.setOnClickListener(view -> listener.onProfileItemClick( position));
                    if (TextUtils.isEmpty(response.optString("uccNumber")) ||
                            response.optString("uccNumber").equalsIgnoreCase("null")){
                        tv_pan.setVisibility(View.INVISIBLE);
                    } else {
                        tv_pan.setText("Profile ID: " + response.optString("uccNumber"));
                        tv_pan.setVisibility(View.VISIBLE);
                    }
                }

                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);

                mIvMandate.setOnClickListener(view -> listener.onMandateItemClick( position));
                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                // Tapping the row passes the same JSONObject it shows, including the LoginUserType
                // entry added above.
                itemView.setOnClickListener(view -> listener.onItemClick( position,response));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * One callback for each tap target. A position is the adapter position as of the row's last
     * bind.
     */
    public interface OnItemClickListener {
        void onItemClick( int position,JSONObject response);
        void onMandateItemClick( int position);
        void onProfileItemClick( int position);
    }
}
