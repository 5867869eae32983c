package ch.libero.mobile.android.ticketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Layouts that name app views whose classes are not in the build yet (ui area). The ui area
     * empties this list as its views join the build.
     */
    private static final Set<String> VIEWS_NOT_YET_BUILT = new HashSet<>(Arrays.asList(
            "activity_all_tickets", "activity_connecting_ticket", "fragment_select_ticket",
            "partial_start_station", // CircularSpinnerView
            "activity_order_overview", // SpecialButton
            "activity_backup_restore_otp", // PinView
            "fragment_tickets", // BubblesBackgroundView, LockableScrollView, NoTicketsView
            "layout_qr_codes")); // QrCodeImageView

    @Test
    public void everyLayoutOfTheAppInflatesInTheAppTheme() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        Set<String> appLayouts = new HashSet<>();
        for (String file : new File("src/main/res/layout").list()) {
            appLayouts.add(file.replace(".xml", ""));
        }
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!appLayouts.contains(name) || VIEWS_NOT_YET_BUILT.contains(name)) {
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
        assertEquals(appLayouts.size() - VIEWS_NOT_YET_BUILT.size(), inflated);
        assertTrue(inflated > 0);
    }
}
