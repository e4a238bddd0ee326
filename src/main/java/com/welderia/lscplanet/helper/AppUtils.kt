/*
 * Shared helpers built on the application context: styled text spans, clipboard, number and time
 * formatting, input validation, masking, and a QR-to-gallery save. It also persists user state in
 * `Preferences`. Profile, wallet and token values are turned into JSON or strings, AES-encrypted
 * with one derived password, and stored under fixed keys. The matching getters reverse that path
 * and return null or "" when nothing is stored. Avatar and `r_token` are stored unencrypted.
 */
package com.welderia.lscplanet.helper

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.content.res.Resources
import android.view.Gravity
import android.widget.Toast
import com.welderia.library.compress.FileUtils
import com.welderia.library.crypto.AESHelper
import com.welderia.library.crypto.Preferences
import com.welderia.library.crypto.Toasts
import com.welderia.library.json.Json
import com.welderia.lscplanet.LSApplication
import com.welderia.lscplanet.R
import com.welderia.lscplanet.entity.ProfileEntity
import com.welderia.lscplanet.entity.TokenEntity
import com.welderia.lscplanet.entity.WalletEntity
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

object AppUtils {
    /**
     * Returns the object itself, so `AppUtils.instance.x()` and `AppUtils.x()` are the same call.
     */
    val instance get() = this

    /**
     * Colours the `start` until `end` range of `source`, with `end` exclusive. The colour resource
     * is resolved through the application context, not an activity theme.
     */
    fun colorSpan(
        source: CharSequence, start: Int, end: Int, @ColorRes color: Int
    ): CharSequence {
        val string = SpannableString(source)
        string.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(LSApplication.instance, color)),
            start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return string
    }

    fun colorSizeSpan(
        source: CharSequence, start: Int, end: Int, @ColorRes color: Int, size: Int
    ): CharSequence {
        val string = SpannableString(source)
        string.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(LSApplication.instance, color)),
            start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // `true` makes `size` a dp value, so the text scales with screen density.
        string.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return string
    }

    fun sizeSpan(source: CharSequence, start: Int, end: Int, size: Int): CharSequence {
        val string = SpannableString(source)
        string.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return string
    }

    fun boldColorSizeSpan(
        source: CharSequence, start: Int, end: Int, @ColorRes color: Int, size: Int
    ): CharSequence {
        val string = SpannableString(source)
        string.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(LSApplication.instance, color)),
            start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        string.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Applies colour, dp size and bold to the same range. Each span is independent, so
        // dropping one keeps the others.
        string.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return string
    }

    /**
     * 将字符写入系统剪切板
     */
    fun copyToClipboard(copyStr: CharSequence) {
        val clipboard: ClipboardManager =
            LSApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The label is only metadata for the clip; the pasted text is `copyStr`.
        val clipData = ClipData.newPlainText("Copy String", copyStr)
        //将ClipData内容放到系统剪贴板里。
        clipboard.primaryClip = clipData
        // The confirmation toast is shown after every call, with no check that the clip was
        // stored.
        Toasts.showShortRes(LSApplication.instance, R.string.copy_ok)
    }

    fun getVersionName(): CharSequence {
        val packageManager = LSApplication.instance.packageManager
        // Reads the package info of this app's own package; flag 0 requests no extra data.
        val packageInfo = packageManager.getPackageInfo(LSApplication.instance.packageName, 0)
        return packageInfo.versionName
    }

    /**
     * Builds the AES password from the `domain` string resource plus a fixed suffix. Every encrypt
     * and decrypt in this object uses it, so changing either part leaves existing stored values
     * unreadable.
     */
    private fun genAesPassword(): String {
        return "${LSApplication.instance.getString(R.string.domain)}_lsc_KEY_PLACEHOLDER"
    }

    /**
     *  用户信息保存
     */
    fun saveProfile(profile: ProfileEntity) {
        // An empty JSON result writes nothing, so the previously saved profile stays in place.
        val json = Json.toJson(profile)
        if (!TextUtils.isEmpty(json)) {
            Preferences
                .put(LSApplication.instance, "profile", AESHelper.encrypt(genAesPassword(), json))
        }
    }

    /**
     *  用户信息获取
     */
    fun getProfile(): ProfileEntity? {
        // The stored value is AES ciphertext. An empty default means nothing was saved, and null
        // is returned without attempting decryption.
        val json = Preferences.get(LSApplication.instance, "profile", "")
        return if (TextUtils.isEmpty(json)) {
            null
        } else {
            val realJson = AESHelper.decrypt(genAesPassword(), json)
            Json.fromJson(realJson, ProfileEntity::class.java)
        }
    }

    /**
     *  钱包信息保存
     */
    fun saveWallet(wallet: WalletEntity) {
        val json = Json.toJson(wallet)
        if (!TextUtils.isEmpty(json)) {
            Preferences
                .put(LSApplication.instance, "wallet", AESHelper.encrypt(genAesPassword(), json))
        }
    }

    /**
     *  钱包信息获取
     */
    val wallet: WalletEntity? get() {
        val json = Preferences.get(LSApplication.instance, "wallet", "")
        return if (TextUtils.isEmpty(json)) {
            null
        } else {
            val realJson = AESHelper.decrypt(genAesPassword(), json)
            Json.fromJson(realJson, WalletEntity::class.java)
        }
    }

    /**
     *  头像保存
     */
    fun saveAvatar(avatar: String?) {
        // Stored as plain text. The getter returns "" when nothing was saved.
        Preferences
            .put(LSApplication.instance, "avatar", avatar)
    }

    /**
     *  头像获取
     */
    val avatar: String get() {
        return Preferences.get(LSApplication.instance, "avatar", "")
    }

    val token: String get() {
        // The token is stored encrypted by `saveToken`; a missing or empty value returns ""
        // instead of calling decrypt.
        val token = Preferences.get(LSApplication.instance, "token", "")
        return if (TextUtils.isEmpty(token)) {
            ""
        } else {
            AESHelper.decrypt(genAesPassword(), token)
        }
    }

    /**
     * 获取乱序索引
     */
    fun shuffleIndices(n: Int): IntArray {
        // Produces a random permutation of 0 until n by drawing without replacement. For example,
        // with n = 3, `nextInt(3)` might give 1, then `nextInt(2)` gives 0, then 2 remains, so the
        // result is [1, 0, 2]. With n = 0 it returns an empty array.
        val random = Random()
        val indices = IntArray(n)
        // 待选择的数字集合
        val numberList: MutableList<Int> = mutableListOf()

        for (i in 0 until n) {
            numberList.add(i)
        }
        for (i in 0 until n) {
            // 从待选择的数字集合里随机选取一个位置
            val nextInt = random.nextInt(n - i)
            indices[i] = numberList[nextInt]
            // 删除已经选取过的数字元素
            numberList.removeAt(nextInt)
        }
        return indices
    }

    /**
     * 保存二维码到相册
     */
    fun saveQrToGallery(context: Context, bitmap: Bitmap) {
        // The bitmap is first written to an app file path, then registered with the media store
        // and scanner so that gallery apps list it.
        val path = FileUtils.createImageFilePath(context)
        var out: FileOutputStream? = null
        try {
            val file = File(path)
            out = FileOutputStream(file)
            // JPEG at quality 100, so the QR image has no transparency but minimal compression
            // loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            // `insertImage` adds its own entry to the media store. The scan and broadcast below
            // register the file itself.
            MediaStore.Images.Media.insertImage(
                context.contentResolver, file.absolutePath, file.name, null
            )
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath), null, null
            )
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))
            context.sendBroadcast(intent)
            // The success toast is only reached when no exception occurs. On an IO error the stack
            // trace is printed and the caller gets no signal.
            Toasts.showShortRes(context, R.string.qr_save_ok)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Runs on both success and failure, so the stream is closed even when compress or
                // insert throws.
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 格式化数字，两位小数
     */
    fun formatTwoDecimals(source: Double): String {
        // `DecimalFormat` rounds half-even and uses the default locale's separator. For example,
        // 1.005 may give "1.00" or "1,00", and 2.5 gives "2.50".
        return DecimalFormat("0.00").format(source)
    }

    /**
     * 格式化数字，三位小数
     */
    fun formatThreeDecimals(source: Double): String {
        return DecimalFormat("0.000").format(source)
    }

    /**
     * 格式化数字，五位小数
     */
    fun formatFiveDecimals(source: Double): String {
        return DecimalFormat("0.00000").format(source)
    }

    /**
     * 格式化数字，八位小数
     */
    fun formatEightDecimals(source: Double): String {
        // Always prints eight decimals. For example, 0.1 gives "0.10000000".
        return DecimalFormat("0.00000000").format(source)
    }

    /**
     * 密码校验
     * 9到20位，须同时包含大写字母、小写字母、数字和符号
     */
    fun isValidPassword(pwd: String): Boolean {
        return if (TextUtils.isEmpty(pwd)) {
            false
        } else {
            // 大写字母、小写字母、数字、符号各至少一个
            val regex = "^(?:(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9])).{9,20}\$"
            val matcher: Matcher = Pattern.compile(regex).matcher(pwd)
            // `find` acts as a whole-string match here because the pattern is anchored at both
            // ends. `.` excludes line breaks, so input containing a newline fails.
            matcher.find()
        }
    }

    /**
     * 手机号码校验
     */
    fun isValidMobile(mobiles: String): Boolean {
        return if (TextUtils.isEmpty(mobiles)) {
            false
        } else {
            // 手机号码规则
            val regex = "[1][3456789]\\d{9}"
            val matcher: Matcher = Pattern.compile(regex).matcher(mobiles)
            matcher.matches()
        }
    }

    /**
     * Opens whatever app handles the URI. If none does, `startActivity` throws
     * `ActivityNotFoundException`, which is not caught here.
     */
    fun openUrl(context: Context, url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    /**
     * 隐藏中间部分，保留前3位和后4位
     */
    fun maskMiddle(resource: String): CharSequence {
        // Strings shorter than 8 characters are returned unmasked.
        if (resource.length < 8) {
            return resource
        }
        val chars = resource.toCharArray()
        val output = StringBuilder()
        val minIndex = 3
        // Indices from 3 to `size - 5` inclusive become '*'. For example, "13812345678" (11 chars)
        // keeps indices 0 to 2 and 7 to 10, giving "138****5678".
        val maxIndex = chars.size - 5
        for (i in chars.indices) {
            if (minIndex > i || maxIndex < i) {
                output.append(chars[i])
            } else {
                output.append("*")
            }
        }
        return output
    }

    /**
     * 隐藏除最后一位外的所有字符
     */
    fun maskAll(resource: String): CharSequence {
        val output = StringBuilder()
        val chars = resource.toCharArray()
        for (i in chars.indices) {
            val char = chars[i]
            when {
                // Every character except the last becomes '*'. For example, "abc" gives "**c", and
                // an empty string gives "".
                i == chars.lastIndex -> output.append(char)
                else -> output.append("*")
            }
        }

        return output
    }

    fun formatTime(time: String?): String {
        // The input must be in "yyyy-MM-dd HH:mm:ss" form. The output drops the year and keeps
        // month through seconds. An unparseable string makes `parse` throw `ParseException`, which
        // is not caught here.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val subFormat = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())
        return subFormat.format(format.parse(time))
    }

    fun saveToken(tokenEntity: TokenEntity) {
        // The access token is stored encrypted, while `cloudToken` is written as-is under
        // "r_token". The `token` getter only decrypts the first.
        Preferences
            .put(
                LSApplication.instance, "token",
                AESHelper.encrypt(genAesPassword(), tokenEntity.token)
            )
        Preferences.put(LSApplication.instance, "r_token", tokenEntity.cloudToken)
    }

    fun dpToPx(dp: Float): Int {
        // Uses the system display metrics, not the app's resources.
        val scale: Float = Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example, 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (dp * scale + 0.5f).toInt();
    }

    /**
     * 读取公钥
     */
    fun readPublicKey(): String {
        val stringBuilder = StringBuilder()
        try {
            // Reads the "public.pem" asset line by line and returns only the body lines, each
            // followed by '\n'.
            val bufferedReader = BufferedReader(
                InputStreamReader(LSApplication.instance.assets.open("public.pem"))
            )
            bufferedReader.lineSequence().forEach {
                // Lines starting with '-' are the PEM header and footer, so they are dropped.
                if (it[0] != '-') {
                    stringBuilder.append(it)
                    stringBuilder.append('\n')
                }
            }
            bufferedReader.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // On an IO error the lines gathered so far are returned, which may be an empty string.
        return stringBuilder.toString()
    }

    val deviceId: String get() {
        // String concatenation, not addition. The prefix is followed by one digit per Build field:
        // that field's length mod 10. For example, a BOARD of length 12 adds "2".
        val id = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10
        // Hashing the digit string and the serial into the UUID's two halves gives the same id on
        // every call on the same device and build.
        return UUID(id.hashCode().toLong(), Build.SERIAL.hashCode().toLong()).toString()
    }

    fun showToast(@StringRes resId: Int) {
        val toast = Toast.makeText(LSApplication.instance, resId, Toast.LENGTH_SHORT)
        // Centred instead of using the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
