package com.ixlaza.greenDao;

/**
 * Entity mapped to table "LESSION_SEEK": the position stored for a lesson (user id + video id).
 */
public class LessionSeek {

    private Long id;
    private String urlStr;
    private long seek;

    public LessionSeek(Long id, String urlStr, long seek) {
        this.id = id;
        this.urlStr = urlStr;
        this.seek = seek;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrlStr() {
        return this.urlStr;
    }

    public void setUrlStr(String urlStr) {
        this.urlStr = urlStr;
    }

    public long getSeek() {
        return this.seek;
    }

    public void setSeek(long seek) {
        this.seek = seek;
    }

}
