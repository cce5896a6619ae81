/*
 * Creates the instance lazily on the first getInstance call and returns that same one afterwards;
 * it adds nothing to LinkMovementMethod.
 */
package app.data;

import android.text.method.LinkMovementMethod;

/** One LinkMovementMethod shared by the views whose links are followed (the commentary). */
public class LinkMovementHelper extends LinkMovementMethod {
    private static LinkMovementHelper instance;

    public static LinkMovementHelper getInstance() {
        if (instance == null) {
            instance = new LinkMovementHelper();
        }
        return instance;
    }
}
