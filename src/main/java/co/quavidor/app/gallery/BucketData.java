package co.quavidor.app.gallery;

/**
 * Class Description: an image folder: its name and the path of its cover image.
 */
public class BucketData {

    private String bucketName;
    private String bucketImage;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketImage() {
        return bucketImage;
    }

    public void setBucketImage(String bucketImage) {
        this.bucketImage = bucketImage;
    }
}
