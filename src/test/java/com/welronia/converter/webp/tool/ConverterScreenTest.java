/*
 * Robolectric tests of the convert tab's screens: mode buttons and the document picker, the output
 * settings controls, the watermark pick and editor, a load that takes longer than two seconds,
 * refusal of bad settings, cancelling, the result dialog and the store link. Each test starts
 * MainActivity with TestFiles.start, gets the fragment with TestFiles.converter, clicks or touches
 * its views, and reads fragment fields. Toasts, dialogs and started intents are read through
 * Robolectric's shadows. Tests that need inputs build them in the cache folder and pass them
 * through TestFiles.pick or straight to onActivityResult.
 */
package com.welronia.converter.webp.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.ui.WebPConverterFragment;

/**
 * The convert tab's screens, each driven from MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterScreenTest {
    /**
     * For each of the five modes, in the order of the buttons array, a press animates the button,
     * updates the header and the fragment's state, and tapping the headline opens a picker set up
     * for that mode.
     */
    @Test
    public void modeButtonsSetTheScreenAndThePicker() {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        int[] buttons = {R.id.giftowebp, R.id.images_to_webp, R.id.resize_webp, R.id.webp_to_gif, R.id.extract_frame};
        String[] selects = {"SELECT GIF", "SELECT IMAGES", "SELECT WEBP", "SELECT WEBP", "SELECT WEBP"};
        String[] extensions = {".webp", ".webp", ".webp", ".gif", ".png"};
        String[] pickerTypes = {"image/gif", "image/*", "image/webp", "image/webp", "image/webp"};
        for (int i = 0; i < 5; i++) {
            TextView button = fragment.rootView.findViewById(buttons[i]);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Idling the main looper 300 ms lets the press animation reach its end before the
            // scale is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(0.95f, button.getScaleX(), 0.01f);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(1f, button.getScaleX(), 0.01f);
            assertEquals(button.getText().toString(), activity.headerText.getText().toString());
            assertEquals(selects[i], fragment.selectText.getText().toString());
            assertEquals(extensions[i], fragment.extension);
            // Index 3 is webp_to_gif, the one mode that hides the compression controls. Index 4 is
            // extract_frame, the one that hides the multiple-files hint.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, fragment.compressLayout.getVisibility());
            assertEquals(i == 4 ? View.GONE : View.VISIBLE, fragment.multipleText.getVisibility());

            fragment.headlineLayout.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // picker its own tap started.
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            assertEquals(pickerTypes[i], picker.getType());
            // Every mode but extract_frame lets the picker return more than one document.
            assertEquals(i != 4, picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            if (i == 1) {
                assertArrayEquals(new String[]{"image/jpeg", "image/png", "image/webp"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
            }
        }
    }

    @Test
    public void outputSettingsFollowTheirControls() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.images_to_webp).performClick();
        TestFiles.pick(fragment, 1, TestFiles.image(new File(activity.getCacheDir(), "a.png"), "png", TestFiles.COLORS[0]));
        fragment.rootView.findViewById(R.id.radio_width).performClick();
        assertTrue(fragment.widthEdit.isEnabled());
        // A width of 0 is raised to 1 as it is typed, and heightText follows at once.
        fragment.widthEdit.setText("0");
        assertEquals("1", fragment.widthEdit.getText().toString());
        assertEquals("1", fragment.heightText.getText().toString());
        // Going back to the original size disables the width field again.
        fragment.originalRadio.performClick();
        assertFalse(fragment.widthEdit.isEnabled());
        // The speed and quality labels mirror their controls as soon as they are set.
        fragment.speedSlider.setValue(2.5f);
        assertEquals("2.5", fragment.speedText.getText().toString());
        fragment.qualityBar.setProgress(42);
        assertEquals("42", fragment.seekText.getText().toString());

        // Only 999 is free, so shuffle must find it
        File folders = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WebPTool");
        for (int i = 0; i < 999; i++) {
            new File(folders, String.valueOf(i)).mkdirs();
        }
        // The new name has to be the one number below 1000 with no folder yet.
        fragment.rootView.findViewById(R.id.shuffle).performClick();
        assertEquals("999", fragment.nameEdit.getText().toString());
    }

    @Test
    public void watermarkIsPlacedAndCarriedIntoTheOutput() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        File dir = activity.getCacheDir();
        fragment.rootView.findViewById(R.id.images_to_webp).performClick();
        TestFiles.pick(fragment, 1, TestFiles.image(new File(dir, "a.png"), "png", TestFiles.COLORS[0]));

        File text = new File(dir, "notes.png");
        Files.writeString(text.toPath(), "not an image");
        // Request code 2 is the watermark pick, apart from the input pick that uses 1. A text file
        // with an image name is refused with a toast before any editor opens.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals("Please Select Valid Image File!", ShadowToast.getTextOfLatestToast());

        // A 10 by 10 mark in COLORS[3], unlike the COLORS[0] picture beneath it.
        ImageIO.write(TestFiles.filled(10, 10, TestFiles.COLORS[3]), "png", new File(dir, "mark.png"));
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir, "mark.png"))));
        // Idling lets the watermark load finish and its editor dialog open.
        shadowOf(Looper.getMainLooper()).idle();
        View editor = ShadowAlertDialog.getLatestDialog().findViewById(R.id.main);
        fragment.watermarkView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A drag from (0, 0) to (4, 6) moves the view by the same amount, checked as its new x and
        // y.
        fragment.watermarkView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 4, 6, 0));
        assertEquals(4f, fragment.watermarkView.getX(), 0f);
        assertEquals(6f, fragment.watermarkView.getY(), 0f);
        pinch(editor);
        // Worked number from pinch: the fingers spread from 100 px apart to 340 px, so the scale
        // rises well past 1.1.
        assertTrue(fragment.watermarkScale > 1.1f);
        // Confirming the editor turns the watermark switch on and shows the selected label.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.set).performClick();
        assertTrue(fragment.watermarkSwitch.isChecked());
        assertEquals(View.VISIBLE, fragment.waterSelectedText.getVisibility());

        TestFiles.convert(fragment);
        byte[] output = TestFiles.outputs(activity).get("1_.webp");
        Bitmap frame = TestFiles.decodeWebp(output).getFrameBitmap(0);
        // One point inside the moved mark and one outside it show that the mark was drawn into the
        // output frame, not only shown in the editor.
        TestFiles.assertNear(TestFiles.COLORS[3], frame.getPixel(9, 11));
        TestFiles.assertNear(TestFiles.COLORS[0], frame.getPixel(34, 25));
    }

    /**
     * Two fingers spread apart on the view.
     */
    private static void pinch(View view) {
        // One finger goes down at x 100. A second joins at x 200, then both move apart, 20 ms per
        // step, on a fixed y of 100. The gap goes 100, 160, 220, 280, 340.
        long time = SystemClock.uptimeMillis();
        float[][] steps = {{100, 100}, {100, 200}, {80, 240}, {60, 280}, {40, 320}, {20, 360}};
        for (int i = 0; i < steps.length; i++) {
            // The first event carries only the first finger; every later one carries both.
            int pointers = i == 0 ? 1 : 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
            for (int p = 0; p < pointers; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = steps[i][p];
                coords[p].y = 100;
            }
            // ACTION_POINTER_DOWN carries the index of the finger that joins, here 1, in the bits
            // above ACTION_POINTER_INDEX_SHIFT.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1
                    ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // All events share the same down time and are spaced by their step, so the view sees a
            // single gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /**
     * A load that stays blocked past two seconds must not open the convert panel, and must still
     * open it once the data arrives.
     */
    @Test
    public void loadsSlowerThanTwoSecondsStillOpenTheConvertPanel() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.giftowebp).performClick();
        File dir = activity.getCacheDir();
        File gif = new File(dir, "a.gif");
        TestFiles.gif(gif, 2, 40, 30, 200);
        // A named pipe: its load waits until the test writes the GIF into it
        File pipe = new File(dir, "slow.gif");
        // mkfifo makes a named pipe. Opening it for reading blocks until a writer opens it, which
        // keeps the load stuck as long as the test wants.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pipe)));
        // A short real sleep gives the background load time to start and block on the pipe before
        // the main looper is run.
        Thread.sleep(300);
        // Three seconds of looper time pass while the load is still blocked, so the panel stays
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, fragment.convertLayout.getVisibility());
        // Writing the GIF into the pipe unblocks the reader, and closing it ends the stream.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            Files.copy(gif.toPath(), out);
        }
        TestFiles.waitFor(() -> fragment.frames.size() == 1);
        // A short real sleep after the frame arrives, before the main looper is run again, so the
        // panel and preview can be shown.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, fragment.convertLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.previewView.getVisibility());
    }

    /**
     * Each bad setting gets its own toast, checked in the order the convert click tests them: an
     * empty width, a blank name, a name with a slash, then a folder that already exists.
     */
    @Test
    public void convertRefusesBadSettings() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.images_to_webp).performClick();
        TestFiles.pick(fragment, 1, TestFiles.image(new File(activity.getCacheDir(), "a.png"), "png", TestFiles.COLORS[0]));
        View convert = fragment.rootView.findViewById(R.id.text_convert);
        fragment.rootView.findViewById(R.id.radio_width).performClick();
        fragment.widthEdit.setText("");
        convert.performClick();
        assertEquals("Enter A Valid Width and Height", ShadowToast.getTextOfLatestToast());
        fragment.widthEdit.setText("64");
        fragment.nameEdit.setText(" ");
        convert.performClick();
        assertEquals("Enter Output Folder Name", ShadowToast.getTextOfLatestToast());
        fragment.nameEdit.setText("a/b");
        convert.performClick();
        assertEquals("Enter Valid Folder Name", ShadowToast.getTextOfLatestToast());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WebPTool/taken").mkdirs();
        fragment.nameEdit.setText("taken");
        convert.performClick();
        assertEquals("Folder with Same Name Already Exist", ShadowToast.getTextOfLatestToast());
        // No task was ever started, and no file was written.
        assertEquals(null, fragment.processTask);
        assertTrue(TestFiles.outputs(activity).isEmpty());
    }

    @Test
    public void closingProgressOrLeavingCancelsTheConversion() throws Exception {
        // The controller is kept so the activity can be paused and stopped later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebPConverterFragment fragment = TestFiles.converter(controller.get());
        fragment.rootView.findViewById(R.id.giftowebp).performClick();
        File dir = controller.get().getCacheDir();
        TestFiles.pick(fragment, 2, TestFiles.gif(new File(dir, "a.gif"), 3, 200, 200, 100),
                TestFiles.gif(new File(dir, "b.gif"), 3, 200, 200, 100));
        fragment.rootView.findViewById(R.id.text_convert).performClick();
        // The close button of the progress dialog cancels the running task.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.close).performClick();
        // The toast comes from the task's thread, so the test waits for it and does not read it at
        // once.
        TestFiles.waitFor(() -> "cancell".equals(ShadowToast.getTextOfLatestToast()));
        WebPConverterFragment.ProcessTask first = fragment.processTask;
        assertTrue(first.isCancelled());

        // A fresh name keeps the existing-folder check from refusing the second run if the
        // cancelled one had made its folder.
        fragment.nameEdit.setText("second");
        fragment.rootView.findViewById(R.id.text_convert).performClick();
        // Each convert click makes a new task.
        assertNotSame(first, fragment.processTask);
        // Leaving the activity cancels the task that is still running.
        controller.pause().stop();
        assertTrue(fragment.processTask.isCancelled());
    }

    @Test
    public void resultDialogOpensAndSharesTheOutput() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.images_to_webp).performClick();
        TestFiles.pick(fragment, 1, TestFiles.image(new File(activity.getCacheDir(), "a.png"), "png", TestFiles.COLORS[0]));
        TestFiles.convert(fragment);
        // outputUri is the file that both the view and share buttons hand on.
        Uri output = fragment.outputUri;

        ShadowAlertDialog.getLatestDialog().findViewById(R.id.view).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Open using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(output, view.getData());
        assertEquals("image/*", view.getType());

        ShadowAlertDialog.getLatestDialog().findViewById(R.id.share).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing names the WebP type, while viewing asks for any image type.
        assertEquals("image/webp", share.getType());
        assertEquals(output, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storeLinkShowsUnlessTheOtherAppIsInstalled() {
        MainActivity activity = TestFiles.start();
        View link = TestFiles.converter(activity).rootView.findViewById(R.id.ad);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.welronia.converter.webp.tool",
                shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.tgs.to.gif.convert";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // The link is checked when the screen starts, so a fresh activity is needed to see the
        // installed package hide it.
        activity = TestFiles.start();
        assertEquals(View.GONE, TestFiles.converter(activity).rootView.findViewById(R.id.ad).getVisibility());
    }
}
