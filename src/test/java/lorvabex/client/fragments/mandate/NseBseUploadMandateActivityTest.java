/*
 * Tests the screen that uploads a signed mandate. open() builds the intent the mandate list would
 * send, and each test first submits a real mandate through MandateFixture so the backend holds a
 * PENDING record to change. The BSE test goes through the image picker. It dismisses the first
 * options dialog, checks that an upload with nothing picked changes nothing, then feeds a PNG
 * through the shadow content resolver. The NSE test draws on the on-screen signature pad instead.
 * Both wait for the activity to finish, then check the status, the stored file and the toast.
 */
package lorvabex.client.fragments.mandate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import backend.Profiles;
import lorvabex.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NseBseUploadMandateActivityTest {

    /** The upload screen as the mandate list starts it for a row of the stand-in. */
    private static NseBseUploadMandateActivity open(MandateFixture f, Profiles.Mandate m, boolean onScreen) throws Exception {
        // The mandate code goes under every key the screen may read it from. The investor fields
        // differ by exchange: customer and IIN numbers for NSE, bseid and UCC number otherwise.
        JSONObject row = new JSONObject().put("id", m.id).put("uniqueRefNo", m.code).put("uccMandateCode", m.code).put("iinMandateId", m.code);
        if ("NSE".equals(f.investor.exchange)) row.put("customerid", f.investor.number).put("iinNumber", f.investor.number);
        else row.put("bseid", f.investor.id).put("uccNumber", f.investor.number);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NseBseUploadMandateActivity.class)
                .putExtra("result", row.toString()).putExtra("appid", f.investor.appid);
        // onscreen is passed as the string "true" and only when asked for. Without it the screen
        // is opened for the picker flow.
        if (onScreen) intent.putExtra("onscreen", "true");
        return Robolectric.buildActivity(NseBseUploadMandateActivity.class, intent).setup().get();
    }

    /** The picker's options dialog among the dialogs shown (a dialog of the form screen may come after it). */
    private static AlertDialog pickerOptions() {
        // getShownDialogs keeps every dialog shown during the test, so closed ones and alerts
        // without a list are skipped. Null means the options are not up yet, which is what the
        // awaits poll for.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) return (AlertDialog) d;
        return null;
    }

    @Test
    public void aSignedFormPickedFromTheGalleryIsUploadedForABseMandate() throws Exception {
        MandateFixture bse = new MandateFixture("BSE");
        Profiles.Mandate m = bse.submit(bse.form(BseMandateFormActivity.class), true, "10000");
        assertEquals("PENDING", m.status);
        // Granting camera and storage permissions up front lets the permission check pass and lead
        // straight to the options dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NseBseUploadMandateActivity a = open(bse, m, false);
        // Dexter answers the permission check from its own thread: the picker's options follow.
        StandIn.await(() -> pickerOptions() != null);
        // Cancelling leaves the screen with no image, which the following upload click relies on.
        pickerOptions().cancel();
        a.findViewById(R.id.btn_up_sign).performClick();   // upload with no form picked yet: nothing is sent
        assertFalse(a.isFinishing());
        assertEquals("PENDING", m.status);
        a.findViewById(R.id.btn_clear).performClick();   // Re-upload opens the picker again
        StandIn.await(() -> pickerOptions() != null);
        AlertDialog options = pickerOptions();
        // Clicking the item at position 1 starts an activity for result. The clicked view is not
        // needed, so null is passed.
        options.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();

        // A small 40 by 60 PNG is registered as the content of a media URI. The picker's result
        // then carries that URI in the "path" extra.
        Bitmap form = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        form.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult delivers the result to the activity under the request code of the intent
        // it started.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", picked));

        a.findViewById(R.id.btn_up_sign).performClick();
        // The screen finishing marks a completed upload. The status, the stored file under the
        // mandate's fileName and the toast are all checked after it.
        StandIn.await(a::isFinishing);
        assertEquals("UPLOADED", m.status);
        assertTrue(Profiles.of(StandIn.backend()).docs(bse.investor).files.containsKey(m.fileName));
        assertEquals("The signed form of mandate " + m.code + " is uploaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnScreenSignatureIsUploadedForAnNseMandate() throws Exception {
        MandateFixture nse = new MandateFixture("NSE");
        Profiles.Mandate m = nse.submit(nse.form(NseMandateFormActivity.class), true, "25000");
        NseBseUploadMandateActivity a = open(nse, m, true);
        // With onscreen set, the pad is visible. A down, move and up from (10,10) to (60,40) draws
        // one stroke, so the pad has a signature to send.
        View pad = a.findViewById(R.id.signature_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        a.findViewById(R.id.btn_up_sign).performClick();
        StandIn.await(a::isFinishing);
        assertEquals("UPLOADED", m.status);
        // The drawn signature is stored under a file name ending in .jpg.
        assertTrue(m.fileName.endsWith(".jpg"));
        assertEquals("The signed form of mandate " + m.code + " is uploaded", ShadowToast.getTextOfLatestToast());
    }
}
