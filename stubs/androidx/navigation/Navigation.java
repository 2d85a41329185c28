/*
 * Stand-in for Navigation of android.arch.navigation 1.0.0 (navigation-runtime), which no registry
 * here serves: finds the NavController of the NavHostFragment with the given id.
 */
package androidx.navigation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import androidx.navigation.fragment.NavHostFragment;

public class Navigation {
    public static NavController findNavController(Activity activity, int viewId) {
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(viewId);
        if (!(host instanceof NavHostFragment))
            throw new IllegalStateException("View " + viewId + " is no navigation host");
        return ((NavHostFragment) host).getNavController();
    }
}
