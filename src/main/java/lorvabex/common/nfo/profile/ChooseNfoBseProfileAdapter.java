/*
 * Shows profiles for the user to choose from in a RecyclerView, with row text picked by the
 * logged-in user type that updateList supplies. For "broker" rows the name comes from "name" and
 * the code from "ucc". For other rows they come from "investorName" and "uccNumber", and the
 * holding text falls back to holdingNatureDescription. setItem also writes the user type into each
 * row's JSON object, so the object handed to the click listener carries it. updateList either
 * replaces or appends rows, and sets the user type for the whole list.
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

public class ChooseNfoBseProfileAdapter extends RecyclerView.Adapter<ChooseNfoBseProfileAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Starts as "", so until the first updateList every row binds through the non-broker branch.
     */
    private String mLoggedUserType = "";
    /**
     * Shared with the caller; updateList clears or appends to this same list.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;


    public ChooseNfoBseProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    @Override
    public ChooseNfoBseProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        ChooseNfoBseProfileAdapter.ViewHolder vh = new ChooseNfoBseProfileAdapter.ViewHolder(v);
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
                // Writes into the list's own entry, so the object kept in mDataList and passed to
                // onItemClick carries the user type from the latest bind.
                mCurrentPosition.put("LoginUserType",mLoggedUserType);

                if (!TextUtils.isEmpty(mCurrentPosition.optString("JH1Name")) && !mCurrentPosition.optString("JH1Name").equalsIgnoreCase("null")) {
                    tvJointHolderName.setText(mCurrentPosition.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName.setVisibility(View.GONE);
                }

                // The second joint holder follows the same rule as the first: shown only for
                // non-empty text other than "null" in any case.
                if (!TextUtils.isEmpty(mCurrentPosition.optString("JH2Name")) && !mCurrentPosition.optString("JH2Name").equalsIgnoreCase("null")) {
                    tvJointHolderName2.setText(mCurrentPosition.optString("JH2Name"));
                    tvJointHolderName2.setVisibility(View.VISIBLE);
                } else {
                    tvJointHolderName2.setVisibility(View.GONE);
                }
                // Selected state is set on every bind, whatever the content. A TextView needs that
                // state for marquee ellipsizing to scroll.
                tvJointHolderName2.setSelected(true);
                tv_holding_status.setSelected(true);
                tv_profile_name.setSelected(true);
                tvJointHolderName.setSelected(true);
                tv_pan.setSelected(true);

                // The label shows if either key has a value; broker rows take the text from
                // "holding" only, other rows fall back to holdingNatureDescription.
                if (!TextUtils.isEmpty(mCurrentPosition.optString("holding")) && !mCurrentPosition.optString("holding").equalsIgnoreCase("null") || !TextUtils.isEmpty(mCurrentPosition.optString("holdingNatureDescription")) && !mCurrentPosition.optString("holdingNatureDescription").equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.VISIBLE);
                } else {
                    tv_holding_status.setVisibility(View.GONE);
                }



                // Compared ignoring case, so "Broker" and "BROKER" also take this branch.
                if(mLoggedUserType.equalsIgnoreCase("broker")){

                    tv_profile_name.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("name")));

                    tv_holding_status.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("holding")));

                    // For example, ucc "A12" shows "UCC: A12". An empty value, a missing key or
                    // "null" hides the line.
                    if(!TextUtils.isEmpty(mCurrentPosition.optString("ucc")) && !mCurrentPosition.optString("ucc").equalsIgnoreCase("null")){
                        tv_pan.setText("UCC: "+mCurrentPosition.optString("ucc"));
                        tv_pan.setVisibility(View.VISIBLE);
                    }else{
                        // INVISIBLE keeps the line's space in the layout, unlike GONE used for the
                        // joint holder lines.
                        tv_pan.setVisibility(View.INVISIBLE);
                    }

                }else{

                    tv_profile_name.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("investorName")));
                    String holding = mCurrentPosition.optString("holding");
                    // For example, holding "" or "null" with holdingNatureDescription "joint"
                    // passes "joint" to the capitalising helper. A real holding value always wins.
                    tv_holding_status.setText(Utils.setFirstLetterCapital(!TextUtils.isEmpty(holding) && !holding.equalsIgnoreCase("null") ? holding : mCurrentPosition.optString("holdingNatureDescription")));
                    if(!TextUtils.isEmpty(mCurrentPosition.optString("uccNumber")) && !mCurrentPosition.optString("uccNumber").equalsIgnoreCase("null")){
                        tv_pan.setText("UCC: "+mCurrentPosition.optString("uccNumber"));
                        tv_pan.setVisibility(View.VISIBLE);
                    }else{
                        tv_pan.setVisibility(View.INVISIBLE);
                    }
                }

                // Every row gets the green dot; no profile field decides it.
                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);


                // The listener receives this bind's position and the JSON object that now contains
                // LoginUserType.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position, mCurrentPosition);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * isUpdate true replaces the rows; false appends to them. A null isUpdate throws when unboxed,
     * before anything changes.
     */
    public void updateList(List<JSONObject> list, String mLoggedUserType, Boolean isUpdate) {

        if(isUpdate){
            mDataList.clear();
        }
        // Set before notifyDataSetChanged, so every row, old ones too, rebinds with the new user
        // type.
        this.mLoggedUserType = mLoggedUserType;
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject profileData);
    }
}
