/*
 * Defines the process-wide Room database statistic.db, with eighteen entity types and one abstract
 * DAO getter for each. getInstance creates it once using double-checked locking and registers
 * three migrations, so a file written at schema version 1, 2 or 3 is upgraded step by step to
 * version 4 when it opens. Callers reach every table through the DAOs of this single instance.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.statistic.datasource.StaAPI;
import com.bravano.vvportal.statistic.datasource.StaAPIDao;
import com.bravano.vvportal.statistic.datasource.StaAddShelf;
import com.bravano.vvportal.statistic.datasource.StaAddShelfDao;
import com.bravano.vvportal.statistic.datasource.StaBookmark;
import com.bravano.vvportal.statistic.datasource.StaBookmarkDao;
import com.bravano.vvportal.statistic.datasource.StaClickAudio;
import com.bravano.vvportal.statistic.datasource.StaClickAudioDao;
import com.bravano.vvportal.statistic.datasource.StaClickLink;
import com.bravano.vvportal.statistic.datasource.StaClickLinkDao;
import com.bravano.vvportal.statistic.datasource.StaClickVideo;
import com.bravano.vvportal.statistic.datasource.StaClickVideoDao;
import com.bravano.vvportal.statistic.datasource.StaFirstWakeSleep;
import com.bravano.vvportal.statistic.datasource.StaFirstWakeSleepDao;
import com.bravano.vvportal.statistic.datasource.StaFlowDownload;
import com.bravano.vvportal.statistic.datasource.StaFlowDownloadDao;
import com.bravano.vvportal.statistic.datasource.StaLessonClick;
import com.bravano.vvportal.statistic.datasource.StaLessonClickDao;
import com.bravano.vvportal.statistic.datasource.StaLessonStudy;
import com.bravano.vvportal.statistic.datasource.StaLessonStudyDao;
import com.bravano.vvportal.statistic.datasource.StaMicroLibSearch;
import com.bravano.vvportal.statistic.datasource.StaMicroLibSearchDao;
import com.bravano.vvportal.statistic.datasource.StaOpenCloseBook;
import com.bravano.vvportal.statistic.datasource.StaOpenCloseBookDao;
import com.bravano.vvportal.statistic.datasource.StaSetToken;
import com.bravano.vvportal.statistic.datasource.StaSetTokenDao;
import com.bravano.vvportal.statistic.datasource.StaShare;
import com.bravano.vvportal.statistic.datasource.StaShareDao;
import com.bravano.vvportal.statistic.datasource.StaViewDetail;
import com.bravano.vvportal.statistic.datasource.StaViewDetailDao;
import com.bravano.vvportal.statistic.datasource.StaViewPage;
import com.bravano.vvportal.statistic.datasource.StaViewPageDao;
import com.bravano.vvportal.statistic.datasource.StaViewerStudy;
import com.bravano.vvportal.statistic.datasource.StaViewerStudyDao;
import com.bravano.vvportal.statistic.datasource.StaWakeSleep;
import com.bravano.vvportal.statistic.datasource.StaWakeSleepDao;

/**
 * Raising this version also needs a matching migration added in getInstance; if there is no
 * migration path from the stored version, Room throws when it opens the file.
 */
@Database(entities = {
        StaAPI.class, StaWakeSleep.class, StaFirstWakeSleep.class, StaSetToken.class, StaAddShelf.class,
        StaViewDetail.class, StaOpenCloseBook.class, StaViewPage.class, StaBookmark.class,
        StaClickLink.class, StaClickAudio.class, StaClickVideo.class, StaShare.class,
        StaMicroLibSearch.class, StaFlowDownload.class, StaLessonClick.class, StaViewerStudy.class,
        StaLessonStudy.class
}, version = 4)
public abstract class StatisticDatabase extends RoomDatabase {

    // The name resolves inside the app's database directory; renaming it would start an empty
    // database and leave the old file behind.
    private static final String DB_NAME = "statistic.db";

    // volatile so a thread that passes the unlocked check sees the fully built database, not a
    // partly constructed one.
    private static volatile StatisticDatabase instance;

    public static StatisticDatabase getInstance(Context context) {
        if (instance == null) {
            // The second check under the class lock means two threads racing past the first check
            // still build only one instance.
            synchronized (StatisticDatabase.class) {
                if (instance == null) {
                    // Migrations chain 1 to 2, 2 to 3 and 3 to 4. For a file at version 2, Room
                    // runs FROM_2_TO_3 and then FROM_3_TO_4, then validates the resulting schema.
                    instance = Room.databaseBuilder(context.getApplicationContext(), StatisticDatabase.class, DB_NAME)
                            .addMigrations(StatisticMigrations.FROM_1_TO_2, StatisticMigrations.FROM_2_TO_3, StatisticMigrations.FROM_3_TO_4)
                            .build();
                }
            }
        }
        // Every call after the first returns this same object, whatever context is passed.
        return instance;
    }

    // The getters follow the order of the entities in @Database, one per entity.
    public abstract StaAPIDao getAPIDao();

    public abstract StaWakeSleepDao getWakeSleepDao();

    public abstract StaFirstWakeSleepDao getFirstWakeSleepDao();

    public abstract StaSetTokenDao getSetTokenDao();

    public abstract StaAddShelfDao getAddShelfDao();

    public abstract StaViewDetailDao getViewDetailDao();

    public abstract StaOpenCloseBookDao getOpenCloseBookDao();

    public abstract StaViewPageDao getViewPageDao();

    public abstract StaBookmarkDao getBookmarkDao();

    public abstract StaClickLinkDao getClickLinkDao();

    public abstract StaClickAudioDao getClickAudioDao();

    public abstract StaClickVideoDao getClickVideoDao();

    public abstract StaShareDao getShareDao();

    public abstract StaMicroLibSearchDao getMicroLibSearchDao();

    public abstract StaFlowDownloadDao getFlowDownloadDao();

    public abstract StaLessonClickDao getLessonClickDao();

    public abstract StaViewerStudyDao getViewerStudyDao();

    public abstract StaLessonStudyDao getLessonStudyDao();
}
