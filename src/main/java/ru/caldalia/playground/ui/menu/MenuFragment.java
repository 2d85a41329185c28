/*
 * Shows the action bar and gets this fragment's MenuViewModel. It inflates the layout and copies
 * the view model's text into the layout's text view through an observer. The observer is tied to
 * the view's lifecycle, so it follows each view this fragment creates.
 */
package ru.caldalia.playground.ui.menu;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.caldalia.playground.R;
import ru.caldalia.playground.ui.MainActivity;

public class MenuFragment extends Fragment {

    private MenuViewModel menuViewModel;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).getSupportActionBar().show();

        // ViewModelProviders.of(this) scopes the view model to this fragment, so a new view after
        // a configuration change gets the same instance and the same text.
        menuViewModel =
                ViewModelProviders.of(this).get(MenuViewModel.class);
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        final TextView textView = root.findViewById(R.id.text_notifications);
        // LiveData hands the current value to a new active observer, so the text is set once the
        // view starts, without a separate read.
        menuViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String text) {
                textView.setText(text);
            }
        });

        return root;
    }
}
