/*
 * Drives a file-browser screen. The header holds the entry being shown, and the files list backs
 * the ListView. navigateFromFileEntry is the single path that replaces the listing: it fills it
 * inline for local entries and through ListChildItemsBackgroundTask for network shares. A tap
 * opens or enters an item. A long tap raises an action popup whose rows depend on the entry kind
 * and on the clipboard fields copyFileEntry and cutFileEntry. Paste, extract and download each
 * show a progress dialog and run an AsyncTask; the paste and extract tasks clear state and re-list
 * a folder in onPostExecute, and image and APK thumbnails come from the shared handler and are
 * cached by path.
 */
package com.solletro.efm.GUI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solletro.efm.Business.FileEntry;
import com.solletro.efm.Business.FileEntryTypes;
import com.solletro.efm.Business.FileManager;
import com.solletro.efm.Business.HomeDirectoryType;
import com.solletro.efm.Business.MemoryCache;
import com.solletro.efm.Business.NetworkShareFileEntry;
import com.solletro.efm.Business.SearchItemType;
import com.solletro.efm.Business.SearchParam;
import com.solletro.efm.Business.SearchResultFileEntry;
import com.solletro.efm.Business.SortType;
import com.solletro.efm.GUIHelper.FileManagerHeader;
import com.solletro.efm.R;
import com.google.android.gms.ads.InterstitialAd;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jcifs.smb.SmbFile;

public class FileExplorer extends BaseActivity {
	/* For AdMob */
	private static final String AD_UNIT_ID     = "ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitialAd;
	
	/**
	 * Options-menu identifiers. onCreateOptionsMenu uses each value as both the group and the item
	 * id, and onOptionsItemSelected switches on that id.
	 */
	private static final int CONTEXT_MENU_ADD_FOLDER   = 0x0;
	private static final int CONTEXT_MENU_PASTE       = 0x1;
	private static final int CONTEXT_MENU_SORT           = 0x2;
	private static final int CONTEXT_MENU_SEARCH    = 0x3;
	private static final int CONTEXT_MENU_STATICS     = 0x4;
	private static final int CONTEXT_MENU_INFO            = 0x5;
	
	/**
	 * Holds the entry currently on screen. Most actions read getCurrentFile() to decide where to
	 * act, and use isRoot() to tell whether it is the home list, where folder actions are refused.
	 */
	private FileManagerHeader header;
	private FileManagerHeader.OnHeaderActionListener headerListener;
	
	/**
	 * Wraps files, the same list instance it was built with. Code therefore mutates files and then
	 * calls notifyDataSetChanged instead of replacing the adapter.
	 */
	private ArrayAdapter<FileEntry> itemListAdapter;
	/**
	 * Rows of the current listing. Handler messages also carry an index into this list, which
	 * handleMessage resolves with files.get when the message is handled.
	 */
	private ArrayList<FileEntry> files = new ArrayList<FileEntry>();
	
	private ListView listViewFiles;
	
	/**
	 * Thumbnail and APK icon bitmaps keyed by the file's path. Filled by the handler, so a row
	 * drawn again later reuses the decoded bitmap instead of decoding the file again.
	 */
	private MemoryCache cache = new MemoryCache();
	
	/**
	 * Elapsed-realtime stamp of the last Back press that ended on the home list. onBackPressed
	 * compares new presses against it with a 500 ms window.
	 */
	private long lastPressedBackButton = 0L;
	
	/**
	 * Clipboard. The copy and cut actions each set one of these fields and null the other.
	 * performPaste prefers copyFileEntry if both are set, and each paste task clears both when it
	 * finishes.
	 */
	private FileEntry copyFileEntry = null;
	private FileEntry cutFileEntry = null;
	
	/**
	 * Stored when each progress dialog is shown, so the matching task can dismiss it from
	 * onPostExecute on the main thread.
	 */
	private AlertDialog dialogDecompress = null;
	private AlertDialog dialogPasteSingleFile = null;
	private AlertDialog dialogPasteDirectory = null;
	private AlertDialog dialogDownload = null;
	
	/**
	 * Shared by every network listing task. It is made non-cancelable in onCreate, so Back does
	 * not close it while children are being listed.
	 */
	private ProgressDialog progressDialogListFiles = null;
	/**
	 * Message.what codes for handler. Each message carries the target view in obj and the row's
	 * index into files in arg1.
	 */
	private static final int HANDLER_MESSAGE_DECODE_IMAGE = 0;
	private static final int HANDLER_MESSAGE_DECODE_APK = 1;
	private static final int HANDLER_MESSAGE_CALCULATE_DIR_SIZE = 2;
	
	 @Override
	 public void onBackPressed()
	 {
		 // A second press within 500 ms of a press that landed on the home list ends the activity,
		 // while a quick press anywhere else does nothing. Example: from a top-level folder, Back
		 // follows its '..' row to the home list, shows the toast and stamps the time. A press 300
		 // ms later finishes; a press 800 ms later takes the else branch and stamps again.
		 if ((SystemClock.elapsedRealtime() - lastPressedBackButton) <= 500L)
		 {
			 if (this.header.getCurrentFile().isRoot())
			 {				 
				 finish();
			 }
		 }
		 else
		 {
			 // Network roots and servers have no ".." row to follow, so Back returns them straight
			 // to the home list.
			 if (this.header.getCurrentFile().getFileType() != FileEntryTypes.FILETYPE_NETWORKSHARE_ROOT && 
					this.header.getCurrentFile().getFileType() != FileEntryTypes.FILETYPE_NETWORKSHARE_DEVICE)
			 {
				 if (this.header.getCurrentFile() instanceof SearchResultFileEntry)
				 {
					 /* If current directory is a search result, then navigate to the parent from which the search was performed */
					 navigateFromFileEntry(this.header.getCurrentFile().getParentRaw());
				 }
				 else // If current directory is not a search result then navigate to the parent directory
				 {
					 // Parent navigation reuses the '..' row of the current listing instead of
					 // computing a parent path. If the listing has no such row, nothing is
					 // navigated.
					 for (FileEntry entry : this.files)
					 {
						 if (entry.getDisplayName().equalsIgnoreCase(".."))
						 {
							 navigateFromFileEntry(entry);
							 break;
						 }
					 }
				 }
				 
				 // Checked after navigating, so the toast appears on arriving at the home list,
				 // and only that arrival stamps the time.
				 if (this.header.getCurrentFile().isRoot())
				 {
					 Toast.makeText(this, R.string.exit_notification, Toast.LENGTH_SHORT).show();
					 lastPressedBackButton = SystemClock.elapsedRealtime();
				 }
			 }
			 else // Otherwise go back to the home directories
			 {
				 this.navigateFromFileEntry(new FileEntry());
			 }
		 }
	 }
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
	     super.onCreate(savedInstanceState);
	     
	     setContentView(R.layout.main);
	     
	     // permitAll lifts StrictMode thread checks. Local listing in navigateFromFileEntry,
	     // deletion and handler-side image decoding all run on the main thread.
	     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	     StrictMode.setThreadPolicy(policy);
	     
	     header = (FileManagerHeader)findViewById(R.id.header);
	     listViewFiles = (ListView)findViewById(R.id.listViewFiles);
	     
	     // Starts on the home list. A default FileEntry stands for it, and its rows come from
	     // FileManager.getHomeDirectories rather than from listChildes.
	     header.navigate(new FileEntry());
	     
	     for (FileEntry entry : FileManager.getHomeDirectories())
	     {
	    	files.add(entry);
	     }
	     
	     // The adapter shares files, so later clear and add calls on files are what the list shows
	     // after notifyDataSetChanged.
	     itemListAdapter = new CustomArrayAdapter(this, R.layout.list_item_directory, files);
	     listViewFiles.setAdapter(itemListAdapter);
	     listViewFiles.setOnItemClickListener(this.itemClickListener);
	     listViewFiles.setOnItemLongClickListener(this.itemLongClickListener);
	     
	     progressDialogListFiles = new ProgressDialog(this);
	     progressDialogListFiles.setCancelable(false);
	     progressDialogListFiles.setMessage(this.getString(R.string.seach_network_folders));
	     	     
	     initFileManagerHeader();	     
	 }
	 
	 /**
	  * A tap opens or enters the tapped entry through openFileEntryItem.
	  */
	 private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	    {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    	{
	    		FileEntry entry = (FileEntry)parent.getItemAtPosition(position);
	    		openFileEntryItem(entry);	    		
	    	}
	    };

		/**
		 * A long tap shows the action popup. Returning true consumes the event, so no tap is
		 * delivered after it.
		 */
		private AdapterView.OnItemLongClickListener itemLongClickListener =  new AdapterView.OnItemLongClickListener()
	    {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				displayContextMenu((FileEntry)adapterView.getItemAtPosition(position));
				
	            return true;
			}
	    };
	     
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
	       menu.add(FileExplorer.CONTEXT_MENU_ADD_FOLDER, FileExplorer.CONTEXT_MENU_ADD_FOLDER, 0, R.string.add_folder).setIcon(R.drawable.add_folder);
	       menu.add(FileExplorer.CONTEXT_MENU_PASTE, FileExplorer.CONTEXT_MENU_PASTE, 0, R.string.str_paste).setIcon(R.drawable.paste);
	       
	       menu.add(FileExplorer.CONTEXT_MENU_SORT, FileExplorer.CONTEXT_MENU_SORT, 0, R.string.str_sort).setIcon(R.drawable.sort);
	       menu.add(FileExplorer.CONTEXT_MENU_SEARCH, FileExplorer.CONTEXT_MENU_SEARCH, 0, R.string.str_search).setIcon(R.drawable.search);
	       menu.add(FileExplorer.CONTEXT_MENU_STATICS, FileExplorer.CONTEXT_MENU_STATICS, 0, R.string.str_statics).setIcon(R.drawable.statics);
	       menu.add(FileExplorer.CONTEXT_MENU_INFO, FileExplorer.CONTEXT_MENU_INFO, 0, R.string.str_info).setIcon(R.drawable.info);	      
	       
	       return true;
	    }
	    
	    @Override
        public boolean onOptionsItemSelected(MenuItem item)
	    {
	    	switch(item.getItemId())
	        {
	        	// Creating a folder, searching and pasting all refuse to run on the home list,
	        	// which has no single directory to act in.
	        	case FileExplorer.CONTEXT_MENU_ADD_FOLDER: 
	        		if(this.header.getCurrentFile().isRoot())
	        		{
	        			this.displayError(this.getString(R.string.err_cannot_create_dir));
	        			return true;
	        		}
	        		// true marks entry as the target directory itself, not as an item inside it.
	        		createNewDirectory(this.header.getCurrentFile(), true);
	        	break;
	            
	        	case FileExplorer.CONTEXT_MENU_SEARCH: 
	        		if(this.header.getCurrentFile().isRoot())
	        		{
	        			this.displayError(this.getString(R.string.err_cannot_search));
	        			return false;
	        		}
	        		// null opens an empty search form.
	        		this.displaySearchDialog(null);
	        	break;
	        	
	        	case FileExplorer.CONTEXT_MENU_PASTE: 
	        		if(this.header.getCurrentFile().isRoot())
	        		{
	        			this.displayError(this.getString(R.string.str_cannot_paste));
	        			return true;
	        		}
	        		
	        		if(this.copyFileEntry == null && this.cutFileEntry == null)
	        		{
	        			this.displayError(this.getString(R.string.str_clipboard_empty));
	        			return true;
	        		}
	        		
	        		// true makes the paste task write into the current directory itself, instead
	        		// of next to a tapped row.
	        		performPaste(this.header.getCurrentFile(), true);
	        	break;
	        	
	        	case FileExplorer.CONTEXT_MENU_INFO: displayAboutDialog(); break;
	        	case FileExplorer.CONTEXT_MENU_SORT: displaySortDialog(); break;
	        }
	    	
	    	return false;
	    }
	    
	    private void initFileManagerHeader()
	    {
	    	// The home button returns to the home list by navigating to a default FileEntry.
	    	// Tapping the directory name does nothing.
	    	this.headerListener = new FileManagerHeader.OnHeaderActionListener()
	    	{
				@Override
				public void OnNavigateHome()
				{
					navigateFromFileEntry(new FileEntry());				
				}

				@Override
				public void OnCurrentDirectoryNamePressed()
				{
				}	
	    	};
	    	
	    	this.header.setOnHeaderActionListener(headerListener);
    }
    
	private void navigateFromFileEntry(FileEntry entry)
	{
		// The network-share home row is swapped for a fresh NetworkShareFileEntry, so each visit
		// lists the shares from scratch.
		if(entry.getHomeDirectoryType() == HomeDirectoryType.HOME_DIRECTORY_TYPE_NETWORK_SHARE)
		{
			entry = new NetworkShareFileEntry();
		}
		
		// The header is updated first and files is cleared before refilling. For network entries
		// the list stays empty until the task's onPostExecute adds the rows.
		this.header.navigate(entry);
		this.files.clear();
		
		
	    if(entry instanceof NetworkShareFileEntry)
	    {
	    	// Network children are listed in doInBackground, off the main thread. Local children
	    	// are listed inline below.
	    	ListChildItemsBackgroundTask backgroundTask = new ListChildItemsBackgroundTask((NetworkShareFileEntry)entry);
	        backgroundTask.execute();
	    }
	    else
	    {
	    	/*Navigate to new directory and list child items*/
	    	for(FileEntry item  : entry.listChildes())
	    	{
	    		this.files.add(item);
	    	}
	    	
	    	// setSelectionAfterHeaderView followed by setSelection(0) scrolls the refreshed list
	    	// back to the top.
	    	this.listViewFiles.setSelectionAfterHeaderView();
	    	this.itemListAdapter.notifyDataSetChanged();
	    	this.listViewFiles.setSelection(0);
	    }
	}
	
	private void displayItemDetails(FileEntry entry)
	{
	    LinearLayout rootView = (LinearLayout)this.findViewById(R.id.rootView);
	    DisplayMetrics dm = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    // The popup is sized from the screen. For a 1080 x 1920 pixel display it is round(972.0) =
	    // 972 wide and round(1056.0) = 1056 tall.
	    int popupWidth = Math.round(dm.widthPixels * 0.90f);
	    int popupHeight = Math.round(dm.heightPixels * 0.55f);
	    
	    final PopupWindow  window = new PopupWindow(getLayoutInflater().inflate(R.layout.dialog_details, null, false), popupWidth, popupHeight, true);
	    // A background drawable together with setOutsideTouchable lets a touch outside the popup
	    // close it.
	    window.setBackgroundDrawable(new BitmapDrawable());
	    window.setFocusable(true);
	    window.setOutsideTouchable(true);
	    window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	    
	    Button btnCloseWindow =  (Button)window.getContentView().findViewById(R.id.btnCloseWindow);
	    btnCloseWindow.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				window.dismiss();
			}
	    });
	    
	    ImageView ctx_file_icon = (ImageView)window.getContentView().findViewById(R.id.ctx_file_icon);
	    TextView ctx_file_name = (TextView)window.getContentView().findViewById(R.id.ctx_file_name);
	    ctx_file_icon.setImageResource(entry.getFileIconByMimeType());
	    if(entry.getFileObject() != null)
	    {
	    	ctx_file_name.setText(entry.getFileObject().getPath());
	    }
	    if(entry instanceof NetworkShareFileEntry)
	    {
	    	// The SMB path is written after the local path, so for a network entry it replaces any
	    	// local path set just above.
	    	ctx_file_name.setText(((NetworkShareFileEntry)entry).getSmbFile().getPath());
	    }
	    
	    final TextView file_detail_item_count = (TextView)window.getContentView().findViewById(R.id.file_detail_item_count);
	    TextView file_detail_modify_date = (TextView)window.getContentView().findViewById(R.id.file_detail_modify_date);
	    TextView file_detail_name = (TextView)window.getContentView().findViewById(R.id.file_detail_name);
	    TextView file_detail_type_name = (TextView)window.getContentView().findViewById(R.id.file_detail_type_name);
	    TextView file_detail_permission = (TextView)window.getContentView().findViewById(R.id.file_detail_permission);
	    final TextView file_detail_size = (TextView)window.getContentView().findViewById(R.id.file_detail_size);
	    
	    if(entry.isDirectory())
	    {
	    	file_detail_item_count.setText(entry.getItemCountOrType());
	    }
	    else
	    {
	    	file_detail_item_count.setText("-");
	    }	    
	    file_detail_permission.setText(entry.getFilePermissions());	    	    
	    file_detail_modify_date.setText(entry.getLastModifiedDate());	    
	    file_detail_name.setText(entry.getDisplayName());
	    
	    // The size shows a placeholder until the handler replaces it with getFullSize.
	    file_detail_size.setText(R.string.str_computing);
	    
	    // The handler looks the entry up again through this index in files, so the index is only
	    // right while files still holds the same listing.
	    final int fileItemIndex = this.files.indexOf(entry);
	    // The thread only posts a message. getFullSize itself runs inside handleMessage, on the
	    // main thread where handler was created.
	    Thread t = new Thread(new Runnable()
	    {
			@Override
			public void run()
			{
				Message msg = handler.obtainMessage();
	    	    msg.obj = file_detail_size;
	    	    msg.what = HANDLER_MESSAGE_CALCULATE_DIR_SIZE;
	    	    msg.arg1 = fileItemIndex;
	    	    
	    	    handler.sendMessage(msg);
			}	
	    });
	    t.start();	    

	    if(entry.isDirectory())
	    {
	    	file_detail_type_name.setText(R.string.str_directory);
	    }
	    else
	    {
	    	file_detail_type_name.setText(entry.getFileTypeDesc());
	    }
	}
	
	private void openFileEntryItem(FileEntry entry)
	{    	
    	// "No items" entries navigate to their raw parent, or to the home list when they have none.
    	// Other directories are entered, and files are opened.
    	if (entry.getFileType() == FileEntryTypes.FILETYPE_NO_ITEMS && entry.getParentRaw() == null)
    	{
    		navigateFromFileEntry(new FileEntry());    		
    	}
    	else if(entry.getFileType() == FileEntryTypes.FILETYPE_NO_ITEMS && entry.getParentRaw() != null)
    	{
    		navigateFromFileEntry(entry.getParentRaw());
    	}
    	else if(entry.isDirectory())
    	{
    		navigateFromFileEntry(entry);
    	}
    	else
    	{    		
    		openFile(entry);
    	}    		    	
	}

	
	private void displayCannotOpenFile(FileEntry entry)
	{
		// Used when an entry has no local File that could be handed to a viewer app.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.err_cannot_open_file);
		builder.setMessage(this.getString(R.string.str_cannot_open_2) + entry.getDisplayName() + " file!");
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                    }
                });
        
        builder.show();
	}
	
	private void displayInvalidDirFileName(String userInput)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.err_invalid_name);
		
		// Only an empty string and a single space count as empty. Any other text, including two
		// spaces, gets the invalid-name message instead.
		if(!userInput.equals("")  && !userInput.equals(" "))
		{
			builder.setMessage(userInput + getString(R.string.err_file_name_invalid));
		}
		else
		{
			builder.setMessage(R.string.err_file_name_empty);
		}
		
        builder.setCancelable(true);
        builder.setPositiveButton("OK", null);
        builder.show();
	}
	
	private void displayCannotCreateDirectory(String path)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.err_opp_failed);
		builder.setMessage(this.getString(R.string.err_cannot_create_directory) + path);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", null);
        builder.show();
	}
	
	private void displayError(String errorMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.err_opp_failed);
		builder.setMessage(errorMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",	null);
        builder.show();
	}
	
	private void displayNotification(String notification)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.message);
		builder.setMessage(notification);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",	null);
        builder.show();
	}
	
    /**
     * Depth-first removal: files are deleted as they are met, subdirectories are emptied by
     * recursion, and the directory itself is deleted last, because File.delete only removes an
     * empty directory. Individual delete results are ignored, and callers check exists()
     * afterwards.
     */
    private void deleteDirectory(File dirToRemove)
    {
        // listFiles returns null when the path is not a listable directory. In that case only the
        // path itself is deleted.
        if (dirToRemove.listFiles() != null)
        {
            for (File currentFile : dirToRemove.listFiles())
            {
            	if(currentFile.isFile())
            	{
                	currentFile.delete();
            	}
            	else
            	{
            		deleteDirectory(currentFile);
            	}
            }
        }

        dirToRemove.delete();
    }
	
	private void deleteRawFileDirectory(FileEntry entry)
	{
		File myFile = entry.getFileObject();
		boolean success = false;
		
		// A delete that throws on an SMB entry shows an error and stops. A delete that succeeds
		// sets success, and with no local File that result stands.
		if(entry instanceof NetworkShareFileEntry)
		{
			try
			{
				((NetworkShareFileEntry)entry).getSmbFile().delete();
				success = true;
			}
			catch(Exception e)
			{
				displayError(this.getString(R.string.err_cannot_delete_file));
				return;
			}
		}
		
		if (myFile != null)
		{
			// A local directory counts as deleted only if it no longer exists after the recursive
			// delete. A file counts as deleted by delete's own return value.
			if (myFile.isDirectory())
			{
				deleteDirectory(myFile);
				
				if(!myFile.exists())
				{
					success = true;
				}
				else
				{
					success = false;
				}
			}
			else
			{
			    success = myFile.delete();
			}
		}
		
		if(!success)
		{
			displayError(this.getString(R.string.err_cannot_delete_folder));
		}
		else
		{
			// On success the parent is listed again, so the deleted row disappears. An entry
			// without a parent leaves the listing as it is.
			if(entry.getParent() != null)
			{
				navigateFromFileEntry(entry.getParent());
			}
		}
	}
	
	/**
	 * Only asks for confirmation. Deletion happens in deleteRawFileDirectory when Yes is tapped;
	 * No or Back change nothing.
	 */
	private void deleteFileDirectory(final FileEntry entry)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_title);

		if(entry.isDirectory())
		{
		    builder.setMessage(this.getString(R.string.confirm_delete_part_1) + entry.getDisplayName() + this.getString(R.string.confirm_delete_part_2));
		}
		else
		{
			 builder.setMessage(this.getString(R.string.confirm_delete_single_file_part_1) + entry.getDisplayName() + this.getString(R.string.confirm_delete_single_file_part_2));
		}
		
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				FileExplorer.this.deleteRawFileDirectory(entry);
			}
		});
        
        builder.setNegativeButton(R.string.str_no, null);
        builder.show();
	}
	
	private void displayNoPermission(FileEntry entry)
	{
		// Shows nothing when the entry has no name or no parent, because the message names both.
		if(entry.getDisplayName() == null)
		{
			return;
		}
		
		if(entry.getParent() == null)
		{
			return;
		}
		
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.err_cannot_edit_item);
		 builder.setMessage(this.getString(R.string.err_cannot_delete_part_1) + entry.getDisplayName() + 
				 this.getString(R.string.err_cannot_delete_part_2) + entry.getParent().getDisplayName() + " directory!");
         builder.setCancelable(true);
         builder.setPositiveButton("OK",
                 new DialogInterface.OnClickListener() 
                 {
                     public void onClick(DialogInterface dialog, int id) 
                     {
                     }
                 });
         
         builder.show();
	}
	
	private void openFile(FileEntry entry)
	{
		boolean isFileOpened = false;
		
		// Network files are not opened in place; the download action copies them to local storage
		// first.
		if(entry instanceof NetworkShareFileEntry)
		{
			 displayError(this.getString(R.string.err_canot_open_file_network));
			 return;
		}
		
		if(entry.getFileObject() == null)
		{
			displayCannotOpenFile(entry);
			return;
		}
		
		// Each test is a separate substring check on getFileMimeType, and isFileOpened records
		// whether any branch ran. The open-as dialog at the end appears only when none did.
		if(entry.getFileMimeType().contains("AUDIO"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "audio/*");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("VIDEO"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "video/*");
			startActivity(intent);			
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("IMAGE"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "image/*");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("WORD_PDF"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "application/pdf");
			startActivity(intent);
			isFileOpened = true;
		}
		
		// Matching is by substring, so 'WORD_DOCX' also satisfies the 'WORD_DOC' test in the same
		// condition.
		if(entry.getFileMimeType().contains("WORD_DOC") || entry.getFileMimeType().contains("WORD_DOCX"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "application/msword");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("WORD_XLS") || entry.getFileMimeType().contains("WORD_XLSX"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "application/vnd.ms-excel");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("WORD_PPT") || entry.getFileMimeType().contains("WORD_PPTX"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "application/vnd.ms-powerpoint");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("WORD_RTF"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "application/rtf");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("WEB_HTML"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "text/html");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("TXT_"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "text/plain");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("XML"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "text/xml");
			startActivity(intent);
			isFileOpened = true;
		}
		
		if(entry.getFileMimeType().contains("APK"))
		{
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(entry.getFileObject()), "application/vnd.android.package-archive");
			startActivity(intent);
			isFileOpened = true;
		}
		
		// Archives are not handed to another app. They open the extract dialog instead.
		if(entry.getFileMimeType().contains("COMPRESSED_"))
		{
			displayDecompressDialog(entry);
			isFileOpened = true;
		}
		
		if(!isFileOpened)
		{
			displayOpenUnknownFileDialog(entry);
		}
	}
	
	private void performPasteFile(final FileEntry entry, final FileEntry source, boolean isFromAppCtxMenu)
	{
		// Builds a non-cancelable progress dialog for one file. Its Cancel button calls
		// cancel(true) on the task, whose onCancelled removes a partly written copy. The dialog is
		// stored so the task's onPostExecute can dismiss it.
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_paste_single_item, layout);
	    	    
	    
	    TextView txt_paste_file_name = (TextView)layout.findViewById(R.id.txt_paste_file_name);
	    TextView txt_paste_dest_file_name = (TextView)layout.findViewById(R.id.txt_paste_dest_file_name);
	    TextView txt_paste_progress_percent = (TextView)layout.findViewById(R.id.txt_paste_progress_percent);	    
	    ProgressBar progressBarPaste = (ProgressBar)layout.findViewById(R.id.progressBarPaste);
	    
	    txt_paste_file_name.setText(source.getDisplayName());
	    txt_paste_dest_file_name.setText(entry.getParent().getDisplayName());
	    
	    final FileCopyBackgroundTask copyTask = new FileCopyBackgroundTask(progressBarPaste, source, entry, txt_paste_progress_percent, isFromAppCtxMenu);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.sty_dialog_title_copy_move);
	    builder.setCancelable(false);
	    builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				copyTask.cancel(true);
			}
		});    	    
	    builder.setView(layout);
	    this.dialogPasteSingleFile = builder.show();
	    copyTask.execute();
	}
	
	private void performPasteDirectory(FileEntry targetEntry, FileEntry sourceEntry, boolean isApplicationCtxMenu)
	{
		// Directory version of the paste dialog. It has two bars: one for the file being copied
		// and one for the whole tree.
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_paste_multiple_item, layout);
	    	    
	    TextView txt_paste_file_name = (TextView)layout.findViewById(R.id.txt_paste_file_name);
	    TextView txt_paste_dest_file_name = (TextView)layout.findViewById(R.id.txt_paste_dest_file_name);
	    TextView txt_paste_progress_percent = (TextView)layout.findViewById(R.id.txt_paste_progress_percent);
	    TextView txt_paste_currentFile = (TextView)layout.findViewById(R.id.txt_paste_currentFile);
	    ProgressBar progressBarCurrent = (ProgressBar)layout.findViewById(R.id.progressBarCurrent);
	    ProgressBar progressBarOverall = (ProgressBar)layout.findViewById(R.id.progressBarOverall);
	    
	    txt_paste_file_name.setText(sourceEntry.getDisplayName());
	    txt_paste_dest_file_name.setText(targetEntry.getParent().getDisplayName());
	    
	    final DirectoryCopyBackgroundTask copyTask = new DirectoryCopyBackgroundTask(progressBarCurrent, progressBarOverall, sourceEntry, targetEntry, txt_paste_progress_percent, txt_paste_currentFile, isApplicationCtxMenu);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.sty_dialog_title_copy_move);
	    builder.setCancelable(false);
	    builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				copyTask.cancel(true);
			}
		});  
	    	    
	    builder.setView(layout);
	    this.dialogPasteDirectory = builder.show();
	    copyTask.execute();
	}
	
	private void performPaste(final FileEntry targetEntry, boolean isFromAppCtxMenu)
	{
		FileEntry source = null;
		
		// Copy wins when both clipboard fields are set. The copy and cut actions each null the
		// other field, so normally only one is set.
		if(this.copyFileEntry == null)
		{
			source = this.cutFileEntry;
		}
		else
		{
			source = this.copyFileEntry;
		}
		
		// Without a local File on both sides nothing can be copied, so the error is shown and the
		// clipboard is emptied.
		if(targetEntry.getFileObject() == null || source.getFileObject() == null)
		{
			displayError(this.getString(R.string.err_cannot_paste_clipboard));
			this.copyFileEntry = null;
			this.cutFileEntry = null;
			return;
		}
		
		// A source that is not a directory goes to the single-file task, and a directory goes to
		// the recursive one.
		if(!source.getFileObject().isDirectory()) //Single file paste
		{
			this.performPasteFile(targetEntry, source, isFromAppCtxMenu);
		}
		else //Multiple file paste
		{
			this.performPasteDirectory(targetEntry, source, isFromAppCtxMenu);
		}
	}
	
	
	private void displayContextMenu(final FileEntry entry)
	{    
		entry.isEntryWritable();
	    // The popup covers 90% of the width and 80% of the height. The visibility rules below run
	    // in order and only hide rows, except that network entries show download, so a later rule
	    // never brings back a row an earlier rule hid.
	    LinearLayout rootView = (LinearLayout)this.findViewById(R.id.rootView);
	    DisplayMetrics dm = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int popupWidth = Math.round(dm.widthPixels * 0.90f);
	    int popupHeight = Math.round(dm.heightPixels * 0.80f);
	    
	    final PopupWindow  window = new PopupWindow(getLayoutInflater().inflate(R.layout.contextmenu_actions, null, false), popupWidth, popupHeight, true);
	    window.setBackgroundDrawable(new BitmapDrawable());
	    window.setFocusable(true);
	    window.setOutsideTouchable(true);
	    window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	    
	    ImageView ctx_file_icon = (ImageView)window.getContentView().findViewById(R.id.ctx_file_icon);
	    TextView ctx_file_name = (TextView)window.getContentView().findViewById(R.id.ctx_file_name);
	    final LinearLayout ctx_action_add_folder = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_add_folder);
	    final LinearLayout ctx_action_cut = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_cut);
	    final LinearLayout ctx_action_delete = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_delete);
	    final LinearLayout ctx_action_rename = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_rename);
	    final LinearLayout ctx_action_details = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_details);
	    final LinearLayout ctx_action_open = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_open);
	    final LinearLayout ctx_action_copy = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_copy);
	    final LinearLayout ctx_action_share = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_share);
	    final LinearLayout ctx_action_paste = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_paste);
	    final LinearLayout ctx_action_download = (LinearLayout)window.getContentView().findViewById(R.id.ctx_action_download);
	    View separator_share = window.getContentView().findViewById(R.id.separator_share);
	    View separator_paste = window.getContentView().findViewById(R.id.separator_paste);
	    View separator_details = window.getContentView().findViewById(R.id.separator_details);
	    View separator_rename = window.getContentView().findViewById(R.id.separator_rename);
	    View separator_delete = window.getContentView().findViewById(R.id.separator_delete);
	    View separator_copy = window.getContentView().findViewById(R.id.separator_copy);
	    View separator_cut = window.getContentView().findViewById(R.id.separator_cut);
	    View separator_add_folder = window.getContentView().findViewById(R.id.separator_add_folder);
	    View separator_download = window.getContentView().findViewById(R.id.separator_download);

	    // Hide paste while the clipboard is empty
	    if(this.copyFileEntry == null && this.cutFileEntry == null)
	    {
	    	ctx_action_paste.setVisibility(LinearLayout.GONE);
	    	separator_paste.setVisibility(View.GONE);
	    }
	    // Directories cannot be shared, because the share intent sends a single file stream.
	    if(entry.isDirectory())
	    {
	    	ctx_action_share.setVisibility(LinearLayout.GONE);
	    	separator_share.setVisibility(View.GONE);
	    }

	    // For network entries the new-folder, clipboard and share rows are hidden, and download is
	    // shown.
	    if(entry instanceof NetworkShareFileEntry)
	    {
	    	ctx_action_add_folder.setVisibility(LinearLayout.GONE);
	    	ctx_action_paste.setVisibility(LinearLayout.GONE);
	    	ctx_action_cut.setVisibility(LinearLayout.GONE);
	    	ctx_action_copy.setVisibility(LinearLayout.GONE);
	    	ctx_action_share.setVisibility(LinearLayout.GONE);
	    	ctx_action_download.setVisibility(LinearLayout.VISIBLE);
	    	
	    	separator_add_folder.setVisibility(View.GONE);
	    	separator_paste.setVisibility(View.GONE);
	    	separator_cut.setVisibility(View.GONE);
	    	separator_copy.setVisibility(View.GONE);
	    	separator_share.setVisibility(View.GONE);
	    	separator_download.setVisibility(View.VISIBLE);
	    }
	    
	    if(!(entry instanceof NetworkShareFileEntry)) // Items of a search result
	    {
		    // Rows inside a search result hide new folder, rename, delete and paste. Cut, copy,
		    // share, open and details stay available.
		    if(entry.getParent() != null)
		    {
			    if(entry.getParentRaw() instanceof SearchResultFileEntry)
			    {
			    	ctx_action_add_folder.setVisibility(LinearLayout.GONE);
			    	ctx_action_rename.setVisibility(LinearLayout.GONE);
			    	ctx_action_delete.setVisibility(LinearLayout.GONE);
			    	ctx_action_paste.setVisibility(LinearLayout.GONE);
			     		    	
			   	
			    	separator_rename.setVisibility(View.GONE);
			     	separator_paste.setVisibility(View.GONE);
			    	separator_delete.setVisibility(View.GONE);
			    	separator_add_folder.setVisibility(View.GONE);
			    }
		    }
	    }  

	  //#Cannot cut, copy, detail or share directory ".."
	    
	    if(entry.getDisplayName().equals(".."))
	    {
	    	// For '..' only open, new folder and, when the clipboard holds something, paste
	    	// remain. Both new folder and paste then act on the directory the '..' row points to.
	    	if(this.copyFileEntry == null && this.cutFileEntry == null)
		    {
		    	ctx_action_paste.setVisibility(LinearLayout.GONE);
		    	separator_paste.setVisibility(View.GONE);
		    }
	    		    	
	    	ctx_action_share.setVisibility(LinearLayout.GONE);
	    	separator_share.setVisibility(View.GONE);	   
	    	
	    	ctx_action_rename.setVisibility(LinearLayout.GONE);
	    	separator_rename.setVisibility(View.GONE);
	    	
	    	ctx_action_cut.setVisibility(LinearLayout.GONE);
	    	separator_cut.setVisibility(View.GONE);
	    	
	    	ctx_action_copy.setVisibility(LinearLayout.GONE);
	    	separator_copy.setVisibility(View.GONE);
	    	
	    	ctx_action_details.setVisibility(LinearLayout.GONE);
	    	separator_details.setVisibility(View.GONE);
	    	
	    	ctx_action_delete.setVisibility(LinearLayout.GONE);
	    	separator_delete.setVisibility(View.GONE);
	    }
	    
	    ctx_file_icon.setImageResource(entry.getFileIconByMimeType());
	    ctx_file_name.setText(entry.getDisplayName());
		
	    // One fade animation object is shared by all actions. Each handler starts it on its own
	    // row just before dismissing the popup.
	    final Animation anim = AnimationUtils.loadAnimation(FileExplorer.this, R.anim.anim_opaque);
	    
		ctx_action_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ctx_action_share.startAnimation(anim);
				window.dismiss();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(entry.getFileObject()));
				startActivity(Intent.createChooser(intent, null));
			}
	    });
		
		ctx_action_rename.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Rename, delete and cut check writability at tap time and show a message instead
				// when the entry cannot be changed. Copy only reads the source, so it has no such
				// check.
				if (!entry.isEntryWritable())
				{
					FileExplorer.this.displayNoPermission(entry);
				}
				else
				{
					ctx_action_rename.startAnimation(anim);
					window.dismiss();
					renameFileDirectory(entry);
				}
			}
	    });
		
		ctx_action_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!entry.isEntryWritable())
				{
					FileExplorer.this.displayNoPermission(entry);
				}
				else
				{
					ctx_action_delete.startAnimation(anim);
					window.dismiss();
					deleteFileDirectory(entry);
				}
			}
	    });
		
		ctx_action_cut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!entry.isEntryWritable())
				{
					FileExplorer.this.displayNoPermission(entry);
				}
				else
				{
					ctx_action_cut.startAnimation(anim);
					window.dismiss();
					// Cut sets cutFileEntry and clears copyFileEntry. The paste task then treats
					// the paste as a move and deletes the source after a successful write.
					FileExplorer.this.displayNotification("Item copied to the clipboard");
					cutFileEntry = entry;
					copyFileEntry = null;
				}
			}
	    });
		
		ctx_action_copy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ctx_action_copy.startAnimation(anim);
				window.dismiss();
				FileExplorer.this.displayNotification("Item copied to the clipboard");
				cutFileEntry = null;
				copyFileEntry = entry;
			}
	    });
		
		ctx_action_details.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ctx_action_details.startAnimation(anim);
				window.dismiss();
				FileExplorer.this.displayItemDetails(entry);
			}
	    });
		
		ctx_action_open.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ctx_action_open.startAnimation(anim);
				window.dismiss();
				openFileEntryItem(entry);
			}
	    });
		
		ctx_action_add_folder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A folder added from a row is created beside that row, so the parent's
				// writability is checked. A row without a parent does nothing.
				if(entry.getParent() != null)
				{				
					if(!entry.getParent().isEntryWritable())
					{
						FileExplorer.this.displayNoPermission(entry);
					}
					else
					{
						ctx_action_add_folder.startAnimation(anim);
						window.dismiss();
						createNewDirectory(entry, false);
					}
				}
			}
	    });
		
		ctx_action_paste.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ctx_action_paste.startAnimation(anim);
				window.dismiss();
				// false tells the paste task that entry is a tapped row. The target is then the
				// row's folder or, for '..', the folder that row points to.
				performPaste(entry, false);		
			}
	    });
		
		ctx_action_download.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ctx_action_download.startAnimation(anim);
				window.dismiss();				
				FileExplorer.this.displayDownloadProgress(entry);
			}
	    });
	}
	
	private void renameFileDirectory(final FileEntry entry)
	{
		final LinearLayout layout = new LinearLayout(this);
	    getLayoutInflater().inflate(R.layout.dialog_new_folder, layout);
	    EditText txtNewFolderName = (EditText)layout.findViewById(R.id.txtNewFolderName);
	    // Pre-fills the current name and puts the cursor at its end. The empty-name rule is the
	    // same as in createNewDirectory.
	    txtNewFolderName.setText(entry.getDisplayName());
	    txtNewFolderName.setSelection(entry.getDisplayName().length());
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.str_rename_title);
	    builder.setCancelable(true);
	    builder.setPositiveButton(R.string.str_rename_generic,
	    new DialogInterface.OnClickListener() 
	    {
		    public void onClick(DialogInterface dialog, int id)
		    { 
		    	EditText txtNewFolderName = (EditText)layout.findViewById(R.id.txtNewFolderName);
		    	String newItemName = txtNewFolderName.getText().toString();
		    	if(!newItemName.equals("") && !newItemName.equals(" "))
		    	{
		    		if(!(entry instanceof NetworkShareFileEntry)) //Simple file system
					{
						// Local rename: the target is the same parent folder plus the typed name.
						// A false result from renameTo shows an error and leaves the listing
						// unchanged.
						File fileFrom = new File(entry.getFileObject().getPath());
						File fileTo = new File(entry.getFileObject().getParentFile().getPath() + "/" + newItemName);
						
						if(!fileFrom.renameTo(fileTo))
						{
							FileExplorer.this.displayError(FileExplorer.this.getString(R.string.err_cannot_rename));
							return;
						}
						else
						{
							if(entry.getParent() != null)
							{
								navigateFromFileEntry(entry.getParent());
							}
						}
					}
					
					if(entry instanceof NetworkShareFileEntry)
					{
						try
						{
							SmbFile fileFrom = ((NetworkShareFileEntry)entry).getSmbFile();
							// SMB rename appends the typed name directly to the string from
							// getParent, then lists the parent share folder again. Any exception
							// shows the rename error.
							SmbFile fileTo = new SmbFile(fileFrom.getParent() + newItemName);
							fileFrom.renameTo(fileTo);
							
							if(((NetworkShareFileEntry)entry).getParentSmbFile() != null)
							{
								navigateFromFileEntry(((NetworkShareFileEntry)entry).getParentSmbFile());
							}
						}
						catch(Exception e)
						{
							FileExplorer.this.displayError(FileExplorer.this.getString(R.string.str_rename_failed));
						}
					}
		    	}
		    	else
		    	{
		    		displayInvalidDirFileName(newItemName);
		    	}
		    }
	    });
	    
	    builder.setNegativeButton(this.getString(R.string.str_cancel), null);
	    builder.setView(layout);
	    builder.show();
	}
	
	/**
	 * Picks the target folder. From the options menu it is entry itself; from the '..' row it is
	 * the folder that row points to; from any other row it is that row's parent. Example:
	 * long-tapping /sdcard/Music/a.mp3 and typing 'New' makes /sdcard/Music/New.
	 */
	private void createNewDirectory(final FileEntry entry, boolean fromMenu) //fromMenu - entry is the directory the new folder is created in
	{		
		final LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_new_folder, layout);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.dlg_new_folder_title);
	    builder.setCancelable(true);
	    builder.setPositiveButton(R.string.str_create,
	    new DialogInterface.OnClickListener() 
	    {
		    public void onClick(DialogInterface dialog, int id) 
		    {
		    	EditText txtNewFolderName = (EditText)layout.findViewById(R.id.txtNewFolderName);
		    	String dirName = txtNewFolderName.getText().toString();
		    	
				if(!dirName.equals("") && !dirName.equals(" "))
				{
					File fileObject;
					
					if(!fromMenu)
					{
						if(entry.isParentHelper()) // Entry is the ".." item
						{
							// The trailing '//' is removed by File's path normalisation, so the
							// result is just the parent path, a slash and dirName.
							fileObject = new File(entry.getParentHelperFileObject().getPath() + "/" + dirName + "//");
						}
						else
						{
							fileObject = new File(entry.getParent().getFileObject().getPath() + "/" + dirName + "//");
						}
					}
					else
					{				
						fileObject = new File(entry.getFileObject().getPath() + "/" + dirName + "//");
					}					
					
					// An existing name stops here with an error and no refresh.
					if(fileObject.exists())
					{
						displayCannotCreateDirectory(fileObject.getPath());
						return;
					}
					
					// A failing mkdirs shows the error but does not return, so the refresh below
					// still runs.
					if(!fileObject.mkdirs())
					{
						displayCannotCreateDirectory(fileObject.getPath());
					}
					
					// Refreshes the folder that now holds the new directory, following the same
					// three target choices.
					if(fromMenu)
					{
						navigateFromFileEntry(entry);
					}
					else
					{
						if(entry.getParent() != null)
						{
							if(entry.isParentHelper()) // Navigate to the directory the ".." item belongs to
							{
								// A new FileEntry wrapping the '..' row's target File is built so
								// that folder can be listed.
								navigateFromFileEntry(new FileEntry(entry.getParent(), entry.getParentHelperFileObject()));
							}
							else // Standard parent call
							{
								navigateFromFileEntry(entry.getParent());
							}
						}
					}
				}
				else
				{
					displayInvalidDirFileName(dirName);
				}
		   }
	    });
	    
	    builder.setNegativeButton(R.string.str_cancel, null);
	    builder.setView(layout);
	    builder.show();
	}
	
	private void displaySortDialog()
	{
		// Sorting is refused on the home list, which has no single folder to re-list.
		if(this.header.getCurrentFile().isRoot())
		{
			this.displayError(this.getString(R.string.str_sort_failed));
		}
		else
		{
			LinearLayout layout = new LinearLayout(this);  		
		    getLayoutInflater().inflate(R.layout.dialog_select_sort_method, layout);
		    
		    final RadioGroup rblSort = (RadioGroup)layout.findViewById(R.id.rblSort);
		    rblSort.getCheckedRadioButtonId();
		    		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.str_title_sort_items);
		    builder.setCancelable(true);
		    // The negative button applies descending order and the positive button ascending
		    // order; both read the same radio group. With nothing checked (-1) only an error is
		    // shown. The chosen SortType is stored on the current entry, and navigating to that
		    // same entry lists it again in the new order.
		    builder.setNegativeButton(R.string.sort_desc, new DialogInterface.OnClickListener()
		    {
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					 int selectedId = rblSort.getCheckedRadioButtonId();
					 SortType sort = null;
					 
					 if(selectedId == -1)
					 {
						 FileExplorer.this.displayError(FileExplorer.this.getString(R.string.str_err_please_select_sort_method));
					 }
					 else
					 {
					     if(selectedId == R.id.rblsort_date)
					     {
					    	 sort = new SortType(SortType.SORT_DATE, SortType.SORT_DIRECTION_DESC);
					     }
					     if (selectedId == R.id.rblsort_name)
					     {
					    	 sort = new SortType(SortType.SORT_NAME, SortType.SORT_DIRECTION_DESC);
					     }
					     if(selectedId == R.id.rblsort_size)
					     {
					    	 sort = new SortType(SortType.SORT_SIZE, SortType.SORT_DIRECTION_DESC);
					     }	
					     if(selectedId == R.id.rblsort_type)
					     {
					    	 sort = new SortType(SortType.SORT_TYPE, SortType.SORT_DIRECTION_DESC);
					     }					     
					     
					     FileExplorer.this.header.getCurrentFile().setSortingParam(sort);
					     FileExplorer.this.navigateFromFileEntry(FileExplorer.this.header.getCurrentFile());
					 }	
				}
			});
		    
		    builder.setPositiveButton(R.string.sort_asc, new DialogInterface.OnClickListener()
		    {
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
				    int selectedId = rblSort.getCheckedRadioButtonId();
				    SortType sort = null;
					
				    if(selectedId == -1)
				    {
				    	FileExplorer.this.displayError(FileExplorer.this.getString(R.string.str_err_please_select_sort_method));
				    }
				    else
				    {
		                if(selectedId == R.id.rblsort_date)
		                {
		                	sort = new SortType(SortType.SORT_DATE, SortType.SORT_DIRECTION_ASC);
		                }
		                if (selectedId == R.id.rblsort_name)
		                {
		                	sort = new SortType(SortType.SORT_NAME, SortType.SORT_DIRECTION_ASC);
		                }
		                if(selectedId == R.id.rblsort_size)
		                {
		                	sort = new SortType(SortType.SORT_SIZE, SortType.SORT_DIRECTION_ASC);
		                }
		                if(selectedId == R.id.rblsort_type)
		                {
		                	sort = new SortType(SortType.SORT_TYPE, SortType.SORT_DIRECTION_ASC);
		                }
		                
		                FileExplorer.this.header.getCurrentFile().setSortingParam(sort);
		                FileExplorer.this.navigateFromFileEntry(FileExplorer.this.header.getCurrentFile());
				    } 	
				}
			});
		    
		    builder.setView(layout);
		    builder.show();
		}		
	}
	
	private void displayAboutDialog()
	{
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_about, layout);
	    
	    TextView txtAppVersion = (TextView)layout.findViewById(R.id.txtAppVersion);
	    
        try 
        {
        	// If the version lookup fails, the text view keeps whatever the layout gave it.
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtAppVersion.setText(pInfo.versionName);
        }
        catch(Exception e)
        {
        }
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.dlg_title_about);
	    builder.setCancelable(true);
	    builder.setPositiveButton(R.string.dlg_rate, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Rate opens the store listing for this app's own package name through a market
				// URI.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + FileExplorer.this.getPackageName()));
				startActivity(intent);				
			}
		});
	    
	    builder.setNegativeButton(R.string.str_close, null);
	    
	    builder.setView(layout);
	    builder.show();
	}
	
	private void displaySearchDialog(SearchParam param)
	{
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_search, layout);
	    
	    final EditText txt_search_criteria = (EditText)layout.findViewById(R.id.txt_search_criteria);
	    final Spinner dpl_search_type = (Spinner)layout.findViewById(R.id.dpl_search_type);
	    final RadioGroup rbl_search_location = (RadioGroup)layout.findViewById(R.id.rbl_search_location);
	    
	    ArrayList<SearchItemType> items = SearchItemType.getSearchTypes();
	    ArrayAdapter<SearchItemType> adapter = new ArrayAdapter<SearchItemType>(this, android.R.layout.simple_spinner_item, items);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    dpl_search_type.setAdapter(adapter);
	    
	    // A non-null param restores the last criteria, type and location, so the form can be
	    // retried after an error without typing again.
	    if(param != null)
	    {
	    	/*Restore previous search parameters*/
	    	txt_search_criteria.setText(param.getSearchCriteria());
	        txt_search_criteria.setSelection(param.getSearchCriteria().length());
	        // SearchItemType.indexOf maps the saved type back to a position in the same list the
	        // spinner adapter uses.
	        dpl_search_type.setSelection(SearchItemType.indexOf(items, param.getSearchItemType()));
	        
	        if(param.getSearchLocation() == SearchParam.SEARCH_LOCATION_CURRENT)
	        {
	        	rbl_search_location.check(R.id.rbl_current_folder);
	        }
	        if(param.getSearchLocation() == SearchParam.SEARCH_LOCATION_SDCARD)
	        {
	        	rbl_search_location.check(R.id.rbl_sdcard);
	        }
	    }
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.dlg_title_search);
	    builder.setCancelable(true);
	    builder.setNegativeButton(R.string.str_cancel, null);
	    
	    builder.setPositiveButton(R.string.str_search_generic, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Only an exactly empty string is rejected. A blank form is reopened behind the
				// error.
				if(txt_search_criteria.getText().toString().equals(""))
				{
					FileExplorer.this.displaySearchDialog(null);
					FileExplorer.this.displayError(FileExplorer.this.getString(R.string.str_error_please_fill_criteria));
				}
				else
				{
					// Stays -1 when neither location radio is checked, and is passed to
					// SearchParam as it is.
					int searchLocation = -1;
				    
					if(rbl_search_location.getCheckedRadioButtonId() == R.id.rbl_current_folder)
				    {
						searchLocation = SearchParam.SEARCH_LOCATION_CURRENT;
				    }
					if(rbl_search_location.getCheckedRadioButtonId() == R.id.rbl_sdcard)
				    {
						searchLocation = SearchParam.SEARCH_LOCATION_SDCARD;
				    }
					
					// An SD-card search needs external storage in MEDIA_MOUNTED state.
					if(searchLocation == SearchParam.SEARCH_LOCATION_SDCARD && !isSDCardMounted())
					{
						FileExplorer.this.displayError(FileExplorer.this.getString(R.string.err_cannot_search_sd_card));
					}
					else
					{
						SearchItemType itemType = (SearchItemType)dpl_search_type.getSelectedItem();
						SearchParam param = new SearchParam(searchLocation, itemType.getSearchType(), txt_search_criteria.getText().toString());
						// The result entry keeps the current folder as its raw parent, which Back
						// uses to return there. When nothing is found, the dialog reopens
						// pre-filled with the same parameters.
						SearchResultFileEntry searchResult = new SearchResultFileEntry(FileExplorer.this.header.getCurrentFile(), param);
						
						if(!searchResult.hasResult())
						{
							FileExplorer.this.displaySearchDialog(param);
							FileExplorer.this.displayError(FileExplorer.this.getString(R.string.str_search_no_items_found));
						}
						else
						{
							FileExplorer.this.navigateFromFileEntry(searchResult);
						}
					}
				}
		   }
	    });
	    
	    builder.setView(layout);
	    builder.show();
	}
	
	private void displayDecompressDialog(final FileEntry itemToDecompress)
	{
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_decompress_selector, layout);
	    
	    final RadioGroup rbl_decompress = (RadioGroup)layout.findViewById(R.id.rbl_decompress);
	    RadioButton rbl_decompress_new_folder = (RadioButton)layout.findViewById(R.id.rbl_decompress_new_folder);
	    // The radio label names the folder that extraction into a new folder would create: the
	    // archive name without its extension.
	    rbl_decompress_new_folder.setText("[" + itemToDecompress.getDisplayNameWithoutExtension() + "] folder");
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.dlg_title_extract);
	    builder.setCancelable(true);
	    
		builder.setPositiveButton(R.string.btn_txt_extract, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Any other choice, including none checked, extracts next to the archive.
				boolean createNewFolder = false;
				if(rbl_decompress.getCheckedRadioButtonId() == R.id.rbl_decompress_new_folder)
				{
					createNewFolder = true;
				}
				
				displayDecompressProgress(itemToDecompress, createNewFolder);
			}
	    });
		
		builder.setNegativeButton(R.string.btn_txt_cancel, null);
		builder.setView(layout);
		builder.show();
	}
	
	private void displayDecompressProgress(FileEntry fileToDecompress, boolean createNewFolder)
	{
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_decompress_file, layout);
	    
	    /*Binding dialog to variables*/
	    TextView txt_decompress_current_file = (TextView)layout.findViewById(R.id.txt_decompress_current_file);
	    TextView txt_compress_progress_percent = (TextView)layout.findViewById(R.id.txt_compress_progress_percent);	    
	    ProgressBar progressBarCompress = (ProgressBar)layout.findViewById(R.id.progressBarCompress);
	    
	    // The task's constructor opens and measures the archive on the calling thread before the
	    // dialog appears. The dialog is stored before execute so onPostExecute can dismiss it.
	    final DecompressBackgroundTask decompressBackgroundTask = new DecompressBackgroundTask(fileToDecompress, progressBarCompress, 
	    		txt_decompress_current_file, txt_compress_progress_percent, createNewFolder);
	     
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.title_extracting);
	    builder.setCancelable(false);
	    
	    builder.setNegativeButton(R.string.btn_txt_cancel, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				decompressBackgroundTask.cancel(true);
			}
		});
	    
	    builder.setView(layout);
	    this.dialogDecompress = builder.show();
	    decompressBackgroundTask.execute();
	}
	
	private void displayDownloadProgress(FileEntry fileToDownload)
	{
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_download, layout);
	    
	    /*Binding dialog to variables*/
	    TextView txt_download_current_file = (TextView)layout.findViewById(R.id.txt_download_current_file);
	    TextView txt_download_progress_percent = (TextView)layout.findViewById(R.id.txt_download_progress_percent);	    
	    ProgressBar progressBarDownload = (ProgressBar)layout.findViewById(R.id.progressBarDownload);
	    
	    // Follows the extraction pattern: a non-cancelable dialog whose Cancel button calls
	    // cancel(true), with the dialog kept in dialogDownload.
	    final DownloadBackgroundTask downloadBackgroundTask = new DownloadBackgroundTask(fileToDownload, progressBarDownload, txt_download_current_file, txt_download_progress_percent);
	     
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.dlg_title_download);
	    builder.setCancelable(false);
	    
	    builder.setNegativeButton(R.string.btn_txt_cancel, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				downloadBackgroundTask.cancel(true);
			}
		});
	    
	    builder.setView(layout);
	    this.dialogDownload = builder.show();
	    
	    downloadBackgroundTask.execute();
	}
	
	private void displayOpenUnknownFileDialog(final FileEntry fileToOpen)
	{
		LinearLayout layout = new LinearLayout(this);  		
	    getLayoutInflater().inflate(R.layout.dialog_open_unknow_file, layout);
	    
	    final RadioGroup rbl_unknown_file = (RadioGroup)layout.findViewById(R.id.rbl_unknown_file);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.dlg_title_open_as);
	    builder.setCancelable(false);
	    
	    builder.setNegativeButton(R.string.btn_txt_cancel, null);
	    
	    builder.setPositiveButton(R.string.btn_open, new DialogInterface.OnClickListener()
	    {
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// The checked radio decides the MIME type. With none checked, the intent carries
				// no data or type.
				int selectedMethod = rbl_unknown_file.getCheckedRadioButtonId();				
				
				Intent intent = new Intent();
        		intent.setAction(android.content.Intent.ACTION_VIEW);
				
		    	if(selectedMethod == R.id.rbl_unknown_file_audio)
		    	{
		    		intent.setDataAndType(Uri.fromFile(fileToOpen.getFileObject()), "audio/*");
		    	}		    	
		    	if(selectedMethod == R.id.rbl_unknown_file_image)
		    	{
		    		intent.setDataAndType(Uri.fromFile(fileToOpen.getFileObject()), "image/*");
		    	}		    	
		    	if(selectedMethod == R.id.rbl_unknown_file_video)
		    	{
		    		intent.setDataAndType(Uri.fromFile(fileToOpen.getFileObject()), "video/*");
		    	}
		    	if(selectedMethod == R.id.rbl_unknown_file_text)
		    	{
		    		intent.setDataAndType(Uri.fromFile(fileToOpen.getFileObject()), "text/plain");
		    	}
		    	
		    	startActivity(intent);
			}
	    });
	    
	    builder.setView(layout);
	    builder.show();
	}
	
	private boolean isSDCardMounted()
	{
		// True only in MEDIA_MOUNTED state; a read-only mount reports a different state.
		return (Environment.getExternalStorageState()).equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	 // Utility
	 public static String getStatusString(float currentSize, float totalSize)
	 {
		// Formats 'current / total', each side in KB below 1 MB and in MB otherwise, rounded to
		// two decimals. Example: 512000 and 3145728 bytes give 500.0 KB (512000 / 1024) and 3.0
		// MB, so the result is '500.0 KB / 3.0 MB'.
		float returnValue = 0F;
		boolean isKB = false;
		
		float currentSizeMB = currentSize / (1024F * 1024F);
		
		if(currentSizeMB < 1F)
		{
			isKB = true;
			returnValue = (currentSize / 1024F);
		}
		else
		{
			returnValue = (currentSize/(1024F * 1024F));
		}
		
		String ret = "";
		
		if(isKB)
		{
			ret = Round(returnValue, 2) + " KB";
		}
		else
		{
			ret = Round(returnValue, 2) + " MB";
		}
		
		// The same rule is applied separately to the total, so the two halves can use different
		// units.
		float totalSizeMB = totalSize / (1024F * 1024F);
		isKB = false;
		
		if(totalSizeMB < 1F)
		{
			isKB = true;
			returnValue = (totalSize / 1024F);
		}
		else
		{
			returnValue = (totalSize/(1024F * 1024F));
		}
		
		ret += " / ";
		
		if(isKB)
		{
			ret += Round(returnValue, 2) + " KB";
		}
		else
		{
			ret += Round(returnValue, 2) + " MB";
		}
		
		return ret;
	 }
	 
	 /**
	  * Rounds to Rpl decimal places by scaling up, applying Math.round and scaling back. Example:
	  * Rval 1.23456 with Rpl 2 gives p = 100, 123.456 rounds to 123, and the result is 1.23.
	  */
	 public static float Round(float Rval, int Rpl)
	 {
		  float p = (float)Math.pow(10,Rpl);
		  Rval = Rval * p;
		  float tmp = Math.round(Rval);
		  return tmp/p;
	  }
	 
	 /**
	  * Builds each row from scratch. The '..' directory gets the back layout and other rows the
	  * standard one. Image and APK rows also post a thumbnail request to handler carrying the
	  * row's index in files.
	  */
	 class CustomArrayAdapter extends ArrayAdapter<FileEntry>
	 {
		private ArrayList<FileEntry> items;
		
		public CustomArrayAdapter(Context context, int textViewResourceId, ArrayList<FileEntry> objects)
	    {
			super(context, textViewResourceId, objects);
	        items = objects;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
	        
			FileEntry currentRow = getItem(position);
			// An index into files, not the adapter position. The handler turns it back into an
			// entry with files.get when the message is handled.
			final int itemIndex = files.indexOf(currentRow);
				
            LayoutInflater inflater = getLayoutInflater();
            
            if(currentRow.isDirectory() && currentRow.isParentHelper())
            {
            	row = inflater.inflate(R.layout.list_item_back, parent, false);
            }
            else
            {
            	row = inflater.inflate(R.layout.list_item_directory, parent, false);
            }
    
            final ImageView imgListFile = (ImageView)row.findViewById(R.id.imgListFile);
            TextView txtListItemName = (TextView)row.findViewById(R.id.txtListItemName);
            TextView txtListItemOrType = (TextView)row.findViewById(R.id.txtListItemOrType);  
            TextView txtListLastModified = (TextView)row.findViewById(R.id.txtListLastModified);
            
            txtListItemName.setText(currentRow.getDisplayName());
            
            // The '..' row leaves its detail lines as inflated.
            if(!currentRow.isParentHelper())
            {
                txtListItemOrType.setText(currentRow.getItemCountOrType()); 
                txtListLastModified.setText(currentRow.getLastModifiedDate());
            }
            
            // Update icons for each file, folder, root
            if(!currentRow.isDirectory() && !currentRow.isHomeDirectory() && !currentRow.isParentHelper())
            {
            	imgListFile.setImageResource(currentRow.getFileIconByMimeType());
            }
            if(currentRow.isDirectory() && !currentRow.isParentHelper())
            {
            	imgListFile.setImageResource(R.drawable.filetype_folder_default);
            }
            if (currentRow.isDirectory() && currentRow.isParentHelper())
            {
            	imgListFile.setImageResource(R.drawable.filetype_folder_back);
            }
            
            // For images and APKs
            final boolean isApk = currentRow.getFileMimeType().contains("APK");
            // The type icon set above stays visible until the handler replaces it with a thumbnail
            // or an APK icon.
            if(!currentRow.isDirectory() && (currentRow.getFileMimeType().contains("IMAGE") || isApk))
            {   
            	// The thread only posts a message. Decoding happens in handleMessage, on the main
            	// thread where handler was created.
            	Thread t = new Thread(new Runnable()
                {
					@Override
					public void run()
					{
		
						Message msg = handler.obtainMessage();
		            	msg.obj = imgListFile;
		            	msg.what = isApk ? HANDLER_MESSAGE_DECODE_APK : HANDLER_MESSAGE_DECODE_IMAGE;
		            	msg.arg1 = itemIndex;
		            	
		            	handler.sendMessage(msg);					
					}	
                });
                
            	t.start();
            }      
            return row;
		}
	 }

	 /**
	  * All three message kinds look the entry up by arg1 in files and write into the view passed
	  * in obj. Image and APK work is skipped for views that are no longer shown, and results are
	  * cached by path.
	  */
	 private Handler handler = new Handler()
	 {
		 @Override
		 public void handleMessage(Message msg)
		 {
			 if (msg.what == HANDLER_MESSAGE_CALCULATE_DIR_SIZE)
			 {
				 TextView view = (TextView) msg.obj;
				 int itemIndex = msg.arg1;
				 
				 FileEntry fileEntry = files.get(itemIndex);
				 view.setText(fileEntry.getFullSize());
			 }
			 
			 if (msg.what == HANDLER_MESSAGE_DECODE_APK)
			 {
				ImageView view = (ImageView)msg.obj;
				int itemIndex = msg.arg1;
				FileEntry fileEntry = files.get(itemIndex);
				
	        	// isShown() is false for rows that have left the screen or were replaced before
	        	// the message was handled, so their decoding is skipped.
	        	if(view != null && view.isShown() && fileEntry != null && fileEntry.getFileObject() != null)
	        	{
	        		String fileName = fileEntry.getFileObject().getPath();
	        		Bitmap bitmap = cache.get(fileName);
	        		if(bitmap ==null)
	    			{
	        			Bitmap myBitMap = null;
	        			
	        			try
	        			{	        				
	        				// Looks for an archive entry whose full name is icon.png, ignoring
	        				// case, so only a top-level entry matches. Any exception leaves
	        				// myBitMap null for the fallbacks below.
	        				ZipFile zipFile = new ZipFile(fileEntry.getFileObject(), ZipFile.OPEN_READ);
			        		Enumeration<? extends ZipEntry> entryArray = zipFile.entries();
			        		
			        		while(entryArray.hasMoreElements()) 
			        		{   
			        		    ZipEntry entry = entryArray.nextElement();
			        		    if (entry.getName().equalsIgnoreCase("icon.png"))
			        		    {
			        		    	BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
			        		        
			        		        if (is != null) 
			        		        {
			        		            myBitMap = BitmapFactory.decodeStream(is);
			        		        }
			        		    }
			        		}	        			
	        			}
	        			catch(Exception e)
	        			{
	        			}
	        			
	        			if(myBitMap == null)
	        			{
	        				// Icon of the package
	        				PackageInfo info = getPackageManager().getPackageArchiveInfo(fileName, PackageManager.GET_META_DATA);
	        				try
	        				{
			        			BitmapDrawable icon = (BitmapDrawable) getPackageManager().getApplicationIcon(info.applicationInfo.packageName);
			        			myBitMap = icon.getBitmap();
	        				}
	        				catch(Exception ex)
	        				{
	        				}
		        		}
	        			
	        			if(myBitMap == null)
	        			{
	        				// Generic APK icon
	        				myBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.filetype_general_apk);
	        			}
	        			
	        			view.setImageBitmap(myBitMap);
	        			cache.put(fileName, myBitMap);
	        		}
	        		else
	        		{
	        			view.setImageBitmap(bitmap);
	        		}
	        	}
			 }
        	
			 if(msg.what == HANDLER_MESSAGE_DECODE_IMAGE)
        	 {
        		 ImageView view = (ImageView)msg.obj;
        		 int itemIndex = msg.arg1;
        		 FileEntry fileEntry = files.get(itemIndex);
        		 
	        	 if(view != null && view.isShown() && fileEntry != null && fileEntry.getFileObject() != null)
	        	 {
	        		 String fileName = fileEntry.getFileObject().getPath();
		        	 Bitmap bitmap = cache.get(fileName);
		        	 
		        	 if(bitmap ==null)
		        	 {
		        		// start decoding
		        		BitmapFactory.Options o = new BitmapFactory.Options();
		        		// A first pass reads only the dimensions. The sample size becomes the
		        		// largest power of two that keeps both sides at least the icon size.
		        		// Example with a 64-pixel icon and a 1000 x 800 image: 500 x 400, 250 x
		        		// 200 and 125 x 100 all pass, 62 x 50 does not, so scale is 8.
		        		o.inJustDecodeBounds = true;
		        		BitmapFactory.decodeFile(fileName, o);
		        		int width_tmp = o.outWidth; 
		        		int height_tmp = o.outHeight;
		        		int scale = 1;
		        		
		        		while(width_tmp / 2 >= getDefaultIconSize() && height_tmp / 2 >= getDefaultIconSize())
		        		{
		        			width_tmp /= 2;
		        			height_tmp /= 2;
		        			scale *= 2;
		        		}
		        				
		        		BitmapFactory.Options o2 = new BitmapFactory.Options();
		        		o2.inSampleSize = scale;
		        		Bitmap resizedBitmap = BitmapFactory.decodeFile(fileName, o2);
		        		
		        		// The thumbnail is forced to a square of the icon size, so the aspect
		        		// ratio is not kept. filter=false selects nearest-neighbour scaling. A file
		        		// that does not decode keeps its type icon.
		        		if(resizedBitmap != null)
		        		{
		        			Bitmap thumb = Bitmap.createScaledBitmap(resizedBitmap, getDefaultIconSize(), getDefaultIconSize(), false);
		        			view.setImageBitmap(thumb);
		        			cache.put(fileName, thumb);
		        		}
		        	 }
		        	 else
		        	 {
		        		 view.setImageBitmap(bitmap);
		        	 }
		         }
        	}
	    }
	};
	
	/**
	 * Lists a network entry's children in doInBackground into a private list. Only onPostExecute,
	 * on the main thread, adds them to files and refreshes the adapter.
	 */
	class ListChildItemsBackgroundTask extends AsyncTask<Void, String, Void>
	{		
		ArrayList<FileEntry> discoveredChildItems = new ArrayList<FileEntry>();
		NetworkShareFileEntry currentEntry = null;
		
		public ListChildItemsBackgroundTask(NetworkShareFileEntry currentEntry)
		{			
			this.currentEntry = currentEntry;
		}
		
		 @Override 
		 protected void onPostExecute(Void result) 
		 {
	    	 for(FileEntry item  : this.discoveredChildItems)
	    	 {
	    		files.add(item);
	    	 }
	    	 
	    	 if(progressDialogListFiles != null && progressDialogListFiles.isShowing())
	    	 {
	    		 progressDialogListFiles.dismiss(); 
	    	 }
	    	 listViewFiles.setSelectionAfterHeaderView();
	    	 itemListAdapter.notifyDataSetChanged();
	    	 listViewFiles.setSelection(0);    	 
	    	 
	    	 // An error is shown when the listing of the network root holds exactly one item and
	    	 // that item is the "no items" placeholder.
	    	 if (this.currentEntry.getFileType() == FileEntryTypes.FILETYPE_NETWORKSHARE_ROOT && files.size() == 1) //No shared directories
	    	 {
	    		 FileEntry firstItem = files.get(0);		    
	    		 if(firstItem != null && firstItem.getFileType() == FileEntryTypes.FILETYPE_NO_ITEMS)
	    		 {
	    			 displayError(FileExplorer.this.getString(R.string.err_no_shared_folders)); 
	    		 }
	    	 }   
		 }
        

		 @Override
		 protected void onPreExecute()
		 {
	    	 // The shared progress dialog opens before listing starts, and onPostExecute closes it
	    	 // if it is still showing.
	    	 progressDialogListFiles.show();
		 }

        @Override
        protected void onProgressUpdate(String... values)
        {
        	// Not using this
        }

        @Override
        protected Void doInBackground(Void... params)
        {
        	this.discoveredChildItems = currentEntry.listChildes();        	
            return null;
		}
	 }
	
	/**
	 * Copies an SMB file or folder tree into a download folder on external storage. Progress
	 * values are published as [percent, bytes so far, current name]. Any exception sets failed,
	 * which turns onPostExecute into an error dialog.
	 */
	class DownloadBackgroundTask extends AsyncTask<Void, String, Void>
	{
		ProgressBar progressBarDownload = null;
		TextView txt_download_current_file = null;
		TextView txt_download_progress_percent = null;
		FileEntry fileToDownload = null;
		
		long totalLen = 0;
		long totalProcessedLen = 0;
		
		File downloadFolder = null;
		boolean failed = false;
		
		public DownloadBackgroundTask(FileEntry fileToDownload, ProgressBar progressBarDownload, 
				TextView txt_download_current_file, TextView txt_download_progress_percent)
		{	
			this.fileToDownload = fileToDownload;
			this.progressBarDownload = progressBarDownload;
			this.txt_download_progress_percent = txt_download_progress_percent;
			this.txt_download_current_file  = txt_download_current_file;
			// The total comes from the entry's full size and is the denominator of every
			// percentage. The cast requires fileToDownload to be a network entry.
			this.totalLen = (long)((NetworkShareFileEntry)fileToDownload).getFullSizeNumber();
			
			// The folder is created on the calling thread before the task starts; an existing
			// folder is reused.
			downloadFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/EasyFileManager/Download/");
			if(!downloadFolder.exists())
			{
				downloadFolder.mkdirs();
			}
		}
	
		 @Override 
		 protected void onPostExecute(Void result) 
		 {
			 if(this.failed)
			 {
				 displayError(FileExplorer.this.getString(R.string.err_download_failed));
				 return;
			 }
			 // On success the bar is forced to 100 and the text to total over total, whatever
			 // value was published last.
			 this.txt_download_progress_percent.setText(FileExplorer.getStatusString((float)this.totalLen, (float)this.totalLen));
			 progressBarDownload.setProgress(100);
		 }

		 @Override
		 protected void onPreExecute()
		 {
			 this.txt_download_progress_percent.setText(FileExplorer.getStatusString(0.0f, (float)this.totalLen));
		     progressBarDownload.setProgress(0);
		 }

		 @Override
		 protected void onProgressUpdate(String... values)
		 {
			 String percent = values[0];
			 String completedLen = values[1];
			 String currentFile = values[2];
				
			 Integer completedLenInt = Integer.parseInt(completedLen);
				
			 this.txt_download_progress_percent.setText(FileExplorer.getStatusString((float)completedLenInt,  (float)this.totalLen));
			 this.txt_download_current_file.setText(currentFile);
			 progressBarDownload.setProgress(Integer.parseInt(percent));
		 }
		 
		 @Override
		 public void onCancelled()
		 {
			 super.onCancelled();
		 }
	
        @Override
        protected Void doInBackground(Void... params)
        {
        	NetworkShareFileEntry downloadFileInstance = (NetworkShareFileEntry)fileToDownload;
        	// The directory check chooses between a single stream copy and the recursive mirror.
        	if(!fileToDownload.isDirectory()) // Single file
        	{
        		publishProgress("0", "0", fileToDownload.getDisplayName());
        		
        		// A name clash adds a single '(1) ' prefix to the target name.
        		File target = new File(downloadFolder, fileToDownload.getDisplayName());
        		if(target.exists())
        		{
        			target = new File(downloadFolder, "(1) " + fileToDownload.getDisplayName());
        		}
        		
        		try (InputStream in = downloadFileInstance.getSmbFile().getInputStream();
        				OutputStream out = new FileOutputStream(target))
        		{
			  		int counter = 0;
			  		
			        byte[] buf = new byte[1024];
			        int len = 0;
					
			        // Reads 1 KB at a time and publishes on every 25th read, roughly every 25 KB.
			        // Example: 500000 of 2000000 bytes gives round(25.0) = 25 percent.
			        while ((len = in.read(buf)) > 0)
			        {
			        	 counter++;
			        	 
			             out.write(buf, 0, len);
			             totalProcessedLen += len;
			             
			             if(counter  % 25 == 0)
			             {
			            	 int percent = Math.round(((float)totalProcessedLen / (float)totalLen) * 100F);
							 publishProgress(new String[] {Integer.toString(percent), Long.toString(totalProcessedLen), fileToDownload.getDisplayName()});
			             }			             
			        }		        
				}
        		catch(Exception e)
        		{
        			this.failed = true;
        		}
        	}
            else
            {
            	// Directory: download its content recursively
            	downloadDirectory(downloadFileInstance.getSmbFile(), downloadFolder.getPath());            	
            }   	
            return null;
		}
        
        /**
         * Mirrors an SMB directory tree under fullPath. One counter spans all files in this
         * directory, so the 25-read rhythm carries over from one file to the next. Any exception
         * ends the current directory and the files below it, and marks the download failed.
         */
        private void downloadDirectory(SmbFile dirToProcess, String fullPath)
        {
        	File targetDir = new File(fullPath, dirToProcess.getName() + "/");
        	if(targetDir.exists())
        	{
        		targetDir = new File(fullPath, "(1) " + dirToProcess.getName());
        	}    	
        	targetDir.mkdirs();
        	
        	try
        	{
        		SmbFile[] children = dirToProcess.listFiles();
        		int counter = 0;
        		
    			for(SmbFile file : children)
    			{
    				if(!file.isDirectory()) //Single file
    				{
    					File targetFile = new File(targetDir, file.getName());
			        	try (InputStream in = file.getInputStream();
			        			OutputStream out = new FileOutputStream(targetFile))
			        	{
					        byte[] buf = new byte[1024];
					        int len = 0;
									
					        while ((len = in.read(buf)) > 0)
					        {
					        	 counter++;
					        	 out.write(buf, 0, len);
					        	 totalProcessedLen += len;
					        	 
					        	 if(counter  % 25 == 0)
					             {
					            	 int percent = Math.round(((float)totalProcessedLen / (float)totalLen) * 100F);
									 publishProgress(new String[] {Integer.toString(percent), Long.toString(totalProcessedLen), file.getName()});
					             }									        
					        }
			        	}
    				}
        			else
        			{
        				// Recursion
        				downloadDirectory(file, targetDir.getPath());        				
        			}
    			}
			} 
        	catch (Exception ex)
        	{
			   ex.printStackTrace();
			   failed = true;
			}      	
        }
	}
	
	/**
	 * Extracts a ZIP or RAR archive, chosen by file extension, into dirToExtract. The constructor
	 * opens the archive and sums the expected size on the calling thread. doInBackground writes
	 * the entries and closes the archive, and onPostExecute reports encryption and opens the
	 * extracted folder.
	 */
	class DecompressBackgroundTask extends AsyncTask<Void, String, Void>
	{
		ProgressBar progressBarCompress = null;
		TextView txt_decompress_current_file = null;
		TextView txt_compress_progress_percent = null;
		FileEntry fileToDecompress = null;
		
		boolean decompressToNewFolder = false;
		
		long totalLen = 0;
		long totalProcessedLen = 0;
		
		ArrayList<File> extractedFiles = null;		
		ZipFile zipFile = null;
		Archive rarFile = null;
		
		File dirToExtract = null;
		Enumeration<?> entries = null;
		
		boolean isRarFullyEncrypted = false;
		boolean isRarPartiallyEncrypted = false;
		
		public DecompressBackgroundTask(FileEntry fileToDecompress, ProgressBar progressBarCompress, 
				TextView txt_decompress_current_file, TextView txt_compress_progress_percent, boolean decompressToNewFolder)
		{	
			this.fileToDecompress = fileToDecompress;
			this.progressBarCompress = progressBarCompress;
			this.txt_compress_progress_percent = txt_compress_progress_percent;
			this.txt_decompress_current_file = txt_decompress_current_file;
			this.decompressToNewFolder = decompressToNewFolder;
			
			this.extractedFiles = new ArrayList<File>();
			
			if(decompressToNewFolder)
			{
				// New-folder mode uses the archive's folder plus its name without extension,
				// created with mkdir. Otherwise entries are written beside the archive.
				this.dirToExtract = new File(fileToDecompress.getFileObject().getParentFile().getPath()  + "/" + fileToDecompress.getDisplayNameWithoutExtension() + "/");
				dirToExtract.mkdir();
			}
			else
			{
				this.dirToExtract = fileToDecompress.getFileObject().getParentFile();				
			}

			// Both extension tests use contains on the lower-cased extension and run
			// independently. If opening fails, zipFile stays null and no ZIP extraction happens.
			if(fileToDecompress.getFileExtension().toLowerCase().contains("zip"))
			{
				try
				{
					this.zipFile = new ZipFile(fileToDecompress.getFileObject());
					// totalLen starts with size(), the entry count, and then adds each entry's
					// uncompressed size.
					totalLen += this.zipFile.size();
					this.entries = this.zipFile.entries();
					
					while(this.entries.hasMoreElements())
				    {
				          ZipEntry ce = (ZipEntry)entries.nextElement();
				          totalLen += ce.getSize();
				    }
				}
				catch (IOException ex)
				{
			    	ex.printStackTrace();
				}
			}			
			
			if(fileToDecompress.getFileExtension().toLowerCase().contains("rar"))
			{
				try
				{					
					this.rarFile = new Archive(fileToDecompress.getFileObject());
					if(this.rarFile != null)
					{
						// Walks every header once. Encrypted entries add nothing to the total.
						while(true)
						{
							FileHeader fh = this.rarFile.nextFileHeader();
							if(fh == null)
							{
								break;
							}
							
							if(!fh.isEncrypted())
							{
								totalLen += fh.getFullUnpackSize();
							}
						}
					}
				}
				catch (Exception ex)
				{
			    	ex.printStackTrace();
				}
			}
		}
			
		 @Override 
		 protected void onPostExecute(Void result) 
		 {		
			// Completion forces the bar to 100 and the text to total over total.
			this.txt_compress_progress_percent.setText(FileExplorer.getStatusString((float)this.totalLen, (float)this.totalLen));
			progressBarCompress.setProgress(100);
			
			if(dialogDecompress != null && dialogDecompress.isShowing())
			{
				dialogDecompress.dismiss();
			}
			
			// A fully encrypted RAR only shows an error and keeps the current listing. Otherwise
			// the archive entry is turned into a directory entry for dirToExtract and opened,
			// after an extra warning when some entries were skipped for a password.
			if(this.rarFile != null && this.isRarFullyEncrypted)
			{
				displayError(FileExplorer.this.getString(R.string.err_decompress_rar_password));
			}
			else
			{
				if(this.rarFile != null && this.isRarPartiallyEncrypted)
				{
					displayError(FileExplorer.this.getString(R.string.err_unrar_password));
				}
				
				this.fileToDecompress.setFileType(FileEntryTypes.FILETYPE_DIRECTORY);
				this.fileToDecompress.setFileObject(dirToExtract);
				navigateFromFileEntry(this.fileToDecompress);
			}
		 }
		
		 @Override
		 protected void onPreExecute()
		 {
			this.txt_compress_progress_percent.setText(FileExplorer.getStatusString(0.0f, (float)this.totalLen));
		    progressBarCompress.setProgress(0);
		 }
		
		 @Override
		 protected void onProgressUpdate(String... values)
		 {
			 String percent = values[0];
			 String completedLen = values[1];
			 String currentFile = values[2];
			
			 Integer completedLenInt = Integer.parseInt(completedLen);
			
			 this.txt_compress_progress_percent.setText(FileExplorer.getStatusString((float)completedLenInt,  (float)this.totalLen));
			 this.txt_decompress_current_file.setText(currentFile);
			 progressBarCompress.setProgress(Integer.parseInt(percent));
		 }
		 
		@Override
		 public void onCancelled()
		 {
			 super.onCancelled();
		 }
		
	    @Override
	    protected Void doInBackground(Void... params)
	    {
			// ZIP and RAR handles are independent. Whichever one opened is extracted and then
			// closed here.
			if(this.zipFile != null)
			{
				decompressZipFile();
			}
			if(this.rarFile != null)
			{
				decompressRarFile();
			}
			try
			{
				if(this.zipFile != null)
				{
					this.zipFile.close();
				}
				if(this.rarFile != null)
				{
					this.rarFile.close();
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
			return null;
		}
	    
	    /**
	     * Each entry's target is checked with isInsideDirectory first, and names that resolve
	     * outside dirToExtract are skipped. Directory entries are created and recorded in
	     * extractedFiles. File entries are copied in 1 KB reads, with progress on every 25th read.
	     * An IO error on one entry is printed and the loop goes on to the next entry.
	     */
	    private void decompressZipFile()
	    {
			Enumeration<? extends ZipEntry> e = this.zipFile.entries();
 	        
	        while (e.hasMoreElements()) 
	        {
	            ZipEntry entry = e.nextElement();
	            if (entry.isDirectory())
	            {
	                File zipDir = new File(this.dirToExtract, entry.getName() + "/");
	                if (!isInsideDirectory(zipDir, this.dirToExtract))
	                {
	                    continue;
	                }
	                zipDir.mkdirs();
	                extractedFiles.add(zipDir);
	            }
	            else 
	            {
	                File outputFile = new File(dirToExtract, entry.getName());
	                if (!isInsideDirectory(outputFile, this.dirToExtract))
	                {
	                    continue;
	                }
	                // Tools that write no folder entries leave the file's folders to be made here.
	                outputFile.getParentFile().mkdirs();
	                
	                try
	                {
	                    BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
	                    BufferedOutputStream outputStream = new BufferedOutputStream( new FileOutputStream(outputFile));
	                    int counter = 0;
				  		
				        byte[] buf = new byte[1024];
				        int len = 0;
						
				        while ((len = inputStream.read(buf)) > 0)
				        {
				        	 counter++;
				        	 
				             outputStream.write(buf, 0, len);
				             totalProcessedLen += len;
				             
				             if(counter  % 25 == 0)
				             {
				            	 int percent = Math.round(((float)totalProcessedLen / (float)totalLen) * 100F);
								 publishProgress(new String[] {Integer.toString(percent), Long.toString(totalProcessedLen), entry.getName()});
				             }
				        }
	                    outputStream.close();
	                    inputStream.close();
	                }
	                catch(IOException ex)
	                {
	                    ex.printStackTrace();
	                }
	            }
	        }
	    }
	    
	    /**
	     * A fully encrypted archive extracts nothing and only sets isRarFullyEncrypted. Otherwise
	     * each encrypted entry is skipped and isRarPartiallyEncrypted is set. IO and RAR errors on
	     * one entry are printed, and extraction moves on to the next entry. A null header ends the
	     * loop.
	     */
	    private void decompressRarFile()
	    {
	        if (!this.rarFile.isEncrypted())
	        {
	        	List<FileHeader> fileHeaders = this.rarFile.getFileHeaders();
	        	for(FileHeader fh : fileHeaders)
	        	{
	        		if (fh != null)
	        		{
	        			if (fh.isEncrypted())
	        			{
	        				if (!this.isRarPartiallyEncrypted)
	        				{								
	        				}

	        				this.isRarPartiallyEncrypted = true;
	        			}
	        			else
	        			{
	        				try
	        				{
	        					if (fh.isDirectory())
	        					{
	        						createDirectory(fh, this.dirToExtract);
	        					}
	        					else
	        					{
	        						File f = createFile(fh, this.dirToExtract);
	        						if (f == null)
	        						{
	        							continue;
	        						}
	        						OutputStream stream = new FileOutputStream(f);
	        						this.rarFile.extractFile(fh, stream);
	        						stream.close();
	        						
	        						// RAR progress moves once per file by its whole unpacked size,
	        						// because extractFile writes the entry in one call.
	        						totalProcessedLen += fh.getFullUnpackSize();
		    	                    int percent = Math.round(((float)totalProcessedLen / (float)totalLen) * 100F);
		    		                publishProgress(new String[] {Integer.toString(percent), Long.toString(totalProcessedLen), fh.getFileNameString()});
		    		                fh.getFullUnpackSize();
	        					}
	        				} 
	        				catch (IOException e)
	        				{
	        					e.printStackTrace();
	        				} 
	        				catch (RarException e)
	        				{
	        					e.printStackTrace();
	        				}
	        			}
	        		}
	        		else
	        		{
	        	    	break;
	        		}
	        	}
	        }
	        else
	        {
	        	this.isRarFullyEncrypted = true;
	        }
	    }
	    
	 	/**
	 	 * Unicode file headers use the wide name, others the plain one. A path outside destination
	 	 * returns null, and the caller skips that entry. An existing file is returned as it is, to
	 	 * be overwritten.
	 	 */
	 	private File createFile(FileHeader fh, File destination)
	 	{
	        File f = null;
	        String name = "";
	        if (fh.isFileHeader() && fh.isUnicode()) 
	        {
	            name = fh.getFileNameW();
	        } 
	        else 
	        {
	            name = fh.getFileNameString();
	        }
	        f = new File(destination, name);            
	        if (!isInsideDirectory(f, destination))
	        {
	            return null;
	        }
	        if (!f.exists())
	        {
	            try 
	            {
	                // makeFile builds any folders the name implies. An IOException there is
	                // printed, and the File made above is still returned.
	                f = makeFile(destination, name);
	            } 
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        return f;
	    }
	    
	    /**
	     * Splits the archive name on backslashes and creates each leading folder in turn. Example:
	     * 'docs\a\b.txt' makes destination/docs and destination/docs/a, then creates
	     * destination/docs/a/b.txt. A single-part name returns the File without creating it. Any
	     * part that resolves outside destination returns null.
	     */
	    private File makeFile(File destination, String name) throws IOException
	    {
	        File f = null;
	        String[] dirs = name.split("\\\\");
	        if (dirs == null) 
	        {
	            return f;
	        }        
	        String path = "";
	        int size = dirs.length;
	        if (size == 1)
	        {
	            f = new File(destination, name);
	            if (!isInsideDirectory(f, destination))
	            {
	                return null;
	            }
	        } 
	        else if (size > 1) 
	        {
	            for (int i = 0; i < dirs.length - 1; i++) 
	            {
	                path = path + File.separator + dirs[i];
	                File dir = new File(destination, path);
	                if (!isInsideDirectory(dir, destination))
	                {
	                    return null;
	                }
	                dir.mkdir();
	            }
	            path = path + File.separator + dirs[dirs.length - 1];
	            f = new File(destination, path);
	            if (!isInsideDirectory(f, destination))
	            {
	                return null;
	            }
	            f.createNewFile();
	        }
	        return f;
	    }
	    
	    /**
	     * Compares canonical paths, which resolves '..' and symbolic links. The file must equal
	     * the base or start with the base plus a separator. Example with base /sdcard/x: x/../y
	     * resolves to /sdcard/y and fails, and /sdcard/xy fails because it lacks the separator
	     * after x. An IOException counts as outside.
	     */
	    private boolean isInsideDirectory(File file, File directory)
	    {
	        try
	        {
	            String base = directory.getCanonicalPath();
	            String path = file.getCanonicalPath();
	            return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	        }
	        catch (IOException e)
	        {
	            return false;
	        }
	    }
	    
	    /**
	     * Chooses the wide or plain name as createFile does and builds missing folders through
	     * makeDirectory. Existing folders are left alone.
	     */
	    private void createDirectory(FileHeader fh, File destination)
	    {
	        File f = null;
	        if (fh.isDirectory() && fh.isUnicode()) 
	        {
	            f = new File(destination, fh.getFileNameW());
	            if (!f.exists())
	            {
	                makeDirectory(destination, fh.getFileNameW());
	            }
	        } 
	        else if (fh.isDirectory() && !fh.isUnicode()) 
	        {
	            f = new File(destination, fh.getFileNameString());
	            if (!f.exists()) 
	            {
	                makeDirectory(destination, fh.getFileNameString());
	            }
	        }
	    }
	    
	    /**
	     * Creates each prefix of the backslash-separated name with mkdir. It stops at the first
	     * prefix that resolves outside destination, and folders made before that point remain.
	     */
	    private void makeDirectory(File destination, String fileName)
	    {
	        String[] dirs = fileName.split("\\\\");
	        if (dirs == null) 
	        {
	            return;
	        }
	        String path = "";
	        for (String dir : dirs) 
	        {
	            path = path + File.separator + dir;
	            File newDir = new File(destination, path);
	            if (!isInsideDirectory(newDir, destination))
	            {
	                return;
	            }
	            newDir.mkdir();
	        }
	    }
	}	
	
	
	/**
	 * Copies a local folder tree to newPath. The constructor picks the destination and sums the
	 * source size. doInBackground creates the root and recurses through copyDirectory, publishing
	 * [total percent, file percent, file name, bytes so far]. onPostExecute refreshes the listing
	 * and, for a cut that did not fail, deletes the source tree.
	 */
	class DirectoryCopyBackgroundTask extends AsyncTask<Void, String, Void>
	{
		ProgressBar progressBarCurrent = null;
		ProgressBar progressBarSum = null;
		FileEntry sourceDirectoryEntry = null;
		FileEntry destinationDirectoryEntry = null;
		TextView status = null;
		TextView currentFileName = null;
		File rootSourceDirectory = null;
		
		long totalSumLen = 0;
		long totalCurrentSumLen = 0;
		long totalPercent = 0;
		
		String newPath = "";
		boolean fromApplicationCtxMenu = false;
		boolean failed = false;
		
		public DirectoryCopyBackgroundTask(ProgressBar progressBarCurrent, ProgressBar progressBarSum, FileEntry source, 
				FileEntry destination, TextView status, TextView currentFileName, boolean isApplicationCtxMenu)
		{	
			this.progressBarCurrent = progressBarCurrent;
			this.progressBarSum = progressBarSum;
			this.sourceDirectoryEntry = source;
			this.destinationDirectoryEntry = destination;
			this.status = status;
			this.currentFileName = currentFileName;
			this.fromApplicationCtxMenu = isApplicationCtxMenu;
			
			// Destination choice: for a '..' row tapped from its item menu, the folder that row
			// points to; from the options menu, the current folder itself; for any other row, that
			// row's folder, beside it. The copy keeps the source folder's name.
			if(destination.isParentHelper() && !isApplicationCtxMenu)
			{
				this.newPath = destination.getParentHelperFileObject().getPath() + "/" + source.getFileObject().getName();
			}
			else
			{
				if(isApplicationCtxMenu)
				{
					this.newPath = destination.getFileObject().getPath() + "/" + source.getFileObject().getName();
				}
				else
				{
					this.newPath = destination.getFileObject().getParentFile().getPath() + "/" + source.getFileObject().getName();
				}
			}
			
			File destChecker = new File(newPath);
			// On a clash a single '(1) ' prefix is added using the display name. For '..' targets
			// the File name is used instead.
			if(destChecker.exists())
			{
				if(!destination.isParentHelper() || isApplicationCtxMenu)
				{
					if(isApplicationCtxMenu)
					{
						this.newPath = destination.getFileObject().getPath() + "/(1) " + source.getDisplayName();
					}
					else
					{
						this.newPath = destination.getFileObject().getParentFile().getPath() + "/(1) " + source.getDisplayName();
					}
				}
				else
				{
					this.newPath = destination.getParentHelperFileObject().getPath() + "/(1) " + source.getFileObject().getName();				
				}
			}
			
			this.rootSourceDirectory = new File(source.getPathName());		
			// Sums the file lengths of the whole tree now, on the calling thread, as the
			// denominator of the overall percent.
			this.totalSumLen = calculateTotalLen(this.rootSourceDirectory);
			
			Log.e("f", "f");
		}
		
		/**
		 * Recursive sum of file lengths. A path that is not a listable directory adds its own
		 * length. Example: a folder with a 3 KB file and a subfolder holding a 5 KB file gives
		 * 3072 + 5120 = 8192 bytes.
		 */
		private long calculateTotalLen(File parentFile)
		{
			 long retVal = 0;
			 
			 if (parentFile.isDirectory() && parentFile.listFiles() != null)
			 { 
				 for (File childFile : parentFile.listFiles())
				 {
					 if(!childFile.isDirectory())
					 {
						retVal += childFile.length();
					 }
					 else
					 {
						retVal += calculateTotalLen(childFile);
					 }			 
				 }
			 }		 
			 else
			 {
				 retVal += parentFile.length();
			 }
			 
			 return retVal;
		}
	
		 @Override 
		 protected void onPostExecute(Void result) 
		 {		
			 this.status.setText(FileExplorer.getStatusString((float)this.totalSumLen, (float)this.totalSumLen));
			 this.progressBarCurrent.setProgress(100);
			 this.progressBarSum.setProgress(100);
			 this.currentFileName.setText("-");
			 
			// The refresh follows the same three destination choices as the constructor.
			if(destinationDirectoryEntry.isParentHelper() && !fromApplicationCtxMenu) // Pasted on the ".." item
			{
				navigateFromFileEntry(new FileEntry(destinationDirectoryEntry, destinationDirectoryEntry.getParentHelperFileObject()));
			}
			else if(fromApplicationCtxMenu) // File is copied to the current directory using app ctx menu
			{
				navigateFromFileEntry(destinationDirectoryEntry);
			}
			else
			{
				navigateFromFileEntry(destinationDirectoryEntry.getParent());
			}
			
			// Delete source directory if it is a cut-paste whose every file was written
			if(failed)
			{
				displayError(FileExplorer.this.getString(R.string.err_paste_failed));
			}
			else if(cutFileEntry != null)
			{
				deleteDirectory(cutFileEntry.getFileObject());
			}
            
            // The clipboard is emptied whether the paste succeeded or failed.
            cutFileEntry = null;  
            copyFileEntry = null;
            
            if(dialogPasteDirectory != null && dialogPasteDirectory.isShowing())
            {
            	dialogPasteDirectory.dismiss();
            }
		 }
		
		 @Override
		 protected void onPreExecute()
		 {
			 // Starts at 0 / 0; real totals appear with the first progress update.
			 this.status.setText(FileExplorer.getStatusString(0.0f, 0.0f));
			 this.progressBarCurrent.setProgress(0);
		     this.progressBarSum.setProgress(0);
		     this.currentFileName.setText("-");
		 }
		
		 @Override
		 protected void onProgressUpdate(String... values)
		 {
			 String _totalPercent = values[0];
			 String _currentPercent = values[1];
			 String _currentFile = values[2];
			 String currentTotalSumLen = values[3];			 
			
			 this.currentFileName.setText(_currentFile);			 
			 this.progressBarCurrent.setProgress(Integer.parseInt(_currentPercent));
			 this.progressBarSum.setProgress(Integer.parseInt(_totalPercent));
			
			this.status.setText(FileExplorer.getStatusString(Float.parseFloat(currentTotalSumLen), (float)this.totalSumLen));
		 }
		
		 @Override
		 public void onCancelled()
		 {
		
		 }
		
	    @Override
	    protected Void doInBackground(Void... params)
	    {	   
	    	 File destinationRootDirectory = new File(this.newPath);
			 if(!destinationRootDirectory.exists())
			 {
				 destinationRootDirectory.mkdirs();
			 }
			 
			 this.copyDirectory(this.rootSourceDirectory, destinationRootDirectory);
	    	
            return null;
		}
	    
	    private void copyDirectory(File parentDirectory, File destinationDirectory)
	    {
	    	if (!parentDirectory.isDirectory() || parentDirectory.listFiles() == null)
	    	{
	    		return;
	    	}
	    				 
	    	for (File childItem : parentDirectory.listFiles())
	    	{
	    		// Cancellation is checked once per child, so a file already being copied finishes
	    		// first. Folders and files written so far remain.
	    		if(isCancelled())
	    		{
	    			return;
	    		}
	    		if(!childItem.isDirectory())
	    		{
	    			// Copy file
					File currentFileInstance = new File(destinationDirectory.getPath(), childItem.getName());
					long currentFileSumLen = childItem.length();
					long currentFileCurrentLen = 0;
					
					long currentFilePercent = 0;
											 
					// Copies in 1 KB reads and publishes on every 10th read. Example: 40960 of a
					// 102400-byte file with 1 MB of 4 MB done overall gives 40 percent for the
					// file and 25 percent in total.
					try (InputStream in = new FileInputStream(childItem);
							OutputStream out = new FileOutputStream(currentFileInstance.getPath()))
					{
				        byte[] buf = new byte[1024];
				        int len = 0;
				        
				        int index = 0;
									
						while ((len = in.read(buf)) > 0)
						{		        
							out.write(buf, 0, len);	
							currentFileCurrentLen += len;
							totalCurrentSumLen += len;
							index += 1;
						
							if(index % 10 == 0)
							{
								currentFilePercent = Math.round(((float)currentFileCurrentLen / (float)currentFileSumLen) * 100F);
								totalPercent = Math.round(((float)totalCurrentSumLen  / (float)totalSumLen) * 100F);
										
								publishProgress(new String[] {Long.toString(totalPercent), Long.toString(currentFilePercent), 
										      childItem.getName(), Long.toString(totalCurrentSumLen)});	
							}
						}		        
					} 
					catch (IOException e)
					{
						// A failing file marks the whole paste failed, which keeps a cut source
						// from being deleted. Copying goes on with the next child.
						e.printStackTrace();
						failed = true;
					}		
	    		}
	    		else
	    		{				
	    			//Create directory
					File currentDirInstance = new File(destinationDirectory.getPath(), childItem.getName());
					currentDirInstance.mkdirs();					
	    			// recursion
	         	    copyDirectory(childItem, currentDirInstance);	
	    		}
	    	}			
	    }
	}	
	
	/**
	 * Copies one local file and publishes [percent, bytes] after each 1 KB read. The constructor
	 * picks the destination like the directory task, but on a clash it keeps the extension after
	 * the prefixed name.
	 */
	class FileCopyBackgroundTask extends AsyncTask<Void, Integer, Void>
	{
		 ProgressBar progressBar = null;
		 FileEntry sourceFile = null;
		 FileEntry destination = null;
		 TextView status = null;
		 
		 long totalLen = 0;
		 String newPath = "";
		 File destinationFile = null;
		 boolean fromApplicationCtxMenu = false;
		 boolean failed = false;
		 
		 public FileCopyBackgroundTask(ProgressBar progressBar, FileEntry source, FileEntry destination, TextView status, boolean fromAppCtxMenu)
		 {
			this.progressBar = progressBar;
			this.sourceFile = source;
			this.destination = destination;
			this.status = status;
			this.totalLen = source.getFileObject().length();
			this.fromApplicationCtxMenu = fromAppCtxMenu;
			
			if(destination.isParentHelper() && !fromAppCtxMenu) // Parent directory ".."
			{
				this.newPath = destination.getParentHelperFileObject().getPath() + "/" + sourceFile.getFileObject().getName();
			}
			else
			{
				if(fromAppCtxMenu)
				{
					this.newPath = destination.getFileObject().getPath() + "/" + sourceFile.getFileObject().getName();
				}
				else
				{
					this.newPath = destination.getFileObject().getParentFile().getPath() + "/" + sourceFile.getFileObject().getName();
				}
			}
					
			this.destinationFile = new File(newPath);
			
			if(destinationFile.exists())
			{
				// Example: a clash for report.pdf gives '(1) report.pdf'. With no extension, ext
				// stays empty and the name is only prefixed. For '..' targets the File name is
				// prefixed directly, which gives the same result.
				String ext = sourceFile.getFileExtension();
				if(!ext.equals(""))
				{
					ext = "." + sourceFile.getFileExtension();
				}
				
				if(destination.isParentHelper() && !fromAppCtxMenu) // Parent directory ".."
				{
					this.newPath = destination.getParentHelperFileObject().getPath() + "/(1) " + sourceFile.getFileObject().getName();
				}
				else
				{
					if(fromAppCtxMenu)
					{
						this.newPath = destination.getFileObject().getPath() + "/(1) " + sourceFile.getDisplayNameWithoutExtension() + ext;
					}
					else
					{
						this.newPath = destination.getFileObject().getParentFile().getPath() + "/(1) " + sourceFile.getDisplayNameWithoutExtension() + ext;
					}
				}
				
				this.destinationFile = new File(newPath);
			}
		 }
	
		 @Override 
		 protected void onPostExecute(Void result) 
		 {		
			 this.status.setText(FileExplorer.getStatusString((float)this.totalLen, (float)this.totalLen));
			 this.progressBar.setProgress(100);
	            
			 // Delete source file if it is a cut-paste that was written whole
			 if(this.failed)
			 {
				 displayError(FileExplorer.this.getString(R.string.err_paste_failed));
			 }
			 else if(cutFileEntry != null)
			 {
				 // A cut source is removed through deleteRawFileDirectory, which also lists the
				 // source's parent again before the refresh below.
				 deleteRawFileDirectory(cutFileEntry);
			 }
	            
			 copyFileEntry = null;
			 cutFileEntry = null;		
			 
			 if(destination.isParentHelper() && !this.fromApplicationCtxMenu) // Pasted on the ".." item
			 {
				 navigateFromFileEntry(new FileEntry(destination, destination.getParentHelperFileObject()));
			 }
			 else if (this.fromApplicationCtxMenu) // File is copied to the current directory using app ctx menu
			 {
				 navigateFromFileEntry(destination);
			 }
			 else
			 {
				 navigateFromFileEntry(destination.getParent());
			 }
			
			 if(dialogPasteSingleFile != null && dialogPasteSingleFile.isShowing())
			 {
				 dialogPasteSingleFile.dismiss();
			 }
		 }
		
		 @Override
		 protected void onPreExecute()
		 {
			 this.status.setText(FileExplorer.getStatusString(0.0f, (float)this.totalLen));
			 this.progressBar.setProgress(0);
		 }
		
		 @Override
		 protected void onProgressUpdate(Integer... values)
		 {
		        progressBar.setProgress(values[0]);
		     int bytesProcessed = values[1];
		        status.setText(FileExplorer.getStatusString((float)bytesProcessed, (float)this.totalLen));
		 }
		
		 @Override
		 public void onCancelled()
		 {
			 // A cancelled copy leaves a partial file only when its length differs from the
			 // source, and then it is deleted.
			 if(destinationFile.exists() && destinationFile.length() != sourceFile.getFileObject().length())
			 {
				 destinationFile.delete();
			 }
			 
			 super.onCancelled();
		 }
		
	    @Override
	    protected Void doInBackground(Void... params)
	    {	    	
			// The first update resets the bar and the text before any bytes move.
			publishProgress(new Integer[]{0,0});
			
			// try-with-resources closes both streams on success and on failure. Any exception sets
			// failed.
			try (InputStream in = new FileInputStream(this.sourceFile.getFileObject());
					OutputStream out = new FileOutputStream(this.destinationFile))
			{
		    	int bytesProcessed = 0;
		        byte[] buf = new byte[1024];
		        int len = 0;
		        
		        int progress = 0;
							
		        while ((len = in.read(buf)) > 0)
		        {		        
		            out.write(buf, 0, len);
		            
		            bytesProcessed = bytesProcessed + len;
		            // Progress is computed on every read. Example: for a 4096-byte source each 1
		            // KB read adds 25 percent.
		            progress = Math.round(((float)bytesProcessed / (float)totalLen) * 100F);
	
		            publishProgress(new Integer[]{progress, bytesProcessed});
		        }
			}
			catch(Exception e)
			{
				this.failed = true;
			}          
			
            return null;
		}
	}	
}
