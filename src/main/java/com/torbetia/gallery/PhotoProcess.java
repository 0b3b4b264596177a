/*
 * Stores images in app folders on external storage: it re-encodes photo files as downsampled JPEGs
 * (GIF files are passed through unchanged), saves in-memory bitmaps as JPEG, crops square
 * thumbnails sized from the screen width, and resolves content URIs to file paths. Each save
 * method first checks storage through Utils.isSDCardOK and builds a new name from the current date
 * and milliseconds. It returns the new path, or null on failure. A storage failure also shows a
 * toast, while write errors are swallowed and surface only as the null return.
 */
package com.torbetia.gallery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.torbetia.R;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.FileUtils;
import com.torbetia.utils.TimeUtils;
import com.torbetia.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoProcess {

    /**
     * Re-encodes the file into folderMain/mType and returns the new path; a GIF returns the
     * original path, and null is returned if storage or decoding fails.
     */
    public static String getPathPhotoProcessed(Activity mActivity, String mType, String mOriginPhotoPath) {
        String newPhotoPath = null;

        Log.i(PhotoProcess.class.getSimpleName(),
                "Photo type: " + FileUtils.getFileType(mOriginPhotoPath));

        if (Utils.isSDCardOK(FileUtils.folderMain + "/" + mType)) {
            // Matches an extension of exactly "gif" or one ending in "GIF"; mixed case such as
            // "Gif" goes down the re-encode branch.
            if (FileUtils.getFileType(mOriginPhotoPath).equals("gif")
                    || FileUtils.getFileType(mOriginPhotoPath).endsWith("GIF")) {
                newPhotoPath = mOriginPhotoPath;
            } else {
                // The name is "Photo_", then the date, then milliseconds, with no separator
                // between them.
                File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + mType
                        + "/Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");

                try {
                    // The file is created before decoding, so a failed decode would leave an empty
                    // file; it is deleted below.
                    FileOutputStream fos = new FileOutputStream(fileNew);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Files under 1000 KB keep this factor of 2.
                    options.inSampleSize = 2;

                    // Each 1000 KB band raises the factor: 3500 KB falls in [3000, 4000) and gets
                    // 8, and anything at or above 5000 KB gets 12.
                    double fileSize = getFileSize(mOriginPhotoPath);

                    if (fileSize >= 5000) {
                        options.inSampleSize = 12;
                    } else if (fileSize < 5000 && fileSize >= 4000) {
                        options.inSampleSize = 10;
                    } else if (fileSize < 4000 && fileSize >= 3000) {
                        options.inSampleSize = 8;
                    } else if (fileSize < 3000 && fileSize >= 2000) {
                        options.inSampleSize = 6;
                    } else if (fileSize < 2000 && fileSize >= 1000) {
                        options.inSampleSize = 4;
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(mOriginPhotoPath, options);
                    // decodeFile returns null for an unreadable image, in which case compress is
                    // never called.
                    boolean isCompressed = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG,
                            100, fos);

                    // The stream is closed before the check, so the file is no longer held open
                    // when it is deleted.
                    fos.close();
                    if (!isCompressed) {
                        fileNew.delete();
                        // This is caught by the IOException handler below, so the method returns
                        // null.
                        throw new IOException("Cannot decode " + mOriginPhotoPath);
                    }

                    newPhotoPath = fileNew + "";

                    Log.i("PhotoProcess", "Origin file size: " + Double.toString(fileSize) + " KB | Match resize: "
                            + options.inSampleSize + " | New file size: "
                            + Double.toString(getFileSize(newPhotoPath)) + " KB");
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            }
        } else {
            // Storage unavailable: the toast is the only signal, and the result stays null.
            ToastController.vToastLong(mActivity, mActivity.getString(R.string.toastErrorSDCard));
        }

        Log.e("PhotoProcess", "New photo path: " + newPhotoPath);

        return newPhotoPath;
    }

    /**
     * Same process as the method above, but the output goes to
     * folderSystem/mFolderParent/mFolderChildren; the storage check still uses
     * folderMain/mFolderChildren.
     */
    public static String getPathPhotoProcessed(Activity mActivity, String mFolderParent, String mFolderChildren,
                                               String mOriginPhotoPath) {
        String newPhotoPath = null;

        Log.i(PhotoProcess.class.getSimpleName(),
                "Photo type: " + FileUtils.getFileType(mOriginPhotoPath));

        if (Utils.isSDCardOK(FileUtils.folderMain + "/" + mFolderChildren)) {
            if (FileUtils.getFileType(mOriginPhotoPath).equals("gif")
                    || FileUtils.getFileType(mOriginPhotoPath).endsWith("GIF")) {
                newPhotoPath = mOriginPhotoPath;
            } else {
                // The name is the date, an underscore and milliseconds, without the "Photo_"
                // prefix.
                File fileNew = new File(FileUtils.folderSystem + "/" + mFolderParent + "/" + mFolderChildren
                        + "/" + TimeUtils.getCurrentDate() + "_" + System.currentTimeMillis() + ".jpg");

                try {
                    FileOutputStream fos = new FileOutputStream(fileNew);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;

                    double fileSize = getFileSize(mOriginPhotoPath);

                    if (fileSize >= 5000) {
                        options.inSampleSize = 12;
                    } else if (fileSize < 5000 && fileSize >= 4000) {
                        options.inSampleSize = 10;
                    } else if (fileSize < 4000 && fileSize >= 3000) {
                        options.inSampleSize = 8;
                    } else if (fileSize < 3000 && fileSize >= 2000) {
                        options.inSampleSize = 6;
                    } else if (fileSize < 2000 && fileSize >= 1000) {
                        options.inSampleSize = 4;
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(mOriginPhotoPath, options);
                    boolean isCompressed = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG,
                            100, fos);

                    fos.close();
                    if (!isCompressed) {
                        fileNew.delete();
                        throw new IOException("Cannot decode " + mOriginPhotoPath);
                    }

                    newPhotoPath = fileNew + "";

                    Log.i("PhotoProcess", "Origin file size: " + Double.toString(fileSize) + " KB | Match resize: "
                            + options.inSampleSize + " | New file size: "
                            + Double.toString(getFileSize(newPhotoPath)) + " KB");
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            }
        } else {
            ToastController.vToastLong(mActivity, mActivity.getString(R.string.toastErrorSDCard));
        }

        Log.e("PhotoProcess", "New photo path: " + newPhotoPath);

        return newPhotoPath;
    }

    /**
     * Saves an in-memory bitmap as a JPEG at quality 100; the return value of compress is not
     * checked, so the path comes back whenever the stream closes without exception.
     */
    public static String getPathBitmapProcessed(Activity mActivity, String mType, Bitmap mOriginBitmap) {
        String newPhotoPath = null;

        if (Utils.isSDCardOK(FileUtils.folderMain + "/" + mType)) {
            File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + mType
                    + "/Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(fileNew);

                mOriginBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.close();

                newPhotoPath = fileNew + "";

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        } else {
            ToastController.vToastLong(mActivity, mActivity.getString(R.string.toastErrorSDCard));
        }

        return newPhotoPath;
    }

    /**
     * Identical to getPathBitmapProcessed except that it uses JPEG quality 99.
     */
    public static String getPathBitmapProcessedForWallAvatar(Activity mActivity, String mType, Bitmap mOriginBitmap) {
        String newPhotoPath = null;

        if (Utils.isSDCardOK(FileUtils.folderMain + "/" + mType)) {
            File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + mType
                    + "/Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(fileNew);

                mOriginBitmap.compress(Bitmap.CompressFormat.JPEG, 99, fos);

                fos.close();

                newPhotoPath = fileNew + "";

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        } else {
            ToastController.vToastLong(mActivity, mActivity.getString(R.string.toastErrorSDCard));
        }

        return newPhotoPath;
    }

    /**
     * Returns the size in KB; the division is on long values, so 1535 bytes gives 1.0. A missing
     * path or a directory gives 0, which keeps the sample size at 2.
     */
    private static double getFileSize(String filepath) {
        File file = new File(filepath);
        double size = 0;

        if (file.isFile())
            size = file.length() / 1024;

        return size;
    }

    /**
     * The square side is screen width / mOption, so 1080 / 3 gives 360 px; extractThumbnail
     * centre-crops and scales the image to that size, and an mOption of 0 throws
     * ArithmeticException.
     */
    public static Bitmap getThumbnailSquare(Activity mActivity, Bitmap ThumbImage, int mOption) {
        int SIZE = Utils.getScreenWidth(mActivity) / mOption;
        return ThumbnailUtils.extractThumbnail(ThumbImage, SIZE, SIZE);
    }

    /**
     * Reads the DATA column of the first row; it returns the string "null", not null, when there
     * is no cursor, no row or no such column.
     */
    public static String getRealPhotoPathFromURI(Context mContext, Uri mContentUri) {
        Cursor cursor = mContext.getContentResolver().query(mContentUri, null, null, null, null);
        if (cursor == null) {
            return "null";
        }

        // moveToFirst is false for an empty cursor, and getColumnIndex gives -1 for a missing
        // column; both lead to "null".
        int idx = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) : -1;
        System.out.println("idx = " + idx);

        String path = (idx == -1) ? "null" : cursor.getString(idx);
        // Closed on this path only; the early return above has no cursor to close.
        cursor.close();

        return path;
    }

}
