/*
 * Callback that receives one selected MenuAction per call.
 */
package eu.lanlenor.authtest;

public interface OnActionSelectedListener {
    void onSelected(MenuAction action);
}
