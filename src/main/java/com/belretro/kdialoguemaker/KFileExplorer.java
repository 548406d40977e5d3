/*
 * Lets the user browse the file system from "/" and choose a folder and a name for a PNG. Tapping
 * a directory descends into it. The Back key and the back button both move to the parent, and each
 * move updates currentDir, the title text and selectedItem together. OK returns the folder plus
 * the typed name and ".png" in the "path" extra with result code 1.
 */
package com.belretro.kdialoguemaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class KFileExplorer extends Activity implements View.OnCreateContextMenuListener, View.OnClickListener
{
    private KExplorerList myList = null;
    /**
     * -1 means no entry is selected. It is reset after every directory change so a stale index
     * cannot point into the new listing.
     */
    private int selectedItem = -1;
    private GridView myGrid = null;
    private String currentDir = "/";

    private TextView titleText = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filexplorer);

        // init must run before showDir, because titleText is only assigned at the end of init.
        init();
        
        showDir(currentDir);
    }

    private void showDir(String s)
    {
        titleText.setText(s);
    }
    
    private void init()
    {
        findViewById(R.id.exptvTitle).setOnClickListener(this);
        findViewById(R.id.exp_ok).setOnClickListener(this);
        findViewById(R.id.exp_exit).setOnClickListener(this);
        findViewById(R.id.exp_back).setOnClickListener(this);
        myList = new KExplorerList(this);

        myGrid = (GridView) findViewById(R.id.exp_grid);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
            {
                // The position is stored first because dir() reads its target through
                // selectedItem.
                selectedItem = pos;
                myGrid.setSelection(pos);
                dir();
            }

        });

        myList.init(myGrid);

        myList.dir(currentDir);

        selectedItem = -1;

        titleText = (TextView)findViewById(R.id.exptvTitle);
    }

    /**
     * Does nothing for files or invalid positions. Any exception while changing directory is
     * swallowed, and the previous listing stays.
     */
    public void dir()
    {
        try
        {

            EXPFileInfo ft = myList.getInfo(selectedItem);
            if (ft == null || !ft.isDir())
            {
                return;
            }

            currentDir = ft.getPath();
            if(currentDir.indexOf(currentDir.length()-1) != '/')
            {
            	currentDir += "/";
            }
            
            showDir(currentDir);
            
            myList.dir(currentDir);

            selectedItem = -1;

        }
        catch (Exception e)
        {
        }
    }

    
    /**
     * 绑定事件，捕获back键按下
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Returning true for Back without calling super keeps the default handling, so Back moves
        // up a level instead of closing the activity. At "/" the parent is null and nothing
        // changes.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            String parentPath = getParentPath(currentDir);
            if (parentPath != null)
            {
                myList.dir(parentPath);
                selectedItem = -1;
                currentDir = parentPath;
                showDir(currentDir);
            }
            return true;
        }
        else
        {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 获得指定路径的父路径
     */
    private String getParentPath(String path)
    {
        // File drops a trailing slash, so "/storage/emulated/" gives the parent "/storage". "/"
        // has no parent and gives null.
        File f = new File(path);
        return f.getParent();
    }

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.exp_ok:
		{
			EditText et = (EditText)findViewById(R.id.exp_et_name);
			String name = et.getText().toString();
			// getText().toString() does not return null, so only an empty name is rejected; the
			// name is used untrimmed.
			if(name == null || name.length() == 0)
			{
				Toast.makeText(this, "请输入正确的文件名", Toast.LENGTH_LONG).show();
			}
			else
			{
				//返回一个路径名给调用对象
				String dirPath = currentDir.endsWith("/") ? currentDir : currentDir + "/";
				// With currentDir "/sdcard" and name "talk", the path is "/sdcard/talk.png".
				Intent intent = new Intent();
				intent.putExtra("path", dirPath + name+".png");
				// KMainActivity.onActivityResult looks for result code 1 together with request
				// code 1.
				setResult(1, intent);
				finish();
			}
		}
			break;
		case R.id.exp_exit:
			finish();
			break;
		case R.id.exp_back:
		{
			// Same navigation as the Back key.
			String parentPath = getParentPath(currentDir);
            if (parentPath != null)
            {
                myList.dir(parentPath);
                selectedItem = -1;
                currentDir = parentPath;
                showDir(currentDir);
            }
        }
			break;
		}
	}

}
