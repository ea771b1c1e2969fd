/*
 * Header bar view that inflates its own layout and shows the name of the folder entry passed to
 * navigate. A tap on the home icon plays a click animation and is forwarded to an optional
 * listener. navigate keeps the entry so that getCurrentFile can return it later. When no listener
 * is set, header events are dropped.
 */
package com.solletro.efm.GUIHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solletro.efm.Business.FileEntry;
import com.solletro.efm.Business.NetworkShareFileEntry;
import com.solletro.efm.R;

public class FileManagerHeader extends LinearLayout {

    private ImageView btnHeaderNaviHome;
    private TextView txtHeaderFolderPath;
    private Button btnHeaderNaviUp;

    private OnHeaderActionListener listener;
    private FileEntry currentFile;
    private boolean isRoot = true;

    public FileManagerHeader(Context context) {
        super(context);
        setupView();
    }
    public FileManagerHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true makes the layout's views children of this
        // header, so the findViewById calls below search this view.
        inflater.inflate(R.layout.main_filemanager_header, this, true);

        btnHeaderNaviHome = (ImageView)(this.findViewById(R.id.btnHeaderNaviHome));
        txtHeaderFolderPath = (TextView)(this.findViewById(R.id.txtHeaderFolderPath));

        btnHeaderNaviHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_button_click);
                btnHeaderNaviHome.setAnimation(anim);
                anim.start();
                raiseNaviHomeEvent();
            }
        });
    }

    public FileEntry getCurrentFile(){
        return currentFile;
    }

    /**
     * The file and its display name must be non-null, or the calls below throw.
     */
    public void navigate(FileEntry file){
        this.currentFile = file;
        String strToDisplay;
        // A ".." entry shows its helper short name rather than the literal dots.
        if(file.getDisplayName().equals("..")){
            strToDisplay = file.getShortNameHelper();
        }
        else{
            strToDisplay = file.getDisplayName();
        }
        // A blank name marks a root. A network share shows its SMB name, and any other root shows
        // the phone memory label.
        if(strToDisplay.trim().equals("")){
            if(this.currentFile instanceof NetworkShareFileEntry){
                // Share names end with a trailing slash, which is cut off
                strToDisplay = ((NetworkShareFileEntry) this.currentFile).getSmbFile().getName();
                // For example, the share name "music/" becomes "music".
                strToDisplay = strToDisplay.substring(0,strToDisplay.length() -1);
            }
            else{
                strToDisplay = getContext().getString(R.string.phone_memory);
            }
        }
        txtHeaderFolderPath.setText(strToDisplay);
    }

    public void setOnHeaderActionListener(OnHeaderActionListener l){
        this.listener = l;
    }


    /**
     * Calls are silently skipped until setOnHeaderActionListener has been given a non-null
     * listener.
     */
    private void raiseNaviHomeEvent(){
        if(listener != null)
            listener.OnNavigateHome();
    }

    private void raiseCurrentDirectoryPressed(){
        if(listener != null)
            listener.OnCurrentDirectoryNamePressed();
    }

    /**
     * Implemented by the owner of the header to react to home navigation and to presses on the
     * current directory name.
     */
    public interface OnHeaderActionListener{
        void OnNavigateHome();
        void OnCurrentDirectoryNamePressed();
    }

}
