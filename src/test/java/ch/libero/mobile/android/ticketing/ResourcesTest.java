package ch.libero.mobile.android.ticketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static final File LAYOUTS = new File("src/main/res/layout");

    /**
     * App views and fragments that layouts name but that are not in the build yet. A layout naming
     * one of them (itself or through an include) is left out until the class joins the build; the
     * ui area empties this list as its classes join (the test fails on a listed class that loads).
     */
    private static final List<String> NOT_YET_BUILT = Arrays.asList(
            "com.albedor.android.wemlin.tickets.ui.base.CircularSpinnerView",
            "com.albedor.android.wemlin.tickets.ui.base.NoTicketsView",
            "com.albedor.android.wemlin.tickets.ui.base.NavigationDrawerFragment",
            "com.albedor.android.wemlin.tickets.ui.buy.SpecialButton",
            "com.albedor.android.wemlin.tickets.ui.settings.backup.PinView",
            "com.albedor.android.wemlin.tickets.ui.tickets.LockableScrollView",
            "com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles.BubblesBackgroundView",
            "com.albedor.android.wemlin.tickets.ui.tickets.view.QrCodeImageView");

    @Test
    public void everyLayoutOfTheAppInflatesInTheAppTheme() throws Exception {
        for (String className : NOT_YET_BUILT) {
            try {
                Class.forName(className);
                fail(className + " is in the build now: take it off NOT_YET_BUILT");
            } catch (ClassNotFoundException expected) {
                // still to come
            }
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        List<String> failures = new ArrayList<>();
        int appLayouts = LAYOUTS.list().length;
        int inflated = 0;
        int leftOut = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!new File(LAYOUTS, name + ".xml").exists()) {
                continue; // a layout of the support library
            }
            if (namesClassNotYetBuilt(name)) {
                leftOut++;
                continue;
            }
            try {
                inflater.inflate(field.getInt(null), parent, false);
                inflated++;
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        assertEquals(failures.toString(), 0, failures.size());
        assertEquals(appLayouts, inflated + leftOut);
        assertTrue(inflated > 0);
    }

    private static boolean namesClassNotYetBuilt(String layout) throws Exception {
        String xml = new String(Files.readAllBytes(new File(LAYOUTS, layout + ".xml").toPath()),
                StandardCharsets.UTF_8);
        for (String className : NOT_YET_BUILT) {
            if (xml.contains(className)) {
                return true;
            }
        }
        Matcher include = Pattern.compile("layout=\"@layout/(\\w+)\"").matcher(xml);
        while (include.find()) {
            if (namesClassNotYetBuilt(include.group(1))) {
                return true;
            }
        }
        return false;
    }
}
