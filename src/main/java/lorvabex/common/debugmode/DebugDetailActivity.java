/*
 * Shows one logged call from four string extras set by the starting screen, and shares the same
 * values on request.
 */
package lorvabex.common.debugmode;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.iw.manishaggarwal.R;

/**
 * Debug mode: one logged call (extras API, apireq, apiDate, apiRes), with a share button.
 */
public class DebugDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_detail);
        // A missing extra reads as null, which leaves its view empty. The share listener captures
        // these locals, so it sends exactly what is shown.
        String api = getIntent().getStringExtra("API");
        String request = getIntent().getStringExtra("apireq");
        String date = getIntent().getStringExtra("apiDate");
        String response = getIntent().getStringExtra("apiRes");
        ((TextView) findViewById(R.id.tv_api)).setText(api);
        ((TextView) findViewById(R.id.tv_api_date)).setText(date);
        ((TextView) findViewById(R.id.tv_api_request)).setText(request);
        ((TextView) findViewById(R.id.tv_api_response)).setText(response);
        // onShare takes the response before the date, which differs from the order the views are
        // filled above.
        findViewById(R.id.btn_share_api).setOnClickListener(v -> ApiAdapter.onShare(this, api, request, response, date));
    }
}
