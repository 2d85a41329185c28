/*
 * Stand-in for NavigationUI of android.arch.navigation 1.0.0 (navigation-ui), which no registry
 * here serves: a tap on a bottom-navigation item shows the destination with the item's id and
 * marks the item.
 */
package androidx.navigation.ui;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import androidx.navigation.NavController;

public class NavigationUI {
    public static void setupWithNavController(BottomNavigationView bottomNavigationView, final NavController navController) {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                navController.navigate(item.getItemId());
                return true;
            }
        });
    }
}
