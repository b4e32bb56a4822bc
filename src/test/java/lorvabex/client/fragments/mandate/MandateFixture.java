package lorvabex.client.fragments.mandate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.iw.manishaggarwal.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

import backend.Investor;
import backend.Onboarding;
import backend.Profiles;
import backend.User;
import lorvabex.StandIn;

/** A signed-in client with one investor of an exchange, and the mandate forms filled in as a user does. */
public final class MandateFixture {
    final Investor investor;

    MandateFixture(String exchange) {
        User user = StandIn.signIn(RuntimeEnvironment.getApplication(), "client");
        StandIn.launch("NSE".equals(exchange) ? "1" : "2");
        investor = Onboarding.of(StandIn.backend()).addInvestor(user, exchange, "NSE".equals(exchange) ? "ABCDE1234F" : "BCDEF2345G", "Asha Verma");
        investor.fatca = true;
    }

    /** The investor's row as the profile list hands it on (the "result" extra). */
    JSONObject row() throws Exception {
        JSONObject r = new JSONObject().put("investorName", investor.name).put("firstHolderPAN", investor.pan).put("appid", investor.appid)
                .put("fatcaReg", "Y");
        if ("NSE".equals(investor.exchange))
            return r.put("nseid", investor.id).put("iinNo", investor.number).put("customerid", investor.number)
                    .put("arnid", "ARN-" + investor.owner.uid);
        return r.put("bseid", investor.id).put("uccNumber", investor.number).put("ucc", investor.number);
    }

    List<Profiles.Mandate> mandates() {
        return Profiles.of(StandIn.backend()).mandates(investor);
    }

    /** The exchange's mandate form for the investor, its bank list loaded. */
    <A extends Activity> A form(Class<A> type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("result", row().toString()).putExtra("fromNavigationPoint", "profile");
        A a = Robolectric.buildActivity(type, intent).setup().get();
        AutoCompleteTextView banks = a.findViewById(R.id.spBankList);
        StandIn.await(() -> banks.getText().length() > 0);
        return a;
    }

    /** Sets a date through the date picker the field opens. */
    public static void pick(Activity a, int viewId, LocalDate d) {
        a.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dpd = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        dpd.getOnDateSetListener().onDateSet(dpd, d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dpd.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills amount and dates (tomorrow, five years on) on an open form, submits, and waits for the stand-in to hold the mandate. */
    Profiles.Mandate submit(Activity a, boolean physical, String amount) {
        int before = mandates().size();
        if (physical) a.findViewById(R.id.rdPhysical).performClick();
        ((EditText) a.findViewById(R.id.etAmount)).setText(amount);
        LocalDate start = LocalDate.now().plusDays(1);
        pick(a, R.id.llStartDate, start);
        pick(a, R.id.llEndDate, start.plusYears(5));
        a.findViewById(R.id.btSubmit).performClick();
        StandIn.await(() -> mandates().size() > before);
        return mandates().get(before);
    }
}
