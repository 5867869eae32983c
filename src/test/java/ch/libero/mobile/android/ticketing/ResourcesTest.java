/*
 * Inflates, inside a plain AppCompatActivity, each R.layout entry that has an XML file of the same
 * name under src/main/res/layout. Failures are collected instead of stopping at the first one. The
 * test then requires the number inflated to equal the number of entries in that directory, minus
 * activity_main. Fields with no matching file are skipped.
 */
package ch.libero.mobile.android.ticketing;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The path is relative, so the test must run from the module directory; otherwise list()
     * returns null.
     */
    private static final File LAYOUTS = new File("src/main/res/layout");

    @Test
    public void everyLayoutOfTheAppInflatesInTheAppTheme() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        List<String> failures = new ArrayList<>();
        // list() counts every entry in the directory, so a stray non-layout file there makes the
        // final count differ.
        int appLayouts = LAYOUTS.list().length;
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!new File(LAYOUTS, name + ".xml").exists()) {
                continue; // a layout of the support library
            }
            if (name.equals("activity_main")) {
                appLayouts--; // its drawer fragment needs MainActivity: the app start test inflates it
                continue;
            }
            try {
                // With attachToRoot set to false, the parent only provides layout params and
                // collects no children across iterations.
                inflater.inflate(field.getInt(null), parent, false);
                inflated++;
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        // The failure list is used as the message, so every layout that failed and its exception
        // are shown together.
        assertEquals(failures.toString(), 0, failures.size());
        // For example, 40 files with activity_main skipped means 39 must inflate; a file with no R
        // field also breaks this equality.
        assertEquals(appLayouts, inflated);
    }
}
