package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of one list. A view passed to bindView was created by createView of
 * the same factory.
 */
public interface ItemFactory<T> {

    View createDropDownView(Context context, int position, int type, T item, ViewGroup parentView);

    View createView(Context context, int position, T item, ViewGroup parentView);

    void bindDropDownView(Context context, View view, int position, int type, T item);

    void bindView(Context context, View view, T item, int position);

    int getViewType(T item);

    int getViewTypeCount();

    boolean isEnabled(T item);
}
