/*
 * Feeds a grid of image folders, with paddingSize empty placeholder cells in front of the real
 * items. Every position is shifted by paddingSize: placeholders use view type 0, are disabled and
 * have no item, and the folder at list index i sits at position i + paddingSize. Each folder cell
 * is square, cellWidth on each side, and shows the name, the item count, an icon, and a thumbnail
 * loaded asynchronously through the shared ImageLoader from the MediaStore image id.
 */
package com.galrino.adapters;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galrino.FakeR;
import com.galrino.MultiImageChooserActivity;
import com.galrino.entity.Folder;

import java.util.List;

import utils.ScreenUtils;

public class FoldersAdapter extends ArrayAdapter<Folder>
{
    /**
     * Number of leading placeholder cells; getCount, getItem, getItemViewType and isEnabled all
     * shift by it.
     */
    private int paddingSize;
    private int actionBarHeight;

    /**
     * Base content URI; each folder's image id is appended to build its thumbnail URI.
     */
    private Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private final FakeR fakeR;

    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    private int cellWidth;

    public FoldersAdapter(Context context, FakeR f, List<Folder> items, int pSize, int actionBarHeight)
    {
        super(context, f.getId("layout", "folder_cell"), items);
        fakeR = f;
        paddingSize = pSize;
        this.actionBarHeight = actionBarHeight;
        imageLoader = ImageLoader.getInstance();

        // Shared by all thumbnails: the "back" drawable shows while loading or for an empty URI.
        // Bitmaps are downsampled by powers of two, cached in memory, disk-cached per
        // MultiImageChooserActivity.useDiscCache, and rotated per EXIF.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(fakeR.getId("drawable", "back")) // resource or drawable
        .showImageForEmptyUri(fakeR.getId("drawable", "back")) // resource or drawable
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .cacheInMemory(true)
        .cacheOnDisk(MultiImageChooserActivity.useDiscCache)
        .considerExifParams(true)
        .displayer(new SimpleBitmapDisplayer()) // default
        .build();

        cellWidth = ScreenUtils.getFolderCellWidth(context);
    }

    /**
     * Check if item particular item enabled
     */
    @Override
    public boolean isEnabled(int position)
    {
        // Placeholder positions 0 to paddingSize-1 cannot be clicked.
        return position >= paddingSize;
    }

    @Override
    public int getCount() 
    {
        // For example, 3 folders with paddingSize 2 give a count of 5.
        return super.getCount() + paddingSize;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types keep the list from handing a placeholder view to a folder row or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) 
    {
        return (position < paddingSize) ? 0 : 1;   
    }

    @Override
    public Folder getItem(int position) 
    {
        // With paddingSize 2, position 2 returns folder 0, and positions 0 and 1 return null.
        return getItemViewType(position) == 1 ? super.getItem(position - paddingSize) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        if(getItemViewType(position) == 0)
        {
            // Placeholders are inflated anew each time, and any convertView is ignored.
            convertView = LayoutInflater.from(getContext()).inflate(fakeR.getId("layout", "emty_item"), parent, false);
        }
        else
        {
        	ViewHolder viewHolder;
        	
        	// A new cell gets square layout params and a cached ViewHolder; recycled cells reuse
        	// both.
        	if(convertView == null)
        	{
        		convertView = LayoutInflater.from(getContext()).inflate(fakeR.getId("layout", "folder_cell"), parent, false);
        		convertView.setLayoutParams(new AbsListView.LayoutParams(
        				cellWidth,
                        cellWidth));
        		
        		viewHolder = new ViewHolder(convertView, fakeR);
        		convertView.setTag(viewHolder);
        	}
        	else 
        		viewHolder = (ViewHolder)convertView.getTag();
        	
        	// getItem already subtracts paddingSize, so the raw position is passed.
        	Folder currentFolder = getItem(position);
        	
        	viewHolder.filesCount.setText(Integer.toString(currentFolder.getItemsCounter()));
        	viewHolder.folderName.setText(currentFolder.getName());
        	
        	// Only a folder named exactly "Camera" gets the camera icon; all others get the folder
        	// icon.
        	if(currentFolder.getName().equals("Camera"))
        	{
        		viewHolder.folderIcon.setImageResource(fakeR.getId("drawable", "ic_camera"));
        	}else
        		viewHolder.folderIcon.setImageResource(fakeR.getId("drawable", "ic_folder"));
        	
        	Uri selUri = Uri.withAppendedPath(sourceUri, Long.toString(currentFolder.getImageId()));

    		// The tag holds the URI last requested for this view, so rebinding the same folder
    		// starts no new load, while a recycled view now showing another folder does.
    		if (viewHolder.albumPhoto.getTag() == null || !viewHolder.albumPhoto.getTag().equals(selUri.toString())) {
    			viewHolder.albumPhoto.setTag(selUri.toString());
    			// The listener switches the view to CENTER_CROP once a bitmap arrives.
    			imageLoader.displayImage(selUri.toString(), viewHolder.albumPhoto, options, 
    					new QuickImageAdapter.AnimateFirstDisplayListener());
    		}
        }    
        return convertView;
    }    
    
    /**
     * Caches the four child views so that findViewById runs only when a cell is inflated.
     */
    public static final class ViewHolder
    {
    	private final ImageView albumPhoto;
    	private final ImageView folderIcon;
    	
    	private final TextView folderName;
    	private final TextView filesCount;
    	
    	private ViewHolder(final View view, final FakeR f)
    	{
    		albumPhoto = (ImageView) view.findViewById(f.getId("id", "albumPhoto"));
    		folderIcon = (ImageView) view.findViewById(f.getId("id", "folderIcon"));
    		folderName = (TextView) view.findViewById(f.getId("id", "folderName"));
    		filesCount = (TextView) view.findViewById(f.getId("id", "filesCount"));
    	}
    }
    
}
