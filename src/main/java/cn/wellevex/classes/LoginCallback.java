/*
 * Callback reporting a login result, a VIP flag and a data string.
 */
package cn.wellevex.classes;

public interface LoginCallback {
    void result(boolean isLogin, boolean isVip, String data);
}
