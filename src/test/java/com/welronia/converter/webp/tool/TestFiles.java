/*
 * Drives the app from tests and builds the input files a picker would hand over. Helpers start
 * MainActivity, reach the converter fragment, feed it a picker result and wait for its background
 * work by polling with real sleeps while idling the main looper. Inputs are written with ImageIO
 * for still images and GIFs, and animated WebP files are assembled chunk by chunk around the
 * platform's lossless WebP stills. Every frame is filled from COLORS, so decoded outputs read back
 * from MediaStore can be matched to their frames with assertNear.
 */
package com.welronia.converter.webp.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.github.penfeizhou.animation.loader.ByteBufferLoader;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import app.ui.WebPConverterFragment;

/**
 * Drives the app as a user does, and makes the files that a picker app would hand over.
 */
public class TestFiles {
    /**
     * Frame i of every made file is filled with COLORS[i].
     */
    static final int[] COLORS = {0xD03030, 0x30A040, 0x3050D0, 0xE0C020};

    static MainActivity start() {
        // setup takes the activity through create, start and resume; the idle then runs work
        // posted to the main looper during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static WebPConverterFragment converter(MainActivity activity) {
        // The pager's adapter is asked for position 0, and whatever sits there is cast to the
        // converter fragment.
        return (WebPConverterFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with 20 ms real sleeps, about 20 s in all, idling the main looper
        // each round so results posted from background threads get delivered; the assert fails if
        // the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Answers the picker with the uris, waits until loaded entries are there and lets the
     * fragment's 2 s pass.
     */
    static void pick(WebPConverterFragment fragment, int loadedEntries, Uri... uris) throws InterruptedException {
        Intent data = new Intent();
        // uris[0] starts the ClipData, so at least one uri must be given; the others are added as
        // further items.
        ClipData clip = ClipData.newRawUri("files", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        data.setClipData(clip);
        // The result goes straight to the fragment with request code 1 and RESULT_OK, as a picker
        // would return it.
        fragment.onActivityResult(1, Activity.RESULT_OK, data);
        waitFor(() -> fragment.frames.size() == loadedEntries);
        // A short real wait, then 3 s of looper time, which covers the fragment's 2 s delay.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Taps convert and waits for the result dialog.
     */
    static void convert(WebPConverterFragment fragment) throws InterruptedException {
        // Clearing the latest dialog first means the wait below can only be satisfied by a dialog
        // shown after this click; the path view picks out the result dialog.
        ShadowAlertDialog.reset();
        fragment.rootView.findViewById(R.id.text_convert).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().findViewById(R.id.path) != null);
    }

    /**
     * Every image the app wrote, by display name, read back through the content resolver.
     */
    static Map<String, byte[]> outputs(Context context) throws Exception {
        // Rows are read in _id order and kept in that order; if two rows share a display name, the
        // later one replaces the earlier.
        Map<String, byte[]> files = new LinkedHashMap<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(collection, new String[]{"_id", "_display_name"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(collection, cursor.getLong(0)))) {
                    files.put(cursor.getString(1), in.readAllBytes());
                }
            }
        }
        return files;
    }

    static void assertNear(int expected, int actual) {
        // Each channel must lie within 39 of the expected 0xRRGGBB value, and the hex of actual is
        // the failure message; for expected 0xD03030, a red of 180 differs by 28 and passes.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - (expected >> 16 & 0xff)) < 40
                && Math.abs(Color.green(actual) - (expected >> 8 & 0xff)) < 40
                && Math.abs(Color.blue(actual) - (expected & 0xff)) < 40);
    }

    static WebPDecoder decodeWebp(byte[] data) {
        WebPDecoder decoder = new WebPDecoder(new ByteBufferLoader() {
            @Override
            public ByteBuffer getByteBuffer() {
                return ByteBuffer.wrap(data);
            }
        }, null);
        // getBounds parses the data, which the frame count and frames need, so the decoder is
        // returned ready to query.
        decoder.getBounds();
        return decoder;
    }

    static BufferedImage filled(int width, int height, int rgb) {
        // TYPE_INT_RGB has no alpha, so every pixel is opaque.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    static Uri image(File file, String format, int rgb) throws Exception {
        // The format is an ImageIO writer name such as png; every still image is 40x30.
        ImageIO.write(filled(40, 30, rgb), format, file);
        return Uri.fromFile(file);
    }

    static Uri gif(File file, int frames, int width, int height, int delayMs) throws Exception {
        // frames may not exceed the four COLORS entries, since frame i is filled with COLORS[i].
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage image = filled(width, height, COLORS[i]);
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF delays count hundredths of a second, so 100 ms becomes 10, and 25 ms is cut
                // to 2.
                control.setAttribute("delayTime", String.valueOf(delayMs / 10));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        return Uri.fromFile(file);
    }

    /**
     * An animated WebP: each frame is the platform's lossless WebP of one filled bitmap, wrapped
     * in an ANMF chunk.
     */
    static Uri webp(File file, int frames, int width, int height, int delayMs) throws Exception {
        Bitmap[] bitmaps = new Bitmap[frames];
        for (int i = 0; i < frames; i++) {
            bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // COLORS entries carry no alpha, so the alpha byte is set here to keep the frames
            // opaque.
            bitmaps[i].eraseColor(0xff000000 | COLORS[i]);
        }
        return webp(file, delayMs, bitmaps);
    }

    /**
     * Pixels drawn at random from 48 colours, none of them black.
     */
    static Bitmap noise(int width, int height, long seed) {
        Random random = new Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // c runs from 0 to 47: red takes c%4 and green c/4%4 steps of 60 from 40, and blue
                // takes c/16 steps of 80 from 60, giving 48 distinct colours; for c=21, red 100,
                // green 100, blue 140. The same seed always gives the same bitmap.
                int c = random.nextInt(48);
                bitmap.setPixel(x, y, Color.rgb(40 + c % 4 * 60, 40 + c / 4 % 4 * 60, 60 + c / 16 * 80));
            }
        }
        return bitmap;
    }

    static Uri webp(File file, int delayMs, Bitmap... frames) throws Exception {
        // The canvas takes the first frame's size, and every ANMF below declares that same size,
        // so all frames must match it.
        int width = frames[0].getWidth();
        int height = frames[0].getHeight();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body starts with the WEBP form type, so the RIFF size written below counts it. VP8X
        // has a 10-byte payload: flags 0x02 (the animation bit) with three reserved zero bytes,
        // then width-1 and height-1 in 24 bits each.
        body.write("WEBPVP8X".getBytes());
        writeInt(body, 10, 4);
        writeInt(body, 0x02, 4);
        writeInt(body, width - 1, 3);
        writeInt(body, height - 1, 3);
        body.write("ANIM".getBytes());
        // ANIM holds a 4-byte background colour and a 2-byte loop count, all zero here; a loop
        // count of 0 means the animation repeats forever.
        writeInt(body, 6, 4);
        writeInt(body, 0, 6);
        for (Bitmap frame : frames) {
            ByteArrayOutputStream still = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, still);
            // Only the image chunks go into the frame, not the still file's VP8X and ICCP
            ByteArrayOutputStream chunks = new ByteArrayOutputStream();
            byte[] bytes = still.toByteArray();
            // Chunks start after the 12-byte RIFF and WEBP header. Each length is read from its
            // three low bytes, 8 header bytes are added and the total is padded to even: a 13-byte
            // payload takes 22 bytes.
            for (int at = 12; at < bytes.length; ) {
                int size = (bytes[at + 4] & 0xff | (bytes[at + 5] & 0xff) << 8 | (bytes[at + 6] & 0xff) << 16) + 8;
                size += size & 1;
                String fourCC = new String(bytes, at, 4);
                if (!fourCC.equals("VP8X") && !fourCC.equals("ICCP")) {
                    chunks.write(bytes, at, size);
                }
                at += size;
            }
            body.write("ANMF".getBytes());
            // The 16 bytes are the frame header: X and Y offsets, width-1 and height-1, and the
            // duration, 3 bytes each, plus one flags byte of 0 (alpha blending, no disposal).
            writeInt(body, 16 + chunks.size(), 4);
            writeInt(body, 0, 6);
            writeInt(body, width - 1, 3);
            writeInt(body, height - 1, 3);
            writeInt(body, delayMs, 3);
            body.write(0);
            chunks.writeTo(body);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes());
            // The RIFF size is written little-endian, low byte first.
            out.write(new byte[]{(byte) body.size(), (byte) (body.size() >> 8), (byte) (body.size() >> 16), (byte) (body.size() >> 24)});
            body.writeTo(out);
        }
        return Uri.fromFile(file);
    }

    private static void writeInt(ByteArrayOutputStream out, long value, int bytes) {
        // Writes the low bytes of value, low byte first: 39 in 3 bytes becomes 27 00 00 in hex.
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xff);
        }
    }
}
