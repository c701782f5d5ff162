package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Part of the Facebook stand-in: the addresses of media, "bitmap" for an in-memory photo. */
final class MediaList {
    private MediaList() {
    }

    static ArrayList<String> uris(List<? extends ShareMedia> media) {
        ArrayList<String> out = new ArrayList<>();
        for (ShareMedia m : media) {
            if (m == null) continue;
            out.add(m.getUri() == null ? "bitmap" : m.getUri().toString());
        }
        return out;
    }
}
