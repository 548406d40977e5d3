/*
 * Backs a GridView with a list of EXPFileInfo entries and refills it from a directory on demand.
 * init must be called first, because it creates the adapter that addFile, clear, setSelected and
 * remove notify after each change. dir lists directories before files, each group in the order
 * File.listFiles returns them.
 */
package com.belretro.kdialoguemaker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KExplorerList
{
    private BaseAdapter myAdapter = null;
    private Context myContext = null;
    private List<EXPFileInfo> myList = null;

    public KExplorerList(Context c)
    {
        myContext = c;
        myList = new ArrayList<EXPFileInfo>();
    }

    public void init(GridView gv)
    {
        // The adapter reads straight from myList, so every change to the list must be followed by
        // notifyDataSetChanged, as the mutators here do.
        myAdapter = new BaseAdapter()
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = convertView;
                // Reuses a recycled cell when the grid offers one and inflates fileview only
                // otherwise.
                if (convertView == null)
                {
                    v = View.inflate(myContext, R.layout.fileview, null);
                }

                EXPFileInfo ft = myList.get(position);
                if (ft != null)
                {
                    ImageView iv = (ImageView) v.findViewById(R.id.ivExpIcon);
                    // Only the directory flag and the name are shown; the flag set through
                    // setSelected does not change the cell.
                    iv.setImageResource(ft.isDir() ? R.drawable.folder : R.drawable.file1);
                    TextView tv = (TextView) v.findViewById(R.id.tvExpFileName);
                    tv.setTextColor(Color.BLACK);
                    tv.setText(ft.getName());
                }
                return v;
            }

            @Override
            public int getCount()
            {
                return myList.size();
            }

            @Override
            public Object getItem(int position)
            {
                return myList.get(position);
            }

            @Override
            public long getItemId(int p)
            {
                return p;
            }

        };

        gv.setAdapter(myAdapter);
    }

    public void addFile(EXPFileInfo ft)
    {
        myList.add(ft);
        myAdapter.notifyDataSetChanged();
    }

    public EXPFileInfo getInfo(int item)
    {
        // Out-of-range positions, including the -1 "nothing selected" value KFileExplorer passes,
        // give null instead of throwing.
        if (item < 0 || item >= myList.size())
        {
            return null;
        }

        return myList.get(item);
    }

    public void clear()
    {
        myList.clear();
        myAdapter.notifyDataSetChanged();
    }

    public void setSelected(int pos, boolean val)
    {
        if (pos < 0 || pos >= myList.size())
        {
            return;
        }
        EXPFileInfo ft = myList.get(pos);
        ft.setSelected(val);

        myAdapter.notifyDataSetChanged();
    }

    public void dir(String currentDir)
    {
        // Clears first, so an unreadable directory leaves an empty grid rather than the previous
        // listing.
        clear();

        File myFile = new File(currentDir);
        File[] files = myFile.listFiles();

        // unreadable directories yield no listing
        if (files == null)
        {
            return;
        }

        // Two passes over the same array put all folders ahead of all files; each addFile call
        // notifies the adapter.
        for (File f : files)
        {
            if (f.isDirectory())
            {
                // Directories get size 0, and file lengths are cast from long to int.
                addFile(new EXPFileInfo(f.isDirectory(), f.getName(), f.getPath(),
                        f.isDirectory() ? 0 : (int) f.length()));
            }
        }

        for (File f : files)
        {
            if (f.isFile())
            {
                addFile(new EXPFileInfo(f.isDirectory(), f.getName(), f.getPath(),
                        f.isDirectory() ? 0 : (int) f.length()));
            }
        }
    }

    /**
     * Unlike getInfo, there is no bounds check, so an invalid position throws from List.remove.
     */
    public void remove(int pos)
    {
        myList.remove(pos);
        myAdapter.notifyDataSetChanged();
    }
}
