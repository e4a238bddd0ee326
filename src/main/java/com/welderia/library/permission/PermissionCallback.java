package com.welderia.library.permission;

/**
 * 权限封装回调
 */
public interface PermissionCallback {
    /**
     * 授权成功
     * @param permissions
     */
    void onGranted(String[] permissions);

    /**
     * 返回拒绝原因
     * @param permissions 拒绝的权限
     */
    void onDenied(String[] permissions);

    /**
     * 权限解释描述
     * @return 描述信息
     */
    String getRationaleMessage();
}
