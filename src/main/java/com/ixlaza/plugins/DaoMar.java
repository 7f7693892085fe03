/*
 * Singleton over a greenDAO session on the "seek_db" database that keeps playback positions as
 * LessionSeek rows keyed by a string. insertSeek appends a row, getSeek returns the seek of the
 * newest row for a key, and delSeek removes every row for a key.
 */
package com.ixlaza.plugins;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlaza.greenDao.DaoMaster;
import com.ixlaza.greenDao.DaoSession;
import com.ixlaza.greenDao.LessionSeek;
import com.ixlaza.greenDao.LessionSeekDao;

import java.util.List;

public class DaoMar {
    private static DaoMar _instance = null;
    private DaoMaster.DevOpenHelper mHelper = null;
    private Context context = null;
    private SQLiteDatabase db = null;
    private DaoMaster mDaoMaster = null;
    private DaoSession mDaoSession = null;
    public static DaoMar getInstance(Context context) {
        // Only the first caller's Context opens the database; Contexts passed in later calls are
        // ignored.
        if(_instance == null) {
            _instance = new DaoMar().Init(context);
        }
        return _instance;
    }
    private DaoMar Init(Context context) {
        this.context = context;
        mHelper= new DaoMaster.DevOpenHelper(context, "seek_db", null);
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession= mDaoMaster.newSession();
        return this;
    }

    public long getSeek(String url) {
        long seek = 0;
        LessionSeekDao lsDao= mDaoSession.getLessionSeekDao();
        // Rows come newest first by id, so the latest insert wins; the result is 0 when the key
        // has no rows.
        List<LessionSeek> list = lsDao.queryBuilder().where(LessionSeekDao.Properties.UrlStr.eq(url)).orderDesc(LessionSeekDao.Properties.Id).build().list();
        if(list != null && list.size() > 0) {
            seek = list.get(0).getSeek();
        }
        return seek;
    }

    public void insertSeek(String url, long seek) {
        // The null id makes save insert a new row every time, so older rows for the key remain.
        LessionSeek entity = new LessionSeek(null, url, seek);
        LessionSeekDao lsDao= mDaoSession.getLessionSeekDao();
        lsDao.save(entity);
    }

    public void delSeek(String url) {
        LessionSeekDao lsDao= mDaoSession.getLessionSeekDao();
        List<LessionSeek> list = lsDao.queryBuilder().where(LessionSeekDao.Properties.UrlStr.eq(url)).list();
        lsDao.deleteInTx(list);
    }

}
