/*
 * Gson holder for one comment: the author's numeric user_id, the updated_at time kept as unparsed
 * text, and the comment body, all read-only.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description a comment on a shipment
 **/
public class Comments {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("comment")
    private String comment;


    public int getUserId() {
        return userId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getComment() {
        return comment;
    }
}
