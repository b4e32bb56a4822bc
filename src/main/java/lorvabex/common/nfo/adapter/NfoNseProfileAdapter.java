/*
 * Shows investor profiles, each a JSON object, in a RecyclerView with a PAN line and an
 * active-status dot, and reports taps to a listener. The adapter keeps the caller's list by
 * reference. onBindViewHolder sends each position to ViewHolder.setItem, which reads the JSON keys
 * into the row and installs a click handler. updateList refills the same list in place, then
 * redraws all rows.
 */
package lorvabex.common.nfo.adapter;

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

public class NfoNseProfileAdapter extends RecyclerView.Adapter<NfoNseProfileAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Shared with the caller rather than copied; updateList mutates it, and getItemCount requires
     * it to be non-null.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;

    public NfoNseProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    @Override
    public NfoNseProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        NfoNseProfileAdapter.ViewHolder vh = new NfoNseProfileAdapter.ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setItem(position,listener);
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


            // Set only at creation; setItem never shows this image, so recycled rows stay
            // consistent.
            mIvProfileOpener.setVisibility(View.GONE);
        }

        public void setItem(final int position,final OnItemClickListener listener) {
            try {
                JSONObject mCurrentPosition = mDataList.get(position);


                // A joint holder is shown only for a non-empty JH1Name that is not the text "null"
                // in any letter case. A JSON null or a missing key therefore hides the line.
                if (!TextUtils.isEmpty(mCurrentPosition.optString("JH1Name")) && !mCurrentPosition.optString("JH1Name").equalsIgnoreCase("null")) {
                    tvJointHolderName.setText(mCurrentPosition.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                } else {
                    // Hiding explicitly is needed because a recycled row may still show an earlier
                    // profile's joint holder.
                    tvJointHolderName.setVisibility(View.GONE);
                }

                tv_profile_name.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("investorName")));
                // Reads holdingNatureDescription. A missing key gives an empty string from
                // optString, which is passed on unchanged in form.
                tv_holding_status.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("holdingNatureDescription")));
                // The PAN line is always visible and always prefixed. For example, firstHolderPAN
                // "X1" shows "PAN: X1", and a missing key shows just "PAN: ".
                tv_pan.setText("PAN: "+mCurrentPosition.optString("firstHolderPAN"));

                // Only "Yes" in any case, such as "yes" or "YES", turns the dot green. "No", an
                // empty value or a missing key turns it red.
                if(mCurrentPosition.optString("activationStatus").equalsIgnoreCase("Yes")){
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);
                }else {
                    mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_red);
                }

                // A new listener on every bind carries this bind's position and JSON object.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position,mCurrentPosition);
                    }
                });
            }catch (Exception e){
                // Errors are printed and swallowed, so a failing row keeps partly old content
                // instead of stopping the list.
                e.printStackTrace();
            }

        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position,JSONObject profileData);
    }

    /**
     * Replaces the contents in place. Passing mDataList itself would clear it before copying and
     * leave it empty.
     */
    public void updateList(List<JSONObject> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
