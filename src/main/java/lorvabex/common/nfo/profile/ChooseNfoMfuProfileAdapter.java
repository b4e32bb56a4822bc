/*
 * Shows profiles to choose from in a RecyclerView, with name and holding keys chosen by the
 * logged-in user type set through updateList. Broker rows read "name" and
 * holdingNatureDescription; other rows read "investorName" and "holding". Every row shows a CAN
 * line from canNumber. setItem stamps the user type into each row's JSON object before the click
 * listener can hand it out. updateList can replace or append rows, and it sets the user type for
 * all of them.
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

public class ChooseNfoMfuProfileAdapter extends RecyclerView.Adapter<ChooseNfoMfuProfileAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Empty until updateList runs, so earlier binds use the non-broker keys.
     */
    private String mLoggedUserType = "";
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;


    public ChooseNfoMfuProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    @Override
    public ChooseNfoMfuProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        ChooseNfoMfuProfileAdapter.ViewHolder vh = new ChooseNfoMfuProfileAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setItem(position, listener);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_profile_name, tv_pan, tv_holding_status, tvJointHolderName, tvJointHolderName2;
        ImageView mIvActiveStatus, mIvProfileOpener;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_profile_name = (TextView) itemView.findViewById(R.id.tv_profile_name);
            tv_pan = (TextView) itemView.findViewById(R.id.tv_pan);
            tvJointHolderName = (TextView) itemView.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 = (TextView) itemView.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status = (TextView) itemView.findViewById(R.id.tv_holding_status);
            mIvActiveStatus = (ImageView) itemView.findViewById(R.id.ivStatus);
            mIvProfileOpener = (ImageView) itemView.findViewById(R.id.iv_profile_opener);


            mIvProfileOpener.setVisibility(View.GONE);

        }

        public void setItem(final int position, final OnItemClickListener listener) {
            try {
                JSONObject mCurrentPosition = mDataList.get(position);
                // Modifies the stored JSON object itself, so the row in mDataList and the one
                // passed on click both hold LoginUserType.
                mCurrentPosition.put("LoginUserType",mLoggedUserType);

                if (!TextUtils.isEmpty(mCurrentPosition.optString("JH1Name")) && !mCurrentPosition.optString("JH1Name").equalsIgnoreCase("null")) {
                    tvJointHolderName.setText(mCurrentPosition.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName.setVisibility(View.GONE);
                }

                // Same visibility rule as JH1Name: non-empty and not "null" in any case.
                if (!TextUtils.isEmpty(mCurrentPosition.optString("JH2Name")) && !mCurrentPosition.optString("JH2Name").equalsIgnoreCase("null")) {
                    tvJointHolderName2.setText(mCurrentPosition.optString("JH2Name"));
                    tvJointHolderName2.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName2.setVisibility(View.GONE);
                }
                // Selection is set on every bind regardless of data; a TextView needs it for
                // marquee ellipsizing to scroll.
                tvJointHolderName2.setSelected(true);
                tv_holding_status.setSelected(true);
                tv_profile_name.setSelected(true);
                tvJointHolderName.setSelected(true);
                tv_pan.setSelected(true);


                // Shown if the holding key used for this user type has a value.
                String holdingKey = "broker".equalsIgnoreCase(mLoggedUserType) ? "holdingNatureDescription" : "holding";
                if (!TextUtils.isEmpty(mCurrentPosition.optString(holdingKey)) && !mCurrentPosition.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.VISIBLE);
                } else {
                    tv_holding_status.setVisibility(View.GONE);
                }


                // Ignores case. For example, "Broker" reads "name" and holdingNatureDescription,
                // while "" reads "investorName" and "holding".
                if(mLoggedUserType.equalsIgnoreCase("broker")){

                    tv_profile_name.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("name")));
                    // Uses the same key that set the label's visibility above, so a visible label
                    // always has text from that key.
                    tv_holding_status.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("holdingNatureDescription")));

                }else{

                    tv_profile_name.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("holding")));
                }

                // Unlike the user-type branch, the CAN line is the same for every user. For
                // example, canNumber "C7" shows "CAN: C7".
                if(!TextUtils.isEmpty(mCurrentPosition.optString("canNumber")) && !mCurrentPosition.optString("canNumber").equalsIgnoreCase("null")){
                    tv_pan.setText("CAN: "+mCurrentPosition.optString("canNumber"));
                    tv_pan.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE keeps the line's space, so the row layout does not collapse where
                    // GONE would.
                    tv_pan.setVisibility(View.INVISIBLE);
                }
                // The dot is always green in this list.
                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);


                // Each bind installs a fresh listener holding this bind's position and stamped
                // JSON object.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position, mCurrentPosition);
                    }
                });

            } catch (Exception e) {
                // A binding error is printed only, so the row may mix new and recycled values.
                e.printStackTrace();
            }

        }
    }

    public void updateList(List<JSONObject> list, String mLoggedUserType, Boolean isUpdate) {

        // true clears old rows first; false appends. A null isUpdate fails on unboxing before any
        // change.
        if(isUpdate){
            mDataList.clear();
        }
        // Applies to old rows too once notifyDataSetChanged rebinds them, since the type is read
        // at bind time.
        this.mLoggedUserType = mLoggedUserType;
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject profileData);
    }
}
