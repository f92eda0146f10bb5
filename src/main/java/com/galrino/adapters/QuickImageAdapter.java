/*
 * Shows MediaStore images from a Cursor in a grid, after paddingSize placeholder cells, and tracks
 * which images are selected and in what order. Selection is keyed by the row's _id. mChecked holds
 * each id's state, and itemsOrdered holds the selection order, which bindView shows as a 1-based
 * number badge with a colored border. Callers toggle rows with checkItem, and images whose file
 * path is a key in fileNames are marked checked whenever they are bound. Thumbnails load
 * asynchronously through ImageLoader into square cells, and placeholders shift every position as
 * they do in FoldersAdapter.
 */
package com.galrino.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galrino.FakeR;
import com.galrino.MultiImageChooserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import utils.ScreenUtils;

@SuppressLint("NewApi")
public class QuickImageAdapter extends CursorAdapter 
{	
    private int selectedColor = 0xFF32B2E1;
    private AnimateFirstDisplayListener imageLoadListener;
    private Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Maps _id to its checked state; an absent key counts as unchecked.
     */
    private Map<String, Boolean> mChecked = new HashMap<String, Boolean>();
    /**
     * Selected ids in selection order; an id's index + 1 is its badge number.
     */
    private ArrayList<String> itemsOrdered = new ArrayList<String>();
    /**
     * File paths, matched against the _data column, that count as selected; only whether a key
     * maps to a non-null value is tested.
     */
    private Map<String, Integer> fileNames = new HashMap<String, Integer>();
    private int actionBarHeight;
    private final FakeR fakeR;
    private DisplayImageOptions options;
    private int selectionColor;
    private ImageLoader imageLoader;
    private int paddingSize;
    private int cellWidth;

    public QuickImageAdapter(Context context, FakeR fakeR, Map<String, Integer> fileNames, int selColor, int pSize, int actionBarHeight) 
    {
        // Starts with no cursor, so the count is only paddingSize until a cursor is supplied.
        super(context, null, false);
        this.fakeR = fakeR;
        this.fileNames = fileNames;
        this.actionBarHeight = actionBarHeight;
        this.selectionColor = selColor;
        imageLoader = ImageLoader.getInstance();
        this.paddingSize = pSize;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(fakeR.getId("drawable", "back")) // resource or drawable
        .showImageForEmptyUri(fakeR.getId("drawable", "back")) // resource or drawable
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .cacheInMemory(true)
        .cacheOnDisk(MultiImageChooserActivity.useDiscCache)
        .considerExifParams(true)
        .displayer(new SimpleBitmapDisplayer()) // default
        .build();
        
        cellWidth = ScreenUtils.getImageCellWidth(context);
        imageLoadListener = new AnimateFirstDisplayListener();
    }
	
    /**
     * Check if item particular item enabled
     */
    @Override
    public boolean isEnabled(int position)
    {
        return position >= paddingSize;
    }

    @Override
    public int getCount() 
    {
        return super.getCount() + paddingSize;
    }

    @Override
    public int getViewTypeCount() 
    {
        return 2;
    }

    @Override
    public Object getItem(int position) 
    {
        // CursorAdapter returns the cursor moved to the shifted row; placeholders return null.
        return getItemViewType(position) == 1 ? super.getItem(position - paddingSize) : null;
    }

    @Override
    public int getItemViewType(int position) 
    {
        return (position < paddingSize) ? 0 : 1;   
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        LayoutInflater inflater = LayoutInflater.from(fakeR.getContext());

        // Placeholders are inflated anew, while real rows go to CursorAdapter with the shifted
        // position, which moves the cursor and calls newView or bindView.
        return getItemViewType(position) == 0 ? inflater.inflate(fakeR.getId("layout", "emty_item"), parent, false) :
            super.getView(position - paddingSize, convertView, parent);
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
    {
        LayoutInflater inflater = LayoutInflater.from(fakeR.getContext());
        View v = inflater.inflate(fakeR.getId("layout", "image_cell"), parent, false);
        // Size and selection styling are applied once per new view, and recycled views keep them.
        ViewHolder holder = new ViewHolder(v, fakeR, cellWidth, selectionColor);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) 
    {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The cursor must include the _id and _data columns.
        String _id = cursor.getString(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("_data"));

        Boolean isChecked;

        if(mChecked.get(_id) == null)
            isChecked = false;
        else
            isChecked = mChecked.get(_id);

        // A path listed in fileNames forces the row checked on every bind, whatever mChecked held
        // before.
        if(fileNames.get(name) != null)
        {
            isChecked = true;
            mChecked.put(_id, true);

            // The indexOf guard adds each id to the order only once across repeated binds.
            if(itemsOrdered.indexOf(_id) == -1)
            {
                itemsOrdered.add(_id);
            }
        }

        if (isChecked) 
        {
            holder.imageBorder.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.VISIBLE);
            // For example, the third selected id has index 2 and shows "3".
            holder.number.setText(Integer.toString(itemsOrdered.indexOf(_id) + 1));
        } 
        else 
        {
        	holder.imageBorder.setVisibility(View.GONE);
        	holder.number.setVisibility(View.GONE);
        }

        Uri selUri = Uri.withAppendedPath(sourceUri, _id);

        // The tag holds the _id shown, so a rebind of the same image starts no new load.
        if (holder.imageCell.getTag() == null || !holder.imageCell.getTag().equals(_id)) 
        {
            holder.imageCell.setTag(_id);
            // FIT_XY applies while the loading drawable shows, and the listener changes it to
            // CENTER_CROP on success.
            holder.imageCell.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage(selUri.toString(), holder.imageCell, options, new AnimateFirstDisplayListener());
        }
    }

    public boolean isItemChecked(String _id) 
    {
        return mChecked.get(_id) == null ? false : mChecked.get(_id);
    }
    
    public void checkItem(String _id) 
    {
        // Toggles the state. Unchecking removes the id from the order, and because _id is a String
        // this uses remove(Object), not an index. Later badges then shift down: removing a from
        // [a,b,c] makes b 1 and c 2.
        if(mChecked.get(_id) != null && mChecked.get(_id) )
        {
            mChecked.put(_id, false);
            itemsOrdered.remove(_id);
        } 
        else 
        {
            mChecked.put(_id, true);
            itemsOrdered.add(_id);
        }
    }

    public int getCheckedNumber(String _id) 
    {
        // Zero-based, and -1 when the id is not selected.
        return itemsOrdered.indexOf(_id);
    }
    
    /**
     * Reads the MediaStore ORIENTATION column for one image and returns -1 unless the query yields
     * exactly one row.
     */
    public static int getOrientation(Context context, Uri photoUri) 
    {
        Cursor cursor = context.getContentResolver().query(photoUri,
        new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        int orientation = -1;
        
        if (cursor.getCount() != 1) {
            cursor.close();
            return orientation;
        }
        
        cursor.moveToFirst();
        orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    } 
    
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    	@Override
    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
    	{
    		// A null bitmap leaves the loading drawable and FIT_XY as they were.
    		if (loadedImage != null) 
    		{
    			ImageView imageView = (ImageView) view;
    			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			imageView.setImageBitmap(loadedImage);
    		}
    	}
    }
    
    /**
     * The backgrounds of the border and the number must be GradientDrawables, because the
     * constructor casts them to restyle them in the selection color.
     */
    public static final class ViewHolder
    {
    	private final RelativeLayout parent;
    	private final ImageView imageCell;
    	private final ImageView imageBorder;
    	private final TextView number;
    	
    	private ViewHolder(final View view, final FakeR fakeR, final int cellWidth, int selectionColor)
    	{
    		imageCell = (ImageView) view.findViewById(fakeR.getId("id", "image"));
    		imageBorder = (ImageView) view.findViewById(fakeR.getId("id", "border"));
    		number = (TextView) view.findViewById(fakeR.getId("id", "number"));
    		parent = (RelativeLayout) view.findViewById(fakeR.getId("id", "parent"));
    		
    		// Makes the cell's root square, cellWidth on each side.
    		parent.setLayoutParams(new RelativeLayout.LayoutParams(
    				cellWidth,
                    cellWidth));
    		
    		((GradientDrawable)imageBorder.getBackground()).setStroke(ScreenUtils.dpToPx(view.getContext(), 3), selectionColor);
            ((GradientDrawable)imageBorder.getBackground()).setColor(Color.TRANSPARENT);
            
            ((GradientDrawable)number.getBackground()).setStroke(ScreenUtils.dpToPx(view.getContext(), 0), selectionColor);
            ((GradientDrawable)number.getBackground()).setColor(selectionColor);
    	}
    }
}
