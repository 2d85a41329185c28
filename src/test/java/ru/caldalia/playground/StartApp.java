/*
 * Launches whichever activity the manifest marks as launcher, with the local test site started
 * first. It waits until the news list is filled, then prints the toolbar title and the bottom
 * tabs. It also prints each front-page card, the text header and each news row. The list's first
 * three positions are headers: position 1 holds the cards RecyclerView, position 2 is a plain
 * TextView, and news rows follow from 3.
 */
package ru.caldalia.playground;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do, under Robolectric against the site stand-in, and prints what the
 * screen shows. Not a test: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Must come before the activity is built, so its first loads are sent to the local site.
        Site.start();
        // Resolving the launcher through the package manager avoids naming the activity class
        // here.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // setup() takes the activity through create, start and resume, so its loads begin as on a
        // device.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Three headers plus at least one news row; the loads finish on other threads, so the main
        // looper is run until they post.
        Site.idleUntil(() -> list.getHeaderViewsCount() == 3 && list.getAdapter().getCount() > 3);
        System.out.println("Toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < tabs.getMenu().size(); i++)
            System.out.println("Tab: " + tabs.getMenu().getItem(i).getTitle() + (tabs.getMenu().getItem(i).isChecked() ? " (shown)" : ""));
        // A null convertView makes the adapter hand back the header view itself, here the cards
        // RecyclerView.
        RecyclerView cards = (RecyclerView) list.getAdapter().getView(1, null, list);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Each card is bound into a fresh holder by hand, so every card is reached whether or
            // not the RecyclerView has laid out its children.
            RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
            cards.getAdapter().bindViewHolder(card, i);
            System.out.println("Card: " + ((TextView) card.itemView.findViewById(R.id.subtitle)).getText() + " | " + ((TextView) card.itemView.findViewById(R.id.title)).getText());
        }
        System.out.println(((TextView) list.getAdapter().getView(2, null, list)).getText());
        // From position 3 on, each row is a news item with title, date and both counts.
        for (int i = 3; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("Row: " + ((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.date)).getText()
                    + " | comments " + ((TextView) row.findViewById(R.id.comments_count)).getText() + " | likes " + ((TextView) row.findViewById(R.id.likes_count)).getText());
        }
    }
}
