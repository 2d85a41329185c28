/*
 * Sets up the main screen: a toolbar and a bottom navigation bar wired to the navigation host
 * fragment. Before inflating, it records the display width in Api's static width and height fields
 * for code elsewhere to read.
 */
package ru.caldalia.playground.ui;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import ru.caldalia.playground.R;
import ru.caldalia.playground.api.Api;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Api.width = metrics.widthPixels;
        // Height is half the screen width, a 2:1 ratio; a 1080-pixel-wide screen gives 540.
        Api.height = metrics.widthPixels / 2;


        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        BottomNavigationView navView = findViewById(R.id.nav_view);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupWithNavController(navView, navController);
    }
}
