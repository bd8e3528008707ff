/*
 * The README's start command (mvn -B -q test -Dtest=StartApp [-Dpin=12345]): starts the server
 * stand-in on the app's default server URL and runs the app on Robolectric as the system would.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obdadex.nsystest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandInServer server = new StandInServer(Uri.parse(app.getString(R.string.server_url)).getPort())) {
            Host.grantAll();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String pin = System.getProperty("pin");
            if (pin != null)
                launch.putExtra("CODE_AUTH", pin);
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            // follow the screens the app opens until it waits for the user
            while (Host.await(() -> Host.peekStarted() != null || ShadowToast.getLatestToast() != null, pin == null ? 0 : 3000)
                    && Host.peekStarted() != null)
                screen = Host.launchStarted();
            // The loop leaves screen at the last activity launched: with no pin it polls once with
            // a 0 ms timeout, with a pin it waits up to 3 s per screen, and a toast ends it.
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.print(Host.visibleText(screen.getWindow().getDecorView()));
            if (ShadowToast.getLatestToast() != null)
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
