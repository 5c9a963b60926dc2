/*
 * Inflates layouts without starting any screen. For each id that a screen's code looks up, it
 * checks that the view found under that id is an instance of the expected class. assertViews does
 * the inflating and the lookups, and the single test calls it once per layout. A missing view
 * fails just as a wrong class does, because isInstance is false for null. Layouts and ids written
 * as plain numbers are resolved the same way as R constants, so they match only while the build
 * assigns those same values.
 */
package com.sec.android.app.camera;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sec.android.app.camera.testlet.widget.MediaPlayerView;
import com.sec.android.app.camera.widget.FirmwareLayout;
import com.sec.android.app.camera.widget.ImageReaderView;
import com.sec.android.app.camera.widget.PreviewView;
import com.sec.android.app.camera.widget.PreviewViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout that a live screen sets or inflates, by the id its code uses, holds the views that
 * the code looks up, of the classes that the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * The varargs alternate an Integer id and a Class. An odd count ends in an
     * ArrayIndexOutOfBoundsException on i + 1, and a swapped pair in a ClassCastException, rather
     * than in an assertion message.
     */
    private static void assertViews(int layout, Object... idsAndClasses) {
        Context context = RuntimeEnvironment.getApplication();
        // A FrameLayout parent is passed with attachToRoot false. The root's layout attributes are
        // then read against a parent, while the returned view is still the layout's own root.
        View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            int id = (Integer) idsAndClasses[i];
            Class<?> type = (Class<?>) idsAndClasses[i + 1];
            // An id may name the layout's root view, which is then checked directly.
            View view = root.getId() == id ? root : root.findViewById(id);
            // On failure the message gives the layout and the id as resource entry names, followed
            // by the view found. So "is null" means the id is absent from that layout.
            assertTrue(context.getResources().getResourceEntryName(layout) + ": "
                    + context.getResources().getResourceEntryName(id) + " is " + view, type.isInstance(view));
        }
    }

    @Test
    public void screensAndPanelsHoldTheViewsTheirCodeLooksUp() {
        // Both fragment layouts are held to the same full list of ids and classes.
        for (int fragment : new int[]{R.layout.main_fragment, R.layout.option_fragment}) {
            assertViews(fragment,
                    R.id.viewfinder, PreviewView.class, R.id.preview_view, PreviewView.class,
                    R.id.preview_view_container, PreviewViewGroup.class,
                    R.id.split_left, LinearLayout.class, R.id.split_right, LinearLayout.class,
                    R.id.preview_primary, PreviewView.class, R.id.preview_secondary, PreviewView.class,
                    R.id.image_reader_container, ImageReaderView.class,
                    R.id.image_reader_primary, ImageReaderView.class, R.id.image_reader_secondary, ImageReaderView.class,
                    2131230850, TextView.class, 2131230854, TextView.class, 2131231079, FrameLayout.class,
                    2131230722, View.class);
        }
        // Raw numbers and R constants mix freely in one call, since both are plain ints.
        assertViews(2131427358, R.id.firmware_check, FirmwareLayout.class);
        assertViews(R.layout.oistest, R.id.OIS_PASS, Button.class, R.id.OIS_FAIL, Button.class,
                R.id.camera_preview, SurfaceView.class);
        assertViews(R.layout.af_control_view_for_fw, R.id.infoText, TextView.class, R.id.moduleInfo, TextView.class,
                R.id.fieldLabel, TextView.class, R.id.fieldResult, TextView.class,
                R.id.btnContinue, Button.class, R.id.btnQuit, Button.class);
        Context context = RuntimeEnvironment.getApplication();
        // This layout is checked only by its root, inflated with no parent, which must itself be a
        // TextView. There is no child id to look up.
        assertTrue(LayoutInflater.from(context).inflate(2131427382, null) instanceof TextView);
        assertViews(2131427385, 2131230828, Button.class, 2131230833, Button.class, 2131231163, LinearLayout.class);
        assertViews(2131427386, 2131230847, ImageButton.class);
        assertViews(2131427388, 2131230946, Button.class, 2131231097, Button.class);
        assertViews(2131427389, 2131230880, ConstraintLayout.class, 2131230845, ScrollView.class,
                2131230940, LinearLayout.class, 2131231026, LinearLayout.class, 2131230924, RadioButton.class,
                2131231093, RadioButton.class, 2131231019, CheckBox.class, 2131230874, Button.class);
        assertViews(2131427390, 2131230943, Spinner.class, 2131230789, Button.class, 2131230860, Button.class,
                2131230861, Button.class, 2131231051, Button.class, 2131231066, Button.class, 2131231018, Button.class);
        assertViews(2131427396, R.id.row, TableRow.class, R.id.row4, TableRow.class,
                R.id.ois_hw_result, TextView.class, R.id.ois_final_result, TextView.class);
        // The four panel layouts share one set of ids, an image plus a left and a right button,
        // and each layout is checked separately.
        for (int panel : new int[]{2131427397, 2131427398, 2131427399, 2131427400}) {
            assertViews(panel, R.id.image, ImageView.class, R.id.leftBtn, Button.class, R.id.rightBtn, Button.class);
        }
        assertViews(2131427401, 2131231198, TextView.class, 2131231196, TextView.class);
        assertViews(2131427402, 2131231058, LinearLayout.class, 2131230834, Button.class, 2131230828, Button.class);
        assertViews(2131427404, R.id.onoff_panel, LinearLayout.class);
        assertViews(2131427405, 2131231077, TextView.class, 2131231084, View.class);
        assertViews(2131427406, 2131231039, MediaPlayerView.class, 2131230835, Button.class, 2131230836, Button.class);
        assertViews(2131427407, 2131230829, Button.class, 2131230830, Button.class);
        assertViews(2131427408, R.id.hr_data, TextView.class, R.id.hr_rgb_data, TextView.class);
        assertViews(R.layout.item_chooser_input, R.id.cal_type_group, RadioGroup.class,
                R.id.file_name_input, EditText.class);
        assertViews(R.layout.camera_item, R.id.item_name, TextView.class, R.id.result_table, TableLayout.class);
    }
}
