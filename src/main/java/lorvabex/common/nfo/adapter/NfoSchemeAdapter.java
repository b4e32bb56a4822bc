package lorvabex.common.nfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.common.nfo.OnNfoItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The open NFOs (new fund offers), one row each: scheme name, scheme group, minimum lump sum and
 * Invest. A tap on the row or on Invest hands the whole scheme row to the listener, which opens
 * the profile choice (or the login prompt).
 */
public class NfoSchemeAdapter extends RecyclerView.Adapter<NfoSchemeAdapter.ViewHolder> {

    private final Context mContext;
    private final OnNfoItemClickListener mListener;
    private final ArrayList<JSONObject> mNfoList = new ArrayList<>();

    public NfoSchemeAdapter(Context context, OnNfoItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Shows these schemes in place of the earlier ones (the NFO list passes everything loaded so far). */
    public void setAdapter(List<JSONObject> list) {
        ArrayList<JSONObject> rows = list == null ? new ArrayList<>() : new ArrayList<>(list);
        mNfoList.clear();
        mNfoList.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_nfo_scheme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject row = mNfoList.get(position);
        String name = pick(row, "schemeName", "schemeGroupName", "name");
        holder.mTvName.setText(name);

        String group = pick(row, "schemeGroupName");
        holder.mTvGroup.setText(group);
        holder.mTvGroup.setVisibility(TextUtils.isEmpty(group) || group.equals(name) ? View.GONE : View.VISIBLE);

        String minAmount = pick(row, "lumpsumMinAmount");
        holder.mTvMinAmount.setText(mContext.getString(R.string.shared_min_amount, minAmount));
        holder.mTvMinAmount.setVisibility(TextUtils.isEmpty(minAmount) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mNfoList.size();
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName, mTvGroup, mTvMinAmount;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_nfo_scheme_name);
            mTvGroup = itemView.findViewById(R.id.tv_nfo_scheme_group);
            mTvMinAmount = itemView.findViewById(R.id.tv_nfo_min_amount);
            View.OnClickListener open = v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onNfoItemClick(mNfoList.get(position));
                }
            };
            itemView.setOnClickListener(open);
            itemView.findViewById(R.id.tv_nfo_invest).setOnClickListener(open);
        }
    }
}
