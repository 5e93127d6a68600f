/*
 * Shows the game-side calls for opening the help center. A game activity is built, INTLSDK is
 * initialized with it and Customer is asked to show the help center. CustomerMainActivity is then
 * built from the intent the game started. After idling the main looper, the test prints the header
 * and both entry texts and saves a PNG of the whole window. Native graphics and the landscape
 * 640x360 dp qualifier make the screenshot real pixels at that size.
 */
package com.fenvitix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvitix.Customer;
import com.fenvitix.CustomerMainActivity;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The game's part: initialize the SDK, open the help center, print and save what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class HelpCenterExample {
    @Test
    public void openHelpCenter() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.initialize(game);
        new Customer().showHelpCenter("en", "sign", "player-1", "Alice", "12", "", "", "", "", "", "");

        CustomerMainActivity help = Robolectric.buildActivity(CustomerMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Posted work runs here, so the texts are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + text(help, R.id.tvHeaderTitle));
        System.out.println("Entry: " + text(help, R.id.tvIndexFaqs));
        System.out.println("Entry: " + text(help, R.id.tvIndexChat));

        View screen = help.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/help-center.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/help-center.png");
    }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }
}
