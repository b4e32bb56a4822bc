/*
 * Fills a RecyclerView with logged API call records and lets the user open or share each one.
 * setTasks swaps in the record list and redraws every row, and until it is called the list shows
 * nothing. Each bound row shows the call's name, endpoint, screen name and time, plus a thumbnail
 * tinted with a random color and labelled with the screen name's initials. Tapping a row opens
 * DebugDetailActivity with that record, and the share icon hands its text to ACTION_SEND.
 * getFormatedDateTime is a standalone helper for reformatting a date string.
 */
package lorvabex.common.debugmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

public class ApiAdapter extends RecyclerView.Adapter<ApiAdapter.MyViewHolder> {
    private Context context;
    private List<ApiDataModel> mApiDataList;

    public ApiAdapter(Context context) {
        this.context = context;
    }

    /**
     * Parses only the second whitespace-separated token of dateStr, so "Mon 10:30" read as "HH:mm"
     * parses "10:30". If that parse fails, dateStr comes back unchanged. dateStr must hold at
     * least two tokens.
     */
    public static String getFormatedDateTime(String dateStr, String strReadFormat, String strWriteFormat) {

        Date date = null;

        DateFormat readFormat = new SimpleDateFormat(strReadFormat, Locale.getDefault());

        DateFormat writeFormat = new SimpleDateFormat(strWriteFormat, Locale.getDefault());

        try {
            StringTokenizer st = new StringTokenizer(dateStr);
            StringBuilder sb = new StringBuilder();
            // Drops the first token.
            st.nextToken();
            sb.append(st.nextToken());
            date = readFormat.parse(sb.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            return writeFormat.format(date);
        } else {
            return dateStr;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_api_data, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.description.setText(mApiDataList.get(position).getApiName());
        holder.endpint.setText(mApiDataList.get(position).getApi_end_point());
        holder.name.setText(mApiDataList.get(position).getScreen_name());
        // A color is picked again on every bind, so a row's tint can change when it scrolls back
        // into view.
        String[] colors = context.getResources().getStringArray(R.array.colors);
        String randomColor = colors[new Random().nextInt(colors.length)];
        // Drawable.setTint needs API 21 or later, so older devices keep the default background.
        if (Build.VERSION.SDK_INT >= 21) {
            holder.thumb.getBackground().setTint(Color.parseColor(randomColor));
        }
        String inputText = holder.name.getText().toString().trim();
        StringBuilder outputText = new StringBuilder();

        // An empty screen name leaves the thumbnail text as it was.
        if (!inputText.equals("")) {
            // Splitting with limit 2 yields at most two parts, so "Home Screen List" splits into
            // "Home" and "Screen List" and gives "HS".
            String[] split = inputText.split(" ", 2);

            for (String s : split) {
                outputText.append(s.charAt(0));
            }
            holder.thumb.setText(outputText);
        }

        long time = System.currentTimeMillis();
        holder.date.setText(mApiDataList.get(position).getApiDateTime());

        // The listeners read the list at the position passed to this bind.
        holder.itemView.setOnClickListener(v -> {
            // Sends the record's name, request, time and response under these extra keys.
            Intent intent = new Intent(context,DebugDetailActivity.class);
            intent.putExtra("API",mApiDataList.get(position).getApiName());
            intent.putExtra("apireq",mApiDataList.get(position).getApiReq());
            intent.putExtra("apiDate",mApiDataList.get(position).getApiDateTime());
            intent.putExtra("apiRes",mApiDataList.get(position).getApiRes());
            context.startActivity(intent);
        });
        holder.share.setOnClickListener(v -> onShare(context, mApiDataList.get(position).getApiName(),mApiDataList.get(position).getApiReq(),mApiDataList.get(position).getApiRes(),mApiDataList.get(position).getApiDateTime()));
    }

    @Override
    public int getItemCount() {
        // Still null before the first setTasks call.
        if (mApiDataList == null) {
            return 0;
        }
        return mApiDataList.size();
    }

    /**
     * Keeps the caller's list reference and redraws all rows rather than computing item-level
     * changes.
     */
    public void setTasks(List<ApiDataModel> task) {
        mApiDataList = task;
        notifyDataSetChanged();
    }

    public List<ApiDataModel> getTasks() {
        return mApiDataList;
    }


    static void onShare(Context context, String api, String req,String res, String stamp) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        // The sections follow a fixed label order.
        String shareBody = "Api:\n" + api + "\nREQUEST\n" + req + "\nRESPONSE\n" + res + "\nDATETIME :\n" + stamp;
        i.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(i);
    }


    /**
     * Inner, not static, so its constructor can use the adapter's context to fetch the database
     * instance.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ApiDataBase mDb;
        TextView description;
        TextView endpint;
        TextView tv_debug_view;
        TextView name;
        TextView thumb;
        TextView date;
        ImageView share;
        public RelativeLayout viewBackground;
        public ConstraintLayout viewForeground;

        MyViewHolder(View itemView) {
            super(itemView);
            mDb = ApiDataBase.getInstance(context);
            description = (TextView) itemView.findViewById(R.id.description);
            endpint = (TextView) itemView.findViewById(R.id.endpint);
            tv_debug_view = (TextView) itemView.findViewById(R.id.tv_debug_view);

            name = (TextView) itemView.findViewById(R.id.name);
            thumb = (TextView) itemView.findViewById(R.id.thumbnail);
            date = (TextView) itemView.findViewById(R.id.date);
            share = (ImageView) itemView.findViewById(R.id.share);

            // These two layouts are public, so code outside this adapter can reach the row's
            // background and foreground layers.
            viewBackground = itemView.findViewById(R.id.view_background);
            viewForeground = itemView.findViewById(R.id.view_foreground);
        }

    }

}
