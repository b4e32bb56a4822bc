/*
 * Tests an NSE investor's document screens under Robolectric against StandIn's backend.
 * PreSignatureActivity leads to SignatureUploadActivity, where the signature is drawn on a pad or
 * picked as an image. That upload starts DocSubmitActivity with the stored file's name in
 * "signFile". DocSubmitActivity lists the investor's banks; each cheque goes through
 * ChequeUploadActivity and comes back as an activity result. The submit then marks the documents
 * submitted. The helpers build the intents earlier screens would send, simulate touches and
 * gallery picks, and drain Robolectric's started-intent queue so each assertion sees only the step
 * under test. Outcomes are checked against docs(inv), the backend's record of uploaded files.
 */
package lorvabex.common.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.manishaggarwal.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Investor;
import backend.Onboarding;
import backend.Profiles;
import backend.User;
import lorvabex.StandIn;
import lorvabex.common.onboarding.cheque.ChequeUploadActivity;
import lorvabex.common.onboarding.cheque.PreChequeActivity;
import lorvabex.common.onboarding.signature.PreSignatureActivity;
import lorvabex.common.onboarding.signature.SignatureUploadActivity;
import lorvabex.utils.customView.ImagePickerActivity;

/** Signature and cheque uploads of an NSE investor, and the document submit that follows them. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFlowTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
            0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x08, 0x06, 0x00, 0x00, 0x00, 0x1F, 0x15, (byte) 0xC4,
            (byte) 0x89, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x44, 0x41, 0x54, 0x78, (byte) 0x9C, 0x63, (byte) 0xF8, 0x0F, 0x00, 0x00,
            0x01, 0x01, 0x01, 0x00, 0x18, (byte) 0xDD, (byte) 0x8D, (byte) 0xB0, 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E,
            0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82};

    /** An NSE investor whose account is created and FATCA done: the documents are what remains. */
    private static Investor investor() {
        // NfoFixture documents "1" as the NSE exchange, matching the "NSE" account created below.
        User user = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.launch("1");
        Investor inv = Onboarding.of(StandIn.backend()).addInvestor(user, "NSE", "ABCPV1234K", "Asha Verma");
        inv.fatca = true;
        return inv;
    }

    /**
     * All document assertions read through this, so they check the backend's record for the
     * investor, not what a screen shows.
     */
    private static Profiles.Docs docs(Investor inv) {
        return Profiles.of(StandIn.backend()).docs(inv);
    }

    /** The profile row IncompleteProfileActivity passes as "result". */
    private static JSONObject row(Investor inv) throws Exception {
        // Values match investor(): FATCA registered ("Y") but the account not yet active.
        return new JSONObject().put("nseid", inv.id).put("appid", inv.appid).put("investorName", inv.name)
                .put("fatcaReg", "Y").put("activationStatus", "NO");
    }

    /** DocSubmitActivity as IncompleteProfileActivity opens it (no signature yet). */
    private static Intent docSubmit(Investor inv) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), DocSubmitActivity.class)
                .putExtra("domain_name", StandIn.backend().domain()).putExtra("appid", inv.appid)
                .putExtra("nseid", inv.id).putExtra("result", row(inv).toString()).putExtra("signFile", "")
                .putExtra("stepNo", 5).putExtra("fromNavigationPoint", "profile");
    }

    /**
     * Searches the whole window from the decor view, so a view anywhere on screen is found. The id
     * must name a TextView or the cast fails.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Unlike NfoFixture.shows, this also needs isShown(), so text in a hidden view or a hidden
     * parent doesn't count as shown.
     */
    private static boolean shows(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (shows(((ViewGroup) v).getChildAt(k), s)) return true;
        return false;
    }

    private static void assertShows(Activity a, String s) {
        // Idling first applies posted UI updates, such as an error raised by a click, before
        // searching for the text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no \"" + s + "\" on screen", shows(a.getWindow().getDecorView(), s));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now and meta state is 0, which is enough for a view
        // that tracks coordinates. For example, signOnScreen's four events make one stroke from
        // (20,40) to (140,30).
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatched and must not be used afterwards.
        e.recycle();
    }

    /** Answers the camera/gallery prompt with "gallery" and returns the picked file as the picker's result. */
    private static void pickFromGallery(Activity a) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        // The camera/gallery prompt must already be on screen. Item 1 is the gallery choice, and
        // the picker intent must carry option 1 to match.
        assertTrue(d instanceof AlertDialog && d.isShowing());
        ((AlertDialog) d).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.intent.getIntExtra("image_picker_option", -1));
        // Writes real PNG bytes into the cache directory, so the screen gets a file that decodes
        // into an image.
        File png = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(PNG);
        }
        // Sends the picker's result back as the system would: RESULT_OK with the file's Uri in the
        // "path" extra, handed to the activity's result handling.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Started activities are recorded application-wide: forgets the ones earlier screens started. */
    private static void drainStarted(Activity a) {
        // Each call removes one recorded intent, so the loop ends at the first null with the queue
        // empty.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /**
     * Grants permissions up front so the upload screens go straight to their prompts. The
     * image-picking tests call this first.
     */
    private static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** From DocSubmit's "re-upload signature": signs on the screen and uploads; returns DocSubmit's next intent. */
    private static Intent signOnScreen(Investor inv) throws Exception {
        // The intent DocSubmit's re-upload sends: the same profile row, step and navigation point,
        // plus the ids the upload needs.
        Intent fromDocSubmit = new Intent(RuntimeEnvironment.getApplication(), PreSignatureActivity.class)
                .putExtra("domain_name", StandIn.backend().domain()).putExtra("result", row(inv).toString())
                .putExtra("stepNo", 5).putExtra("fromNavigationPoint", "profile")
                .putExtra("appid", inv.appid).putExtra("nseid", inv.id);
        PreSignatureActivity pre = Robolectric.buildActivity(PreSignatureActivity.class, fromDocSubmit).setup().get();
        pre.findViewById(R.id.btn_on_scree_sign).performClick();
        Intent toUpload = shadowOf(pre).getNextStartedActivity();
        assertEquals(SignatureUploadActivity.class.getName(), toUpload.getComponent().getClassName());
        // The screen passes "onscreen" as the string "true", not a boolean, so the test compares
        // strings.
        assertEquals("true", toUpload.getStringExtra("onscreen"));

        // visible() attaches the window, so the pad can receive the touch events below.
        SignatureUploadActivity sign = Robolectric.buildActivity(SignatureUploadActivity.class, toUpload).setup().visible().get();
        View pad = sign.findViewById(R.id.signature_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals("Clear", text(sign, R.id.btn_clear));
        touch(pad, MotionEvent.ACTION_DOWN, 20, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 50);
        touch(pad, MotionEvent.ACTION_UP, 140, 30);
        // Drops intents recorded earlier, so the intent read after the upload is the upload's own.
        drainStarted(sign);
        sign.findViewById(R.id.btn_up_sign).performClick();
        // The upload completes asynchronously, so the test waits for the next screen to be
        // started.
        StandIn.await(() -> shadowOf(sign).peekNextStartedActivity() != null);
        return shadowOf(sign).getNextStartedActivity();
    }

    @Test
    public void aSignatureDrawnOnScreenIsUploadedAndDocSubmitShowsIt() throws Exception {
        Investor inv = investor();
        Intent next = signOnScreen(inv);

        assertEquals(DocSubmitActivity.class.getName(), next.getComponent().getClassName());
        String file = next.getStringExtra("signFile");
        // Exactly one stored file, the signature, and its name is what the next intent carries.
        assertEquals(1, docs(inv).files.size());
        assertTrue(docs(inv).files.containsKey(file));
        assertTrue(file.endsWith(".png"));
        assertTrue(docs(inv).files.get(file).length > 0);
        assertEquals(inv.appid, next.getStringExtra("appid"));
        assertEquals(inv.id, next.getStringExtra("nseid"));

        DocSubmitActivity doc = Robolectric.buildActivity(DocSubmitActivity.class, next).setup().get();
        // A non-empty signFile makes DocSubmit report the signature as uploaded.
        assertEquals("Signature Uploaded Successfully", text(doc, R.id.tv_signature));
    }

    @Test
    public void theSignatureAndTheChequeOfEachBankAreSubmitted() throws Exception {
        Investor inv = investor();
        grantCameraAndStorage();
        Intent withSignature = signOnScreen(inv);
        String signFile = withSignature.getStringExtra("signFile");

        DocSubmitActivity doc = Robolectric.buildActivity(DocSubmitActivity.class, withSignature).setup().visible().get();
        RecyclerView banks = doc.findViewById(R.id.rv_cheque_list);
        // Waits until the investor's single bank is listed.
        StandIn.await(() -> banks.getAdapter() != null && banks.getAdapter().getItemCount() == 1);
        // A RecyclerView creates child rows only when measured and laid out, so getChildAt(0)
        // needs this pass.
        banks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        banks.layout(0, 0, 1080, 1920);
        View bankRow = banks.getChildAt(0);
        // Before any upload, the row's status shows the upload prompt string.
        assertEquals(doc.getString(R.string.shared_cheque_upload), text(bankRow, R.id.tv_cheque_status));
        bankRow.performClick();

        ShadowActivity.IntentForResult toCheque = shadowOf(doc).getNextStartedActivityForResult();
        assertEquals(ChequeUploadActivity.class.getName(), toCheque.intent.getComponent().getClassName());
        // DocSubmit starts the cheque screen for a result with request code 2.
        assertEquals(2, toCheque.requestCode);
        ChequeUploadActivity cheque = Robolectric.buildActivity(ChequeUploadActivity.class, toCheque.intent).setup().visible().get();
        // The upload button opens the camera/gallery prompt, which pickFromGallery answers with
        // the gallery.
        cheque.findViewById(R.id.btn_upload_cheque).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickFromGallery(cheque);
        assertNotNull(((android.widget.ImageView) cheque.findViewById(R.id.cheque_image)).getDrawable());
        cheque.findViewById(R.id.btn_save_cheque).performClick();
        // Saving uploads the cheque and then finishes the screen, so the test waits for it to
        // finish.
        StandIn.await(cheque::isFinishing);
        // The result code is also 2. It is fed back to DocSubmit as-is below.
        assertEquals(2, shadowOf(cheque).getResultCode());
        Intent uploaded = shadowOf(cheque).getResultIntent();
        JSONObject bank = new JSONObject(uploaded.getStringExtra("DOCS"));
        assertTrue(bank.getBoolean("isSubmitted"));
        assertTrue(docs(inv).files.containsKey(bank.getString("image")));
        // Two stored files: the signature and this cheque.
        assertEquals(2, docs(inv).files.size());

        // Delivers the cheque screen's result to DocSubmit as the system would, so its bank row
        // takes the uploaded image.
        shadowOf(doc).receiveResult(toCheque.intent, 2, uploaded);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier intents, so the wait below only passes on the one the submit starts.
        drainStarted(doc);
        doc.findViewById(R.id.btn_submit).performClick();
        StandIn.await(() -> shadowOf(doc).peekNextStartedActivity() != null);

        assertTrue(docs(inv).submitted);
        assertEquals(signFile, docs(inv).signature);
        // Cheques are stored by account number, here the single bank's "123456789012", with the
        // uploaded image's name as the value.
        assertEquals(bank.getString("image"), docs(inv).cheques.get("123456789012"));
        // After the submit, DocSubmit starts itself again and keeps the same signFile.
        Intent again = shadowOf(doc).getNextStartedActivity();
        assertEquals(DocSubmitActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(signFile, again.getStringExtra("signFile"));
    }

    @Test
    public void uploadingASignatureBeforePickingAnImageOffersThePickerAgain() throws Exception {
        Investor inv = investor();
        grantCameraAndStorage();
        Intent fromDocSubmit = new Intent(RuntimeEnvironment.getApplication(), PreSignatureActivity.class)
                .putExtra("domain_name", StandIn.backend().domain()).putExtra("result", row(inv).toString())
                .putExtra("stepNo", 5).putExtra("fromNavigationPoint", "profile")
                .putExtra("appid", inv.appid).putExtra("nseid", inv.id);
        PreSignatureActivity pre = Robolectric.buildActivity(PreSignatureActivity.class, fromDocSubmit).setup().get();
        pre.findViewById(R.id.btn_up_sign).performClick();
        Intent toUpload = shadowOf(pre).getNextStartedActivity();
        assertEquals(SignatureUploadActivity.class.getName(), toUpload.getComponent().getClassName());
        // "false" selects the image-upload path instead of the pad.
        assertEquals("false", toUpload.getStringExtra("onscreen"));

        SignatureUploadActivity sign = Robolectric.buildActivity(SignatureUploadActivity.class, toUpload).setup().visible().get();
        // Idling lets the picker prompt, shown as the screen starts, appear.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof AlertDialog && first.isShowing());
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!first.isShowing());

        sign.findViewById(R.id.btn_up_sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance proves the upload tap offered the picker again instead of
        // uploading, and the empty file list confirms nothing was sent.
        assertTrue(again != first && again instanceof AlertDialog && again.isShowing());
        assertTrue(docs(inv).files.isEmpty());
    }

    @Test
    public void preChequeOpensTheChequeUploadForTheIin() {
        // Only a signed-in session is needed: no investor is created, and the "iinid" value is
        // passed through unchanged.
        StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PreChequeActivity.class)
                .putExtra("domain_name", StandIn.backend().domain()).putExtra("iinid", "7001");
        PreChequeActivity pre = Robolectric.buildActivity(PreChequeActivity.class, i).setup().get();
        pre.findViewById(R.id.btn_up_cheque).performClick();
        Intent next = shadowOf(pre).getNextStartedActivity();
        assertEquals(ChequeUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StandIn.backend().domain(), next.getStringExtra("domain_name"));
        assertEquals("7001", next.getStringExtra("iinid"));
    }

    @Test
    public void savingAChequeWithoutAnImageAsksForOneAndSendsNothing() throws Exception {
        Investor inv = investor();
        // A bank row whose cheque is not yet submitted and has no image.
        JSONObject bank = new JSONObject().put("accountNo", "123456789012").put("isSubmitted", false).put("image", "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChequeUploadActivity.class)
                .putExtra("domain_name", StandIn.backend().domain()).putExtra("iinid", inv.id)
                .putExtra("appid", inv.appid).putExtra("docs", bank.toString());
        ChequeUploadActivity cheque = Robolectric.buildActivity(ChequeUploadActivity.class, i).setup().visible().get();
        cheque.findViewById(R.id.btn_save_cheque).performClick();
        assertShows(cheque, "Upload Image First");
        // Gives any asynchronous upload time to reach the backend before idling, so the empty file
        // list means nothing was sent rather than not yet arrived.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(docs(inv).files.isEmpty());
        // The screen stays open, so the user can still pick an image.
        assertTrue(!cheque.isFinishing());
    }
}
