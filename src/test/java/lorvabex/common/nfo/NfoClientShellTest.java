/*
 * Covers NFO purchases inside ClientActivity's fragment shell. The NFO menu item shows
 * NfoSchemesFragment in container_body, tapping an NFO swaps in the exchange's chooser fragment,
 * and picking an investor swaps in its transaction fragment. The tests fill that form, then check
 * the OrderStatusActivity intent and the stored order. For an MFU login the same tap instead
 * starts ChooseNfoMfuProfileActivity and then NfoMfuTransaction. shown drains the main looper
 * before every fragment lookup, so each check sees the transaction the previous tap committed.
 */
package lorvabex.common.nfo;

import static lorvabex.common.nfo.NfoFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iw.manishaggarwal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Investor;
import backend.Purchases;
import lorvabex.StandIn;
import lorvabex.client.activity.ClientActivity;
import lorvabex.common.nfo.fragment.ChooseNfoBseProfileFragment;
import lorvabex.common.nfo.fragment.ChooseNfoNseProfileFragment;
import lorvabex.common.nfo.fragment.NfoBseTransactionFragment;
import lorvabex.common.nfo.fragment.NfoNseTransactionFragment;
import lorvabex.common.nfo.fragment.NfoSchemesFragment;
import lorvabex.common.nfo.profile.ChooseNfoMfuProfileActivity;
import lorvabex.common.nfo.transaction.NfoMfuTransaction;
import lorvabex.common.orderstatus.OrderStatusActivity;

/** The client-shell flow: NfoSchemesFragment → the NSE or BSE chooser fragment → its transaction fragment in ClientActivity (MFU: the NFO flow's chooser activity). */
@RunWith(RobolectricTestRunner.class)
public class NfoClientShellTest {

    /**
     * Fragment transactions are posted to the main looper, so it is idled first. Without this, the
     * lookup could still return the fragment from before the last tap.
     */
    private static Fragment shown(ClientActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** ClientActivity's menu entry opens the NFO list; taps the NFO and then the investor in the chooser the list opens. */
    private static ClientActivity choose(Class<? extends Fragment> chooserType, int profileListId) {
        ClientActivity a = tapNfo();
        // The chooser fragment's type depends on the login's exchange, and it is checked before
        // its list is used.
        assertTrue(chooserType.isInstance(shown(a)));
        View chooser = shown(a).requireView();
        StandIn.await(() -> laidOut(chooser, profileListId).getAdapter().getItemCount() > 0);
        tapRow(chooser, profileListId, "Meera Iyer");
        return a;
    }

    private static ClientActivity tapNfo() {
        // setup().visible() brings the activity fully up so that its menu entry can be clicked.
        ClientActivity a = Robolectric.buildActivity(ClientActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientActivity.class)).setup().visible().get();
        shadowOf(a).clickMenuItem(ClientActivity.NFO_LIST);
        // The menu entry must put NfoSchemesFragment into container_body before its list is read.
        assertTrue(shown(a) instanceof NfoSchemesFragment);
        View list = shown(a).requireView();
        StandIn.await(() -> laidOut(list, R.id.rv_nfo).getAdapter().getItemCount() > 0);
        tapRow(list, R.id.rv_nfo, "Aravali Bluechip Fund - Growth");
        return a;
    }

    @Test
    public void onAnMfuBrokerTheClientShellsNfoOpensTheMfuChooserAndItsPurchase() {
        // Login code 3 with an MFU investor makes the NFO tap start an activity rather than swap a
        // fragment, so next() takes the intent.
        NfoFixture.investor(signIn("client", "3"), "MFU");
        Intent toChooser = next(tapNfo());
        assertEquals(ChooseNfoMfuProfileActivity.class.getName(), toChooser.getComponent().getClassName());
        ChooseNfoMfuProfileActivity chooser = open(ChooseNfoMfuProfileActivity.class, toChooser);
        StandIn.await(() -> rows(chooser, R.id.rv_nfo_mfu_profile) > 0);
        tapRow(chooser.findViewById(android.R.id.content), R.id.rv_nfo_mfu_profile, "Meera Iyer");
        assertEquals(NfoMfuTransaction.class.getName(), next(chooser).getComponent().getClassName());
    }

    @Test
    public void clientBuysAnNfoOnNseThroughTheClientShell() throws Exception {
        Investor inv = NfoFixture.investor(signIn("client", "1"), "NSE");
        ClientActivity a = choose(ChooseNfoNseProfileFragment.class, R.id.rv_nfo_nse_profile);

        assertTrue(shown(a) instanceof NfoNseTransactionFragment);
        View v = shown(a).requireView();
        StandIn.await(() -> v.findViewById(R.id.rb_growth).getVisibility() == View.VISIBLE);
        click(v, R.id.rb_growth);
        // The test waits until spMonth2 has an adapter before touching the amount.
        StandIn.await(() -> ((android.widget.AutoCompleteTextView) v.findViewById(R.id.spMonth2)).getAdapter() != null);
        type(v, R.id.etAmount, "");
        click(v, R.id.tv_coose_payment_mode);
        // no amount yet: the fragment says so and the payment sheet stays shut
        assertEquals(a.getString(R.string.error_empty_amount), ShadowToast.getTextOfLatestToast());
        // New Folio is picked before the real amount of 5000 is typed.
        pick(v, R.id.spFolio, "New Folio");
        type(v, R.id.etAmount, "5000");
        click(v, R.id.tv_coose_payment_mode);
        StandIn.await(() -> laidOut(v, R.id.rvBank).getAdapter().getItemCount() > 0);
        click(v, R.id.check_box1);
        // After net banking is ticked, the first row of rvBank is clicked, then radioButton2 and
        // Buy.
        StandIn.shown(laidOut(v, R.id.rvBank)).findViewHolderForAdapterPosition(0).itemView.performClick();
        click(v, R.id.radioButton2);
        click(v, R.id.tv_buy);

        Intent status = next(a);
        Purchases.Order o = orders(inv).get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(o.orderNo, new JSONObject(status.getStringExtra("resultObject")).getString("orderNo"));
        assertEquals("1001", o.schemeId);
        assertEquals(5000, o.amount, 0);
        // This path ends PLACED, unlike the BSE e-mail-link purchase below, which is still
        // AWAITING_PAYMENT.
        assertEquals(Purchases.PLACED, o.status);
    }

    @Test
    public void clientBuysAnNfoOnBseThroughTheClientShellWithAPaymentLinkByEmail() throws Exception {
        Investor inv = NfoFixture.investor(signIn("client", "2"), "BSE");
        ClientActivity a = choose(ChooseNfoBseProfileFragment.class, R.id.rv_nfo_bse_profile);

        assertTrue(shown(a) instanceof NfoBseTransactionFragment);
        View v = shown(a).requireView();
        StandIn.await(() -> v.findViewById(R.id.rb_growth).getVisibility() == View.VISIBLE);
        click(v, R.id.rb_growth);
        pick(v, R.id.sp_folio, "New Folio");
        type(v, R.id.et_amount, "6500");
        // includeInEmail chooses the payment link by e-mail before the 6500 purchase is sent.
        click(v, R.id.includeInEmail);
        click(v, R.id.btn_buy);

        Intent status = next(a);
        Purchases.Order o = orders(inv).get(0);
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals("1001", o.schemeId);
        assertEquals(6500, o.amount, 0);
        // The bseid inside the status intent's resultObject must match the stored order's.
        assertEquals(o.bseid, new JSONObject(status.getStringExtra("resultObject")).getString("bseid"));
        assertEquals(Purchases.AWAITING_PAYMENT, o.status);
    }
}
