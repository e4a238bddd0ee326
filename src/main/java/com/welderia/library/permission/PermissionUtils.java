/*
 * Runtime permission helpers for support FragmentActivity and Fragment hosts. They check each
 * permission against the app's target SDK, request only the missing ones under a shared request
 * code, and report immediately when nothing is missing. The callback is not stored, so the host
 * must forward its own onRequestPermissionsResult to the static method here with a callback. That
 * method filters on the shared code and splits the results into granted or denied. A rationale
 * dialog can re-request a permission or send the user to the app settings screen.
 */
package com.welderia.library.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限封装
 * 1.请求单个权限
 * 2.请求多个权限
 * 3.处理权限授权结果回调
 *
 */
public class PermissionUtils {
    /**
     * Shared by every request made here; onRequestPermissionsResult ignores results carrying any
     * other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x123;

    /**
     * 请求单个权限
     * @param activity 宿主FragmentActivity
     * @param permission 权限
     * @param callback 权限回调监听器
     */
    public static void requestPermission(final FragmentActivity activity, final String permission, final PermissionCallback callback){
        // A lookup failure in checkPermission yields -1, the same value as PERMISSION_DENIED, so
        // it takes the request branch.
        int permissionCheck = checkPermission(activity, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            if(callback != null){
                callback.onGranted(new String[]{permission});
            }
        }else{
            // The request is made only inside this block, so with a null callback a missing
            // permission is neither requested nor reported.
            if(callback != null){
                // A rationale is shown only when the callback supplies non-empty text and the
                // system says one should be shown; otherwise the request goes straight out.
                if(!TextUtils.isEmpty(callback.getRationaleMessage())){
                    //showRationale
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showRationaleDialog(activity, callback.getRationaleMessage(),permission);
                    }else{
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
                    }
                }else{
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * 请求多个权限
     * @param activity 宿主FragmentActivity
     * @param permissions 权限数组
     * @param callback 权限回调监听器
     */
    public static void requestPermissions(FragmentActivity activity, String[] permissions, PermissionCallback callback){
        List<String> needPermissions = new ArrayList<String>();
        // Only missing permissions are requested, for example {CAMERA, STORAGE} with CAMERA
        // already granted requests just {STORAGE}.
        for(String permission : permissions){
            int permissionCheck = checkPermission(activity, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        // When something is requested, nothing is reported here; the outcome comes later through
        // onRequestPermissionsResult.
        if(!needPermissions.isEmpty()){
            ActivityCompat.requestPermissions(activity, needPermissions.toArray(new String[needPermissions.size()]), PERMISSION_REQUEST_CODE);
        }else{
            if(callback != null){
                // All permissions are already held, so the full input array is reported at once
                // and no system dialog appears.
                callback.onGranted(permissions);
            }
        }
    }

    /**
     * 请求多个权限
     * @param fragment 宿主Fragment
     * @param permissions 权限数组
     * @param callback 权限回调监听器
     */
    public static void requestFragmentPermissions(Fragment fragment, String[] permissions, PermissionCallback callback){
        List<String> needPermissions = new ArrayList<String>();
        for(String permission : permissions){
            int permissionCheck = checkPermission(fragment.getContext(), permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        if(!needPermissions.isEmpty()){
            // Requested through the fragment so the system result returns to the fragment's own
            // onRequestPermissionsResult, which must forward it here.
            fragment.requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), PERMISSION_REQUEST_CODE);
        }else{
            if(callback != null){
                callback.onGranted(permissions);
            }
        }
    }

    /**
     * 当宿主请求权限回调时，移交处理权限回调
     * @param callback 权限回调
     * @param requestCode 请求码
     * @param permissions 请求权限数组
     * @param grantResults 授权结果数组
     */
    public static void onRequestPermissionsResult(PermissionCallback callback, int requestCode, String[] permissions, int[] grantResults){
        // An empty grantResults array, which the system can deliver when a request is interrupted,
        // produces no callback at all.
        if(requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0){
            List<String> needPermissions = new ArrayList<String>();
            // grantResults and permissions are parallel arrays; index i of one describes index i
            // of the other.
            for (int i=0; i < grantResults.length; i++) {
                int authorizeResult = grantResults[i];
                if(authorizeResult != PackageManager.PERMISSION_GRANTED){
                    // For example, permissions {CAMERA, STORAGE} with results {GRANTED, DENIED}
                    // leads to onDenied({STORAGE}).
                    needPermissions.add(permissions[i]);
                }
            }
            if(!needPermissions.isEmpty()){
                if(callback != null){
                    callback.onDenied(needPermissions.toArray(new String[needPermissions.size()]));
                }
            }else{
                if(callback != null){
                    // Reports only the permissions in this result, which for the multi-permission
                    // helpers are the missing ones, not the caller's original array.
                    callback.onGranted(permissions);
                }
            }
        }
    }

    /**
     * 显示授权解释对话框
     * @param activity FragmentActivity
     * @param rationaleMessage 授权解释描述消息
     * @param permission 封装请求权限
     */
    public static void showRationaleDialog(final FragmentActivity activity, String rationaleMessage, final String permission){
        // OK repeats the single-permission request; Cancel leads to the app settings screen
        // instead of reporting a denial.
        new AlertDialog.Builder(activity)
                .setMessage(rationaleMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the shared code so the result is routed through
                        // onRequestPermissionsResult like a direct request.
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback gets no onDenied from this path; the user is expected to
                        // change the permission in settings.
                        openAppSettings(activity);
                    }
                })
                .create()
                .show();
    }

    /**
     * 打开应用详情设置页面
     * @param activity
     */
    public static void openAppSettings(FragmentActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme targets this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Code 0x124 lets the host tell the return from settings apart from permission results,
        // which use 0x123.
        activity.startActivityForResult(intent, 0x124);
    }

    /**
     * 验证权限
     * @param context
     * @param permission
     * @return
     */
    private static int checkPermission(Context context, String permission) {
        // Stays -1, which the callers treat as not granted, if the package info cannot be read.
        int permissionCheck = -1;
        try {
            int sdk = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo.targetSdkVersion;

            // Apps targeting M or later use the normal runtime check. For older targets
            // PermissionChecker is used, which can also report permissions the user turned off
            // through app-ops.
            if (sdk >= Build.VERSION_CODES.M) {
                permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            } else {
                permissionCheck = PermissionChecker.checkSelfPermission(context, permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return permissionCheck;
    }
}
