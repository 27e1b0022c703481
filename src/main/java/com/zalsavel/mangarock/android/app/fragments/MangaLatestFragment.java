package com.zalsavel.mangarock.android.app.fragments;

import android.support.v4.app.Fragment;

import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;

import java.util.List;

/**
 * Latest updates screen; only its page type is rebuilt.
 */
public class MangaLatestFragment extends Fragment {

    /**
     * One page of latest updates. last is the position the next page starts at.
     */
    public static class LatestPage {
        public List<MangaUpdateInfo> updates;
        public String last;
    }
}
