package com.drabedex.android.songsEnglish.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.download.DownloadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private FileModel model(String url, int progress) {
        FileModel m = new FileModel();
        m.setName(url);
        m.setUrl(url);
        m.setProgress(progress);
        return m;
    }

    @Test
    public void kindsOfTheFilesTableStayApart() throws Exception {
        FileModel a = model("http://h/a.mp4", 100);
        FileModel b = model("http://h/b.mp4", 40);
        FileDao.insert(app, a);
        DownloadUtils.addFavorite(app, a);
        DownloadUtils.saveHistory(app, a);
        Thread.sleep(5);
        DownloadUtils.saveHistory(app, b);
        assertTrue(FileDao.exists(app, a.getUrl()));
        assertFalse(FileDao.exists(app, b.getUrl()));
        assertTrue(DownloadUtils.isFavorite(app, a));
        assertFalse(DownloadUtils.isFavorite(app, b));

        // a play again replaces its row and comes first
        assertEquals(b.getUrl(), DownloadUtils.getRecentFiles(app).get(0).getUrl());
        Thread.sleep(5);
        DownloadUtils.saveHistory(app, a);
        List<FileModel> recent = DownloadUtils.getRecentFiles(app);
        assertEquals(2, recent.size());
        assertEquals(a.getUrl(), recent.get(0).getUrl());

        // streaming again resets only the download row
        FileDao.updateRecord(app, a.getUrl());
        assertEquals(0, FileDao.queryFiles(app, "states = 0").get(0).getProgress());
        assertEquals(100, FileDao.queryFiles(app, "states = 1").get(0).getProgress());

        DownloadUtils.removeFavorite(app, a);
        assertFalse(DownloadUtils.isFavorite(app, a));
        FileDao.deleteByType(app, 2);
        assertEquals(0, DownloadUtils.getRecentFiles(app).size());
        assertTrue(FileDao.exists(app, a.getUrl()));

        File dir = app.getCacheDir();
        File partial = new File(dir, "a.mp4.download");
        partial.createNewFile();
        FileDao.deleteTask(app, new DownloadRequest.Builder().setName(partial.getName()).setUri(a.getUrl()).setFolder(dir).build());
        assertFalse(FileDao.exists(app, a.getUrl()));
        assertFalse(partial.exists());
    }
}
