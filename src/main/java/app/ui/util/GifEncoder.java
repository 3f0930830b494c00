package app.ui.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Pieces of a GIF writer that WebPConverterFragment.encodeGif drives frame by frame: the pixels,
 * a palette of at most 256 colours, and the blocks of the GIF format.
 */
public class GifEncoder {
    /**
     * The quantizer reads every quality-th pixel; 1 reads them all.
     */
    public int quality = 10;
    public boolean closeStream = false;
    public OutputStream out;
    public boolean started = false;
    /**
     * Loop count of the NETSCAPE2.0 block, 0 for ever; below 0 the block is left out.
     */
    public int repeat = -1;
    /**
     * The colour written as transparent, or null for none. Fully transparent pixels take it.
     */
    public Color transparent = null;
    /**
     * Frame delay in hundredths of a second.
     */
    public int delay = 0;
    public boolean sizeSet = false;
    public boolean firstFrame = true;
    public int width, height;
    public Bitmap image;
    /**
     * Three bytes a pixel: red, green, blue.
     */
    public byte[] pixels;
    public byte[] indexedPixels;
    public byte[] colorTab;
    public int transIndex;
    /**
     * The colour table holds 2^(paletteSize + 1) entries: 7 gives 256.
     */
    public int paletteSize = 7;

    public void writeString(String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            out.write((byte) text.charAt(i));
        }
    }

    /**
     * Low byte first, as the GIF format stores every 16-bit value.
     */
    public void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    public void getImagePixels() {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getPixels(argb, 0, w, 0, 0, w, h);
        pixels = new byte[argb.length * 3];
        int clear = transparent == null ? 0 : transparent.toArgb();
        for (int i = 0; i < argb.length; i++) {
            int color = argb[i];
            if (transparent != null && Color.alpha(color) == 0) {
                color = clear;
            }
            pixels[i * 3] = (byte) Color.red(color);
            pixels[i * 3 + 1] = (byte) Color.green(color);
            pixels[i * 3 + 2] = (byte) Color.blue(color);
        }
    }

    private int rgbAt(int pixel) {
        return (pixels[pixel * 3] & 0xff) << 16 | (pixels[pixel * 3 + 1] & 0xff) << 8 | (pixels[pixel * 3 + 2] & 0xff);
    }

    /**
     * Median cut: the sampled colours start in one box, and the box with the widest channel is
     * split at its median until there are enough boxes. Each box gives its average colour.
     */
    public void analyzePixels() {
        int count = pixels.length / 3;
        int step = Math.max(1, quality);
        int[] samples = new int[(count + step - 1) / step];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = rgbAt(i * step);
        }
        // One entry is kept for the transparent colour
        int limit = transparent != null ? 255 : 256;
        ArrayList<int[]> boxes = new ArrayList<>();
        boxes.add(measureBox(samples, 0, samples.length));
        while (boxes.size() < limit) {
            int best = -1;
            for (int b = 0; b < boxes.size(); b++) {
                if (boxes.get(b)[2] > 0 && (best < 0 || boxes.get(b)[2] > boxes.get(best)[2])) {
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            int[] box = boxes.get(best);
            sortByChannel(samples, box[0], box[1], box[3]);
            int middle = (box[0] + box[1]) / 2;
            boxes.set(best, measureBox(samples, box[0], middle));
            boxes.add(measureBox(samples, middle, box[1]));
        }
        ArrayList<Integer> palette = new ArrayList<>();
        for (int[] box : boxes) {
            long r = 0, g = 0, b = 0;
            for (int i = box[0]; i < box[1]; i++) {
                r += samples[i] >> 16 & 0xff;
                g += samples[i] >> 8 & 0xff;
                b += samples[i] & 0xff;
            }
            int n = Math.max(1, box[1] - box[0]);
            palette.add((int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n));
        }
        if (transparent != null) {
            palette.add(transparent.toArgb() & 0xffffff);
        }
        colorTab = new byte[palette.size() * 3];
        for (int i = 0; i < palette.size(); i++) {
            colorTab[i * 3] = (byte) (palette.get(i) >> 16);
            colorTab[i * 3 + 1] = (byte) (palette.get(i) >> 8);
            colorTab[i * 3 + 2] = (byte) (int) palette.get(i);
        }
        HashMap<Integer, Integer> nearest = new HashMap<>();
        indexedPixels = new byte[count];
        for (int i = 0; i < count; i++) {
            int rgb = rgbAt(i);
            Integer index = nearest.get(rgb);
            if (index == null) {
                index = findNearest(rgb);
                nearest.put(rgb, index);
            }
            indexedPixels[i] = (byte) (int) index;
        }
        if (transparent != null) {
            transIndex = findNearest(transparent.toArgb() & 0xffffff);
        }
    }

    /**
     * A box is {start, end, widest channel range, that channel's shift}.
     */
    private static int[] measureBox(int[] samples, int start, int end) {
        int[] box = {start, end, 0, 16};
        for (int shift = 16; shift >= 0; shift -= 8) {
            int min = 255, max = 0;
            for (int i = start; i < end; i++) {
                int value = samples[i] >> shift & 0xff;
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
            if (max - min > box[2]) {
                box[2] = max - min;
                box[3] = shift;
            }
        }
        return box;
    }

    /**
     * Moves the channel to the top byte, sorts, and moves it back. The flipped sign bit makes the
     * signed sort order the top byte as unsigned.
     */
    private static void sortByChannel(int[] samples, int start, int end, int shift) {
        for (int i = start; i < end; i++) {
            samples[i] = ((samples[i] >> shift & 0xff) << 24 | samples[i] & 0xffffff) ^ 0x80000000;
        }
        Arrays.sort(samples, start, end);
        for (int i = start; i < end; i++) {
            samples[i] &= 0xffffff;
        }
    }

    private int findNearest(int rgb) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < colorTab.length / 3; i++) {
            int dr = (rgb >> 16 & 0xff) - (colorTab[i * 3] & 0xff);
            int dg = (rgb >> 8 & 0xff) - (colorTab[i * 3 + 1] & 0xff);
            int db = (rgb & 0xff) - (colorTab[i * 3 + 2] & 0xff);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * Writes colorTab followed by zeros up to the table size that paletteSize gives.
     */
    public void writePalette() throws IOException {
        out.write(colorTab, 0, colorTab.length);
        int tableBytes = 3 * (1 << (paletteSize + 1));
        for (int i = colorTab.length; i < tableBytes; i++) {
            out.write(0);
        }
    }

    public void writeLoopExtension() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    /**
     * With a transparent colour, each frame clears to the background after it is shown, so the
     * transparent parts do not show the frame before.
     */
    public void writeGraphicControlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        if (transparent == null) {
            out.write(0);
        } else {
            out.write(2 << 2 | 1);
        }
        writeShort(delay);
        out.write(transparent == null ? 0 : transIndex);
        out.write(0);
    }

    /**
     * LZW with 8-bit codes to start, in sub-blocks of at most 255 bytes and a zero block at the
     * end. When all 4096 codes are taken, a clear code starts a new table.
     */
    public void writePixels() throws IOException {
        int rootSize = 8;
        int clearCode = 1 << rootSize;
        int endCode = clearCode + 1;
        out.write(rootSize);
        BitSink sink = new BitSink();
        HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = rootSize + 1;
        int nextCode = endCode + 1;
        sink.write(clearCode, codeSize);
        int prefix = indexedPixels[0] & 0xff;
        for (int i = 1; i < indexedPixels.length; i++) {
            int pixel = indexedPixels[i] & 0xff;
            Integer code = table.get(prefix << 8 | pixel);
            if (code != null) {
                prefix = code;
                continue;
            }
            sink.write(prefix, codeSize);
            if (nextCode < 4096) {
                table.put(prefix << 8 | pixel, nextCode++);
                if (nextCode > 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            } else {
                sink.write(clearCode, codeSize);
                table.clear();
                codeSize = rootSize + 1;
                nextCode = endCode + 1;
            }
            prefix = pixel;
        }
        sink.write(prefix, codeSize);
        // The reader adds a table entry after this last code too, which can widen the end code
        if (nextCode < 4096 && nextCode + 1 > 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        sink.write(endCode, codeSize);
        sink.finish();
    }

    /**
     * Packs codes low bit first into the image data sub-blocks.
     */
    private class BitSink {
        private final byte[] block = new byte[255];
        private int blockLength = 0;
        private int bits = 0;
        private int bitCount = 0;

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int value) throws IOException {
            block[blockLength++] = (byte) value;
            if (blockLength == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        void finish() throws IOException {
            if (bitCount > 0) {
                put(bits & 0xff);
                bits = 0;
                bitCount = 0;
            }
            flushBlock();
            out.write(0);
        }
    }
}
