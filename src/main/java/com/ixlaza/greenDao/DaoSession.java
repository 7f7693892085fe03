/*
 * Wires the LessionSeek DAO into a greenDAO session. The constructor takes a private copy of the
 * DAO's config, gives it an identity scope of the requested type, builds the DAO bound to this
 * session and registers it for LessionSeek. clear() empties the entities cached in that scope.
 */
package com.ixlaza.greenDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lessionSeekDaoConfig;

    private final LessionSeekDao lessionSeekDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that the identity scope set up on the next line belongs to this
        // session alone.
        lessionSeekDaoConfig = daoConfigMap.get(LessionSeekDao.class).clone();
        lessionSeekDaoConfig.initIdentityScope(type);

        lessionSeekDao = new LessionSeekDao(lessionSeekDaoConfig, this);

        registerDao(LessionSeek.class, lessionSeekDao);
    }
    
    public void clear() {
        lessionSeekDaoConfig.clearIdentityScope();
    }

    public LessionSeekDao getLessionSeekDao() {
        return lessionSeekDao;
    }

}
