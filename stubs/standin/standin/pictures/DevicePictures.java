/*
 * Stand-in for the pictures on the device as MediaStore lists them: real JPEG files (drawn
 * with Bitmap and compressed) in the app's pictures folder, listed by a provider registered for
 * MediaStore's authority that answers queries on its images (_id, _data, _display_name,
 * mime_type, date_added, width, height, _size) in the order asked, for the image picker.
 */
package standin.pictures;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevicePictures extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE};

    private final List<Object[]> images = new ArrayList<>();

    /** Registers the store for MediaStore's authority; it starts without pictures. */
    public static DevicePictures install() {
        return Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
    }

    /**
     * Takes a picture: a width x height JPEG of one colour named name.jpg in the app's pictures
     * folder, added to the store as the newest.
     */
    public synchronized File take(String name, int width, int height, int color) throws IOException {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getContext().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        long dateAdded = System.currentTimeMillis() / 1000;
        if (!images.isEmpty()) {
            dateAdded = Math.max(dateAdded, (Long) images.get(images.size() - 1)[4] + 1);
        }
        images.add(new Object[]{(long) images.size() + 1, file.getAbsolutePath(), file.getName(), "image/jpeg",
                dateAdded, width, height, file.length()});
        return file;
    }

    /** Takes count pictures, picture1.jpg … in different colours. */
    public List<File> takeSome(int count) throws IOException {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            files.add(take("picture" + (i + 1), 64 + 16 * i, 48 + 16 * i, colors[i % colors.length]));
        }
        return files;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI whose path lacks /images/media gets an empty cursor here, while MediaStore also
        // answers for its video, audio and files tables.
        if (!uri.getPath().contains("/images/media")) {
            return new MatrixCursor(projection != null ? projection : COLUMNS);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        List<Object[]> rows = new ArrayList<>(images);
        // Only the first term of the sort order is used, and selection and selectionArgs are
        // ignored, so every picture comes back; MediaStore applies both as SQL.
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            final int column = indexOf(order[0]);
            final boolean descending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
            if (column >= 0) {
                Collections.sort(rows, new Comparator<Object[]>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public int compare(Object[] a, Object[] b) {
                        int c = ((Comparable<Object>) a[column]).compareTo(b[column]);
                        return descending ? -c : c;
                    }
                });
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A projected column missing from COLUMNS comes back null, where MediaStore
                // refuses an unknown column with an exception.
                int column = indexOf(columns[i]);
                values[i] = column >= 0 ? row[column] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int indexOf(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    /**
     * insert, delete and update change nothing here, unlike MediaStore, which adds, removes and
     * edits rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
