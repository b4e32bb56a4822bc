package lorvabex.client.fragments.others;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.iw.manishaggarwal.R;

/**
 * The title bar of the client screens. A screen's layout embeds it as a child fragment, e.g.
 * {@code <fragment android:id="@+id/frag_toolBar"
 * android:name="lorvabex.client.fragments.others.ToolbarFragment" .../>}, and the screen finds it
 * with {@code getChildFragmentManager().findFragmentById(...)} and calls setUpToolBar.
 */
public class ToolbarFragment extends Fragment {

    private String mTitle = "";
    private boolean mShowBack = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toolbar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back arrow leaves the screen the way the system back key does.
        view.findViewById(R.id.iv_toolbar_fragment_back).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        applyToView();
    }

    /**
     * Sets the title and whether the back arrow shows. May be called before the view exists; the
     * values are applied when it is created.
     *
     * Every screen passes its title, true for the back arrow and false for the six flags after it.
     * Nothing in the code tells what those six would switch on, and the bar has no view for them,
     * so they are accepted and have no effect.
     */
    public void setUpToolBar(String title, boolean showBack, boolean flag2, boolean flag3,
                             boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
        mTitle = title == null ? "" : title;
        mShowBack = showBack;
        applyToView();
    }

    private void applyToView() {
        View view = getView();
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.tv_toolbar_fragment_title)).setText(mTitle);
        ImageView back = view.findViewById(R.id.iv_toolbar_fragment_back);
        back.setVisibility(mShowBack ? View.VISIBLE : View.GONE);
    }
}
