/*
 * Reacts to DownloadManager broadcasts. When a download completes, it looks up that download's
 * local file and passes the path to ApkInstaller; when a download notification is clicked, it
 * removes the clicked downloads. The receiver keeps no state, so each broadcast is handled on its
 * own.
 */
package com.welderia.lscplanet.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welderia.lscplanet.helper.ApkInstaller

class InstallReceiver:BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        when {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action -> {//判断该广播是否为下载成功发出的
                val downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                val query = DownloadManager.Query()
                query.setFilterById(downloadCompletedId)
                //获得下载的文件路径
                val cursor = downloadManager.query(query)
                // Only the first matching row is read, and a null file name skips installation.
                if (cursor.moveToFirst()) {
                    val apkFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))
					apkFilePath?.let { ApkInstaller.install(context, it) }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close()
            }
            DownloadManager.ACTION_NOTIFICATION_CLICKED == intent.action -> {//通知栏点击
                val downloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS)!!
                downloadManager.remove(*downloadIds)
            }
        }
    }
}
