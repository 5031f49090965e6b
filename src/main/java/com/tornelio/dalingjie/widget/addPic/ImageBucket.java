/*
 * Holds a named group of image items with its own count, which starts at zero.
 */
package com.tornelio.dalingjie.widget.addPic;

import java.util.List;

public class ImageBucket {
    public int count = 0;

    public String bucketName;

    public List<ImageItem> imageList;

}
