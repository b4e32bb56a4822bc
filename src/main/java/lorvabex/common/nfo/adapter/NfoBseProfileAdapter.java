/*
 * Shows a list of investor profiles, each a JSON object, in a RecyclerView and reports which row
 * was tapped. The adapter keeps the caller's list by reference. onCreateViewHolder inflates one
 * row layout. onBindViewHolder passes the position to ViewHolder.setItem, which copies JSON values
 * into the row's views and attaches a click handler. updateList refills that same list in place
 * and redraws every row.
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

public class NfoBseProfileAdapter extends RecyclerView.Adapter<NfoBseProfileAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Stored as given, so updateList changes the caller's list too. It must not be null, because
     * getItemCount reads its size directly.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;

    public NfoBseProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    @Override
    public NfoBseProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        NfoBseProfileAdapter.ViewHolder vh = new NfoBseProfileAdapter.ViewHolder(v);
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
        ImageView mIvActiveStatus, mIvProfileOpener,mIvMandate;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_profile_name = (TextView) itemView.findViewById(R.id.tv_profile_name);
            tv_pan = (TextView) itemView.findViewById(R.id.tv_pan);
            tvJointHolderName = (TextView) itemView.findViewById(R.id.tv_joint_holder_name);
            tvJointHolderName2 = (TextView) itemView.findViewById(R.id.tv_joint_holder_name_2);
            tv_holding_status = (TextView) itemView.findViewById(R.id.tv_holding_status);
            mIvActiveStatus = (ImageView) itemView.findViewById(R.id.ivStatus);
            mIvProfileOpener = (ImageView) itemView.findViewById(R.id.iv_profile_opener);
            mIvMandate = (ImageView) itemView.findViewById(R.id.imageView11);


            // Hidden once when the holder is created. setItem never changes it, so recycled rows
            // keep it hidden.
            mIvProfileOpener.setVisibility(View.GONE);
        }

        public void setItem(final int position, final OnItemClickListener listener) {
            try {
                JSONObject mCurrentPosition = mDataList.get(position);
                // The joint holder line appears only when JH1Name has text other than the word
                // "null" in any case. For example, "NULL", an empty string or a missing key all
                // hide it.
                if (!TextUtils.isEmpty(mCurrentPosition.optString("JH1Name")) && !mCurrentPosition.optString("JH1Name").equalsIgnoreCase("null")) {
                    tvJointHolderName.setText(mCurrentPosition.optString("JH1Name"));
                    tvJointHolderName.setVisibility(View.VISIBLE);
                } else {
                    // The GONE branch matters because holders are recycled: without it, a row that
                    // once showed a joint holder would keep that name for a profile that has none.
                    tvJointHolderName.setVisibility(View.GONE);
                }

                tv_profile_name.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("investorName")));
                tv_holding_status.setText(Utils.setFirstLetterCapital(mCurrentPosition.optString("holding")));

                // The status dot is green for every row; no field of the profile is read for it.
                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);

                // Each bind replaces the listener, which captures this bind's position and JSON
                // object.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position, mCurrentPosition);
                    }
                });
            } catch (Exception e) {
                // Any exception while binding is only printed. Views set before it keep their new
                // values; the rest keep whatever the previous bind left.
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives the position from the last bind and the list's own JSON object, not a copy taken by
     * this adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject profileData);
    }

    /**
     * Clears first and then adds, so passing mDataList itself would leave the list empty.
     */
    public void updateList(List<JSONObject> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }
}
