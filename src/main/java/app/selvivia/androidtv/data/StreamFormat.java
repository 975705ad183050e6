/*
 * Closed set of two stream format constants, carrying no data or behaviour.
 */
package app.selvivia.androidtv.data;

public enum StreamFormat {
    ADAPTIVE,
    MP4
}
