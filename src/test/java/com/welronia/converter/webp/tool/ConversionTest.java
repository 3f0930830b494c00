/*
 * Robolectric tests that run every conversion of WebPConverterFragment from MainActivity the way a
 * user does. Each test clicks a mode button and builds its inputs in the activity's cache folder.
 * TestFiles.pick hands them to the fragment and TestFiles.convert runs the job. The bytes that
 * TestFiles.outputs returns, keyed by file name, are then decoded with the WebP library, Glide's
 * StandardGifDecoder or BitmapFactory. Frame counts, sizes, durations and pixel colours are
 * checked against the COLORS table.
 */
package com.welronia.converter.webp.tool;

import static com.welronia.converter.webp.tool.TestFiles.COLORS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.ui.WebPConverterFragment;

/**
 * Each conversion as a user runs it: mode, pick, convert, then the written files decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    /**
     * Two GIFs of 3 and 2 frames at 200 ms each become one animated WebP apiece, and the 2.0 speed
     * setting should halve their frame time to 100 ms.
     */
    @Test
    public void gifToAnimatedWebpAtDoubleSpeed() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.giftowebp).performClick();
        File dir = activity.getCacheDir();
        TestFiles.pick(fragment, 2, TestFiles.gif(new File(dir, "a.gif"), 3, 40, 30, 200),
                TestFiles.gif(new File(dir, "b.gif"), 2, 40, 30, 200));
        assertEquals(View.VISIBLE, fragment.convertLayout.getVisibility());
        // Both picks are counted here, though each GIF gives its own output.
        assertEquals("2 File Selected", fragment.fileSelectText.getText().toString());
        // The interstitial load answered, and its callback closed the loading dialog
        assertFalse(fragment.dialog.isShowing());
        // The output folder named by nameEdit must not exist yet, because convert refuses a folder
        // that is already there (see ConverterScreenTest.convertRefusesBadSettings).
        assertFalse(new File(android.os.Environment.getExternalStoragePublicDirectory("Pictures"), "WebPTool/" + fragment.nameEdit.getText()).exists());
        fragment.speedSlider.setValue(2.0f);
        TestFiles.convert(fragment);

        Map<String, byte[]> outputs = TestFiles.outputs(activity);
        // One output per GIF input, named 1_.webp and 2_.webp.
        assertEquals(2, outputs.size());
        // The inputs are numbered in the order their loads finish
        Set<Integer> frameCounts = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            WebPDecoder webp = TestFiles.decodeWebp(outputs.get((i + 1) + "_.webp"));
            frameCounts.add(webp.getFrameCount());
            assertEquals(40, webp.getBounds().width());
            assertEquals(30, webp.getBounds().height());
            // Worked number: the 200 ms passed to TestFiles.gif divided by the 2.0 speed gives 100
            // ms for the first frame.
            assertEquals(100, webp.getFrame(0).frameDuration);
            // Each output starts at its GIF's first frame
            TestFiles.assertNear(COLORS[0], webp.getFrameBitmap(0).getPixel(20, 15));
        }
        // A set is compared because either output may hold the 3-frame GIF.
        assertEquals(Set.of(2, 3), frameCounts);
        TextView path = ShadowAlertDialog.getLatestDialog().findViewById(R.id.path);
        // In this mode the dialog names only the output folder, not a file.
        assertTrue(path.getText().toString().matches("Saved In: .*/Pictures/WebPTool/" + fragment.nameEdit.getText()));
    }

    /**
     * Four picks where one is a text file with a .png name; the three real images go into a single
     * animated WebP.
     */
    @Test
    public void imagesToOneWebpSkippingAFileThatIsNoImage() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.images_to_webp).performClick();
        File dir = activity.getCacheDir();
        File text = new File(dir, "notes.png");
        Files.writeString(text.toPath(), "not an image");
        TestFiles.pick(fragment, 1, TestFiles.image(new File(dir, "a.png"), "png", COLORS[0]),
                Uri.fromFile(text), TestFiles.image(new File(dir, "b.jpg"), "jpg", COLORS[1]),
                TestFiles.image(new File(dir, "c.png"), "png", COLORS[2]));
        // The one rejected file is reported in a toast, and the other three still count as
        // selected.
        assertEquals("1 Selected File Is Not Valid!", ShadowToast.getTextOfLatestToast());
        assertEquals("3 File Selected", fragment.fileSelectText.getText().toString());
        TestFiles.convert(fragment);

        Map<String, byte[]> outputs = TestFiles.outputs(activity);
        // This mode writes a single file, whatever the number of images.
        assertEquals(1, outputs.size());
        WebPDecoder webp = TestFiles.decodeWebp(outputs.get("1_.webp"));
        // One frame for each valid image, so the rejected file added none.
        assertEquals(3, webp.getFrameCount());
        assertEquals(220, webp.getFrame(2).frameDuration);
        TextView path = ShadowAlertDialog.getLatestDialog().findViewById(R.id.path);
        // With a single output the path names the file itself, 1_ and then anything up to .webp,
        // unlike the GIF mode, which names only the folder.
        assertTrue(path.getText().toString().matches("Saved In: .*/Pictures/WebPTool/" + fragment.nameEdit.getText() + "/1_.*\\.webp"));
    }

    @Test
    public void webpResizedToWidth() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.resize_webp).performClick();
        File dir = activity.getCacheDir();
        TestFiles.pick(fragment, 2, TestFiles.webp(new File(dir, "a.webp"), 3, 40, 30, 150),
                TestFiles.webp(new File(dir, "b.webp"), 2, 40, 30, 150));
        // Choosing the width radio enables widthEdit, so the 64 typed next is used as the output
        // width.
        fragment.rootView.findViewById(R.id.radio_width).performClick();
        fragment.widthEdit.setText("64");
        TestFiles.convert(fragment);

        Map<String, byte[]> outputs = TestFiles.outputs(activity);
        Set<Integer> frameCounts = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            WebPDecoder webp = TestFiles.decodeWebp(outputs.get((i + 1) + "_.webp"));
            frameCounts.add(webp.getFrameCount());
            // Both outputs are checked at 64 by 64 from 40 by 30 inputs, for each of the two frame
            // counts.
            assertEquals(64, webp.getBounds().width());
            assertEquals(64, webp.getBounds().height());
        }
        assertEquals(Set.of(2, 3), frameCounts);
    }

    @Test
    public void webpFramesToPngFiles() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.extract_frame).performClick();
        Uri input = TestFiles.webp(new File(activity.getCacheDir(), "a.webp"), 3, 40, 30, 150);
        TestFiles.pick(fragment, 1, input);
        // A single pick is kept in firstUri, the source whose frames are extracted.
        assertEquals(input, fragment.firstUri);
        TestFiles.convert(fragment);

        Map<String, byte[]> outputs = TestFiles.outputs(activity);
        // One PNG per frame of the 3-frame input, named 1_.png to 3_.png.
        assertEquals(3, outputs.size());
        for (int i = 0; i < 3; i++) {
            byte[] png = outputs.get((i + 1) + "_.png");
            Bitmap frame = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(40, frame.getWidth());
            // The match is exact and opaque: PNG keeps the decoded frame bit for bit, so frame i
            // must hold COLORS[i] with full alpha.
            assertEquals(0xff000000 | COLORS[i], frame.getPixel(20, 15));
        }
    }

    @Test
    public void webpToGifKeepsFramesDelayAndColours() throws Exception {
        MainActivity activity = TestFiles.start();
        WebPConverterFragment fragment = TestFiles.converter(activity);
        fragment.rootView.findViewById(R.id.webp_to_gif).performClick();
        File dir = activity.getCacheDir();
        // Enough different pixels that the GIF's LZW table fills and starts over
        Bitmap[] noise = {TestFiles.noise(128, 96, 1), TestFiles.noise(128, 96, 2)};
        TestFiles.pick(fragment, 2, TestFiles.webp(new File(dir, "a.webp"), 3, 128, 96, 170),
                TestFiles.webp(new File(dir, "b.webp"), 170, noise));
        TestFiles.convert(fragment);

        Map<String, byte[]> outputs = TestFiles.outputs(activity);
        // The pool adapter keeps no bitmaps, so each frame is a fresh Bitmap.
        StandardGifDecoder gif = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        gif.read(outputs.get("1_.gif"));
        // The inputs are numbered in the order their loads finish
        boolean swapped = gif.getFrameCount() == 2;
        gif.read(outputs.get(swapped ? "2_.gif" : "1_.gif"));
        assertEquals(3, gif.getFrameCount());
        assertEquals(128, gif.getWidth());
        assertEquals(96, gif.getHeight());
        for (int i = 0; i < 3; i++) {
            // The decoder starts before frame 0, so advance must come before getNextDelay and
            // getNextFrame on each pass.
            gif.advance();
            // encodeGif writes 170 ms as 17 hundredths
            assertEquals(170, gif.getNextDelay());
            // An exact match, not assertNear, so the quantized palette must hold each frame's
            // colour without drift.
            assertEquals(0xff000000 | COLORS[i], gif.getNextFrame().getPixel(64, 48));
        }
        gif = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        gif.read(outputs.get(swapped ? "1_.gif" : "2_.gif"));
        assertEquals(2, gif.getFrameCount());
        // Each of the 128 × 96 = 12288 pixels must come back unchanged. Codes 258 to 4095 give
        // only 3838 table entries, so the clear code, the reset table and the bit packing across
        // sub-blocks all get checked end to end.
        for (Bitmap expected : noise) {
            gif.advance();
            Bitmap frame = gif.getNextFrame();
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 128; x++) {
                    assertEquals(expected.getPixel(x, y), frame.getPixel(x, y));
                }
            }
        }
    }
}
