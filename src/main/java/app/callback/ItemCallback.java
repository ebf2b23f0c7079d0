/*
 * Callback contract that receives a string together with an Item.
 */
package app.callback;

import app.item.Item;

public interface ItemCallback {
    void accept(String str, Item item);
}
