/*
 * Builds gallery-pick and camera-capture intents and, after they return, reads the chosen or
 * captured image's file path, id and rotation from MediaStore into a PictureInfo. load_camera
 * picks between two capture styles and, in the second, creates the MediaStore entry whose Uri
 * setCameraInfo later queries. setCameraInfo and setCameraInfoForException call each other on a
 * NullPointerException, using the two isNullPoint flags to stop after one try of each; load_camera
 * resets those flags. Rotation comes from MediaStore and falls back to the file's EXIF tag when
 * MediaStore reports 0.
 */
package com.privodex.Util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.privodex.Moldiv.Gallery.sub.PictureInfo;

import java.io.IOException;
import java.util.List;

//camera_intent를 만들기 위한거
public class Intent_function {
	
	private Context context;
	private Uri pictureURI;
	public static int slotNumberForCameraIntent;
	public final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	//setCameraInfo 오류 시 와버릴 경우 예외처리를 해주기위한 Exception_flag 변수 선언 및 Exception_flag가 이상할 경우를 대비한 예외처리
	private boolean[] isNullPoint = new boolean[2];
	
	public void setContext(Context ctx){
		this.context = ctx;
	};

	public Intent_function(Context context){
		this.context = context;
	}
	
	public Intent load_gallery(){
		
        Intent intent_gallery = new Intent(Intent.ACTION_PICK, STORAGE_URI);
        intent_gallery.setType("image/*");
        
		return intent_gallery;
	}
	
	public Intent load_camera(){
		Intent intent = null;
		isNullPoint[0] = false;
		isNullPoint[1] = false;
		
		PackageManager packageManager = this.context.getPackageManager();
		Intent test = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// An intent is built only if some activity can handle an image capture; with none, null is
		// returned.
		List<ResolveInfo> list = packageManager.queryIntentActivities(test, PackageManager.MATCH_DEFAULT_ONLY);
		
		if(list.size() > 0)
		{
			// When camera_Exception is true the camera is asked for the image through the
			// "return-data" extra and pictureURI is not refreshed; otherwise a new MediaStore row,
			// named by the current time in milliseconds plus ".jpg", receives the capture and its
			// Uri is kept for setCameraInfo.
			if(camera_Exception()){
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("return-data", true);
			}else{
				String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName); 
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); 

				pictureURI = this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,pictureURI);
			}
		}
		return intent;
	}
	
	//camera intent시 exception발생하는 기계 확인용 method
	public boolean camera_Exception(){
		//삼성폰이면서 exception폰과 모델명이 같을때
		if(Build.MANUFACTURER.equals("samsung")){
			// Returns true only for a device whose manufacturer string matches and whose device
			// name is none of the three listed; every other device gets false.
			if(!(Build.DEVICE.equals("maguro") || Build.DEVICE.equals("crespo") || Build.DEVICE.equals("manta"))){
				return true;
			}
		}
		return false;
	}
	
	//camera_intent후에 intent에서 받아야 할 file path, date, id, orientation 값들 처리
	public PictureInfo setCameraInfo() {
		PictureInfo pictureInfo = null;
		
		// Both flags set means both lookups already failed, so the method gives up with a toast
		// and returns null. Trace: setCameraInfo fails and sets [0], setCameraInfoForException
		// fails and sets [1], then the next setCameraInfo call stops here.
		if(isNullPoint[0] && isNullPoint[1]){
			Toast.makeText(this.context, "Load fail. Plz try again. lol", Toast.LENGTH_SHORT).show();
		} else {
			try {
				//get data에서 저장경로, 이름, 사진 찍은 시각, 이미지 방향을 받아오기 위한 코드
				String[] projection = { BaseColumns._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
				Cursor cursor = this.context.getContentResolver().query(this.pictureURI, projection, null, null, null);
				
				// 제일 마지막 사진 찍은 것.
				cursor.moveToFirst();
		
				//path, date, id, orientation 값들의 string과 int 변수를 선언
				int columnPath = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int columnDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);				// date
				int columId	= cursor.getColumnIndex(BaseColumns._ID);							// id값
				int columnData 	= cursor.getColumnIndex(MediaStore.Images.Media.DATA);					// stopreage/emulated/0/~~~경로 path
				int columnOrientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);	// 찍은 사진의 방향
		
				//선언한 string과 int 변수에 값을 줌.
				String cursor_Path	= cursor.getString(columnPath);
				String cursor_Date	= cursor.getString(columnDate);
				long cursor_Id		= cursor.getLong(columId);
				String cursor_Data	= cursor.getString(columnData);
				int cursor_Orientation = cursor.getInt(columnOrientation);
				int orientation = getOrientationFromExif(cursor_Data);
				
				// MediaStore's orientation wins unless it is 0 while the EXIF tag gives a
				// rotation; for example, 0 from MediaStore and 90 from EXIF yields 90.
				if(cursor_Orientation == 0 && orientation != 0) {
					cursor_Orientation = orientation;
				}
				
				// After a success that followed an earlier failure both flags end up true, so
				// further calls before load_camera resets them show the toast instead of querying.
				if(isNullPoint[0]) isNullPoint[1] = true;
				cursor.close();
				
				//pictureInfo에 값을 넣어줌
				pictureInfo = new PictureInfo(cursor_Path, cursor_Date, cursor_Id, cursor_Data, cursor_Orientation);
				
			} catch (NullPointerException e) {
			// cursor가 존대하나 MediaStore.Images.Media.BUCKET_DISPLAY_NAME 등의 값을 얻어 오지 못했을 때
				Log.i("test", "setCameraInfo fail");
				isNullPoint[0] = true;
				pictureInfo = setCameraInfoForException();
			}
		}
		
		return pictureInfo;
	}
		
	//setCameraInfo 오류 대처용
	public PictureInfo setCameraInfoForException(){
		PictureInfo info = null;
	
		//setCameraInfo()와 cursor를 불러오는 column만 다르게 설정함
		if(isNullPoint[0] && isNullPoint[1]){
			Toast.makeText(this.context, "Load fail. Plz try again. lol", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Queries every external image with no sort order and takes the last row as the
				// captured picture; bucket name and date are left empty in the result.
				Cursor cursor = this.context.getContentResolver().query(STORAGE_URI,null,null,null,null);
				
				cursor.moveToLast();
				
				String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				long id 	= cursor.getLong(cursor.getColumnIndexOrThrow( MediaStore.Images.ImageColumns._ID));
				int resOri = getOrientationFromExif(data);
				
				if(orientation == 0 && resOri != 0) {
					orientation = resOri;
				}
				
				if(isNullPoint[0]) isNullPoint[1] = true;
				cursor.close();
				info = new PictureInfo("", "", id, data, orientation);
			} catch (NullPointerException e) {
			// cursor 가 null 이 나올 경우
				Log.i("test", "setCameraInfoForException fail");
				isNullPoint[1] = true;
				info = setCameraInfo();
			}
		}
		return info;
	}

	
	public PictureInfo setGalleryInfo(Uri uri){
		PictureInfo info = null;
		
		String [] proj = {BaseColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};															
		Cursor cursor = this.context.getContentResolver().query( uri, proj, null, null, null );
		
		cursor.moveToFirst();		
		
		// The DATA column must exist, since getColumnIndexOrThrow throws otherwise, while a failed
		// orientation read only leaves 0; the returned info has id 0 and empty name and date.
		int column_idx 	= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int orientation = 0;
		try {
			orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)); //orientaton
		} catch (NullPointerException e) {
			
		}
		String imgPath 	= cursor.getString(column_idx);
				
		cursor.close();
		
		info = new PictureInfo("", "", 0, imgPath, orientation);
		
		return info;
	}	
	
	private int getOrientationFromExif(String imagePath) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // A missing tag defaults to 1 (normal); flipped or other codes fall through the switch
            // and stay 0, as does an unreadable file.
            int mOrientation = exif.getAttributeInt("Orientation", 1);
            switch (mOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                orientation = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;
            }
        } catch (IOException e) {
            Log.e("test", "Error get exif data");
        }
        return orientation;
    }
	
	public void cleanUp(){
		// setContext must be called again before any method that uses the context.
		context = null;
	}

}
