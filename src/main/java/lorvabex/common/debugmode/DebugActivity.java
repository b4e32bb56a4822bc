/*
 * Shows the debug log of backend calls as a vertical list and reloads it each time the screen
 * comes back to the front. onCreate builds the adapter once. onResume reads all rows on the shared
 * disk thread, newest apiDateTime first, and posts them to the main thread.
 */
package lorvabex.common.debugmode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import java.util.List;

import lorvabex.common.debugmode.db.ApiDataBase;
import lorvabex.common.debugmode.db.ApiDataModel;
import lorvabex.common.debugmode.db.AppExecutors;

/**
 * Debug mode: lists the logged backend calls, newest first. A row opens DebugDetailActivity.
 */
public class DebugActivity extends AppCompatActivity {

    private ApiAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        setTitle(R.string.txt_debug_api_log);
        RecyclerView recyclerView = findViewById(R.id.rv_api_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ApiAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiDataBase db = ApiDataBase.getInstance(this);
        Handler main = new Handler(Looper.getMainLooper());
        // Room refuses queries on the main thread unless told otherwise, and the builder here does
        // not allow them. So the read runs on the executor and only the adapter update goes back
        // to the main looper.
        AppExecutors.getInstance().diskIO().execute(() -> {
            List<ApiDataModel> rows = db.apiDao().getApiDate();
            main.post(() -> mAdapter.setTasks(rows));
        });
    }
}
