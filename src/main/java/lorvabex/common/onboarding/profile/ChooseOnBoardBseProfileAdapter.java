/*
 * Shows a list of profile JSON objects as RecyclerView rows and chooses which keys fill each row
 * from a login user type held by the adapter. updateList is the only place that type changes: it
 * replaces or extends the backing list and then rebinds every row, so a new type also applies to
 * rows already on screen. Each bind goes through ViewHolder.setItem, which writes the user type
 * into the row's JSONObject, sets every text and visibility, and sends row, profile-opener and
 * mandate taps to the listener using the bind-time position.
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

public class ChooseOnBoardBseProfileAdapter extends RecyclerView.Adapter<ChooseOnBoardBseProfileAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * Points at the same list object the constructor received, not a copy, so the clear and addAll
     * in updateList also change the caller's list.
     */
    public ArrayList<JSONObject> mDataList;
    /**
     * Starts empty, so until updateList supplies a type every row takes the non-broker branch in
     * setItem.
     */
    private String mLoggedUserType = "";

    public ChooseOnBoardBseProfileAdapter(Context mContext, ArrayList<JSONObject> dataList,
                                          OnItemClickListener listener) {
        this.mContext = mContext;
        mDataList = dataList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates without attaching because RecyclerView adds the row itself; the parent is
        // passed only so the row's layout parameters resolve.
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

        public ViewHolder(View itemView) {
            super(itemView);
            tv_profile_name = itemView.findViewById(R.id.tv_profile_name);
            tv_pan = itemView.findViewById(R.id.tv_pan);
            tvJointHolderName = itemView.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 = itemView.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status = itemView.findViewById(R.id.tv_holding_status);
            mIvActiveStatus = itemView.findViewById(R.id.ivStatus);
            mIvProfileOpener = itemView.findViewById(R.id.iv_profile_opener);
            mIvMandate = itemView.findViewById(R.id.imageView11);
            grp_right_section = itemView.findViewById(R.id.grp_right_section);
            // Set once per holder and never changed in setItem, so every row keeps the right
            // section shown.
            grp_right_section.setVisibility(View.VISIBLE);
        }

        /**
         * Visibility is set in both branches of each check because holders are reused, and a view
         * hidden for one row would otherwise stay hidden for the next. If any step throws, for
         * example on an out-of-range position, the exception is printed and the row keeps whatever
         * was set up to that point.
         */
        public void setItem(int position, final OnItemClickListener listener) {
            try {
                JSONObject itemDict = mDataList.get(position);
                // Writes into the list's own object, so the JSONObject later passed to onItemClick
                // carries the user type used for this bind.
                itemDict.put("LoginUserType", mLoggedUserType);
                // optString returns an empty string for a missing key, and the literal text "null"
                // is rejected too, case-insensitively; a JH1Name of "NULL" hides the line just as
                // a missing key does.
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
                // Matched case-insensitively, so "Broker" also takes this branch; brokers read
                // name and ucc, others investorName and uccNumber.
                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(itemDict.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(itemDict.optString("holdingNatureDescription")));
                    if (!TextUtils.isEmpty(itemDict.optString("ucc"))
                            && !itemDict.optString("ucc").equalsIgnoreCase("null")) {
                        tv_pan.setText("Profile ID: " + itemDict.optString("ucc"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the ID line's space, so the row height
                        // stays the same when the ID is missing.
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                    // The opener is hidden for brokers and gets no handler here; the non-broker
                    // branch makes it visible again when the holder is reused.
                    mIvProfileOpener.setVisibility(View.GONE);
                } else {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(itemDict.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(itemDict.optString("holding")));
                    mIvProfileOpener.setVisibility(View.VISIBLE);
                    mIvProfileOpener.setOnClickListener(v -> {
                        // Uses the position captured at bind time; because updateList rebinds
                        // every row, it stays in step after the list changes.
                        listener.onProfileItemClick(position);
                    });
                    if (!TextUtils.isEmpty(itemDict.optString("uccNumber"))
                            && !itemDict.optString("uccNumber").equalsIgnoreCase("null")) {
                        tv_pan.setText("Profile ID: " + itemDict.optString("uccNumber"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                }
                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                mIvMandate.setOnClickListener(v -> {
                    listener.onMandateItemClick(position);
                });
                itemView.setOnClickListener(v -> listener.onItemClick(position, itemDict));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject itemDict);

        void onProfileItemClick(int position);

        void onMandateItemClick(int position);
    }

    /**
     * With isRefresh true the list is replaced, so three rows followed by a call with two leaves
     * two rows; with false the two are appended, giving five. The full notify rebinds every row,
     * and both the new user type and the click handlers' bind-time positions rely on that.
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
