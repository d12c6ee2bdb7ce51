// The start: Robolectric, the app's Android host here, launches the manifest's launcher activity
// while FeedServer serves stubs/data/, and prints what the home screen shows.
// Run it with: mvn -B -q test -Dtest=AppStart
package feedserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.ixtara.wildfire.R;
import com.ixtara.wildfire.list.item.EntryItem;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        FeedServer server = FeedServer.start(Paths.get("stubs/data").toAbsolutePath());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Title: " + home.getTitle());
            ListView rows = home.findViewById(R.id.mainListView);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                System.out.println("Row " + i + ": " + ((EntryItem) rows.getAdapter().getItem(i)).title);
            }
            MenuBuilder menu = new MenuBuilder(home);
            home.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Menu: " + menu.getItem(i).getTitle());
            }
        } finally {
            server.stop();
        }
    }
}
