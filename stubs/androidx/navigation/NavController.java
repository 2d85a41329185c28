/*
 * Stand-in for NavController of android.arch.navigation 1.0.0 (navigation-runtime), which no
 * registry here serves. It reads a graph of fragment destinations (android:id, android:name) with
 * app:startDestination, and shows a destination by replacing the host's child fragment.
 */
package androidx.navigation;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

public class NavController {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final SparseArray<String> destinations = new SparseArray<>();
    private int startDestination;

    public NavController(Context context, FragmentManager fragmentManager, int containerId, int graph) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        XmlResourceParser parser = context.getResources().getXml(graph);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG)
                    continue;
                if (parser.getName().equals("navigation"))
                    startDestination = reference(parser, "startDestination");
                else if (parser.getName().equals("fragment"))
                    destinations.put(reference(parser, "id"), parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the navigation graph " + graph, e);
        } finally {
            parser.close();
        }
    }

    private static int reference(XmlResourceParser parser, String attribute) {
        for (int i = 0; i < parser.getAttributeCount(); i++)
            if (parser.getAttributeName(i).equals(attribute))
                return parser.getAttributeResourceValue(i, 0);
        return 0;
    }

    public int getStartDestination() {
        return startDestination;
    }

    public void navigate(int destination) {
        String name = destinations.get(destination);
        if (name == null)
            throw new IllegalArgumentException("No destination " + destination + " in the navigation graph");
        // Only fragment destination ids resolve here, and this replace is never added to the back
        // stack; the library's navigate also takes action ids, and its fragment navigator puts
        // each later destination on the back stack.
        fragmentManager.beginTransaction().replace(containerId, Fragment.instantiate(context, name)).commit();
    }
}
