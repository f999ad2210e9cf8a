package com.fenriro.sdk.audiobrowser.mubert;

import java.util.List;

/** Mubert's music categories: a tree whose leaves name a playlist to generate tracks from. */
public final class GetPlayMusicResponse {
    public Data data;
    public Error error;

    public static final class Data {
        public List<Category> categories;
    }

    public static final class Category {
        public String name;
        public String playlist;
        public List<Category> categories;
    }
}
