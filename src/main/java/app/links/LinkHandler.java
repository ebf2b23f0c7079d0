/*
 * Abstract callback that subclasses implement to take a Uri, a raw Map and a JSONObject.
 */
package app.links;

import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;

public abstract class LinkHandler {
    public abstract void onLinkReceived(Uri item, Map map, JSONObject json);
}
