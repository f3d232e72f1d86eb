/*
 * Opens a URL; ActivityUrlOpener launches it through a view intent.
 */
package im.getsocial.sdk.internal.util;

public interface UrlOpener {

    void open(String url);
}
