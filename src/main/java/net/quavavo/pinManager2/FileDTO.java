package net.quavavo.pinManager2;

/**
 * One row of the MyContentsActivity list: the file name, its icon resource, its size in MB and
 * whether it is a file (false for a folder).
 */
public class FileDTO {
    private String name;
    private int icon;
    private double size;
    private boolean itsFile;

    public FileDTO(String name, int icon, double size, boolean itsFile) {
        this.name = name;
        this.icon = icon;
        this.size = size;
        this.itsFile = itsFile;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public double getSize() {
        return size;
    }

    public boolean getItsFile() {
        return itsFile;
    }
}
