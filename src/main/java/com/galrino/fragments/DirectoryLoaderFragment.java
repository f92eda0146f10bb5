/*
 * Shows folders in a grid. onViewCreated sets the grid up, attaches a FoldersAdapter backed by
 * mFoldersList and starts a FoldersLoader. onLoadFinished refills that same list and refreshes the
 * adapter. A tap passes the Folder at that position to the hosting activity through
 * OnFolderClickListener, which onAttach requires the activity to implement. Layout and view ids
 * are looked up by type and name through FakeR.
 */
package com.galrino.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galrino.FakeR;
import com.galrino.adapters.FoldersAdapter;
import com.galrino.entity.Folder;
import com.galrino.loaders.FoldersLoader;

import java.util.ArrayList;
import java.util.List;

import utils.ScreenUtils;

public class DirectoryLoaderFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<Folder>> {
	
	// This is the Adapter being used to display the list's image items.
	private FoldersAdapter ia;
	/**
	 * Loader id passed to initLoader; onCreateLoader ignores it.
	 */
	private static final int CURSORLOADER_FOLDERS = 0;
	public static final int NOLIMIT = -1;
	
	public final static String MAX_IMAGES_KEY = "MAX_IMAGES";
	public final static String WIDTH_KEY = "WIDTH";
	public final static String HEIGHT_KEY = "HEIGHT";
	public final static String QUALITY_KEY = "QUALITY";
	
	
	private Cursor imagecursor, actualimagecursor;
	private int image_column_index, actual_image_column_index, image_column_orientation, orientation_column_index;
	private ImageLoader imageLoader;
	private ArrayList<Folder> mFoldersList;
	private ProgressDialog progress;
	private GridView gridView;
	private int colWidth;
	private int paddingSize;
	private SparseBooleanArray checkStatus = new SparseBooleanArray();
	private boolean shouldRequestThumb = true;
	private int selectedColor = 0xff32b2e1;
	private FakeR fakeR;
	private OnFolderClickListener mFolderClickListener;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	private static int DISK_IMAGECACHE_QUALITY = 79;
	
	public interface OnFolderClickListener{
		void onFolderClicked(Folder folder);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement OnFolderClickListener, or this cast throws
		// ClassCastException.
		mFolderClickListener = (OnFolderClickListener) activity;
		fakeR = new FakeR(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fakeR = new FakeR(getActivity());
		// Passes false to inflate because the framework adds the fragment's view to the container
		// itself.
		int layoutId = fakeR.getId("layout", "multiselectorgrid"); 
		return inflater.inflate(layoutId, container, false);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		imageLoader = ImageLoader.getInstance();
		
		Activity activity = getActivity();
		Display display = activity.getWindowManager().getDefaultDisplay();
		
	    int width;

	    width = display.getWidth();  // deprecated
	    
	    // A quarter of the screen width, so a 1080-pixel display gives 270.
	    colWidth=width/4;
		
		gridView = (GridView) view.findViewById(fakeR.getId("id", "gridview"));
		gridView.setOnItemClickListener(this);
		
		mFoldersList = new ArrayList<Folder>();
		
		// This value is the column count: 2 in portrait and 3 in landscape. The same number is
		// passed to the adapter.
		if(ScreenUtils.isPortrait(getActivity())){
			paddingSize = 2;
			gridView.setNumColumns(paddingSize);
		}else{
			paddingSize = 3;
			gridView.setNumColumns(paddingSize);
		}
		
		// The adapter keeps this list instance, so onLoadFinished must change the list in place
		// for new data to appear.
		ia = new FoldersAdapter(activity, fakeR, mFoldersList, paddingSize, getActivity().getActionBar().getHeight());
		gridView.setAdapter(ia);
		
		// Keeps loading images while scrolling but pauses during flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
		gridView.setOnScrollListener(listener);
		
		LoaderManager.enableDebugLogging(false);
		// Reuses an existing loader with this id if there is one, and otherwise calls
		// onCreateLoader; results arrive in onLoadFinished.
		getLoaderManager().initLoader(CURSORLOADER_FOLDERS, null, this);
	    
		// The dialog is only configured here and is not shown by this method.
		progress = new ProgressDialog(activity);
		progress.setTitle("Processing Images");
		progress.setMessage("This may take a few moments");
		
	}

	@SuppressLint("NewApi") @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Folder folder = ia.getItem(position);
		mFolderClickListener.onFolderClicked(folder);
	}
	
	@Override
    public Loader<List<Folder>> onCreateLoader(int cursorID, Bundle args) {
        // This is called when a new Loader needs to be created.  This
        // fragment only has one Loader, so we don't care about the ID.
    	return new FoldersLoader(getActivity());
    }

    @Override
	public void onLoadFinished(Loader<List<Folder>> loader, List<Folder> foldersList) {
    	// The list is cleared and refilled rather than replaced, so the adapter's reference stays
    	// valid. notifyDataSetChanged then redraws the grid.
    	mFoldersList.clear();
    	mFoldersList.addAll(foldersList);
    	ia.notifyDataSetChanged();
    }

    /**
     * Does nothing, so the grid keeps the last loaded folders.
     */
    @Override
    public void onLoaderReset(Loader<List<Folder>> loader) {
    }
    
    private String getImageName(int position){
    	// Moves the cursor to the row before reading it; any read failure is swallowed and null is
    	// returned.
    	actualimagecursor.moveToPosition(position);
    	String name = null;
    	try {
    		name = actualimagecursor.getString(actual_image_column_index);
    	} catch (Exception e) {
    	}

    	return name;
    }

    private int getImageRotation(int position){
    	// Reads the orientation column for the row, returning 0 if the read throws.
    	actualimagecursor.moveToPosition(position);
    	int rotation = 0;
    	try {
    		rotation = actualimagecursor.getInt(orientation_column_index);
    	} catch (Exception e) {
    	}

    	return rotation;
    }

    public boolean isChecked(int position) {
    	// Positions that were never set read as false.
    	return checkStatus.get(position);
    }


}
