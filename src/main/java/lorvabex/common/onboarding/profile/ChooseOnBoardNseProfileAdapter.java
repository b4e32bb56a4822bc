/*
 * Shows profile JSON objects as RecyclerView rows that also carry an activation indicator. A login
 * user type stored by updateList chooses which keys give the name, holding and IIN lines.
 * ViewHolder.setItem marks a row active only when activationStatus is Yes; inactive rows show a
 * red dot and a check-status link. Taps on the row, the check link, the profile opener and the
 * mandate icon go to four listener methods, using the position captured at bind time. updateList
 * changes the list and the user type together and then rebinds all rows.
 */
package lorvabex.common.onboarding.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseOnBoardNseProfileAdapter extends RecyclerView.Adapter<ChooseOnBoardNseProfileAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * Points at the same list object the constructor received, so updateList's clear and addAll
     * also change the caller's list.
     */
    public ArrayList<JSONObject> mDataList;
    /**
     * Starts empty, so rows use the non-broker keys until updateList supplies a type.
     */
    private String mLoggedUserType = "";

    public ChooseOnBoardNseProfileAdapter(Context mContext, ArrayList<JSONObject> dataList,
                                          OnItemClickListener listener) {
        this.mContext = mContext;
        mDataList = dataList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_invest_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(position, listener);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_profile_name, tv_pan, tvJointHolderName, tvJointHolderName2, tv_holding_status;
        ImageView mIvActiveStatus, mIvProfileOpener, mIvMandate;
        Group grp_right_section;
        TextView mTvCheckStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_profile_name = itemView.findViewById(R.id.tv_profile_name);
            tv_pan = itemView.findViewById(R.id.tv_pan);
            tvJointHolderName = itemView.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 = itemView.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status = itemView.findViewById(R.id.tv_holding_status);
            mIvActiveStatus = itemView.findViewById(R.id.ivStatus);
            mIvProfileOpener = itemView.findViewById(R.id.iv_profile_opener);
            // Shown once here and given a handler on every bind, so every row offers the profile
            // opener.
            mIvProfileOpener.setVisibility(View.VISIBLE);
            mTvCheckStatus = itemView.findViewById(R.id.tv_check_status);
            mIvMandate = itemView.findViewById(R.id.imageView11);
            grp_right_section = itemView.findViewById(R.id.grp_right_section);
            // Set once per holder and never changed in setItem.
            grp_right_section.setVisibility(View.VISIBLE);
        }

        /**
         * Both branches of each check set visibility because holders are reused; a view hidden for
         * one row would otherwise stay hidden for the next. Any exception, such as an out-of-range
         * position, is printed and leaves the row as far as it got.
         */
        public void setItem(int position, final OnItemClickListener listener) {
            try {
                JSONObject itemDict = mDataList.get(position);
                // Writes into the list's own object, so the JSONObject handed to onItemClick and
                // onCheckClick carries this bind's user type.
                itemDict.put("LoginUserType", mLoggedUserType);
                // optString returns an empty string for a missing key, and the literal text "null"
                // is rejected case-insensitively, so both hide the joint-holder line.
                if (!TextUtils.isEmpty(itemDict.optString("JH1Name"))
                        && !itemDict.optString("JH1Name").equalsIgnoreCase("null")) {
                    tvJointHolderName.setText(itemDict.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(itemDict.optString("JH2Name"))
                        && !itemDict.optString("JH2Name").equalsIgnoreCase("null")) {
                    tvJointHolderName2.setText(itemDict.optString("JH2Name"));
                    tvJointHolderName2.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName2.setVisibility(View.GONE);
                }

                // TextView marquee ellipsizing only scrolls while the view is selected, so these
                // calls matter wherever the layout asks for a marquee.
                tvJointHolderName2.setSelected(true);
                tv_holding_status.setSelected(true);
                tv_profile_name.setSelected(true);
                tvJointHolderName.setSelected(true);
                tv_pan.setSelected(true);

                // The line shows only if the key that supplies its text for this user type has a value.
                String holdingKey = "broker".equalsIgnoreCase(mLoggedUserType) ? "holding" : "holdingNatureDescription";
                // Brokers are checked on holding and other types on holdingNatureDescription, the
                // same keys that supply the text below.
                if (!TextUtils.isEmpty(itemDict.optString(holdingKey)) && !itemDict.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.VISIBLE);
                } else {
                    tv_holding_status.setVisibility(View.GONE);
                }
                // Matched case-insensitively. Brokers read name, holding and iinNo; other types
                // read investorName, holdingNatureDescription and customerid, and both ID keys are
                // shown with the IIN label.
                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(itemDict.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(itemDict.optString("holding")));
                    if (!TextUtils.isEmpty(itemDict.optString("iinNo"))
                            && !itemDict.optString("iinNo").equalsIgnoreCase("null")) {
                        tv_pan.setText("IIN: " + itemDict.optString("iinNo"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the IIN line's space, so the row height
                        // stays the same when the number is missing.
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(itemDict.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(itemDict.optString("holdingNatureDescription")));
                    if (!TextUtils.isEmpty(itemDict.optString("customerid"))
                            && !itemDict.optString("customerid").equalsIgnoreCase("null")) {
                        tv_pan.setText("IIN: " + itemDict.optString("customerid"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                }

                // Only the text Yes, in any letter case, counts as active. A missing key gives an
                // empty string and so, like "No", shows the red dot and the check-status link.
                if (itemDict.optString("activationStatus").equalsIgnoreCase("Yes")) {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                    mTvCheckStatus.setVisibility(View.GONE);
                } else {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_red);
                    mTvCheckStatus.setVisibility(View.VISIBLE);
                }
                // Each lambda captures the bind-time position; updateList's full rebind keeps it
                // current after the list changes.
                itemView.setOnClickListener(v -> listener.onItemClick(position, itemDict));
                mIvMandate.setOnClickListener(v -> {
                    listener.onMandateItemClick(position);
                });
                // Set on every bind even while the link is hidden, and it reports the same
                // JSONObject as a row tap.
                mTvCheckStatus.setOnClickListener(view -> {
                    listener.onCheckClick(position, itemDict);
                });
                mIvProfileOpener.setOnClickListener(view -> {
                    listener.onProfileItemClick(position);

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject itemDict);

        void onCheckClick(int position, JSONObject itemDict);

        void onProfileItemClick(int position);

        void onMandateItemClick(int position);
    }

    /**
     * With isRefresh true, three rows followed by two new ones leaves two rows; with false the two
     * are appended, giving five. The full notify rebinds every row, so the new user type and the
     * captured positions reach all rows.
     */
    public void updateList(List<JSONObject> list, String mLoggedUserType, Boolean isRefresh) {
        if (isRefresh) {
            mDataList.clear();
        }
        this.mLoggedUserType = mLoggedUserType;
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
