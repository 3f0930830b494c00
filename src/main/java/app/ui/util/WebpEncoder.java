package app.ui.util;

import android.graphics.Bitmap;

import com.github.penfeizhou.animation.webp.decode.BaseChunk;
import com.github.penfeizhou.animation.webp.io.WebPReader;
import com.github.penfeizhou.animation.webp.io.WebPWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * State of one animated WebP being written: the frames, the canvas, and the buffers that
 * WebPConverterFragment.encodeWebp fills.
 */
public class WebpEncoder {
    public final ArrayList<Frame> frames = new ArrayList<>();
    public int width = 0, height = 0, quality;
    public final WebPWriter writer = new WebPWriter();
    /**
     * Holds one frame compressed on its own by the platform encoder.
     */
    public final ByteArrayOutputStream frameOutput = new ByteArrayOutputStream();

    /**
     * Copies a chunk parsed from reader: its FourCC, its payload size, its payload and, when the
     * payload is odd, one pad byte, as the RIFF format asks.
     */
    public void writeChunk(WebPWriter writer, WebPReader reader, BaseChunk chunk) throws IOException {
        writer.putUInt32(chunk.chunkFourCC);
        writer.putUInt32(chunk.payloadSize);
        byte[] payload = new byte[chunk.payloadSize];
        reader.reset();
        // The chunk's offset is where its 8-byte header starts
        reader.skip(chunk.offset + 8);
        reader.read(payload, 0, payload.length);
        writer.putBytes(payload);
        if ((chunk.payloadSize & 1) == 1) {
            writer.putByte((byte) 0);
        }
    }

    public static class Frame {
        public Bitmap bitmap;
        public int offsetX, offsetY, duration;
        public boolean disposal, blending;
    }
}
