/*
 * Tests two broadcast paths that begin outside the UI: a notification tap and a finished system
 * download. The notification test posts through NotificationHelper, sends the notification's
 * content PendingIntent and checks that GustActivity is started with the arguments bundle. The
 * download test enqueues a request whose destination is a cache file, broadcasts
 * ACTION_DOWNLOAD_COMPLETE with its id, and expects a package-install VIEW intent that points at a
 * FileProvider URI. For that lookup to work, DownloadsWithFileName answers download queries with
 * each request's local file path.
 */
package com.welderia.lscplanet

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import com.welderia.lscplanet.guest.GustActivity
import com.welderia.lscplanet.helper.NotificationHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File

class ReceiverJobsTest : JobBase() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun notificationTapOpensTheAppWithItsArguments() {
        NotificationHelper.instance.showNotification(1, "system", "Recharge", "Recharge", "100 LSC arrived", R.mipmap.ic_launcher)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Sending the content intent only queues the start; idling the main looper lets it run, so
        // nextStartedActivity can be read.
        shadowOf(manager).getNotification(34).contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(GustActivity::class.java.name, launch.component!!.className)
        // The notification text travels under "content" inside the "notify_args" bundle extra.
        assertEquals("100 LSC arrived", launch.getBundleExtra("notify_args")!!.getString("content"))
    }

    @Test
    @Config(shadows = [DownloadsWithFileName::class])
    fun finishedDownloadIsHandedToThePackageInstaller() {
        // The file has to exist with some content, because the shadow reports its path as the
        // finished download.
        val apk = File(app.cacheDir, "update.apk").apply { writeText("apk") }
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = downloads.enqueue(DownloadManager.Request(Uri.parse(backend.baseUrl() + "files/update.apk"))
            .setDestinationUri(Uri.fromFile(apk)))
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.welderia.lscplanet.fileprovider/cache/update.apk", install.data.toString())
    }
}

/** The downloads service answering with a download's local file name, which Robolectric's own leaves out. */
@Implements(DownloadManager::class)
class DownloadsWithFileName : ShadowDownloadManager() {
    @Implementation
    public override fun query(query: DownloadManager.Query): Cursor {
        val cursor = MatrixCursor(arrayOf(DownloadManager.COLUMN_LOCAL_FILENAME))
        for (id in Shadow.extract<ShadowDownloadManager.ShadowQuery>(query).ids) {
            cursor.addRow(arrayOf(Shadow.extract<ShadowDownloadManager.ShadowRequest>(getRequest(id)).destination.path))
        }
        return cursor
    }
}
