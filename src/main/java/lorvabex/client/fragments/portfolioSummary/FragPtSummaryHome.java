package lorvabex.client.fragments.portfolioSummary;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The portfolio summary's host, whose screen is not in this code. FragPtSummaryFD reads the period and the
 * member it chose: equal start and end dates mean no period was chosen; position 0 is the user, position n
 * is mMemberList.get(n - 1).
 */
public class FragPtSummaryHome extends Fragment {
    public static String mStartingDate = "";
    public static String mEndDate = "";
    public static int mSelectedPosition = 0;
    public static List<JSONObject> mMemberList = new ArrayList<>();
}
