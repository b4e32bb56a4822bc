/*
 * Lists profile records from JSONObjects with an activation indicator on each row, and reports
 * taps on the row, the profile icon and the status-check link to a listener. updateList sets the
 * rows and the user type. setItem chooses name, holding and ID keys by that type, and colours the
 * status dot from activationStatus. Unlike the other two profile adapters, the holding text here
 * comes from holding for brokers and from holdingNatureDescription otherwise, and both ID keys are
 * shown after the same IIN label.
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

public class FactSheetNseProfileAdapter extends RecyclerView.Adapter<FactSheetNseProfileAdapter.ViewHolder> {
    /**
     * The very list passed to the constructor; updateList changes it in place.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;
    private Context mContext;
    /**
     * Empty until updateList runs, so earlier binds take the non-broker keys.
     */
    private String mLoggedUserType="";


    public FactSheetNseProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList,
                                      OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
     * isRefresh true replaces the rows, false appends to them; it is unboxed and must not be null.
     * The new user type applies to every row, and notifyDataSetChanged rebinds them all.
     */
    public void updateList(List<JSONObject> list, String loggedUserType, Boolean isRefresh) {
        if (isRefresh){
            mDataList.clear();
        }
        mLoggedUserType=loggedUserType;
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * mTvCheckStatus is shown only for rows whose record is not active.
         */
        TextView tv_profile_name, tv_pan, mTvCheckStatus;
        TextView tvJointHolderName, tvJointHolderName2;
        TextView tv_holding_status;
        ImageView mIvActiveStatus;
        ImageView mIvProfileOpener;

        public ViewHolder(View view) {
            super(view);
            tv_profile_name =  view.findViewById(R.id.tv_profile_name);
            tv_pan =  view.findViewById(R.id.tv_pan);
            tvJointHolderName =  view.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 =  view.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status =  view.findViewById(R.id.tv_holding_status);
            mIvActiveStatus =  view.findViewById(R.id.ivStatus);
            mIvProfileOpener= view.findViewById(R.id.iv_profile_opener);
            // Visible on every row; setItem sets its handler on every bind, whatever the user
            // type.
            mIvProfileOpener.setVisibility(View.VISIBLE);
            mTvCheckStatus=view.findViewById(R.id.tv_check_status);

        }

        public void setItem(final int position, OnItemClickListener listener) {
            try {
                final JSONObject response = mDataList.get(position);
                // The record handed to onItemClick and onCheckClick carries the user type through
                // this entry. put is declared to throw JSONException, handled by the catch below.
                response.put("LoginUserType",mLoggedUserType);
                // Hidden when the key is missing, empty, or holds the text null in any case, which
                // is how a JSON null reads through optString.
                if (TextUtils.isEmpty(response.optString("JH1Name"))||
                                    response.optString("JH1Name").equalsIgnoreCase("null")){
                    tvJointHolderName.setVisibility(View.GONE);
                } else {
                    tvJointHolderName.setText(response.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(response.optString("JH2Name"))||
                                            response.optString("JH2Name").equalsIgnoreCase("null")){
                    tvJointHolderName2.setVisibility(View.GONE);

                }
                else {
                    tvJointHolderName2.setText(response.optString("JH2Name"));
                    tvJointHolderName2.setVisibility(View.VISIBLE);
                }
                // Marquee scrolling in a TextView runs only while the view is selected.
                tvJointHolderName2.setSelected(true);
                tv_holding_status.setSelected(true);
                tv_profile_name.setSelected(true);
                tvJointHolderName.setSelected(true);
                tv_pan.setSelected(true);

                // The line is hidden when the key that supplies its text for this user type has no value.
                String holdingKey = "broker".equalsIgnoreCase(mLoggedUserType) ? "holding" : "holdingNatureDescription";
                // For example, a record with a non-empty holding and no holdingNatureDescription
                // shows this line for a broker user and hides it for any other user.
                if (TextUtils.isEmpty(response.optString(holdingKey)) || response.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.GONE);
                } else {
                    tv_holding_status.setVisibility(View.VISIBLE);
                }

                // Broker rows read name, holding and iinNo; other rows read investorName,
                // holdingNatureDescription and customerid.
                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    tv_profile_name.setText(Utils.setFirstLetterCapital( response.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital( response.optString("holding")));
                    if (TextUtils.isEmpty(response.optString("iinNo"))||
                            response.optString("iinNo").equalsIgnoreCase("null")){
                        // INVISIBLE rather than GONE keeps the ID line's space.
                        tv_pan.setVisibility(View.INVISIBLE);
                    } else {
                        tv_pan.setText("IIN: " + response.optString("iinNo"));
                        tv_pan.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    tv_profile_name.setText(Utils.setFirstLetterCapital( response.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital( response.optString("holdingNatureDescription")));
                    if (TextUtils.isEmpty(response.optString("customerid"))||
                            response.optString("customerid").equalsIgnoreCase("null")){
                        tv_pan.setVisibility(View.INVISIBLE);
                    } else {
                        tv_pan.setText("IIN: " + response.optString("customerid"));
                        tv_pan.setVisibility(View.VISIBLE);
                    }
                }
                // Only Yes, in any case, counts as active. A missing key reads as an empty string,
                // so that row gets the red dot and the check link.
                if (response.optString("activationStatus").equalsIgnoreCase("Yes")) {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                    mTvCheckStatus.setVisibility(View.GONE);
                } else {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_red);
                    mTvCheckStatus.setVisibility(View.VISIBLE);
                }
                mIvProfileOpener.setOnClickListener(view -> listener.onProfileItemClick( position));
                itemView.setOnClickListener(view -> listener.onItemClick( position,response));
                // The check link passes the record as well. It can only be tapped while visible,
                // which is on inactive rows.
                mTvCheckStatus.setOnClickListener(view -> listener.onCheckClick( position,response));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * A position is the adapter position from the row's last bind, and response is the bound
     * JSONObject with LoginUserType set.
     */
    public interface OnItemClickListener {
        void onItemClick( int position,JSONObject response);
        void onProfileItemClick( int position);
        void onCheckClick( int position,JSONObject response);
    }
}
