/*
 * Lists profile records from JSONObjects in the same row layout the other profile adapters use,
 * with a single tap callback for each row. updateList sets the rows and the user type. setItem
 * reads the name and holding text from keys chosen by that type, but the ID line always comes from
 * canNumber. The profile-opener icon is hidden once when each holder is created and never shown
 * again, and the status dot is always given the green drawable, so neither depends on the record.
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

public class FactSheetMfuProfileAdapter extends RecyclerView.Adapter<FactSheetMfuProfileAdapter.ViewHolder> {
    /**
     * The very list passed to the constructor; updateList clears and fills it in place.
     */
    public ArrayList<JSONObject> mDataList;
    private OnItemClickListener listener;
    private Context mContext;
    /**
     * Empty until updateList runs, so earlier binds use the non-broker keys.
     */
    private String mLoggedUserType="";


    public FactSheetMfuProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList,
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
     * isRefresh true replaces the rows, false appends to them; it is unboxed, so it must not be
     * null. The user type changes for all rows, and notifyDataSetChanged rebinds them.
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
        TextView tv_profile_name, tv_pan;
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
            // Done once for each holder rather than on each bind, since no bind path makes the
            // icon visible again.
            mIvProfileOpener.setVisibility(View.GONE);

        }

        public void setItem(final int position, OnItemClickListener listener) {
            try {
                final JSONObject response = mDataList.get(position);
                // The record passed to onItemClick carries the user type through this entry. put
                // is declared to throw JSONException, which the catch below handles.
                response.put("LoginUserType",mLoggedUserType);
                // Hidden when the key is missing, empty, or holds the text null in any case, the
                // form a JSON null takes through optString.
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
                String holdingKey = "broker".equalsIgnoreCase(mLoggedUserType) ? "holdingNatureDescription" : "holding";
                if (TextUtils.isEmpty(response.optString(holdingKey)) || response.optString(holdingKey).equalsIgnoreCase("null")) {
                    tv_holding_status.setVisibility(View.GONE);
                } else {
                    tv_holding_status.setVisibility(View.VISIBLE);
                }

                // Broker rows read name and holdingNatureDescription, other rows investorName and
                // holding, the same split holdingKey uses for visibility.
                if (mLoggedUserType.equalsIgnoreCase("broker")) {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(
                            response.optString("name")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(response.optString("holdingNatureDescription")));
                }
                else {
                    tv_profile_name.setText(Utils.setFirstLetterCapital(
                            response.optString("investorName")));
                    tv_holding_status.setText(Utils.setFirstLetterCapital(
                            response.optString("holding")));

                }
                // Every user type reads the same key here. INVISIBLE rather than GONE keeps the
                // line's space when there is no CAN.
                if (TextUtils.isEmpty(response.optString("canNumber"))||
                        response.optString("canNumber").equalsIgnoreCase("null")){
                    tv_pan.setVisibility(View.INVISIBLE);
                } else {
                    tv_pan.setText("CAN: " + response.optString("canNumber"));
                    tv_pan.setVisibility(View.VISIBLE);
                }
                mIvActiveStatus.setBackgroundResource(R.drawable.circle_image_green);

                // Passes the bound JSONObject itself, LoginUserType entry included, together with
                // the position from this bind.
                itemView.setOnClickListener(view -> listener.onItemClick( position,response));

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Only the whole-row tap is reported to the caller.
     */
    public interface OnItemClickListener {
        void onItemClick( int position,JSONObject response);
    }
}
