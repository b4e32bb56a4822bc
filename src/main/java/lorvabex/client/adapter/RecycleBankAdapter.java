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
 * Horizontal cards of the investor's banks on the purchase screens. With the mode "Mandate" the
 * screens put their mandate rows in this list, and a card then shows the mandate.
 *
 * One card is selected at a time. The selection lives in mHashSelection (list position to
 * selected flag, one entry per row of mDataList), which the screens read back by index after a
 * tap or before placing an order; updateList selects the first row.
 */
public class RecycleBankAdapter extends RecyclerView.Adapter<RecycleBankAdapter.ViewHolder> {

    /** The rows shown, in order; a copy of what the caller passed, not the caller's list. */
    public ArrayList<JSONObject> mDataList = new ArrayList<>();
    /** Position to selected flag for every row of mDataList. */
    public HashMap<Integer, Boolean> mHashSelection = new HashMap<>();
    /** Mode of the rows: "netBanking", "RTGS", "cheque", "Mandate" (NSE) or "bankBSE" (BSE). */
    public String mType = "";

    private final Context mContext;
    private final int mWidth;
    private final OnItemClickListener mListener;

    /**
     * @param width the screen width in pixels; each card takes two thirds of it, so the next card
     *              peeks out of the horizontal list
     */
    public RecycleBankAdapter(Context context, List<JSONObject> list, int width, OnItemClickListener listener) {
        mContext = context;
        mWidth = width;
        mListener = listener;
        if (list != null) {
            mDataList.addAll(list);
        }
        resetSelection();
    }

    /** Shows the given rows in the given mode and selects the first one. */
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

    private boolean isMandateMode() {
        return mType.toLowerCase().contains("mandate");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycle_bank, parent, false);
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
        holder.mTvBankName.setText(RecycleCards.pick(row, "bankName", "bank"));
        if (isMandateMode()) {
            String mandateId = RecycleCards.pick(row, "mandateId", "mandateCode", "iinMandateId", "id");
            holder.mTvAccountNo.setText(mContext.getString(R.string.shared_mandate_id, mandateId));
            String amount = RecycleCards.pick(row, "amount", "mandateAmount");
            holder.mTvIfsc.setText(TextUtils.isEmpty(amount) ? "" : mContext.getString(R.string.shared_amount, amount));
        } else {
            holder.mTvAccountNo.setText(mContext.getString(R.string.shared_account_no,
                    RecycleCards.pick(row, "accNo", "accountNo", "accountNumber")));
            String ifsc = RecycleCards.pick(row, "ifsc", "neftOrIfscCode", "ifscCode");
            holder.mTvIfsc.setText(TextUtils.isEmpty(ifsc) ? "" : mContext.getString(R.string.shared_ifsc, ifsc));
        }
        holder.mTvIfsc.setVisibility(TextUtils.isEmpty(holder.mTvIfsc.getText()) ? View.GONE : View.VISIBLE);

        boolean selected = Boolean.TRUE.equals(mHashSelection.get(position));
        holder.itemView.setSelected(selected);
        holder.itemView.setBackground(RecycleCards.cardBackground(mContext, selected));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvBankName, mTvAccountNo, mTvIfsc;

        ViewHolder(View itemView) {
            super(itemView);
            mTvBankName = itemView.findViewById(R.id.tv_recycle_bank_name);
            mTvAccountNo = itemView.findViewById(R.id.tv_recycle_bank_account);
            mTvIfsc = itemView.findViewById(R.id.tv_recycle_bank_ifsc);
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
