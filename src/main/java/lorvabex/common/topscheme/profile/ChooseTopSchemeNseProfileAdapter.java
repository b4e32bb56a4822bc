/*
 * RecyclerView adapter that lists investor profiles held as JSONObjects, one row each, showing
 * name, an IIN line, up to two joint holders, holding nature and an active or inactive marker.
 * updateList fills the list and records the logged-in user type. That type decides which JSON keys
 * every row reads: "broker" rows use one key set, all others another. onBindViewHolder hands each
 * row to ViewHolder.setItem, which fills the views and wires three click targets to the
 * OnItemClickListener supplied at construction.
 */
package lorvabex.common.topscheme.profile;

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

public class ChooseTopSchemeNseProfileAdapter extends RecyclerView.Adapter<ChooseTopSchemeNseProfileAdapter.ViewHolder> {

    /**
     * Same ArrayList instance the caller passed to the constructor, so the clear and addAll in
     * updateList also change the caller's list.
     */
    public ArrayList<JSONObject> mDataList;
    private Context mContext;
    private OnItemClickListener listener;

    /**
     * Starts empty, so until updateList runs every row takes the non-broker branch and reads
     * investorName, customerid and holdingNatureDescription.
     */
    private String mLoggedUserType = "";

    public ChooseTopSchemeNseProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //during creation itself, we bind our data with view using this method. this method is called again when we use
        //notify dataset changed functions.
        holder.setItem(position, listener);

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * interface use to get click event into activity class
     */
    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject object);

        void onCheckClick(int position, JSONObject object);

        void onProfileItemClick(int position);
    }

    /**
     * With isFresh true the list is replaced; with false the new items are appended, e.g. 10
     * existing plus 5 new gives 15. The user type applies to every row, old ones included, because
     * notifyDataSetChanged rebinds them all. A null isFresh throws on unboxing.
     */
    public void updateList(List<JSONObject> list, String LoggedUserType, Boolean isFresh) {
        if (isFresh)
            mDataList.clear();

        mLoggedUserType = LoggedUserType;
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    // Provide a reference to the type of views that you are using
    // (custom view holder)
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_profile_name, tv_pan, tvJointHolderName, tv_holding_status, mTvCheckStatus, tvJointHolderName2;
        ImageView mIvActiveStatus, mIvProfileOpener;

        public ViewHolder(View v) {
            super(v);
            tv_profile_name = (TextView) v.findViewById(R.id.tv_profile_name);
            tv_pan = (TextView) v.findViewById(R.id.tv_pan);
            tvJointHolderName = (TextView) v.findViewById(R.id.tv_joint_holder_name);
            tv_holding_status = (TextView) v.findViewById(R.id.tv_holding_status);
            mIvActiveStatus = v.findViewById(R.id.ivStatus);
            mIvProfileOpener = v.findViewById(R.id.iv_profile_opener);
            mTvCheckStatus = v.findViewById(R.id.tv_check_status);
            tvJointHolderName2 = (TextView) v.findViewById(R.id.tv_joint_holder_name_2);
            // The opener icon is visible on every row, whatever the data.
            mIvProfileOpener.setVisibility(View.VISIBLE);
        }

        public void setItem(int position, OnItemClickListener listener) {
            JSONObject object = null;
            try {
                object = mDataList.get(position);
                // Writes the user type into the list's own JSON object, so the object later handed
                // to onItemClick and onCheckClick carries LoginUserType.
                object.put("LoginUserType",mLoggedUserType);

                // The check rejects both an empty value and the literal text "null" (any case), so
                // a JSON null does not appear as the word "null".
                if (!TextUtils.isEmpty(object.optString("JH1Name")) && !object.optString("JH1Name").equalsIgnoreCase("null")) {
                    tvJointHolderName.setText(object.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(object.optString("JH2Name")) && !object.optString("JH2Name").equalsIgnoreCase("null")) {
                    tvJointHolderName2.setText(object.optString("JH2Name"));
                    tvJointHolderName2.setVisibility(View.VISIBLE);
                } else{
                    tvJointHolderName2.setVisibility(View.GONE);
                }


                // Selecting these TextViews lets a marquee ellipsize setting, if the layout has
                // one, scroll text too long to fit.
                tvJointHolderName2.setSelected(true);
                tv_holding_status.setSelected(true);
                tv_profile_name.setSelected(true);
                tvJointHolderName.setSelected(true);
                tv_pan.setSelected(true);

                // The line is hidden when the key that supplies its text for this user type has no value.
                String holdingKey = "broker".equalsIgnoreCase(mLoggedUserType) ? "holding" : "holdingNatureDescription";
                // For example, a broker row whose holding is "" hides the line, and a non-broker
                // row whose holdingNatureDescription is "null" hides it too. The text itself is
                // set below.
                if (TextUtils.isEmpty(object.optString(holdingKey)) || object.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.GONE);
                } else {
                    tv_holding_status.setVisibility(View.VISIBLE);
                }

                // Matched case-insensitively, like holdingKey above. Brokers read name, holding
                // and iinNo; everyone else reads investorName, holdingNatureDescription and
                // customerid. Both branches prefix the identifier with "IIN: ".
                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(object.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(object.optString("holding")));

                    if (!TextUtils.isEmpty(object.optString("iinNo")) && !object.optString("iinNo").equalsIgnoreCase("null")) {
                        tv_pan.setText("IIN: " + object.optString("iinNo"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the line's space, so rows without an
                        // IIN keep the same layout height.
                        tv_pan.setVisibility(View.INVISIBLE);
                    }

                } else {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(object.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(object.optString("holdingNatureDescription")));
                    if (!TextUtils.isEmpty(object.optString("customerid")) && !object.optString("customerid").equalsIgnoreCase("null")) {
                        tv_pan.setText("IIN: " + object.optString("customerid"));
                        tv_pan.setVisibility(View.VISIBLE);
                    } else {
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                }

                // Only "Yes", in any case, counts as active. A missing key gives "", so that row
                // shows the red marker and the check-status link.
                if (object.optString("activationStatus").equalsIgnoreCase("Yes")) {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                    mTvCheckStatus.setVisibility(View.GONE);
                } else {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_red);
                    mTvCheckStatus.setVisibility(View.VISIBLE);
                }

                // Effectively final copy needed for capture by the lambdas below.
                JSONObject finalObject = object;
                // Listeners are reassigned on every bind, so a recycled holder reports the
                // position and object it was last bound to.
                itemView.setOnClickListener(view -> listener.onItemClick(position, finalObject));
                mTvCheckStatus.setOnClickListener(view -> listener.onCheckClick(position, finalObject));
                mIvProfileOpener.setOnClickListener(view -> listener.onProfileItemClick(position));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
