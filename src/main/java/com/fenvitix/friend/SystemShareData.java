/*
 * Collects the text lines, an optional image URI and the chooser title for one system share, and
 * derives the intent MIME type from what was added.
 */
package com.fenvitix.friend;

import android.net.Uri;

import java.util.ArrayList;

class SystemShareData {
    private final String TEXT_MIME = "text/plain";
    private final String LINK_MIME = "text/uri-list";
    private final String IMAGE_MIME = "image/*";
    private final String MULTIPLE_MIME = "*/*";
    private ArrayList<String> texts;
    private Uri image;
    private String title;
    private String shareType;

    SystemShareData() {
        texts = new ArrayList<>();
        title = "";
    }

    Boolean isEmpty() {
        return texts.size() == 0 && image == null;
    }

    ArrayList<String> getTexts() {
        return texts;
    }

    Uri getImage() {
        return image;
    }

    String getShareType() {
        return shareType;
    }

    String getTitle() {
        return title;
    }

    void setText(String text) {
        texts.add(text);
        // The title follows the latest text added and stays empty when no text is set.
        this.title = text;
        addShareType(TEXT_MIME);
    }

    void setLink(String link) {
        texts.add(link);
        addShareType(LINK_MIME);
    }

    void setImage(Uri image) {
        this.image = image;
        addShareType(IMAGE_MIME);
    }

    private void addShareType(String type) {
        if (this.shareType == null) {
            this.shareType = type;
        } else {
            this.shareType = MULTIPLE_MIME;
        }
    }


}
