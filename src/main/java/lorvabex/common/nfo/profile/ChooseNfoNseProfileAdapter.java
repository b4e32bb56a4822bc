/*
 * Displays a list of investor profile JSON objects in a RecyclerView, one row per object, and
 * picks which JSON keys fill each row from the logged-in user type. updateList sets that user
 * type, appends rows or replaces them, and then rebinds every row. onBindViewHolder passes each
 * row to ViewHolder.setItem, which reads the row's JSONObject, fills or hides its views, and wires
 * three click targets to the OnItemClickListener. The user type starts empty, so rows bound before
 * the first updateList call use the non-broker keys.
 */
package lorvabex.common.nfo.profile;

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

public class ChooseNfoNseProfileAdapter extends RecyclerView.Adapter<ChooseNfoNseProfileAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The constructor stores the caller's list itself, so the clear and addAll calls in updateList
     * change that same list.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;
    /**
     * Compared case-insensitively with "broker"; any other value, including the empty default,
     * selects the investor keys.
     */
    private String mLoggedUserType = "";

    // Constructor for initialization
    public ChooseNfoNseProfileAdapter(Context context, ArrayList<JSONObject> dataList, OnItemClickListener listener) {
        mContext = context;
        mDataList = dataList;
        this.listener = listener;
    }

    // Interface for item click callbacks
    public interface OnItemClickListener {
        /**
         * The profile opener icon reports only the position, while the row and the check-status
         * text also pass the row's JSONObject.
         */
        void onProfileItemClick(int position);

        void onItemClick(int position, JSONObject dataModel);

        void onCheckClick(int position, JSONObject dataModel);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout for each item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Bind data to the ViewHolder
        holder.setItem(position, listener);
    }

    @Override
    public int getItemCount() {
        // Return the number of items in the list
        return mDataList.size();
    }

    // ViewHolder class for storing views in recycler view items
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_profile_name, tv_pan, tvJointHolderName, tv_holding_status, tvJointHolderName2;
        ImageView mIvActiveStatus, mIvProfileOpener;
        TextView mTvCheckStatus;

        // Constructor to initialize views in each item
        public ViewHolder(View itemView) {
            super(itemView);
            tv_profile_name = itemView.findViewById(R.id.tv_profile_name);
            tv_pan = itemView.findViewById(R.id.tv_pan);
            tvJointHolderName = itemView.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 = itemView.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status = itemView.findViewById(R.id.tv_holding_status);
            mIvActiveStatus = itemView.findViewById(R.id.ivStatus);
            mIvProfileOpener = itemView.findViewById(R.id.iv_profile_opener);
            // The opener icon is made visible on every new holder, whatever the layout's default.
            mIvProfileOpener.setVisibility(View.VISIBLE);
            mTvCheckStatus = itemView.findViewById(R.id.tv_check_status);
        }

        public void setItem(final int position, final OnItemClickListener listener) {

            try {
                JSONObject dataModel = mDataList.get(position);
                // Writes the current user type into the list's own JSONObject, so listeners that
                // receive dataModel can read "LoginUserType"; put can throw JSONException, which
                // the catch below handles.
                dataModel.put("LoginUserType", mLoggedUserType);

                // optString gives "" for a missing key, and text equal to "null" in any case is
                // also treated as absent, so the line is hidden in both cases.
                if (!TextUtils.isEmpty(dataModel.optString("JH1Name")) &&
                        !dataModel.optString("JH1Name").equalsIgnoreCase("null")) {
                    tvJointHolderName.setText(dataModel.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(dataModel.optString("JH2Name")) &&
                        !dataModel.optString("JH2Name").equalsIgnoreCase("null")) {
                    tvJointHolderName2.setText(dataModel.optString("JH2Name"));
                    tvJointHolderName2.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName2.setVisibility(View.GONE);
                }

                tvJointHolderName2.setSelected(true);
                tv_holding_status.setSelected(true);
                tv_profile_name.setSelected(true);
                tvJointHolderName.setSelected(true);
                tv_pan.setSelected(true);

                // The holding line shows only if the key matching the user type has a value.
                String holdingKey = mLoggedUserType.equalsIgnoreCase("broker") ? "holding" : "holdingNatureDescription";
                // For example, a broker row whose "holding" is "" hides the holding line, while a
                // non-broker row reads "holdingNatureDescription" for the same check.
                if (!TextUtils.isEmpty(dataModel.optString(holdingKey)) && !dataModel.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.VISIBLE);
                } else {
                    tv_holding_status.setVisibility(View.GONE);
                }

                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    // Set data to views
                    tv_profile_name.setText(Utils.setFirstLetterCapital(dataModel.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(dataModel.optString("holding")));
                    if (!TextUtils.isEmpty(dataModel.optString("iinNo")) &&
                            !dataModel.optString("iinNo").equalsIgnoreCase("null")) {
                        tv_pan.setText("IIN: " + dataModel.optString("iinNo"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the ID line's space, where GONE would remove it; both
                        // branches add the "IIN: " prefix, even though the non-broker value comes
                        // from "customerid".
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Set data to views
                    tv_profile_name.setText(Utils.setFirstLetterCapital(dataModel.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(dataModel.optString("holdingNatureDescription")));
                    if (!TextUtils.isEmpty(dataModel.optString("customerid")) &&
                            !dataModel.optString("customerid").equalsIgnoreCase("null")) {
                        tv_pan.setText("IIN: " + dataModel.optString("customerid"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                }

                // Only "Yes" in any case counts as active; a missing key gives "", so the row
                // shows the red circle and the check-status text.
                if (dataModel.optString("activationStatus").equalsIgnoreCase("Yes")) {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                    mTvCheckStatus.setVisibility(View.GONE);
                } else {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_red);
                    mTvCheckStatus.setVisibility(View.VISIBLE);
                }

                // The listeners are replaced on each bind and capture this bind's position and
                // model; a null listener would throw on click, outside the try block.
                mIvProfileOpener.setOnClickListener(v -> {
                    listener.onProfileItemClick(position);
                });

                itemView.setOnClickListener(v -> {
                    listener.onItemClick(position, dataModel);
                });

                mTvCheckStatus.setOnClickListener(v -> {
                    listener.onCheckClick(position, dataModel);
                });

            } catch (Exception e) {
                // If binding fails, the error is only printed, so a recycled row can keep whatever
                // earlier values were not yet overwritten.
                e.printStackTrace();
            }
        }

    }

    // Method to update the data list
    public void updateList(List<JSONObject> dataList, String loggedUserType, Boolean clearList) {

        // clearList is a Boolean object, so passing null throws when it is unboxed here.
        if (clearList) {
            mDataList.clear();
        }
        // The new user type applies to every row, old ones included, because notifyDataSetChanged
        // rebinds all of them.
        mLoggedUserType = loggedUserType;
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

}
