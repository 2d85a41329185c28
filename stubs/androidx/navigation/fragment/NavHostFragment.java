/*
 * Stand-in for NavHostFragment of android.arch.navigation 1.0.0 (navigation-fragment), which no
 * registry here serves. The layout's <fragment> hosts the destinations of the graph named by
 * app:navGraph and shows the start destination.
 */
package androidx.navigation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;

public class NavHostFragment extends Fragment {
    private int graph;
    private NavController navController;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavHostFragment);
        graph = a.getResourceId(R.styleable.NavHostFragment_navGraph, 0);
        a.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = new NavController(getContext(), getChildFragmentManager(), getId(), graph);
        // After a recreation the child fragment manager brings the shown destination back itself.
        if (savedInstanceState == null)
            navController.navigate(navController.getStartDestination());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId());
        return frame;
    }

    public NavController getNavController() {
        return navController;
    }
}
