/*
 * Holds one explorer entry. The directory flag, display name, full path and size are fixed by the
 * constructor, and only the selection flag changes afterwards.
 */
package com.belretro.kdialoguemaker;

/**
 * One entry of the file explorer's grid: a folder or a file, as KExplorerList lists it.
 */
public class EXPFileInfo
{
    /**
     * KFileExplorerTest expects entries with isDir true to be listed before files and drawn with
     * the folder icon.
     */
    private boolean isDir = false;
    private String name = null;
    private String path = null;
    private int size = 0;
    private boolean selected = false;

    public EXPFileInfo(boolean isDir, String name, String path, int size)
    {
        this.isDir = isDir;
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public boolean isDir()
    {
        return isDir;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public void setSelected(boolean val)
    {
        selected = val;
    }
}
