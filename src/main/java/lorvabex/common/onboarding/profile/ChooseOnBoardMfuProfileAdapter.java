/*
 * Shows profile JSON objects as RecyclerView rows. The only tap target is the whole row, which
 * reports its bind-time position and JSONObject. A login user type stored by updateList decides
 * which keys supply the name and holding lines, while the CAN line always reads canNumber.
 * updateList changes the backing list and the user type together, then rebinds every row.
 */
package lorvabex.common.onboarding.profile;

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

public class ChooseOnBoardMfuProfileAdapter extends RecyclerView.Adapter<ChooseOnBoardMfuProfileAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * Points at the same list object the constructor received, so updateList's clear and addAll
     * also change the caller's list.
     */
    public ArrayList<JSONObject> mDataList;
    /**
     * Starts empty, so every row uses investorName and holding until updateList supplies "broker".
     */
    private String mLoggedUserType = "";

    public ChooseOnBoardMfuProfileAdapter(Context mContext, ArrayList<JSONObject> dataList,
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
        ImageView mIvActiveStatus, mIvProfileOpener;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_profile_name = itemView.findViewById(R.id.tv_profile_name);
            tv_pan = itemView.findViewById(R.id.tv_pan);
            tvJointHolderName = itemView.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 = itemView.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status = itemView.findViewById(R.id.tv_holding_status);
            mIvActiveStatus = itemView.findViewById(R.id.ivStatus);
            mIvProfileOpener = itemView.findViewById(R.id.iv_profile_opener);
            // Hidden once here and never shown in setItem, so no row in this adapter offers the
            // profile opener.
            mIvProfileOpener.setVisibility(View.GONE);
        }

        /**
         * Each view's visibility is set on both branches because holders are reused across rows.
         * If a step throws, such as an out-of-range position, the exception is printed and the row
         * keeps what was set up to that point.
         */
        public void setItem(int position, final OnItemClickListener listener) {
            try {
                JSONObject itemDict = mDataList.get(position);
                // Writes into the list's own object, so the JSONObject later passed to onItemClick
                // carries this bind's user type.
                itemDict.put("LoginUserType", mLoggedUserType);
                // A missing key gives an empty string from optString, and the literal text "null"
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
                String holdingKey = "broker".equalsIgnoreCase(mLoggedUserType) ? "holdingNatureDescription" : "holding";
                if (!TextUtils.isEmpty(itemDict.optString(holdingKey)) && !itemDict.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.VISIBLE);
                } else {
                    tv_holding_status.setVisibility(View.GONE);
                }
                // Matched case-insensitively; brokers read name and holdingNatureDescription,
                // while any other type, including the empty default, reads investorName and
                // holding.
                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(itemDict.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(itemDict.optString("holdingNatureDescription")));
                } else {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(itemDict.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(itemDict.optString("holding")));
                }
                // The CAN line does not depend on user type, and when canNumber is missing,
                // INVISIBLE keeps its space so the row height stays the same.
                if (!TextUtils.isEmpty(itemDict.optString("canNumber"))
                        && !itemDict.optString("canNumber").equalsIgnoreCase("null")) {
                    tv_pan.setText("CAN: " + itemDict.optString("canNumber"));
                    tv_pan.setVisibility(View.VISIBLE);
                } else {
                    tv_pan.setVisibility(View.INVISIBLE);
                }
                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                // The lambda captures the bind-time position and the same JSONObject that now
                // holds LoginUserType.
                itemView.setOnClickListener(v -> listener.onItemClick(position, itemDict));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject itemDict);
    }

    /**
     * With isRefresh true, three rows followed by two new ones leaves two rows; with false it
     * gives five. The full notify rebinds every row, which lets the new user type reach rows
     * already shown.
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
