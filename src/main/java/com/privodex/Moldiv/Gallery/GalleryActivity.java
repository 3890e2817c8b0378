/*
 * Lets the user pick photos from the device's MediaStore image library to fill the slots of the
 * cached or current layout, then starts another activity. onCreate loads every image into
 * GalleryUtils' static bucket_list and picture_list, grouped by bucket name. It builds
 * GalleryUtils.cell_list with one cell per slot and wires up a folder list (phone) or folder grid
 * (tablet), a photo grid and a horizontal strip of cells. Tapping a folder shows its photos, and
 * tapping a photo animates a copy into the selected cell before filling it. Listeners share
 * GalleryUtils.selected_cell, selected_folder and cell_list, and most of them ignore input while
 * the static Common.isAnimationWorking is true. finish(boolean) resolves the target activity from
 * intent extras, settles the cached layout state, and releases adapters and cached bitmaps before
 * leaving.
 */
package com.privodex.Moldiv.Gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Gallery.sub.CellListUtils;
import com.privodex.Moldiv.Gallery.sub.FolderGridAdapter;
import com.privodex.Moldiv.Gallery.sub.FolderListAdapter;
import com.privodex.Moldiv.Gallery.sub.FolderPictureAdapter;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Gallery.sub.HorizontialPhotoListAdapter;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.Layout.LayoutType;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutThumbnailCreator;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.Main.sub.HorizontialListView;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.SystemStringSize;

import java.util.ArrayList;

/**
 * Implements DeleteIconListener so the cell strip's adapter can report a tapped delete icon
 * through setOnDeleteIconListener.
 */
public class GalleryActivity extends Activity implements HorizontialPhotoListAdapter.DeleteIconListener {
	
	/**
	 * Root layout; the floating copy of a tapped photo and the exit screenshot are both added to
	 * it.
	 */
	private RelativeLayout gallery_full_layout;

	private GridView photo_gridview;
	private ListView folder_listview;
	private GridView folder_gridview;
	/**
	 * Strip with one item per entry of GalleryUtils.cell_list; its single_size and mCurrentX set
	 * where the fly-in animation ends.
	 */
	private HorizontialListView cell_listview;
	
	private RelativeLayout gallery_navi_folders;
	private RelativeLayout gallery_navi_items;
	private LinearLayout navi_item_layout;
	private TextView navi_folder_but;
	private TextView navi_folder_txt;
	private TextView navi_item_txt;
	private TextView navi_item_count_txt;
	
	private TextView cell_count_msg;
	private ImageView cell_apply_button;
	
	private FolderPictureAdapter picture_adapter;
	private FolderListAdapter folder_listAdapter;
	private FolderGridAdapter folder_gridAdapter;
	private HorizontialPhotoListAdapter horizontialPhotoListAdapter;
	
	/**
	 * Set when a photo is added or removed; while true, leaving by back or the folder button asks
	 * for confirmation first.
	 */
	private boolean isChangedState = false;
	
	/**
	 * Layout type read in setCellInfo; it stays null when no layout is found. Stitch and Collage
	 * reshape the cell list, and Stitch also gates the apply button.
	 */
	private Layout.LayoutType type;
	
	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		
		// Tablets use their own layout and keep any orientation, and their grid column counts are
		// recomputed in onConfigurationChanged; phones are locked to portrait.
		if ( Common.isTablet ) {
			setContentView ( R.layout.gallery_activity_tablet );
		} else {
			setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			setContentView ( R.layout.gallery_activity );
		}
		
		getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		// Fills GalleryUtils.bucket_list and picture_list first, so both are populated before any
		// adapter is built or a folder tap reads them.
		getPictureList();
		
		photo_gridview = ( GridView ) findViewById ( R.id.photo_gridview );
		picture_adapter = new FolderPictureAdapter ( this );
		
		photo_gridview.setNumColumns ( FolderPictureAdapter.COLUMN_COUNT );
		photo_gridview.setAdapter(picture_adapter);
		photo_gridview.setOnItemClickListener(picture_listener);
		
		gallery_navi_folders = ( RelativeLayout ) findViewById ( R.id.gallery_navi_folders );
		gallery_navi_items = ( RelativeLayout ) findViewById ( R.id.gallery_navi_items );
		navi_item_layout = ( LinearLayout ) findViewById ( R.id.navi_item_layout );
		navi_folder_but = ( TextView ) findViewById ( R.id.navi_folder_but );
		navi_folder_txt = ( TextView ) findViewById ( R.id.navi_folder_txt );
		navi_item_txt = ( TextView ) findViewById ( R.id.navi_item_txt );
		navi_item_count_txt = ( TextView ) findViewById ( R.id.navi_item_count_txt );
		
		// Only the folder button and the item title area get navigationTouch_listener, which gives
		// press feedback and acts on release.
		gallery_navi_items.setOnTouchListener ( Util.none_listener );
		navi_folder_but.setOnTouchListener ( navigationTouch_listener );
		navi_item_layout.setOnTouchListener ( navigationTouch_listener );
		
		// View sizes are only known after layout, so this waits for the first global layout pass
		// and removes itself so it runs once.
		ViewTreeObserver vto = navi_item_layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @SuppressWarnings("deprecation")
			@Override
	        public void onGlobalLayout() {
	            // code to set width to required view...
	        	OSVersionException.removeOnGlobalLayoutListener ( navi_item_layout, this );
	        	
	    		DisplayMetrics dm = getResources ().getDisplayMetrics ();
	    		
	    		int butW = navi_item_layout.getWidth ();
	    		// Each title may use the screen width minus 2.2 button widths; a 1080px screen
	    		// with a 200px button gives 1080 - 440 = 640px.
	    		int textW = ( int ) ( dm.widthPixels - butW * 2.2f );
	    		navi_folder_txt.setMaxWidth ( textW );
	    		navi_item_txt.setMaxWidth ( textW );
	    		
	    		// Top padding grows by the item bar's height, so with a left padding of 8 and a
	    		// bar height of 100 the first row starts at 108. clipToPadding false lets rows
	    		// keep drawing inside that padding as they scroll.
	    		int side = photo_gridview.getPaddingLeft ();
	    		photo_gridview.setClipToPadding ( false );
	    		photo_gridview.setPadding ( side, navi_item_layout.getHeight () + side, side, side );
	        }
	    });
		
		gallery_full_layout = ( RelativeLayout ) findViewById ( R.id.gallery_full_layout );
		
		if ( Common.isTablet ) {
			folder_gridview = ( GridView ) findViewById ( R.id.folder_gridview );
			folder_gridAdapter = new FolderGridAdapter ( this );
			
			folder_gridview.setNumColumns ( FolderGridAdapter.COLUMN_COUNT );
			folder_gridview.setAdapter ( folder_gridAdapter );
			folder_gridview.setOnItemClickListener ( folder_listener );
		} else {
			folder_listview = ( ListView ) findViewById ( R.id.folder_listview );
			folder_listAdapter = new FolderListAdapter ( this );
			
			folder_listview.setAdapter ( folder_listAdapter );
			folder_listview.setOnItemClickListener ( folder_listener );
		}
		
		cell_apply_button = ( ImageView ) findViewById ( R.id.cell_apply_button );
		cell_apply_button.setOnClickListener ( apply_listener );
		
		// Defaults to cell 0 when the extra is absent; the value becomes
		// GalleryUtils.selected_cell, the cell the next photo fills, and -1 means no cell is
		// selected.
		int pos = 0;
		if ( getIntent ().hasExtra ( "SelectedSlot" ) )
			pos = getIntent ().getExtras ().getInt ( "SelectedSlot" );
		
		GalleryUtils.selected_cell = pos;
		
		// If no layout is found, setCellInfo skips its work but setCellCountText dereferences the
		// null layout; that exception, or any other here, sends the user to MainActivity and
		// finishes this activity.
		try {
			setCellInfo ();
			
			cell_count_msg = ( TextView ) findViewById ( R.id.cell_count_msg );
			ViewTreeObserver cellCountMsgVto = cell_count_msg.getViewTreeObserver();
			// The count message's text size is set once, after it has been laid out.
			cellCountMsgVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener ( cell_count_msg, this );
					
					SystemStringSize.setGallerySelectedMsgSize(cell_count_msg, GalleryActivity.this);
				}
			});
			cell_count_msg.setText ( setCellCountText () );
		} catch ( Exception e ) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			
			finish();
		}
		
		
		
		horizontialPhotoListAdapter = new HorizontialPhotoListAdapter(this);
		horizontialPhotoListAdapter.setDelegate ( this );
		
		cell_listview = ( HorizontialListView ) findViewById ( R.id.cell_listview );
		cell_listview.setAlign ( HorizontialListView.LIST_ALIGN.LEFT );
		cell_listview.setAdapter ( horizontialPhotoListAdapter );
		cell_listview.setOnItemClickListener ( cell_listener );
		
		// Gives the strip a start position two cells before the selected one; selected cell 5
		// gives 3, and cell 0 gives -2.
		cell_listview.isMove = true;
		cell_listview.move_position = GalleryUtils.selected_cell - 2;
		
		// The flag is static, so it is reset here; a value left true would make every listener
		// below ignore input.
		Common.isAnimationWorking = false;
	}
	
	/**
	 * Rebuilds GalleryUtils.cell_list from the cached layout when getCachedLayoutNumber is not -1,
	 * and from the current layout otherwise. Each slot gets a cell with normal and selected
	 * 120-pixel thumbnails. Stitch and Collage lists are then compacted and padded, and the apply
	 * button is refreshed.
	 */
	private void setCellInfo () {
		if ( !GalleryUtils.cell_list.isEmpty () )
			GalleryUtils.cell_list.clear ();
		
		Layout itemLayout;

		int cachedLayoutNum = LayoutManager.sharedInstance().getCachedLayoutNumber();
		if(cachedLayoutNum != -1)
		{
			itemLayout = LayoutManager.sharedInstance().layoutAt(cachedLayoutNum);
		}else
		{
			itemLayout = LayoutManager.sharedInstance().getCurrentLayout();
		}

		if ( itemLayout != null ) {
			type = itemLayout.getType ();
			
			int slotCounts = itemLayout.getNumberOfSlots ();
			
			for ( int i = 0; i < slotCounts; i++ ) {
				GalleryUtils.cell_list.add ( i, new CellListUtils () );
				
				// An image key of 0 marks an empty slot; any other key copies that image's source
				// info into the cell, so pictures already placed show up again.
				int imgKey = SlotManager.sharedInstance ().getSlot ( i ).getImageKey ();
				if ( imgKey != 0 ) {
					PictureInfo info = ImageManager.sharedInstance ().getImage ( imgKey ).getSourceInfo ();
					GalleryUtils.cell_list.get ( i ).setPictureInfo ( info );
					GalleryUtils.cell_list.get ( i ).setImageKey ( imgKey );
				}
				
				Bitmap onThumb = LayoutThumbnailCreator.createLayoutThumbnail( itemLayout, LayoutThumbnailCreator.ThumbnailType.ALBUM_NORMAL, i, 120 );
				Bitmap offThumb = LayoutThumbnailCreator.createLayoutThumbnail( itemLayout, LayoutThumbnailCreator.ThumbnailType.ALBUM_SELECTED, i, 120 );
				
				GalleryUtils.cell_list.get ( i ).setCellBitmap ( true, onThumb );
				GalleryUtils.cell_list.get ( i ).setCellBitmap ( false, offThumb );
			}
			
			boolean isNoSelected = false;
			if ( GalleryUtils.selected_cell == -1 ) isNoSelected = true;
			
			// For Stitch and Collage, empty cells are dropped so filled ones pack to the front,
			// then empty cells pad the list to 9 entries. With 4 slots where only slots 1 and 3
			// are filled, the list becomes [slot 1, slot 3] plus 7 empty cells. If nothing was
			// selected (-1), selection moves to the first empty cell: index 2 here, capped at 8.
			if ( type == LayoutType.Stitch || type == LayoutType.Collage ) {
				ArrayList<CellListUtils> deleteList = new ArrayList<CellListUtils> ();
				for ( CellListUtils item : GalleryUtils.cell_list ) {
					if ( !item.hasPicturePath() )
						deleteList.add ( item );
				}
				
				GalleryUtils.cell_list.removeAll ( deleteList );
				if ( isNoSelected ) GalleryUtils.selected_cell = GalleryUtils.cell_list.size () > 8 ? 8 : GalleryUtils.cell_list.size ();
				
				// Starts at the current size, so nothing is added once the list already has 9 or
				// more cells.
				for ( int i = GalleryUtils.cell_list.size (); i < 9; i++ ) {
					GalleryUtils.cell_list.add ( i, new CellListUtils () );
					
					Bitmap onThumb = LayoutThumbnailCreator.createLayoutThumbnail( itemLayout, LayoutThumbnailCreator.ThumbnailType.ALBUM_NORMAL, i, 120 );
					Bitmap offThumb = LayoutThumbnailCreator.createLayoutThumbnail( itemLayout, LayoutThumbnailCreator.ThumbnailType.ALBUM_SELECTED, i, 120 );
					
					GalleryUtils.cell_list.get ( i ).setCellBitmap ( true, onThumb );
					GalleryUtils.cell_list.get ( i ).setCellBitmap ( false, offThumb );
				}
			}
			
			setApplyButtonState ();
		}
	}
	
	/**
	 * Only Stitch layouts change the button: the active image once any cell has a picture, the
	 * inactive one otherwise. Other types keep whatever image the button has.
	 */
	private void setApplyButtonState () {
		if ( type == LayoutType.Stitch ) {
			boolean hasPicture = false;
			for ( int i = 0; i < GalleryUtils.cell_list.size (); i++ ) {
				if ( GalleryUtils.cell_list.get ( i ).hasPicturePath() ) {
					hasPicture = true;
					break;
				}
			}
			
			if ( hasPicture )
				cell_apply_button.setImageResource ( R.drawable.gallery_load_apply_switch );
			else
				cell_apply_button.setImageResource ( R.drawable.gallery_load_apply_inactive );
		}
	}
	
	/**
	 * Queries the external image store for id, bucket name, date taken, file path and orientation,
	 * and walks the cursor from the last row to the first. Rows are grouped by bucket name.
	 * bucket_list keeps names in order of first appearance in that reversed walk, and picture_list
	 * maps each name to its pictures in the same order. Rows A1, B1, A2 are walked as A2, B1, A1,
	 * giving buckets [A, B], with A mapped to [A2, A1] and B to [B1].
	 */
	private void getPictureList () {
		if ( !GalleryUtils.bucket_list.isEmpty () )
			GalleryUtils.bucket_list.clear ();
		
		if ( !GalleryUtils.picture_list.isEmpty () )
			GalleryUtils.picture_list.clear ();
		
		String[] projection = new String[] {
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION
		};
		
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = getContentResolver ().query ( images, projection, "", null, "" );
		
		// moveToLast returns false when there are no rows; both lists then stay empty and the
		// cursor is still closed.
		if ( cur.moveToLast () ) {
			
			int bucketColumn = cur.getColumnIndex ( MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME );
			int dateColumn = cur.getColumnIndex ( MediaStore.Images.ImageColumns.DATE_TAKEN );
			int idColumn = cur.getColumnIndex ( MediaStore.Images.ImageColumns._ID );
			int pathColumn = cur.getColumnIndex ( MediaStore.Images.ImageColumns.DATA );
			int oriColumn = cur.getColumnIndex ( MediaStore.Images.ImageColumns.ORIENTATION );
			
			do {
				String bucket = cur.getString ( bucketColumn );
				String date = cur.getString ( dateColumn );
				long id_long = cur.getLong ( idColumn );
				String path = cur.getString ( pathColumn );
				int orientation = cur.getInt ( oriColumn );
				
				// A new bucket name gets its list created with its first picture, so every list in
				// picture_list holds at least one entry.
				if ( GalleryUtils.picture_list.containsKey ( bucket ) ) {
					GalleryUtils.picture_list.get ( bucket )
							.add ( new PictureInfo ( bucket, date, id_long, path, orientation ) );
				} else {
					GalleryUtils.bucket_list.add ( bucket );
					
					ArrayList<PictureInfo> temp = new ArrayList<PictureInfo> ();
					temp.add ( new PictureInfo ( bucket, date, id_long, path, orientation ) );
					
					GalleryUtils.picture_list.put ( bucket, temp );
				}
				
			} while ( cur.moveToPrevious () );
		}
		
		cur.close ();
	}

	/**
	 * Called by the strip's adapter with the tapped cell; it selects that cell and then clears it.
	 */
	@Override
	public void setOnDeleteIconListener(int position) {
		GalleryUtils.selected_cell = position;
		deletePictureListener();
	}
	
	/**
	 * Does nothing during an animation or when the selected cell is already empty. Otherwise it
	 * clears the path and sets the key to 0, which setCellInfo treats as empty. It then drops the
	 * adapter's cached image for that position and refreshes the strip, the count text and the
	 * apply button.
	 */
	private void deletePictureListener () {
		if ( !Common.isAnimationWorking ) {
			if ( GalleryUtils.cell_list.get ( GalleryUtils.selected_cell ).hasPicturePath() ) {
				isChangedState = true;
				
				GalleryUtils.cell_list.get ( GalleryUtils.selected_cell ).removePicturePath ();
				GalleryUtils.cell_list.get ( GalleryUtils.selected_cell ).setImageKey ( 0 );
				
				horizontialPhotoListAdapter.memRemovePosition ( GalleryUtils.selected_cell );
				horizontialPhotoListAdapter.notifyDataSetChanged ();
				
				cell_count_msg.setText ( setCellCountText () );
				cell_count_msg.invalidate ();
				
				setApplyButtonState ();
			}
		}
	}
	
	/**
	 * Counts filled cells against the layout's slot count, not against cell_list's size, which is
	 * 9 for padded Stitch and Collage lists. The singular string is used for 0 or 1. With 3 filled
	 * cells in a 4-slot layout, the text is the plural string formatted with 3, then " (", the max
	 * string formatted with 4, and ")".
	 */
	private String setCellCountText() {
		String result;
		
		int count = getCellPictureCount ();
		int layoutSlotCount;
        Layout itemLayout;

        // Uses the same cached-or-current lookup as setCellInfo, so the maximum describes the
        // layout the cells were built from.
        int cachedLayoutNumber = LayoutManager.sharedInstance().getCachedLayoutNumber();
        if(cachedLayoutNumber != -1)
        {
            itemLayout = LayoutManager.sharedInstance().layoutAt(cachedLayoutNumber);
        }else
        {
            itemLayout = LayoutManager.sharedInstance().getCurrentLayout();
        }
        layoutSlotCount = itemLayout.getNumberOfSlots();


		if ( count <= 1 )
			result = String.format ( getString ( R.string.cp_photo_count_singular ), count );
		else
			result = String.format ( getString ( R.string.cp_photo_count_plural ), count );
		
		result += " (";
		result += String.format ( getString ( R.string.cp_photo_max ), layoutSlotCount );
		result += ")";
		
		return result;
	}
	
	private int getCellPictureCount () {
		int count = 0;
		
		for ( int i = 0; i < GalleryUtils.cell_list.size (); i++ ) {
			if ( GalleryUtils.cell_list.get ( i ).hasPicturePath() )
				count++;
		}
		
		return count;
	}
	
	/**
 	* Data Listener
 	*/
	
	private OnItemClickListener folder_listener = new OnItemClickListener () {
		@Override
		public void onItemClick ( AdapterView<?> adapter, View v, int position, long id ) {
			if ( !Common.isAnimationWorking ) {
				// Positions are offset before the first folder: by FolderGridAdapter.HIDDEN_COLUMN
				// on tablets and by 1 on phones. Position 3 on a phone is folder 2, and results
				// below 0 are ignored.
				int item_position = Common.isTablet ? position - FolderGridAdapter.HIDDEN_COLUMN : position - 1;
				
				if ( item_position >= 0 ) {
					// Bitmaps cached under this key are recycled before the photo grid switches
					// folder.
					MemCache.memCache.recycleWithKey ( "FolderPictureGridAdapter" );
					
					setFolderPosition ( item_position );
					
					// The title comes from the folder's first picture, which always exists because
					// getPictureList creates each list with a picture.
					navi_item_txt.setText ( GalleryUtils.picture_list.get ( GalleryUtils.bucket_list.get ( item_position ) ).get ( 0 ).bucket );
					navi_item_count_txt.setText (
							" (" + GalleryUtils.picture_list.get ( GalleryUtils.bucket_list.get ( item_position ) ).size () + ")" );
					
					if ( Common.isTablet )
						folder_gridview.setVisibility ( View.INVISIBLE );
					else
						folder_listview.setVisibility ( View.INVISIBLE );
					
					photo_gridview.setVisibility ( View.VISIBLE );
					
					startAnimationItemPage ();
				}
			}
		}
	};
	
	private OnItemClickListener picture_listener = new OnItemClickListener() {
		@Override
		public void onItemClick ( AdapterView<?> adapter, View v, int position, long id ) {
			// Setting the animation flag before the animation starts drops any further taps until
			// the floating copy has been removed.
			if ( !Common.isAnimationWorking && position >= 0 && !GalleryUtils.checkBrokenImage ( position ) ) {
				Common.isAnimationWorking = true;
				isChangedState = true;
				
				addPhotoToListAnimation ( v, position );
			}
		}
	};
	
	private OnItemClickListener cell_listener = new OnItemClickListener () {
		@Override
		public void onItemClick ( AdapterView<?> adapter, View v, int position, long id ) {
			if ( !Common.isAnimationWorking ) {
				// Makes the tapped cell the target for the next photo; the refresh redraws the
				// selection.
				GalleryUtils.selected_cell = position;
				horizontialPhotoListAdapter.notifyDataSetChanged ();
			}
		}
	};
	
	/**
	 * Apply leaves through finish(false). For Stitch layouts it does nothing until some cell has a
	 * picture, matching the inactive image from setApplyButtonState.
	 */
	private OnClickListener apply_listener = new OnClickListener() {
		@Override
		public void onClick ( View v ) {
			if ( !Common.isAnimationWorking ) {
				cell_apply_button.setSelected(true);

				if ( type == LayoutType.Stitch ) {
					boolean hasPicture = false;
					for ( int i = 0; i < GalleryUtils.cell_list.size (); i++ ) {
						if ( GalleryUtils.cell_list.get ( i ).hasPicturePath() ) {
							hasPicture = true;
							break;
						}
					}

					if ( !hasPicture ) {
						return;
					}
				}

				finish ( false );
			}
		}
	};
	
	/**
	 * Dims the view to half alpha on press and acts on release only if the finger is still inside
	 * the view's visible rectangle. The folder button leaves the screen, and the item title
	 * returns from the photo grid to the folders. It returns false during an animation, so the
	 * event is not consumed.
	 */
	private OnTouchListener navigationTouch_listener = new OnTouchListener() {
		@Override
		public boolean onTouch ( View v, MotionEvent event ) {
			if ( !Common.isAnimationWorking ) {
				// Raw coordinates are compared with the view's global visible rectangle, so a
				// finger dragged off the view cancels the tap.
				int xpos =  (int) event.getRawX();
			    int ypos =  (int) event.getRawY();
				
			    Rect rect = new Rect();
			    v.getGlobalVisibleRect(rect);
			    
				switch ( event.getAction () ) {
					case MotionEvent.ACTION_DOWN:
						
						v.setAlpha ( 0.5f );
						
						break;
					case MotionEvent.ACTION_UP:
						
						if ( rect.contains ( xpos, ypos ) ) {
							if ( v.getId () == R.id.navi_folder_but ) {
								if ( isChangedState )
									createDialog( Common.DialogIndex.EscapeGallery ).show ();
								else
									finish ( true );
							} else {
								// Same return-to-folders steps as onBackPressed: refresh the
								// folder adapter, set selected_folder to -1, swap visibility and
								// animate the bars.
								if ( Common.isTablet ) ( ( FolderGridAdapter ) folder_gridview.getAdapter () ).notifyDataSetChanged ();
								else ( ( FolderListAdapter ) folder_listview.getAdapter () ).notifyDataSetChanged ();
								
								setFolderPosition ( -1 );
								
								if ( Common.isTablet )
									folder_gridview.setVisibility ( View.VISIBLE );
								else
									folder_listview.setVisibility ( View.VISIBLE );
								
								photo_gridview.setVisibility ( View.INVISIBLE );
								
								startAnimationFolderPage ();
							}
						}
						
						v.setAlpha( 1f );
						
						break;
					// Alpha follows whether the finger is inside, so the press highlight
					// disappears once the finger drags out.
					case MotionEvent.ACTION_MOVE:
						
						if ( rect.contains ( xpos, ypos ) )
							v.setAlpha ( 0.5f );
						else
							v.setAlpha ( 1.f );
						
						break;
				}
				
				return true;
			} else
				return false;
		}
	};
	
	/**
 	* Animations
 	*/
	
	private void addPhotoToListAnimation ( final View view, final int position ) {
		// Places a floating ImageView copy of the tapped thumbnail at the same spot, then scales
		// and moves it onto the selected cell of the strip. The tapped view must be an ImageView
		// holding a BitmapDrawable, because of the casts below.
		Common.isAnimationWorking = true;
		
		float x = view.getX () + view.getWidth () / 2;
		float y = view.getY () + view.getHeight () / 2;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams ( view.getWidth (), view.getHeight () );
		params.leftMargin = ( int ) view.getX ();
		params.topMargin = ( int ) view.getY ();
		
		final ImageView move_view = new ImageView ( GalleryActivity.this );
		move_view.setLayoutParams ( params );
		move_view.setImageBitmap ( ( ( BitmapDrawable ) ( ( ImageView ) view ).getDrawable () ).getBitmap () );
		move_view.setScaleType ( ImageView.ScaleType.CENTER_CROP );
		gallery_full_layout.addView ( move_view );
		
		Rect rect = new Rect ();
		cell_listview.getGlobalVisibleRect ( rect );
		
		float marginPixels = Util.changeDipToPixels ( GalleryActivity.this, 13 );
		float strokePixels = Util.changeDipToPixels ( GalleryActivity.this, 3 );
		
		// Target x is the selected cell's centre in the strip's content, minus the strip's scroll
		// and the start x, plus a 3dp stroke. With single_size 200, cell 2, mCurrentX 100, x 300
		// and a 6px stroke: 400 + 100 - 300 - 100 + 6 = 106.
		float bodyMoveTo_x = cell_listview.single_size * GalleryUtils.selected_cell + cell_listview.single_size / 2 - x - cell_listview.mCurrentX + strokePixels;
		float bodyMoveTo_y = rect.centerY () - y + strokePixels;
		
		// Shrinks the copy to the cell size minus a 13dp margin; single_size 200, a 26px margin
		// and a 348px-wide view give 174 / 348 = 0.5.
		float bodyScale_x = ( cell_listview.single_size - marginPixels ) / view.getWidth ();
		float bodyScale_y = ( cell_listview.single_size - marginPixels ) / view.getHeight ();
		
		// Duration in milliseconds is half the straight distance from the view centre to the
		// strip's top-left corner, clamped to 300..500. Offsets -300 and 800 give about 854 / 2 =
		// 427ms, while a distance of 400 gives 200, raised to 300.
		float x_xx = rect.left - x, x_yy = rect.top - y;
		long duration = ( long ) ( Math.sqrt ( x_xx * x_xx + x_yy * x_yy ) / 2 );
		if ( duration < 300 ) duration = 300;
		else if ( duration > 500 ) duration = 500;
		
		// The target cell's cached bitmap is dropped before the cell takes the new picture.
		horizontialPhotoListAdapter.memRemovePosition ( GalleryUtils.selected_cell );
		
		Animation scaleMoveAnimation = new ViewScaleTranslateAnimation ( move_view, bodyScale_x, bodyScale_y, bodyMoveTo_x, bodyMoveTo_y );
		scaleMoveAnimation.setInterpolator ( AnimationUtils.loadInterpolator ( getApplicationContext (), android.R.anim.decelerate_interpolator ) );
		scaleMoveAnimation.setDuration ( duration );
		scaleMoveAnimation.setAnimationListener ( new Animation.AnimationListener () {
			@Override
			public void onAnimationStart ( Animation animation ) {
			}
			
			@Override
			public void onAnimationRepeat ( Animation animation ) {
			}
			
			// Fills the target cell with the picture at position, sets its key to 0 and sets its
			// new-item flag, then lets GalleryUtils.countingSelectedCellPosition update the
			// selection before the strip refreshes.
			@Override
			public void onAnimationEnd ( Animation animation ) {
				int aniToggleDelay = 50;
				
				CellListUtils item = GalleryUtils.cell_list.get ( GalleryUtils.selected_cell );
				item.setPictureInfo ( GalleryUtils.getPictureInfo ( position ) );
				item.setImageKey ( 0 );
				item.setNewItemFlagOn ();
				
				GalleryUtils.countingSelectedCellPosition ();
				
				horizontialPhotoListAdapter.notifyDataSetChanged ();
				
				// If the new selection is within two cells of the strip's left or right visible
				// index, the copy is hidden and the strip scrolls so that cell sits one or two
				// places in. The cleanup delay then rises from 50 to 100ms. With left index 4 and
				// selection 5, 5 < 6, so the strip scrolls to 4 * single_size.
				if ( GalleryUtils.selected_cell < cell_listview.getLeftViewIndex () + 2 ) {
					move_view.setVisibility ( View.INVISIBLE );
					startExplorePurchasedAnimation ( true, GalleryUtils.selected_cell - 1 );
					aniToggleDelay = 100;
				} else if ( GalleryUtils.selected_cell > cell_listview.getRightViewIndex () - 2 ) {
					move_view.setVisibility ( View.INVISIBLE );
					startExplorePurchasedAnimation ( true, GalleryUtils.selected_cell - 2 );
					aniToggleDelay = 100;
				}
				
				cell_count_msg.setText ( setCellCountText () );
				cell_count_msg.invalidate ();
				
				setApplyButtonState ();
				
				// Created on the UI thread, so the message runs there. Input stays blocked until
				// the copy is removed and the flag is cleared; the call with false does nothing.
				Handler handler = new Handler () {
					@Override
					public void handleMessage ( Message msg ) {
						move_view.setImageBitmap ( null );
						gallery_full_layout.removeView ( move_view );
						
						startExplorePurchasedAnimation ( false, 0 );
						
						Common.isAnimationWorking = false;
					}
				};
				handler.sendEmptyMessageDelayed ( 0, aniToggleDelay );
			}
		} );
		move_view.startAnimation ( scaleMoveAnimation );
	}
	
	/**
	 * Only a true isScroll acts: it scrolls the strip to toPosition * single_size. The scroll is
	 * posted to the strip's message queue, so it runs after the current callback, including the
	 * refresh just requested.
	 */
	private void startExplorePurchasedAnimation ( boolean isScroll, final int toPosition ) {
		if ( isScroll ) {
			final int scrollX = cell_listview.single_size * toPosition;
			cell_listview.post ( new Runnable() {
				@Override
				public void run () {
					cell_listview.scrollTo ( scrollX );
				}
			} );
		}
	}
	
	/**
	 * Stores the folder index in GalleryUtils.selected_folder (-1 when the folder view is shown)
	 * and refreshes the photo grid.
	 */
	private void setFolderPosition ( int position ) {
		GalleryUtils.selected_folder = position;
		picture_adapter.notifyDataSetChanged ();
	}
	
	/**
	 * Set by finish(boolean), after which startAnimationItemPage no longer starts navigation
	 * animations.
	 */
	private boolean isFinished = false;
	
	/**
	 * Runs three 300ms animations together: the folder button fades, the item bar pushes in and
	 * becomes visible, and the folder title pushes out. The push-out listener keeps
	 * isAnimationWorking true while it runs and hides the folder bar when it ends.
	 */
	private void startAnimationItemPage () {
		if ( !isFinished ) {
			Animation fade_out = AnimationUtils.loadAnimation ( GalleryActivity.this, R.anim.gallerynavi_fade_out );
			fade_out.setDuration ( 300 );
			navi_folder_but.startAnimation ( fade_out );
			
			Animation push_in = AnimationUtils.loadAnimation ( GalleryActivity.this, R.anim.gallerynavi_push_left_in );
			push_in.setDuration ( 300 );
			gallery_navi_items.startAnimation ( push_in );
			
			gallery_navi_items.setVisibility ( View.VISIBLE );
			
			Animation push_out = AnimationUtils.loadAnimation ( GalleryActivity.this, R.anim.gallerynavi_push_left_out );
			push_out.setDuration ( 300 );
			push_out.setAnimationListener ( new Animation.AnimationListener () {
				@Override
				public void onAnimationStart ( Animation animation ) {
					Common.isAnimationWorking = true;
				}
				
				@Override
				public void onAnimationRepeat ( Animation animation ) {}
				
				@Override
				public void onAnimationEnd ( Animation animation ) {
					gallery_navi_folders.setVisibility ( View.INVISIBLE );
					
					Common.isAnimationWorking = false;
				}
			} );
			navi_folder_txt.startAnimation ( push_out );
		}
	}
	
	/**
	 * Reverse of startAnimationItemPage, with no isFinished check: the folder bar returns, and the
	 * item bar's push-out blocks input, then hides that bar.
	 */
	private void startAnimationFolderPage () {
		Animation fade_in = AnimationUtils.loadAnimation ( GalleryActivity.this, R.anim.gallerynavi_fade_in );
		fade_in.setDuration ( 300 );
		navi_folder_but.startAnimation ( fade_in );
		
		Animation push_in = AnimationUtils.loadAnimation ( GalleryActivity.this, R.anim.gallerynavi_push_right_in );
		push_in.setDuration ( 300 );
		navi_folder_txt.startAnimation ( push_in );
		
		gallery_navi_folders.setVisibility ( View.VISIBLE );
		
		Animation push_out = AnimationUtils.loadAnimation ( GalleryActivity.this, R.anim.gallerynavi_push_right_out );
		push_out.setDuration ( 300 );
		push_out.setAnimationListener ( new Animation.AnimationListener () {
			@Override
			public void onAnimationStart ( Animation animation ) {
				Common.isAnimationWorking = true;
			}
			
			@Override
			public void onAnimationRepeat ( Animation animation ) {}
			
			@Override
			public void onAnimationEnd ( Animation animation ) {
				gallery_navi_items.setVisibility ( View.INVISIBLE );
				
				Common.isAnimationWorking = false;
			}
		} );
		gallery_navi_items.startAnimation ( push_out );
	}
	
	/**
 	* Dialogs
 	*/
	
	private Dialog createDialog ( Common.DialogIndex index ) {
		// Only EscapeGallery builds a dialog, and any other index returns null to callers that
		// call show(). OK leaves without applying through finish(true); Cancel only dismisses.
		AlertDialog alertDialog = null;
		
		switch ( index ) {
			case EscapeGallery:
				alertDialog = new AlertDialog.Builder ( GalleryActivity.this ).setMessage (
						getString ( R.string.cp_discard_changes ) )
						.setPositiveButton ( getString ( R.string.jbiap_m_ok ), new DialogInterface.OnClickListener () {
							@Override
							public void onClick ( DialogInterface dialog, int which ) {
								finish ( true );
								
								dialog.dismiss ();
							}
						} ).setNegativeButton ( getString ( R.string.jbiap_m_cancel ), new DialogInterface.OnClickListener () {
							@Override
							public void onClick ( DialogInterface dialog, int which ) {
								dialog.dismiss ();
							}
						} ).create ();
				break;
			default:
				break;
		}
		
		return alertDialog;
	}
	
	/**
 	* Activity Control
 	*/
	
	@Override
	public void onBackPressed () {
		// Ignored during animations. From the photo grid it returns to the folders; from the
		// folders it leaves, asking first if cells changed.
		if ( !Common.isAnimationWorking ) {
			if ( photo_gridview.isShown () ) {
				if ( Common.isTablet ) ( ( FolderGridAdapter ) folder_gridview.getAdapter () ).notifyDataSetChanged ();
				else ( ( FolderListAdapter ) folder_listview.getAdapter () ).notifyDataSetChanged ();
				
				setFolderPosition ( -1 );
				
				if ( Common.isTablet )
					folder_gridview.setVisibility ( View.VISIBLE );
				else
					folder_listview.setVisibility ( View.VISIBLE );
				
				photo_gridview.setVisibility ( View.INVISIBLE );
				
				startAnimationFolderPage ();
			} else {
				if ( isChangedState )
					createDialog( Common.DialogIndex.EscapeGallery ).show ();
				else
					finish ( true );
			}
		}
	}
	
	/**
	 * isCancel true leaves without applying; false applies. On apply with a cached layout,
	 * MainActivity's static frame positions point at that layout, the cache is cleared, the layout
	 * is selected, and the target is asked to show navigation.
	 */
	private void finish ( boolean isCancel ) {
		isFinished = true;
		boolean shouldNaviShow = false;

		if(isCancel)
		{
			GalleryUtils.cancelled = true;
		}else
		{
			int cachedLayoutNum = LayoutManager.sharedInstance().getCachedLayoutNumber();
			if(cachedLayoutNum != -1)
			{
				MainActivity.cachedFrameItemPosition = -1;
				MainActivity.selectedFramePagePosition = 0;
				MainActivity.selectedFrameItemPosition = cachedLayoutNum;

				LayoutManager.sharedInstance().setCachedLayoutNumber(-1);
				LayoutManager.sharedInstance().selectLayout(cachedLayoutNum);
				shouldNaviShow = true;
			}
		}
		
		// The default is not package-qualified, and Class.forName needs a full binary name, so
		// without an extra the lookup fails and the catch falls back to EditActivity.class.
		String className = "EditActivity";
		if(isCancel)
		{
			if ( getIntent ().hasExtra( "ReturnActivity" ))
				className = getIntent ().getExtras ().getString( "ReturnActivity" );
		}else
		{
			if ( getIntent ().hasExtra( "ApplyActivity" ))
				className = getIntent ().getExtras ().getString( "ApplyActivity" );
		}
		
		Class<?> activity = null;
		
		try
		{
			activity =  Class.forName ( className );
			// The cached layout number is cleared whenever ReturnActivity names MainActivity, on
			// apply as well as cancel. If the extra is missing, nothing is cleared and the
			// resolved target is kept.
			if(MainActivity.class.getName().equalsIgnoreCase(getIntent().getStringExtra( "ReturnActivity" )))
			{
				MainActivity.cachedFrameItemPosition = -1;

				LayoutManager.sharedInstance().setCachedLayoutNumber(-1);
			}
		}catch ( Exception e )
		{
			Log.i("GalleryActivity - finish(boolean isCancel)", "classNotFoundException");
			activity = EditActivity.class;
		}
		
		Intent intent = new Intent ( this, activity );
		intent.putExtra( "ShouldShowNavi", shouldNaviShow);
		
		// A cancel turns EditActivity.shouldStitchScroll off before the target starts.
		if ( isCancel ) {
			EditActivity.shouldStitchScroll = false;
		}
		
		// A screenshot of the current screen is laid over the root, so what is shown stays the
		// same while adapters are detached and cached bitmaps recycled.
		ImageView screenShotView = new ImageView ( this );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		screenShotView.setLayoutParams ( params );
		
		Bitmap screenShot = takeScreenShot ();
		screenShotView.setImageBitmap ( screenShot );
		
		RelativeLayout baseLayout = ( RelativeLayout ) findViewById ( R.id.gallery_full_layout );
		baseLayout.addView ( screenShotView );
		
		cleanUpAdapter ();
		MemCache.memCache.recycleAll ();
		
		startActivity ( intent );
		finish ();
		
		// Set after startActivity and finish so that this transition replaces the default exit
		// animation.
		overridePendingTransition ( R.anim.fade_in, R.anim.push_down_out );
	}
	
	/**
	 * Detaches every adapter and drops its reference; the folder views are null-checked because
	 * only the grid (tablet) or the list (phone) exists.
	 */
	private void cleanUpAdapter () {
		photo_gridview.setAdapter ( null );
		picture_adapter = null;
		
		if ( folder_gridview != null ) {
			folder_gridview.setAdapter ( null );
			folder_gridAdapter = null;
		}
		
		if ( folder_listview != null ) {
			folder_listview.setAdapter ( null );
			folder_listAdapter = null;
		}
		
		cell_listview.setAdapter ( null );
		horizontialPhotoListAdapter = null;
	}
	
	/**
	 * Returns the root layout's drawing cache bitmap.
	 */
	private Bitmap takeScreenShot () {
		gallery_full_layout.buildDrawingCache ();
		
		return gallery_full_layout.getDrawingCache ();
	}
	
	/**
	 * On tablets the photo and folder grids take new column counts from refreshAdapterState and
	 * are redrawn; the strip is reset on every device.
	 */
	@Override
	public void onConfigurationChanged ( Configuration newConfig ) {
		super.onConfigurationChanged ( newConfig );
		
		if ( Common.isTablet ) {
			if ( photo_gridview != null ) {
				photo_gridview.setNumColumns ( picture_adapter.refreshAdapterState () );
				picture_adapter.notifyDataSetChanged ();
			}
				
			if ( folder_gridview != null ) {
				folder_gridview.setNumColumns ( folder_gridAdapter.refreshAdapterState () );
				folder_gridAdapter.notifyDataSetChanged ();
			}
		}
		
		cell_listview.reset();
	}
}
