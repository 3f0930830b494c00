/*
 * Converts picked images in five modes: GIF to WebP, several images to one animated WebP, WebP to
 * resized WebP, WebP to GIF, and WebP frames to separate PNGs. selectMode sets the mode, extension
 * and MIME type, and the picker result fills the shared frames list in the background, with one
 * inner list of encoded frame bytes per source. The convert button validates input and starts
 * ProcessTask, which opens a fresh stream per file through createOutputStream, encodes into it and
 * then shows showResultDialog. Every createOutputStream call advances fileIndex and replaces
 * outputUri, so files are written strictly one after another.
 */
package app.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.ui.util.GifEncoder;
import app.ui.util.PathUtils;
import app.ui.util.WebpEncoder;

import com.bumptech.glide.Glide;
import com.github.penfeizhou.animation.io.ByteBufferReader;
import com.github.penfeizhou.animation.webp.decode.BaseChunk;
import com.github.penfeizhou.animation.webp.decode.ICCPChunk;
import com.github.penfeizhou.animation.webp.decode.VP8XChunk;
import com.github.penfeizhou.animation.webp.decode.WebPParser;
import com.github.penfeizhou.animation.webp.io.WebPReader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.slider.Slider;
import com.welronia.converter.webp.tool.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Holds all UI references and conversion state in public fields, and the static helpers below take
 * the fragment as a parameter and read these fields directly, so they need its views to exist.
 */
public class WebPConverterFragment extends Fragment implements Serializable {
    public ImageView previewView, watermarkView;
    public InterstitialAd interstitialAd;
    public LinearLayout compressLayout, selectedLayout, selectFileLayout, convertLayout, homeLayout, outputLayout, headlineLayout;
    public TextView selectText, multipleText, speedText, seekText, heightText, fileSelectText, waterSelectedText;
    public RadioButton originalRadio;
    public ScaleGestureDetector scaleDetector;
    public SeekBar qualityBar;
    public Uri outputUri;
    public SwitchCompat watermarkSwitch;
    public Slider speedSlider;
    public EditText widthEdit, nameEdit;
    public View rootView = null;
    /**
     * The defaults match modes 1 to 3. selectMode overwrites both for each mode, and
     * createOutputStream puts extension into each file name and mimeType into the MediaStore
     * entry.
     */
    public String extension = ".webp", mimeType = "image/webp";
    /**
     * fileIndex numbers output files from 1 in each conversion run, and mode is 1 to 5 as set by
     * selectMode. watermarkWidth and watermarkHeight record the first frame's size when the width
     * field is disabled, and both encoders resize the watermark to them.
     */
    public int fileIndex, mode, watermarkWidth, watermarkHeight;
    /**
     * Scratch buffer for getLocationOnScreen, reused by every selectMode call.
     */
    public final int[] location = new int[2];
    /**
     * watermarkScale multiplies up pinch factors across gestures, and nothing resets it between
     * watermark dialogs. The two offsets hold the distance from finger to view during a drag.
     */
    public float watermarkScale = 1.0f, touchOffsetX, touchOffsetY;
    public AlertDialog dialog;
    public ProcessTask processTask = null;
    /**
     * Frame duration in milliseconds. Mode 2 sets 220, and both encoders divide it by the speed
     * slider value.
     */
    public int frameDelay = 0;
    /**
     * PNG bytes of the composed watermark square, set by the Set button of the watermark dialog.
     * Both encoders use it only while the watermark switch is on.
     */
    public byte[] watermarkBytes = null;
    public Uri firstUri = null;
    public int revealX;
    /**
     * The outer list has one entry per step of the converter loop, and each inner list holds the
     * encoded image bytes of that entry's frames. Mode 2 adds at most one inner list holding every
     * picked image, which becomes one animated file.
     */
    public final ArrayList<ArrayList<byte[]>> frames = new ArrayList<>();

    /**
     * Builds the result dialog for what was just written. It turns outputUri into a displayable
     * path, then shows either the folder with a done animation or a preview of the single file
     * with view and share actions.
     */
    public static void showResultDialog(WebPConverterFragment webPConverterFragment, boolean multipleFiles) {
        // The dialog and its view sit in one-element arrays so the listener lambdas below can
        // refer to them.
        AlertDialog[] alertDialogArr = {new AlertDialog.Builder(webPConverterFragment.getActivity()).create()};
        View[] viewArr = {webPConverterFragment.getLayoutInflater().inflate(com.welronia.converter.webp.tool.R.layout.output_dialog, null)};
        alertDialogArr[0].setView(viewArr[0]);
        alertDialogArr[0].getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialogArr[0].setCanceledOnTouchOutside(true);
        ((LinearLayout) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.main)).setBackgroundResource(webPConverterFragment.mode > 3 ? com.welronia.converter.webp.tool.R.drawable.gradient_blue_green : com.welronia.converter.webp.tool.R.drawable.gradient_red_blue);

        TextView pathText = viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.path);
        ImageView shareImage = viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.share);
        ImageView previewImage = viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.img);
        ImageView closeImage = viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.close);
        TextView viewText = viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.view);
        closeImage.setOnClickListener(view -> alertDialogArr[0].dismiss());
        // Resolve a readable file path for the saved output
        String path = null;
        // Below API 29, createOutputStream stored Uri.parse of the file path, so getPath returns
        // that path as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            path = webPConverterFragment.outputUri.getPath();
        } else {
            Context context = webPConverterFragment.getActivity();
            Uri uri = webPConverterFragment.outputUri;
            // From API 29 the URI is resolved in this order: document URIs by provider authority,
            // then content URIs, then file URIs. Any other scheme leaves path null.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // A document ID here has the form volume:relative, so primary:Pictures/a.webp
                    // gives split[0] primary and relativePath /Pictures/a.webp.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String relativePath = "/" + split[1];
                    String storagePath;
                    // Primary storage is tried first. For another volume, or when the file is
                    // absent there, the SECONDARY_STORAGE and then the EXTERNAL_STORAGE
                    // environment roots are tried, and the last candidate is kept whether it
                    // exists or not.
                    if (!"primary".equalsIgnoreCase(split[0]) || !PathUtils.fileExists(storagePath = Environment.getExternalStorageDirectory() + relativePath)) {
                        storagePath = System.getenv("SECONDARY_STORAGE") + relativePath;
                        if (!PathUtils.fileExists(storagePath)) {
                            storagePath = System.getenv("EXTERNAL_STORAGE") + relativePath;
                            PathUtils.fileExists(storagePath);
                        }
                    }
                    if (storagePath != "") {
                        path = storagePath;
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // From API 23 the display name is looked up first and joined to the public
                    // Download folder. The document ID itself is parsed only when that gives
                    // nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String downloadPath = null;
                        Cursor cursor = null;
                        try {
                            cursor = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                String fileName = cursor.getString(0);
                                downloadPath = Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName;
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (!TextUtils.isEmpty(downloadPath)) {
                            path = downloadPath;
                        } else {
                            String documentId = DocumentsContract.getDocumentId(uri);
                            if (TextUtils.isEmpty(documentId)) {
                                path = null;
                            } else if (documentId.startsWith("raw:")) {
                                path = documentId.replaceFirst("raw:", "");
                            } else {
                                String[] contentPrefixes = {"content://downloads/public_downloads", "content://downloads/my_downloads"};
                                try {
                                    // A numeric ID is appended to the first public downloads
                                    // content URI and queried. A non-numeric ID makes parseLong
                                    // throw, and the raw prefixes are then stripped from the URI
                                    // path instead.
                                    path = PathUtils.queryPath(context, ContentUris.withAppendedId(Uri.parse(contentPrefixes[0]), Long.parseLong(documentId)), null, null);
                                } catch (NumberFormatException e) {
                                    path = uri.getPath().replaceFirst("^/document/raw:", "").replaceFirst("^raw:", "");
                                }
                            }
                        }
                    } else {
                        String documentId = DocumentsContract.getDocumentId(uri);
                        if (documentId.startsWith("raw:")) {
                            path = documentId.replaceFirst("raw:", "");
                        } else {
                            try {
                                // The resolved URI is stored in the static PathUtils.contentUri
                                // and read back just below.
                                PathUtils.contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            Uri contentUri = PathUtils.contentUri;
                            if (contentUri != null) {
                                path = PathUtils.queryPath(context, contentUri, null, null);
                            } else {
                                path = null;
                            }
                        }
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document IDs look like image:42. The type picks the images, video or
                    // audio table, and the number is matched against _id.
                    String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split2[0];
                    path = PathUtils.queryPath(context, "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null, "_id=?", new String[]{split2[1]});
                } else {
                    path = PathUtils.matchesProvider(uri) ? PathUtils.resolvePath(uri, context) : null;
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // For this photos authority, the last path segment is used as the path as it
                // stands.
                if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                    path = uri.getLastPathSegment();
                } else if (PathUtils.matchesProvider(uri)) {
                    path = PathUtils.resolvePath(uri, context);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    // Copy the content into app storage to get a real file path
                    Cursor query = context.getContentResolver().query(uri, null, null, null, null);
                    int nameIndex = query.getColumnIndex("_display_name");
                    int sizeIndex = query.getColumnIndex("_size");
                    query.moveToFirst();
                    String fileName = query.getString(nameIndex);
                    Long.toString(query.getLong(sizeIndex));
                    // Only the last name component of the display name is kept, so the copy lands
                    // directly in the app's files directory.
                    File file = new File(context.getFilesDir(), new File(String.valueOf(fileName)).getName());
                    try {
                        InputStream openInputStream = context.getContentResolver().openInputStream(uri);
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // The copy buffer is sized from available() but capped at 1048576 bytes.
                        byte[] buffer = new byte[Math.min(openInputStream.available(), 1048576)];
                        while (true) {
                            int read = openInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        Log.e("File Size", "Size " + file.length());
                        openInputStream.close();
                        fileOutputStream.close();
                        Log.e("File Path", "Path " + file.getPath());
                        Log.e("File Size", "Size " + file.length());
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }
                    // The copy target's path is used whether or not the copy above succeeded.
                    path = file.getPath();
                } else {
                    path = PathUtils.queryPath(context, uri, null, null);
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
        }
        // With several outputs only the folder is shown, and the view and share actions are
        // hidden. The text is cut at the last slash, so /x/WebPTool/57/3_.webp becomes
        // /x/WebPTool/57.
        if (multipleFiles) {
            viewText.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            Glide.with(webPConverterFragment.getActivity()).asGif().circleCrop().load(com.welronia.converter.webp.tool.R.raw.done).into(previewImage);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Saved In: ");
            path = path.substring(0, path.lastIndexOf("/"));
            sb2.append(path);
            pathText.setText(sb2.toString());
        } else {
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Glide.with(webPConverterFragment.getActivity()).load(webPConverterFragment.outputUri.getPath()) : Glide.with(webPConverterFragment.getActivity()).load(webPConverterFragment.outputUri)).into(previewImage);
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Saved In: ");
            sb3.append(path);
            pathText.setText(sb3.toString());
        }
        // Opens the output through a chooser. Below API 29 the file path is wrapped in a content
        // URI from the app's FileProvider, whose authority is the package name plus
        // .MyFileProvider, and the receiving app gets read permission.
        viewText.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri outputUri = webPConverterFragment.outputUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                outputUri = FileProvider.getUriForFile(webPConverterFragment.getActivity(), webPConverterFragment.getActivity().getPackageName() + ".MyFileProvider", new File(webPConverterFragment.outputUri.getPath()));
            }
            intent.setDataAndType(outputUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            webPConverterFragment.getActivity().startActivity(Intent.createChooser(intent, "Open using"));
        });
        shareImage.setOnClickListener(view -> {
            Intent intent = new Intent("android.intent.action.SEND");
            Uri outputUri = webPConverterFragment.outputUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                outputUri = FileProvider.getUriForFile(webPConverterFragment.getActivity(), webPConverterFragment.getActivity().getPackageName() + ".MyFileProvider", new File(webPConverterFragment.outputUri.getPath()));
            }
            // The MIME type comes from the displayed path: image/gif when it contains .gif,
            // otherwise image/webp. Mode 5 never reaches this, because its share button is hidden.
            intent.setType(pathText.getText().toString().contains(".gif") ? "image/gif" : "image/webp");
            intent.putExtra("android.intent.extra.STREAM", outputUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent createChooser = Intent.createChooser(intent, "Share using");
            createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webPConverterFragment.startActivity(createChooser);
            Toast.makeText(webPConverterFragment.getActivity(), "Sharing", Toast.LENGTH_SHORT).show();
        });
        // Dismissing clears outputUri. Cancelling is routed to dismiss, so both ways of closing
        // run this listener.
        alertDialogArr[0].setOnDismissListener(dialogInterface -> webPConverterFragment.outputUri = null);
        alertDialogArr[0].setOnCancelListener(dialogInterface -> alertDialogArr[0].dismiss());
        alertDialogArr[0].show();
    }

    /**
     * Puts a random folder name from 0 to 999 into the name field. It draws again while
     * Pictures/WebPTool/<name> exists as a directory, which is the same check the convert button
     * makes.
     */
    public final void randomizeFolderName() {
        Random random = new Random();
        String name = String.valueOf(random.nextInt(1000));
        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/WebPTool/" + name;
        // Pick a new random name while a folder with that name already exists
        while (true) {
            if (!PathUtils.fileExists(folderPath)) {
                break;
            }
            // An existing non-directory with that name also ends the loop, because the convert
            // check rejects only directories.
            if (!new File(folderPath).isDirectory()) {
                break;
            }
            name = String.valueOf(random.nextInt(1000));
            folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/WebPTool/" + name;
        }
        this.nameEdit.setText(name);
    }

    /**
     * Handles the two picker results. Request 1 loads the picked files into frames off the main
     * thread and then updates the layout. Request 2 opens the watermark composer over the first
     * loaded frame.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 comes from openFilePicker and request 2 from the watermark picker. Multiple
        // picks arrive as ClipData and a single pick arrives in getData.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Collects the picked URIs in pick order, whether they arrive as ClipData or as a
            // single data URI.
            ArrayList<Uri> selectedUris = new ArrayList<>();
            if (intent != null) {
                if (intent.getClipData() != null) {
                    for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                        selectedUris.add(intent.getClipData().getItemAt(i).getUri());
                    }
                } else if (intent.getData() != null) {
                    selectedUris.add(intent.getData());
                }
                // Used only in mode 2, where every decoded image becomes one frame of a single
                // output.
                ArrayList<byte[]> imageFrames = new ArrayList<>();

                // A new pick fully replaces the previous selection.
                this.firstUri = null;
                this.frames.clear();
                // The loading dialog goes into this.dialog, the same field the watermark dialog
                // uses later.
                this.dialog = new AlertDialog.Builder(getActivity()).create();
                View[] viewArr = {getLayoutInflater().inflate(com.welronia.converter.webp.tool.R.layout.loading_dialog, null)};
                this.dialog.setView(viewArr[0]);
                this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ((LinearLayout) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.main)).setBackgroundResource(this.mode > 3 ? com.welronia.converter.webp.tool.R.drawable.gradient_blue_green : com.welronia.converter.webp.tool.R.drawable.gradient_red_blue);
                this.dialog.setCanceledOnTouchOutside(true);
                this.dialog.show();

                // One-element arrays act as mutable counters shared by the background task, the
                // Glide targets and the UI callback. invalidCount counts files that failed to
                // load, and recentFrame holds the index of the pick that the single-file preview
                // loads.
                int[] invalidCount = {0};
                int[] recentFrame = {0};
                // Decoding runs on AsyncTask's shared background executor, so the pick does not
                // block the UI thread.
                AsyncTask.execute(() -> {
                    // The mode is read once, so the wait loop below keeps the branch it started
                    // with.
                    int mode = this.mode;
                    if (mode == 1) {
                        for (int i = 0; i < selectedUris.size(); i++) {
                            // Mode 1 decodes each pick as an animated GIF. Each GifFrameTarget
                            // receives the shared counters, the URI list and the index of its
                            // pick.
                            Glide.with(getActivity()).asGif().load(selectedUris.get(i)).into(new GifFrameTarget(this, invalidCount, selectedUris, i, recentFrame, i));
                        }
                    } else if (mode == 2) {
                        // Mode 2 decodes each image synchronously and stores it as PNG bytes with
                        // a base delay of 220 ms, and a failed decode counts as invalid. For
                        // example, five picks with one unreadable give four frames and a count of
                        // one.
                        this.frameDelay = 220;
                        this.firstUri = selectedUris.get(0);
                        for (int i = 0; i < selectedUris.size(); i++) {
                            Bitmap bitmap = null;
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedUris.get(i));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                imageFrames.add(bitmapToPng(bitmap));
                            } else {
                                invalidCount[0]++;
                            }
                        }
                        // The set is added only when it is not empty, so frames ends with zero or
                        // one entries in mode 2.
                        if (!imageFrames.isEmpty()) {
                            this.frames.add(imageFrames);
                        }
                    } else if (mode == 3 || mode == 4 || mode == 5) {
                        for (int i = 0; i < selectedUris.size(); i++) {
                            // Modes 3 to 5 load each pick through Glide with a WebpFrameTarget
                            // that shares the same counters and URI list.
                            Glide.with(getActivity()).load(selectedUris.get(i)).into(new WebpFrameTarget(this, invalidCount, selectedUris, i, recentFrame));
                        }
                    }
                    // The Glide loads finish on their own threads: wait until each has added its
                    // frames or counted a failure, then give them time before updating the UI
                    while (mode != 2 && this.frames.size() + invalidCount[0] < selectedUris.size()) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // The UI update runs on the main looper after a further 2000 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> getActivity().runOnUiThread(() -> {
                        // Three layouts result. Mode 2 shows the image count, exactly one loaded
                        // entry shows a preview of the pick at recentFrame, and two or more
                        // entries show the entry count. With nothing loaded, the select screen
                        // stays as it is.
                        if (this.mode == 2) {
                            if (!this.frames.isEmpty()) {
                                this.selectedLayout.setVisibility(View.VISIBLE);
                                this.previewView.setVisibility(View.GONE);
                                this.fileSelectText.setText(imageFrames.size() + " File Selected");
                                this.selectFileLayout.setVisibility(View.GONE);
                                this.convertLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (this.frames.size() == 1) {
                            this.previewView.setVisibility(View.VISIBLE);
                            this.selectedLayout.setVisibility(View.GONE);
                            Glide.with(getActivity()).load(selectedUris.get(recentFrame[0])).into(this.previewView);
                            this.selectFileLayout.setVisibility(View.GONE);
                            this.convertLayout.setVisibility(View.VISIBLE);
                        } else if (this.frames.size() != 0) {
                            this.selectedLayout.setVisibility(View.VISIBLE);
                            this.previewView.setVisibility(View.GONE);
                            this.fileSelectText.setText(this.frames.size() + " File Selected");
                            this.selectFileLayout.setVisibility(View.GONE);
                            this.convertLayout.setVisibility(View.VISIBLE);
                        }
                        // Failed files are reported together in one toast with their count.
                        if (invalidCount[0] != 0) {
                            this.showToast(invalidCount[0] + " Selected File Is Not Valid!");
                        }
                        // Each completed pick starts loading an interstitial ad, and
                        // AdLoadCallback receives the result.
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();
                        AdRequest adRequest = requestBuilder.build();
                        InterstitialAd.load(getActivity(), "ca-app-pub-0000000000000000/0000000000", adRequest, new AdLoadCallback(this));
                    }), 2000L);
                });
                // This runs at once on the UI thread, so a fresh folder name is ready before
                // loading finishes.
                this.randomizeFolderName();
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && intent.getData() != null) {
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), intent.getData());
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
            if (bitmap != null) {
                Uri uri = intent.getData();
                // The composer uses the first frame of the first entry as its backdrop, so it
                // expects a selection to be loaded.
                final byte[] firstFrame = this.frames.get(0).get(0);
                this.dialog = new AlertDialog.Builder(getActivity()).create();
                View[] viewArr = {getLayoutInflater().inflate(com.welronia.converter.webp.tool.R.layout.pick_watermark, null)};
                this.dialog.setView(viewArr[0]);
                this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                LinearLayout layout = (LinearLayout) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.main);
                TextView set = (TextView) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.set);
                final FrameLayout square = (FrameLayout) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.square);
                // The watermark view is kept in the field so ScaleListener can scale it during
                // pinches.
                this.watermarkView = (ImageView) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.img);
                final ImageView base = (ImageView) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.base);
                this.watermarkView.setImageURI(uri);
                // ACTION_DOWN stores the finger's offset from the view's position, and
                // ACTION_MOVE keeps that offset while dragging. Returning false leaves the
                // event to other handlers.
                this.watermarkView.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            touchOffsetX = view.getX() - motionEvent.getRawX();
                            touchOffsetY = view.getY() - motionEvent.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            view.setY(motionEvent.getRawY() + touchOffsetY);
                            view.setX(motionEvent.getRawX() + touchOffsetX);
                            break;
                    }
                    return false;
                });

                // Pinch gestures anywhere on the dialog's layout reach the scale detector, which
                // drives ScaleListener. Returning false lets other handlers see the event as well.
                layout.setOnTouchListener((view, motionEvent) -> {
                    scaleDetector.onTouchEvent(motionEvent);
                    return false;
                });
                // Set captures the composition. The square's background is made transparent and
                // the backdrop frame is hidden, so only the placed and scaled watermark is drawn
                // into a bitmap the size of the square, which is kept as PNG bytes.
                set.setOnClickListener(view -> {
                    square.setBackgroundResource(com.welronia.converter.webp.tool.R.color.transparent);
                    base.setVisibility(View.GONE);
                    // The square's size comes from the layout params set below, either width by
                    // width or the first frame's size. The capture therefore matches the output
                    // canvas that overlayBitmap centers it on.
                    Bitmap squareBitmap = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(squareBitmap);
                    Drawable background = square.getBackground();
                    if (background != null) {
                        background.draw(canvas);
                    } else {
                        canvas.drawColor(Color.TRANSPARENT);
                    }
                    // Drawing the square also draws its children, which carries the watermark's
                    // dragged position and scale into the capture.
                    square.draw(canvas);
                    this.watermarkBytes = this.bitmapToPng(squareBitmap);
                    Toast.makeText(this.getActivity(), "WaterMark Selected", Toast.LENGTH_SHORT).show();
                    this.waterSelectedText.setVisibility(View.VISIBLE);
                    this.dialog.dismiss();
                    // Turning the switch on makes both encoders apply the new watermark.
                    this.watermarkSwitch.setChecked(true);
                });

                Bitmap baseBitmap = BitmapFactory.decodeByteArray(firstFrame, 0, firstFrame.length);
                base.setImageBitmap(baseBitmap);
                LinearLayout.LayoutParams layoutParams;

                // An enabled width field means resizing to a square of that many pixels. Otherwise
                // the square takes the first frame's own size, which is also recorded for resizing
                // the watermark later.
                if (this.widthEdit.isEnabled()) {
                    int size = Integer.parseInt(this.widthEdit.getText().toString());
                    layoutParams = new LinearLayout.LayoutParams(size, size);
                } else {
                    this.watermarkWidth = baseBitmap.getWidth();
                    this.watermarkHeight = baseBitmap.getHeight();
                    layoutParams = new LinearLayout.LayoutParams(baseBitmap.getWidth(), baseBitmap.getHeight());
                }
                square.setLayoutParams(layoutParams);
                layout.setBackgroundResource(this.mode > 3 ? com.welronia.converter.webp.tool.R.drawable.gradient_blue_green_noriplle : com.welronia.converter.webp.tool.R.drawable.gradient_red_blue_npriplle);
                this.dialog.setCanceledOnTouchOutside(true);
                this.dialog.show();
            } else {
                Toast.makeText(this.getActivity(), "Please Select Valid Image File!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ImageView imageView;
        final View.OnClickListener modeClickListener;
        // The view hierarchy is built once and cached in rootView, so later calls return the same
        // view with its listeners and selection intact.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(com.welronia.converter.webp.tool.R.layout.home_fragment, viewGroup, false);
            TextView giftoWebpText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.giftowebp);
            TextView imagesToWebpText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.images_to_webp);
            TextView resizeWebpText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.resize_webp);
            TextView webpToGifText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.webp_to_gif);
            TextView extractFrameText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.extract_frame);
            this.selectText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.select_text);
            this.multipleText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.text_multiple);
            this.compressLayout = (LinearLayout) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.l_compress);
            TextView convertText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.text_convert);
            LinearLayout selectWaterLayout = (LinearLayout) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.select_water);
            this.seekText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.text_seek);
            this.speedText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.text_speed);
            this.widthEdit = (EditText) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.edit_width);
            this.nameEdit = (EditText) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.edit_name);
            this.heightText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.text_height);
            RadioGroup radioGroup = (RadioGroup) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.radio_g_resize);
            // One detector serves every watermark dialog, because each dialog's layout forwards
            // its touches here.
            this.scaleDetector = new ScaleGestureDetector(this.getActivity(), new WebPConverterFragment.ScaleListener());
            this.qualityBar = this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.seekbar);
            this.speedSlider = this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.slider);
            // The defaults are quality 80 and speed 1.0. The encoders treat speed 1.0 as leaving
            // the frame timing unchanged.
            this.qualityBar.setProgress(80);
            this.speedSlider.setValue(1.0f);
            this.previewView = this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.img_view);
            this.homeLayout = this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.l_home);
            this.outputLayout = (LinearLayout) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.l_output);
            this.selectFileLayout = (LinearLayout) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.l_select_file);
            this.selectedLayout = (LinearLayout) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.l_selected);
            this.fileSelectText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.text_file_select);
            this.convertLayout = (LinearLayout) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.l_convert);
            this.watermarkSwitch = (SwitchCompat) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.switch_water);
            this.waterSelectedText = (TextView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.text_water_selected);
            this.originalRadio = (RadioButton) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.radio_original);
            this.headlineLayout = this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.l_select_text_headline);
            ((ImageView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.shuffle)).setOnClickListener(view -> randomizeFolderName());
            imageView = (ImageView) this.rootView.findViewById(com.welronia.converter.webp.tool.R.id.ad);
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // installed false and the image visible.
            boolean installed = false;
            try {
                // The store-link image is hidden when that package is installed.
                getActivity().getApplicationContext().getPackageManager().getPackageInfo("com.tgs.to.gif.convert", PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException unused) {
            }
            imageView.setVisibility(installed ? View.GONE : View.VISIBLE);
            // Opens the app's store listing through a VIEW intent.
            imageView.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welronia.converter.webp.tool"));
                startActivity(intent);
            });
            this.headlineLayout.setOnClickListener(view -> {
                String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                // Below API 29, picking needs storage read and write permissions. The request uses
                // code 1000, and picking waits for the next tap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(WebPConverterFragment.this.getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(WebPConverterFragment.this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebPConverterFragment.this.getActivity(), com.welronia.converter.webp.tool.R.style.AlertDialogTheme);
                    builder.setTitle(Html.fromHtml("<font color='#000000'>Output Files Folder</font>"));
                    builder.setMessage(Html.fromHtml("<font color='#000000'>This Application needs to save the Converted Files on your phone, So please Allow Storage Permission.</font>"));
                    builder.setNegativeButton(Html.fromHtml("<font color='#000000'>OK</font>"), (dialogInterface, i) -> ActivityCompat.requestPermissions(WebPConverterFragment.this.getActivity(), permissions, 1000));
                    builder.create().show();
                    Toast.makeText(WebPConverterFragment.this.getActivity(), "Allow Storage Permission", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When the permissions are granted, or from API 29 on, the picker opens directly.
                WebPConverterFragment.this.openFilePicker();
            });
            // The width field is enabled only when the label of the checked radio button contains
            // Width:. The encoders and the watermark composer test this enabled state to choose
            // between resizing and the original size.
            radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> widthEdit.setEnabled(((RadioButton) rootView.findViewById(radioGroup1.getCheckedRadioButtonId())).getText().toString().contains("Width:")));
            this.widthEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // A typed 0 is replaced with 1, which keeps the size positive. Outputs are
                    // square, so the height label mirrors whatever width text is typed.
                    if ("0".equals(editable.toString())) {
                        WebPConverterFragment.this.widthEdit.setText("1");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    heightText.setText(charSequence);
                }
            });
            // The slider value is shown as text. The encoders divide frameDelay by it, so 2.0
            // halves each frame's duration.
            this.speedSlider.addOnChangeListener((slider, value, fromUser) -> {
                WebPConverterFragment.this.speedText.setText(String.valueOf(value));
            });
            // The seek bar's progress is the WebP quality passed by the converter loop, and its
            // label follows every change.
            this.qualityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                    WebPConverterFragment.this.seekText.setText(String.valueOf(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Request 2 picks a watermark image of type JPEG, PNG or WebP.
            selectWaterLayout.setOnClickListener(view -> {
                String[] mimeTypes = {"image/jpeg", "image/png", "image/webp"};
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*").putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
                startActivityForResult(intent, 2);
            });
            // Each mode button copies its label to the activity header and maps its id to a mode.
            // Mode 1 takes GIF input, 2 takes images, 3 resizes WebP, 4 turns WebP into GIF, and 5
            // splits WebP frames into PNGs.
            modeClickListener = view -> {
                ((MainActivity) getActivity()).headerText.setText(((TextView) view).getText().toString());
                switch (view.getId()) {
                    case com.welronia.converter.webp.tool.R.id.extract_frame:
                        selectMode(5, view);
                        break;
                    case com.welronia.converter.webp.tool.R.id.giftowebp:
                        selectMode(1, view);
                        break;
                    case com.welronia.converter.webp.tool.R.id.images_to_webp:
                        selectMode(2, view);
                        break;
                    case com.welronia.converter.webp.tool.R.id.resize_webp:
                        selectMode(3, view);
                        break;
                    case com.welronia.converter.webp.tool.R.id.webp_to_gif:
                        selectMode(4, view);
                        break;
                }
            };

            giftoWebpText.setOnClickListener(modeClickListener);
            webpToGifText.setOnClickListener(modeClickListener);
            extractFrameText.setOnClickListener(modeClickListener);
            imagesToWebpText.setOnClickListener(modeClickListener);
            resizeWebpText.setOnClickListener(modeClickListener);
            giftoWebpText.setOnTouchListener(ViewTouchHandler.INSTANCE);
            webpToGifText.setOnTouchListener(ViewTouchHandler.INSTANCE);
            extractFrameText.setOnTouchListener(ViewTouchHandler.INSTANCE);
            imagesToWebpText.setOnTouchListener(ViewTouchHandler.INSTANCE);
            resizeWebpText.setOnTouchListener(ViewTouchHandler.INSTANCE);
            // The checks run in this order: a positive width, a non-blank folder name, no slash in
            // the name, and no existing folder of that name. The first failure becomes the toast.
            // For example, mode 1 with three loaded GIFs runs task code 1 over 3 entries, writing
            // 1_.webp, 2_.webp and 3_.webp.
            convertText.setOnClickListener(view -> {
                String message;
                if (WebPConverterFragment.this.widthEdit.getText().toString().isEmpty() || Integer.parseInt(WebPConverterFragment.this.widthEdit.getText().toString()) <= 0) {
                    message = "Enter A Valid Width and Height";
                } else if (WebPConverterFragment.this.nameEdit.getText().toString().trim().isEmpty()) {
                    message = "Enter Output Folder Name";
                } else if (WebPConverterFragment.this.nameEdit.getText().toString().contains("/")) {
                    message = "Enter Valid Folder Name";
                } else {
                    String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/WebPTool/" + WebPConverterFragment.this.nameEdit.getText().toString();
                    if (!PathUtils.fileExists(folderPath) || !new File(folderPath).isDirectory()) {
                        // File numbering restarts at 1 in each run. A new task is created each
                        // time because an AsyncTask instance can run only once.
                        WebPConverterFragment.this.fileIndex = 1;
                        WebPConverterFragment.this.processTask = new ProcessTask();
                        int i = WebPConverterFragment.this.mode;
                        // Modes 1 to 3 all produce WebP through code 1, mode 4 uses code 4 and
                        // mode 5 uses code 5. The second argument is the number of loaded entries.
                        if (i == 3 || i == 2 || i == 1) {
                            WebPConverterFragment.this.processTask.execute(1, WebPConverterFragment.this.frames.size());
                            return;
                        }
                        if (i == 4) {
                            WebPConverterFragment.this.processTask.execute(4, WebPConverterFragment.this.frames.size());
                            return;
                        } else if (i != 5) {
                            return;
                        } else {
                            WebPConverterFragment.this.processTask.execute(5, WebPConverterFragment.this.frames.size());
                            return;
                        }
                    } else {
                        message = "Folder with Same Name Already Exist";
                    }
                }
                WebPConverterFragment.this.showToast(message);
            });
        }
        return this.rootView;
    }

    /**
     * Multiplies each gesture's scale factor into the running watermarkScale and applies it to
     * both axes. For example, 1.0 followed by a factor of 1.2 gives 1.2, and a following 0.9 gives
     * 1.08.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            WebPConverterFragment.this.watermarkScale = scaleGestureDetector.getScaleFactor() * WebPConverterFragment.this.watermarkScale;
            WebPConverterFragment.this.watermarkView.setScaleX(WebPConverterFragment.this.watermarkScale);
            WebPConverterFragment.this.watermarkView.setScaleY(WebPConverterFragment.this.watermarkScale);
            return true;
        }
    }

    /**
     * Opens the stream for the next numbered output and sets outputUri to it. The name is
     * fileIndex, an underscore and the extension, such as 3_.webp, in Pictures/WebPTool/<folder
     * name>. Below API 29 a plain file is created, and from API 29 a MediaStore image row is
     * inserted with that name, MIME type and relative path. The caller must close the stream.
     */
    public static OutputStream createOutputStream(WebPConverterFragment webPConverterFragment) throws FileNotFoundException {
        OutputStream outputStream;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/WebPTool/" + webPConverterFragment.nameEdit.getText());
            File file2 = new File(file, webPConverterFragment.fileIndex + "_" + webPConverterFragment.extension);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            // The index advances as soon as the name is taken, so each call gets the next number
            // even if the later write fails.
            webPConverterFragment.fileIndex++;
            webPConverterFragment.outputUri = Uri.parse(file2.toString());
            outputStream = new FileOutputStream(file2);
        } else {
            ContentResolver contentResolver = webPConverterFragment.getActivity().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", webPConverterFragment.fileIndex + "_" + webPConverterFragment.extension);
            webPConverterFragment.fileIndex++;
            contentValues.put("mime_type", webPConverterFragment.mimeType);
            contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + "WebPTool/" + webPConverterFragment.nameEdit.getText());
            File file3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/WebPTool/" + webPConverterFragment.nameEdit.getText());
            if (!file3.isDirectory()) {
                file3.mkdirs();
            }
            // The inserted row's URI becomes outputUri. requireNonNull turns a failed insert into
            // an exception before any stream is opened.
            webPConverterFragment.outputUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            outputStream = contentResolver.openOutputStream(Objects.requireNonNull(webPConverterFragment.outputUri));
        }
        return outputStream;
    }

    /**
     * Writes one entry's frames as an animated WebP. Each frame is decoded, letterboxed to the
     * width square when resizing is on, and watermarked. It is then compressed with the platform
     * WebP encoder, and its chunks are re-wrapped as an ANMF frame inside a RIFF, VP8X and ANIM
     * container that is assembled by hand in encoder.writer.
     */
    public static void encodeWebp(WebPConverterFragment webPConverterFragment, int quality, ArrayList arrayList, OutputStream outputStream) {
        Bitmap watermark = null;
        WebpEncoder encoder = new WebpEncoder();
        int outputWidth = Integer.parseInt(webPConverterFragment.widthEdit.getText().toString());
        int duration = webPConverterFragment.frameDelay;
        // Speed scales the frame duration: 220 ms at speed 2.0 gives 110 ms, and the int cast
        // drops any fraction.
        if (webPConverterFragment.speedSlider.getValue() != 1.0d) {
            duration = (int) (webPConverterFragment.frameDelay / webPConverterFragment.speedSlider.getValue());
        }
        // The watermark is decoded and resized once for all frames, either to the width square or
        // to the recorded first-frame size. A failed decode leaves it null, and the frames are
        // then written without it.
        if (webPConverterFragment.watermarkSwitch.isChecked()) {
            byte[] watermarkBytes = webPConverterFragment.watermarkBytes;
            if (watermarkBytes != null) {
                try {
                    watermark = BitmapFactory.decodeByteArray(watermarkBytes, 0, watermarkBytes.length);
                } catch (Exception e) {
                }
                if (watermark != null) {
                    if (webPConverterFragment.widthEdit.isEnabled()) {
                        watermark = resizeBitmap(watermark, outputWidth, outputWidth);
                    } else {
                        watermark = resizeBitmap(watermark, webPConverterFragment.watermarkWidth, webPConverterFragment.watermarkHeight);
                    }
                }
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeByteArray((byte[]) arrayList.get(i), 0, ((byte[]) arrayList.get(i)).length);
            // Without resizing, frames keep their own sizes.
            if (webPConverterFragment.widthEdit.isEnabled()) {
                bitmap = resizeBitmap(bitmap, outputWidth, outputWidth);
            }
            if (webPConverterFragment.watermarkSwitch.isChecked() && webPConverterFragment.watermarkBytes != null && watermark != null) {
                bitmap = overlayBitmap(bitmap, watermark);
            }
            WebpEncoder.Frame frame = new WebpEncoder.Frame();
            frame.bitmap = bitmap;
            frame.offsetX = 0;
            frame.offsetY = 0;
            frame.duration = duration;
            encoder.frames.add(frame);
            // The canvas grows to the widest width and the tallest height seen, so frames of
            // 100x50 and 80x90 give a 100x90 canvas.
            encoder.width = Math.max(encoder.width, bitmap.getWidth());
            encoder.height = Math.max(encoder.height, bitmap.getHeight());
        }

        encoder.quality = quality;
        encoder.writer.reset(10000000);
        // The RIFF size written here is a placeholder. The real size is patched into bytes 4 to 7
        // after every frame has been written.
        encoder.writer.putFourCC("RIFF");
        encoder.writer.putUInt32(4);
        encoder.writer.putFourCC("WEBP");
        // The VP8X payload is 10 bytes: one flag byte, three reserved bytes, and the canvas width
        // and height written through put1Based.
        encoder.writer.putFourCC("VP8X");
        encoder.writer.putUInt32(10);
        encoder.writer.putByte((byte) 18);
        encoder.writer.putUInt24(0);
        encoder.writer.put1Based(encoder.width);
        encoder.writer.put1Based(encoder.height);
        // ANIM carries six payload bytes, written as a 32-bit zero and a 16-bit zero.
        encoder.writer.putFourCC("ANIM");
        encoder.writer.putUInt32(6);
        encoder.writer.putUInt32(0);
        encoder.writer.putUInt16(0);
        for (WebpEncoder.Frame frame : encoder.frames) {
            encoder.frameOutput.reset();
            // Each frame is compressed to a standalone WebP in frameOutput, which is reset first.
            // It is then parsed into chunks so that its image data can be moved into an ANMF
            // frame.
            if (frame.bitmap.compress(Bitmap.CompressFormat.WEBP, encoder.quality, encoder.frameOutput)) {
                ByteBuffer frameBuffer = ByteBuffer.wrap(encoder.frameOutput.toByteArray(), 0, encoder.frameOutput.size());
                WebPReader webPReader = new WebPReader(new ByteBufferReader(frameBuffer));
                try {
                    List<BaseChunk> chunks = WebPParser.parse(webPReader);
                    int frameWidth = frame.bitmap.getWidth();
                    int frameHeight = frame.bitmap.getHeight();
                    // ANMF payload size: frame header plus every padded chunk except VP8X and ICCP
                    int anmfSize = 16;
                    for (BaseChunk chunk : chunks) {
                        if (chunk instanceof VP8XChunk) {
                            // When the compressed frame has its own VP8X, that canvas size
                            // replaces the bitmap size in the ANMF header. VP8X and ICCP chunks
                            // are not copied.
                            frameWidth = ((VP8XChunk) chunk).canvasWidth;
                            frameHeight = ((VP8XChunk) chunk).canvasHeight;
                            continue;
                        }
                        if (chunk instanceof ICCPChunk) {
                            continue;
                        }
                        // Each copied chunk adds 8 header bytes plus its payload, and the running
                        // total is then rounded up to an even number. For example, one chunk with
                        // a 1001-byte payload gives 16 + 8 + 1001 = 1025, padded to 1026. The 16
                        // matches the header written below: 3 + 3 bytes for the offsets, 3 + 3 for
                        // the size, 3 for the duration and 1 for the flags.
                        int size = chunk.payloadSize + 8 + anmfSize;
                        anmfSize = (size & 1) + size;
                    }
                    encoder.writer.putUInt32(BaseChunk.fourCCToInt("ANMF"));
                    encoder.writer.putUInt32(anmfSize);
                    // Offsets are written halved. They are 0 here, so every frame sits at the
                    // canvas origin.
                    encoder.writer.putUInt24(frame.offsetX / 2);
                    encoder.writer.putUInt24(frame.offsetY / 2);
                    encoder.writer.put1Based(frameWidth);
                    encoder.writer.put1Based(frameHeight);
                    encoder.writer.putUInt24(frame.duration);
                    // Bit 1 carries disposal and bit 2 carries blending, taken from the frame's
                    // fields.
                    encoder.writer.putByte((byte) ((frame.disposal ? 1 : 0) | (frame.blending ? 2 : 0)));
                    for (BaseChunk chunk : chunks) {
                        if (chunk instanceof VP8XChunk || chunk instanceof ICCPChunk) {
                            continue;
                        }
                        encoder.writeChunk(encoder.writer, webPReader, chunk);
                    }
                    // A fully written frame skips the log line. The log is reached when
                    // compression returns false or parsing throws.
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("d", "error in encode frame");
        }

        // Patch the RIFF size field now that the total length is known
        byte[] bytes = encoder.writer.toByteArray();
        // The size counts everything after the 8 bytes of RIFF tag and size field and is stored
        // little-endian. For example, 1034 written bytes give 1026, which is 0x402 and is stored
        // as 02 04 00 00.
        int riffSize = encoder.writer.position() - 8;
        bytes[4] = (byte) (riffSize & 255);
        bytes[5] = (byte) (riffSize >> 8 & 255);
        bytes[6] = (byte) (riffSize >> 16 & 255);
        bytes[7] = (byte) (riffSize >> 24 & 255);
        // Exactly position() bytes are copied into output, so only written data reaches the
        // stream.
        ByteBuffer outputBuffer = ByteBuffer.allocate(encoder.writer.position());
        outputBuffer.put(bytes, 0, encoder.writer.position());
        byte[] output = outputBuffer.array();

        // The stream is closed here, also when the write fails, so each call needs a fresh
        // stream from createOutputStream.
        try (outputStream) {
            outputStream.write(output);
            outputStream.flush();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Below API 29 the new file is passed to the media scanner so that galleries list it. From
        // API 29 the MediaStore insert has already created its entry.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final String[] mimeTypes = {"image/webp"};
            if (PathUtils.fileExists(webPConverterFragment.outputUri.getPath())) {
                MediaScannerConnection.scanFile(webPConverterFragment.getActivity(), new String[]{webPConverterFragment.outputUri.getPath()}, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
            }
        }
    }

    /**
     * Writes one entry's frames as a looping GIF by setting GifEncoder's fields and calling its
     * write steps directly. The header comes first, then the screen size, global palette and loop
     * extension before the first frame. Each frame adds a control extension, an image descriptor
     * and pixels, and a trailer ends the file.
     */
    public static void encodeGif(WebPConverterFragment webPConverterFragment, ArrayList arrayList, OutputStream outputStream, int delay) {
        Bitmap bitmap;
        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.quality = 10;
        if (outputStream != null) {
            // closeStream is true, so the trailer step below flushes and closes the caller's
            // stream.
            gifEncoder.closeStream = true;
            gifEncoder.out = outputStream;
            // started stays false when no stream is given or writing the header fails, and every
            // frame and the trailer are then skipped.
            boolean started = false;
            try {
                gifEncoder.writeString("GIF89a");
                started = true;
            } catch (IOException unused) {
            }
            gifEncoder.started = started;
        }
        // A repeat of 0 means the loop extension is written before the first frame, because it is
        // written for any value of 0 or more.
        gifEncoder.repeat = 0;
        gifEncoder.transparent = new Color();
        int outputWidth = Integer.parseInt(webPConverterFragment.widthEdit.getText().toString());
        // GIF delays are in hundredths of a second. 220 ms at speed 1.5 becomes 146 ms, and 14.6
        // rounds to 15. At speed 1.0 the argument delay is used instead, so 220 gives 22.
        gifEncoder.delay = Math.round((webPConverterFragment.speedSlider.getValue() != 1.0d ? (int) (webPConverterFragment.frameDelay / webPConverterFragment.speedSlider.getValue()) : delay) / 10.0f);
        // Frames are resized to this reference size when the width field is off. The reference is
        // always the first frame of the first entry, whichever entry is being encoded.
        Bitmap referenceFrame = BitmapFactory.decodeByteArray(webPConverterFragment.frames.get(0).get(0), 0, webPConverterFragment.frames.get(0).get(0).length);
        if (webPConverterFragment.watermarkSwitch.isChecked() && webPConverterFragment.watermarkBytes != null) {
            bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(webPConverterFragment.watermarkBytes, 0, webPConverterFragment.watermarkBytes.length);
            } catch (Exception unused2) {
            }
            if (bitmap != null) {
                if (webPConverterFragment.widthEdit.isEnabled()) {
                    bitmap = resizeBitmap(bitmap, outputWidth, outputWidth);
                } else {
                    bitmap = resizeBitmap(bitmap, webPConverterFragment.watermarkWidth, webPConverterFragment.watermarkHeight);
                }
            }
        } else {
            bitmap = null;
        }

        // Each frame is always letterboxed, either to the width square or to the reference size,
        // and then watermarked when a watermark is set.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            Bitmap frame = BitmapFactory.decodeByteArray((byte[]) arrayList.get(i2), 0, ((byte[]) arrayList.get(i2)).length);
            if (webPConverterFragment.widthEdit.isEnabled()) {
                frame = resizeBitmap(frame, outputWidth, outputWidth);
            } else {
                frame = resizeBitmap(frame, referenceFrame.getWidth(), referenceFrame.getHeight());
            }
            if (webPConverterFragment.watermarkSwitch.isChecked() && webPConverterFragment.watermarkBytes != null && bitmap != null) {
                frame = overlayBitmap(frame, bitmap);
            }
            // Append the frame to the GIF stream
            if (frame != null && gifEncoder.started) {
                try {
                    // The logical size is fixed from the first frame appended. A width or height
                    // below 1 falls back to 320 or 240.
                    if (!gifEncoder.sizeSet) {
                        int width = frame.getWidth();
                        int height = frame.getHeight();
                        if (!gifEncoder.started || gifEncoder.firstFrame) {
                            gifEncoder.width = width;
                            gifEncoder.height = height;
                            if (width < 1) {
                                gifEncoder.width = 320;
                            }
                            if (gifEncoder.height < 1) {
                                gifEncoder.height = 240;
                            }
                            gifEncoder.sizeSet = true;
                        }
                    }
                    // The frame becomes the encoder's current image, and the encoder's pixel steps
                    // run before any bytes for this frame are written.
                    gifEncoder.image = frame;
                    gifEncoder.getImagePixels();
                    gifEncoder.analyzePixels();
                    // Only the first frame writes the screen size, a flags byte combining
                    // paletteSize with 0xf0, two zero bytes, the global palette and the loop
                    // extension.
                    if (gifEncoder.firstFrame) {
                        gifEncoder.writeShort(gifEncoder.width);
                        gifEncoder.writeShort(gifEncoder.height);
                        gifEncoder.out.write(gifEncoder.paletteSize | 0xf0);
                        gifEncoder.out.write(0);
                        gifEncoder.out.write(0);
                        gifEncoder.writePalette();
                        if (gifEncoder.repeat >= 0) {
                            gifEncoder.writeLoopExtension();
                        }
                    }
                    // Every frame gets a control extension and an image descriptor placed at 0,0
                    // that spans the full logical size.
                    gifEncoder.writeGraphicControlExt();
                    gifEncoder.out.write(44);
                    gifEncoder.writeShort(0);
                    gifEncoder.writeShort(0);
                    gifEncoder.writeShort(gifEncoder.width);
                    gifEncoder.writeShort(gifEncoder.height);
                    // The first frame relies on the global palette and writes a zero flags byte.
                    // Later frames set 0x80 together with paletteSize and write their own palette
                    // after the descriptor.
                    if (gifEncoder.firstFrame) {
                        gifEncoder.out.write(0);
                    } else {
                        gifEncoder.out.write(gifEncoder.paletteSize | 0x80);
                    }
                    if (!gifEncoder.firstFrame) {
                        gifEncoder.writePalette();
                    }
                    gifEncoder.writePixels();
                    // Clearing firstFrame here sends every later frame down the local-palette
                    // path.
                    gifEncoder.firstFrame = false;
                } catch (IOException unused4) {
                }
            }
        }
        // Finishing writes the trailer byte, flushes, and closes the stream because closeStream is
        // true. It then clears the encoder's buffers and flags.
        if (gifEncoder.started) {
            gifEncoder.started = false;
            try {
                gifEncoder.out.write(59);
                gifEncoder.out.flush();
                if (gifEncoder.closeStream) {
                    gifEncoder.out.close();
                }
            } catch (IOException unused3) {
            }
            gifEncoder.transIndex = 0;
            gifEncoder.out = null;
            gifEncoder.image = null;
            gifEncoder.pixels = null;
            gifEncoder.indexedPixels = null;
            gifEncoder.colorTab = null;
            gifEncoder.closeStream = false;
            gifEncoder.firstFrame = true;
        }
    }

    /**
     * Fits the bitmap inside targetWidth x targetHeight while keeping its aspect ratio, and
     * centers it on a transparent canvas of exactly that size. A non-positive target or a null
     * bitmap returns the input unchanged.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (targetHeight <= 0 || targetWidth <= 0 || bitmap == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float widthF = (float) targetWidth;
        float widthRatio = widthF / ((float) width);
        float heightF = (float) targetHeight;
        float heightRatio = heightF / ((float) height);
        // Scaling by width is tried first, and scaling by height is used when that overflows. For
        // example, 100x200 into 100x100 scales by 1.0 to 100x200, which is too tall, so it scales
        // by 0.5 to 50x100.
        int scaledWidth = (int) Math.floor(((float) width) * widthRatio);
        int scaledHeight = (int) Math.floor(widthRatio * ((float) height));
        if (scaledWidth > targetWidth || scaledHeight > targetHeight) {
            scaledWidth = (int) Math.floor(((float) width) * heightRatio);
            scaledHeight = (int) Math.floor(((float) height) * heightRatio);
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), paint);

        // Center the scaled image along the axis that has spare room
        float scaledRatio = (float) scaledWidth / scaledHeight;
        float targetRatio = widthF / heightF;
        // Only one axis gets an offset. For example, 200x100 into 100x100 scales to 100x50, whose
        // ratio 2.0 is at least 1.0, so x is 0 and y is (100 - 50) / 2 = 25. A 50x100 result gets
        // x 25 and y 0.
        canvas.drawBitmap(scaledBitmap, scaledRatio >= targetRatio ? 0.0f : (targetWidth - scaledWidth) / 2.0f, !(scaledRatio < targetRatio) ? (targetHeight - scaledHeight) / 2.0f : 0.0f, null);
        return result;
    }

    /**
     * Draws bitmap2 centered over a copy of bitmap that has the same config. A 40x20 overlay on
     * 100x100 lands at 30,40, and a larger overlay gets negative offsets and is clipped to the
     * base size.
     */
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap bitmap2) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int overlayWidth = bitmap2.getWidth();
        int overlayHeight = bitmap2.getHeight();
        Bitmap createBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        canvas.drawBitmap(bitmap2, (float) (width * 0.5d - overlayWidth * 0.5d), (float) (height * 0.5d - overlayHeight * 0.5d), null);
        return createBitmap;
    }

    /**
     * Touch feedback: a press shrinks both scales by 0.05 over 100 ms, and a release animates them
     * back to 1.0. Every branch returns false, so click listeners still fire.
     */
    public static boolean pressScaleAnimation(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.animate().scaleXBy(-0.05f).setDuration(100).start();
            view.animate().scaleYBy(-0.05f).setDuration(100).start();
            return false;
        } else if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return false;
        } else {
            // Cancelling first drops any running press animation, so the return to 1.0 starts at
            // once.
            view.animate().cancel();
            view.animate().scaleX(1.0f).setDuration(100).start();
            view.animate().scaleY(1.0f).setDuration(100).start();
            return false;
        }
    }

    /**
     * Opens a mode's screen with a circular reveal and sets that mode's output format, labels and
     * controls.
     */
    public final void selectMode(int mode, View view) {
        view.getLocationOnScreen(this.location);
        // The reveal is centered on the tapped view's horizontal middle, 50 px above its top on
        // screen, and its radius reaches from there to the origin. For example, a 200 px wide view
        // at 100,400 gives a center of 200,350 and a radius of hypot(200, 350), about 403.
        this.revealX = this.location[0] + (view.getWidth() / 2);
        int y = this.location[1] - 50;
        float hypo = (float) Math.hypot(this.revealX, y);
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(this.outputLayout, this.revealX, y, 0.0f, hypo);
        this.outputLayout.setVisibility(View.VISIBLE);
        revealAnimator.start();
        ((MainActivity) getActivity()).menuButton.setVisibility(View.VISIBLE);
        this.homeLayout.setVisibility(View.GONE);
        this.mode = mode;
        // Modes 1 to 3 write WebP, mode 4 writes GIF and mode 5 writes PNG. The extension and MIME
        // type set here name every file that createOutputStream creates.
        switch (mode) {
            case 1:
                this.extension = ".webp";
                this.mimeType = "image/webp";
                this.selectText.setText("SELECT GIF");
                this.outputLayout.setBackgroundResource(com.welronia.converter.webp.tool.R.drawable.gradient_red_blue);
                break;
            case 2:
                this.extension = ".webp";
                this.mimeType = "image/webp";
                this.selectText.setText("SELECT IMAGES");
                this.outputLayout.setBackgroundResource(com.welronia.converter.webp.tool.R.drawable.gradient_red_blue);
                break;
            case 3:
                this.extension = ".webp";
                this.mimeType = "image/webp";
                this.selectText.setText("SELECT WEBP");
                this.outputLayout.setBackgroundResource(com.welronia.converter.webp.tool.R.drawable.gradient_red_blue);
                break;
            case 4:
                this.extension = ".gif";
                this.mimeType = "image/gif";
                this.selectText.setText("SELECT WEBP");
                this.outputLayout.setBackgroundResource(com.welronia.converter.webp.tool.R.drawable.gradient_blue_green);
                break;
            case 5:
                this.extension = ".png";
                this.mimeType = "image/png";
                this.selectText.setText("SELECT WEBP");
                this.outputLayout.setBackgroundResource(com.welronia.converter.webp.tool.R.drawable.gradient_blue_green);
                break;
        }
        // Mode 4 hides the quality controls, because encodeGif does not read the quality bar.
        if (this.mode == 4) {
            this.compressLayout.setVisibility(View.GONE);
        } else {
            compressLayout.setVisibility(View.VISIBLE);
        }
        this.previewView.setVisibility(View.VISIBLE);
        // Mode 5 hides the multiple-selection hint, which matches openFilePicker allowing multiple
        // picks in every other mode.
        if (this.mode == 5) {
            this.multipleText.setVisibility(View.GONE);
        } else {
            this.multipleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the conversion off the UI thread. Its parameters are the task code and the number of
     * entries, and its progress values are the count done and the total, as strings.
     */
    public class ProcessTask extends AsyncTask<Integer, String, String> {

        public AlertDialog progressDialog;

        public TextView progressText;

        public ProcessTask() {
        }

        /**
         * After the last entry, the folder-only result view is chosen for mode 5, whose entries
         * give one PNG per frame, and whenever there is not exactly one entry.
         */
        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            progressDialog.dismiss();
            WebPConverterFragment.showResultDialog(WebPConverterFragment.this, WebPConverterFragment.this.mode == 5 || WebPConverterFragment.this.frames.size() != 1);
        }

        /**
         * A cancellation, whether from the close button, a dismissed dialog or onStop, ends with a
         * toast and closes the progress dialog.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            Toast.makeText(WebPConverterFragment.this.getActivity(), "cancell", Toast.LENGTH_SHORT).show();
            this.progressDialog.dismiss();
        }

        /**
         * Creates a progress dialog that outside taps cannot close. Closing it by button, cancel
         * or dismiss cancels the running task, because the dismiss listener calls cancel(true).
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new AlertDialog.Builder(WebPConverterFragment.this.getActivity()).create();
            View[] viewArr = {WebPConverterFragment.this.getLayoutInflater().inflate(com.welronia.converter.webp.tool.R.layout.process_dialog, null)};
            this.progressDialog.setView(viewArr[0]);
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.progressDialog.setCanceledOnTouchOutside(false);
            ((LinearLayout) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.main)).setBackgroundResource(WebPConverterFragment.this.mode > 3 ? com.welronia.converter.webp.tool.R.drawable.gradient_blue_green : com.welronia.converter.webp.tool.R.drawable.gradient_red_blue);
            this.progressText = (TextView) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.text_progress);
            ImageView imageView = (ImageView) viewArr[0].findViewById(com.welronia.converter.webp.tool.R.id.close);
            // Starts at 0 over the number of loaded entries, the same total that doInBackground
            // reports.
            this.progressText.setText("0/" + WebPConverterFragment.this.frames.size());

            imageView.setOnClickListener(view -> progressDialog.dismiss());

            this.progressDialog.setOnDismissListener(dialogInterface -> WebPConverterFragment.this.processTask.cancel(true));
            this.progressDialog.setOnCancelListener((dialogInterface) -> progressDialog.dismiss());
            this.progressDialog.show();
        }

        @Override
        public void onProgressUpdate(String... strArr) {
            super.onProgressUpdate(strArr);
            this.progressText.setText(strArr[0] + " / " + strArr[1]);
        }

        @Override
        public String doInBackground(Integer... integers) {
            // Processes one entry per step and checks for cancellation before each step and before
            // each progress report, so a cancel takes effect after the current entry finishes.
            for (int i = 0; i < integers[1] && !isCancelled(); i++) {
                int taskCode = integers[0];
                if (taskCode == 1) {
                    try {
                        // Code 1 writes a WebP at the seek bar's quality into a stream opened
                        // here, and encodeWebp closes that stream.
                        WebPConverterFragment.encodeWebp(WebPConverterFragment.this, WebPConverterFragment.this.qualityBar.getProgress(), WebPConverterFragment.this.frames.get(i), WebPConverterFragment.createOutputStream(WebPConverterFragment.this));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (taskCode == 4) {
                    try {
                        // Code 4 writes a GIF with frameDelay as the base delay. encodeGif closes
                        // the stream, and below API 29 the new file is scanned afterwards.
                        WebPConverterFragment.encodeGif(WebPConverterFragment.this, WebPConverterFragment.this.frames.get(i), WebPConverterFragment.createOutputStream(WebPConverterFragment.this), WebPConverterFragment.this.frameDelay);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        final String[] gifMimeTypes = {"image/gif"};
                        if (PathUtils.fileExists(WebPConverterFragment.this.outputUri.getPath())) {
                            MediaScannerConnection.scanFile(WebPConverterFragment.this.getActivity(), new String[]{WebPConverterFragment.this.outputUri.getPath()}, gifMimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String str, Uri uri) {
                                }
                            });
                        }
                    }
                } else if (taskCode == 5) {
                    // Code 5 writes every frame of the entry as its own PNG, each with a new
                    // stream and file number. For example, an entry of 4 frames after an entry of
                    // 3 gives files 4_.png to 7_.png.
                    int outputWidth = Integer.parseInt(WebPConverterFragment.this.widthEdit.getText().toString());
                    for (int i2 = 0; i2 < WebPConverterFragment.this.frames.get(i).size(); i2++) {
                        Bitmap frame = BitmapFactory.decodeByteArray(WebPConverterFragment.this.frames.get(i).get(i2), 0, WebPConverterFragment.this.frames.get(i).get(i2).length);
                        if (WebPConverterFragment.this.widthEdit.isEnabled()) {
                            // Here resizing stretches the frame to the width square with
                            // createScaledBitmap instead of letterboxing it.
                            frame = Bitmap.createScaledBitmap(frame, outputWidth, outputWidth, true);
                        }
                        OutputStream outputStream = null;
                        try {
                            outputStream = WebPConverterFragment.createOutputStream(WebPConverterFragment.this);
                        } catch (FileNotFoundException e3) {
                            e3.printStackTrace();
                        }
                        frame.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        try {
                            outputStream.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            final String[] pngMimeTypes = {"image/png"};
                            if (PathUtils.fileExists(WebPConverterFragment.this.outputUri.getPath())) {
                                MediaScannerConnection.scanFile(WebPConverterFragment.this.getActivity(), new String[]{WebPConverterFragment.this.outputUri.getPath()}, pngMimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String str, Uri uri) {
                                    }
                                });
                            }
                        }
                    }
                }
                if (isCancelled()) {
                    break;
                }
                // Reports the steps done over the total, so with 3 entries the first report reads
                // 1 / 3.
                publishProgress(String.valueOf(i + 1), String.valueOf(integers[1]));
            }
            return null;
        }
    }

    /**
     * Encodes the bitmap as lossless PNG bytes, which are the frame and watermark bytes that the
     * encoders decode later.
     */
    public final byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Opens the document picker with request code 1. Multiple picks are allowed except in mode 5.
     * Mode 2 accepts JPEG, PNG or WebP images, mode 1 accepts only GIF, and the other modes accept
     * only WebP.
     */
    public void openFilePicker() {
        String[] mimeTypes = {"image/jpeg", "image/png", "image/webp"};
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        if (this.mode != 5) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        int i = this.mode;
        if (i == 2) {
            intent.setType("image/*").putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
        } else {
            String type = "image/webp";
            if (i == 1) {
                type = "image/gif";
            }
            intent.setType(type);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Stopping the fragment cancels a running conversion, which leads to onCancelled and closes
     * the progress dialog.
     */
    @Override
    public void onStop() {
        super.onStop();
        ProcessTask asyncTask = this.processTask;
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.processTask.cancel(true);
        }
    }

    public final void showToast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }
}
