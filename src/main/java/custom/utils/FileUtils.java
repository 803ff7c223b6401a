package custom.utils;

public class FileUtils
{
    /**
     * The part after the last dot, "" when there is none: "12.db" gives "db".
     */
    public static String getFileExtensionName(String fileName)
    {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
