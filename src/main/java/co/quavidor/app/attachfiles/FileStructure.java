package co.quavidor.app.attachfiles;

/**
 * Class Description: an entry of the folder being listed: its name and its type ("folder" for a
 * directory).
 */
public class FileStructure {

    private String fileName;
    private String fileType;

    public FileStructure(String fileName, String fileType) {
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }
}
