/*
 * Callback that receives a request's response body as a string.
 */
package cn.wellevex.classes;

public interface HttpCallback {
    void result(String data);
}
