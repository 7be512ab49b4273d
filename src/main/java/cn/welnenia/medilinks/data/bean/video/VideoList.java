package cn.welnenia.medilinks.data.bean.video;

import java.util.List;

/**
 * One page of videos and the total count that matches the query.
 */
public class VideoList {
    private List<Video> videoList;
    private int totalCount;

    public List<Video> getVideoList() {
        return videoList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
