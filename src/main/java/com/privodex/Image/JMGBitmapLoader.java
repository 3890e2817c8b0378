/*
 * Loads a bitmap from a raw resource chosen by name, restoring the order of its first 118 bytes
 * before decoding.
 */
package com.privodex.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JMGBitmapLoader {

	public static Bitmap getBitmap(Context context, String key) throws IOException {
		int id = context.getResources().getIdentifier(key, "raw", context.getPackageName());

		Bitmap ret = null;
		// getIdentifier returns 0 when no raw resource has that name; the method then only logs
		// and returns null.
		if ( id == 0 ) 
			Log.v("getBitmap", "null");
		else {
			Log.v("getBitmap", ""+id);

			InputStream is = context.getResources().openRawResource(id);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[65535];

			int len=0;
		    while ((len = is.read(buffer)) != -1) {
		        baos.write(buffer, 0, len);
		    }
		    baos.flush();

		    // The first 118 bytes are stored in reverse order
		    byte[] data = baos.toByteArray();
		    // The read buffer doubles as scratch space for the reversal; the resource must hold at
		    // least 118 bytes, or indexing data throws ArrayIndexOutOfBoundsException.
		    for(int i=0 ; i<118 ; ++i) {
		    	buffer[118-i-1] = data[i];
		    }
		    for(int i=0 ; i<118 ; ++i) {
		    	data[i] = buffer[i];
		    }
		    // decodeByteArray returns null if the restored bytes do not form a decodable image.
		    ret = BitmapFactory.decodeByteArray(data, 0, data.length); 
		}
		return ret;
	}
}
