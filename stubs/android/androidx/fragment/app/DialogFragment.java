package androidx.fragment.app;

/**
 * Stand-in for AndroidX's DialogFragment, which the reachable registries do not serve: the
 * platform's own DialogFragment, shown with Activity.getFragmentManager().
 */
public class DialogFragment extends android.app.DialogFragment {
}
