/*
 * Writes photos and bitmaps as JPEG files into folders under FileUtils.folderSystem and returns
 * the new path, or null when the storage check or the write fails. The getPathPhotoProcessed
 * overloads downsample while decoding, picking a larger factor for larger source files, and pass
 * GIFs through as their original path. The bitmap variants compress an in-memory bitmap without
 * resizing. Smaller helpers size files in KB, cut square thumbnails from a bitmap and resolve a
 * content URI to a file path.
 */
package com.ralnetec.wififreecommunity.photos;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.ralnetec.wififreecommunity.R;
import com.ralnetec.wififreecommunity.utils.Utils;
import com.torbetia.controllers.ToastController;
import com.torbetia.utils.FileUtils;
import com.torbetia.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoProcess {
	
	// Create path to save photo resized
	public static
	String getPathPhotoProcessed(Activity activity, String saveToFolderName, String originPhotoPath) {
		// Stays null unless a GIF is passed through or the JPEG is written; a storage failure
		// shows a toast, and I/O exceptions are swallowed, so callers must handle null.
		String newPhotoPath = null;

		Log.i(PhotoProcess.class.getSimpleName(), "Photo type: " + FileUtils.getFileType(originPhotoPath));
		
		if (Utils.isSDCardOK(FileUtils.folderMain + "/" + saveToFolderName)) {
			// GIFs are never re-encoded, because JPEG compression would keep only one frame; the
			// caller gets the source path back.
			if (FileUtils.getFileType(originPhotoPath).equals("gif") || FileUtils.getFileType(originPhotoPath).endsWith("GIF")) {
				newPhotoPath = originPhotoPath;
			} else {
				// Current date plus milliseconds keeps names distinct between calls, for example
				// Photo_<date><millis>.jpg.
				final File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + saveToFolderName
											 + "/Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");
	
				try {
					FileOutputStream fos = new FileOutputStream(fileNew);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2; //Resize default
					
					// Thresholds are in whole KB: 3500 selects 8, 1200 selects 4, 5000 or more
					// selects 12, and anything under 1000 keeps the default 2. A larger
					// inSampleSize makes the decoder return a smaller bitmap.
					double fileSize = getFileSize(originPhotoPath);
					
					//Resize condition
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
	
					Bitmap bitmap = BitmapFactory.decodeFile(originPhotoPath, options);
					// A null bitmap means the file could not be decoded; compress is skipped and
					// the result counts as failed.
					boolean isCompressed = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					if (!isCompressed) {
						// Removes the empty or partial output file before the exception turns the
						// result into null.
						fileNew.delete();
						throw new IOException("Cannot decode " + originPhotoPath);
					}
	
					newPhotoPath = "" + fileNew;
					
					Log.i("PhotoProcess", "Origin file size: " + Double.toString(fileSize) + " KB"
							+ " | Match resize: " + options.inSampleSize + " | New file size: " + Double.toString(getFileSize(newPhotoPath)) + " KB");
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		} else {
			ToastController.vToastLong(activity, activity.getString(R.string.toastErrorSDCard));
		}

		Log.e("PhotoProcess", "New photo path: " + newPhotoPath);
		
		return newPhotoPath;
	}
	
	// Create path to save photo resized
		public static
		String getPathPhotoProcessed(Activity mActivity, String mFolderParent, String mFolderChildren, String mOriginPhotoPath) {
			// Same decode, downsample and GIF rules as the other overload, but the file is written
			// under mFolderParent/mFolderChildren and named <date>_<millis>.jpg without the Photo_
			// prefix.
			String newPhotoPath = null;

			Log.i(PhotoProcess.class.getSimpleName(), "Photo type: " + FileUtils.getFileType(mOriginPhotoPath));
			
			if (Utils.isSDCardOK(FileUtils.folderMain + "/" + mFolderChildren)) {
				if (FileUtils.getFileType(mOriginPhotoPath).equals("gif") || FileUtils.getFileType(mOriginPhotoPath).endsWith("GIF")) {
					newPhotoPath = mOriginPhotoPath;
				} else {
					final File fileNew = new File(FileUtils.folderSystem + "/" + mFolderParent + "/" + mFolderChildren
												 + "/" + TimeUtils.getCurrentDate() + "_" + System.currentTimeMillis() + ".jpg");
		
					try {
						FileOutputStream fos = new FileOutputStream(fileNew);
	
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2; //Resize default
						
						double fileSize = getFileSize(mOriginPhotoPath);
						
						//Resize condition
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
						boolean isCompressed = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						if (!isCompressed) {
							fileNew.delete();
							throw new IOException("Cannot decode " + mOriginPhotoPath);
						}
		
						newPhotoPath = "" + fileNew;
						
						Log.i("PhotoProcess", "Origin file size: " + Double.toString(fileSize) + " KB"
								+ " | Match resize: " + options.inSampleSize + " | New file size: " + Double.toString(getFileSize(newPhotoPath)) + " KB");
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
	
	// Create path to save bitmap processed
	public static
	String getPathBitmapProcessed(Activity activity, String saveToFolderName, Bitmap bitmap) {
		// The bitmap is compressed at full size, with no downsampling, at JPEG quality 100.
		String newPhotoPath = null;

		if (Utils.isSDCardOK(FileUtils.folderMain + "/" + saveToFolderName)) {
			final File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + saveToFolderName
										 + "/Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");

			try {
				FileOutputStream fos = new FileOutputStream(fileNew);
				// The return value of compress is not checked, so the path is returned whenever no
				// exception is thrown.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();

				newPhotoPath = "" + fileNew;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		} else {
			ToastController.vToastLong(activity, activity.getString(R.string.toastErrorSDCard));
		}
		
		return newPhotoPath;
	}
	
	// Create path to save bitmap processed
		public static
		String getPathBitmapProcessedForWallAvatar(Activity activity, String saveToFolderName, Bitmap bitmap) {
			String newPhotoPath = null;
			
			if (Utils.isSDCardOK(FileUtils.folderMain + "/" + saveToFolderName)) {
				final File fileNew = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + saveToFolderName
											 + "/Photo_" + TimeUtils.getCurrentDate() + System.currentTimeMillis() + ".jpg");
				
				try {
					FileOutputStream fos = new FileOutputStream(fileNew);
					// Identical to getPathBitmapProcessed except for JPEG quality 99.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 99, fos);
					fos.close();
					
					newPhotoPath = "" + fileNew;
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			} else {
				ToastController.vToastLong(activity, activity.getString(R.string.toastErrorSDCard));
			}
			
			return newPhotoPath;
		}
	
	// Get file photo size in KB
	private static
	double getFileSize(String filePath) {
		File file = new File(filePath);
		double fileSize = 0;
		if (file.isFile()) {
			// Long division truncates to whole KB, so 1500 bytes gives 1. A missing path or a
			// directory gives 0, which falls into the default resize.
			fileSize = file.length() / 1024;
		}
		return fileSize;
	}
	
	public static
	Bitmap getThumbnailSquare(Activity activity, Bitmap bitmap, int divideScreenWidth) {
		// Crops and scales to a square whose side is the screen width divided by the argument, for
		// example 1080 / 3 = 360 pixels per side.
		return ThumbnailUtils.extractThumbnail(bitmap,
				Utils.getScreenWidth(activity) / divideScreenWidth,
				Utils.getScreenWidth(activity) / divideScreenWidth);
	}

	//Get absolute path photo
	public static String getRealPhotoPathFromURI(Context context, Uri contentURI) {
		// Returns the text "null", not a null reference, when the query yields no cursor.
		Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
		if (cursor == null) {
			return "null";
		}
		
	    // -1 when the cursor has no rows or no DATA column; both cases then return the text
	    // "null".
	    int idx = cursor.moveToFirst() ? cursor.getColumnIndex(ImageColumns.DATA) : -1;
	    
	    System.out.println("idx = " + idx);
	    
	    String path = idx == -1 ? "null" : cursor.getString(idx);
	    cursor.close();
	    
	    return path;
	}
}
