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

/**
 * The investor profiles (BSE UCCs) to buy a top scheme with.
 * Rows use the shared profile row: name, joint holders, UCC and holding. A broker's rows
 * (updateList with "broker") carry name / ucc / holding, a client's carry investorName /
 * uccNumber / holding. A tap hands the row, with "LoginUserType" added, to the listener.
 */
public class ChooseTopSchemeBseProfileAdapter extends RecyclerView.Adapter<ChooseTopSchemeBseProfileAdapter.ViewHolder> {

    private final Context mContext;
    /** The rows shown; the caller's list, changed in place by updateList. */
    public ArrayList<JSONObject> mDataList;
    private final OnItemClickListener listener;
    /** "broker" or "client", from updateList. */
    private String mLoggedUserType = "";

    public ChooseTopSchemeBseProfileAdapter(Context mContext, ArrayList<JSONObject> mDataList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.listener = listener;
    }

    /**
     * Shows the rows for the given user type ("broker" or "client"): isFresh true replaces the
     * rows shown (a new search), false appends them (the next page).
     */
    public void updateList(List<JSONObject> list, String loggedUserType, Boolean isFresh) {
        ArrayList<JSONObject> rows = list == null ? new ArrayList<>() : new ArrayList<>(list);
        if (Boolean.TRUE.equals(isFresh)) {
            mDataList.clear();
        }
        mLoggedUserType = loggedUserType == null ? "" : loggedUserType;
        mDataList.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_invest_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /** The first of the keys whose value is neither empty nor the text "null". */
    private static String pick(JSONObject row, String... keys) {
        for (String key : keys) {
            String value = row.optString(key);
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                return value;
            }
        }
        return "";
    }

    private static void setOptional(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvJointHolder1, tvJointHolder2, tvId, tvHolding;
        final ImageView ivStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_profile_name);
            tvJointHolder1 = itemView.findViewById(R.id.tv_joint_holder_name);
            tvJointHolder2 = itemView.findViewById(R.id.tv_joint_holder_name_2);
            tvId = itemView.findViewById(R.id.tv_pan);
            tvHolding = itemView.findViewById(R.id.tv_holding_status);
            ivStatus = itemView.findViewById(R.id.ivStatus);
            itemView.findViewById(R.id.iv_profile_opener).setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(position, mDataList.get(position));
                }
            });
        }

        void bind(JSONObject row) {
            try {
                row.put("LoginUserType", mLoggedUserType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean broker = "broker".equalsIgnoreCase(mLoggedUserType);
            tvName.setText(Utils.setFirstLetterCapital(broker ? pick(row, "name", "investorName") : pick(row, "investorName", "name")));
            setOptional(tvJointHolder1, pick(row, "JH1Name"));
            setOptional(tvJointHolder2, pick(row, "JH2Name"));
            setOptional(tvHolding, Utils.setFirstLetterCapital(pick(row, "holding", "holdingNatureDescription")));
            String id = broker ? pick(row, "ucc", "uccNumber") : pick(row, "uccNumber", "ucc");
            tvId.setText(mContext.getString(R.string.shared_label_value, "UCC", id));
            tvId.setVisibility(TextUtils.isEmpty(id) ? View.INVISIBLE : View.VISIBLE);
            ivStatus.setBackgroundResource(R.drawable.circle_image_green);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject profileData);
    }
}
