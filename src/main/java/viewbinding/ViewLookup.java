package viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * View lookup for the view bindings.
 */
public class ViewLookup {

    /**
     * Finds the view with the given id below rootView's direct children; the root itself is not
     * matched. Returns null when rootView is no ViewGroup or no such view exists.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        // Children are tried in index order, and each findViewById also searches that child's
        // descendants. With duplicate ids, the earliest child's match wins.
        for (int i = 0; i < childCount; i++) {
            T view = (T) rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
