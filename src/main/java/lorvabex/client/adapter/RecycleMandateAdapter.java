package lorvabex.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Horizontal cards of the investor's mandates on the SIP purchase screens.
 *
 * One card is selected at a time; the selection lives in mHashSelection (list position to
 * selected flag, one entry per row of mDataList) and updateList selects the first row. When the
 * investor has no mandate the screens pass one empty row with the type "NoMandate": that card says
 * so, is never selected and cannot be, so a SIP finds no mandate selected.
 */
public class RecycleMandateAdapter extends RecyclerView.Adapter<RecycleMandateAdapter.ViewHolder> {

    public static final String TYPE_NO_MANDATE = "NoMandate";

    /** The rows shown, in order; a copy of what the caller passed, not the caller's list. */
    public ArrayList<JSONObject> mDataList = new ArrayList<>();
    /** Position to selected flag for every row of mDataList. */
    public HashMap<Integer, Boolean> mHashSelection = new HashMap<>();
    /** "Mandate" (NSE), "MandateBse" (BSE) or "NoMandate" (the placeholder row). */
    public String mType = "";

    private final Context mContext;
    private final int mWidth;
    private final OnItemClickListener mListener;

    /**
     * @param width the screen width in pixels; each card takes two thirds of it
     */
    public RecycleMandateAdapter(Context context, List<JSONObject> list, int width, OnItemClickListener listener) {
        mContext = context;
        mWidth = width;
        mListener = listener;
        if (list != null) {
            mDataList.addAll(list);
        }
        resetSelection();
    }

    /** Shows the given rows with the given type and selects the first one (none for "NoMandate"). */
    public void updateList(List<JSONObject> list, String type) {
        ArrayList<JSONObject> rows = list == null ? new ArrayList<>() : new ArrayList<>(list);
        mDataList.clear();
        mDataList.addAll(rows);
        mType = type == null ? "" : type;
        resetSelection();
        notifyDataSetChanged();
    }

    private boolean isNoMandate() {
        return TYPE_NO_MANDATE.equalsIgnoreCase(mType);
    }

    private void resetSelection() {
        mHashSelection.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            mHashSelection.put(i, i == 0 && !isNoMandate());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycle_mandate, parent, false);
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
        if (isNoMandate()) {
            holder.mTvMandateId.setText(R.string.shared_no_mandate);
            holder.mTvAmount.setVisibility(View.GONE);
            holder.mTvBank.setVisibility(View.GONE);
        } else {
            holder.mTvMandateId.setText(mContext.getString(R.string.shared_mandate_id,
                    RecycleCards.pick(row, "mandateId", "mandateCode", "iinMandateId", "UMRNo", "id")));
            String amount = RecycleCards.pick(row, "amount", "mandateAmount");
            holder.mTvAmount.setText(mContext.getString(R.string.shared_amount, amount));
            holder.mTvAmount.setVisibility(TextUtils.isEmpty(amount) ? View.GONE : View.VISIBLE);
            String bank = RecycleCards.pick(row, "bankName", "bank");
            String account = RecycleCards.pick(row, "accNo", "accountNo", "accountNumber");
            if (!TextUtils.isEmpty(account)) {
                bank = TextUtils.isEmpty(bank) ? account : bank + " - " + account;
            }
            holder.mTvBank.setText(bank);
            holder.mTvBank.setVisibility(TextUtils.isEmpty(bank) ? View.GONE : View.VISIBLE);
        }

        boolean selected = Boolean.TRUE.equals(mHashSelection.get(position));
        holder.itemView.setSelected(selected);
        holder.itemView.setBackground(RecycleCards.cardBackground(mContext, selected));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvMandateId, mTvAmount, mTvBank;

        ViewHolder(View itemView) {
            super(itemView);
            mTvMandateId = itemView.findViewById(R.id.tv_recycle_mandate_id);
            mTvAmount = itemView.findViewById(R.id.tv_recycle_mandate_amount);
            mTvBank = itemView.findViewById(R.id.tv_recycle_mandate_bank);
            // A tap selects this card only, redraws the highlight, then tells the screen. The
            // "no mandate" card is not selectable.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || isNoMandate()) {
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
