package com.torreria.search;

import java.io.Serializable;

/** An image of a search result: its URL and kind (e.g. "thumbnail"). */
public class Image implements Serializable {
    public String url;
    public String type;
}
