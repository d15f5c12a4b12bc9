/*
 * Starts MainActivity under Robolectric the way the host would, gives it one GPS position read
 * from system properties and a north-facing compass, and runs the main looper for about three
 * seconds. It then prints every text view that has an id as "entry name: text".
 */
package de.th.carradarfree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of starting the app: Android launches MainActivity, here Robolectric does. Run with
 * mvn -B test -Dtest=AppStart [-Dlat=50.1 -Dlon=8.6 -Dacc=5]; prints the main screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        // Grants location permission and turns the GPS provider on before the activity is built,
        // so its startup already sees both.
        Host.prepare(true, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.fix(Double.parseDouble(System.getProperty("lat", "50.1")), Double.parseDouble(System.getProperty("lon", "8.6")),
                Float.parseFloat(System.getProperty("acc", "5")));
        Host.compass(0, 22, 10);
        // Thirty rounds of a 100 ms sleep plus a looper idle, about 3 s in all, give timers that
        // post from their own thread time to run more than once.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        print(activity.getWindow().getDecorView());
    }

    private void print(View view) {
        // Views without an id are skipped, because getResourceEntryName needs a real resource id.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
