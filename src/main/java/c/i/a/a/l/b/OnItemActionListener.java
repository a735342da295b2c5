/*
 * Click and delete callbacks for a list item, given the item and its position.
 */
package c.i.a.a.l.b;

public interface OnItemActionListener<T> {

    void onItemDelete(T item, int position);

    void onItemClick(T item, int position);
}
