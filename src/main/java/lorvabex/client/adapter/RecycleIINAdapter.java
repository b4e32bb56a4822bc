package lorvabex.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Horizontal cards of the applicants (investor accounts) a purchase can be made for: NSE IINs
 * (type "iin", rows with iinNo), BSE UCCs ("ucc", uccNumber and bseid) or MFU CANs ("mfu",
 * canNumber and mfuid).
 *
 * One card is selected at a time; the selection lives in mHashSelection (list position to
 * selected flag, one entry per row of mDataList), and updateList selects the first row.
 */
public class RecycleIINAdapter extends RecyclerView.Adapter<RecycleIINAdapter.ViewHolder> {

    /** The rows shown, in order; a copy of what the caller passed, not the caller's list. */
    public ArrayList<JSONObject> mDataList = new ArrayList<>();
    /** Position to selected flag for every row of mDataList. */
    public HashMap<Integer, Boolean> mHashSelection = new HashMap<>();
    /** "iin", "ucc" or "mfu". */
    public String mType = "";

    private final Context mContext;
    private final int mWidth;
    private final OnItemClickListener mListener;

    /**
     * @param width the screen width in pixels; each card takes two thirds of it
     */
    public RecycleIINAdapter(Context context, List<JSONObject> list, int width, OnItemClickListener listener) {
        mContext = context;
        mWidth = width;
        mListener = listener;
        if (list != null) {
            mDataList.addAll(list);
        }
        resetSelection();
    }

    /** Shows the given applicants with the given type and selects the first one. */
    public void updateList(List<JSONObject> list, String type) {
        ArrayList<JSONObject> rows = list == null ? new ArrayList<>() : new ArrayList<>(list);
        mDataList.clear();
        mDataList.addAll(rows);
        mType = type == null ? "" : type;
        resetSelection();
        notifyDataSetChanged();
    }

    private void resetSelection() {
        mHashSelection.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            mHashSelection.put(i, i == 0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycle_iin, parent, false);
        if (mWidth > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = mWidth * 2 / 3;
            view.setLayoutParams(params);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject row = mDataList.get(position);
        holder.mTvName.setText(Utils.setFirstLetterCapital(RecycleCards.pick(row, "name", "investorName", "applicant_name")));

        String label;
        String number;
        if ("ucc".equalsIgnoreCase(mType)) {
            label = "UCC";
            number = RecycleCards.pick(row, "uccNumber", "ucc");
        } else if ("mfu".equalsIgnoreCase(mType)) {
            label = "CAN";
            number = RecycleCards.pick(row, "canNumber");
        } else {
            label = "IIN";
            number = RecycleCards.pick(row, "iinNo", "customerid");
        }
        holder.mTvNumber.setText(mContext.getString(R.string.shared_label_value, label, number));

        String holding = RecycleCards.pick(row, "holdingNatureDescription", "holding");
        holder.mTvHolding.setText(Utils.setFirstLetterCapital(holding));
        holder.mTvHolding.setVisibility(TextUtils.isEmpty(holding) ? View.GONE : View.VISIBLE);

        boolean selected = Boolean.TRUE.equals(mHashSelection.get(position));
        holder.itemView.setSelected(selected);
        holder.itemView.setBackground(RecycleCards.cardBackground(mContext, selected));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName, mTvNumber, mTvHolding;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_recycle_iin_name);
            mTvNumber = itemView.findViewById(R.id.tv_recycle_iin_number);
            mTvHolding = itemView.findViewById(R.id.tv_recycle_iin_holding);
            // A tap selects this card only, redraws the highlight, then tells the screen.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                for (int i = 0; i < mDataList.size(); i++) {
                    mHashSelection.put(i, i == position);
                }
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
